/*
 * Shows the shop's setup status screen: each time it resumes it fetches a status record from the
 * server, stores it in info and paints the qualification, card, invoice or account rows from it.
 * Row taps read the same info to choose which screen to open, so the qualification and card rows
 * do nothing until the first fetch succeeds. The user's platformRole decides, both when painting
 * and for the preview button, whether the merchant (service) variant or the requirement variant is
 * used.
 */
package com.ralvador.app.pairing.activity;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.ShopStatusInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 店铺信息状态页面
 */
public class ShopDetailInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Last status record returned by the server; null until the first successful fetch, and
     * replaced on each later one.
     */
    private ShopStatusInfo info;

    @Override
    public void init() {
        setImgTransparent(this);

        setContentView(R.layout.activity_shop_require);
        // All six tappable views route to onClick below, which branches on the view id.
        aq.id(R.id.la_certification).clicked(this);
        aq.id(R.id.la_editor_card).clicked(this);
        aq.id(R.id.la_invoice).clicked(this);
        aq.id(R.id.la_account).clicked(this);
        aq.id(R.id.btn_next).clicked(this);
        aq.id(R.id.img1).clicked(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in init refreshes the statuses whenever the user returns from
        // one of the apply or edit screens opened below.
        getData();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.la_certification) {//认证信息
            if (info == null) return;
            // Status codes match buildTv1: 0 (pending) and 2 (rejected) both reopen the apply
            // form, 1 (done) opens the read-only view, and 3 (unfinished) opens the editor with
            // the extra "3"; any other value opens nothing.
            switch (info.qualificationStatus) {
                case 0:
                case 2:
                    IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsApplyActivity.class);
                    break;
                case 1:
                    IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsShowActivity.class);
                    break;
                case 3:
                    IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsEditActivity.class, "3");
                    break;
            }
        } else if (view.getId() == R.id.la_editor_card) {//编辑名片
            if (info == null) return;
            // Card editing is allowed only while qualification is 0 or 1; for 2 or 3 a tip dialog
            // offers to go to qualification editing first.
            if (info.qualificationStatus < 2) {
                switch (info.cardStatus) {
                    case 0:
                    case 2:
                        IntentManager.getInstance().setIntentTo(mContext, ShopCardApplyActivity.class);
                        break;
                    case 1:
                        IntentManager.getInstance().setIntentTo(mContext, ShopCardShowActivity.class);
                        break;
                    case 3:
                        IntentManager.getInstance().setIntentTo(mContext, ShopCardEditActivity.class);
                        break;
                }
            } else {
                showTip1();
            }
        } else if (view.getId() == R.id.la_invoice) {//发票申请
            IntentManager.getInstance().setIntentTo(mContext, InvoiceActivity.class);
        } else if (view.getId() == R.id.la_account) {//账户设置
            IntentManager.getInstance().setIntentTo(mContext, AccountActivity.class);
        } else if (view.getId() == R.id.btn_next) {//名片预览
            // Role 1 previews the service detail screen and any other role the requirement detail
            // screen, matching the split in buildView.
            if (MyApplication.getInstance().userInfo.platformRole == 1) {
                IntentManager.getInstance().setIntentTo(mContext, MyShopServiceDetailActivity.class);
            } else {
                IntentManager.getInstance().setIntentTo(mContext, MyShopRequireDetailActivity.class);
            }
        } else if (view.getId() == R.id.img1) {
            // The icon opens an explanation of the service charge, built from info.
            showTip();
        }
    }

    /**
     * Two-button dialog from tip_layout; its confirm button opens the same qualification editor,
     * with the same "3" extra, that the certification row uses for status 3.
     */
    public void showTip1() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        final Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width is 70% of the window, multiplied before dividing so integer math keeps precision:
        // a 1080-pixel window gives 1080*7/10 = 756.
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        // A transparent window background lets only the inflated layout's own drawing show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        TextView btn_commit = (TextView) view.findViewById(R.id.btn_commit);
        btn_commit.setText("立即认证");
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        btn_cancel.setText("稍后认证");
        tv_msg.setText("请先完成资质认证后再编辑名片");
        btn_commit.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsEditActivity.class, "3");
        });
        btn_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

    }

    public void showTip() {
        // Title and message both come from info, so nothing is shown before the first fetch
        // succeeds.
        if (info == null) return;
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout_ok, null);
        final Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView btn_commit = (TextView) view.findViewById(R.id.btn_commit);
        tv_title.setText(info.serviceChargeName);
        tv_msg.setText(info.serviceChargeDesc);
        btn_commit.setOnClickListener(v -> {
            dialog.dismiss();
        });

    }

    /**
     * Called only from the fetch callback after info has been set, because every line here reads
     * info directly.
     */
    private void buildView() {
        ImageLoadHelper.getInstance().loadWihtRound(aq.id(R.id.head_shop_require).getImageView(), info.coverImage, R.mipmap.head_shop_require);
        // An empty shop name is replaced by a placeholder saying the card is not set.
        aq.id(R.id.tv_shop_name).text(StringUtils.isEmpty(info.shopName) ? "名片未设置" : info.shopName);

        buildTv1(aq.id(R.id.tv_certification_type).getTextView(), info.qualificationStatus);//是否认证
        buildTv1(aq.id(R.id.tv_card_type).getTextView(), info.cardStatus);//是否完善名片
        // Role 1 (merchant) hides the invoice row and shows the service charge and account status;
        // other roles hide the account and money rows and show invoice status, so only one of the
        // two buildTv2 fields is filled.
        if (MyApplication.getInstance().userInfo.platformRole == 1) {//商家
            aq.id(R.id.la_invoice).visibility(View.GONE);
            aq.id(R.id.tv_service_title).text(info.serviceChargeName);
            aq.id(R.id.tv_service_value).text(info.serviceRate);
            buildTv2(aq.id(R.id.tv_account_type).getTextView(), info.accountStatus);//是否绑定账户
        } else {
            aq.id(R.id.la_account).visibility(View.GONE);
            aq.id(R.id.la_money).visibility(View.GONE);
            buildTv2(aq.id(R.id.tv_invoice_type).getTextView(), info.invoiceStatus);//是否申请发票
        }

    }

    /**
     * 审核状态文字及颜色
     */
    private void buildTv1(TextView tv, Integer status) {
        // Codes 0 to 3 each set both text and color; any other value leaves the view's existing
        // text and color unchanged.
        switch (status) {
            case 0:
                tv.setText("待审核");
                tv.setTextColor(getResources().getColor(R.color.color_main));
                break;
            case 1:
                tv.setText("已完成");
                tv.setTextColor(getResources().getColor(R.color.text_gray9));
                break;
            case 2:
                tv.setText("审核未通过");
                tv.setTextColor(getResources().getColor(R.color.gallery_red_f5));
                break;
            case 3:
                tv.setText("未完成");
                tv.setTextColor(getResources().getColor(R.color.color_main));
                break;
        }
    }


    /**
     * 未设置主色，完成灰色
     */
    private void buildTv2(TextView tv, Integer status) {
        // Only 0 (not set, main color) and 1 (done, gray) are handled; other values leave the view
        // as it was.
        switch (status) {
            case 0:
                tv.setText("未设置");
                tv.setTextColor(getResources().getColor(R.color.color_main));
                break;
            case 1:
                tv.setText("设置完成");
                tv.setTextColor(getResources().getColor(R.color.text_gray9));
                break;
        }
    }

    /**
     * 获取详情数据
     */
    private void getData() {
        showProgressDialog();
        // The request carries an empty parameter map.
        final HashMap<String, Object> params = new HashMap<String, Object>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The spinner is dismissed before any branch, so it closes on success, server
                // error and network failure alike.
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<ShopStatusInfo> jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ShopStatusInfo.class, StringUtils.toString(json));
                    // A response that cannot be parsed ends the callback silently, leaving the
                    // previous info and view untouched.
                    if (jsonResult == null) return;
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        info = jsonResult.getData();
                        buildView();
                    } else {
                        // On a non-success result the server's own message is shown and info keeps
                        // its earlier value.
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    // A null body means the request itself failed, so the generic network message
                    // is shown.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.shopapp.example/pairing/shop/info-status/get", params, cb);
    }


}
