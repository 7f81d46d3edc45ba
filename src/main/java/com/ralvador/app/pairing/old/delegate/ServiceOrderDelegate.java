/*
 * Builds the order-status labels and action buttons for service orders, and runs each button's
 * action. Two lookup tables turn numeric order and payment statuses into a label and a text colour
 * for a TextView. setUpEnableServiceOrderButton asks getBtnText for the labels that fit an order
 * and adds one button per label. Clicking a button sends its label back through doOnClick, which
 * opens another screen, shows a confirm dialog, or sends a payment operation to the server. After
 * that operation succeeds, transPayOperate calls the optional callback and posts an order-changed
 * event.
 */
package com.ralvador.app.pairing.old.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.EnableServiceOrderDetailsActivity;
import com.ralvador.app.pairing.old.activity.PayActivity;
import com.ralvador.app.pairing.old.activity.SingleTransactionFlowActivity;
import com.ralvador.app.pairing.old.bean.EnableServiceOrderInfo;
import com.ralvador.app.pairing.old.event.OnOrderStatusChangedEvent;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.ProgressTransformer;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;

public class ServiceOrderDelegate {


    public void setOnOperateSuccessCallBack(CallBack<Integer> onOperateSuccessCallBack) {
        this.onOperateSuccessCallBack = onOperateSuccessCallBack;
    }

    /**
     * Optional listener told the operateType of each server operation that succeeds; when it is
     * null, only the event bus post happens.
     */
    private CallBack<Integer> onOperateSuccessCallBack;

    /**
     * One table entry: the label text to show and an ARGB colour int from Color.parseColor.
     */
    public static class ServiceOrderTheme {
        public ServiceOrderTheme(String status, int color) {
            this.status = status;
            this.Color = color;
        }

        public String status;
        public int Color;
    }

    /**
     * Order-status table, built once per instance while the field is initialised; only codes 1–5
     * and 11 have entries.
     */
    private final Map<Integer, ServiceOrderTheme> serviceStatusMap = getEnableServiceStatusMap();

    /**
     * Payment-status table for codes 1–11; only code 1 gets the highlight colour, and every other
     * code uses the same grey.
     */
    private Map<Integer, ServiceOrderTheme> getEnableServicePayStatusMap() {
        Map<Integer, ServiceOrderTheme> serviceStatusMap = new HashMap<>();
        serviceStatusMap.put(1, new ServiceOrderTheme("未付款", Color.parseColor("#F32424")));
        serviceStatusMap.put(2, new ServiceOrderTheme("已付款", Color.parseColor("#333333")));
        serviceStatusMap.put(3, new ServiceOrderTheme("已取消", Color.parseColor("#333333")));
        serviceStatusMap.put(4, new ServiceOrderTheme("支付中", Color.parseColor("#333333")));
        serviceStatusMap.put(5, new ServiceOrderTheme("已退款", Color.parseColor("#333333")));
        serviceStatusMap.put(6, new ServiceOrderTheme("退款中", Color.parseColor("#333333")));
        serviceStatusMap.put(7, new ServiceOrderTheme("退款申请中", Color.parseColor("#333333")));
        serviceStatusMap.put(8, new ServiceOrderTheme("已拒绝退款", Color.parseColor("#333333")));
        serviceStatusMap.put(9, new ServiceOrderTheme("支付确认中", Color.parseColor("#333333")));
        serviceStatusMap.put(10, new ServiceOrderTheme("退款确认中", Color.parseColor("#333333")));
        serviceStatusMap.put(11, new ServiceOrderTheme("支付到保证金账户", Color.parseColor("#333333")));
        return serviceStatusMap;
    }

    private Map<Integer, ServiceOrderTheme> getEnableServiceStatusMap() {
        Map<Integer, ServiceOrderTheme> serviceStatusMap = new HashMap<>();
        serviceStatusMap.put(1, new ServiceOrderTheme("待确认", Color.parseColor("#F32424")));
        serviceStatusMap.put(2, new ServiceOrderTheme("进行中", Color.parseColor("#F58E0A")));
        serviceStatusMap.put(3, new ServiceOrderTheme("待处理", Color.parseColor("#EE5410")));
        serviceStatusMap.put(4, new ServiceOrderTheme("已完成", Color.parseColor("#3C9D3F")));
        serviceStatusMap.put(5, new ServiceOrderTheme("已取消", Color.parseColor("#999999")));
        serviceStatusMap.put(11, new ServiceOrderTheme("待付款", Color.parseColor("#3C9D3F")));
        return serviceStatusMap;
    }

    private final Map<Integer, ServiceOrderTheme> servicePayStatusMap = getEnableServicePayStatusMap();

