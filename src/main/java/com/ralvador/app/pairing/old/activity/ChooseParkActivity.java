/*
 * Lets the user pick a park in two steps: first a list of provinces with their park counts, then
 * the parks of the tapped province. The province tree is fetched once and kept in
 * MyApplication.parkListInfoArea, so later visits reuse it without a request. Tapping a province
 * requests its parks. The chosen ParkListInfo is returned under the intent extra "info" with
 * RESULT_OK. This happens directly when there is a single park, or through a popup list when there
 * are several.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ParkAreaInfo;
import com.ralvador.app.pairing.old.bean.ParkListInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择园区
 */
public class ChooseParkActivity extends BaseActivity {
    /**
     * Holds the popup built for a province with several parks.
     */
    private PopupWindow typePopupWindow;
    private List<ParkAreaInfo> parkAreaInfoList = new ArrayList<>();

    @Override
    public void init() {
        setContentView(R.layout.activity_list);
        setTitleValue("选择园区");
        // A cached tree skips the network call; the cache is filled only by a successful
        // getParkTree response.
        if (MyApplication.getInstance().parkListInfoArea == null) {
            getParkTree();
        } else {
            parkAreaInfoList = MyApplication.getInstance().parkListInfoArea;
            buildListData();
        }
    }

    /**
     * 获取园区列表树
     */
    private void getParkTree() {

        // The callback dismisses the dialog as its first step, so it closes on every outcome,
        // including an unparsable body.
        showProgressDialog();
        Map<String, Object> baeJSonParams = new HashMap<>();

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult baseJsonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ParkAreaInfo>>() {
                    }, StringUtils.toString(object));

                    // An unparsable response ends here silently, with no message and no list.
                    if (baseJsonResult == null) {
                        return;
                    }

                    // Success needs both the result code to equal ResultCode.SUCCESS and the
                    // succeed flag to be true; otherwise the server's info text is shown.
                    if (ResultCode.SUCCESS.equals(baseJsonResult.getResult()) && baseJsonResult.getSucceed()) {
                        // Storing the parsed list in the application object shares it with later
                        // instances of this screen.
                        MyApplication.getInstance().parkListInfoArea = (List<ParkAreaInfo>) baseJsonResult.getData();
                        parkAreaInfoList = MyApplication.getInstance().parkListInfoArea;
                        buildListData();

                    } else {
                        showMsg(baseJsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().
                httpRequest(aq, Api.park_area_list, baeJSonParams, ajaxCallback);
    }

    /**
     * 获取园区列表
     */
    private void getPark(String provinceId) {

        showProgressDialog();
        Map<String, Object> baeJSonParams = new HashMap<>();
        // Restricts the park list to the tapped province.
        baeJSonParams.put("provinceId", provinceId);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult baseJsonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ParkListInfo>>() {
                    }, StringUtils.toString(object));

                    if (baseJsonResult == null) {
                        return;
                    }

                    // Uses the same two-part success check as getParkTree.
                    if (ResultCode.SUCCESS.equals(baseJsonResult.getResult()) && baseJsonResult.getSucceed()) {
                        List<ParkListInfo> parkListInfos = (List<ParkListInfo>) baseJsonResult.getData();
                        // With no parks the user stays on the province list and sees a notice.
                        if (parkListInfos.isEmpty()) {
                            showMsg("暂无园区信息");
                            return;
                        }
                        // Exactly one park is returned immediately without showing the popup.
                        if (parkListInfos.size() < 2) {
                            Intent o = getIntent();
                            o.putExtra("info", (Serializable) parkListInfos.get(0));
                            setResult(RESULT_OK, o);
                            finish();
                            return;
                        }
                        // Two or more parks are offered in the popup for the user to choose.
                        buildTypePopup(parkListInfos);

                    } else {
                        showMsg(baseJsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().
                httpRequest(aq, Api.park_list, baeJSonParams, ajaxCallback);
    }

    /**
     * 构建列表数据
     */
    private void buildListData() {
        // Each row reads provinceName(parkNum), e.g. a province with 3 parks shows its name
        // followed by "(3)". Tapping a row looks the province up by position in parkAreaInfoList
        // and loads its parks.
        BaseListAdapter baseListAdapter = new BaseListAdapter<ParkAreaInfo>(mContext, parkAreaInfoList, R.layout.list_item_show) {
            @Override
            public void getView(BaseViewHolder holder, int i, List<ParkAreaInfo> list, ParkAreaInfo serviceInfo) {
                holder.setText(R.id.id_group_text, serviceInfo.provinceName + "(" + serviceInfo.parkNum + ")");
                holder.getView(R.id.id_group_text).setOnClickListener((View view) -> {
                    ParkAreaInfo parkAreaInfo = parkAreaInfoList.get(i);
                    getPark(parkAreaInfo.provinceId);
                });
            }
        };
        aq.id(R.id.list_view).adapter(baseListAdapter);
    }

    private void buildTypePopup(List<ParkListInfo> parkListInfos) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.list_view, null);
        ListView popListView = contentView.findViewById(R.id.list_view);

        // Popup rows show only the park name.
        BaseListAdapter baseListAdapter = new BaseListAdapter<ParkListInfo>(mContext, parkListInfos, R.layout.group_item_show) {
            @Override
            public void getView(BaseViewHolder holder, int i, List<ParkListInfo> list, ParkListInfo serviceInfo) {
                holder.setText(R.id.id_group_text, serviceInfo.parkName);
            }
        };
        popListView.setAdapter(baseListAdapter);
        // Picking a popup row returns that park the same way as the single-park case.
        popListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            ParkListInfo bean = parkListInfos.get(position);
            Intent o = getIntent();
            o.putExtra("info", (Serializable) bean);
            setResult(RESULT_OK, o);
            finish();
        });
        typePopupWindow = build32Popup(contentView);
        // Calls backgroundAlpha(1f) whenever the popup is dismissed, whether or not a park was
        // chosen.
        typePopupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }
}
