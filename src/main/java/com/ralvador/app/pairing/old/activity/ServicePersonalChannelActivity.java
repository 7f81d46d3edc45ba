/*
 * Lists the user's third-party authentication channels and routes each one to a follow-up screen.
 * onResume calls getData every time the screen becomes visible, so statuses changed on other
 * screens show up on return. A successful response is stored in list, and buildView then attaches
 * a new adapter and item-click handler that both read it. Two buttons open the edit screen or
 * fetch a signing-agreement URL to show in a web page. Both requests show a progress dialog and
 * dismiss it first thing in the callback, before any parsing, so it closes on every outcome.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.bean.ChannelInfo;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ServicePersonalChannelActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Set only by a successful getData response; the item-click handler indexes it by position, so
     * it must be the same list the adapter shows.
     */
    private List<ChannelInfo> list;
    @Override
    public void init() {
        setContentView(R.layout.activity_list_channel);
        setTitleValue("第三方平台认证");
        // Both buttons share this activity's onClick, which tells them apart by view id.
        aq.id(R.id.btn_ok).clicked(this);
        aq.id(R.id.btn_xy).clicked(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in init means the list is requested again on each resume, not
        // just on creation.
        getData();
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.btn_ok){
            IntentManager.getInstance().setIntentTo(mContext,ServicePersonalEditActivity.class);
        } else if(view.getId()==R.id.btn_xy){
            getRealAgreement();
        }
    }

    /**
     * Sends no parameters; on success the data field is cast straight to a String and used as the
     * page URL.
     */
    private void getRealAgreement() {
        showProgressDialog();
        HashMap<String, Object> ajaxParams = new HashMap<String, Object>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object,
                                 AjaxStatus status) {
                dismissProgressDialog();
                // A null object means no JSON arrived and is reported as a network error; a null
                // parse result returns quietly with the dialog already closed.
                if (object != null) {
                    BaseJSonResult result= ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(object));
                    if(result==null){
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {  //成功
                        String agreementUrl= (String) result.getData();
                        WebInfo webInfo=new WebInfo("签约协议",agreementUrl);
                        IntentManager.getInstance().setIntentTo(mContext,WebAllActivity.class,webInfo);
                    } else {
                        showMsg(result.getInfo()); //错误
                    }
                } else { //网络异常
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.sign_agreement_get, ajaxParams, ajaxCallback);
    }

    //获取认证通道列表
    private void getData() {
        showProgressDialog();
        HashMap<String, Object> ajaxParams = new HashMap<String, Object>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // 关闭对话框
                dismissProgressDialog();
                // ajax返回结果
                if (object != null) {
                    // The TypeToken tells the parser that data holds a collection of ChannelInfo;
                    // it is then cast to List for indexed access.
                    BaseJSonResult result=ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChannelInfo>>() {},StringUtils.toString(object));
                    if(result==null){
                        return;
                    }
                    // 成功
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        list= (List<ChannelInfo>) result.getData();
                        buildView();

                    } else {
                        showMsg(result.getInfo()); //错误
                    }
                } else { // 网络异常
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_channel, ajaxParams, ajaxCallback);
    }

    private void buildView(){
        // 初始化列表适配器
        BaseListAdapter<ChannelInfo> adapter = new BaseListAdapter<ChannelInfo>(mContext, list, R.layout.listview_item_channel) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<ChannelInfo> list,ChannelInfo channelInfo) {
                holder.setText(R.id.tv_title,channelInfo.channelName);
                TextView tv=(TextView) holder.getView(R.id.tv_status);
                // Status 0 (verifying) and 1 (verified) use the main color, 2 (failed) red, 3 (not
                // verified) gray; any other value sets neither text nor color.
                switch (channelInfo.channelStatus){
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
            ChannelInfo channelInfo=list.get(position);
            // Statuses below 3 open the detail screen with the channel number, e.g. a failed
            // channel (2) shows its detail; 3 or higher opens contract authorization.
            if(channelInfo.channelStatus<3){
                IntentManager.getInstance().setIntentTo(mContext,ServicePersonalDetailActivity.class,channelInfo.channelNo);
            }else{
                IntentManager.getInstance().setIntentTo(mContext,ContractAuthActivity.class);
            }
        });
    }
}
