/*
 * Lists every park area in a grid and opens the park list for the area that is tapped. init calls
 * getPark, which fetches the areas with no parameters and parses the reply as a collection of
 * ParkAreaInfo. On success buildTypePopup binds each area's cover image and a "name(count)" title
 * to a grid cell. Tapping a cell passes that area's provinceId to ParkListActivity.
 */
package com.ralvador.app.pairing.old.activity;

import android.widget.ImageView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.bean.ParkAreaInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 全部园区
 */
public class ParkAllListActivity extends BaseActivity {


    @Override
    public void init() {

        this.setContentView(R.layout.activity_list_grid);
        this.setTitleValue("全部园区");

        getPark();

    }

    private void getPark() {

        this.showProgressDialog();
        final HashMap<String, Object> map = new HashMap<String, Object>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // The anonymous TypeToken subclass keeps the generic element type at runtime,
                    // so the JSON array can be mapped to ParkAreaInfo objects.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ParkAreaInfo>>() {
                    }, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    // The result code and the succeed flag must both hold. Otherwise the server's
                    // info text is shown and the grid stays empty.
                    if (ResultCode.SUCCESS.equals(result.getResult()) &&result.getSucceed()) {
                        List<ParkAreaInfo> list = (List<ParkAreaInfo>) result.getData();
                        buildTypePopup(list);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.park_area_list, map, callback);


    }


    private void buildTypePopup(final List<ParkAreaInfo> list) {


        BaseListAdapter<ParkAreaInfo> adapter = new BaseListAdapter<ParkAreaInfo>(mContext, list, R.layout.item_park_list) {
            @Override
            public void getView(BaseViewHolder holder, int pos, List<ParkAreaInfo> models, ParkAreaInfo model) {
                ImageLoadHelper.getInstance().load((ImageView) holder.getView(R.id.img), model.coverImage);
                // The park count is appended in brackets: provinceName "A" with parkNum 12 shows
                // "A(12)".
                holder.setText(R.id.title, model.provinceName + "(" + model.parkNum + ")");
            }
        };

        // The click handler indexes the same list the adapter was built from, so a grid position
        // maps straight to its area.
        aq.id(R.id.grid_view).adapter(adapter).itemClicked((parent, view, position, id) -> {
            ParkAreaInfo model = list.get(position);
            // Only the provinceId is forwarded, not the whole ParkAreaInfo.
            IntentManager.getInstance().setIntentTo(mContext, ParkListActivity.class, model.provinceId);

        });


    }
}