    /**
     * An unknown status code leaves the TextView as it was rather than clearing it, so a recycled
     * view can keep its previous label.
     */
    public void setEnableServiceOrderStatus(int status, TextView statusTv) {
        ServiceOrderTheme serviceOrderTheme = serviceStatusMap.get(status);
        if (serviceOrderTheme == null) return;
        statusTv.setText(serviceOrderTheme.status);
        statusTv.setTextColor(serviceOrderTheme.Color);
    }

    /**
     * Works like setEnableServiceOrderStatus, but reads the payment-status table.
     */
    public void setEnableServicePayStatus(int status, TextView statusTv) {
        ServiceOrderTheme serviceOrderTheme = servicePayStatusMap.get(status);
        if (serviceOrderTheme == null) return;
        statusTv.setText(serviceOrderTheme.status);
        statusTv.setTextColor(serviceOrderTheme.Color);
    }

    /**
     * When isDetail is false, only the pay-now ("立即付款") and confirm-order ("确认订单") buttons are
     * built, in the compact style; when it is true, every label becomes a large button.
     */
    public void setUpEnableServiceOrderButton(LinearLayoutCompat container, EnableServiceOrderInfo item,
                                              boolean isDetail) {
        // Old buttons are cleared first, so rebinding a reused container never stacks duplicates,
        // and an order with no labels ends up with an empty container.
        container.removeAllViews();
        TreeSet<String> btnText = getBtnText(item);
        if (btnText.isEmpty()) return;
        Context context = container.getContext();
        // A TreeSet iterates in String order, not insertion order; for example, with payment
        // status 1 and order status 1, "确认订单" (U+786E) comes before "立即付款" (U+7ACB).
        for (String text : btnText) {
            if (!isDetail) {
                if (TextUtils.equals("立即付款", text) || TextUtils.equals("确认订单", text)) {
                    container.addView(buildButton(context, text, item));
                }
            } else {
                container.addView(buildBigButton(context, item, text));
            }
        }
    }

    /**
     * Builds a set of at most two labels: one chosen by payment status and one by order status.
     * The TreeSet removes duplicates and fixes the display order.
     */
    public TreeSet<String> getBtnText(EnableServiceOrderInfo item) {
        TreeSet<String> btnText = new TreeSet<>();
        int serviceStatusId = item.getOrderStatus();
        int payStatus = item.getPaymentStatus();
        item.getTradeChannel();
        // Payment statuses 3 and 6 add no button. The same is true of any code not listed
        // here.
        switch (payStatus) {
            case 4:
            case 9:
                btnText.add("撤销支付");
                break;
            case 1:
            case 5:
                btnText.add("立即付款");
                break;
            case 10:
                btnText.add("确认收到退款");
                break;
            case 7:
                btnText.add("撤销申请");
                break;
            case 2:
            case 8:
                btnText.add("申请退款");
                break;
            case 11:
                btnText.add("退回");
                break;
        }
        //计算按钮标签
        //根据状态属性判断按钮文字
        switch (serviceStatusId) {
            case 1:
                btnText.add("确认订单");
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                // While payment status is still 1, the transaction-history button is held back.
                // For example, order status 2 with payment status 1 gives only "立即付款", while
                // payment status 2 gives "申请退款" and "交易记录".
                if (payStatus != 1) {
                    btnText.add("交易记录");
                }
                break;
        }
        return btnText;
    }

