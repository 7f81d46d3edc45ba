/*
 * Binds OrderEntity rows into an order card. OrderDelegate first sets up the fixed fields, status
 * labels and bottom button bar; these are then overridden according to orderType, the user's
 * platform role, subcontract data and selection mode. Later blocks in convert replace the work of
 * earlier ones, so the order of the blocks decides which buttons end up shown. Flags set through
 * the constructors and setFenbao apply to every later bind, and an optional OnAdapterCoverBack
 * runs near the end of each bind.
 */
package com.ralvador.app.pairing.newest.ui;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.ChooseRelationOrderActivity;
import com.ralvador.app.pairing.old.activity.OrderChangeRecordActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.delegate.OrderDelegate;
import com.ralvador.app.pairing.old.tools.AOSUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class OrderListAdapter extends BaseQuickAdapter<OrderEntity, BaseViewHolder> {

    private OrderDelegate orderDelegate;
    /**
     * Only 7 and 13 get special handling in convert; other values keep the delegate's default
     * status and buttons.
     */
    private int orderType;
    /**
     * When true, rows hide the button bar and show the sub-account line, the checkbox and its
     * cover view.
     */
    private boolean isChoose;

    /**
     * When true, the ll_status row is hidden; the three-argument constructor leaves it false.
     */
    private boolean isRecord;
    /**
     * When true, forces the service-shop name and its matching label, whatever the role or
     * selection mode.
     */
    private boolean isFenbao;
    private OnAdapterCoverBack<OrderEntity> orderEntityOnAdapterCoverBack;

    public OrderListAdapter(OrderDelegate orderDelegate, int orderType, boolean isChoose) {
        super(R.layout.layout_enable_order_list);
        this.orderDelegate = orderDelegate;
        this.orderType = orderType;
        this.isChoose = isChoose;
    }

    public OrderListAdapter(OrderDelegate orderDelegate, int orderType, boolean isChoose, boolean isRecord) {
        super(R.layout.layout_enable_order_list);
        this.orderDelegate = orderDelegate;
        this.orderType = orderType;
        this.isChoose = isChoose;
        this.isRecord = isRecord;
    }

    public void setOrderEntityOnAdapterCoverBack(OnAdapterCoverBack<OrderEntity> orderEntityOnAdapterCoverBack) {
        this.orderEntityOnAdapterCoverBack = orderEntityOnAdapterCoverBack;
    }

    @Override
    protected void convert(@NotNull BaseViewHolder holder, OrderEntity item) {
        holder.setText(R.id.tv_title, item.getProductName());
        holder.setText(R.id.tv_price, Html.fromHtml(StringUtils.convertDecimalStrings(item.getOrderAmount())));
        holder.setText(R.id.tv_order_num, item.getOrderNo());

        // Platform role 1 counts as the service side. This drives the names shown, the sub-account
        // list used and which buttons appear.
        boolean isService = MyApplication.getInstance().getUserInfo().platformRole == 1;

        // && binds tighter than ||, so this reads (!isService && !isChoose) || isFenbao. For
        // example, a service-side user outside fenbao mode gets false and sees the requirement
        // shop name.
        holder.setText(R.id.tv_service, !isService && !isChoose || isFenbao ?
                item.getServiceShopName() : item.getRequirementShopName());

        holder.setText(R.id.tv_time, item.getInvoiceTime());
        holder.setText(R.id.tv_service_name, !isService && !isChoose || isFenbao ? "服务方" : "需求方");
        holder.setText(R.id.tv_time_title, "开票时间");
        orderDelegate.setServiceOrderStatus(item.getOrderStatus(), holder.getView(R.id.tv_order_Status));
        LinearLayoutCompat bottomContainer = holder.getView(R.id.ll_container);
        orderDelegate.setServicePayStatus(item.getPaymentStatus(), holder.getView(R.id.tv_pay_Status));
        // The delegate's default buttons go in first. The blocks below clear the container before
        // adding their own, so whatever they add replaces these.
        orderDelegate.setUpServiceOrderButton(bottomContainer, item);

        if (orderType == 7) {
            holder.setText(R.id.tv_pay_Status, "未开票");
            bottomContainer.removeAllViews();
            bottomContainer.addView(orderDelegate.buildButton(getContext(), item, "立即开票", true));
        } else if (orderType == 13) {
            if (item.getChangeReviewStatus() == 0) {
                holder.setText(R.id.tv_pay_Status, "发生变更");
                if (isService) {
                    // Both change buttons share this listener, so either one opens the
                    // change-record screen for the order rather than acting directly.
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderChangeRecordActivity.start(getContext(), item.getOrderId());
                        }
                    };
                    bottomContainer.removeAllViews();
                    TextView textView = orderDelegate.buildButton(getContext(), item, "拒绝变更", true);
                    textView.setOnClickListener(onClickListener);
                    bottomContainer.addView(textView);

                    textView = orderDelegate.buildButton(getContext(), item, "同意变更", true);
                    textView.setOnClickListener(onClickListener);
                    bottomContainer.addView(textView);
                }
            } else if (item.getOrderStatus() == 11) {
                // cancelSource decides which side confirms: the service side when it is not 1, the
                // other side when it equals 1.
                if (isService && item.getCancelSource() != 1) {
                    bottomContainer.removeAllViews();
                    bottomContainer.addView(orderDelegate.buildButton(getContext(), item, "确认取消", false));
                } else if (!isService && item.getCancelSource() == 1) {
                    bottomContainer.removeAllViews();
                    bottomContainer.addView(orderDelegate.buildButton(getContext(), item, "确认取消", false));
                }
            } else if (item.getPaymentStatus() == 5) {
                holder.setText(R.id.tv_pay_Status, "退款申请中");
                bottomContainer.removeAllViews();
                if (isService) {
                    bottomContainer.addView(orderDelegate.buildButton(getContext(), item, "拒绝退款", true));
                    bottomContainer.addView(orderDelegate.buildButton(getContext(), item, "立即退款", true));
                } else {
                    bottomContainer.addView(orderDelegate.buildButton(getContext(), item, "撤销退款申请", true));
                }
            } else if (item.getPaymentStatus() == 6) {
                if (!isService) {
                    bottomContainer.removeAllViews();
                    holder.setText(R.id.tv_pay_Status, "已拒绝退款");
                    bottomContainer.addView(orderDelegate.buildButton(getContext(), item, "申请退款", true));
                }
            } else if (item.getPaymentStatus() == 3) {
                if (!isService) {
                    bottomContainer.removeAllViews();
                    holder.setText(R.id.tv_pay_Status, "退款中");
                    bottomContainer.addView(orderDelegate.buildButton(getContext(), item, "确认收到退款", true));
                }
            } else if (item.getIsRevokeAcceptance() == 1) {
                if (isService) {
                    bottomContainer.removeAllViews();
                    holder.setText(R.id.tv_pay_Status, "撤销验收");
                    bottomContainer.addView(orderDelegate.buildButton(getContext(), item, "提交成果", true));
                }
            }
        }

        // The parent-order row shows only when a parent order number exists and AOSUtils.isDaiLi()
        // is true.
        if (TextUtils.isEmpty(item.getParentOrderNo()) || !AOSUtils.isDaiLi()) {
            holder.setGone(R.id.ll_fenbao_container, true);
        } else {
            holder.setGone(R.id.ll_fenbao_container, false);
        }
        holder.setText(R.id.tv_fenbao_order, item.getParentOrderNo());
        // This runs after the orderType block, so a nonzero subcontract count replaces any buttons
        // set above with the single subcontract button, which opens ChooseRelationOrderActivity.
        if (item.getSubcontractOrderQuantity() != 0 && AOSUtils.isDaiLi()) {
            TextView textView = orderDelegate.buildButton(getContext(), item, "查看分包订单", true);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChooseRelationOrderActivity.start(getContext(), item.getOrderId());
                }
            });
            bottomContainer.removeAllViews();
            bottomContainer.addView(textView);
        }

        // In selection mode the whole button bar is hidden, overriding every button choice above.
        holder.setGone(R.id.ll_container, isChoose);

        holder.setGone(R.id.ll_child_account, !isChoose);

        StringBuilder builder = new StringBuilder();
        List<String> account;
        // The account list follows the same role split: non-service rows list requirement accounts
        // and service rows list service accounts.
        if (!isService) {
            account = item.getRequirementAccount();
        } else {
            account = item.getServiceAccount();
        }
        builder.append("子账户(");
        // Entries are comma-joined inside the parentheses, so ["a","b"] gives a,b. A null or empty
        // list leaves the parentheses empty.
        if (account != null && !account.isEmpty()) {
            for (int i = 0; i < account.size(); i++) {
                String s = account.get(i);
                if (i == 0) {
                    builder.append(s);
                } else {
                    builder.append(",");
                    builder.append(s);
                }
            }
        }
        builder.append(")");

        holder.setText(R.id.tv_account, builder.toString());

        View view = holder.getView(R.id.view_checkbox_cover);
        CheckBox checkBox = holder.getView(R.id.checkbox);
        // Made unclickable, so the checkbox only mirrors item.isCheck() and cannot toggle itself.
        checkBox.setClickable(false);
        checkBox.setChecked(item.isCheck());
        checkBox.setVisibility(isChoose ? View.VISIBLE : View.GONE);
        view.setVisibility(isChoose ? View.VISIBLE : View.GONE);
        // The callback runs after all the default binding, so it can override any field set above
        // except ll_status, which the next line sets afterwards.
        if (orderEntityOnAdapterCoverBack != null){
            orderEntityOnAdapterCoverBack.convert(holder, item);
        }
        holder.setGone(R.id.ll_status, isRecord);
    }

    /**
     * Takes effect only as rows are bound next; nothing here asks the adapter to rebind rows
     * already shown.
     */
    public void setFenbao(boolean fenbao) {
        isFenbao = fenbao;
    }
}
