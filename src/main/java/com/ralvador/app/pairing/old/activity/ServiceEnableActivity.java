/*
 * Renders a menu of empowerment service entries plus two unpaid order counts and a park settlement
 * status, all loaded from Api.empower_statistics_get. In init, userType 2 hides three entries and
 * shows two others, and every entry gets this activity as its click listener. Each onResume starts
 * the request; a successful response is kept in info and drawn by buildView. onClick sends each
 * entry to its own activity, and the park entry also depends on info.settleParkStatus.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.EmpowerInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 爱永赋能服务
 */
public class ServiceEnableActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null until the first successful response, and is left unchanged if a later request
     * fails or returns no data.
     */
    private EmpowerInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_service_enable);
        setTitleValue("爱永赋能服务");

        int userType = MyApplication.getInstance().getUserInfo().userType;
        // For userType 2, three entries are hidden and the two MAH and evaluation entries are
        // shown and made clickable; other user types keep the layout's default visibility.
        if (userType == 2) {
            aq.id(R.id.la_yqfw).visibility(View.GONE);
            aq.id(R.id.la_csfw).visibility(View.GONE);
            aq.id(R.id.la_zypx).visibility(View.GONE);
            aq.id(R.id.la_mah).visibility(View.VISIBLE).clicked(this);
            aq.id(R.id.la_sspj).visibility(View.VISIBLE).clicked(this);
        }
        aq.id(R.id.la_yqfw).clicked(this);
        aq.id(R.id.la_xsfn).clicked(this);
        aq.id(R.id.la_csfw).clicked(this);
        aq.id(R.id.la_zypx).clicked(this);
        aq.id(R.id.la_service_fn).clicked(this);
        aq.id(R.id.la_service_fw).clicked(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes to the foreground, including on return from any
        // activity it opened.
        getData();
    }

    private void buildView() {
        // Appending "" turns the numeric counts into text before they are shown.
        aq.id(R.id.tv_fndd).text(info.unpaidEmpowerOrderQuantity+"");
        aq.id(R.id.tv_fwdd).text(info.unpaidPlatformBillQuantity+"");
        // Codes 0 to 4 each set a label and a colour, with 3 showing the server's own description
        // text; any other code leaves the status text as it was.
        switch (info.settleParkStatus) {
            case 0:
                aq.id(R.id.tv_yqfw_status).text("未申请入驻").textColorId(R.color.text_gray9);
                break;
            case 1:
                aq.id(R.id.tv_yqfw_status).text("资料审核中").textColorId(R.color.color_main);
                break;
            case 2:
                aq.id(R.id.tv_yqfw_status).text("资料审核未通过").textColorId(R.color.gallery_red_f5);
                break;
            case 3:
                aq.id(R.id.tv_yqfw_status).text(info.settleParkStatusDesc).textColorId(R.color.color_main);
                break;
            case 4:
                aq.id(R.id.tv_yqfw_status).text("入驻园区完成").textColorId(R.color.green);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.la_mah) {
            IntentManager.getInstance().setIntentTo(mContext, ParkMainActivity.class);
        } else if (v.getId() == R.id.la_sspj) {
            IntentManager.getInstance().setIntentTo(mContext, FnDevelopActivity.class);
        } else if (v.getId() == R.id.la_yqfw) {
            // Clicks are ignored until info has loaded; after that, status 0 or 9 opens
            // ParkMainActivity and every other status opens ParkDetailActivity.
            if (info == null) {
                return;
            }
            /*未入驻的直接进园区主页*/
            if (info.settleParkStatus == 0 || info.settleParkStatus == 9)
                IntentManager.getInstance().setIntentTo(mContext, ParkMainActivity.class);
            else
                IntentManager.getInstance().setIntentTo(mContext, ParkDetailActivity.class, null);
        } else if (v.getId() == R.id.la_xsfn) {
            IntentManager.getInstance().setIntentTo(mContext, FnLearningActivity.class);
        } else if (v.getId() == R.id.la_csfw) {
            IntentManager.getInstance().setIntentTo(mContext, FnTaxActivity.class);
        } else if (v.getId() == R.id.la_service_fn) {
            IntentManager.getInstance().setIntentTo(mContext, OrderEnableActivity.class);
        } else if (v.getId() == R.id.la_service_fw) {
            IntentManager.getInstance().setIntentTo(mContext, OrderPlatformActivity.class);
        } else if (v.getId() == R.id.la_zypx) {
            IntentManager.getInstance().setIntentTo(mContext, FnJobTrainActivity.class);
        }
    }



    private void getData() {
        // The progress dialog is dismissed at the start of the callback, so it closes on success,
        // on error and on a null response alike.
        showProgressDialog();

        // The request sends no parameters.
        final HashMap<String, Object> params = new HashMap<String, Object>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                // A null JSON object falls back to the generic network message; a response that
                // cannot be parsed returns silently, and a non-success result shows the server's
                // info text.
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(EmpowerInfo.class,
                            StringUtils.toString(json));
                    if (result == null) return;
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        info = (EmpowerInfo)result.getData();
                        // A success with no data keeps the previous info and the view unchanged.
                        if (info != null) {
                            buildView();
                        }
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.empower_statistics_get, params, cb);
    }
}
