/*
 * Drives the screen for creating, editing, copying or changing a service order, on top of a base
 * order-detail fragment that owns the views and the child product tabs. The arguments pick the
 * mode. loadData fetches an existing order into the shared `info` entity, while a new order starts
 * empty and may be filled in from a chosen agreement. Clicks, pickers and activity results change
 * `info`, then call setUpViews and push the current product ids into every child tab. Save, create
 * and change each run createOrder, which copies `info` into a request and validates it, then call
 * their endpoint and close the activity on success.
 */
package com.ralvador.app.pairing.newest.order.v160;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import butterknife.OnClick;

import com.google.gson.Gson;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.AdmitChooseActivity;
import com.ralvador.app.pairing.old.activity.AdmitDetailActivity;
import com.ralvador.app.pairing.old.activity.TakeProductActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AdmitChooseInfo;
import com.ralvador.app.pairing.old.bean.OrderDetailInfo;
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.bean.ProductChooseInfo;
import com.ralvador.app.pairing.old.dialog.ListChooseDialog;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.AndroidUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.DataPickerUtil;
import com.ralvador.app.pairing.old.view.SingleOptionsPicker;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * @Description: 订单详情 创建订单 编辑订单 变更订单
 */
public class OrderCreateFragment160 extends BaseOrderDetailFragment160 {

    private static final String TAG = "OrderCreateFragment";
    /**
     * When true, the fetched order's id is reset to 0, so the request carries no id from the
     * source order.
     */
    private boolean isCopy;
    /**
     * 0 marks a new order: initChildViews builds a blank entity and loadData skips the fetch.
     */
    private int orderId;
    /**
     * The order being worked on, read and written by every handler and copied by createOrder. For
     * an existing order it stays null until loadData succeeds, and onClick ignores clicks until
     * then.
     */
    private OrderEntity info;
    /**
     * Comma-separated chosen product ids, e.g. "3,7". Empty means none chosen, which createOrder
     * sends as a single 0.
     */
    private String productIds;
    /**
     * True when the logged-in user's platformRole is 1.
     */
    private boolean isProxy;
    /**
     * Index last picked in the tax-service picker, and the picker's starting selection the next
     * time it opens.
     */
    private int choosePosition;
    private AdmitChooseInfo admitChooseInfo;
    /**
     * Service shop of the current agreement. buildAgreement returns early when a new choice has
     * the same shop id.
     */
    private Integer serviceShopId;
    /**
     * Signed-up product ids, taken from the loaded order or from the chosen agreement.
     */
    private String signupProductIds;
    /**
     * Service rate for the current agreement. It stays at 1 until getServiceRate succeeds.
     */
    private float rate = 1;

