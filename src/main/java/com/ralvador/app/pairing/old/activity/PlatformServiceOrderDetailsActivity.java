/*
 * Shows one service order's details in one of two modes, chosen by the "isProxy" extra. The mode
 * sets the title, which endpoint loadData calls and which rows are hidden. loadData fetches the
 * order by the "serviceOrderId" extra, and setUpViews fills the views from the result and keeps it
 * in mData for the click handlers. Status text and action buttons come from PlatformOrderDelegate.
 * Each OnOrderStatusChangedEvent on the event bus triggers a fresh load, so the screen follows
 * status changes made elsewhere.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.PlatformServiceInfo;
import com.ralvador.app.pairing.old.delegate.PlatformOrderDelegate;
import com.ralvador.app.pairing.old.event.OnOrderStatusChangedEvent;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ToastUtils;

import java.util.ArrayList;
import java.util.TreeSet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlatformServiceOrderDetailsActivity extends BaseActivity {
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_fabao)
    TextView tvFabao;
    @BindView(R.id.tv_chengbao)
    TextView tvChengbao;
    @BindView(R.id.tv_wait_time)
    TextView tvWaitTime;
    @BindView(R.id.tv_service_money)
    TextView tvServiceMoney;
    @BindView(R.id.tv_service_feilv)
    TextView tvServiceFeilv;
    @BindView(R.id.tv_should_pay)
    TextView tvShouldPay;
    @BindView(R.id.tv_pay_status)
    TextView tvPayStatus;
    @BindView(R.id.tv_pay_type)
    TextView tvPayType;
    @BindView(R.id.fl_btn_container)
    LinearLayoutCompat flBtnContainer;
    @BindView(R.id.iv_arrow)
    ImageView ivArrow;
    @BindView(R.id.ll_pay_type)
    LinearLayoutCompat llPayType;
    @BindView(R.id.tv_product_name)
    TextView tvProductName;
    @BindView(R.id.tv_kaipiao)
    TextView tvKaipiao;
    @BindView(R.id.ll_kaipiao)
    LinearLayoutCompat llKaipiao;
    @BindView(R.id.ll_shuiwu_time)
    LinearLayoutCompat llShuiwuTime;
    @BindView(R.id.ll_fuwu_feilv)
    LinearLayoutCompat llFuwuFeilv;
    @BindView(R.id.ll_service)
    LinearLayoutCompat llService;
    @BindView(R.id.tv_should_pay_title)
    TextView tvShouldPayTitle;

    /**
     * Opens the non-proxy mode, because isProxy falls back to false when the extra is absent.
     */
    public static void start(Context context, int serviceOrderId) {
        Intent intent = new Intent(context, PlatformServiceOrderDetailsActivity.class);
        intent.putExtra("serviceOrderId", serviceOrderId);
        context.startActivity(intent);
    }

    public static void start(Context context, int serviceOrderId, boolean isProxy) {
        Intent intent = new Intent(context, PlatformServiceOrderDetailsActivity.class);
        intent.putExtra("serviceOrderId", serviceOrderId);
        intent.putExtra("isProxy", isProxy);
        context.startActivity(intent);
    }

    private PlatformOrderDelegate platformOrderDelegate;
    private int serviceOrderId;
    /**
     * Stays null until the first successful load, and onClick ignores taps until then.
     */
    private PlatformServiceInfo mData;
    private boolean isProxy;

    @Override
    public int getResId() {
        return R.layout.activity_platform_service_order_details;
    }

    @Override
    protected boolean isRegisterEventBus() {
        // Registration is what lets onPaySuccess receive OnOrderStatusChangedEvent.
        return true;
    }

    @Override
    protected void initViews() {
        // isProxy is read before the delegate is built, because the delegate takes the mode in its
        // constructor.
        isProxy = getIntent().getBooleanExtra("isProxy", false);
        setTitle(isProxy ? "代收代付订单详情" : "撮合服务订单详情");
        platformOrderDelegate = new PlatformOrderDelegate(isProxy);
        // A missing extra gives id 0, and that id is still sent in the request.
        serviceOrderId = getIntent().getIntExtra("serviceOrderId", 0);
        llShuiwuTime.setVisibility(isProxy ? View.GONE : View.VISIBLE);
        llFuwuFeilv.setVisibility(isProxy ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void loadData() {
        // Both endpoints yield PlatformServiceInfo, so one observer and one setUpViews serve
        // either mode.
        HttpService httpService = RetrofitManager.getInstance().create(HttpService.class);
        (isProxy ? httpService.getProxyOrderDetails(serviceOrderId) : httpService.getServiceOrderDetails(serviceOrderId))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<PlatformServiceInfo>(true, this) {
                    @Override
                    public void onSuccess(Root<PlatformServiceInfo> root) {
                        setUpViews(root.getData());
                    }
                });
    }

    private void setUpViews(PlatformServiceInfo data) {
        // mData is stored first, so the click handlers see the same data the views show.
        mData = data;
        platformOrderDelegate.setPlatformOrderStatus(data.getOrderStatus(), tvStatus);
        platformOrderDelegate.setPlatformPayStatus(data.getPaymentStatus(), tvPayStatus);
        tvTime.setText(data.getGmtCreate());
        tvFabao.setText(data.getEmployerEnterpriseName());
        tvProductName.setText(data.getProjectName());
        tvChengbao.setText(data.getServiceName());
        tvWaitTime.setText(data.getInvoiceTime());
        // The amount is shown with the full-width currency sign in front of the value formatted by
        // StringUtils.
        tvServiceMoney.setText("\uffe5" + StringUtils.divideDecimalStrings(Long.valueOf(data.getOrderAmount())));
        tvServiceFeilv.setText(data.getServiceRate() + "%");
        // The fee string goes through Html.fromHtml, so any markup that convertDecimalStrings
        // produces is rendered as styled text.
        tvShouldPay.setText(Html.fromHtml(StringUtils.convertDecimalStrings(Long.valueOf(data.getServiceFee()))));

        // The payment-method row is hidden when the channel name is null or empty.
        llPayType.setVisibility(TextUtils.isEmpty(data.getTradeChannelName()) ? View.GONE : View.VISIBLE);
        tvPayType.setText(data.getTradeChannelName());
        // Only channel 1 shows the arrow, and onClick opens the certificate screen only for that
        // channel, so the two checks must stay in step.
        ivArrow.setVisibility(mData.getTradeChannel() == 1 ? View.VISIBLE : View.GONE);

        TreeSet<String> btnText = platformOrderDelegate.getBtnText(data);
        // Invoice status 1 gets one label and every other value gets the other. onClick uses the
        // same test to choose between a toast and the image viewer.
        tvKaipiao.setText(mData.getInvoiceStatus() == 1 ? "未开票" : "已开票");
        platformOrderDelegate.setUpPlatformOrderButton(flBtnContainer, data, true);
        // The button container is hidden when the delegate's set of button texts is empty, even
        // though setUpPlatformOrderButton has already run.
        flBtnContainer.setVisibility(btnText.isEmpty() ? View.GONE : View.VISIBLE);
        llService.setVisibility(isProxy ? View.GONE : View.VISIBLE);
        tvShouldPayTitle.setText(isProxy ? "服务金额" : "应付服务费");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(OnOrderStatusChangedEvent event) {
        // Any order status change reloads the whole order on the main thread, and mData is
        // replaced when the response arrives.
        loadData();
    }

    @OnClick({R.id.ll_kaipiao, R.id.ll_pay_type})
    public void onClick(View view) {
        if (mData == null) return;
        switch (view.getId()) {
            case R.id.ll_kaipiao:
                if (mData.getInvoiceStatus() == 1) {
                    ToastUtils.show("尚未开票");
                } else {
                    // The image URL list is copied into a new ArrayList before it is handed to
                    // ImagesActivity.
                    ImagesActivity.start(this, new ArrayList<>(mData.getInvoiceImageUrlList()));
                }
                break;
            case R.id.ll_pay_type:
                if (mData.getTradeChannel() == 1)
                    TransationCertificateActivity.start(this, mData.getOrderId(), isProxy ? 4 : 3);
                break;
        }
    }
}