    /**
     * Compact button: 13sp text, 12dp side padding and a fixed 30dp height, with a 10dp gap on its
     * left from the previous view.
     */
    private TextView buildButton(Context context, String text, EnableServiceOrderInfo item) {
        TextView btn = new TextView(context);
        btn.setTextColor(Color.parseColor("#ffffff"));
        btn.setBackgroundResource(R.drawable.shape_radius100_406cf5);
        btn.setText(text);
        btn.setTextSize(13);
        int btn_padding_h = DisplayUtil.dip2px(context, 12.0f);
        btn.setPadding(btn_padding_h, 0, btn_padding_h, 0);
        int height = DisplayUtil.dip2px(context, 30.0f);
        btn.setGravity(Gravity.CENTER);
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, height
        );
        layoutParams.leftMargin = DisplayUtil.dip2px(context, 10.0f);
        btn.setLayoutParams(layoutParams);
        setOnBtnClickListener(btn, item);
        return btn;
    }

    /**
     * Detail-screen button: the same look as buildButton, but with 15sp text, 16dp padding and a
     * 40dp height.
     */
    private TextView buildBigButton(Context context, EnableServiceOrderInfo item, String text) {
        TextView btn = new TextView(context);
        btn.setTextColor(Color.parseColor("#ffffff"));
        btn.setBackgroundResource(R.drawable.shape_radius100_406cf5);
        btn.setText(text);
        btn.setTextSize(15);
        int btn_padding_h = DisplayUtil.dip2px(context, 16.0f);
        btn.setPadding(btn_padding_h, 0, btn_padding_h, 0);
        int height = DisplayUtil.dip2px(context, 40.0f);
        btn.setGravity(Gravity.CENTER);
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, height
        );
        layoutParams.leftMargin = DisplayUtil.dip2px(context, 10.0f);
        btn.setLayoutParams(layoutParams);
        setOnBtnClickListener(btn, item);
        return btn;
    }

    /**
     * The label is read from the button when it is clicked, not when the listener is set, so
     * whatever text the button shows at click time is what gets dispatched.
     */
    public void setOnBtnClickListener(TextView btn, EnableServiceOrderInfo item) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                doOnClick(context, btn.getText().toString(), item);
            }
        });
    }

    /**
     * Dispatches on the exact label strings produced by getBtnText, so a label changed in one
     * place must be changed in the other, or the click silently does nothing.
     */
    public void doOnClick(Context context, String text, EnableServiceOrderInfo item) {
        // A trade type of 0 is sent to the payment screen as 1; any other value passes through
        // unchanged.
        int serviceModeId = item.getTradeType() == 0 ? 1 : item.getTradeType();
        int tradeChannel = item.getTradeChannel();
        switch (text) {
            case "退回":
                // The dialog paths cast context to Activity, and transPayOperate casts it to
                // BaseActivity, so the context must be one of those or a ClassCastException
                // follows.
                DisplayUtil.showCommonDialog(((Activity) context), "注意",
                        "本订单资金已划入保证金账户，您确定要退回吗？", "取消", "确定", new CallBack<Dialog>() {
                            @Override
                            public void onCallBack(Dialog dialog) {
                                // Operation code 4 is sent only after the user confirms in the
                                // dialog.
                                transPayOperate(context, item, 4);
                            }
                        });
                break;
            case "确认订单":
                EnableServiceOrderDetailsActivity.start(context, item.getOrderId());
                break;
            case "申请退款":
                // The refund request is sent at once, with no confirm dialog, using operation code
                // 1.
                transPayOperate(context, item, 1);
                break;
            case "确认收到退款":
                DisplayUtil.showCommonDialog(((Activity) context), "注意", "您确认已收到退款吗？", "取消", "确定", new CallBack<Dialog>() {
                    @Override
                    public void onCallBack(Dialog dialog) {
                        transPayOperate(context, item, 5);
                    }
                });
                break;
            case "立即付款":
                PayActivity.start(context, serviceModeId, item.getOrderId(), 2);
                break;
            case "撤销支付":
                DisplayUtil.showCommonDialog(((Activity) context), "注意",
                        "本订单的交易流水关联支付一个或多个订单，点击确定将撤销所有关联订单的支付！确认要撤销支付订单吗？", "再想想", "确定", new CallBack<Dialog>() {
                            @Override
                            public void onCallBack(Dialog dialog) {
                                // tradeChannel was read before the dialog was built; a value of 1
                                // sends operation 6, and any other value sends operation 3.
                                transPayOperate(context, item, tradeChannel == 1 ? 6 : 3);
                            }
                        });
                break;
            case "撤销申请":
                // Withdrawing a refund request sends operation code 7 without asking first.
                transPayOperate(context, item, 7);
                break;
            case "交易记录":
                SingleTransactionFlowActivity.start(context, item.getOrderId(), 2);
                break;
        }
    }

    /**
     * Sends the order id and operation code to the server. The progress bar and HttpTransformer
     * are both tied to the hosting activity. Only the success path is handled here.
     */
    private void transPayOperate(Context context, EnableServiceOrderInfo item, int operateType) {
        Observable<Root<String>> rootObservable = RetrofitManager
                .getInstance()
                .create(HttpService.class)
                .transPayOperate(item.getOrderId(), 2, operateType);
        BaseActivity activity = (BaseActivity) context;
        rootObservable
                .compose(ProgressTransformer.applyProgressBar(activity))
                .compose(new HttpTransformer<>(activity))
                .subscribe(new HttpObserver<String>() {
                    @Override
                    public void onSuccess(Root<String> root) {
                        // Runs before the event is posted, so the delegate's owner sees the
                        // operateType before other subscribers react.
                        if (onOperateSuccessCallBack != null) {
                            onOperateSuccessCallBack.onCallBack(operateType);
                        }
                        // Posts a new event with no fields, so subscribers know only that some
                        // order changed and must reload the data themselves.
                        EventBus.getDefault().post(new OnOrderStatusChangedEvent());
                    }
                });
    }

}
