/*
 * Lets the user pick hospitals under each ticked second-level area and writes those picks back
 * into the full area tree. init builds areaChooseList, a trimmed copy holding only ticked areas,
 * and buildExpandableArea shows it. Tapping a second-level item calls getHospital, whose response
 * replaces that area's hospital list and opens buildTypePopup. The popup edits copies of the
 * hospitals in resultList and stores them only on OK. onAction then moves each chosen area's
 * hospital list onto the matching area in the full tree, publishes the tree app-wide, and closes
 * this screen and ChooseCityActivity.
 */
package com.ralvador.app.pairing.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.adapter.MyExpandableHosAdapter;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.AreaInfo;
import com.ralvador.app.pairing.bean.KVInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.AppManager;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 医院选择
 */
public class ChooseHospitalActivity extends BaseActivity {
    /**
     * Full first-level list from the intent, ticks included; here only the hospital lists of its
     * second-level areas change.
     */
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    private PopupWindow typePopupWindow;
    private MyExpandableHosAdapter hosAdapter;
    /**
     * Popup working list of hospital copies; it must be empty when buildTypePopup starts
     * appending.
     */
    private List<AreaInfo> resultList = new ArrayList<>();
    /**
     * Trimmed tree shown in the expandable list: first-level copies holding only their ticked
     * second-level copies. The positions p and s used below index into this list.
     */
    private List<AreaInfo> areaChooseList;

    @Override
    public void init() {
        setContentView(R.layout.activity_choose_layout);
        setTitleValue("选择地区");
        setRightText("选择完成");
        areaInfoList = (List<AreaInfo>) getIntentFrom("info");
        //需要选出选择好的地区
        areaChooseList = new ArrayList<>();
        // Example: a first-level area whose child B is ticked and child C is not yields a copy
        // containing only B. An area with null children or no ticked children is left out.
        for (AreaInfo info : areaInfoList) {
            AreaInfo areaInfo = new AreaInfo();
            areaInfo.id = info.id;
            areaInfo.name = info.name;
            if (info.children != null) {
                for (AreaInfo area : info.children) {
                    if (area.isChoose) {
                        AreaInfo areaInfo1 = new AreaInfo();
                        areaInfo1.id = area.id;
                        areaInfo1.name = area.name;
                        areaInfo1.isChoose = true;
                        if (area.children != null) {
                            // The copy shares the original's hospital list object until
                            // getHospital or OK replaces it.
                            areaInfo1.children = area.children;
                        }
                        if (areaInfo.children == null) {
                            areaInfo.children = new ArrayList<>();
                        }
                        areaInfo.children.add(areaInfo1);
                    }
                }
                if (areaInfo.children != null && !areaInfo.children.isEmpty()) {
                    areaChooseList.add(areaInfo);
                }
            }
        }
        buildExpandableArea();
    }

    /***
     * 提交医院修改
     * @param v
     */
    @Override
    public void onAction(View v) {
        // The base class handles the click first; only the right-hand action is handled here.
        super.onAction(v);
        if (v.getId() == R.id.content_right_img) {
            //回到主页面，更新地区选择
            for (AreaInfo info : areaInfoList) {
                for (AreaInfo choose : areaChooseList) {
                    if (choose.id.equals(info.id)) {
                        for (int j = 0; j < choose.children.size(); j++) {
                            AreaInfo cI = choose.children.get(j);
                            for (int i = 0; i < info.children.size(); i++) {
                                AreaInfo ai = info.children.get(i);
                                if (ai.id.equals(cI.id)) {
                                    ai.children = cI.children;
                                }
                            }
                        }
                    }
                }
            }
            // New list holding the same AreaInfo objects, as in ChooseCityActivity's back action.
            MyApplication.getInstance().areaInfoList = new ArrayList<>();
            MyApplication.getInstance().areaInfoList.addAll(areaInfoList);
            // Also finishes ChooseCityActivity, so finishing here does not return to area
            // selection.
            AppManager.getInstance().finishActivity(ChooseCityActivity.class);
            finish();
        }
    }

    /***
     * 获取二级地区下的医院列表
     * @param areaId
     * @param p
     * @param s
     */
    private void getHospital(Integer areaId, int p, int s) {
        // Fetches hospitals for one second-level area; p and s are that area's group and child
        // positions in areaChooseList, used to store the result and to open the popup.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("areaId", areaId);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Dismissed before any branch, so every outcome below, including errors, hides the
                // progress dialog.
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<KVInfo>>() {
                    }, StringUtils.toString(json));
                    if (result == null) {
                        showMsg(getString(R.string.msg_http));
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<KVInfo> data = (List<KVInfo>) result.getData();
                        // An empty result shows a message and opens no popup, leaving the stored
                        // hospitals unchanged.
                        if (data == null || data.isEmpty()) {
                            showMsg("该地区暂无医院数据");
                            return;
                        }
                        // A returned hospital is ticked only if the stored list has a ticked
                        // hospital with the same id. For example, stored {7 ticked} and a response
                        // of 5, 7, 9 give 7 ticked and 5 and 9 unticked. Stored hospitals missing
                        // from the response are dropped.
                        List<AreaInfo> collect = data.stream().map(m -> {
                            AreaInfo info = new AreaInfo();
                            info.id = m.id;
                            info.name = m.name;
                            // parentId records which second-level area each hospital belongs to.
                            info.parentId = areaId;
                            if (areaChooseList.get(p).children.get(s).children != null) {
                                Iterator<AreaInfo> iterator = areaChooseList.get(p).children.get(s).children.iterator();
                                while (iterator.hasNext()) {
                                    AreaInfo ai = iterator.next();
                                    if (m.id.equals(ai.id)) {
                                        info.isChoose = ai.isChoose;
                                        break;
                                    }
                                }
                            }
                            return info;
                        }).collect(Collectors.toList());
                        // Stored before the popup opens, because buildTypePopup copies from this
                        // list.
                        areaChooseList.get(p).children.get(s).children = collect;
                        buildTypePopup(p, s);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        // The map is sent as request parameters through HttpHelper, and the answer is handled by
        // the callback above.
        HttpHelper.getInstance().httpRequest(aq, "https://pairing-api.service.example/pairing/common/hospital", map, callback);
    }

