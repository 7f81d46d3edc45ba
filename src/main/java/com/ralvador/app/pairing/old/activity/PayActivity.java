/*
 * Shows the payment or refund details for one or more orders and submits the payment request for
 * them. The start overloads put tradeType, the order ids and orderType into the intent, and
 * initViews reads them back and sets up the order list. loadData fetches PayInfo, and
 * setUpViewsWithData fills the list and the total line and picks the default pay pattern. Each
 * onResume refreshes payerAccountStatus, which submit checks before it allows pattern 2. submit
 * sends the pay code, the chosen pattern and, for pattern 1, the uploaded vouchers; on success it
 * posts an order status event and finishes.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ApplyPayInfo;
import com.ralvador.app.pairing.old.bean.AttachmentInfo;
import com.ralvador.app.pairing.old.bean.GetPayInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.PayInfo;
import com.ralvador.app.pairing.old.bean.PayInfo.PayOrderEntity;
import com.ralvador.app.pairing.old.bean.ShopStatusInfo;
import com.ralvador.app.pairing.old.event.OnOrderStatusChangedEvent;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.HorizontalItemView;
import com.ralvador.app.pairing.old.view.TakePicContainer;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.SpanUtils;
import com.garleria.base.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 付款/退款信息确认页面
 */
public class PayActivity extends BaseActivity {
    @BindView(R.id.ll_bank)
    LinearLayoutCompat llBank;
    @BindView(R.id.ll_xianxia)
    LinearLayoutCompat llXianxia;
    @BindView(R.id.ll_pinzheng)
    LinearLayoutCompat llPinzheng;
    @BindView(R.id.iv_bank)
    ImageView ivBank;
    @BindView(R.id.iv_local)
    ImageView ivLocal;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.take_pic)
    TakePicContainer takePic;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.tv_total)
    TextView tvTotal;
    @BindView(R.id.tv_toggle)
    TextView tvToggle;
    @BindView(R.id.iv_arrow)
    ImageView ivArrow;
    @BindView(R.id.ll_toggle)
    LinearLayoutCompat llToggle;
    @BindView(R.id.fl_btn_container)
    FrameLayout flBtnContainer;
    /**
     * Read back from the intent in initViews and sent as an array to getPayInfo, so it must be
     * non-null before loadData runs.
     */
    private ArrayList<Integer> orderIds;

    /**
     * Its item count comes from orderList and isOne, not from its own data, so both must be
     * updated before it is notified.
     */
    private BaseQuickAdapter<PayInfo.PayOrderEntity, BaseViewHolder> baseQuickAdapter;

    private int orderType;
    /**
     * 1 means payment; any other value shows refund wording. The start methods turn 0 into 1.
     */
    private int tradeType;
    /**
     * Stays null until getPayInfo succeeds, and submit does nothing while it is null.
     */
    private PayInfo payInfo;
    private List<PayOrderEntity> orderList;
    /**
     * Stays 0 until the shop info request returns, so until then submit treats pattern 2 as having
     * no bound account.
     */
    private int payerAccountStatus;
    /**
     * 1：线下付款
     * 2：银企付
     */
    private int payPattern = 2;

    /**
     * Wraps the single id in a mutable ArrayList because initViews casts the extra back to
     * ArrayList. A bare singletonList would fail that cast.
     */
    public static void start(Context context, int tradeType, int orderId, int orderType) {
        // A tradeType of 0 becomes 1, which means payment. The list overload repeats this check.
        if (tradeType == 0) {
            tradeType = 1;
        }
        start(context, tradeType, new ArrayList<>(Collections.singletonList(orderId)), orderType);
    }

    public static void start(Context context, int tradeType, ArrayList<Integer> orderIds, int orderType) {
        if (tradeType == 0) {
            tradeType = 1;
        }
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("tradeType", tradeType);
        intent.putExtra("orderIds", orderIds);
        intent.putExtra("orderType", orderType);
        context.startActivity(intent);
    }
    @Override
    protected void initViews() {
        // Falls back to 0 when the extra is missing. The start methods never pass 0.
        tradeType = getIntent().getIntExtra("tradeType", 0);
        orderType = getIntent().getIntExtra("orderType", 0);
        // This is an unchecked cast. It holds only when the activity was launched through start.
        orderIds = (ArrayList<Integer>) getIntent().getSerializableExtra("orderIds");

        setTitle(tradeType == 1 ? "付款信息" : "退款信息");
        tvConfirm.setText(tradeType == 1 ? "确认付款" : "确认退款");

        rvList.setLayoutManager(new LinearLayoutManager(this));
        baseQuickAdapter = new BaseQuickAdapter<PayOrderEntity, BaseViewHolder>(R.layout.layout_pay_confirm_item) {
            @Override
            protected void convert(BaseViewHolder helper, PayOrderEntity item) {
                // Each row shows one order. The amounts go through convertDecimalStrings and
                // Html.fromHtml so that markup in the formatted string is rendered.
                helper.<HorizontalItemView>getView(R.id.item_order_no).setStatus(item.getOrderNo(), Color.parseColor("#333333"));
                helper.<HorizontalItemView>getView(R.id.item_order_money).setStatus(Html.fromHtml(StringUtils.convertDecimalStrings(item.getOrderAmount())), Color.parseColor("#F23030"));
                helper.<HorizontalItemView>getView(R.id.item_order_account).setStatus(item.getAccountName(), Color.parseColor("#333333"));
                helper.<HorizontalItemView>getView(R.id.item_bank_code).setStatus(item.getAccountNumber(), Color.parseColor("#333333"));
                helper.<HorizontalItemView>getView(R.id.item_bank_name).setStatus(item.getDepositBank(), Color.parseColor("#333333"));
                helper.<HorizontalItemView>getView(R.id.item_totalSettlementAmount).setStatus(Html.fromHtml(StringUtils.convertDecimalStrings(item.getSettlementAmount())), Color.parseColor("#333333"));
            }

            @Override
            protected int getDefItemCount() {
                // When the list is empty or null, no rows are shown. When collapsed (isOne), only
                // the first row is shown; otherwise every order gets a row. For example, 5 orders
                // give 1 row when collapsed and 5 when expanded.
                return orderList == null || orderList.isEmpty() ? 0 : isOne ? 1 : orderList.size();
            }
        };
        rvList.setAdapter(baseQuickAdapter);
    }

    /**
     * Starts false, so the first load shows every order. onClick flips it through ll_toggle.
     */
    private boolean isOne = false;
    @Override
    protected void loadData() {
        // Asks for the pay details of all orderIds for this trade and order type. The result goes
        // to setUpViewsWithData.
        RetrofitManager.getInstance().create(HttpService.class)
                .getPayInfo(new GetPayInfo(tradeType, orderType, orderIds.toArray(new Integer[0])))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<PayInfo>(true,this) {
                    @Override
                    public void onSuccess(Root<PayInfo> root) {
                        setUpViewsWithData(root.getData());
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. This lets the account status pick up a binding made in
        // BindAccountActivity, which submit opens, once the user comes back here.
        RetrofitManager.getInstance().create(HttpService.class)
                .getShopInfo()
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<ShopStatusInfo>(this) {
                    @Override
                    public void onSuccess(Root<ShopStatusInfo> root) {
                        payerAccountStatus = root.getData().payerAccountStatus;
                    }
                });
    }

    private void setUpViewsWithData(PayInfo data) {
        payInfo = data;

        // With taxesType 3, the bank option is hidden and offline payment (1) is forced. Otherwise
        // bank payment (2) is preselected.
        boolean b = MyApplication.getInstance().taxesType == 3;
        llBank.setVisibility(b ? View.GONE : View.VISIBLE);
        setPayPattern(b ? 1 : 2);

        orderList = data.getOrderList();
        // The collapse toggle appears only when there are at least two orders.
        llToggle.setVisibility(orderList == null || orderList.size() <= 1? View.GONE : View.VISIBLE);
        baseQuickAdapter.setNewInstance(orderList);

        if (orderList != null && !orderList.isEmpty()) {
            // Builds "共计 N 个订单，" followed by the total and "元". The count and the total are
            // coloured blue through a ClickableSpan whose updateDrawState uses the link colour
            // without an underline. Its onClick does nothing.
            SpanUtils spanUtils = new SpanUtils();
                spanUtils.append("共计 ");
                spanUtils.append(orderList.size() + "").setFontSize(18,true).setForegroundColor(Color.parseColor("#406CF5"))
                        .setClickSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                            }
                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setColor(ds.linkColor);
                                ds.setUnderlineText(false);
                            }
                        });
                spanUtils.append(" 个订单，");


            // Payment wording labels the total as the settlement total; refund wording uses a
            // plain total label.
            if (tradeType == 1) {
                spanUtils.append("结算金额合计 ");
            } else {
                spanUtils.append("合计 ");
            }

            spanUtils.append(Html.fromHtml(StringUtils.convertDecimalStrings(data.getTotalSettlementAmount()))).setForegroundColor(Color.parseColor("#406CF5"))
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(ds.linkColor);
                            ds.setUnderlineText(false);
                        }
                    });

            spanUtils.append("元");

            // Set only when orders exist. With an empty or null list, tvTotal keeps whatever text
            // it had.
            tvTotal.setText(spanUtils.create());
        }
    }

    /**
     * Pattern 2 selects the bank row and icon. Any other value selects the offline row and icon
     * and shows the voucher upload area (ll_pinzheng).
     */
    private void setPayPattern(int pattern) {
        payPattern = pattern;
        llBank.setSelected(pattern == 2);
        ivBank.setSelected(pattern == 2);
        llXianxia.setSelected(pattern != 2);
        ivLocal.setSelected(pattern != 2);
        llPinzheng.setVisibility(pattern == 2 ? View.GONE : View.VISIBLE);
    }

    /**
     * The four ids wired to this method by PayActivity_ViewBinding.
     */
    @OnClick({R.id.tv_confirm, R.id.ll_bank, R.id.ll_xianxia, R.id.ll_toggle})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_xianxia:
                setPayPattern(1);
                break;
            case R.id.ll_bank:
                setPayPattern(2);
                break;
            case R.id.tv_confirm:
                submit();
                break;
            case R.id.ll_toggle:
                // Collapses or expands the list. The label and arrow show the action now
                // available: when collapsed, it shows the expand text and a down arrow.
                isOne = !isOne;
                baseQuickAdapter.notifyDataSetChanged();
                tvToggle.setText(isOne ? "展开" : "收起");
                ivArrow.setImageResource(isOne ? R.drawable.icon_arrow_down_gray : R.drawable.icon_arrow_up_gray);
                break;
        }
    }

    private void submit() {
        // Bank payment needs payerAccountStatus 1. Otherwise a dialog offers to open
        // BindAccountActivity, and nothing is submitted.
        if (payerAccountStatus != 1 && payPattern == 2) {
            DisplayUtil.showCommonDialog(this,
                    "温馨提示",
                    "您还未绑定平安银行（银企付）账户，无法使用银企付进行支付",
                    "取消" ,
                    "绑定",
                    new CallBack<Dialog>() {
                        @Override
                        public void onCallBack(Dialog callBackData) {
                            BindAccountActivity.start(PayActivity.this, 2);
                        }
                    });
            return;
        }

        if (payInfo == null) {
            return;
        }

        AttachmentInfo[] attachments = null;
        // Offline payment needs at least one uploaded voucher. Each picture becomes an
        // AttachmentInfo holding its file name and storage path. For bank payment, attachments
        // stays null.
        if (payPattern == 1) {
            MyFileInfo[] picUrl = takePic.getPicUrl();
            if (picUrl.length == 0) {
                ToastUtils.show("请上传转账凭证");
                return;
            }
            attachments = new AttachmentInfo[picUrl.length];
            for (int i = 0; i < picUrl.length; i++) {
                MyFileInfo myFileInfo = picUrl[i];
                attachments[i] = new AttachmentInfo(myFileInfo.getFileName(), myFileInfo.getFileStoragePath());
            }
        }

        ApplyPayInfo applyPayInfo = new ApplyPayInfo();
        applyPayInfo.setPayCode(payInfo.getPayCode());
        applyPayInfo.setPayPattern(payPattern);
        applyPayInfo.setAttachmentList(attachments);
        RetrofitManager.getInstance().create(HttpService.class)
                .applyPay(applyPayInfo)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> root) {
                        // Posting OnOrderStatusChangedEvent before finish lets subscribers refresh
                        // the orders this page just paid or refunded.
                        EventBus.getDefault().post(new OnOrderStatusChangedEvent());
                        finish();
                    }
                });
    }

    @Override
    public int getResId() {
        return R.layout.activity_pay;
    }
}
