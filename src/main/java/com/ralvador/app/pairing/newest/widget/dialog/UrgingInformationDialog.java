/*
 * A full-width dialog pinned to the bottom of the screen that gives three ways to chase an order:
 * call the phone number from the SimpleEntity, open a chat with the service shop through IMManger,
 * or ask the server to send an SMS for the order. onCreate sets the layout, binds the views with
 * ButterKnife, sizes the window and greys out the SMS option when the order does not allow SMS.
 * Any handled click closes the dialog once its action has started.
 */
package com.ralvador.app.pairing.newest.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.entity.SimpleEntity;
import com.ralvador.app.pairing.newest.manager.IMManger;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.AndroidUtil;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.DisplayUtil;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class UrgingInformationDialog extends Dialog {


    private int orderId;
    private SimpleEntity simple;
    private int serviceShopId;
    @BindView(R.id.ll_send_msg)
    LinearLayout llSendMsg;
    @BindView(R.id.ll_sms)
    LinearLayout llSms;
    @BindView(R.id.iv_sms)
    ImageView ivSms;
    @BindView(R.id.tv_sms)
    TextView tv_sms;

    /**
     * simple must not be null, because both onCreate and onClick read it without checking.
     */
    public UrgingInformationDialog(Context context, int orderId, int serviceShopId, SimpleEntity simple) {
        super(context, R.style.CustomStyle);
        this.orderId = orderId;
        this.simple = simple;
        this.serviceShopId = serviceShopId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_urging_infomation);
        ButterKnife.bind(this);
        // Setting width to the screen width and gravity to BOTTOM makes the dialog a full-width
        // bar at the bottom; the attributes only take effect once they are passed back to
        // setAttributes.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = DisplayUtil.getScreenWidth(getContext());
        attributes.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(attributes);
        setCanceledOnTouchOutside(true);
        // Only the value 0 greys the option. Any other value keeps the normal look, but the click
        // handler sends only when the value is exactly 1.
        if (simple.getIsSendSms() == 0) {
            ivSms.setImageResource(R.drawable.icon_sms_gray);
            tv_sms.setTextColor(Color.parseColor("#999999"));
        }
    }

    @OnClick({R.id.iv_close, R.id.ll_phone, R.id.ll_send_msg, R.id.ll_sms})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.ll_phone:
                AndroidUtil.callPhone(simple.getPhone(), getContext());
                break;
            case R.id.ll_send_msg:
                IMManger.getInstance().startChat(getContext(), serviceShopId, 0);
                break;
            case R.id.ll_sms:
                // Even when SMS is not allowed the row stays clickable; the click shows a toast
                // instead of sending.
                if (simple.getIsSendSms() == 1) {
                    sendSMS();
                } else {
                    ToastUtils.show("此订单，不支持此功能");
                }
                break;
        }
        // This runs after every branch, so the dialog closes right after the action starts. The
        // SMS request still finishes, and its toast appears after the dialog is gone.
        dismiss();
    }

    /**
     * Sends orderId to sendOrderSMS and shows a progress bar through ProgressTransformer. The
     * network call runs on the io scheduler and the result comes back on the main thread so the
     * toast can be shown. Only success is handled here; errors are left to HttpObserver's own
     * handling.
     */
    private void sendSMS() {
        RetrofitManager.getInstance().create(HttpService.class)
                .sendOrderSMS(orderId)
                .compose(ProgressTransformer.applyProgressBar(getContext()))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<SimpleEntity>() {
                    @Override
                    public void onSuccess(Root<SimpleEntity> root) {
                        ToastUtils.show("发送成功");
                    }
                });
    }

}
