/*
 * Drives a screen for creating, editing, copying, changing or bookkeeping one order, held in a
 * single OrderEntity that every picker, dialog and returned activity result writes into before
 * calling setUpViews to redraw. Arguments from one of three factories are read in initChildViews,
 * which fixes the mode number in type and picks the title. loadData then either shows the entity
 * at hand, fetches the order by id, or hands an empty item list to the adapter. The submit buttons
 * run createOrder, which copies the entity through Gson into an OrderCreateRequest, validates it,
 * and returns null after a toast on the first failed rule; the caller then posts the request to
 * the endpoint that matches its button. Request codes passed when onClick opens a screen route
 * each result in onActivityResult back to the same field.
 */
package com.ralvador.app.pairing.newest.order.v170;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import butterknife.OnClick;

import com.google.gson.Gson;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.entity.ChooseCompanyEntity;
import com.ralvador.app.pairing.newest.entity.OrderDetailItem;
import com.ralvador.app.pairing.newest.entity.OrderDetailItemDetails;
import com.ralvador.app.pairing.newest.ui.activity.ChooseCompanyActivity;
import com.ralvador.app.pairing.newest.ui.activity.RelationUndertakerOrderActivity;
import com.ralvador.app.pairing.newest.ui.activity.UploadFileActivity;
import com.ralvador.app.pairing.newest.widget.CurrentClickableSpan;
import com.ralvador.app.pairing.newest.widget.dialog.AuditPolicyDialog;
import com.ralvador.app.pairing.newest.widget.dialog.ChooseReviewPersonDialog;
import com.ralvador.app.pairing.newest.widget.dialog.OrderConfirmDialog;
import com.ralvador.app.pairing.old.activity.AdmitChooseActivity;
import com.ralvador.app.pairing.old.activity.AdmitDetailActivity;
import com.ralvador.app.pairing.old.activity.ReceivableAccountActivity;
import com.ralvador.app.pairing.old.activity.TakeProductActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AccountInfo;
import com.ralvador.app.pairing.old.bean.AdmitChooseInfo;
import com.ralvador.app.pairing.old.bean.AttachmentListInfo;
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.bean.ProductChooseInfo;
import com.ralvador.app.pairing.old.bean.SubInfo;
import com.ralvador.app.pairing.old.dialog.ListChooseDialog;
import com.ralvador.app.pairing.old.event.OrderEvent;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.AOSUtils;
import com.ralvador.app.pairing.old.tools.AndroidUtil;
import com.ralvador.app.pairing.old.tools.Callback;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.MathUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.DataPickerUtil;
import com.ralvador.app.pairing.old.view.SingleOptionsPicker;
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
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The mode comes from type: 3 when opened from an admission choice, 4 for a change, and 5 and 6
 * for the two service order kinds titled in initChildViews. Any other value falls through to plain
 * create or edit, depending on whether orderId is 0.
 */
public class OrderCreateFragment extends BaseOrderDetailFragment {

    private static final String TAG = "OrderCreateFragment";

