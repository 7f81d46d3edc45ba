/*
 * Lists the user's third-party platform channels with a certification status per row, reloading
 * the list on every resume. Tapping a row sends statuses below 3 to the detail screen with the
 * row's channelNo, and others to contract authorisation. Two buttons open the edit screen or fetch
 * an agreement URL and show it in a web page. Each load replaces list and rebuilds the adapter,
 * and the row click reads list by position.
 */
package com.ralvador.app.pairing.activity;

import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.bean.ChannelInfo;
import com.ralvador.app.pairing.bean.WebInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServicePersonalChannelActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced by each successful load and handed to a new adapter, so the click handler's
     * list.get(position) matches the rows on screen.
     */
    private List<ChannelInfo> list;

    @Override
    public void init() {
        setContentView(R.layout.activity_list_channel);
        setTitleValue("第三方平台认证");
        aq.id(R.id.btn_ok).clicked(this);
        aq.id(R.id.btn_xy).clicked(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading in onResume refreshes statuses after returning from the edit or detail screens.
        getData();
    }

    @Override
    public void onClick(View v) {
        // btn_ok opens the edit screen with no channel passed; btn_xy first fetches the agreement
        // from the server instead of opening a stored URL.
        if (v.getId() == R.id.btn_ok) {
            IntentManager.getInstance().setIntentTo(mContext, ServicePersonalEditActivity.class);
        } else if (v.getId() == R.id.btn_xy) {
            getRealAgreement();
        }
    }

    //获取实名认证协议
    private void getRealAgreement() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        // The parser for this endpoint yields the data as a String, which is
                        // opened in WebAllActivity under a fixed title.
                        String data = (String) result.getData();
                        WebInfo info = new WebInfo("签约协议", data);
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, info);


                    } else {
                        showMsg(result.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.example//pairing/flexible/sign-agreement/get", params, cb);
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // The anonymous TypeToken subclass keeps the generic type
                    // Collection<ChannelInfo> at runtime so Gson can build ChannelInfo elements;
                    // the cast below requires the parsed collection to be a List.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChannelInfo>>() {
                    }, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        list = (List<ChannelInfo>) result.getData();
                        buildView();

                    } else {
                        showMsg(result.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/flexible/service-channel/get", params, cb);
    }

    private void buildView() {
        // A new adapter is built on each load around the current list, with listview_item_channel
        // supplying the tv_title and tv_status views for each row.
        BaseListAdapter<ChannelInfo> adapter = new BaseListAdapter<ChannelInfo>(mContext, list, R.layout.listview_item_channel) {

            @Override
            public void getView(BaseViewHolder holder, int position, List<ChannelInfo> listInfo, ChannelInfo item) {
                holder.setText(R.id.tv_title, item.channelName);
                TextView tv = (TextView) holder.getView(R.id.tv_status);
                // Statuses 0 and 1 share the main colour, 2 is red and 3 grey; a value outside 0–3
                // leaves tv_status untouched.
                switch (item.channelStatus) {
                    case 0:
                        tv.setText("认证中");
                        tv.setTextColor(getResources().getColor(R.color.color_main));
                        break;
                    case 1:
                        tv.setText("已认证");
                        tv.setTextColor(getResources().getColor(R.color.color_main));
                        break;
                    case 2:
                        tv.setText("认证失败");
                        tv.setTextColor(getResources().getColor(R.color.gallery_red_f5));
                        break;
                    case 3:
                        tv.setText("未认证");
                        tv.setTextColor(getResources().getColor(R.color.text_gray9));
                        break;
                }

            }
        };
        aq.id(R.id.list_view).adapter(adapter).itemClicked((parent, view, position, id) -> {
            ChannelInfo channelInfo = list.get(position);
            // Statuses 0, 1 and 2 open the detail screen with channelNo as the extra, so a failed
            // channel can show its reason there; 3 or higher opens ContractAuthActivity with no
            // extra.
            if (channelInfo.channelStatus < 3) {
                IntentManager.getInstance().setIntentTo(mContext, ServicePersonalDetailActivity.class, channelInfo.channelNo);
            } else {
                IntentManager.getInstance().setIntentTo(mContext, ContractAuthActivity.class);
            }
        });
    }

}
