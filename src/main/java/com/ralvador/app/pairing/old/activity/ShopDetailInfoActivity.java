/*
 * Shows a merchant's business-information hub: qualification, business card, e-signature and
 * account states, plus links to the screens that manage each. Every time the screen comes to the
 * front, getData asks the server for a ShopStatusInfo. A successful reply is stored in info and
 * drawn by buildView. onClick reads info's status codes to choose the next screen. Card editing
 * and e-signature are allowed only while qualificationStatus is below 2. Otherwise showTip1 or
 * showTip2 offers a shortcut to the qualification edit screen.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ShopStatusInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 经营信息管理
 *
 */

public class ShopDetailInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Latest status snapshot from the server. It stays null until the first successful reply, so
     * the certification, card and signature handlers return early before then. showTip and
     * buildView read it with no null check.
     */
    private ShopStatusInfo info;

    /**
     * 初始化
     */
    @Override
    public void init() {
        // Runs once to set up layout, title and click targets. Status data is not loaded here;
        // onResume loads it.
        setContentView(R.layout.activity_shop_require);
        setTitleValue("经营信息管理");
        /**
         * 事件
         */
        aq.id(R.id.la_certification).clicked(this);
        aq.id(R.id.la_editor_card).clicked(this);
        aq.id(R.id.la_invoice).clicked(this);
        aq.id(R.id.la_account).clicked(this);
        aq.id(R.id.ll_pay_account).clicked(this);

        // The bottom button is reused as a "preview" entry, so its label is replaced here instead
        // of coming from the layout.
        aq.id(R.id.btn_ok).clicked(this).text("预览展示效果");

        aq.id(R.id.la_signature).clicked(this);
        aq.id(R.id.ll_trans_flow).clicked(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume means statuses changed on a sub-screen (apply, edit, sign) show
        // up as soon as the user comes back.
        getData();

    }

    @Override
    public void onClick(View view) {
        /**
         * 事件
         */
        if (view.getId() == R.id.la_certification) {//资质认证
            if (info == null) return;
            // Status 0 and 2 open the apply screen, 1 opens the read-only view, and 3 opens the
            // edit screen with extra "3". Any other value does nothing.
            switch (info.qualificationStatus) {
                case 0:
                case 2://资质认证未通过
                    IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsApplyActivity.class);
                    break;
                case 1://资质认证已通过
                    IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsShowActivity.class);
                    break;
                case 3:
                    IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsEditActivity.class,"3");
                    break;
            }
        } else if (view.getId() == R.id.la_editor_card) {//编辑名片
            if (info == null) return;
            // Only qualificationStatus 0 or 1 lets the card branch run. For example,
            // qualificationStatus 3 skips the cardStatus switch and shows showTip1, whatever the
            // card state.
            if (info.qualificationStatus < 2) {
                switch (info.cardStatus) {
                    case 0:
                    case 2:
                        IntentManager.getInstance().setIntentTo(mContext, ShopCardApplyActivity.class);
                        break;
                    case 1://已填写
                        IntentManager.getInstance().setIntentTo(mContext, ShopCardShowActivity.class);
                        break;
                    case 3:
                        IntentManager.getInstance().setIntentTo(mContext, ShopCardEditActivity.class);
                        break;
                }
            } else {
                showTip1();
            }
        } else if (view.getId() == R.id.la_invoice) {//发票设置
            IntentManager.getInstance().setIntentTo(mContext, InvoiceActivity.class);
        } else if (view.getId() == R.id.la_account) {//账户管理-接收款
            NewAccountActivity.start(this, 1);
        } else if (view.getId() == R.id.ll_pay_account) {//账户管理-支付款
            NewAccountActivity.start(this, 2);
        } else if (view.getId() == R.id.btn_ok) {
            // The preview target depends on the user's platformRole: 1 opens the service-side
            // detail, and any other value opens the requirement-side detail.
            if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
                IntentManager.getInstance().setIntentTo(mContext, MyShopServiceDetailActivity.class);
            } else {
                IntentManager.getInstance().setIntentTo(mContext, MyShopRequireDetailActivity.class);
            }
        } else if (view.getId() == R.id.la_signature) {
            if (info == null) return;
            // Uses the same gate as card editing: qualificationStatus 2 or 3 blocks signing and
            // prompts for certification instead.
            if (info.qualificationStatus < 2) {
                IntentManager.getInstance().setIntentTo(mContext, SignatureActivity.class);
            } else {
                showTip2();
            }
        } else if (view.getId() == R.id.img1) {
            showTip();
        } else if (view.getId() == R.id.ll_trans_flow) {
            //交易流水
            TransactionFlowMainActivity.start(this, 0, 0);
        }
    }

    public void showTip1() {
        // Inflated with a null parent, so the dialog window's size is set explicitly below rather
        // than taken from the layout root.
        View v = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dlg = DialogUIUtils.showCustomAlert(this, v, Gravity.CENTER).show();
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        // Dialog width is 70% of the window width. Multiplying before dividing keeps integer
        // precision: a 1080 px window gives 1080*7/10 = 756 px.
        lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dlg.getWindow().setAttributes(lp);
        // The transparent window background lets the inflated layout's own background form the
        // visible dialog shape.
        dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = (TextView) v.findViewById(R.id.tv_msg);
        TextView btn_commit = (TextView) v.findViewById(R.id.btn_commit);
        btn_commit.setText("立即认证");
        TextView btn_cancel = (TextView) v.findViewById(R.id.btn_cancel);
        btn_cancel.setText("稍后认证");
        tv_msg.setText("请先完成资质认证后再编辑名片");
        btn_commit.setOnClickListener(v1 -> {
            dlg.dismiss();
            // "Certify now" goes to the same edit screen, with extra "3", that the certification
            // row opens for qualificationStatus 3.
            IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsEditActivity.class, "3");
        });
        btn_cancel.setOnClickListener(v2 -> dlg.dismiss());
    }

    /**
     * Same dialog as showTip1, differing only in the message, which refers to e-signature instead
     * of the business card.
     */
    public void showTip2() {
        View v = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dlg = DialogUIUtils.showCustomAlert(this, v, Gravity.CENTER).show();
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dlg.getWindow().setAttributes(lp);
        dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = (TextView) v.findViewById(R.id.tv_msg);
        TextView btn_commit = (TextView) v.findViewById(R.id.btn_commit);
        btn_commit.setText("立即认证");
        TextView btn_cancel = (TextView) v.findViewById(R.id.btn_cancel);
        btn_cancel.setText("稍后认证");
        tv_msg.setText("请先完成资质认证后再进行电子签名认证");
        btn_commit.setOnClickListener(v1 -> {
            dlg.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsEditActivity.class, "3");
        });
        btn_cancel.setOnClickListener(v2 -> dlg.dismiss());
    }

    /**
     * Single-button info dialog from tip_layout_ok. Its title and body come from info's
     * service-charge name and description, so info must already be loaded.
     */
    public void showTip() {
        View v = LayoutInflater.from(this).inflate(R.layout.tip_layout_ok, null);
        Dialog dlg = DialogUIUtils.showCustomAlert(this, v, Gravity.CENTER).show();
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dlg.getWindow().setAttributes(lp);
        dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = (TextView) v.findViewById(R.id.tv_msg);
        TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
        TextView btn_commit = (TextView) v.findViewById(R.id.btn_commit);
        tv_title.setText(info.serviceChargeName);
        tv_msg.setText(info.serviceChargeDesc);
        btn_commit.setOnClickListener(v1 -> dlg.dismiss());
    }

    /**
     * 创建view
     */
    private void buildView() {

        // Loads the cover image with rounded corners. The head_shop_require mipmap serves as the
        // placeholder and fallback.
        ImageLoadHelper.getInstance().loadWihtRound(aq.id(R.id.head_shop_require).getImageView(), info.coverImage, R.mipmap.head_shop_require);
        // An empty shop name shows "名片未设置" instead of a blank label.
        aq.id(R.id.tv_shop_name).text(StringUtils.isEmpty(info.shopName) ? "名片未设置" : info.shopName);

        // Qualification and card share buildTv1. The tip word only affects states 1 and 3; for
        // example, cardStatus 3 with "完成" renders "未完成".
        buildTv1(aq.id(R.id.tv_certification_type).getTextView(), info.qualificationStatus, "认证");
        buildTv1(aq.id(R.id.tv_card_type).getTextView(), info.cardStatus, "完成");
        buildTv3(aq.id(R.id.tv_signature_type).getTextView(), info.signStatus);

        // platformRole 1 hides the invoice row; any other role shows it.
        if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
            aq.id(R.id.la_invoice).visibility(View.GONE);
        } else {
            aq.id(R.id.la_invoice).visibility(View.VISIBLE);
            buildTv2(aq.id(R.id.tv_account_type).getTextView(), info.payeeAccountStatus);
        }
        buildTv2(aq.id(R.id.tv_account_type).getTextView(), info.payeeAccountStatus);
        buildTv2(aq.id(R.id.tv_pay_account).getTextView(), info.payerAccountStatus);
    }

    /**
     * Maps a four-state review code to label and colour: 0 pending, 1 "已"+tip, 2 rejected, 3
     * "未"+tip. Any other code leaves the view's previous text and colour untouched. The Integer is
     * unboxed by the switch.
     */
    private void buildTv1(TextView tv, Integer status, String tip) {
        switch (status) {
            case 0:
                tv.setText("待审核");
                tv.setTextColor(getResources().getColor(R.color.color_main));
                break;
            case 1:
                tv.setText(String.format("已%s", tip));
                tv.setTextColor(getResources().getColor(R.color.text_gray9));
                break;
            case 2://认证失败
                tv.setText("审核未通过");
                tv.setTextColor(getResources().getColor(R.color.gallery_red_f5));
                break;
            case 3:
                tv.setText(String.format("未%s", tip));
                tv.setTextColor(getResources().getColor(R.color.gallery_red_f5));
                break;
        }
    }

    /**
     * Two-state account code: 0 is not set, in red, and 1 is set, in gray. Other values leave the
     * view unchanged.
     */
    private void buildTv2(TextView tv, Integer status) {
        switch (status) {
            case 0://没有
                tv.setText("未设置");
                tv.setTextColor(getResources().getColor(R.color.gallery_red_f5));
                break;
            case 1://已提交
                tv.setText("设置完成");
                tv.setTextColor(getResources().getColor(R.color.text_gray9));
                break;
        }
    }

    /**
     * Two-state signature code, with the same colour scheme as buildTv2. Unknown values leave the
     * view unchanged.
     */
    private void buildTv3(TextView tv, Integer status) {
        switch (status) {
            case 0://没有
                tv.setText("未认证");
                tv.setTextColor(getResources().getColor(R.color.gallery_red_f5));
                break;
            case 1://已认证
                tv.setText("已认证");
                tv.setTextColor(getResources().getColor(R.color.text_gray9));
                break;
        }
    }

    /*******************************************************
     * 网络请求
     **********************************************************/

    private void getData() {
        // The progress dialog is dismissed first thing in the callback, so it closes on success,
        // error and empty replies alike.
        showProgressDialog();
        // The status request sends no parameters.
        HashMap<String, Object> params = new HashMap<String, Object>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                // A null JSON object means no usable reply arrived, so the generic network-error
                // message is shown.
                if (object != null) {

                    // Parses the reply into a BaseJSonResult whose data is a ShopStatusInfo. If
                    // parsing returns null, the method stops without any message, and info keeps
                    // its previous value.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ShopStatusInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    // Only a SUCCESS result code replaces info and redraws. Any other code shows
                    // the server's info text and leaves the old snapshot in place.
                    if (ResultCode.SUCCESS.equals(result.getResult())) {//成功获取商家信息
                        info = (ShopStatusInfo) result.getData();
                        buildView();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }
        };
        // The request runs asynchronously through HttpHelper, so getData returns before info is
        // set, and the UI is filled later by the callback.
        HttpHelper.getInstance().httpRequest(aq, Api.info_status_get, params, cb);
    }

}