    /**
     * 构建已选地区列表
     */
    private void buildExpandableArea() {
        ExpandableListView exlistview = findViewById(R.id.exlistview);
        hosAdapter = new MyExpandableHosAdapter(mContext);
        hosAdapter.setData(areaChooseList);
        exlistview.setAdapter(hosAdapter);
        hosAdapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int groupPosition) {

            }

            // Takes the id from the trimmed tree at the tapped positions and passes the positions
            // on, so the response lands on the same area.
            @Override
            public void secondCallBack(int parentPosition, int secondPosition) {
                AreaInfo info = areaChooseList.get(parentPosition).children.get(secondPosition);
                getHospital(info.id, parentPosition, secondPosition);
            }

            @Override
            public void thirdCallBack(int parentPosition, int secondPosition, int thirdPosition) {

            }
        });
        // Expands every first-level group so all second-level items show at once.
        for (int i = 0; i < areaChooseList.size(); i++) {
            exlistview.expandGroup(i);
        }

    }

    /***
     * 弹出医院选择
     */
    private void buildTypePopup(int p, int s) {
        // Adding the copies assumes resultList is empty. OK and dismiss both reset it, so each popup starts
        // from only this area's hospitals.
        for (AreaInfo h : areaChooseList.get(p).children.get(s).children) {
            // Copying keeps popup ticks off the stored hospitals until OK; only the children
            // reference is still shared.
            AreaInfo copy = new AreaInfo();
            copy.id = h.id;
            copy.name = h.name;
            copy.parentId = h.parentId;
            copy.isChoose = h.isChoose;
            copy.children = h.children;
            resultList.add(copy);
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_all_layout, null);
        BaseListAdapter<AreaInfo> adapter = new BaseListAdapter<AreaInfo>(mContext, resultList, R.layout.listview_item) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<AreaInfo> parentInfoList, AreaInfo parentInfo) {
                holder.setText(R.id.id_text, parentInfo.name);
                ((CheckBox) holder.getView(R.id.id_checkbox)).setChecked(parentInfo.isChoose);
            }
        };
        CheckBox chooseAll = contentView.findViewById(R.id.cb_choose_all);
        // Checked only if every hospital is ticked; an empty list counts as all ticked.
        chooseAll.setChecked(resultList.stream().allMatch(info -> info.isChoose));
        chooseAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Ignores setChecked calls made from the item-click handler, so unticking one hospital
            // does not untick them all.
            if (!buttonView.isPressed()) {
                return;
            }
            resultList.forEach(r -> r.isChoose = isChecked);
            adapter.notityAdapter(resultList);
        });
        ListView list_view = contentView.findViewById(R.id.list_view);
        TextView btnCancel = contentView.findViewById(R.id.btn_cancel);
        TextView btnOK = contentView.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(v -> {
            // OK copies the working list into the area. The AreaInfo objects are the copies
            // toggled in the popup.
            areaChooseList.get(p).children.get(s).children = new ArrayList<>();
            areaChooseList.get(p).children.get(s).children.addAll(resultList);
            resultList = new ArrayList<>();
            // Passes the tree to the adapter again so the expandable list reflects the new
            // hospital list.
            hosAdapter.setData(areaChooseList);
            typePopupWindow.dismiss();
        });
        // Cancel just dismisses; since only copies were toggled, the stored hospitals keep their
        // ticks.
        btnCancel.setOnClickListener(v -> typePopupWindow.dismiss());
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener((parent, view, position, id) -> {
            // Toggles the copy, then recomputes select-all from the whole working list.
            resultList.get(position).isChoose = !resultList.get(position).isChoose;
            chooseAll.setChecked(resultList.stream().allMatch(info -> info.isChoose));
            adapter.notityAdapter(resultList);
        });
        typePopupWindow = build32Popup(contentView);
        // Runs after OK and cancel alike, discarding any unsaved copies, and resets the window
        // background alpha to 1.0.
        typePopupWindow.setOnDismissListener(() -> {
            resultList = new ArrayList<>();
            backgroundAlpha(1.0f);
        });
    }
}
