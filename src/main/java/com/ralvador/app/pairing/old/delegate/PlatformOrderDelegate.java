/*
 * Turns numeric order and payment status codes into display text and colours, decides which action
 * buttons an order gets, and builds those buttons into a horizontal layout. A click either opens
 * the payment or transaction-record screen, or asks for confirmation and sends a numbered
 * operation to the server through transPayOperate. After the server reports success, the optional
 * callback receives the operation code and an OnOrderStatusChangedEvent is posted on the default
 * EventBus. The role flag given at construction fixes the label for order status 2 and the role
 * code (4 or 3) sent with every request and screen start.
 */
package com.ralvador.app.pairing.old.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.PayActivity;
import com.ralvador.app.pairing.old.activity.SingleTransactionFlowActivity;
import com.ralvador.app.pairing.old.bean.PlatformServiceInfo;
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

/**
 * Description:平台订单对应的代理类  业主和保证金
 */
public class PlatformOrderDelegate {
    /**
     * Chooses the label for order status 2 and the role code passed on: 4 when true, 3 when false.
     */
    private boolean isProxy;//是否是代理角色

    /**
     * Holds only order codes 2, 5 and 11; any other code finds no entry.
     */
    private final Map<Integer, ServiceOrderTheme> serviceStatusMap;//订单状态
    private final Map<Integer, ServiceOrderTheme> platformPayStatusMap;//平台支付状态

    public PlatformOrderDelegate(boolean isProxy) {
        // Must be assigned before getEnableServiceStatusMap runs, because that map reads isProxy
        // for code 2's label; later changes to the flag do not rebuild the map.
        this.isProxy = isProxy;
        serviceStatusMap = getEnableServiceStatusMap();
        platformPayStatusMap = getPlatformPayStatusMap();
    }

    /**
     * Receives the operation code sent to transPayOperate, only after a successful response; it
     * may stay null.
     */
    private CallBack<Integer> onOperateSuccessCallBack;

    public void setOnOperateSuccessCallBack(CallBack<Integer> onOperateSuccessCallBack) {
        this.onOperateSuccessCallBack = onOperateSuccessCallBack;
    }

    /**
     * 平台支付状态对应的显示文字和颜色
     */
    private Map<Integer, ServiceOrderTheme> getPlatformPayStatusMap() {
        Map<Integer, ServiceOrderTheme> map = new HashMap<>();
        // Only code 1 (unpaid) is shown in red; every other payment code uses the same dark grey.
        map.put(1, new ServiceOrderTheme("未付款", Color.parseColor("#F32424")));
        map.put(2, new ServiceOrderTheme("已付款", Color.parseColor("#333333")));
        map.put(3, new ServiceOrderTheme("已取消", Color.parseColor("#333333")));
        map.put(4, new ServiceOrderTheme("支付中", Color.parseColor("#333333")));
        map.put(5, new ServiceOrderTheme("已退款", Color.parseColor("#333333")));
        map.put(6, new ServiceOrderTheme("退款中", Color.parseColor("#333333")));
        map.put(7, new ServiceOrderTheme("退款申请中", Color.parseColor("#333333")));
        map.put(8, new ServiceOrderTheme("已拒绝退款", Color.parseColor("#333333")));
        map.put(9, new ServiceOrderTheme("支付确认中", Color.parseColor("#333333")));
        map.put(10, new ServiceOrderTheme("退款确认中", Color.parseColor("#333333")));
        map.put(11, new ServiceOrderTheme("支付到保证金账户", Color.parseColor("#333333")));
        return map;
    }

    /**
     * Within this nested class the simple name Color denotes the int field, so the
     * android.graphics.Color class would need its full name here.
     */
    public static class ServiceOrderTheme {
        public String status;
        public int Color;

        public ServiceOrderTheme(String status, int color) {
            this.status = status;
            Color = color;
        }
    }

