/*
 * Decides which actions an order shows to the current user and carries out the one the user picks.
 * Two maps turn numeric order and payment statuses into a label and a text color.
 * setUpServiceOrderButton and getDetailOrderButtonContainer use platformRole to choose between a
 * proxy rule set and a merchant rule set. Those rule methods fill the shared normalButtons and
 * dialogButtons lists, which the container turns into standalone buttons and a "more" list dialog;
 * clicks on either reach doClick with the button's label. Requests go out either as
 * Retrofit/RxJava observables or as AQuery callbacks (the latter need bindAQuery first), and most
 * successful changes post OnOrderStatusChangedEvent on EventBus.
 */
package com.ralvador.app.pairing.old.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.entity.OrderDetailItemDetails;
import com.ralvador.app.pairing.newest.entity.SimpleEntity;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.newest.ui.activity.InvoiceInfoActivity;
import com.ralvador.app.pairing.newest.widget.dialog.UrgingInformationDialog;
import com.ralvador.app.pairing.old.activity.AgreementListActivity;
import com.ralvador.app.pairing.old.activity.AppraiseActivity;
import com.ralvador.app.pairing.old.activity.AppraiseShowActivity;
import com.ralvador.app.pairing.old.activity.InvoiceCreateActivity;
import com.ralvador.app.pairing.old.activity.InvoiceDetailActivity;
import com.ralvador.app.pairing.old.activity.OrderAcceptActivity;
import com.ralvador.app.pairing.old.activity.OrderAcceptFailActivity;
import com.ralvador.app.pairing.old.activity.OrderChangeConfirmActivity;
import com.ralvador.app.pairing.old.activity.OrderChangeRecordActivity;
import com.ralvador.app.pairing.old.activity.OrderRefuseActivity;
import com.ralvador.app.pairing.old.activity.PayActivity;
import com.ralvador.app.pairing.old.activity.SingleTransactionFlowActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AttachmentListInfo;
import com.ralvador.app.pairing.old.bean.OrderDetailInfo;
import com.ralvador.app.pairing.old.bean.OrderDetailItemInfo;
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.bean.OrderQuestionnaireRequiredListDTO;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.dialog.ConfirmOrderDialog;
import com.ralvador.app.pairing.old.event.OnOrderStatusChangedEvent;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.AOSUtils;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.ConfirmPriceDialog;
import com.ralvador.app.pairing.old.view.ListButtonDialog;
import com.ralvador.app.pairing.old.view.LoadingDialog;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * An instance keeps mutable state between calls: the two lookup maps, the two label lists
 * rewritten by each mode call, and the optional activity, AQuery and success callback. The button
 * lists therefore reflect only the last order passed to a mode method on this instance.
 */
public class OrderDelegate {

    //region 服务可设置的订单状态
    public static class ServiceOrderTheme {
        /**
         * Pairs a display label with a color int made by Color.parseColor; the setters below read
         * these public fields directly.
         */
        public String status;
        public int Color;

        public ServiceOrderTheme(String status, int color) {
            this.status = status;
            Color = color;
        }
    }

    /**
     * Built once per delegate by the field initializer. Keys are order status codes 1 to 13, so
     * any other code, e.g. 0 or 14, looks up as null.
     */
    private final Map<Integer, ServiceOrderTheme> serviceStatusMap = getServiceStatusMap();
    /**
     * Keys are payment status codes 0 to 9. Only status 0 (未付款) uses #F32424; every other payment
     * state uses #333333.
     */
    private final Map<Integer, ServiceOrderTheme> servicePayStatusMap = getServicePayStatusMap();

    private Map<Integer, ServiceOrderTheme> getServicePayStatusMap() {
        Map<Integer, ServiceOrderTheme> map = new HashMap<>();
        map.put(0, new ServiceOrderTheme("未付款", Color.parseColor("#F32424")));
        map.put(1, new ServiceOrderTheme("已付款", Color.parseColor("#333333")));
        map.put(2, new ServiceOrderTheme("付款中", Color.parseColor("#333333")));
        map.put(3, new ServiceOrderTheme("退款中", Color.parseColor("#333333")));
        map.put(4, new ServiceOrderTheme("已退款", Color.parseColor("#333333")));
        map.put(5, new ServiceOrderTheme("退款申请中", Color.parseColor("#333333")));
        map.put(6, new ServiceOrderTheme("已拒绝退款", Color.parseColor("#333333")));
        map.put(7, new ServiceOrderTheme("支付确认中", Color.parseColor("#333333")));
        map.put(8, new ServiceOrderTheme("退款确认中", Color.parseColor("#333333")));
        map.put(9, new ServiceOrderTheme("支付到保证金账户", Color.parseColor("#333333")));
        return map;
    }

    private Map<Integer, ServiceOrderTheme> getServiceStatusMap() {
        Map<Integer, ServiceOrderTheme> map = new HashMap<>();
        // Statuses 1, 2, 3, 5 and 11 share #F32424. Status 4 uses #F58E0A, 6 uses #406CF5, 7 uses
        // #EE5410, 8 and 12 share #3C9D3F, and 9, 10 and 13 share #999999.
        map.put(1, new ServiceOrderTheme("代建未确认", Color.parseColor("#F32424")));
        map.put(2, new ServiceOrderTheme("待接单", Color.parseColor("#F32424")));
        map.put(3, new ServiceOrderTheme("已拒单", Color.parseColor("#F32424")));
        map.put(4, new ServiceOrderTheme("进行中", Color.parseColor("#F58E0A")));
        map.put(5, new ServiceOrderTheme("代建已拒绝", Color.parseColor("#F32424")));
        map.put(6, new ServiceOrderTheme("待验收", Color.parseColor("#406CF5")));
        map.put(7, new ServiceOrderTheme("验收未通过", Color.parseColor("#EE5410")));
        map.put(8, new ServiceOrderTheme("服务完成", Color.parseColor("#3C9D3F")));
        map.put(9, new ServiceOrderTheme("已取消", Color.parseColor("#999999")));
        map.put(10, new ServiceOrderTheme("草稿", Color.parseColor("#999999")));
        map.put(11, new ServiceOrderTheme("待取消", Color.parseColor("#F32424")));
        map.put(12, new ServiceOrderTheme("已验收", Color.parseColor("#3C9D3F")));
        map.put(13, new ServiceOrderTheme("服务终结", Color.parseColor("#999999")));
        return map;
    }