    /**
     * 变更编辑 type=4
     */
    public static OrderCreateFragment newInstance(OrderEntity info, boolean isCopy, int type) {
        // Passing the whole entity lets initChildViews take orderId from it and lets loadData show
        // it without a fetch. When isCopy is true, setUpViewsWithData later zeroes the id.
        Bundle bundle = new Bundle();
        OrderCreateFragment fragment = new OrderCreateFragment();
        bundle.putSerializable("info", info);
        bundle.putInt("type", type);
        bundle.putBoolean("isCopy", isCopy);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only the id is stored here, so loadData fetches the order: from the bookkeeping endpoint
     * when type is 6 and from the V2 detail endpoint otherwise.
     */
    public static OrderCreateFragment newInstance(int orderId, boolean isCopy, int type) {
        Bundle bundle = new Bundle();
        OrderCreateFragment fragment = new OrderCreateFragment();
        bundle.putInt("orderId", orderId);
        bundle.putInt("type", type);
        bundle.putBoolean("isCopy", isCopy);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores an admission choice under the key "in". No type or isCopy is stored, so they read
     * back as 0 and false. initChildViews then forces type to 3, creates a blank entity and
     * applies the agreement through buildAgreement.
     */
    public static OrderCreateFragment newInstance(AdmitChooseInfo info) {
        Bundle bundle = new Bundle();
        OrderCreateFragment fragment = new OrderCreateFragment();
        bundle.putSerializable("in", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    /**
     * 0 means a new order. It is set from the arguments, or from the passed entity's id when there
     * is one.
     */
    private int orderId;
    /**
     * The single working copy of the order. Pickers, dialogs and returned results mutate it, and
     * createOrder serialises it; setUpViewsWithData replaces it wholesale after a fetch.
     */
    private OrderEntity info;
    private AdmitChooseInfo admitChooseInfo;

    /**
     * Index last chosen in the tax service picker, reused as that picker's initial selection.
     */
    private int choosePosition;

    /**
     * Set by buildAgreement from the chosen agreement, or by setUpViewsWithData from a loaded
     * order.
     */
    private String signupProductIds; // 关联报名的产品Ids

    /**
     * Service shop of the agreement currently applied. buildAgreement compares an incoming
     * agreement against it to skip re-applying the same shop.
     */
    private Integer serviceShopId;
    /**
     * Order picked as the parent under request 1000. It is kept so that reopening the picker can
     * preselect it.
     */
    private OrderEntity parentOrder;

    private boolean isCopy;
    /**
     * True when the logged-in user's platformRole is 1.
     */
    private boolean isProxy;

    @Override
    protected void initChildViews() {
        // Arguments are read before anything else because both initViews and the title depend on
        // type.
        isCopy = getArguments().getBoolean("isCopy");
        orderId = getArguments().getInt("orderId", 0);
        info = (OrderEntity) getArguments().getSerializable("info");
        // An entity passed in wins over the orderId argument.
        if (info != null) {
            orderId = info.getOrderId();
        }
        type = getArguments().getInt("type");
        admitChooseInfo = (AdmitChooseInfo) getArguments().getSerializable("in");

        // An admission choice overrides whatever type was passed.
        if (admitChooseInfo != null) {
            type = 3;
        }

        // Only a brand-new order gets a blank entity here. An id without an entity leaves info
        // null until loadData's fetch arrives, and onClick drops taps until then.
        if (orderId == 0 && info == null) {
            info = new OrderEntity();
        }

        initViews(type);

        showActionBar();
        // Modes 4, 5 and 6 have fixed titles. Every other mode is titled as edit or create,
        // depending on whether an id exists.
        if (type == 4) {
            setTitle("变更订单");
        } else if (type == 5) {
            setTitle("代建服务订单编辑");
        } else if (type == 6) {
            setTitle("创建记账式服务订单");
        } else {
            if (orderId != 0) {
                setTitle("编辑订单");
            } else {
                setTitle("创建订单");
            }
        }


        isProxy = MyApplication.getInstance().getUserInfo().platformRole == 1;

        // Typing into the tax service field writes straight into the entity, so the text reaches
        // createOrder's JSON copy without a separate read.
        etShuiServiceContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                info.setTaxServiceName(s.toString());
            }
        });

        // Applied last, after initViews, because buildAgreement ends by calling setUpViews.
        if (admitChooseInfo != null) {
            OrderCreateFragment.this.buildAgreement(admitChooseInfo);
        }
    }

    /**
     * Sums the detail amount and the settlement amount over every detail item. Each total is
     * divided by 100.0 to two places before formatting, so 12345 displays as 123.45.
     */
    private void computePrice() {
        long price = 0, six = 0;
        for (OrderDetailItemDetails a : info.getOrderDetailItem()) {
            Log.e(TAG, "getOrderDetailAmount:" + a.getOrderDetailAmount());
            price += a.getOrderDetailAmount();
            six += a.getOrderDetailSettlementAmount();
        }

        // Only a change (type 4) of an order whose status is 6 shows both the order total and the
        // actual settlement total. Each is built as a dark grey label, a red currency sign and a
        // larger red figure. Every other case shows just the order total as HTML from
        // convertDecimalStrings.
        if (type == 4 && info.getOrderStatus() == 6) {
            SpanUtils spanUtils = new SpanUtils();

            spanUtils.append("订单总额").setForegroundColor(Color.parseColor("#333333")).setFontSize(10, true).setClickSpan(new CurrentClickableSpan());
            spanUtils.append("￥").setForegroundColor(Color.parseColor("#F31F1F")).setFontSize(10, true).setClickSpan(new CurrentClickableSpan());
            spanUtils.append(StringUtils.convertDecimalTwo(Double.parseDouble(MathUtils.div(price, 100.0, 2)))).setForegroundColor(Color.parseColor("#F31F1F")).setFontSize(17, true).setClickSpan(new CurrentClickableSpan());
            tvTotalTitle.setText(spanUtils.create());


            SpanUtils spanUtils2 = new SpanUtils();
            spanUtils2.append("实际结算金额").setForegroundColor(Color.parseColor("#333333")).setFontSize(10, true).setClickSpan(new CurrentClickableSpan());
            spanUtils2.append("￥").setForegroundColor(Color.parseColor("#F31F1F")).setFontSize(10, true).setClickSpan(new CurrentClickableSpan());
            spanUtils2.append(StringUtils.convertDecimalTwo(Double.parseDouble(MathUtils.div(six, 100.0, 2)))).setForegroundColor(Color.parseColor("#F31F1F")).setFontSize(17, true).setClickSpan(new CurrentClickableSpan());
            tvTotalPrice.setText(spanUtils2.create());

        } else {
            tvTotalPrice.setText(Html.fromHtml(StringUtils.convertDecimalStrings(price)));
        }
        Log.e(TAG, "computePrice:" + price);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, and OK results with no data, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            switch (requestCode) {
                case 100:
                    // Request 100 carries a company for a type 6 order when isDaiLi is true, and
                    // an admission agreement otherwise. The company's name fills both the
                    // requirement and the service shop names.
                    if (type == 6 && AOSUtils.isDaiLi()) {
                        ChooseCompanyEntity entity = (ChooseCompanyEntity) data.getSerializableExtra("data");
                        info.setEntityId(entity.getEntityId());
                        info.setRequirementShopName(entity.getEnterpriseName());
                        info.setServiceShopName(entity.getEnterpriseName());
                        info.setEntityRegStatus(entity.getEntityRegStatus());
                        setUpViews(info);
                    } else {
                        buildAgreement((AdmitChooseInfo) data.getSerializableExtra("agreement"));
                    }
                    break;
                case 200: // 服务内容附件
                    // Attachments for a service item arrive in a bundle under "b", together with
                    // the tab index of their item. They go to the adapter, not to the entity.
                    Bundle bundle = data.getBundleExtra("b");
                    int tabIndex = bundle.getInt("tabIndex");
                    orderProductItemAdapter.setServiceRequirementAttachment(tabIndex, (List<AttachmentListInfo>) bundle.getSerializable("list"));
                    break;
                case 300: // 关联产品
                    // Chosen product ids are joined with commas and the trailing comma is cut, so
                    // ids 3 and 7 give "3,7". The product name shows the first product plus a
                    // count. An empty or missing list resets productIds to empty, which
                    // createOrder later sends as [0].
                    List<ProductChooseInfo> list = (List<ProductChooseInfo>) data.getSerializableExtra("list");
                    if (list != null && !list.isEmpty()) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (ProductChooseInfo block : list) {
                            stringBuilder.append(block.productId).append(",");
                        }
                        productIds = stringBuilder.subSequence(0, stringBuilder.length() - 1).toString();
                        info.setProductName(list.get(0).productName + " " + "等" + list.size() + "个");
                    } else {
                        productIds = "";
                        info.setProductName("通用产品");
                    }
                    setUpViews(info);
                    break;
                case 500:
                    // Tools are linked to the item at tabIndex, which defaults to the first item.
                    int tab = data.getIntExtra("tabIndex", 0);
                    orderProductItemAdapter.setRelationTool(tab, (List) data.getSerializableExtra("list"));
                    break;
                case 600:
                    Bundle bundle7 = data.getBundleExtra("b");
                    int tabIndex7 = bundle7.getInt("tabIndex");
                    orderProductItemAdapter.setServiceResultAttachment(tabIndex7, (List<AttachmentListInfo>) bundle7.getSerializable("list"));
                    break;
                case 1000: // 关联代建服务单
                    // A null order clears both parent fields, so the picker can also unlink a
                    // parent.
                    OrderEntity parent = (OrderEntity) data.getSerializableExtra("order");
                    if (parent == null) {
                        info.setParentOrderId(null);
                        info.setParentOrderNo(null);
                    } else {
                        info.setParentOrderNo(parent.getOrderNo());
                        info.setParentOrderId(parent.getOrderId());
                    }
                    parentOrder = parent;
                    setUpViews(info);
                    break;
                case 1001: // 上传支付凭证
                    // Requests 1001 to 1005 each replace one attachment list on the entity with
                    // whatever the upload screen returns.
                    ArrayList<AttachmentListInfo> attachmentPayList = (ArrayList<AttachmentListInfo>) data.getSerializableExtra("list");
                    info.setPayAttachmentList(attachmentPayList);
                    setUpViews(info);
                    break;
                case 1002: // 完税凭证
                    ArrayList<AttachmentListInfo> attachmentShuiList = (ArrayList<AttachmentListInfo>) data.getSerializableExtra("list");
                    info.setTaxAttachmentList(attachmentShuiList);
                    setUpViews(info);
                    break;
                case 1003: // 企业服务开票
                    ArrayList<AttachmentListInfo> attachmentWygsList = (ArrayList<AttachmentListInfo>) data.getSerializableExtra("list");
                    info.setInvoiceAttachmentList(attachmentWygsList);
                    setUpViews(info);
                    break;
                case 1004:// 上传关联协议
                    ArrayList<AttachmentListInfo> attachmentAgreementList = (ArrayList<AttachmentListInfo>) data.getSerializableExtra("list");
                    info.setAgreementAttachmentList(attachmentAgreementList);
                    setUpViews(info);
                    break;
                case 1005:// 众包模式开票
                    ArrayList<AttachmentListInfo> attachmentAgreementList5 = (ArrayList<AttachmentListInfo>) data.getSerializableExtra("list");
                    info.setManyInvoiceAttachmentList(attachmentAgreementList5);
                    setUpViews(info);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The parameter shadows the field, so this.info is the order and info is the chosen agreement.
     * The early return skips an agreement whose service shop id equals the current one; a null on
     * either side always applies it. Applying clears productIds and the product name, so products
     * chosen under the previous agreement are dropped. shopChanged is flagged when either shop
     * name differs.
     */
    private void buildAgreement(AdmitChooseInfo info) {
        Log.e(TAG, "buildAgreement:" + new Gson().toJson(info));
        if (serviceShopId == null || info.serviceShopId == null || info.serviceShopId.intValue() != serviceShopId.intValue()) {
            serviceShopId = info.serviceShopId;
        } else {
            return;
        }
        this.info.setAgreementId(info.agreementId);
        this.info.setAgreementNo(info.agreementNo);
        productIds = "";
        signupProductIds = info.signupProductIds;

        boolean shopChanged = !TextUtils.equals(info.requirementShopName, this.info.getRequirementShopName()) || !TextUtils.equals(info.serviceShopName, this.info.getServiceShopName());


        this.info.setShopChanged(shopChanged);
        this.info.setRequirementShopName(info.requirementShopName);
        this.info.setServiceShopName(info.serviceShopName);
        this.info.setProductName("");
        this.info.setSignupServiceNames(info.signupServiceNames);
        setUpViews(this.info);
    }

    /**
     * Only the start callback is used. The picked date is stored as a "yyyy-MM" string, and
     * checkMonth is given the current invoice month.
     */
    private void chooseDate() {
        DataPickerUtil dateDialog = new DataPickerUtil(getContext(), new DataPickerUtil.DataCall() {
            @Override
            public void start(Date date) {
                String s = AndroidUtil.formatDate(date, "yyyy-MM");
                info.setInvoiceTime(s);
                setUpViews(info);
            }

            @Override
            public void end(Date date) {

            }
        });
        dateDialog.checkMonth(info.getInvoiceTime());
    }

    @Override
    public void clickBack(View view) {
        getActivity().finish();
    }

    @Override
    protected void loadData() {
        // If an id and an entity are both present, the entity is shown without a fetch. If there
        // is only an id, the detail is fetched.
        if (orderId != 0) {
            if (info != null) {
                setUpViewsWithData(info);
                return;
            }
            HttpService service = RetrofitManager.getInstance().create(HttpService.class);
            (type == 6 ? service.getBookOrderDetails(orderId) : service.getOrderDetailsV2(orderId))
                    .compose(new HttpTransformer<>(this))
                    .subscribe(new HttpObserver<OrderEntity>(true, this) {
                        @Override
                        public void onSuccess(Root<OrderEntity> root) {
                            setUpViewsWithData(root.getData());
                        }
                    });
        } else {
            // A new order hands the adapter the entity's item list. This is the same list that
            // rl_add_container appends to before notifying the adapter of the insert.
            orderProductItemAdapter.setNewInstance(info.getOrderDetailItem());
        }
    }

    private void setUpViewsWithData(OrderEntity info) {
        // Replaces the working entity with the loaded one and seeds the agreement-derived fields
        // from it. productIds is also seeded from the signup product ids.
        this.info = info;
        // 复制订单时按新订单处理
        if (isCopy) {
            info.setOrderId(0);
        }
        serviceShopId = this.info.getServiceShopId();
        signupProductIds = this.info.getSignupProductIds();
        productIds = this.info.getSignupProductIds();
        setUpViews(info);
        // The service arrow is hidden in change mode, where onClick also does nothing for
        // item_service.
        itemService.setArrowVisible(type != 4);
        computePrice();
    }

    @Override
    @OnClick({R.id.item_ticket_month, R.id.item_ticket_status, R.id.iv_shui_service_arrow, R.id.item_service, R.id.item_product, R.id.item_zhunru_detail, R.id.tv_save_order, R.id.tv_create_order,
            R.id.tv_submit_change, R.id.rl_add_container, R.id.item_review_style, R.id.item_first_reviewer, R.id.item_second_reviewer, R.id.item_shoukuan_account2, R.id.item_pay_status, R.id.item_pay_type, R.id.item_shui_pz,
            R.id.item_company_service_ticket, R.id.item_company_service_ticket2, R.id.item_about_order, R.id.item_protocol2})
    public void onClick(View v) {
        super.onClick(v);
        // Every branch reads or writes info, so taps are dropped while it is still null, before a
        // fetched order arrives.
        if (info == null) return;
        switch (v.getId()) {

            case R.id.item_zhunru_detail: // 准入协议详情
                // agreementId 0 means no agreement has been chosen yet, so there is no detail to
                // open.
                if (info.getAgreementId() == 0) {
                    ToastUtils.show("请先选择服务方");
                    return;
                } else
                    IntentManager.getInstance().setIntentTo(getContext(), AdmitDetailActivity.class,
                            info.getAgreementId());
                break;
            case R.id.item_shui_pz:
                // Each upload screen gets a copy of the current list and answers under the request
                // code given here. onActivityResult maps that code back to the same entity field.
                UploadFileActivity.start(OrderCreateFragment.this.getActivity(), 1002, 1, "上传完税凭证", "完税凭证", true,
                        new ArrayList<>(info.getTaxAttachmentList()));
                break;
            case R.id.item_company_service_ticket:
                UploadFileActivity.start(OrderCreateFragment.this.getActivity(), 1003, 1, "企业服务开票",
                        "发票照片", true, new ArrayList<>(info.getInvoiceAttachmentList()));
                break;
            case R.id.item_company_service_ticket2:
                UploadFileActivity.start(OrderCreateFragment.this.getActivity(), 1005, 1, "众包模式开票",
                        "发票照片", true, new ArrayList<>(info.getManyInvoiceAttachmentList()));
                break;
            case R.id.item_about_order: // 关联代建服务单
                // A change cannot relink the parent order. Otherwise the current parent, or 0 when
                // there is none, preselects the picker.
                if (type == 4) return;
                if (parentOrder != null) {
                    RelationUndertakerOrderActivity.start(getActivity(), 1000, parentOrder);
                } else {
                    RelationUndertakerOrderActivity.start(getActivity(), 1000, 0);
                }
                break;
            case R.id.iv_shui_service_arrow:
                buildEnums();
                break;
            case R.id.item_product: // 关联产品
                // Products can be picked once an agreement exists. Without one, they can still be
                // picked for type 5 or 6 orders when isDaiLi is true. The picker receives the
                // order id, the current productIds, and the agreement id, which is null when there
                // is none.
                if (info.getAgreementId() != 0 || ((type == 6 || type == 5) && AOSUtils.isDaiLi())) {
                    Bundle bundle = new Bundle();
                    if (StringUtils.isNotEmpty(productIds)) {
                        bundle.putString("choose", productIds);
                    }
                    bundle.putString("ids", signupProductIds);
                    String id = null;
                    if (info.getAgreementId() != 0) {
                        bundle.putString("agreementId", String.valueOf(info.getAgreementId()));
                        id = String.valueOf(info.getAgreementId());
                    }
                    TakeProductActivity.start(OrderCreateFragment.this.getActivity(), String.valueOf(info.getOrderId()), productIds, id, true);
                } else {
                    ToastUtils.show("请先选择服务方");
                    return;
                }
                break;
            case R.id.tv_create_order: // 创建订单
                // createOrder has already toasted the reason when it returns null. Otherwise the
                // request is posted only after the user confirms the dialog, with change comments
                // and payment status nulled.
                OrderCreateRequest createRequest = createOrder(false);
                if (createRequest == null)
                    return;

                OrderConfirmDialog confirmDialog = new OrderConfirmDialog(getActivity(), info);
                confirmDialog.setCallBack(new Runnable() {
                    @Override
                    public void run() {
                        createRequest.setChangeComments(null);
                        createRequest.setPaymentStatus(null);
                        RetrofitManager
                                .getInstance()
                                .create(HttpService.class)
                                .modifyOrderV2(createRequest)
                                .compose(ProgressTransformer.<Root<String>>applyProgressBar(getContext()))
                                .compose(new HttpTransformer<Root<String>>(OrderCreateFragment.this))
                                .subscribe(new HttpObserver<String>(OrderCreateFragment.this) {
                                    @Override
                                    public void onSuccess(Root<String> root) {
                                        ToastUtils.show("创建成功");
                                        getActivity().finish();
                                    }
                                });
                    }
                });
                confirmDialog.show();


                break;
            case R.id.tv_save_order: // 保存订单
                // Saving a draft passes isSave true, so createOrder skips the per-item content and
                // price checks but keeps every other rule.
                OrderCreateRequest saveRequest = createOrder(true);
                if (saveRequest == null)
                    return;
                saveRequest.setPaymentStatus(null);
                RetrofitManager
                        .getInstance()
                        .create(HttpService.class)
                        .modifyOrderDraftV2(saveRequest)
                        .compose(ProgressTransformer.<Root<String>>applyProgressBar(getContext()))
                        .compose(new HttpTransformer<Root<String>>(this))
                        .subscribe(new HttpObserver<String>(this) {
                            @Override
                            public void onSuccess(Root<String> root) {
                                ToastUtils.show("保存成功");
                                getActivity().finish();
                            }
                        });
                break;
            case R.id.tv_submit_change: // 提交变更
                // Type 6 posts to the bookkeeping endpoint with change comments and review mode
                // cleared, but keeps payment status. Every other type goes through submitChanged.
                if (type == 6) {
                    OrderCreateRequest bookkeepingRequest = createOrder(false);
                    if (bookkeepingRequest == null)
                        return;
                    bookkeepingRequest.setChangeComments(null);
                    bookkeepingRequest.setReviewMode(null);
                    RetrofitManager
                            .getInstance()
                            .create(HttpService.class)
                            .modifyOrderBookkeeping(bookkeepingRequest)
                            .compose(ProgressTransformer.<Root<String>>applyProgressBar(getContext()))
                            .compose(new HttpTransformer<Root<String>>(this))
                            .subscribe(new HttpObserver<String>(this) {
                                @Override
                                public void onSuccess(Root<String> root) {
                                    ToastUtils.show("创建成功");
                                    getActivity().finish();
                                }
                            });
                } else {
                    submitChanged();
                }
                break;
            case R.id.rl_add_container:

                // A blank item marked as new is appended to the entity's list, and the adapter is
                // told of that single insert. The scroll is posted so it runs after the new row is
                // laid out. The count label and totals are then refreshed.
                OrderDetailItemDetails details = new OrderDetailItemDetails();
                details.setNew(true);
                info.getOrderDetailItem().add(details);
                orderProductItemAdapter.notifyItemInserted(info.getOrderDetailItem().size() - 1);
                rvList.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollViewParent.smoothScrollTo(0, Integer.MAX_VALUE);
                    }
                });
                notifyServiceCountChanged();
                Log.e(TAG, "ADD:" + orderProductItemAdapter.getItemCount());
                break;
            case R.id.item_service: // 签订协议
                // Type 5, and type 6 when isDaiLi is true, open the company chooser. Any other
                // type except 4 opens the admission chooser under request 100, passing the invoice
                // month.
                if ((type == 6 && AOSUtils.isDaiLi()) || type == 5) {
                    ChooseCompanyActivity.start(getActivity(), type);
                } else {
                    if (type != 4)
                        IntentManager.getInstance().setIntentTo(getContext(), AdmitChooseActivity.class, info.getInvoiceTime(), 100);
                }
                break;
            case R.id.item_ticket_month: // 开票月份
                chooseDate();
                break;
            case R.id.item_ticket_status:
                // The first option maps to invoice type 1 and any other choice to 2. A value of 0
                // still means unset, which createOrder rejects outside type 6.
                ListChooseDialog listChooseDialog = new ListChooseDialog(getContext(), "增值税普通发票", "增值税专用发票");
                listChooseDialog.setClickItemCallBack(new CallBack<String>() {
                    @Override
                    public void onCallBack(String s) {
                        info.setInvoiceType(TextUtils.equals("增值税普通发票", s) ? 1 : 2);
                        setUpViews(info);
                    }
                });
                listChooseDialog.show();
                break;
            case R.id.item_shoukuan_account2: // 收款账户
                // The account chooser opens only when isDaiLi is true. The chosen account comes
                // back through onReceivableAccountChangedEvent, not onActivityResult.
                if (AOSUtils.isDaiLi())
                    ReceivableAccountActivity.start(getContext(), true);
                break;

            case R.id.item_protocol2: // 关联协议
                UploadFileActivity.start(OrderCreateFragment.this.getActivity(), 1004, 1, "上传关联协议", "关联协议", true,
                        new ArrayList<>(info.getAgreementAttachmentList()));
                break;
            case R.id.item_pay_type: // 上传支付凭证
                UploadFileActivity.start(OrderCreateFragment.this.getActivity(), 1001, 1, "上传支付凭证",
                        "凭证照片", true, new ArrayList<>(info.getPayAttachmentList()));
                break;
            case R.id.item_pay_status: // 支付状态
                ListChooseDialog dialog = new ListChooseDialog(getContext(), "未付款", "已付款");
                dialog.setClickItemCallBack(new CallBack<String>() {
                    @Override
                    public void onCallBack(String s) {
                        // Unpaid maps to 0 and anything else to 1. Create, save and change
                        // requests null this field before sending; the bookkeeping request keeps
                        // it.
                        info.setPaymentStatus(!TextUtils.equals("未付款", s) ? 1 : 0);
                        setUpViews(info);
                    }
                });
                dialog.show();

                break;
            case R.id.item_second_reviewer: // 选择复审人
                ChooseReviewPersonDialog dialog1 = new ChooseReviewPersonDialog((BaseActivity) getActivity(), info.getReviewUserIds());
                dialog1.setOnSubUserChangedCallback(new CallBack<List<SubInfo>>() {
                    @Override
                    public void onCallBack(List<SubInfo> choiceToSubUserResp) {
                        // An empty choice leaves the second reviewers unchanged, whereas the first
                        // reviewer picker clears them. The label is the first nick name plus a
                        // count when more than one person is chosen, so three people show the
                        // first name followed by " 等3个".
                        if (choiceToSubUserResp.isEmpty()) return;
                        String ids = null, name = null;
                        ids = getUserIds(choiceToSubUserResp);
                        name = (choiceToSubUserResp.get((0)).getNickName() + (choiceToSubUserResp.size() == 1 ? "" : " 等" +
                                choiceToSubUserResp.size() + "个"));
                        info.setReviewUserIds(ids);
                        info.setReviewUserNames(name);
                        itemSecondReviewer.setStatus(name);
                    }
                });
                dialog1.show();
                break;
            case R.id.item_first_reviewer: // 选择初审人
                ChooseReviewPersonDialog dialog2 = new ChooseReviewPersonDialog((BaseActivity) getActivity(), info.getPreReviewUserIds());
                dialog2.setOnSubUserChangedCallback(new CallBack<List<SubInfo>>() {
                    @Override
                    public void onCallBack(List<SubInfo> choiceToSubUserResp) {
                        // Starting from empty strings lets an empty choice clear the first
                        // reviewers.
                        String ids = "", name = "";
                        if (!choiceToSubUserResp.isEmpty()) {
                            ids = getUserIds(choiceToSubUserResp);
                            name = (choiceToSubUserResp.get((0)).getNickName() + (choiceToSubUserResp.size() == 1 ? "" : " 等" +
                                    choiceToSubUserResp.size() + "个"));
                        }
                        info.setPreReviewUserIds(ids);
                        info.setPreReviewUserNames(name);
                        itemFirstReviewer.setStatus(name);
                    }
                });
                dialog2.show();
                break;
            case R.id.item_review_style: // 审核策略
                // The dialog starts at the current review mode and hands the new one to
                // setAuditPolicyPos. createOrder later checks that mode against the reviewer
                // fields.
                new AuditPolicyDialog(OrderCreateFragment.this.getContext(), info.getReviewMode(), new Callback<Integer>() {
                    @Override
                    public void callback(Integer isCensor) {
                        setAuditPolicyPos(info, isCensor);
                    }
                }).show();
                break;
        }
    }

    private void submitChanged() {
        // Runs the full checks with isSave false, then also requires change comments. createOrder
        // already enforces that rule for type 4, but other non-6 types also reach this method.
        // Payment status is removed before posting to the change endpoint.
        OrderCreateRequest changeRequest = createOrder(false);
        if (changeRequest == null)
            return;

        if (TextUtils.isEmpty(changeRequest.getChangeComments())) {
            ToastUtils.show("请输入变更说明");
            return;
        }
        changeRequest.setPaymentStatus(null);

        RetrofitManager
                .getInstance()
                .create(HttpService.class)
                .changeOrderV2(changeRequest)
                .compose(ProgressTransformer.<Root<String>>applyProgressBar(getContext()))
                .compose(new HttpTransformer<Root<String>>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> root) {
                        ToastUtils.show("提交成功");
                        getActivity().finish();
                    }
                });
    }

    @Override
    public void notifyServiceCountChanged() {
        // Called after the item list changes. The header shows the count only for a non-empty
        // list, the empty placeholder is toggled, and the totals are recomputed.
        boolean isEmpty = info.getOrderDetailItem().isEmpty();
        tvServiceProduceItem.setText("服务项目" + (isEmpty ? "" : "共(" + info.getOrderDetailItem().size() + ")项"));
        llEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        computePrice();

    }


    private void buildEnums() {
        // Does nothing until enumsList is set. The picker lists the titles in order and opens at
        // the last chosen index. The pick writes its title into the tax service name, the same
        // field the text watcher fills.
        if (enumsList == null) return;
        List<String> list = enumsList.stream().map((t) -> {
            return t.title;
        }).collect(Collectors.toList());
        SingleOptionsPicker<String> choose = new SingleOptionsPicker<>(getActivity(), choosePosition, list, (options1, option2, options3, v) -> {
            choosePosition = options1;
            info.setTaxServiceName(enumsList.get(choosePosition).title);
            setUpViews(info);
        });
        choose.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivableAccountChangedEvent(OrderEvent.ReceivableAccountChangedEvent event) {
        // Runs on the main thread. It copies the chosen receivable account into the order and
        // redraws, and is ignored while either the order or the account is missing.
        AccountInfo accountInfo = event.accountInfo;
        if (info == null || accountInfo == null) return;
        info.setAccountName(accountInfo.accountName);
        info.setDepositBank(accountInfo.getDepositBank());
        info.setAccountNumber(accountInfo.getAccountNumber());
        info.setAccountDesc(accountInfo.getAccountDesc());
        info.setBankAccountId(accountInfo.getBankAccountId());
        setUpViews(info);
    }

    /**
     * 创建订单Data
     */
    private OrderCreateRequest createOrder(boolean isSave) {
        // The questionnaire switches are copied into the entity first, except for type 6, so they
        // reach the JSON copy below.
        if (type != 6) {
            info.setIsFillQuestionnaire(switchReview1.isChecked() ? 1 : 0);
            info.setIsDistributionQuestion(switchReview2.isChecked() ? 1 : 0);
        }
        // Round-tripping through Gson builds the request from the entity by matching field names.
        // The setters that callers later apply to the request do not touch the entity.
        String json = new Gson().toJson(info);
        OrderCreateRequest data = new Gson().fromJson(json, OrderCreateRequest.class);

        List<Integer> list = new ArrayList<>();
        // Unparsable ids are skipped, so "3,x,7" yields [3, 7]. When no products are chosen, the
        // single id 0 is sent.
        if (!TextUtils.isEmpty(productIds)) {
            String[] ids = productIds.split(",");
            if (ids.length != 0)
                for (String id : ids) {
                    try {
                        list.add(Integer.parseInt(id));
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                }
        } else {
            list.add(0);
        }

        // From here on, checks stop at the first failure with a toast and return null, so callers
        // only need a null test.
        if (type == 4) {
            if (TextUtils.isEmpty(data.getChangeComments())) {
                ToastUtils.show("请输入变更备注");
                return null;
            }
        }

        data.setProductIds(list);

        // The invoice month and invoice type are not required for type 6.
        if (TextUtils.isEmpty(data.getInvoiceTime()) && type != 6) {
            ToastUtils.show("请选择开票时间");
            return null;
        }
        if (data.getInvoiceType() == 0 && type != 6) {
            ToastUtils.show("请选择发票类型要求");
            return null;
        }
        // Either an agreement or a company entity must be set. The message asks for the
        // requirement side when isDaiLi is true and for the service side otherwise.
        if (data.getAgreementId() == 0 && data.getEntityId() == 0) {
            ToastUtils.show(AOSUtils.isDaiLi() ? "请选择需求方" : "请选择服务方");
            return null;
        }

        // Review mode 2 needs first reviewers, and mode 3 needs both first and second reviewers.
        if (data.getReviewMode() == 2 && TextUtils.isEmpty(data.getPreReviewUserIds())) {
            ToastUtils.show("初审用户不能为空");
            return null;
        }
        if (data.getReviewMode() == 3 && (TextUtils.isEmpty(data.getPreReviewUserIds()) || TextUtils.isEmpty(data.getReviewUserIds()))) {
            ToastUtils.show("初审复审用户不能为空");
            return null;
        }
        List<OrderDetailItem> orderDetailItem = data.getOrderDetailItem();
        // An empty item list fails even for a draft save.
        if (orderDetailItem == null || orderDetailItem.isEmpty()) {
            ToastUtils.show("当前服务方没有服务项目");
            return null;
        } else {
            // The per-item checks apply only to a full submit, not a draft. Each item needs a
            // name, a requirement and a non-zero amount. A change (type 4) also needs a non-zero
            // settlement amount.
            for (OrderDetailItem item : orderDetailItem) {
                if (TextUtils.isEmpty(item.getServiceItemName()) && !isSave) {
                    ToastUtils.show("服务内容和要求不能为空");
                    return null;
                }
                if (TextUtils.isEmpty(item.getServiceRequirement()) && !isSave) {
                    ToastUtils.show("服务内容和要求不能为空");
                    return null;
                }
                if (item.getOrderDetailAmount() == 0 && !isSave) {
                    ToastUtils.show("您还有服务项目没有填写价格");
                    return null;
                }
                if (type == 4 && (item.getOrderDetailAmount() == 0 || item.getOrderDetailSettlementAmount() == 0) && !isSave) {
                    ToastUtils.show("项目预计金额和实际结算金额不能为空");
                    return null;
                }
            }
        }
        return data;
    }

}