    /**
     * 订单状态对应的显示文字和颜色
     */
    private Map<Integer, ServiceOrderTheme> getEnableServiceStatusMap() {
        Map<Integer, ServiceOrderTheme> map = new HashMap<>();
        // Green text for code 2 reads as completed for the proxy role and as confirmed otherwise.
        map.put(2, new ServiceOrderTheme(isProxy ? "已完成" : "已确认", Color.parseColor("#3C9D3F")));
        map.put(5, new ServiceOrderTheme("已取消", Color.parseColor("#999999")));
        map.put(11, new ServiceOrderTheme("待付款", Color.parseColor("#3C9D3F")));
        return map;
    }

    public void setPlatformOrderStatus(int item, TextView status) {
        // An unknown code returns early and leaves the view's earlier text and colour in place,
        // which matters when views are reused.
        ServiceOrderTheme statusTheme = serviceStatusMap.get(item);
        if (statusTheme == null) {
            return;
        }
        status.setText(statusTheme.status);
        status.setTextColor(statusTheme.Color);
    }
    public void setPlatformPayStatus(int item, TextView status) {
        ServiceOrderTheme statusTheme = platformPayStatusMap.get(item);
        if(statusTheme==null){
            return;
        }
        status.setText(statusTheme.status);
        status.setTextColor(statusTheme.Color);
    }

    public void setUpPlatformOrderButton(LinearLayoutCompat layout, PlatformServiceInfo item,boolean isBigStyle) {
        // Clearing first keeps repeated binding of the same layout from piling up buttons; an
        // empty set leaves the layout empty.
        layout.removeAllViews();
        TreeSet<String> btnSet = getBtnText(item);
        if (btnSet.isEmpty())return;
        Context context = layout.getContext();
        for (String s : btnSet) {
            TextView button = isBigStyle?buildBigButton(context,item,s):buildButton(context,s,item);
            layout.addView(button);
        }
    }

    /**
     * 根据支付状态和订单状态得到可操作的按钮文字
     */
    public TreeSet<String> getBtnText(PlatformServiceInfo item) {
        // The TreeSet removes duplicates and orders labels by natural string order, so the
        // on-screen order does not follow the order they are added.
        TreeSet<String> btnSet = new TreeSet<>();
        int status = item.getOrderStatus();
        int payStatus = item.getPaymentStatus();
        item.getTradeChannel();
        // Each payment code adds at most one action; codes 3, 6 and any unlisted code add none.
        switch (payStatus) {
            case 1:
            case 5:
                btnSet.add("立即付款");
                break;
            case 2:
            case 8:
                btnSet.add("申请退款");
                break;
            case 4:
            case 9:
                btnSet.add("撤销支付");
                break;
            case 7:
                btnSet.add("撤销申请");
                break;
            case 10:
                btnSet.add("确认收到退款");
                break;
            case 11:
                btnSet.add("退回");
                break;
        }
        // The record button needs order status 2 or 5 and any payment status but 1; for example
        // status 2 with payment 1 yields only the pay button, while status 5 with payment 2 yields
        // the refund and record buttons.
        if (status == 2 || status == 5) {
            if(payStatus!=1){
                btnSet.add("交易记录");
            }

        }
        return btnSet;
    }

