/*
 * Shows a two-card identity picker before registration and passes the chosen type on. type starts
 * at 1, and tapping either card sets it to 1 or 2 and calls chooseType(). That method redraws the
 * highlights, check marks, captions and description. The next button opens RegisterActivity with
 * type as the intent extra, and RegisterActivity sends it as userType after the account is
 * created.
 */
package com.ralvador.app.pairing.old.activity;

import android.text.Html;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterChangeNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Defaults to 1 so the first card is shown selected before any tap.
     */
    private Integer type = 1;

    @Override
    public void init() {
        setStatusBarColor(R.color.white, 2);
        setContentView(R.layout.activity_register_change_new);
        aq.id(R.id.img_back).clicked(this);
        aq.id(R.id.btn_ok).clicked(this).text("下一步");
        aq.id(R.id.la_cbo_choose).clicked(this);
        aq.id(R.id.la_mah_choose).clicked(this);
        // Called once in init so the first layout matches the default type instead of whatever the
        // layout file shows.
        chooseType();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        } else if (v.getId() == R.id.btn_ok) {
            // No request is made here; the choice travels only as an extra and is posted after
            // registration succeeds.
            IntentManager.getInstance().setIntentTo(mContext, RegisterActivity.class, type);
        } else if (v.getId() == R.id.la_cbo_choose) {
            type = 1;
            chooseType();
        } else if (v.getId() == R.id.la_mah_choose) {
            type = 2;
            chooseType();
        }
    }

    private void chooseType() {
        // Only 1 selects the first card; any other value, 2 included, shows the second card's
        // state.
        if (type == 1) {
            aq.id(R.id.bg_cbo_yes).visibility(View.VISIBLE);
            aq.id(R.id.bg_cbo_no).visibility(View.GONE);
            aq.id(R.id.bg_mah_yes).visibility(View.GONE);
            aq.id(R.id.bg_mah_no).visibility(View.VISIBLE);
            aq.id(R.id.img_choose_cbo).visibility(View.VISIBLE);
            aq.id(R.id.img_choose_mah).visibility(View.GONE);
            aq.id(R.id.tv_choose1).text("任务接包");
            aq.id(R.id.tv_choose2).text("分包管理");
            // The description mixes a grey lead-in with a bold dark tail, so it is built as HTML
            // and turned into styled text by Html.fromHtml.
            aq.id(R.id.tv_content).text(Html.fromHtml("<font color='#999999'>" +
                    "为药品上市许可持有人产品上市后在市场准入/商业管理/学术推广等环节" +
                    "</font><strong><font color='#333333'>提供综合外包服务的组织或个人" +
                    "</font></strong>"));
        } else {
            aq.id(R.id.bg_cbo_yes).visibility(View.GONE);
            aq.id(R.id.bg_cbo_no).visibility(View.VISIBLE);
            aq.id(R.id.bg_mah_yes).visibility(View.VISIBLE);
            aq.id(R.id.bg_mah_no).visibility(View.GONE);
            aq.id(R.id.img_choose_cbo).visibility(View.GONE);
            aq.id(R.id.img_choose_mah).visibility(View.VISIBLE);
            aq.id(R.id.tv_choose1).text("招商管理");
            aq.id(R.id.tv_choose2).text("总包管理");
            // Same grey-and-dark pattern for the second card, with only the middle phrase in bold.
            aq.id(R.id.tv_content).text(Html.fromHtml("<font color='#999999'>" +
                    "药品上市许可持有人是指" +
                    "</font><b><font color='#333333'>取得药品注册证书</font></b><font color='#999999'>" +
                    "的企业或者药品研制机构等</font>"));
        }

    }

    /**
     * Posts type as userType and, on success, opens RegisterActivity with that type; unlike the
     * choose() methods in the other screens, it leaves the stored user info untouched.
     */
    private void choose() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("userType", type);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Dismissed before any branch so a null or unparseable body still closes the
                // dialog.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult mResult = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            Void.class,
                            StringUtils.toString(object));
                    if (null == mResult) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(mResult.getResult())) {
                        IntentManager.getInstance().setIntentTo(mContext, RegisterActivity.class, type);
                    } else {
                        showMsg(mResult.getInfo());

                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.choose_identity, params, ajaxCallback);

    }
}
