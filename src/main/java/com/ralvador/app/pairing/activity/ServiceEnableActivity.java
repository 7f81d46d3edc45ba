/*
 * Shows the enablement-service hub: on every resume it fetches a statistics record into info,
 * fills two unpaid-order counts and a park-settlement status label, and routes each entry tap to
 * another activity. Users whose userType is 2 see a different set of entries. The park-service
 * entry depends on info, so taps on it are ignored until the first successful load.
 */
package com.ralvador.app.pairing.activity;

import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.EmpowerInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ServiceEnableActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Last statistics record from a successful response; null before the first response, and set
     * to null again if a successful response carries no data.
     */
    private EmpowerInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_service_enable);
        setTitleValue("示例赋能服务");
        // For userType 2, three entries are hidden and two others are shown; la_mah and la_sspj
        // get a click listener only in this branch.
        if (MyApplication.getInstance().userInfo.userType == 2) {
            aq.id(R.id.la_yqfw).visibility(View.GONE);
            aq.id(R.id.la_csfw).visibility(View.GONE);
            aq.id(R.id.la_zypx).visibility(View.GONE);
            aq.id(R.id.la_mah).visibility(View.VISIBLE).clicked(this);
            aq.id(R.id.la_sspj).visibility(View.VISIBLE).clicked(this);
        }
        // Listeners are attached to these entries whatever the user type; hidden ones simply
        // cannot be tapped.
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
        // Fetching here rather than in init refreshes the counts and status each time the user
        // comes back from a screen opened here.
        getData();
    }

    private void buildView() {
        // Appending an empty string turns the count into text, because AQuery's text(int) would
        // read a bare int as a resource id.
        aq.id(R.id.tv_fndd).text(info.unpaidEmpowerOrderQuantity + "");
        aq.id(R.id.tv_fwdd).text(info.unpaidPlatformBillQuantity + "");
        // Statuses 0 to 4 each set a label and colour, and 3 shows the server's own description.
        // Any other value, such as 9, leaves the label as it was.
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
        }


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.la_mah) {
            IntentManager.getInstance().setIntentTo(mContext, ParkMainActivity.class);
        } else if (v.getId() == R.id.la_sspj) {
            IntentManager.getInstance().setIntentTo(mContext, FnDevelopActivity.class);
        } else if (v.getId() == R.id.la_yqfw) {
            if (info == null) {
                return;
            }
            // Status 0 or 9 opens the same park screen as la_mah; any other value, for example 1,
            // opens the detail screen with a null extra.
            if (info.settleParkStatus == 0 || info.settleParkStatus == 9) {
                IntentManager.getInstance().setIntentTo(mContext, ParkMainActivity.class);
            } else {
                IntentManager.getInstance().setIntentTo(mContext, ParkDetailActivity.class, null);
            }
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
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Dismissed before any branch, so the dialog closes on every outcome, including
                // the silent return on an unparseable body.
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(EmpowerInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        info = (EmpowerInfo) result.getData();
                        if (info != null) {

                            buildView();
                        }

                    } else {
                        showMsg(result.getInfo());
                    }

                } else {
                    // A null body means the request itself failed, so a generic network message is
                    // shown.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/empower/statistics/get", params, cb);
    }
}
