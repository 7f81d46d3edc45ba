/*
 * Lists the parks of one province and opens a park's detail page when its row is tapped. The
 * province id from the intent is sent to park_list, and the returned array is bound into rows
 * showing cover image, name and address. A global layout listener records the list view's width,
 * which each row reads when bound to size its image.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.bean.ParkListInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类    名：ParkListActivity
 * <p>
 * 说    明：园区列表
 */

public class ParkListActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Sent unchanged as the provinceId parameter; it comes from the "string" intent extra.
     */
    private String provinceId;
    /**
     * List view width in pixels, 0 until the first layout pass; rows bound while it is 0 pass 0 to
     * getLeParams.
     */
    private int width = 0;


    @Override
    public void init() {
        setContentView(R.layout.activity_list);

        setTitleValue("园区列表");

        provinceId = (String) getIntentFrom("string");
        getPark();

        aq.id(R.id.list_view).getListView().getViewTreeObserver().addOnGlobalLayoutListener(this);

    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed only on a pass after width has become positive, so it runs at
        // least twice; each pass still re-reads the width.
        if (width > 0) {
            aq.id(R.id.list_view).getListView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        width = aq.id(R.id.list_view).getListView().getWidth();
    }

    private void getPark() {
        showProgressDialog();
        final Map<String, Object> params = new HashMap<>();
        params.put("provinceId", provinceId);
        final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {

                    // The data field is parsed as a collection of ParkListInfo and then used as a
                    // List.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ParkListInfo>>() {
                            }, StringUtils.toString(object));
                    if (result == null) {

                        return;
                    }
                    // Both the result code and the succeed flag must indicate success; otherwise
                    // the server's info text is shown.
                    if (ResultCode.SUCCESS.equals(result.getResult())
                            && result.getSucceed()) {

                        List<ParkListInfo> list = (List<ParkListInfo>) result.getData();
                        buildTypePopup(list);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }

        };

        HttpHelper.getInstance().httpRequest(aq, Api.park_list, params, cb);
    }

    private void buildTypePopup(final List<ParkListInfo> list) {
        BaseListAdapter<ParkListInfo> adapter = new BaseListAdapter<ParkListInfo>(mContext, list, R.layout.item_all_park_list) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<ParkListInfo> datas, ParkListInfo parkListInfo) {
                // Reads the activity's current width each time a row is bound, so later rows pick
                // up a width measured after the adapter was set.
                holder.getView(R.id.img).setLayoutParams(DensityUtil.getLeParams(ParkListActivity.this.width));
                ImageLoadHelper.getInstance().load((ImageView) holder.getView(R.id.img), parkListInfo.coverImage);
                holder.setText(R.id.title, parkListInfo.parkName);
                holder.setText(R.id.address, parkListInfo.address);
            }
        };
        // The clicked position indexes the same list the adapter shows, and only that park's
        // parkId is passed to the detail page.
        aq.id(R.id.list_view).adapter(adapter).itemClicked((parent, view, pos, id) -> {
            ParkListInfo info = list.get(pos);
            IntentManager.getInstance().setIntentTo(mContext, ParkListDetailActivity.class, info.parkId);
        });

    }


}
