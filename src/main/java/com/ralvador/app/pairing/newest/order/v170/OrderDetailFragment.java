/*
 * Shows one order's details and lets the user act on it, using either an order passed in when the
 * fragment is created or one fetched by id from the change-details or v2 detail endpoint. Both
 * paths end in setUpViewsWithData, which hands the entity to the base class's setUpViews. After
 * the first resume, every later onResume refetches unless isNeedReload was cleared; flows that
 * already patched the screen locally (activity results, a bank-account change) clear it. Taps are
 * routed by view id in onClick to other screens or dialogs. Reviewer and review-mode edits update
 * mInfo first and then send the whole review config through modifyReviewConfig.
 */
package com.ralvador.app.pairing.newest.order.v170;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.entity.OrderDetailItemDetails;
import com.ralvador.app.pairing.newest.ui.activity.InvoiceInfoActivity;
import com.ralvador.app.pairing.newest.widget.dialog.AuditPolicyDialog;
import com.ralvador.app.pairing.newest.widget.dialog.ChooseReviewPersonDialog;
import com.ralvador.app.pairing.old.activity.AdmitDetailActivity;
import com.ralvador.app.pairing.old.activity.AppraiseActivity;
import com.ralvador.app.pairing.old.activity.AppraiseShowActivity;
import com.ralvador.app.pairing.old.activity.AssociationAgreementActivity;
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
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.bean.SubInfo;
import com.ralvador.app.pairing.old.event.OnOrderStatusChangedEvent;
import com.ralvador.app.pairing.old.event.OrderEvent;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.Callback;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderDetailFragment extends BaseOrderDetailFragment {
    private static final String TAG = "OrderDetailFragment";

    /**
     * Order passed in through arguments; while it is non-null, loadData never makes a request, so
     * the screen shows only this snapshot.
     */
    private OrderEntity orderInfoParametes;

    /**
     * When true, the action bar is not shown, the adapter is told via setIsShowChange, and
     * flContainer is hidden after every bind.
     */
    private boolean isShowChange;
    /**
     * Cleared by flows that have already updated the screen, so the next onResume skips one
     * reload; onResume sets it back to true every time.
     */
    private boolean isNeedReload = true;
    /**
     * Makes the first onResume skip loadData, so only later resumes refetch.
     */
    private boolean isFirst = true;

    /**
     * Chooses getOrderChangeDetails over getOrderDetailsV2 in loadData.
     */
    private boolean isChange;//是否是变更的的订单

    /**
     * Set by the 600 activity result; from then on, each bind copies service-result attachments
     * from mInfo into the newly fetched entity. Nothing here sets it back to false.
     */
    private boolean isChangeServiceResult = false;

    /**
     * No "orderInfo" argument is stored, so loadData fetches by this id; an id of 0 makes loadData
     * do nothing.
     */
    public static OrderDetailFragment newInstance(int orderId, boolean isChange, boolean isShowChange) {
        Bundle args = new Bundle();
        args.putInt("orderId", orderId);
        args.putBoolean("isShowChange", isShowChange);
        args.putBoolean("isChange", isChange);
        OrderDetailFragment fragment = new OrderDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No "orderId" is stored, so orderId reads as 0, and loadData returns early because the entity
     * is present.
     */
    public static OrderDetailFragment newInstance(OrderEntity orderEntity, boolean isChange, boolean isShowChange) {
        Bundle args = new Bundle();
        args.putSerializable("orderInfo", orderEntity);
        args.putBoolean("isShowChange", isShowChange);
        args.putBoolean("isChange", isChange);
        OrderDetailFragment fragment = new OrderDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initChildViews() {
        // The views are initialised before any bind below, because setUpViewsWithData touches the
        // adapter and flContainer.
        initViews(1);
        isShowChange = getArguments().getBoolean("isShowChange");
        isChange = getArguments().getBoolean("isChange");
        orderInfoParametes = (OrderEntity) getArguments().getSerializable("orderInfo");
        // Binding the passed entity here happens before orderId is read; loadData then leaves this
        // data in place.
        if (orderInfoParametes != null) {
            setUpViewsWithData(orderInfoParametes);
        }

        if (!isShowChange) {
            showActionBar();
        }
        setRightText("服务进度");
        orderId = getArguments().getInt("orderId", 0);

        // A platformRole of 1 gives itemService one title; any other role gives the other title.
        boolean isServiceSide = MyApplication.getInstance().getUserInfo().platformRole == 1;

        if (isServiceSide) {
            itemService.setTitle("需求方");
        } else {
            itemService.setTitle("服务方");
        }

    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public void clickRightText(View v) {
        // Does nothing until an order has been bound into mInfo.
        if (mInfo != null) {
            IntentManager.getInstance().setIntentTo(getContext(), ServiceProgressActivity.class, mInfo.getOrderId());
        }
    }

    @Override
    public void clickBack(View v) {
        getActivity().finish();
    }

    @Override
    protected void loadData() {
        // A passed-in entity turns off every refetch, including those from onResume and
        // status-change events.
        if (orderInfoParametes != null) {
            return;
        }

        if (orderId != 0) {
            HttpService service = RetrofitManager.getInstance().create(HttpService.class);
            (isChange ? service.getOrderChangeDetails(orderId) : service.getOrderDetailsV2(orderId))
                    .compose(new HttpTransformer<>(this))
                    .subscribe(new HttpObserver<OrderEntity>(true, this) {
                        @Override
                        public void onSuccess(Root<OrderEntity> root) {
                            OrderEntity orderInfoEntity = root.getData();
                            setUpViewsWithData(orderInfoEntity);
                        }
                    });
        }
    }

    private void setUpViewsWithData(OrderEntity orderInfoEntity) {
        orderProductItemAdapter.setIsShowChange(isShowChange);
        // Runs before setUpViews so that it reads mInfo as it stood before this bind. This keeps
        // attachments that were edited locally (result 600) when fresh server data arrives.
        if (isChangeServiceResult && mInfo != null) {
            replayServiceResult(orderInfoEntity);
        }
        setUpViews(orderInfoEntity);
        if (isShowChange) {
            flContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Copies attachments by position from mInfo's items into the new entity's items. For example,
     * with 3 items on each side, new item i gets old item i's attachment. If either list is null
     * or the sizes differ (say 3 against 4), nothing is copied and the server's attachments stay.
     */
    private void replayServiceResult(OrderEntity orderInfoEntity) {
        List<OrderDetailItemDetails> list = orderInfoEntity.getOrderDetailItem();

        List<OrderDetailItemDetails> list1 = mInfo.getOrderDetailItem();

        if (list != null && list1 != null && list.size() == list1.size()) {
            Log.e(TAG, "111:" + list.size() + "," + list1.size());
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setServiceResultAttachment(list1.get(i).getServiceResultAttachment());

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderStatusChangedEvent(OnOrderStatusChangedEvent event) {
        // Refetches under the same conditions as loadData: no passed entity and a non-zero
        // orderId.
        loadData();
    }

    /**
     * 收款账号更改
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivableAccountChangedEvent(OrderEvent.ReceivableAccountChangedEvent event) {
        // The chosen account arrives by event. Clearing isNeedReload makes the following onResume
        // skip its refetch, so the screen is not redrawn before the change request completes.
        final AccountInfo accountInfo = event.accountInfo;
        if (mInfo != null && accountInfo != null) {
            isNeedReload = false;
            RetrofitManager.getInstance().create(HttpService.class)
                    .modifyOrderBankAccount(mInfo.getOrderId(), accountInfo.getBankAccountId())
                    .compose(ProgressTransformer.applyProgressBar(getContext()))
                    .compose(new HttpTransformer<>(this))
                    .subscribe(new HttpObserver<String>(this) {
                        @Override
                        public void onSuccess(Root<String> root) {
                            // Only after the server accepts the change are these five fields
                            // copied into mInfo and the views redrawn from it, without a refetch.
                            // If the request fails, mInfo is left as it was.
                            mInfo.setAccountName(accountInfo.accountName);
                            mInfo.setDepositBank(accountInfo.getDepositBank());
                            mInfo.setAccountNumber(accountInfo.getAccountNumber());
                            mInfo.setAccountDesc(accountInfo.getAccountDesc());
                            mInfo.setBankAccountId(accountInfo.getBankAccountId());
                            setUpViews(mInfo);
                        }

                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume:" + isNeedReload + "," + isFirst);
        // Trace: first resume has isFirst true, so no load. A later resume with isNeedReload true
        // loads. After a 700 or 600 result, isNeedReload is false, so that one resume skips and
        // the flag is reset to true for the next.
        if (isNeedReload && !isFirst) {
            loadData();
        }

        isFirst = false;
        isNeedReload = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are handled. Android delivers them before
        // onResume, which is why clearing isNeedReload here suppresses the reload on the return to
        // this screen.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // Request 800 forwards tabIndex (default 0) to toServiceResult.
                case 800:
                    int parentposition = data.getIntExtra("index", 0);
                    int tabIndex = data.getIntExtra("tabIndex", 0);
                    toServiceResult(tabIndex);
                    break;
                case 700:
                    Bundle b = data.getBundleExtra("b");
                    // For 700 the values sit inside the "b" bundle. The adapter's accept status
                    // for that index is patched directly instead of refetching.
                    parentposition = b.getInt("index");
                    tabIndex = b.getInt("tabIndex");
                    orderProductItemAdapter.setAcceptStatus(parentposition, b.getInt("acceptStatus"));
                    isNeedReload = false;
                    break;
                case 600:
                    b = data.getBundleExtra("b");
                    tabIndex = b.getInt("tabIndex");
                    // For 600 the attachment list for tabIndex is put into the adapter.
                    // isChangeServiceResult ensures later refetches carry these attachments over
                    // through replayServiceResult.
                    orderProductItemAdapter.setServiceResultAttachment(tabIndex, (List) b.getSerializable("list"));
                    isChangeServiceResult = true;
                    isNeedReload = false;
                    break;
            }
        }
    }

    @OnClick({R.id.item_protocol, R.id.item_review_style, R.id.item_first_reviewer, R.id.item_second_reviewer
            , R.id.item_service, R.id.item_product, R.id.item_company_service_ticket, R.id.item_shui_pz
            , R.id.item_comments_status, R.id.item_shoukuan_account, R.id.item_order_change_record
            , R.id.item_cancel_order, R.id.item_zhunru_detail, R.id.item_cancel_acceptance
            , R.id.item_pay_status, R.id.item_pay_type})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick always runs first; the order-specific actions below need a bound order.
        if (mInfo == null) {
            return;
        }
        int viewId = v.getId();
        switch (viewId) {
            case R.id.item_comments_status://评论状态
                boolean isServiceSide = MyApplication.getInstance().getUserInfo().platformRole == 1;
                boolean isChecked = mInfo.getAppraiseStatus() == 1;
                // platformRole 1 always opens the read-only appraisal view. Other roles see it
                // when appraiseStatus is 1 and otherwise get the appraisal form.
                if (isServiceSide) {
                    IntentManager.getInstance().setIntentTo(getContext(), AppraiseShowActivity.class, mInfo.getOrderId());
                } else {
                    if (isChecked) {
                        IntentManager.getInstance().setIntentTo(getContext(), AppraiseShowActivity.class, mInfo.getOrderId());
                    } else {
                        IntentManager.getInstance().setIntentTo(getContext(), AppraiseActivity.class, mInfo.getOrderId());
                    }

                }
                break;
            case R.id.item_shoukuan_account://收款账号
                isServiceSide = MyApplication.getInstance().getUserInfo().platformRole == 1;
                // The account can be changed only when platformRole is 1 and paymentStatus is 0;
                // the result comes back via onReceivableAccountChangedEvent.
                if (isServiceSide && mInfo.getPaymentStatus() == 0) {
                    ReceivableAccountActivity.start(getContext(), true);
                }
                break;
            case R.id.item_order_change_record://订单变更
                OrderChangeRecordActivity.start(getContext(), mInfo.getOrderId());
                break;
            case R.id.item_cancel_order://取消订单
                // cancelSource 1 selects the first label; any other value selects the second.
                ResultActivity.start(getContext(), "查看", mInfo.getCancelSource() == 1 ? "服务方申请取消" : "需求方申请取消", mInfo.getCancelTime(), mInfo.getCancelRemark());
                break;
            case R.id.item_zhunru_detail://准入细节
                // An agreementId of 0 shows a toast and stops instead of opening the admit detail.
                if (mInfo.getAgreementId() == 0) {
                    ToastUtils.show("请先选择服务方");
                    return;
                }
                IntentManager.getInstance().setIntentTo(getContext(), AdmitDetailActivity.class, mInfo.getAgreementId());
                break;
            case R.id.item_shui_pz://税票凭证
                // taxPaymentStatus 1 shows the existing detail. Otherwise only platformRole 2 can
                // open the create screen, with request code 500; other roles get no action.
                if (mInfo.getTaxPaymentStatus() == 1) {
                    IntentManager.getInstance().setIntentTo(getContext(), TaxDetailActivity.class, mInfo.getOrderId());
                } else {
                    boolean isDemandSide = MyApplication.getInstance().getUserInfo().platformRole == 2;
                    if (isDemandSide) {
                        IntentManager.getInstance().setIntentTo(getContext(), TaxCreateActivity.class, mInfo.getOrderId(), 500);
                    }
                }
                break;
            case R.id.item_company_service_ticket://公司开票信息
                // invoiceStatus 1 opens mode 3. Otherwise mode 1 opens when exactly one of these
                // holds: serviceTaxType is 3, or platformRole is 1. For example, type 3 with role
                // 2 opens it, while type 3 with role 1 does nothing.
                if (mInfo.getInvoiceStatus() == 1) {
                    InvoiceInfoActivity.start(getContext(), mInfo.getOrderId(), 3);
                } else {
                    isServiceSide = MyApplication.getInstance().getUserInfo().platformRole == 1;
                    boolean isServiceTaxType = mInfo.getServiceTaxType() == 3;
                    if (!isServiceTaxType && isServiceSide) {
                        InvoiceInfoActivity.start(getContext(), mInfo.getOrderId(), 1);
                    } else if (isServiceTaxType && !isServiceSide) {
                        InvoiceInfoActivity.start(getContext(), mInfo.getOrderId(), 1);
                    }
                }

                break;
            case R.id.item_pay_type://付款凭证
                // Opens only when tradeChannel is 1.
                if (mInfo.getTradeChannel() == 1) {
                    TransationCertificateActivity.start(getContext(), mInfo.getOrderId(),1);
                }
                break;
            case R.id.item_pay_status://交易凭证
                TransactionFlowMainActivity.start(getContext(), mInfo.getOrderId(), 1);
                break;
            case R.id.item_first_reviewer://初审人
                // The dialog starts with the current pre-review ids selected. An empty selection
                // is ignored, and mInfo and the label stay unchanged.
                ChooseReviewPersonDialog dialog1 = new ChooseReviewPersonDialog((BaseActivity) getActivity(), mInfo.getPreReviewUserIds());
                dialog1.setOnSubUserChangedCallback(new CallBack<List<SubInfo>>() {
                    @Override
                    public void onCallBack(List<SubInfo> result) {
                        if (result.isEmpty()) return;
                        int size = result.size();
                        // The label is the first nickname alone for one user. For three users it
                        // is the first nickname plus the " 等3个" suffix.
                        String selectedUsers = result.get(0).getNickName() +
                                (size == 1 ? "" : " 等" + size + "个");
                        String ids = getUserIds(result);
                        // mInfo is updated before modifyReviewConfig because that request reads
                        // the ids from mInfo.
                        mInfo.setPreReviewUserIds(ids);
                        mInfo.setPreReviewUserNames(selectedUsers);
                        itemFirstReviewer.setStatus(selectedUsers);
                        modifyReviewConfig();
                    }
                });
                dialog1.show();
                break;
            case R.id.item_second_reviewer://复审人
                // Same flow as the first reviewer, but it edits the review user ids and names.
                dialog1 = new ChooseReviewPersonDialog((BaseActivity) getActivity(), mInfo.getReviewUserIds());
                dialog1.setOnSubUserChangedCallback(new CallBack<List<SubInfo>>() {
                    @Override
                    public void onCallBack(List<SubInfo> result) {
                        if (result.isEmpty()) return;
                        int size = result.size();
                        String selectedUsers = result.get(0).getNickName()
                                + (size == 1 ? "" : " 等" + size + "个");
                        String ids = getUserIds(result);
                        mInfo.setReviewUserIds(ids);
                        mInfo.setReviewUserNames(selectedUsers);
                        itemSecondReviewer.setStatus(selectedUsers);
                        modifyReviewConfig();
                    }
                });
                dialog1.show();
                break;
            case R.id.item_protocol://协议
                AssociationAgreementActivity.start(getContext(), mInfo);
                break;
            case R.id.item_review_style://初审/复审
                new AuditPolicyDialog(getContext(), mInfo.getReviewMode(), new Callback<Integer>() {
                    @Override
                    public void callback(Integer result) {
                        // The chosen mode is applied to mInfo through setAuditPolicyPos before the
                        // request, which reads getReviewMode from mInfo.
                        setAuditPolicyPos(mInfo, result);
                        modifyReviewConfig();
                    }
                }).show();
                break;
            case R.id.item_service://服务方
                IntentManager.getInstance().setIntentTo(getContext(), AdmitDetailActivity.class, mInfo.getAgreementId());
                break;
            case R.id.item_product://产品名称
                // Skipped when the product name equals the literal generic-name string.
                if (!TextUtils.equals("通用产品名", mInfo.getProductName())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ids", mInfo.getSignupProductIds());
                    TakeProductActivity.start(getActivity(), String.valueOf(mInfo.getOrderId()),
                            mInfo.getSignupProductIds(), null, false);
                }
                break;
        }
    }

    private void modifyReviewConfig() {
        // Sends the full review config read from mInfo, so callers must set the changed field
        // first. On failure, mInfo and the visible labels keep the local edit, because they were
        // changed before the call.
        RetrofitManager.getInstance().create(HttpService.class)
                .modifyReviewConfig(mInfo.getOrderId(), mInfo.getReviewMode(),
                        mInfo.getPreReviewUserIds(), mInfo.getReviewUserIds(), mInfo.getIsFillQuestionnaire()
                        , mInfo.getIsDistributionQuestion())
                .compose(ProgressTransformer.applyProgressBar(getContext()))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> root) {
                        ToastUtils.show("修改成功");
                    }
                });
    }


}
