/*
 * Shows an order summary before the order is placed and runs a caller-supplied action when the
 * user confirms. The constructor stores the order, and setCallBack optionally stores the action.
 * onCreate binds the layout, then fills the shop, product, total and per-item rows from the order.
 * The total is the sum of every detail's amount, and the same details feed a vertical list. Commit
 * runs the action and then dismisses; cancel and an outside tap only dismiss.
 */
package com.ralvador.app.pairing.newest.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.entity.OrderDetailItemDetails;
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.HorizontalItemView;
import com.garleria.base.utils.DisplayUtil;

import java.util.List;

//订单确认窗口
public class OrderConfirmDialog extends Dialog {

    private OrderEntity orderEntity;
    /**
     * Optional; when left null, Commit simply closes the dialog.
     */
    private Runnable callBack;

    @BindView(R.id.item_service)
    HorizontalItemView itemService;
    @BindView(R.id.item_product)
    HorizontalItemView itemProduct;
    @BindView(R.id.item_price)
    HorizontalItemView itemPrice;
    @BindView(R.id.item_project)
    HorizontalItemView itemProject;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    public OrderConfirmDialog(Context context, OrderEntity orderEntity) {
        super(context, R.style.CustomStyle);
        this.orderEntity = orderEntity;
    }

    public void setCallBack(Runnable callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ////设置显示的视图
        setContentView(R.layout.dialog_order_confirm);
        // Binding must follow setContentView, since the view fields are looked up among the views
        // that call installs in the window.
        ButterKnife.bind(this);
        // 设置窗口的大小及位置
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = DisplayUtil.getScreenWidth(getContext());
        wl.gravity = Gravity.CENTER;
        getWindow().setAttributes(wl);
        //点击外部区域关闭对话框
        setCanceledOnTouchOutside(true);
        // With no order, the rows keep whatever the layout shows by default and no list is built.
        if (orderEntity == null) {
            return;
        }
        itemService.setStatus(orderEntity.getServiceShopName());
        itemProduct.setStatus(orderEntity.getProductName());
        List<OrderDetailItemDetails> details = orderEntity.getOrderDetailItem();
        // A null or empty detail list shows a fixed zero total, and the project count and list are
        // left unset.
        if (details == null || details.isEmpty()) {
            itemPrice.setStatus("¥0.00", Color.parseColor("#F11B1B"));
        } else {
            // Summed in a long: for amounts 1500 and 250, the value passed to the formatter is
            // 1750, and its result is parsed as HTML.
            long price = 0;
            for (OrderDetailItemDetails itemDetails : details) {
                price += itemDetails.getOrderDetailAmount();
            }
            itemPrice.setStatus(Html.fromHtml(StringUtils.convertDecimalStrings(price)), Color.parseColor("#F11B1B"));
            itemProject.setStatus("共" + details.size() + "项");
            rvList.setLayoutManager(new LinearLayoutManager(getContext()));

            rvList.setAdapter(new BaseQuickAdapter<OrderDetailItemDetails, BaseViewHolder>(R.layout.layout_order_confirm_item, details) {
                @Override
                protected void convert(BaseViewHolder holder, OrderDetailItemDetails detail) {
                    // Row titles number from one: adapter position 0 shows 项目1, and position 2
                    // shows 项目3.
                    holder.setText(R.id.tv_title, "项目" + (holder.getAdapterPosition() + 1));
                    holder.setText(R.id.tv_name, detail.getServiceItemName());
                    holder.setText(R.id.tv_price, Html.fromHtml(StringUtils.convertDecimalStrings(detail.getOrderDetailAmount())));
                }
            });
        }
    }

    @OnClick({R.id.btn_cancel, R.id.btn_commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_commit:
                // Confirm runs the action first, then closes the dialog whether or not an action
                // was set.
                if (callBack != null) {
                    callBack.run();
                }
                dismiss();
                break;
            default:
        }
    }
}
