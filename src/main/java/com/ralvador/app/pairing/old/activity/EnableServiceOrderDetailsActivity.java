/*
 * Shows one order's details, loaded by the id passed to start, as a list of child items plus a row
 * of action buttons. Every onResume and every OnOrderStatusChangedEvent calls requestData, and a
 * successful response goes to setUpViews. setUpViews stores the response in mData, refills the
 * adapter, hands status views and the button container to ServiceOrderDelegate, then wires
 * whatever children the container holds as buttons. Clicks are routed by label text: the confirm
 * label runs a local check and a dialog before empowerOrderConfirm, which reloads on success, and
 * any other label goes to the delegate. The invoice and pay-type rows read mData, so they do
 * nothing before the first load.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.EnableServiceOrderInfo;
import com.ralvador.app.pairing.old.bean.OrderDetailsBean;
import com.ralvador.app.pairing.old.delegate.ServiceOrderDelegate;
import com.ralvador.app.pairing.old.event.OnOrderStatusChangedEvent;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnableServiceOrderDetailsActivity extends BaseActivity {

  @BindView(R.id.fl_btn_container) LinearLayoutCompat flBtnContainer;
  @BindView(R.id.tv_pay_type) TextView tvPayType;
  @BindView(R.id.ll_pay_type) LinearLayoutCompat llPayType;
  @BindView(R.id.iv_arrow) ImageView ivArrow;
  @BindView(R.id.tv_kaipiao) TextView tvKaipiao;
  @BindView(R.id.ll_kaipiao) LinearLayoutCompat llKaipiao;
  @BindView(R.id.tv_status) TextView tvStatus;
  @BindView(R.id.tv_time) TextView tvTime;
  @BindView(R.id.tv_money) TextView tvMoney;
  @BindView(R.id.tv_pay_status) TextView tvPayStatus;
  @BindView(R.id.ll_pay_status) LinearLayoutCompat llPayStatus;
  @BindView(R.id.rv_list) RecyclerView rvList;

  private int orderId;
  private ServiceOrderDelegate serviceOrderDelegate;
  /**
   * Last successful response; null until the first load, which is why isEnableConfirmOrder and
   * onClick return early on null.
   */
  private EnableServiceOrderInfo mData;

  /**
   * The id travels under the key "orderId", the same key initViews reads back.
   */
  public static void start(Context context, int orderId) {
    Intent intent = new Intent(context, EnableServiceOrderDetailsActivity.class);
    intent.putExtra("orderId", orderId);
    context.startActivity(intent);
  }

  @Override
  protected void initViews() {
    setTitle("赋能订单详情");
    serviceOrderDelegate = new ServiceOrderDelegate();
    // The field's own initial value is the default, so a missing extra leaves orderId at 0.
    orderId = getIntent().getIntExtra("orderId", orderId);
    rvList.setLayoutManager(new LinearLayoutManager(this));
    (baseQuickAdapter = new BaseQuickAdapter<OrderDetailsBean, BaseViewHolder>(R.layout
        .layout_enable_order_child_item) {
      @Override
      protected void convert(BaseViewHolder holder, OrderDetailsBean bean) {
        holder.setText(R.id.tv_title, bean.getServiceItemName());
        // The detail amount is formatted by StringUtils.divideDecimalStrings and prefixed with a
        // currency sign.
        holder.setText(R.id.tv_price, "￥" + StringUtils.divideDecimalStrings(Long.valueOf(bean.getOrderDetailAmount())));
        holder.setText(R.id.tv_status, bean.getOrderDetailStatusName());
      }
    }).setOnItemClickListener((adapter, view, position) -> {
      // The listener only runs after the assignment expression has finished, so baseQuickAdapter
      // is already set by the time a row is tapped.
      OrderDetailsBean bean = baseQuickAdapter.getItem(position);
      ChildEnableServiceOrderActivity.start(EnableServiceOrderDetailsActivity.this, bean.getServiceItemName(), bean.getOrderDetailId());
    });
    rvList.setAdapter(baseQuickAdapter);
  }

  @Override
  protected boolean isRegisterEventBus() {
    // Opts in to EventBus registration, which onPaySuccess needs in order to receive events.
    return true;
  }

  @Override
  public int getResId() {
    return R.layout.activity_enable_service_order_details;
  }

  /**
   * Nothing loads here; onResume requests the data each time the screen comes back to the
   * foreground.
   */
  @Override
  protected void loadData() {
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Refetching on every resume refreshes the details after returning from any screen opened from
    // here.
    requestData();
  }

  private void requestData() {
    RetrofitManager.getInstance().create(HttpService.class)
        .getEnableOrderDetail(orderId)
        .compose(new HttpTransformer<>(EnableServiceOrderDetailsActivity.this))
        .subscribe(new HttpObserver<EnableServiceOrderInfo>(true, this) {
          @Override
          public void onSuccess(Root<EnableServiceOrderInfo> root) {
            // A null data body is ignored by setUpViews, which then keeps the previous contents.
            setUpViews(root.getData());
          }
        });
  }

  private BaseQuickAdapter<OrderDetailsBean, BaseViewHolder> baseQuickAdapter;

  private void setUpViews(EnableServiceOrderInfo data) {
    if (data == null) {
      return;
    }
    this.mData = data;
    // setNewInstance replaces the whole list, so a reload never duplicates rows.
    baseQuickAdapter.setNewInstance(data.getOrderDetails());
    serviceOrderDelegate.setEnableServiceOrderStatus(data.getOrderStatus(), tvStatus);
    // The label is set after the delegate call, so this text replaces any text the delegate put on
    // tvStatus.
    tvStatus.setText(data.getOrderStatusName());
    tvTime.setText(data.getOrderDate());
    tvMoney.setText(Html.fromHtml(StringUtils.convertDecimalStrings(Long.valueOf(data.getOrderAmount()))));

    // The payment status row is hidden only for order status 1.
    llPayStatus.setVisibility(data.getOrderStatus() == 1 ? View.GONE : View.VISIBLE);
    llPayType.setVisibility(TextUtils.isEmpty(data.getTradeChannelName()) ? View.GONE : View.VISIBLE);
    tvPayType.setText(data.getTradeChannelName());
    // The arrow appears only for tradeChannel 1, the same case in which onClick opens the
    // certificate screen.
    ivArrow.setVisibility(data.getTradeChannel() == 1 ? View.VISIBLE : View.GONE);
    serviceOrderDelegate.setEnableServicePayStatus(data.getPaymentStatus(), tvPayStatus);

    serviceOrderDelegate.setUpEnableServiceOrderButton(flBtnContainer, data, true);

    // The invoice row shows for order statuses 2, 11, 4 and 5, and is hidden for every other code.
    llKaipiao.setVisibility(data.getOrderStatus() == 2 || data.getOrderStatus() == 11
            || data.getOrderStatus() == 4 || data.getOrderStatus() == 5 ?
        View.VISIBLE : View.GONE);

    // invoiceStatus 1 picks the first label; every other value, unknown ones included, picks the
    // second.
    tvKaipiao.setText(mData.getInvoiceStatus() == 1 ? "未开票" : "已开票");

    // The button bar is hidden when the delegate left no children in it.
    flBtnContainer.setVisibility(flBtnContainer.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    // The buttons are dispatched by their label text
    for (int i = 0; i < flBtnContainer.getChildCount(); i++) {
      flBtnContainer.getChildAt(i).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The cast requires every child to be a TextView; any other view type throws
          // ClassCastException on click.
          String btnText = ((TextView) view).getText().toString();
          if (TextUtils.equals("确认订单", btnText)) {
            // Confirmation is blocked locally, before any dialog or request, unless every child
            // order passes isEnableConfirmOrder.
            if (!isEnableConfirmOrder()) {
              ToastUtils.show("您尚有未填写数据得子订单，请补充数据后再确认");
              return;
            }
            DisplayUtil.showCommonDialog(EnableServiceOrderDetailsActivity.this, "注意",
                "确认订单信息吗？", "再想想", "确定", new CallBack<Dialog>() {
                  @Override
                  public void onCallBack(Dialog dialog) {
                    // Only the dialog's positive callback reaches the server, and it uses the
                    // order id from the data captured when the buttons were wired.
                    empowerOrderConfirm(data.getOrderId());
                  }
                });
          } else {
            // Any other label is passed to the delegate together with the data captured at setup.
            serviceOrderDelegate.doOnClick(view.getContext(), btnText, data);
          }
        }
      });
    }
  }

  private void empowerOrderConfirm(int orderId) {
    RetrofitManager.getInstance().create(HttpService.class)
        .empowerOrderConfirm(orderId)
        .compose(ProgressTransformer.applyProgressBar(this))
        .compose(new HttpTransformer<>(EnableServiceOrderDetailsActivity.this))
        .subscribe(new HttpObserver<String>(this) {
          @Override
          public void onSuccess(Root<String> root) {
            ToastUtils.show("确认成功");
            // Reloading replaces the status, buttons and list with the server's new state.
            requestData();
          }
        });
  }

  /**
   * Returns true only when details are loaded, the child list is non-empty and no child has detail
   * status 2. For example, statuses [1, 3] pass, while [1, 2] and an empty list fail.
   */
  private boolean isEnableConfirmOrder() {
    if (mData == null) {
      return false;
    }
    List<OrderDetailsBean> list = mData.getOrderDetails();
    if (list == null || list.isEmpty()) {
      return false;
    }
    for (OrderDetailsBean data : list) {
      if (data.getOrderDetailStatus() == 2) {
        return false;
      }
    }
    return true;
  }

  /**
   * Runs on the main thread because requestData ends in view updates.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPaySuccess(OnOrderStatusChangedEvent event) {
    requestData();
  }

  @Override
  @OnClick({R.id.ll_kaipiao, R.id.ll_pay_type})
  public void onClick(View view) {
    // Taps that arrive before the first successful load are ignored.
    if (mData == null) {
      return;
    }
    switch (view.getId()) {
      case R.id.ll_pay_type:
        if (mData.getTradeChannel() == 1) {
          // Opens the certificate screen for this order with the fixed value 2; other channels do
          // nothing.
          TransationCertificateActivity.start(this, mData.getOrderId(), 2);
        }
        break;
      case R.id.ll_kaipiao:
        if (mData.getInvoiceStatus() == 1) {
          ToastUtils.show("尚未开票");
        } else {
          // The URL list is copied into a new ArrayList before it is handed to ImagesActivity.
          ImagesActivity.start(EnableServiceOrderDetailsActivity.this, new ArrayList<>(mData.getInvoiceImageUrlList()));
        }
        break;
    }
  }
}