    public void setServiceOrderStatus(int status, TextView view) {
        ServiceOrderTheme serviceOrderStatus = getServiceOrderStatus(status);
        // For an unmapped status the text is cleared, but the view's current text color is left
        // unchanged.
        if (serviceOrderStatus == null) {
            view.setText("");
            return;
        }
        view.setText(serviceOrderStatus.status);
        view.setTextColor(serviceOrderStatus.Color);
    }

    public ServiceOrderTheme getServiceOrderStatus(int status) {
        // Returns null for any code outside 1 to 13; callers must check before reading the fields.
        return serviceStatusMap.get(status);
    }

    public void setServicePayStatus(int payStatus, TextView view) {
        ServiceOrderTheme payStatusTheme = getPayStatusTheme(payStatus);
        // Unlike setServiceOrderStatus, an unmapped payment status returns early without clearing,
        // so the view keeps whatever text and color it already had.
        if (payStatusTheme == null) {
            return;
        }
        view.setText(payStatusTheme.status);
        view.setTextColor(payStatusTheme.Color);
    }

    public ServiceOrderTheme getPayStatusTheme(int payStatus) {
        return servicePayStatusMap.get(payStatus);
    }
    //endregion

    public void setUpServiceOrderButton(LinearLayoutCompat view, OrderEntity info) {
        // Clears the row before a mode method adds its inline buttons. The mode methods clear it
        // again and also reset the shared label lists.
        view.removeAllViews();
        Context context = view.getContext();
        // platformRole 1 selects the proxy rules; any other value gets the merchant rules.
        // getUserInfo() is dereferenced directly, so it must return a non-null user here.
        if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
            setUpProxyDetailMode(view, info, context);
        } else {
            merchantsMode(view, info, context);
        }
    }


    /**
     * Labels shown as standalone buttons in the detail container. merchantsMode or
     * setUpProxyDetailMode clears and fills this list, and getDetailOrderButtonContainer reads it.
     */
    private List<String> normalButtons = new ArrayList<>();
    /**
     * Labels offered in the ListButtonDialog opened from the "more" view. The same list object is
     * handed to the dialog, so the dialog shows the list's contents as they stand when it is
     * created.
     */
    private List<String> dialogButtons = new ArrayList<>();

    /**
     * Derives the merchant's actions in three passes: payment status, then a transaction-record
     * rule, then order status. Afterwards it strips the edit, copy and change entries that the
     * version and questionnaire rules forbid. Only a few labels are also added as inline buttons
     * to view; the rest go only into the lists.
     */
    private void merchantsMode(LinearLayoutCompat view, OrderEntity info, Context context) {
        view.removeAllViews();
        dialogButtons.clear();
        normalButtons.clear();
        int todoReviewStatus = info.getAppraiseStatus();
        int status = info.getOrderStatus();
        int payStatus = info.getPaymentStatus();
        int tradeChannel = info.getTradeChannel();
        switch (payStatus) {
            case 0:
                // Pay now is offered only past status 3 and not for 5, 9 or 10, i.e. for statuses
                // 4, 6, 7, 8, 11, 12 or 13. For example, status 2 with payStatus 0 gets no pay
                // button.
                if (status > 3 && status != 5 && status != 9 && status != 10) {
                    view.addView(buildButton(context, info, "立即付款", false));
                    normalButtons.add("立即付款");
                }
                break;
            case 1:
                dialogButtons.add("申请退款");
                break;
            case 2:
                // Revoking a payment that is still in progress is offered only for tradeChannel 2.
                if (tradeChannel == 2) {
                    dialogButtons.add("撤销支付");
                }
                break;
            case 4:
                if (status > 3 && status != 5 && status != 9 && status != 10) {
                    view.addView(buildButton(context, info, "立即付款", false));
                    normalButtons.add("立即付款");
                }
                // For payStatus 4 the revoke entry is added whatever the order status, so it can
                // appear next to the pay-now button.
                dialogButtons.add("撤销支付");
                break;
            case 5:
                dialogButtons.add("撤销申请");
                break;
            case 6:
                dialogButtons.add("申请退款");
                break;
            case 7:
                dialogButtons.add("撤销支付");
                break;
            case 8:
                dialogButtons.add("确认收到退款");
                break;
            case 9:
                dialogButtons.add("退回");
                break;
            default:
                break;
        }
        // Transaction records are listed for statuses 4, 6, 7, 8, 9, 11, 12 and 13, but only when
        // payStatus is not 0. For example, status 8 with payStatus 1 yields both 申请退款 and 交易记录.
        if (status == 4 || status == 7 || status == 6
                || status == 8 || status == 9 || status == 11
                || status == 12 || status == 13) {
            if (payStatus != 0) {
                dialogButtons.add("交易记录");
            }
        }
        // Order-status actions are appended after the payment ones, so in the more dialog the
        // payment entries come first.
        switch (status) {
            case 1:
                normalButtons.add("拒绝确认");
                normalButtons.add("确认订单");
                break;
            case 2:
                dialogButtons.add("催办提醒");
                // falls through: a pending order also gets the edit/delete actions
            case 3:
                // These two inline buttons go only into view, not into normalButtons, so the
                // detail container offers edit and delete only through the more dialog.
                view.addView(buildButton(context, info, "编辑", false));
                view.addView(buildButton(context, info, "删除", false));
                dialogButtons.add("编辑订单");
                dialogButtons.add("删除订单");
                dialogButtons.add("复制订单");
                break;
            case 4:
            case 7:
                dialogButtons.add("催办提醒");
                dialogButtons.add("复制订单");
                dialogButtons.add("变更订单");
                dialogButtons.add("申请取消订单");
                break;
            case 6:
                dialogButtons.add("复制订单");
                // The inline 验收 button is filled, but the detail container gets 验收结果 as its
                // standalone button instead, and doClick routes that label to save.
                view.addView(buildButton(context, info, "验收", true));

                normalButtons.add("验收结果");
                dialogButtons.add("变更订单");
                dialogButtons.add("申请取消订单");
                break;
            case 8:
                // appraiseStatus 0 offers writing a review from the more dialog; any other value
                // shows the review-record button instead.
                if (todoReviewStatus == 0) {
                    dialogButtons.add("评价");
                } else {
                    normalButtons.add("评价记录");
                }
                dialogButtons.add("复制订单");
                dialogButtons.add("申请取消订单");
                break;
            case 9:
            case 13:
                dialogButtons.add("复制订单");
                break;
            case 11:
                dialogButtons.add("复制订单");
                // The merchant gets confirm and refuse buttons for a pending cancellation only
                // when cancelSource is 1. The proxy rules check cancelSource 2 for the same pair.
                if (info.getCancelSource() == 1) {
                    normalButtons.add("拒绝取消订单");
                    normalButtons.add("确认取消订单");
                }
                break;
            case 12:
                dialogButtons.add("复制订单");
                dialogButtons.add("申请取消订单");
                dialogButtons.add("撤销验收");
                break;
            default:
                break;
        }
        // Old-version orders cannot be edited or copied here. List.remove drops one matching entry
        // and does nothing when the label is absent.
        if (AOSUtils.isOldOrder(info.getVersionNo())) {
            dialogButtons.remove("编辑订单");
            dialogButtons.remove("复制订单");
        }
        // When a required questionnaire entry blocks modification, 变更订单 is dropped as well as the
        // edit and copy entries.
        if (!isEnableToModify(info)) {
            dialogButtons.remove("编辑订单");
            dialogButtons.remove("复制订单");
            dialogButtons.remove("变更订单");
        }
    }

    /**
     * Walks every detail group and item, and returns false as soon as any required-questionnaire
     * entry has isNewWriteRequired 0. Missing data counts as no restriction: a null detail list
     * returns true, and null item lists or null or empty questionnaire lists are skipped. Example:
     * two items whose entries read [1, 1] and [1, 0] give false at the second item.
     */
    private boolean isEnableToModify(OrderEntity info) {
        List<OrderDetailInfo> orderDetail = info.getOrderDetail();
        if (orderDetail == null) return true;
        for (OrderDetailInfo orderDetailInfo : orderDetail) {
            List<OrderDetailItemInfo> orderDetailItems = orderDetailInfo.getOrderDetailItem();
            if (orderDetailItems == null) continue;
            for (OrderDetailItemInfo detailItem : orderDetailItems) {
                List<OrderQuestionnaireRequiredListDTO> dtoList = detailItem.getOrderQuestionnaireRequiredList();
                if (dtoList == null || dtoList.isEmpty()) {
                    continue;
                }
                for (int i = 0; i < dtoList.size(); i++) {
                    if (dtoList.get(i).getIsNewWriteRequired() == 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Inflates a fresh container and fills it from the shared lists, so the mode method must run
     * first. The throwaway LinearLayoutCompat only absorbs the inline buttons those methods add.
     */
    public View getDetailOrderButtonContainer(Context context, OrderEntity item) {
        View inflate = View.inflate(context, R.layout.layout_order_detail_button_container, null);
        LinearLayoutCompat linearLayoutCompat = inflate.findViewById(R.id.ll_btn_container);
        if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
            setUpProxyDetailMode(new LinearLayoutCompat(context), item, context);
        } else {
            merchantsMode(new LinearLayoutCompat(context), item, context);
        }
        // Each standalone label becomes a filled big button, whatever the label. Its click goes
        // through setOnBtnClickListener to doClick.
        for (int i = 0; i < normalButtons.size(); i++) {
            String t = normalButtons.get(i);
            linearLayoutCompat.addView(buildBigButton(context, item, t, true));
        }
        TextView moreView = inflate.findViewById(R.id.tv_more);
        // The more view is hidden when there are no dialog actions.
        moreView.setVisibility(dialogButtons.isEmpty() ? View.GONE : View.VISIBLE);
        // The dialog is built on each tap and reports the picked label, which goes to the same
        // doClick dispatch as the big buttons.
        moreView.setOnClickListener(v -> {
            ListButtonDialog listButtonDialog = new ListButtonDialog(context, dialogButtons);
            listButtonDialog.setOnItemClickCallBack(new CallBack<String>() {
                @Override
                public void onCallBack(String data) {
                    doClick(context, item, data);
                }
            });
            listButtonDialog.show();
        });
        // The whole container is hidden when both lists are empty, e.g. merchant status 10 with
        // payStatus 3, where no rule adds anything.
        inflate.setVisibility(normalButtons.isEmpty() && dialogButtons.isEmpty() ? View.GONE : View.VISIBLE);
        return inflate;
    }


    /**
     * Proxy-side rules: a smaller set of payment actions and a different set of actions for each
     * order status, written into the same shared lists.
     */
    private void setUpProxyDetailMode(LinearLayoutCompat view, OrderEntity info, Context context) {
        view.removeAllViews();
        normalButtons.clear();
        dialogButtons.clear();
        int status = info.getOrderStatus();
        info.getChangeReviewStatus();
        int payStatus = info.getPaymentStatus();
        info.getTradeChannel();
        info.getInvoiceStatus();
        // Only payment statuses 5, 7 and 8 add actions; all others add none.
        switch (payStatus) {
            case 5:
                dialogButtons.add("立即退款");
                dialogButtons.add("拒绝退款");
                break;
            case 7:
                normalButtons.add("确认收到付款");
                break;
            case 8:
                dialogButtons.add("撤销支付");
                break;
            default:
                break;
        }
        // Statuses 1 and 5 allow editing and deleting from the more dialog. Status 2 puts accept
        // and refuse both inline and in normalButtons.
        switch (status) {
            case 1:
            case 5:
                dialogButtons.add("编辑订单");
                dialogButtons.add("删除订单");
                break;
            case 2:
                normalButtons.add("同意接单");
                view.addView(buildButton(context, info, "同意接单", true));
                normalButtons.add("拒绝接单");
                view.addView(buildButton(context, info, "拒绝接单", false));
                break;
            case 4:
            case 7:
                normalButtons.add("提交成果");
                // For statuses 4 and 7, submitting results is both inline and standalone. In
                // doClick, 提交成果 checks the change-review status before anything is sent.
                view.addView(buildButton(context, info, "提交成果", true));

                dialogButtons.add("申请取消订单");
                dialogButtons.add("交易记录");
                break;
            case 6:
            case 12:
                dialogButtons.add("申请取消订单");
                dialogButtons.add("交易记录");
                break;
            case 8:
                dialogButtons.add("申请取消订单");
                break;
            case 9:
            case 13:
                dialogButtons.add("交易记录");
                break;
            case 11:
                // Confirm and refuse buttons appear on this side only for a cancellation whose
                // cancelSource is 2; the records entry is listed either way.
                if (info.getCancelSource() == 2) {
                    normalButtons.add("拒绝取消订单");
                    normalButtons.add("确认取消订单");
                }
                dialogButtons.add("交易记录");
                break;
            default:
                break;
        }
    }


    /**
     * Builds an inline action button, 30dp high, with 12dp horizontal padding and a 10dp left
     * margin. No click listener is attached here. When the flag is true the button gets white text
     * on shape_radius100_406cf5; otherwise it gets #333333 text on the c0c0c0 border shape.
     */
    public TextView buildButton(Context context, OrderEntity info, String text, boolean setBackgroundResource) {
        TextView btn = new TextView(context);
        btn.setTextColor(Color.parseColor(setBackgroundResource ? "#ffffff" : "#333333"));
        btn.setBackgroundResource(setBackgroundResource ? R.drawable.shape_radius100_406cf5 : R.drawable.shape_radius100_c0c0c0_border);
        btn.setText(text);
        btn.setTextSize(13);
        int p = DisplayUtil.dip2px(context, 12.0f);
        btn.setPadding(p, 0, p, 0);
        int btnHeight = DisplayUtil.dip2px(context, 30);
        btn.setGravity(Gravity.CENTER);
        LinearLayoutCompat.LayoutParams btnLayoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, btnHeight);
        btnLayoutParams.leftMargin = DisplayUtil.dip2px(context, 10);
        btn.setLayoutParams(btnLayoutParams);
        return btn;
    }


    /**
     * Like buildButton, but with 15dp and 8dp padding and a wrap-content height. It is also
     * clickable: the label itself becomes the key doClick switches on.
     */
    public TextView buildBigButton(Context context, OrderEntity item, String text, boolean setBackgroundResource) {
        TextView btn = new TextView(context);
        btn.setTextColor(Color.parseColor(setBackgroundResource ? "#ffffff" : "#333333"));
        btn.setBackgroundResource(setBackgroundResource ? R.drawable.shape_radius100_406cf5 : R.drawable.shape_radius100_c0c0c0_border);
        btn.setText(text);
        btn.setTextSize(13);
        int p = DisplayUtil.dip2px(context, 15.0f);
        int pTopBottom = DisplayUtil.dip2px(context, 8.0f);
        btn.setPadding(p, pTopBottom, p, pTopBottom);
        btn.setGravity(Gravity.CENTER);
        LinearLayoutCompat.LayoutParams btnLayoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnLayoutParams.leftMargin = DisplayUtil.dip2px(context, 10);
        btn.setLayoutParams(btnLayoutParams);
        setOnBtnClickListener(btn, item);
        return btn;
    }

    /**
     * Reads the button text at click time, so a label string must match a doClick case exactly, or
     * the click falls to the default branch and does nothing.
     */
    public void setOnBtnClickListener(TextView btn, OrderEntity item) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                doClick(context, item, btn.getText().toString());
            }
        });
    }

    /**
     * Dispatches an action by its exact label text. Several branches cast context to Activity for
     * dialogs and progress bars, so a non-Activity context throws ClassCastException for those
     * labels. Labels that need confirmation or a reason open a dialog first and call the request
     * method only from its callback; the others navigate or send directly.
     */
    private void doClick(Context context, OrderEntity item, String s) {

        // Read before the switch and captured by the 撤销支付 dialog callback: channel 1 sends
        // operation 6, and any other channel sends 3.
        int tradeChannel = item.getTradeChannel();
        switch (s) {
            case "变更订单":
                // Mode 4 is also the mode save uses when it sends the order back after a
                // settlement amount differs.
                OrderDetailActivity.start(context, item, 4);
                break;
            case "确认变更":
                IntentManager.getInstance().setIntentTo(context, OrderChangeConfirmActivity.class, item.getOrderId());
                break;
            case "验收结果":
                save(context, item);
                break;
            case "删除订单":
                // Deleting asks for confirmation; buildCancel then posts to Api.order_cancel
                // through AQuery.
                DisplayUtil.showCommonDialog((Activity) context, "您确定删除订单吗？", new CallBack<Dialog>() {
                    @Override
                    public void onCallBack(Dialog data) {
                        buildCancel(context, item.getOrderId());
                    }
                });
                break;
            case "催办提醒":
                getUrgingInformation(context, item.getOrderId(), item.getServiceShopId());
                break;
            case "申请退款":
                // transPayOperate codes used in this switch: 1 for 申请退款, 5 for 确认收到退款 and 确认收到付款,
                // 8 for 拒绝退款, 7 for 撤销申请, 4 for 退回, and 6 or 3 for 撤销支付.
                transPayOperate(context, item, 1);
                break;
            case "同意变更":
                confirmOrderChange(context, item.getOrderId(), 1, item.getVersionNo());
                break;
            case "拒绝变更":
                confirmOrderChange(context, item.getOrderId(), 2, item.getVersionNo());
                break;
            case "拒绝取消订单":
                // Both answers to a cancellation require a typed reason. confirmCancel sends
                // status 2 for refusing and 1 for confirming.
                DisplayUtil.showEditCommonDialog(context, "拒绝取消订单", "请输入拒绝取消订单原因", "再想想", "提交",
                        new CallBack<String>() {
                            @Override
                            public void onCallBack(String data) {
                                confirmCancel(context, item.getOrderId(), data, 2);
                            }
                        });
                break;
            case "确认取消订单":
                DisplayUtil.showEditCommonDialog(context, "确认取消订单", "请输入确认取消订单原因", "再想想", "提交",
                        new CallBack<String>() {
                            @Override
                            public void onCallBack(String data) {
                                confirmCancel(context, item.getOrderId(), data, 1);
                            }
                        });
                break;
            case "提交服务成果":
            case "取消":
            case "接单":
            case "验收":
            case "订单变更确认":
                OrderDetailActivity.start(context, item);
                break;
            case "上传开票记录":
                // invoiceStatus 1 opens the existing invoice, either on the old detail screen or
                // in InvoiceInfoActivity mode 3. Otherwise only a proxy user (platformRole 1) can
                // create one: old orders use request code 500, newer ones use mode 1, and other
                // roles get no action.
                if (item.getInvoiceStatus() == 1) {
                    if (AOSUtils.isOldOrder(item.getVersionNo())) {
                        IntentManager.getInstance().setIntentTo(context, InvoiceDetailActivity.class, item.getOrderId());
                    } else {
                        InvoiceInfoActivity.start(context, item.getOrderId(), 3);
                    }
                } else {
                    if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
                        if (AOSUtils.isOldOrder(item.getVersionNo())) {
                            IntentManager.getInstance().setIntentTo(context, InvoiceCreateActivity.class, item.getOrderId(), 500);
                        } else {
                            InvoiceInfoActivity.start(context, item.getOrderId(), 1);
                        }
                    }
                }
                break;
            case "交易记录":
                SingleTransactionFlowActivity.start(context, item.getOrderId(), 1);
                break;
            case "编辑订单":
                OrderDetailActivity.start(context, item, 2);
                break;
            case "评价记录":
                IntentManager.getInstance().setIntentTo(context, AppraiseShowActivity.class, item.getOrderId());
                break;
            case "确认收到退款":
                transPayOperate(context, item, 5);
                break;
            case "确认收到付款":
                // The price dialog is shown first, and operation 5 is sent only from its confirm
                // runnable.
                ConfirmPriceDialog dialog = new ConfirmPriceDialog(context, item.getOrderId(), 1);
                dialog.setOnConfirmRunnable(new Runnable() {
                    @Override
                    public void run() {
                        transPayOperate(context, item, 5);
                    }
                });
                dialog.show();
                break;
            case "立即退款":
                // PayActivity is started with 2 here and with 1 for 立即付款, each time with the order
                // id and 1.
                PayActivity.start(context, 2, item.getOrderId(), 1);
                break;
            case "拒绝退款":
                transPayOperate(context, item, 8);
                break;
            case "申请取消订单":
                DisplayUtil.showEditCommonDialog(context, "申请取消订单", "请输入取消原因", "再想想", "提交",
                        new CallBack<String>() {
                            @Override
                            public void onCallBack(String data) {
                                applyCancel(context, item.getOrderId(), data);
                            }
                        });
                break;
            case "评价":
                IntentManager.getInstance().setIntentTo(context, AppraiseActivity.class, item.getOrderId());
                break;
            case "拒绝确认":
                // Refusing a proxy-created order takes a reason and sends status 2 through
                // buildAgree2. 确认订单 instead sends status 1 with no reason through buildAgree3.
                DisplayUtil.showEditCommonDialog(context, "拒绝代建订单", "请输入拒绝原因", "我再想想", "提交",
                        new CallBack<String>() {
                            @Override
                            public void onCallBack(String data) {
                                buildAgree2(context, item, 2, data);
                            }
                        });
                break;
            case "确认订单":
                buildAgree3(context, item, 1, null);
                break;
            case "拒绝接单":
                // The refuse screen receives the order id and bank account id in a Bundle, under
                // the keys orderId and bankAccountId.
                Bundle bundle = new Bundle();
                bundle.putInt("orderId", item.getOrderId());
                bundle.putInt("bankAccountId", item.getBankAccountId());
                IntentManager.getInstance().setIntentTo(context, OrderRefuseActivity.class, bundle);

                break;
            case "同意接单":
                // Accepting goes through ConfirmOrderDialog before buildAgree sends status 1.
                showNewTip(context, item);
                break;
            case "复制订单":
                // Copying opens the detail screen by id with the copy flag, then finishes the
                // bound activity if one was set.
                OrderDetailActivity.start(context, item.getOrderId(), 2, true);
                if (activity != null) {
                    activity.finish();
                }
                break;
            case "提交成果":
                // changeReviewStatus 0 blocks submission and offers the change-record screen. Any
                // other value asks for confirmation, after which modifyResult uploads the results.
                if (item.getChangeReviewStatus() == 0) {
                    DisplayUtil.showCommonDialog((Activity) context, "订单发生变更，请确认变更后再进行操作。", new CallBack<Dialog>() {
                        @Override
                        public void onCallBack(Dialog data) {
                            OrderChangeRecordActivity.start(context, item.getOrderId());
                        }
                    });
                } else {
                    DisplayUtil.showCommonDialog((Activity) context, "提交前，请确认服务成果满足各服务项目要求的数量与质量，确认提交吗？", new CallBack<Dialog>() {
                        @Override
                        public void onCallBack(Dialog data) {
                            modifyResult(context, item);
                        }
                    });
                }
                break;
            case "立即付款":
                PayActivity.start(context, 1, item.getOrderId(), 1);
                break;
            case "撤销支付":
                DisplayUtil.showCommonDialog((Activity) context, "注意", "本订单的交易流水关联支付一个或多个订单，点击确定将撤销所有关联订单的支付！确认要撤销支付订单吗？", "再想想", "确定", new CallBack<Dialog>() {
                    @Override
                    public void onCallBack(Dialog data) {
                        transPayOperate(context, item, tradeChannel == 1 ? 6 : 3);
                    }
                });
                break;
            case "撤销申请":
                transPayOperate(context, item, 7);
                break;
            case "撤销验收":
                DisplayUtil.showEditCommonDialog(context, "是否撤销验收", "请输入撤销原因", "取消", "确定", new CallBack<String>() {
                    @Override
                    public void onCallBack(String data) {
                        revokeAcceptance(context, item.getOrderId(), data);
                    }
                });
                break;
            case "退回":
                DisplayUtil.showCommonDialog((Activity) context, "注意", "本订单资金已划入保证金账户，您确定要退回吗？", "取消", "确定", new CallBack<Dialog>() {
                    @Override
                    public void onCallBack(Dialog data) {
                        transPayOperate(context, item, 4);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Loads urging information behind a progress bar. The request runs on an io thread and
     * onSuccess runs on the main thread, so it can show UrgingInformationDialog with the returned
     * data and the shop id. Every observable chain in this class follows the same thread pattern.
     */
    private void getUrgingInformation(Context context, int orderId, int serviceShopId) {
        RetrofitManager.getInstance().create(HttpService.class)
                .getUrgingInformation(orderId)
                .compose(ProgressTransformer.<SimpleEntity>applyProgressBar((Activity) context))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<SimpleEntity>() {
                    @Override
                    public void onSuccess(Root<SimpleEntity> root) {
                        SimpleEntity result = root.getData();
                        UrgingInformationDialog dialog = new UrgingInformationDialog(context, orderId, serviceShopId, result);
                        dialog.show();
                    }
                });
    }

    /**
     * Sends the revoke reason for the order. On success only the status event is posted; the
     * activity is not finished.
     */
    private void revokeAcceptance(Context context, int orderId, String data) {
        HttpObserver<String> observer2 = new HttpObserver<String>() {
            @Override
            public void onSuccess(Root<String> root) {
                EventBus.getDefault().post(new OnOrderStatusChangedEvent());
            }
        };
        RetrofitManager.getInstance()
                .create(HttpService.class)
                .revokeAcceptance(orderId, data)
                .compose(ProgressTransformer.<String>applyProgressBar((Activity) context))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer2);
    }

    /**
     * Optional host screen. When set, delete, result submission, final inspection and copy each
     * finish it after success.
     */
    public Activity activity;
    /**
     * AQuery used by the AjaxCallback requests in save, modifyResult and buildCancel. While it is
     * null, those methods send nothing.
     */
    public AQuery aq;
    /**
     * Optional listener that receives the operation code after each successful transPayOperate.
     */
    private CallBack<Integer> onOperateSuccessCallBack;

    public void bindAQuery(AQuery aQuery) {
        this.aq = aQuery;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    /**
     * Submits the final inspection result after local checks: the change must be confirmed, the
     * settlement amounts unchanged, and every item inspected. If any item has acceptStatus 2,
     * success opens the fail screen; otherwise it opens the accept screen for the order.
     */
    private void save(Context context, OrderEntity item) {
        if (item.getChangeReviewStatus() == 0) {
            ToastUtils.show("服务商未确认订单变更，无法提交最终验收结果");
            return;
        }
        String msg = "";
        boolean acceptFailed = false;
        // New-version orders keep their items in the flat getOrderDetailItem list; old ones nest
        // them under detail groups.
        if (!AOSUtils.isOldOrder(item.getVersionNo())) {
            List<OrderDetailItemDetails> detailsList = item.getOrderDetailItem();
            for (int i = 0; i < detailsList.size(); i++) {
                OrderDetailItemDetails itemDetails = detailsList.get(i);
                // a changed settlement amount sends the order back to the change flow
                if (itemDetails.getOrderDetailSettlementAmount() != itemDetails.getTempOrderDetailSettlementAmount()) {
                    // On a mismatch, every item's amount is reset to its temp value and the detail
                    // screen opens in mode 4 with the entity, which ends this submission. Each
                    // item's amounts are compared before its acceptStatus, so an uninspected
                    // earlier item breaks the loop before later amounts are reached.
                    item.setShopChanged(null);
                    for (OrderDetailItemDetails details :
                            detailsList) {
                        details.setOrderDetailSettlementAmount(details.getTempOrderDetailSettlementAmount());
                    }
                    OrderDetailActivity.startWithData(context, item, 4);
                    return;
                }
                // acceptStatus 0 stops the loop with a message naming the 1-based item; for
                // example, index 2 gives 项目3还未验收. Status 2 marks the submission as failed, but the
                // loop continues.
                if (itemDetails.getAcceptStatus() == 0) {
                    msg = "项目" + (i + 1) + "还未验收";
                    break;
                } else if (itemDetails.getAcceptStatus() == 2) {
                    acceptFailed = true;
                }
            }
        } else {
            List<OrderDetailInfo> orderDetails = item.getOrderDetail();
            for (OrderDetailInfo orderDetail :
                    orderDetails) {
                if (orderDetail.orderDetailItem != null)
                    for (int k = 0; k < orderDetail.orderDetailItem.size(); k++) {
                        OrderDetailItemInfo d = orderDetail.orderDetailItem.get(k);
                        // A null acceptStatus counts as uninspected. The break leaves only the
                        // inner loop, so the outer loop continues, and a later group with an
                        // uninspected item overwrites msg; the toast names the last such group.
                        if (d.acceptStatus == null || d.acceptStatus == 0) {
                            msg = orderDetail.serviceCategoryName + "的" + d.serviceItemName + "还未验收";
                            break;
                        } else if (d.acceptStatus == 2) {
                            acceptFailed = true;
                        }
                    }
            }
        }
        if (StringUtils.isNotEmpty(msg)) {
            ToastUtils.show(msg);
            return;
        }
        // 1 when any item failed, 0 otherwise. It only selects the screen opened after success and
        // is not sent in params.
        int finalAcceptStatus = acceptFailed ? 1 : 0;
        LoadingDialog dialog = showProgressDialog(context);
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", item.getOrderId());
        params.put("content", "");
        // The callback dismisses the progress dialog first. It treats the reply as success only
        // when the result equals ResultCode.SUCCESS and getSucceed is true; a null JSON shows the
        // generic network message, and a null parsed result shows nothing.
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dialog.dismiss();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result != null) {
                        if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                            if (finalAcceptStatus == 1) {
                                IntentManager.getInstance().setIntentTo(context, OrderAcceptFailActivity.class);
                            } else {
                                IntentManager.getInstance().setIntentTo(context, OrderAcceptActivity.class, item.getOrderId());
                            }
                            EventBus.getDefault().post(new OnOrderStatusChangedEvent());
                            if (activity != null) {
                                activity.finish();
                            }
                        } else {
                            ToastUtils.show(result.getInfo());
                        }
                    }
                } else {
                    ToastUtils.show(context.getString(R.string.msg_http));
                }
            }
        };

        // The progress dialog is already showing at this point, and the request is sent only when
        // aq has been bound.
        if (aq != null)
            HttpHelper.getInstance().httpRequest(aq, Api.order_submit_accept, params, cb);
    }

    /**
     * Uploads service results with saveStatus 1. Each item is sent as a new OrderDetailItemInfo
     * carrying only its id and its result attachments. No attachment check runs here; the
     * confirmation dialog in doClick is the only step before it.
     */
    private void modifyResult(Context context, OrderEntity item) {
        List<OrderDetailItemInfo> data = new ArrayList<>();
        if (!AOSUtils.isOldOrder(item.getVersionNo())) {
            List<OrderDetailItemDetails> items = item.getOrderDetailItem();
            for (OrderDetailItemDetails details :
                    items) {
                details.getOrderQuestionnaireRequiredList();
                details.getServiceResultAttachment();
            }
            for (OrderDetailItemDetails details :
                    items) {
                OrderDetailItemInfo info = new OrderDetailItemInfo();
                info.orderDetailItemId = details.getOrderDetailItemId();
                info.serviceResultAttachment = details.getServiceResultAttachment();
                data.add(info);
            }
        } else {
            List<OrderDetailInfo> orderDetails = item.getOrderDetail();
            // Old orders flatten all groups' items in order, skipping groups whose item list is
            // null.
            orderDetails.stream().filter(orderDetail -> orderDetail.orderDetailItem != null).forEach(orderDetail -> {
                orderDetail.orderDetailItem.forEach(d -> {
                    OrderDetailItemInfo info = new OrderDetailItemInfo();
                    info.orderDetailItemId = d.orderDetailItemId;
                    info.serviceResultAttachment = d.serviceResultAttachment;
                    data.add(info);
                });
            });
            for (OrderDetailInfo orderDetail :
                    orderDetails) {
                List<OrderDetailItemInfo> orderDetailItems = orderDetail.getOrderDetailItem();
                if (orderDetailItems == null) {
                    continue;
                }
                for (OrderDetailItemInfo detailItem :
                        orderDetailItems) {
                    detailItem.getOrderQuestionnaireRequiredList();
                    detailItem.getServiceResultAttachment();
                }
            }
        }
        LoadingDialog dialog = showProgressDialog(context);
        Map<String, Object> params = new HashMap<>();
        // On success this shows a toast, finishes the bound activity and then posts the status
        // event.
        params.put("saveStatus", 1);
        params.put("orderId", item.getOrderId());
        params.put("orderDetailItem", data);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dialog.dismiss();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result != null) {
                        if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                            ToastUtils.show("操作成功");
                            if (activity != null) {
                                activity.finish();
                            }
                            EventBus.getDefault().post(new OnOrderStatusChangedEvent());
                        } else {
                            ToastUtils.show(result.getInfo());
                        }
                    }
                } else {
                    ToastUtils.show(context.getString(R.string.msg_http));
                }
            }
        };
        if (aq != null)
            HttpHelper.getInstance().httpRequest(aq, Api.modify_service_result, params, cb);

    }

    /**
     * Returns true, after showing a toast, only when both the attachment list and the
     * questionnaire list are empty; a null list counts as empty. Any non-empty list gives false.
     */
    private static boolean isSubmitEnable(List<AttachmentListInfo> attachments, List<OrderQuestionnaireRequiredListDTO> questionnaires) {
        if (attachments == null) attachments = new ArrayList<>();
        if (questionnaires == null) questionnaires = new ArrayList<>();
        if (questionnaires.isEmpty() && attachments.isEmpty()) {
            ToastUtils.show("您还有服务成果附件未上传,暂无法提交");
            return true;
        }
        return false;
    }


    /**
     * Shows ConfirmOrderDialog for the order. Its confirm callback dismisses the dialog and then
     * calls buildAgree with status 1 and no reason.
     */
    public void showNewTip(Context context, OrderEntity info) {
        ConfirmOrderDialog dialog = new ConfirmOrderDialog(context, info);
        dialog.setOnConfirmCallBack(new CallBack<Dialog>() {
            @Override
            public void onCallBack(Dialog data) {
                data.dismiss();
                buildAgree(context, info, 1, null);
            }
        });
        dialog.show();
    }

    /**
     * Changes the order status with the full acceptance payload: bank account id, review mode,
     * reviewer ids and questionnaire flags. The success toast appears only when AOSUtils.isDaiLi()
     * is true, but the event is posted on every success.
     */
    private void buildAgree(Context context, OrderEntity item, int status, String refuse) {
        HttpObserver<String> observer = new HttpObserver<String>() {
            @Override
            public void onSuccess(Root<String> root) {
                if (AOSUtils.isDaiLi()) {
                    ToastUtils.show("接单成功");
                }
                EventBus.getDefault().post(new OnOrderStatusChangedEvent());
            }

            /**
             * 108003 电子签名
             * 110002 签署协议
             */
            @Override
            public void onError(int code, String msg) {
                // Only the two documented codes are handled here. For 110002, the dialog's confirm
                // button opens AgreementListActivity with tag 0 and status 1.
                if (code == 108003) {
                    DisplayUtil.showSignOk(context);
                } else if (code == 110002) {
                    DisplayUtil.showCommonDialog(context, "温馨提示", "平台监测到您尚未与该公司签订有效的服务外包协议，暂不能承接订单！", "取消", "马上签约", new CallBack<Dialog>() {
                        @Override
                        public void onCallBack(Dialog data) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("tag", 0);
                            bundle.putInt("status", 1);
                            IntentManager.getInstance().setIntentTo(context, AgreementListActivity.class, bundle);
                        }
                    });
                }
            }
        };
        RetrofitManager.getInstance()
                .create(HttpService.class)
                .modifyOrderStatus(item.getOrderId(), status, refuse, item.getBankAccountId(), item.getReviewMode(), item.getPreReviewUserIds(), item.getReviewUserIds(), item.getIsFillQuestionnaire(), item.getIsDistributionQuestion())
                .compose(ProgressTransformer.<String>applyProgressBar((Activity) context))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Same as buildAgree, but it calls the modifyOrderStatus overload without the bank account id
     * and adds no onError handling. 确认订单 uses it with status 1.
     */
    private void buildAgree3(Context context, OrderEntity item, int status, String refuse) {
        HttpObserver<String> observer = new HttpObserver<String>() {
            @Override
            public void onSuccess(Root<String> root) {
                if (AOSUtils.isDaiLi()) {
                    ToastUtils.show("接单成功");
                }
                EventBus.getDefault().post(new OnOrderStatusChangedEvent());
            }
        };
        RetrofitManager.getInstance()
                .create(HttpService.class)
                .modifyOrderStatus(item.getOrderId(), status, refuse, item.getReviewMode(), item.getPreReviewUserIds(), item.getReviewUserIds(), item.getIsFillQuestionnaire(), item.getIsDistributionQuestion())
                .compose(ProgressTransformer.<String>applyProgressBar((Activity) context))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The smallest modifyOrderStatus overload, sending only the id, status and reason. It is used
     * to refuse a proxy-created order with status 2.
     */
    private void buildAgree2(Context context, OrderEntity item, int status, String refuse) {
        HttpObserver<String> observer = new HttpObserver<String>() {
            @Override
            public void onSuccess(Root<String> root) {
                EventBus.getDefault().post(new OnOrderStatusChangedEvent());
            }
        };
        RetrofitManager.getInstance()
                .create(HttpService.class)
                .modifyOrderStatus(item.getOrderId(), status, refuse)
                .compose(ProgressTransformer.<String>applyProgressBar((Activity) context))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void setOnOperateSuccessCallBack(CallBack<Integer> onOperateSuccessCallBack) {
        this.onOperateSuccessCallBack = onOperateSuccessCallBack;
    }

    /**
     * Posts a payment operation for the order: the middle argument is always 1, and status is the
     * operation code chosen in doClick. On success the optional callback receives that code before
     * the event is posted.
     */
    private void transPayOperate(Context context, OrderEntity item, int status) {
        HttpObserver<String> observer1 = (new HttpObserver<String>() {
            @Override
            public void onSuccess(Root<String> root) {
                if (onOperateSuccessCallBack != null) onOperateSuccessCallBack.onCallBack(status);
                EventBus.getDefault().post(new OnOrderStatusChangedEvent());
            }
        });
        RetrofitManager.getInstance().create(HttpService.class)
                .transPayOperate(item.getOrderId(), 1, status)
                .compose(ProgressTransformer.<String>applyProgressBar((Activity) context))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer1);
    }


    /**
     * Answers a pending cancellation with the typed reason; status 1 confirms and 2 refuses, as
     * chosen in doClick.
     */
    private void confirmCancel(Context context, int id, String data, int status) {
        HttpObserver<String> observer3 = new HttpObserver<String>() {
            @Override
            public void onSuccess(Root<String> root) {
                EventBus.getDefault().post(new OnOrderStatusChangedEvent());
            }
        };
        RetrofitManager.getInstance()
                .create(HttpService.class)
                .confirmOrderCancel(id, data, status)
                .compose(ProgressTransformer.<String>applyProgressBar((Activity) context))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer3);
    }

    /**
     * Chooses the endpoint by order version: old orders use confirmOrderChange and newer ones use
     * confirmOrderChangeV2, both with an empty remark. data is 1 to agree and 2 to refuse.
     */
    private void confirmOrderChange(Context context, int id, int data, String version) {
        HttpService service = RetrofitManager.getInstance().create(HttpService.class);
        Observable<Root<String>> observable;
        if (AOSUtils.isOldOrder(version)) {
            observable = service.confirmOrderChange(id, data, "");
        } else {
            observable = service.confirmOrderChangeV2(id, data, "");
        }
        HttpObserver<String> observer2 = new HttpObserver<String>() {
            @Override
            public void onSuccess(Root<String> root) {
                EventBus.getDefault().post(new OnOrderStatusChangedEvent());
            }
        };
        observable.compose(ProgressTransformer.<String>applyProgressBar((Activity) context))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer2);
    }

    /**
     * Requests cancellation with the typed reason. On success only the status event is posted.
     */
    private void applyCancel(Context context, int id, String data) {
        HttpObserver<String> observer = new HttpObserver<String>() {
            @Override
            public void onSuccess(Root<String> root) {
                EventBus.getDefault().post(new OnOrderStatusChangedEvent());
            }
        };
        RetrofitManager.getInstance()
                .create(HttpService.class)
                .applyOrderCancel(id, data)
                .compose(ProgressTransformer.<String>applyProgressBar((Activity) context))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Deletes the order through Api.order_cancel via AQuery. On success it shows a toast and
     * finishes the bound activity, but unlike the observable-based actions it posts no
     * OnOrderStatusChangedEvent.
     */
    private void buildCancel(Context context, Integer orderId) {
        LoadingDialog dialog = showProgressDialog(context);
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dialog.dismiss();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result != null) {
                        if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                            ToastUtils.show("操作成功");
                            if (activity != null) {
                                activity.finish();
                            }
                        } else {
                            ToastUtils.show(result.getInfo());
                        }
                    }
                } else {
                    ToastUtils.show(context.getString(R.string.msg_http));
                }
            }
        };
        if (aq != null)
            HttpHelper.getInstance().httpRequest(aq, Api.order_cancel, params, cb);
    }

    /**
     * Creates and shows a LoadingDialog. The caller owns it and must dismiss it, as each
     * AjaxCallback here does on its first line.
     */
    public LoadingDialog showProgressDialog(Context context) {
        LoadingDialog loadingDialog = LoadingDialog.createDialog(context);
        loadingDialog.show();
        return loadingDialog;
    }
}