    private TextView buildButton(Context context, String text, PlatformServiceInfo info) {
        TextView button = new TextView(context);
        button.setTextColor(Color.parseColor("#ffffff"));
        button.setBackgroundResource(R.drawable.shape_radius100_406cf5);
        button.setText(text);
        button.setTextSize(13);
        // Sizes are given in dp and converted to pixels for the current screen density.
        int paddingHorizontal = DisplayUtil.dip2px(context, 12);
        button.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        int height = DisplayUtil.dip2px(context, 30);
        button.setGravity(Gravity.CENTER);
        LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, height);
        // Every button, the first included, gets a 10dp left margin, which spaces adjacent
        // buttons.
        lp.leftMargin = DisplayUtil.dip2px(context, 10);
        button.setLayoutParams(lp);
        return button;
    }

    private TextView buildBigButton(Context context, PlatformServiceInfo info,String text) {
        TextView button = new TextView(context);
        button.setTextColor(Color.parseColor("#ffffff"));
        button.setBackgroundResource(R.drawable.shape_radius100_406cf5);
        button.setText(text);
        button.setTextSize(15);
        int paddingHorizontal = DisplayUtil.dip2px(context, 16);
        button.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        int height = DisplayUtil.dip2px(context, 40);
        button.setGravity(Gravity.CENTER);
        LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, height);
        lp.leftMargin = DisplayUtil.dip2px(context, 10);
        button.setLayoutParams(lp);
        setOnBtnClickListener(button, info);
        return button;
    }

    /**
     * Dispatch is by the button's visible text, so these cases must match the strings in
     * getBtnText exactly; other text does nothing.
     */
    public void setOnBtnClickListener(TextView btn, PlatformServiceInfo item) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role code 4 is used for the proxy role and 3 otherwise, the same pair
                // transPayOperate sends.
                int payRole = 4;
                if (item.getTradeType() != 0) {
                    item.getTradeType();
                }
                // Read when the click happens, before any dialog, and later used to choose the
                // cancel-payment operation code.
                int tradeChannel = item.getTradeChannel();
                Context context = v.getContext();
                switch (btn.getText().toString()) {
                    case "申请退款":
                        // Operation codes sent per action: refund request 1, return 4, withdraw
                        // request 7, confirm refund received 5, cancel payment 6 or 3.
                        transPayOperate(context, item, 1);
                        break;
                    case "退回":
                        // The cast needs the button's context to be an Activity; the request is
                        // sent only from the dialog's confirm callback.
                        DisplayUtil.showCommonDialog((Activity) context, "注意", "本订单资金已划入保证金账户，您确定要退回吗？", "取消", "确定", new CallBack<Dialog>() {
                            @Override
                            public void onCallBack(Dialog data) {
                                transPayOperate(context, item, 4);
                            }
                        });
                        break;
                    case "撤销申请":
                        transPayOperate(context, item, 7);
                        break;
                    case "确认收到退款":
                        DisplayUtil.showCommonDialog((Activity) context, "注意", "您确认已收到退款吗？", "取消", "确定", new CallBack<Dialog>() {
                            @Override
                            public void onCallBack(Dialog data) {
                                transPayOperate(context, item, 5);
                            }
                        });
                        break;
                    case "立即付款":
                        // Payment happens in PayActivity, so no server call is made from here for
                        // this action.
                        PayActivity.start(context, item.getTradeType(), item.getOrderId(), isProxy ? payRole : 3);
                        break;
                    case "交易记录":
                        SingleTransactionFlowActivity.start(context, item.getOrderId(), isProxy ? payRole : 3);
                        break;
                    case "撤销支付":
                        DisplayUtil.showCommonDialog((Activity) context, "注意", "本订单的交易流水关联支付一个或多个订单，点击确定将撤销所有关联订单的支付！确认要撤销支付订单吗？",
                                "再想想", "确定", new CallBack<Dialog>() {
                                    @Override
                                    public void onCallBack(Dialog data) {
                                        // Trade channel 1 sends operation 6; every other channel
                                        // sends 3.
                                        transPayOperate(context, item, tradeChannel == 1 ? 6 : 3);
                                    }
                                });
                        break;
                }
            }
        });
    }

    private void transPayOperate(Context context, PlatformServiceInfo item, int status) {
        // Both compose steps cast the context to BaseActivity, so the button must live in one; the
        // progress bar is bound to that activity for the duration of the request.
        RetrofitManager.getInstance().create(HttpService.class).
                transPayOperate(item.getOrderId(), isProxy ? 4 : 3, status).
                compose(ProgressTransformer.applyProgressBar((BaseActivity) context)).
                compose(new HttpTransformer<>((BaseActivity) context)).
                subscribe(new HttpObserver<String>() {
                    // Only the success path is overridden here, so the callback and the event fire
                    // only after success.
                    @Override
                    public void onSuccess(Root<String> root) {
                        if (onOperateSuccessCallBack != null) {
                            onOperateSuccessCallBack.onCallBack(status);
                        }
                        // Posted after the local callback so that other screens listening for
                        // order changes can refresh as well.
                        EventBus.getDefault().post(new OnOrderStatusChangedEvent());
                    }
                });
    }
}