    /**
     * Opens an existing order, or a copy of it. pageType is read back as `type`, where 4 means
     * changing the order.
     */
    public static OrderCreateFragment160 newInstance(int orderId, boolean isCopy, int pageType) {

        Bundle args = new Bundle();
        OrderCreateFragment160 fragment = new OrderCreateFragment160();
        args.putInt("orderId", orderId);
        args.putInt("type", pageType);
        args.putBoolean("isCopy", isCopy);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts a new order from a chosen agreement. No orderId is stored, so it reads as 0, a blank
     * entity is built and buildAgreement runs in initChildViews.
     */
    public static OrderCreateFragment160 newInstance(AdmitChooseInfo info) {

        Bundle args = new Bundle();
        OrderCreateFragment160 fragment = new OrderCreateFragment160();
        args.putSerializable("in", info);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments and picks the title: type 4 is checked first, so a change never gets the
     * edit title. Any other non-zero orderId gets the edit title, and everything else gets the
     * create title.
     */
    @Override
    protected void initChildViews() {
        isCopy = getArguments().getBoolean("isCopy");
        orderId = getArguments().getInt("orderId", 0);
        type = getArguments().getInt("type"); //创建 编辑 变更
        admitChooseInfo = (AdmitChooseInfo) getArguments().getSerializable("in");
        // Only new orders get a blank entity here; existing ones receive theirs from loadData.
        if (orderId == 0) {
            info = new OrderEntity();
        }
        initViews(type);
        showActionBar();
        if (type == 4) {
            setTitle("变更订单");
        } else if (orderId != 0) {
            setTitle("编辑订单");
        } else {
            setTitle("创建订单");
        }
        isProxy = MyApplication.getInstance().getUserInfo().platformRole == 1;
        // Recomputes the total whenever onItemPriceChanged is invoked.
        onItemPriceChanged = () -> {
            computePrice();
        };
        etShuiServiceContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies every edit of the tax service text into info, so createOrder sends what
                // is typed.
                info.setTaxServiceName(s.toString());
            }
        });
        // An agreement passed through the second newInstance fills in the service side and the
        // empty detail groups at once.
        if (admitChooseInfo != null) {
            buildAgreement(admitChooseInfo);
        }
    }

    /**
     * Sums the price of each order-detail group and skips groups whose price is null. Prices 100,
     * null and 250 give 350, which convertDecimalStrings formats and the label shows as HTML.
     */
    private void computePrice() {
        Long total = info.getOrderDetail().stream()
                .filter(info -> info.price != null)
                .mapToLong(OrderDetailInfo::getPrice)
                .sum();
        tvTotalPrice.setText(Html.fromHtml(StringUtils.convertDecimalStrings(total)));
    }

    @Override
    public void clickBack(View view) {
        getActivity().finish();
    }

    /**
     * Only existing orders are fetched. On success the order replaces info, and its shop and
     * product ids are copied out so that a later agreement choice is compared against them. The
     * views are then rebuilt, the service arrow is hidden in change mode, the product ids go to
     * every child tab and the total is recomputed.
     */
    @Override
    protected void loadData() {
        if (orderId != 0) {
            RetrofitManager.getInstance()
                    .create(HttpService.class)
                    .getOrderDetails(orderId)
                    .compose(new HttpTransformer<>(this))
                    .subscribe(new HttpObserver<OrderEntity>(true, this) {
                        @Override
                        public void onSuccess(Root<OrderEntity> root) {
                            info = root.getData();
                            if (isCopy) {//复制工单不带id
                                info.setOrderId(0);
                            }
                            serviceShopId = info.getServiceShopId();
                            signupProductIds = info.getSignupProductIds();
                            productIds = info.getSignupProductIds();
                            setUpViews(root.getData());
                            itemService.setArrowVisible(type != 4);//不能换服务方
                            setChildProductIds();
                            computePrice();
                        }
                    });
        }

    }

    @Override
    @OnClick({R.id.item_ticket_month, R.id.item_ticket_status, R.id.item_zhunru_detail
            , R.id.iv_shui_service_arrow, R.id.item_service, R.id.item_product, R.id.tv_save_order
            , R.id.tv_create_order, R.id.tv_submit_change})
    public void onClick(View view) {
        // The base class handles its own views first; the cases below are dropped while info is
        // still null.
        super.onClick(view);
        if (info == null) return;
        switch (view.getId()) {
            case R.id.iv_shui_service_arrow:
                buildEnums();
                break;
            case R.id.item_ticket_status:
                ListChooseDialog dialog = new ListChooseDialog(getContext(), "增值税普通发票", "增值税专用发票");
                dialog.setClickItemCallBack(new CallBack<String>() {
                    @Override
                    public void onCallBack(String s) {
                        // The ordinary invoice maps to 1 and the special one to 2. 0 means unset,
                        // which createOrder rejects.
                        info.setInvoiceType(TextUtils.equals("增值税普通发票", s) ? 1 : 2);
                        setUpViews(info);
                    }
                });
                dialog.show();
                break;
            case R.id.item_ticket_month://选择开票时间
                chooseDate();
                break;
            case R.id.tv_save_order://保存订单
                // Drafts skip the per-item checks in createOrder. A null request means validation
                // failed and a toast was already shown.
                OrderCreateRequest160 req = createOrder(true);
                if (req == null) return;
                RetrofitManager.getInstance()
                        .create(HttpService.class)
                        .modifyOrderDraft(req)
                        .compose(ProgressTransformer.applyProgressBar(getContext()))
                        .compose(new HttpTransformer<>(this))
                        .subscribe(new HttpObserver<String>(this) {
                            @Override
                            public void onSuccess(Root<String> root) {
                                ToastUtils.show("保存成功");
                                getActivity().finish();
                            }
                        });
                break;
            case R.id.tv_create_order://创建工单
                OrderCreateRequest160 request = createOrder(false);
                if (request == null) return;
                // Create clears the change comments, so only the change flow sends them.
                request.setChangeComments(null);
                RetrofitManager.getInstance()
                        .create(HttpService.class)
                        .modifyOrder(request)
                        .compose(ProgressTransformer.applyProgressBar(getContext()))
                        .compose(new HttpTransformer<>(this))
                        .subscribe(new HttpObserver<String>(this) {
                            @Override
                            public void onSuccess(Root<String> root) {
                                ToastUtils.show("创建成功");
                                getActivity().finish();
                            }
                        });
                break;
            case R.id.tv_submit_change://工单变更
                OrderCreateRequest160 changeReq = createOrder(false);
                if (changeReq == null) return;
                if (TextUtils.isEmpty(changeReq.getChangeComments())) {
                    ToastUtils.show("请输入变更说明");
                    return;
                }
                RetrofitManager.getInstance()
                        .create(HttpService.class)
                        .changeOrder(changeReq)
                        .compose(ProgressTransformer.applyProgressBar(getContext()))
                        .compose(new HttpTransformer<>(this))
                        .subscribe(new HttpObserver<String>(this) {
                            @Override
                            public void onSuccess(Root<String> root) {
                                ToastUtils.show("提交成功");
                                getActivity().finish();
                            }
                        });
                break;
            case R.id.item_product://选择产品
                // The product chooser needs an agreement; an id of 0 means no service side has
                // been chosen yet.
                if (info.getAgreementId() == 0) {
                    ToastUtils.show("请先选择服务方");
                    return;
                }
                Bundle bundle = new Bundle();
                if (StringUtils.isNotEmpty(productIds))
                    bundle.putString("choose", productIds);
                bundle.putString("ids", signupProductIds);
                String agreementId = null;
                if (info.getAgreementId() != 0) {
                    agreementId = String.valueOf(info.getAgreementId());
                    bundle.putString("agreementId", agreementId);
                }
                TakeProductActivity.start(getActivity(), String.valueOf(info.getOrderId())
                        , productIds, agreementId, true);
                break;
            case R.id.item_service://服务方
                //变更订单不能换服务方
                if (type != 4) {
                    // The 100 passed here matches the agreement case in onActivityResult. The
                    // service side can't be switched while changing an order.
                    IntentManager.getInstance().setIntentTo(getContext(), AdmitChooseActivity.class, info.getInvoiceTime(), 100);
                }
                break;
            case R.id.item_zhunru_detail://准入详情
                if (info.getAgreementId() == 0) {
                    ToastUtils.show("请先选择服务方");
                    return;
                }
                IntentManager.getInstance().setIntentTo(getContext(), AdmitDetailActivity.class, info.getAgreementId());
                break;
        }
    }

    /**
     * Copies info into a request through a Gson JSON round trip, so later edits to the request,
     * such as clearing the change comments, don't touch info. It builds the product id list, then
     * checks in this order: change comment (type 4 only), invoice time, invoice type, agreement,
     * order details. The first failure shows a toast and returns null.
     */
    private OrderCreateRequest160 createOrder(boolean isDraft) {
        String json = new Gson().toJson(this.info);
        OrderCreateRequest160 request = new Gson().fromJson(json, OrderCreateRequest160.class);
        List<Integer> productIdList = new ArrayList<>();
        // Ids that fail to parse are skipped, so "3,x,7" gives [3, 7]; an empty selection gives
        // [0].
        if (!TextUtils.isEmpty(productIds)) {
            String[] ids = productIds.split(",");
            if (ids.length != 0) {
                for (String id : ids) {
                    try {
                        productIdList.add(Integer.parseInt(id));
                    } catch (NumberFormatException e) {
                    }
                }
            }
        } else {
            productIdList.add(0);
        }
        if (type == 4 && TextUtils.isEmpty(request.getChangeComments())) {
            ToastUtils.show("请输入变更备注");

            return null;
        }
        request.setProductIds(productIdList);
        if (TextUtils.isEmpty(request.getInvoiceTime())) {
            ToastUtils.show("请选择开票时间");
            return null;
        }
        if (request.getInvoiceType() == 0) {//发票类型不能为空
            ToastUtils.show("请选择发票类型要求");
            return null;
        }
        if (request.getAgreementId() == 0) {//服务方不能为空
            ToastUtils.show("请选择服务方");
            return null;
        }
        // Missing or empty detail groups fail even for drafts. Otherwise, unless it is a draft, a
        // group with items but price 0 fails, each item needs a service item id and requirement
        // text, and at least one group must hold items.
        List<OrderCreateRequest160.OrderDetail> orderDetail = request.getOrderDetail();
        if (orderDetail != null && !orderDetail.isEmpty()) {
            boolean empty = true;
            for (OrderCreateRequest160.OrderDetail detail : orderDetail) {
                List<OrderCreateRequest160.OrderDetailItem> items = detail.getOrderDetailItem();
                if (detail.getPrice() == 0 && items != null && !items.isEmpty() && !isDraft) {
                    ToastUtils.show("您还有服务项目没有填写价格");
                    return null;
                }
                if (items != null && !items.isEmpty()) {
                    empty = false;
                }
                if (items == null) continue;
                for (OrderCreateRequest160.OrderDetailItem i : items) {
                    if (i.getServiceItemId() == 0 && !isDraft) {
                        ToastUtils.show("请选择服务项目名称");
                        return null;
                    }
                    if (TextUtils.isEmpty(i.getServiceRequirement()) && !isDraft) {
                        ToastUtils.show("服务内容和要求不能为空");
                        return null;
                    }
                }
            }
            // empty is still true only when no group had any item.
            if (empty && !isDraft) {
                ToastUtils.show("服务订单明细项目不能为空");
                return null;
            }
        } else {
            ToastUtils.show("当前服务方没有服务项目");
            return null;
        }
        return request;
    }

    /**
     * Shows the enum titles in a single-choice picker starting at the last choice. Picking stores
     * the index, sets that title as the tax service name and rebuilds the views. Does nothing
     * while enumsList is null.
     */
    private void buildEnums() {
        if (enumsList == null) return;
        List<String> titles = enumsList.stream()
                .map(info -> info.title)
                .collect(Collectors.toList());
        SingleOptionsPicker<String> picker = new SingleOptionsPicker<>(
                getActivity(), choosePosition, titles, (choosePosition, i, i1, view) -> {
            this.choosePosition = choosePosition;
            info.setTaxServiceName(enumsList.get(choosePosition).title);
            setUpViews(info);
        });
        picker.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only OK results that carry data: 100 is an agreement, 200 and 500 hand an
        // attachment or tool list to the item at index in the child tab at tabIndex, and 300 is a
        // product selection.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 100://选择服务方
                    //编辑订单要比对原来的选
                    AdmitChooseInfo agreement = (AdmitChooseInfo) data.getSerializableExtra("agreement");
                    buildAgreement(agreement);
                    break;
                case 200: // item 相关附件
                    Bundle b = data.getBundleExtra("b");
                    int index = b.getInt("index");
                    int tabIndex = b.getInt("tabIndex");
                    ((OrderProductFragment160) fragments.get(tabIndex)).
                            setServiceRequirementAttachment(index, (List) b.getSerializable("list"));
                    break;
                case 500:
                    int index1 = data.getIntExtra("index", 0);
                    int tabIndex1 = data.getIntExtra("tabIndex", 0);
                    ((OrderProductFragment160) fragments.get(tabIndex1)).
                            setRelationTool(index1, (List) data.getSerializableExtra("list"));
                    break;
                case 300://选择产品
                    List<ProductChooseInfo> list = (List<ProductChooseInfo>) data.getSerializableExtra("list");
                    // A missing or empty selection resets to no products under the generic product
                    // name.
                    if (list == null || list.isEmpty()) {
                        productIds = "";
                        info.setProductName("通用产品");
                    } else {
                        StringBuilder builder = new StringBuilder();
                        for (ProductChooseInfo info1 : list) {
                            builder.append(info1.productId);
                            builder.append(",");
                        }
                        // Drops the trailing comma: ids 3 and 7 give "3,7", and the name becomes
                        // the first product's name plus " 等2个".
                        productIds = builder.subSequence(0, builder.length() - 1).toString();
                        info.setProductName(list.get(0).productName + " 等" + list.size() + "个");
                    }
                    setUpViews(info);
                    setChildProductIds();
                    break;
            }
        }
    }

    /**
     * Sends productIds to each child tab; each entry in fragments is cast to
     * OrderProductFragment160.
     */
    private void setChildProductIds() {
        for (Fragment f : fragments) {
            ((OrderProductFragment160) f).setProductIds(productIds);
        }
    }

    /**
     * Applies a chosen agreement. If it has the same service shop as the current one, nothing
     * changes and the existing details are kept. Otherwise it sets the agreement, fetches its rate
     * and clears the product selection. It sets shopChanged when either shop name differs, then
     * replaces the details with one empty group per signed-up service.
     */
    private void buildAgreement(AdmitChooseInfo info) {
        Log.e(TAG, "buildAgreement:" + new Gson().toJson(info));
        if (this.serviceShopId != null && info.serviceShopId != null
                && info.serviceShopId.intValue() == this.serviceShopId.intValue()) {
            return;
        }
        this.serviceShopId = info.serviceShopId;
        // The agreement id is set before getServiceRate because that request reads it from info.
        this.info.setAgreementId(info.agreementId);
        getServiceRate();
        this.info.setAgreementNo(info.agreementNo);
        productIds = "";
        signupProductIds = info.signupProductIds;
        //比较请求方和服务方是否变化
        boolean any = !TextUtils.equals(info.requirementShopName, this.info.getRequirementShopName())
                || !TextUtils.equals(info.serviceShopName, this.info.getServiceShopName());
        this.info.setShopChanged(any);
        this.info.setRequirementShopName(info.requirementShopName);
        this.info.setServiceShopName(info.serviceShopName);
        this.info.setProductName("");
        this.info.setOrderDetail(new ArrayList<>());
        // Service ids and names are paired by index, so the names list needs at least as many
        // entries as the ids list.
        for (int i = 0; i < info.signupServiceIds.size(); i++) {
            OrderDetailInfo detailInfo = new OrderDetailInfo();
            detailInfo.orderDetailId = 0;
            detailInfo.serviceCategoryId = info.signupServiceIds.get(i);
            detailInfo.serviceCategoryName = info.signupServiceNames.get(i);
            detailInfo.orderDetailItem = new ArrayList<>();
            this.info.getOrderDetail().add(detailInfo);
        }
        setUpViews(this.info);
        setChildProductIds();
    }

    /**
     * Fetches the rate for info's agreement. The result arrives later, and rate keeps its old
     * value until success.
     */
    private void getServiceRate() {
        RetrofitManager.getInstance().create(HttpService.class)
                .getServiceRate(info.getAgreementId())
                .compose(ProgressTransformer.applyProgressBar(getContext()))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<Float>(this) {
                    @Override
                    public void onSuccess(Root<Float> root) {
                        rate = root.getData();
                    }
                });
    }

    //选择日期
    private void chooseDate() {
        // Month picker: only the start callback is used, storing the picked date as "yyyy-MM" in
        // info and rebuilding the views.
        DataPickerUtil util = new DataPickerUtil(getContext(), new DataPickerUtil.DataCall() {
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
        util.checkMonth(info.getInvoiceTime());
    }
}
