/*
 * Shows one order's details and routes taps on its rows to related screens, keeping the displayed
 * order (mInfo, from the base class) in step with the server. Data is loaded by order id from
 * either the order-details or the order-change-details endpoint and drawn through setUpViews, and
 * EventBus events and onResume trigger reloads. Edits returned from child screens through
 * onActivityResult are applied straight to the tab fragments and clear isNeedReload, so the next
 * onResume does not overwrite them. Edited result attachments are also copied into later reloads
 * by replayServiceResult, and many row actions depend on the user's platformRole and the order's
 * status fields.
 */
package com.ralvador.app.pairing.newest.order.v160;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.AdmitDetailActivity;
import com.ralvador.app.pairing.old.activity.AppraiseActivity;
import com.ralvador.app.pairing.old.activity.AppraiseShowActivity;
import com.ralvador.app.pairing.old.activity.AssociationAgreementActivity;
import com.ralvador.app.pairing.old.activity.InvoiceCreateActivity;
import com.ralvador.app.pairing.old.activity.InvoiceDetailActivity;
import com.ralvador.app.pairing.old.activity.OrderChangeRecordActivity;
import com.ralvador.app.pairing.old.activity.ReceivableAccountActivity;
import com.ralvador.app.pairing.old.activity.ResultActivity;
import com.ralvador.app.pairing.old.activity.ServiceProgressActivity;
import com.ralvador.app.pairing.old.activity.TakeProductActivity;
import com.ralvador.app.pairing.old.activity.TaxCreateActivity;
import com.ralvador.app.pairing.old.activity.TaxDetailActivity;
import com.ralvador.app.pairing.old.activity.TransactionFlowMainActivity;
import com.ralvador.app.pairing.old.activity.TransationCertificateActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AccountInfo;
import com.ralvador.app.pairing.old.bean.OrderDetailInfo;
import com.ralvador.app.pairing.old.bean.OrderDetailItemInfo;
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.event.OnOrderStatusChangedEvent;
import com.ralvador.app.pairing.old.event.OrderEvent;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderDetailFragment160 extends BaseOrderDetailFragment160 {
    private static final String TAG = "OrderDetailFragment";
    /**
     * One-shot flag: it is cleared just before a resume that should skip reloading, and set back
     * to true at the end of every onResume.
     */
    private boolean isNeedReload = true;
    /**
     * True only until the first onResume, which never reloads.
     */
    private boolean isFirst = true;
    private boolean isChange;
    private boolean isShowChange;
    /**
     * Set by request code 600 and never cleared, so from then on every reload copies attachments
     * from the current mInfo into the fresh data.
     */
    private boolean isChangeServiceResult = false;

    /**
     * Arguments go into a Bundle so they survive re-creation, and initChildViews reads them back;
     * OrderDetailActivity160 passes false for both flags.
     */
    public static OrderDetailFragment160 newInstance(int orderId, boolean isChange, boolean isShowChange) {
        Bundle bundle = new Bundle();
        bundle.putInt("orderId", orderId);
        bundle.putBoolean("isShowChange", isShowChange);
        bundle.putBoolean("isChange", isChange);
        OrderDetailFragment160 fragment = new OrderDetailFragment160();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initChildViews() {
        initViews(1);
        // When isShowChange is true the action bar stays hidden here, and flContainer is hidden
        // after each load.
        isShowChange = getArguments().getBoolean("isShowChange");
        isChange = getArguments().getBoolean("isChange");
        if (!isShowChange) {
            showActionBar();
        }
        setRightText("服务进度");

        // Defaults to 0, and loadData makes no request for id 0.
        orderId = getArguments().getInt("orderId", 0);

        // platformRole 1 selects the first title; any other role gets the second.
        boolean isPlatform = MyApplication.getInstance().getUserInfo().platformRole == 1;
        if (isPlatform) {
            itemService.setTitle("需求方");
        } else {
            itemService.setTitle("服务方");
        }
    }

    @Override
    public void clickRightText(View view) {
        // Ignored until the order has loaded, because the progress screen needs mInfo's order id.
        if(mInfo!=null){
            IntentManager.getInstance().setIntentTo(getContext(), ServiceProgressActivity.class,mInfo.getOrderId());
        }
    }

    @Override
    public void clickBack(View view) {
        getActivity().finish();
    }

    @Override
    protected void loadData() {
        if (orderId == 0) {
            return;
        }

        // isChange picks the change-details endpoint over the plain one; both yield an OrderEntity
        // that is handled the same way.
        HttpService service = RetrofitManager.getInstance().create(HttpService.class);
        (isChange ? service.getOrderChangeDetails(orderId) : service.getOrderDetails(orderId))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<OrderEntity>(true, this) {
                    @Override
                    public void onSuccess(Root<OrderEntity> root) {
                        OrderEntity entity = root.getData();
                        // Runs before setUpViews so the new entity is drawn with the locally
                        // edited attachments already copied in.
                        if (isChangeServiceResult && mInfo != null) {
                            replayServiceResult(entity);
                        }
                        setUpViews(entity);
                        //变更展示 隐藏tab
                        if (isShowChange) {
                            // Applied after setUpViews on every load, so the container ends up
                            // hidden whatever setUpViews did.
                            flContainer.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 将当前的服务结果附件设置到新加载的数据中
     */
    private void replayServiceResult(OrderEntity entity) {
        // Pairs entries only by position, detail i with detail i and item j with item j; a null
        // list or size mismatch at either level silently skips that level. Example: 2 details with
        // 3 items each copy 6 attachment lists, but if the server now returns 3 details nothing is
        // copied.
        List<OrderDetailInfo> list = entity.getOrderDetail();
        List<OrderDetailInfo> list2 = mInfo.getOrderDetail();
        if (list != null && list2 != null && list.size() == list2.size()) {
            Log.e(TAG, "111:" + list.size() + "," + list2.size());
            for (int i = 0; i < list.size(); i++) {
                OrderDetailInfo orderDetailInfo = list.get(i);
                OrderDetailInfo orderDetailInfo1 = list2.get(i);
                List<OrderDetailItemInfo> items = orderDetailInfo.getOrderDetailItem();
                List<OrderDetailItemInfo> items2 = orderDetailInfo1.getOrderDetailItem();
                if (items != null && items2 != null && items.size() == items2.size()) {
                    for (int j = 0; j < items.size(); j++) {
                        items.get(j).setServiceResultAttachment(items2.get(j).getServiceResultAttachment());
                        Log.e(TAG, "333:" + items.get(j).getServiceResultAttachment() + "," + items.get(j).getServiceResultAttachment());
                    }
                    Log.e(TAG, "222:" + items.size() + "," + items2.size());
                }
            }
        }
    }

    /**
     * Any posted status change reloads the whole order on the main thread; the event's contents
     * are not checked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderStatusChangedEvent(OnOrderStatusChangedEvent event) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivableAccountChangedEvent(OrderEvent.ReceivableAccountChangedEvent event) {
        AccountInfo info = event.accountInfo;
        if (mInfo != null && info != null) {
            // Cleared before the request so the next onResume skips its reload; if the request
            // fails, mInfo keeps its old account.
            isNeedReload = false;
            HttpService service = RetrofitManager.getInstance().create(HttpService.class);
            service.modifyOrderBankAccount(orderId, info.getBankAccountId())
                    .compose(ProgressTransformer.applyProgressBar(getContext()))
                    .compose(new HttpTransformer<>(this))
                    .subscribe(new HttpObserver<String>(this) {
                        @Override
                        public void onSuccess(Root<String> root) {
                            // The account fields are copied into mInfo and the screen redrawn
                            // locally only after the server accepts the change, without a fresh
                            // load.
                            mInfo.setAccountName(info.accountName);
                            mInfo.setDepositBank(info.getDepositBank());
                            mInfo.setAccountNumber(info.getAccountNumber());
                            mInfo.setAccountDesc(info.getAccountDesc());
                            mInfo.setBankAccountId(info.getBankAccountId());
                            setUpViews(mInfo);
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume:" + isNeedReload + "," + isFirst);
        // onActivityResult runs before onResume, so a flag cleared there suppresses exactly this
        // reload. Example: returning with code 700 sets isNeedReload to false, no reload happens,
        // and it is reset to true for the next resume.
        if (isNeedReload && !isFirst) {
            loadData();
        }
        isFirst = false;
        isNeedReload = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that were not RESULT_OK or carry no data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 600: {
                    // tabIndex picks the tab fragment, which is cast to OrderProductFragment160,
                    // and index picks the row inside it.
                    Bundle b = data.getBundleExtra("b");
                    int index = b.getInt("index");
                    int tabIndex = b.getInt("tabIndex");
                    ((OrderProductFragment160) fragments.get(tabIndex)).setServiceResultAttachment(index, (List) b.getSerializable("list"));
                    // Makes later reloads keep this attachment list through replayServiceResult.
                    isChangeServiceResult = true;
                    isNeedReload = false;
                }
                break;
                case 700: {
                    Bundle b = data.getBundleExtra("b");
                    int index = b.getInt("index");
                    int tabIndex = b.getInt("tabIndex");
                    int acceptStatus = b.getInt("acceptStatus");
                    ((OrderProductFragment160) fragments.get(tabIndex)).setAcceptStatus(index, acceptStatus);
                    isNeedReload = false;
                }
                break;
                case 800: {
                    // Unlike 600 and 700, these values come as plain extras that default to 0, and
                    // isNeedReload stays true, so the following resume reloads the order.
                    int index = data.getIntExtra("index", 0);
                    int tabIndex = data.getIntExtra("tabIndex", 0);
                    ((OrderProductFragment160) fragments.get(tabIndex)).toServiceResult(index);
                }
                break;
            }
        }
    }

    @OnClick({R.id.item_protocol, R.id.item_service, R.id.item_product, R.id.item_company_service_ticket, R.id.item_shui_pz, R.id.item_pay_status, R.id.item_pay_type, R.id.item_comments_status,
            R.id.item_order_change_record, R.id.item_cancel_acceptance, R.id.item_cancel_order, R.id.item_shoukuan_account, R.id.item_zhunru_detail})
    @Override
    public void onClick(View view) {
        // super runs first, even before mInfo is loaded; every case below needs mInfo.
        super.onClick(view);
        if (mInfo == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.item_cancel_order:
                // cancelSource 1 picks the first label, any other value the second.
                ResultActivity.start(getContext(), "查看", mInfo.getCancelSource() == 1 ? "服务方申请取消" : "需求方申请取消", mInfo.getCancelTime(), mInfo.getCancelRemark());
                break;
            case R.id.item_service:
                // Unlike item_zhunru_detail, this row opens the detail even when agreementId is 0.
                IntentManager.getInstance().setIntentTo(getContext(), AdmitDetailActivity.class, mInfo.getAgreementId());
                break;
            case R.id.item_zhunru_detail:
                if (mInfo.getAgreementId() == 0) {
                    ToastUtils.show("请先选择服务方");
                } else {
                    IntentManager.getInstance().setIntentTo(getContext(), AdmitDetailActivity.class, mInfo.getAgreementId());
                }
                break;
            case R.id.item_pay_type:
                // Only tradeChannel 1 opens the certificate screen; other values ignore the tap.
                if (mInfo.getTradeChannel() == 1) {
                    TransationCertificateActivity.start(getContext(), mInfo.getOrderId(), 1);
                }
                break;
            case R.id.item_pay_status:
                TransactionFlowMainActivity.start(getContext(), mInfo.getOrderId(), 1);
                break;
            case R.id.item_order_change_record:
                OrderChangeRecordActivity.start(getContext(), mInfo.getOrderId());
                break;
            case R.id.item_product:
                // Products named by this fixed string open no product screen.
                if (!TextUtils.equals("通用产品名", mInfo.getProductName())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ids", mInfo.getSignupProductIds());
                    TakeProductActivity.start(getActivity(), String.valueOf(mInfo.getOrderId()), mInfo.getSignupProductIds(), null, false);
                }
                break;
            case R.id.item_protocol:
                AssociationAgreementActivity.start(getContext(), mInfo);
                break;
            case R.id.item_company_service_ticket:
                // Without an invoice, creation is allowed only when exactly one of "platformRole
                // is 1" and "serviceTaxType is 3" holds. Example: role 1 with tax type 2 may
                // create, role 1 with tax type 3 may not, another role with tax type 3 may;
                // request code 500.
                if (mInfo.getInvoiceStatus() == 1) {
                    IntentManager.getInstance().setIntentTo(getContext(), InvoiceDetailActivity.class, mInfo.getOrderId());
                } else {
                    boolean isPlatform = MyApplication.getInstance().getUserInfo().platformRole == 1;
                    boolean isPe = mInfo.getServiceTaxType() == 3;
                    if (!isPe && isPlatform || isPe && !isPlatform) {
                        IntentManager.getInstance().setIntentTo(getContext(), InvoiceCreateActivity.class, mInfo.getOrderId(), 500);
                    }
                }
                break;
            case R.id.item_shui_pz:
                // Only platformRole 2 may create a tax record; other roles get no response until
                // taxPaymentStatus is 1.
                if (mInfo.getTaxPaymentStatus() == 1) {
                    IntentManager.getInstance().setIntentTo(getContext(), TaxDetailActivity.class, mInfo.getOrderId());
                } else {
                    boolean isSp = MyApplication.getInstance().getUserInfo().platformRole == 2;
                    if (isSp) {
                        IntentManager.getInstance().setIntentTo(getContext(), TaxCreateActivity.class, mInfo.getOrderId(), 500);
                    }
                }
                break;
            case R.id.item_comments_status:
                // Role 1 always gets the read-only appraisal view; other roles write an appraisal
                // until appraiseStatus is 1 and view it afterwards.
                boolean isPlatform = MyApplication.getInstance().getUserInfo().platformRole == 1;
                boolean isCommented = mInfo.getAppraiseStatus() == 1;
                if (isPlatform) {
                    IntentManager.getInstance().setIntentTo(getContext(), AppraiseShowActivity.class, mInfo.getOrderId());
                } else {
                    if (!isCommented) {
                        IntentManager.getInstance().setIntentTo(getContext(), AppraiseActivity.class, mInfo.getOrderId());
                    } else {
                        IntentManager.getInstance().setIntentTo(getContext(), AppraiseShowActivity.class, mInfo.getOrderId());
                    }
                }
                break;
            case R.id.item_shoukuan_account:
                //平台角色为1且未付款时才能选择收款账户
                isPlatform = MyApplication.getInstance().getUserInfo().platformRole == 1;
                if (isPlatform && mInfo.getPaymentStatus() == 0) {
                    ReceivableAccountActivity.start(getContext(), true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isRegisterEventBus() {
        // Answers true; the two @Subscribe handlers only receive events while the fragment is
        // registered on the EventBus.
        return true;
    }
}
