/*
 * Lets the user create or edit a service order: choose an agreement, products, a tax-source
 * company, the invoice type, the invoice month and a tax service name, then enter a price and a
 * list of items for each service category the agreement covers. The "info" intent value sets the
 * starting state. An OrderInfo is loaded for editing, an AdmitChooseInfo seeds a new order from an
 * agreement, and anything else starts blank. Child screens are opened with request codes that
 * onActivityResult matches, and it writes their results into the shared OrderInfo and redraws the
 * views. Each category id from 100000 to 600000 is tied to one fixed set of views (price field,
 * list view, adapter, add button), and getData must build a category's adapter before refreshGD or
 * that category's add button can use it. The save button posts a draft after only the agreement
 * and product checks, while the commit button first validates every priced category and its items.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AdmitChooseInfo;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.ChooseCompanyInfo;
import com.ralvador.app.pairing.old.bean.OrderDetailInfo;
import com.ralvador.app.pairing.old.bean.OrderDetailItemInfo;
import com.ralvador.app.pairing.old.bean.OrderInfo;
import com.ralvador.app.pairing.old.bean.ProductChooseInfo;
import com.ralvador.app.pairing.old.bean.VTInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.AndroidUtil;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.MathUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.DataPickerUtil;
import com.ralvador.app.pairing.old.view.SingleOptionsPicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Keeps the order being edited in info and changes it directly from view listeners, picker
 * callbacks and activity results. Nothing is gathered from the views until save or modifyDraft
 * puts info.orderDetail and the header fields into the request map.
 */
public class OrderCreateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One adapter per service category, in the order of category ids 100000 to 600000. Each is
     * created in getData, and only for categories present in info.orderDetail, so refreshGD and
     * the add buttons depend on getData having run for that category.
     */
    private BaseListAdapter<OrderDetailItemInfo> adapter1;
    private BaseListAdapter<OrderDetailItemInfo> adapter2;
    private BaseListAdapter<OrderDetailItemInfo> adapter3;
    private BaseListAdapter<OrderDetailItemInfo> adapter4;
    private BaseListAdapter<OrderDetailItemInfo> adapter5;
    private BaseListAdapter<OrderDetailItemInfo> adapter6;
    /**
     * Invoice-type radio group. Its first two children map to invoiceType 1 and 2, and buildView
     * checks child invoiceType - 1.
     */
    private RadioGroup rg;
    /**
     * Service shop of the chosen agreement. It is passed to ChooseCompanyActivity only when it is
     * not null.
     */
    private Integer serviceShopId;
    /**
     * Options for the tax service name picker, read from the application's enumsInfo in init.
     */
    private List<VTInfo> enumsList;
    private OrderInfo info;
    /**
     * List views that setListViewHeightBasedOnChildren resizes to fit their rows after each
     * refresh.
     */
    private ListView listView1, listView2, listView3, listView4, listView5, listView6;
    /**
     * Top-level service types with their child types. The list starts empty and is filled from the
     * application cache or by getServiceTypes, so buildTypePopup finds no match until it has data.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    /**
     * Comma-separated ids of the products the user picked, for example "3,7". Both submit paths
     * require it and split it back into integers for the productIds parameter.
     */
    private String participantIds;
    /**
     * Products offered by the chosen agreement, passed to ChooseProductNewActivity as the
     * selectable set. While it is empty, choosing products is refused.
     */
    private String signupProductIds;
    /**
     * Rate from getServiceRate. Zero means it has not been loaded, and in that case computeTotal
     * leaves the service price label unchanged.
     */
    private float rate = 0;
    /**
     * Index last chosen in the tax-name picker, reused as the picker's starting selection.
     */
    private int choosePosition = 0;

    /**
     * Builds the screen and the starting OrderInfo. Service types come from the application cache
     * when present and are otherwise fetched. All clickable views route to onClick. rg must be
     * found before the intent value is handled, because buildView checks a radio button through
     * it.
     */
    @Override
    public void init() {
        setContentView(R.layout.activity_order_create);
        setTitleValue("服务订单编辑");
        if (MyApplication.getInstance().serviceTypeList == null) {
            getServiceTypes();
        } else {
            serviceTypeList = MyApplication.getInstance().serviceTypeList;
        }
        aq.id(R.id.tv_order_agreement_no).clicked(this);
        aq.id(R.id.tv_order_agreement_detail).clicked(this);
        aq.id(R.id.et_order_tax_choose).clicked(this);
        aq.id(R.id.btn_commit).clicked(this);
        aq.id(R.id.la_add_product1).clicked(this);
        aq.id(R.id.la_add_product2).clicked(this);
        aq.id(R.id.la_add_product3).clicked(this);
        aq.id(R.id.la_add_product4).clicked(this);
        aq.id(R.id.la_add_product5).clicked(this);
        aq.id(R.id.la_add_product6).clicked(this);
        aq.id(R.id.btn_save).clicked(this);
        aq.id(R.id.tv_invoice_name).clicked(this);
        aq.id(R.id.tv_order_product).clicked(this);
        aq.id(R.id.tv_company).clicked(this);

        rg = findViewById(R.id.rg_invoice);
        // The listener is attached before info is assigned. This works because the listener reads
        // info only when the user taps a button, and by then init has set info.
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.rb_invoice_1) {
                info.invoiceType = 1;
            }else if(checkedId == R.id.rb_invoice_2) {
                info.invoiceType = 2;
            }
        });
        // The service-price row is shown only to users whose platformRole is 1.
        aq.id(R.id.la_order_service_price).visibility(MyApplication.getInstance().getUserInfo().platformRole == 1 ? View.VISIBLE : View.GONE);
        enumsList = MyApplication.getInstance().enumsInfo.taxableServiceName;

        // An existing order loads its header views, its category sections and the rate. An
        // agreement choice builds a new order with one empty detail per signed-up service.
        Object orderInfo = getIntentFrom("info");
        if (orderInfo == null) {
            info = new OrderInfo();
            // An orderId of 0 marks a new order. onClick lets the user change the agreement only
            // while it is 0.
            info.orderId = 0;
            info.invoiceTime = AndroidUtil.formatDate(new Date(), "yyyy-MM");
        } else {
            if (orderInfo instanceof OrderInfo) {
                info = (OrderInfo) orderInfo;
                buildView();
                getData();
                getServiceRate();
            } else if (orderInfo instanceof AdmitChooseInfo) {
                info = new OrderInfo();
                info.orderId = 0;
                buildAgreement((AdmitChooseInfo) orderInfo);
            } else {
                info = new OrderInfo();
                info.orderId = 0;
            }
        }
        // An order or agreement may arrive without an invoice month, so the current month, in
        // yyyy-MM form, is filled in here as well.
        if(StringUtils.isEmpty(info.invoiceTime)) {
            info.invoiceTime = AndroidUtil.formatDate(new Date(), "yyyy-MM");
        }
        // The invoice month label is also the button that opens the month picker.
        aq.id(R.id.tv_invoice_time).clicked(this).text(info.invoiceTime);
    }

    /**
     * Saves the order as a draft. Only the agreement and the product choice are checked, and
     * prices and items are sent as they stand, without the checkPrice pass that save runs. On
     * success the screen closes. A server failure shows the server's info text, and a null
     * response shows the generic network message.
     */
    private void modifyDraft() {
        if (info.agreementId == null) {
            showMsg("请选择一个准入合作方");
            return;
        }
        if (StringUtils.isEmpty(participantIds)) {
            showMsg("请选择服务产品");
            return;
        }
        showProgressDialog();

        Map<String, Object> params = new HashMap<>();
        // A null orderId or invoiceType falls back to 0 or 1, so the request always carries both
        // keys.
        params.put("orderId", info.orderId == null ? 0 : info.orderId);
        params.put("agreementId", info.agreementId);
        params.put("invoiceType", info.invoiceType == null ? 1 : info.invoiceType);
        // The tax name is read from the field, not from info, so picker text, typed text or the
        // default text from buildView is what gets sent. An empty field leaves the key out.
        String tax = aq.id(R.id.et_order_tax).getText().toString();
        if (StringUtils.isNotEmpty(tax)) {
            params.put("taxServiceName", tax);
        }
        params.put("orderDetail", info.orderDetail);
        params.put("invoiceTime", info.invoiceTime);
        // Turns the comma-separated ids back into integers, so "3,7" becomes [3, 7]. A part that
        // is not a number makes Integer.parseInt throw NumberFormatException.
        params.put("productIds", Arrays.stream(participantIds.split(",")).map(Integer::parseInt).collect(Collectors.toList()));
        if (info.taxSourceCompanyId != null) {
            params.put("taxSourceCompanyId", info.taxSourceCompanyId);
        }
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                // The progress dialog is dismissed first, so it closes on every outcome. A
                // response that fails to parse ends the callback without any message.
                dismissProgressDialog();
                if (result != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(result));
                    if (baseJSonResult == null) return;
                    // Success needs both the SUCCESS result code and the succeed flag. Anything
                    // else shows the server's info text.
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        showMsg("保存成功");
                        finish();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.order_modify_draft, params, cb);

    }


    /**
     * Copies an existing order's header values into the views and restores the ids that later
     * clicks depend on. participantIds and signupProductIds are taken from the order, so choosing
     * products and submitting work without picking again. serviceShopId is restored for the
     * company chooser.
     */
    private void buildView() {
        serviceShopId = info.serviceShopId;
        aq.id(R.id.tv_company).text(info.taxSourceCompanyName);
        aq.id(R.id.tv_invoice_time).text(info.invoiceTime);
        aq.id(R.id.tv_order_agreement_no).text(info.serviceShopName);
        aq.id(R.id.tv_order_product).text(info.productName);
        participantIds = info.signupProductIds;
        signupProductIds = info.agreementSignupProductIds;
        // Users with platformRole 1 see the requirement shop as the other party, and other users
        // see the service shop. buildAgreement applies the same rule.
        aq.id(R.id.tv_order_other).text(MyApplication.getInstance().getUserInfo().platformRole == 1 ? info.requirementShopName : info.serviceShopName);
        // An empty tax name shows a fixed default text. Because submit reads this field, that
        // default text is what gets sent.
        aq.id(R.id.et_order_tax).text(StringUtils.isEmpty(info.taxServiceName) ? "无特殊要求" : info.taxServiceName);
        ((RadioButton) rg.getChildAt((info.invoiceType == null ? 1 : info.invoiceType) - 1)).setChecked(true);

    }

    /**
     * Dispatches each registered view to its action. Child screens are started with request codes
     * that onActivityResult matches: 100 for the agreement, 300 for products and 400 for the
     * tax-source company. Code 200 comes from the item adapter.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_order_agreement_no) {
            // The agreement can be chosen only for a new order (orderId 0). An existing order
            // shows a refusal message instead.
            if (info.orderId == 0) {
                IntentManager.getInstance().setIntentTo(mContext, AdmitChooseActivity.class, info.invoiceTime, 100);
            } else {
                showMsg("不能修改此项");
            }

        } else if (v.getId() == R.id.tv_order_product) {
            // Products can be chosen only from the agreement's offered set, so an agreement must
            // be chosen first. The current picks are passed as "choose" along with the offered
            // "ids".
            if (StringUtils.isEmpty(signupProductIds)) {
                showMsg("请先选择服务方");
                return;
            }
            Bundle bundle = new Bundle();
            if (StringUtils.isNotEmpty(participantIds)) {
                bundle.putString("choose", participantIds);
            }
            bundle.putString("ids", signupProductIds);
            IntentManager.getInstance().setIntentTo(mContext, ChooseProductNewActivity.class, bundle, 300);
        } else if (v.getId() == R.id.tv_order_agreement_detail) {
            if (info.agreementId == null) {
                showMsg("请先选择服务方");
                return;
            }
            // The detail screen is opened with the agreement id alone, and its result is not
            // requested.
            IntentManager.getInstance().setIntentTo(mContext, AdmitDetailActivity.class, info.agreementId);
        } else if (v.getId() == R.id.tv_company) {
            Bundle bundle = new Bundle();
            // Each optional key is added only when its value is not null, because Bundle.putInt
            // takes a primitive int and unboxing null would throw.
            if (info.taxSourceCompanyId != null) {
                bundle.putInt("taxSourceCompanyId", info.taxSourceCompanyId);
            }
            if(serviceShopId != null) {
                bundle.putInt("serviceShopId", serviceShopId);
            }
            bundle.putString("invoiceTime", info.invoiceTime);
            IntentManager.getInstance().setIntentTo(mContext, ChooseCompanyActivity.class, bundle, 400);

        } else if (v.getId() == R.id.et_order_tax_choose) {
            // Opens the picker for the tax service name.
            buildEnums();
        } else if (v.getId() == R.id.la_add_product1) {
            // Each add button appends a blank item, with orderDetailItemId 0, to the first detail
            // whose category matches the button, creating the item list if it is null, and then
            // redraws that category. getData makes the button visible only for a category present
            // in orderDetail, and it also creates the adapter that refreshGD uses there.
            List<OrderDetailInfo> list = info.orderDetail.stream().filter(item -> item.serviceCategoryId == 100000).collect(Collectors.toList());
            OrderDetailItemInfo item = new OrderDetailItemInfo();
            item.orderDetailItemId = 0;
            if (list.get(0).orderDetailItem == null) {
                list.get(0).orderDetailItem = new ArrayList<>();
            }
            list.get(0).orderDetailItem.add(item);
            refreshGD(list.get(0));
        } else if (v.getId() == R.id.la_add_product2) {
            // Same steps as the first add button, for category 200000. The blocks below repeat
            // them for 300000 to 600000.
            List<OrderDetailInfo> list = info.orderDetail.stream().filter(item -> item.serviceCategoryId == 200000).collect(Collectors.toList());
            OrderDetailItemInfo item = new OrderDetailItemInfo();
            item.orderDetailItemId = 0;
            if (list.get(0).orderDetailItem == null) {
                list.get(0).orderDetailItem = new ArrayList<>();
            }
            list.get(0).orderDetailItem.add(item);
            refreshGD(list.get(0));
        } else if (v.getId() == R.id.la_add_product3) {
            List<OrderDetailInfo> list = info.orderDetail.stream().filter(item -> item.serviceCategoryId == 300000).collect(Collectors.toList());
            OrderDetailItemInfo item = new OrderDetailItemInfo();
            item.orderDetailItemId = 0;
            if (list.get(0).orderDetailItem == null) {
                list.get(0).orderDetailItem = new ArrayList<>();
            }
            list.get(0).orderDetailItem.add(item);
            refreshGD(list.get(0));
        } else if (v.getId() == R.id.la_add_product4) {
            List<OrderDetailInfo> list = info.orderDetail.stream().filter(item -> item.serviceCategoryId == 400000).collect(Collectors.toList());
            OrderDetailItemInfo item = new OrderDetailItemInfo();
            item.orderDetailItemId = 0;
            if (list.get(0).orderDetailItem == null) {
                list.get(0).orderDetailItem = new ArrayList<>();
            }
            list.get(0).orderDetailItem.add(item);
            refreshGD(list.get(0));
        } else if (v.getId() == R.id.la_add_product5) {
            List<OrderDetailInfo> list = info.orderDetail.stream().filter(item -> item.serviceCategoryId == 500000).collect(Collectors.toList());
            OrderDetailItemInfo item = new OrderDetailItemInfo();
            item.orderDetailItemId = 0;
            if (list.get(0).orderDetailItem == null) {
                list.get(0).orderDetailItem = new ArrayList<>();
            }
            list.get(0).orderDetailItem.add(item);
            refreshGD(list.get(0));
        } else if (v.getId() == R.id.la_add_product6) {
            List<OrderDetailInfo> list = info.orderDetail.stream().filter(item -> item.serviceCategoryId == 600000).collect(Collectors.toList());
            OrderDetailItemInfo item = new OrderDetailItemInfo();
            item.orderDetailItemId = 0;
            if (list.get(0).orderDetailItem == null) {
                list.get(0).orderDetailItem = new ArrayList<>();
            }
            list.get(0).orderDetailItem.add(item);
            refreshGD(list.get(0));
        } else if (v.getId() == R.id.btn_commit) {
            save();
        } else if (v.getId() == R.id.btn_save) {
            modifyDraft();
        } else if(v.getId() == R.id.tv_invoice_name) {
            showTip();
        } else if(v.getId() == R.id.tv_invoice_time) {
            chooseDate();
        }
    }

    /**
     * Opens a month picker preset to info.invoiceTime. The start callback writes the chosen month,
     * formatted as yyyy-MM, to both the label and info. The end callback does nothing.
     */
    private void chooseDate() {
        DataPickerUtil data = new DataPickerUtil(mContext, new DataPickerUtil.DataCall() {

            @Override
            public void start(Date date) {
                String time = AndroidUtil.formatDate(date, "yyyy-MM");
                aq.id(R.id.tv_invoice_time).text(time);
                info.invoiceTime = time;
            }

            @Override
            public void end(Date date) {
            }
        });
        data.checkMonth(info.invoiceTime);
    }

    /**
     * Shows a one-button custom dialog centred in the window, with a transparent window
     * background. The button only dismisses it. The title view is looked up but keeps the text its
     * layout defines.
     */
    private void showTip() {
        View tipView = LayoutInflater.from(this).inflate(R.layout.tip_layout_ok, null);

        Dialog cAlert = DialogUIUtils.showCustomAlert(OrderCreateActivity.this, tipView,
                Gravity.CENTER).show();
        WindowManager.LayoutParams params = cAlert.getWindow().getAttributes();
        // Uses integer arithmetic, so a window 1080 px wide gives 1080 * 7 / 10 = 756 px.
        params.width = DensityUtil.getWindowWidth(OrderCreateActivity.this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        cAlert.getWindow().setAttributes(params);
        cAlert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = tipView.findViewById(R.id.tv_msg);
        TextView tvTitle = tipView.findViewById(R.id.tv_title);
        TextView btnCommit = tipView.findViewById(R.id.btn_commit);
        tvMsg.setText("开票时间");
        btnCommit.setOnClickListener(v -> cAlert.dismiss());
    }

    /**
     * Lists the titles from enumsList in a single-column picker that starts at choosePosition. The
     * chosen title goes into the tax field and its index is kept for the next opening.
     * info.taxServiceName is not changed, since submit reads the field instead.
     */
    private void buildEnums() {
        List<String> options = enumsList.stream().map(item -> item.title).collect(Collectors.toList());
        SingleOptionsPicker<String> optionsPicker = new SingleOptionsPicker<>(this, choosePosition, options, (options1, option2, option3, v) -> {
            choosePosition = options1;
            aq.id(R.id.et_order_tax).text(enumsList.get(options1).title);

        });
        optionsPicker.show();
    }

    /**
     * Applies a child screen's result only when it is RESULT_OK and data is present. A cancelled
     * or empty result changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 100:
                    // A newly chosen agreement clears the product label and rebuilds every
                    // category detail through buildAgreement.
                    AdmitChooseInfo result = (AdmitChooseInfo) data.getSerializableExtra("agreement");
                    buildAgreement(result);
                    break;
                case 200:
                    // FileListActivity returns the category id and row index that the adapter
                    // sent, so the edited attachment list is written back to that exact item.
                    Bundle bundleRes = data.getBundleExtra("b");
                    Integer id2 = bundleRes.getInt("id");
                    int index2 = bundleRes.getInt("index");
                    OrderDetailInfo info2 = getDetailById(id2);

                    // The attachment list is read from the bundle's serializable value and
                    // assigned as a raw List.
                    info2.orderDetailItem.get(index2).serviceRequirementAttachment = (List) bundleRes.getSerializable("list");
                    refreshGD(info2);
                    break;
                case 300:
                    List<ProductChooseInfo> list = (List<ProductChooseInfo>) data.getSerializableExtra("list");
                    // Joins the picked product ids and then drops the trailing comma, so ids 3 and
                    // 7 give "3,7," and then "3,7". The label shows the first product's name and
                    // the count.
                    StringBuilder sb = new StringBuilder();
                    // The loop variable shadows the field info, so only product ids are read in
                    // this loop.
                    for (ProductChooseInfo info : list) {
                        sb.append(info.productId).append(",");
                    }
                    participantIds = sb.subSequence(0, sb.length() - 1).toString();
                    aq.id(R.id.tv_order_product).text(list.get(0).productName + " 等" + list.size() + "个");
                    break;
                case 400:
                    ChooseCompanyInfo companyInfo = (ChooseCompanyInfo) data.getSerializableExtra("info");
                    // The chosen company is stored in info, so both submit paths send
                    // taxSourceCompanyId.
                    info.taxSourceCompanyId = companyInfo.taxSourceCompanyId;
                    info.taxSourceCompanyName = companyInfo.taxSourceCompanyName;
                    aq.id(R.id.tv_company).text(companyInfo.taxSourceCompanyName);
                    break;
                case 500:
                    // Request 500 only redraws the category's list. With no break it falls into
                    // default, which does nothing more.
                    Bundle bundleV = data.getBundleExtra("b");
                    Integer idV = bundleV.getInt("id");
                    int index3 = bundleV.getInt("index");
                    OrderDetailInfo info3 = getDetailById(idV);
                    refreshGD(info3);
                default:
                    break;
            }
        }
    }

    /**
     * Resets the order around a newly chosen agreement. agreementId is set before getServiceRate
     * because that request sends it. One empty detail is built per signed-up service, pairing
     * signupServiceIds and signupServiceNames by index, so the names list needs at least as many
     * entries as the ids list. All six category sections are hidden, and getData then shows only
     * the categories present.
     */
    private void buildAgreement(AdmitChooseInfo result) {
        serviceShopId = result.serviceShopId;
        info.agreementId = result.agreementId;
        getServiceRate();
        info.agreementNo = result.agreementNo;
        aq.id(R.id.tv_order_agreement_no).text(result.serviceShopName);
        aq.id(R.id.tv_order_product).text("");
        signupProductIds = result.signupProductIds;
        // Uses the same role rule as buildView to pick which shop is shown as the other party.
        aq.id(R.id.tv_order_other).text(MyApplication.getInstance().getUserInfo().platformRole == 1 ? result.requirementShopName : result.serviceShopName);
        // Replaces the detail list, discarding any prices and items entered for the earlier
        // agreement.
        info.orderDetail = new ArrayList<>();
        for (int i = 0; i < result.signupServiceIds.size(); i++) {
            OrderDetailInfo detailInfo = new OrderDetailInfo();
            detailInfo.orderDetailId = 0;
            detailInfo.serviceCategoryId = result.signupServiceIds.get(i);
            detailInfo.serviceCategoryName = result.signupServiceNames.get(i);
            detailInfo.orderDetailItem = new ArrayList<>();
            info.orderDetail.add(detailInfo);
        }

        aq.id(R.id.la_order_type1).visibility(View.GONE);
        aq.id(R.id.la_order_type2).visibility(View.GONE);
        aq.id(R.id.la_order_type3).visibility(View.GONE);
        aq.id(R.id.la_order_type4).visibility(View.GONE);
        aq.id(R.id.la_order_type5).visibility(View.GONE);
        aq.id(R.id.la_order_type6).visibility(View.GONE);

        aq.id(R.id.la_add_product1).visibility(View.GONE);
        aq.id(R.id.la_add_product2).visibility(View.GONE);
        aq.id(R.id.la_add_product3).visibility(View.GONE);
        aq.id(R.id.la_add_product4).visibility(View.GONE);
        aq.id(R.id.la_add_product5).visibility(View.GONE);
        aq.id(R.id.la_add_product6).visibility(View.GONE);
        getData();
    }

    /**
     * Returns the first detail whose category id equals the given id, compared with equals. If
     * nothing matches, get(0) throws IndexOutOfBoundsException.
     */
    private OrderDetailInfo getDetailById(Integer id) {
        return info.orderDetail.stream().filter(item -> item.serviceCategoryId.equals(id)).collect(Collectors.toList()).get(0);
    }

    private void computeTotal() {
        // Sums the stored prices and skips nulls. Prices are longs set by the price watchers and
        // by checkPrice. Prices of 1250 and 300 give 1550, which divideDecimalStrings formats for
        // the total label.
        long total = info.orderDetail.stream().filter(item->item.price != null).mapToLong(OrderDetailInfo::getPrice).sum();
        aq.id(R.id.tv_order_price).text(StringUtils.divideDecimalStrings(total));
        // The service price uses the same total together with rate, and it is updated only once
        // rate is above zero.
        if(rate > 0) {
            aq.id(R.id.tv_order_service_price).text(StringUtils.divideDecimalStrings(total, rate));
        }
    }

    /**
     * Pushes a detail's item list into the adapter for its category and resizes that list view. A
     * null item list returns early. Each category id maps to one adapter, which must already exist
     * from getData. The parameter shadows the field info.
     */
    private void refreshGD(OrderDetailInfo info) {
        if(info.orderDetailItem == null) {
            return;
        }
        if (info.serviceCategoryId == 100000) {
            adapter1.notityAdapter(info.orderDetailItem);
            setListViewHeightBasedOnChildren(listView1);
        }
        if (info.serviceCategoryId == 200000) {
            adapter2.notityAdapter(info.orderDetailItem);
            setListViewHeightBasedOnChildren(listView2);
        }
        if (info.serviceCategoryId == 300000) {
            adapter3.notityAdapter(info.orderDetailItem);
            setListViewHeightBasedOnChildren(listView3);
        }
        if (info.serviceCategoryId == 400000) {
            adapter4.notityAdapter(info.orderDetailItem);
            setListViewHeightBasedOnChildren(listView4);
        }
        if (info.serviceCategoryId == 500000) {
            adapter5.notityAdapter(info.orderDetailItem);
            setListViewHeightBasedOnChildren(listView5);
        }
        if (info.serviceCategoryId == 600000) {
            adapter6.notityAdapter(info.orderDetailItem);
            setListViewHeightBasedOnChildren(listView6);
        }
    }

    /**
     * Shows the section of each category present in info.orderDetail and wires its price field and
     * item list. Sections for other categories keep their current visibility. A null or empty
     * detail list does nothing. The loop variable shadows the field info, so each watcher and
     * adapter is bound to its own detail.
     */
    private void getData() {
        if (info.orderDetail == null || info.orderDetail.isEmpty()) {
            return;
        }
        for (OrderDetailInfo info : info.orderDetail) {
            if(info.serviceCategoryId == 100000) {
                aq.id(R.id.la_order_type1).visibility(View.VISIBLE);
                aq.id(R.id.la_add_product1).visibility(View.VISIBLE);

                // The field is filled before the watcher is attached, so this initial text does
                // not run the new watcher.
                aq.id(R.id.et_type1_price).text(info.price == null ? "" : StringUtils.divideDecimalStrings(info.price));

                AndroidUtil.replaceTextWatcher((EditText) findViewById(R.id.et_type1_price), new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Checks the typed amount. More than one dot ("1.2.3" splits into three
                        // parts) or more than two decimals ("12.345" leaves "345") shows a message
                        // and puts back the last stored price. Setting that text runs this watcher
                        // again with the old value.
                        if (s != null && StringUtils.isNotEmpty(s.toString())) {
                            String[] ch = s.toString().split("\\.");
                            if (ch.length > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type1_price).text(StringUtils.divideDecimalStrings(info.price));
                                return;
                            } else if (ch.length == 2 && ch[1].length() > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type1_price).text(StringUtils.divideDecimalStrings(info.price));
                                return;
                            }
                            try {
                                // Values above 9999999.99 are reverted to the stored price without
                                // a message.
                                if (Double.parseDouble(s.toString()) > 9999999.99) {
                                    aq.id(R.id.et_type1_price).text(StringUtils.divideDecimalStrings(info.price));
                                    return;
                                }
                                // The amount is scaled by 100 through MathUtils.mul, and the
                                // string result is parsed and truncated to a long, so 12.5 is
                                // stored as 1250.
                                double pc = Double.parseDouble(MathUtils.mul(Double.parseDouble(s.toString()), 100));
                                info.price = (long) pc;
                            } catch (Exception e) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type1_price).text(StringUtils.divideDecimalStrings(info.price));
                            }
                            computeTotal();
                        }else {
                            // Clearing the field sets the price to null, and computeTotal leaves
                            // null prices out of the sum.
                            info.price = null;
                            computeTotal();
                        }
                    }
                });
                // The adapter is built on this detail's own item list, so adds, removals and edits
                // to that list appear after refreshGD.
                listView1 = findViewById(R.id.list_add_view1);
                adapter1 = getBaseAdapter(info);
                listView1.setAdapter(adapter1);
                refreshGD(info);
            }
            // This block and the four after it repeat the same wiring for categories 200000 to
            // 600000 with their own view ids, so a change to the price rules has to be made in
            // each block.
            if(info.serviceCategoryId == 200000) {
                aq.id(R.id.la_order_type2).visibility(View.VISIBLE);
                aq.id(R.id.la_add_product2).visibility(View.VISIBLE);

               aq.id(R.id.et_type2_price).text(info.price == null ? "" : StringUtils.divideDecimalStrings(info.price));

                AndroidUtil.replaceTextWatcher((EditText) findViewById(R.id.et_type2_price), new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null && StringUtils.isNotEmpty(s.toString())) {
                            String[] ch = s.toString().split("\\.");
                            if (ch.length > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type2_price).text(StringUtils.divideDecimalStrings(info.price));
                                return;
                            } else if (ch.length == 2 && ch[1].length() > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type2_price).text(StringUtils.divideDecimalStrings(info.price));
                                return;
                            }
                            try {
                                if (Double.parseDouble(s.toString()) > 9999999.99) {
                                    aq.id(R.id.et_type2_price).text(StringUtils.divideDecimalStrings(info.price));
                                    return;
                                }
                                double pc = Double.parseDouble(MathUtils.mul(Double.parseDouble(s.toString()), 100));
                                info.price = (long) pc;
                            } catch (Exception e) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type2_price).text(StringUtils.divideDecimalStrings(info.price));
                            }
                            computeTotal();
                        }else {
                            info.price = null;
                            computeTotal();
                        }
                    }
                });
                listView2 = findViewById(R.id.list_add_view2);
                adapter2 = getBaseAdapter(info);
                listView2.setAdapter(adapter2);
                refreshGD(info);
            }
            if(info.serviceCategoryId == 300000) {
                aq.id(R.id.la_order_type3).visibility(View.VISIBLE);
                aq.id(R.id.la_add_product3).visibility(View.VISIBLE);

                aq.id(R.id.et_type3_price).text(info.price == null ? "" : StringUtils.divideDecimalStrings(info.price));

                AndroidUtil.replaceTextWatcher((EditText) findViewById(R.id.et_type3_price), new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null && StringUtils.isNotEmpty(s.toString())) {
                            String[] ch = s.toString().split("\\.");
                            if (ch.length > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type3_price).text(StringUtils.divideDecimalStrings(info.price));
                                return;
                            } else if (ch.length == 2 && ch[1].length() > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type3_price).text(StringUtils.divideDecimalStrings(info.price));
                                return;
                            }
                            try {
                                if (Double.parseDouble(s.toString()) > 9999999.99) {
                                    aq.id(R.id.et_type3_price).text(StringUtils.divideDecimalStrings(info.price));
                                    return;
                                }
                                double pc = Double.parseDouble(MathUtils.mul(Double.parseDouble(s.toString()), 100));
                                info.price = (long) pc;
                            } catch (Exception e) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type3_price).text(StringUtils.divideDecimalStrings(info.price));
                            }
                            computeTotal();
                        }else {
                           info.price = null;
                            computeTotal();
                        }
                    }
                });
                listView3 = findViewById(R.id.list_add_view3);
                adapter3 = getBaseAdapter(info);
                listView3.setAdapter(adapter3);
                refreshGD(info);
            }

            if(info.serviceCategoryId == 400000) {
                aq.id(R.id.la_order_type4).visibility(View.VISIBLE);
                aq.id(R.id.la_add_product4).visibility(View.VISIBLE);

                aq.id(R.id.et_type4_price).text(info.price == null ? "" : StringUtils.divideDecimalStrings(info.price));

                AndroidUtil.replaceTextWatcher((EditText) findViewById(R.id.et_type4_price), new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null && StringUtils.isNotEmpty(s.toString())) {
                            String[] ch = s.toString().split("\\.");
                            if (ch.length > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type4_price).text(StringUtils.divideDecimalStrings(info.price));
                                return;
                            } else if (ch.length == 2 && ch[1].length() > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type4_price).text(StringUtils.divideDecimalStrings(info.price));
                                return;
                            }
                            try {
                                if (Double.parseDouble(s.toString()) > 9999999.99) {
                                    aq.id(R.id.et_type4_price).text(StringUtils.divideDecimalStrings(info.price));
                                    return;
                                }
                                double pc = Double.parseDouble(MathUtils.mul(Double.parseDouble(s.toString()), 100));
                                info.price = (long) pc;
                            } catch (Exception e) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type4_price).text(StringUtils.divideDecimalStrings(info.price));
                            }
                            computeTotal();
                        }else {
                            info.price = null;
                            computeTotal();
                        }
                    }
                });
                listView4 = findViewById(R.id.list_add_view4);
                adapter4 = getBaseAdapter(info);
                listView4.setAdapter(adapter4);
                refreshGD(info);
            }

            if(info.serviceCategoryId == 500000) {
                aq.id(R.id.la_order_type5).visibility(View.VISIBLE);
                aq.id(R.id.la_add_product5).visibility(View.VISIBLE);

               aq.id(R.id.et_type5_price).text(info.price == null ? "" : StringUtils.divideDecimalStrings(info.price));

                AndroidUtil.replaceTextWatcher((EditText) findViewById(R.id.et_type5_price), new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null && StringUtils.isNotEmpty(s.toString())) {
                            String[] ch = s.toString().split("\\.");
                            if (ch.length > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type5_price).text(StringUtils.divideDecimalStrings(info.price));
                                return;
                            } else if (ch.length == 2 && ch[1].length() > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type5_price).text(StringUtils.divideDecimalStrings(info.price));
                                return;
                            }
                            try {
                                if (Double.parseDouble(s.toString()) > 9999999.99) {
                                    aq.id(R.id.et_type5_price).text(StringUtils.divideDecimalStrings(info.price));
                                    return;
                                }
                                double pc = Double.parseDouble(MathUtils.mul(Double.parseDouble(s.toString()), 100));
                                info.price = (long) pc;
                            } catch (Exception e) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type5_price).text(StringUtils.divideDecimalStrings(info.price));
                            }
                            computeTotal();
                        }else {
                            info.price = null;
                            computeTotal();
                        }
                    }
                });
                listView5 = findViewById(R.id.list_add_view5);
                adapter5 = getBaseAdapter(info);
                listView5.setAdapter(adapter5);
                refreshGD(info);
            }

            if(info.serviceCategoryId == 600000) {
                aq.id(R.id.la_order_type6).visibility(View.VISIBLE);
                aq.id(R.id.la_add_product6).visibility(View.VISIBLE);

                aq.id(R.id.et_type6_price).text(info.price == null ? "" : StringUtils.divideDecimalStrings(info.price));

                AndroidUtil.replaceTextWatcher((EditText) findViewById(R.id.et_type6_price), new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null && StringUtils.isNotEmpty(s.toString())) {
                            String[] ch = s.toString().split("\\.");
                            if (ch.length > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type6_price).text(StringUtils.divideDecimalStrings(info.price));
                                return;
                            } else if (ch.length == 2 && ch[1].length() > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type6_price).text(StringUtils.divideDecimalStrings(info.price));
                                return;
                            }
                            try {
                                if (Double.parseDouble(s.toString()) > 9999999.99) {
                                    aq.id(R.id.et_type6_price).text(StringUtils.divideDecimalStrings(info.price));
                                    return;
                                }
                                double pc = Double.parseDouble(MathUtils.mul(Double.parseDouble(s.toString()), 100));
                                info.price = (long) pc;
                            } catch (Exception e) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type6_price).text(StringUtils.divideDecimalStrings(info.price));
                            }
                            computeTotal();
                        }else {
                            info.price = null;
                            computeTotal();
                        }
                    }
                });
                listView6 = findViewById(R.id.list_add_view6);
                adapter6 = getBaseAdapter(info);
                listView6.setAdapter(adapter6);
                refreshGD(info);
            }
        }

    }

    /**
     * Shows a popup that lists the child types of the top-level service type whose id equals the
     * detail's category id. The child matching the item's current serviceItemId is marked.
     * Choosing a child writes its id and name into the item at index and redraws the category. If
     * no type matches, including when the types are not loaded yet, it returns before building a
     * popup.
     */
    private void buildTypePopup(OrderDetailInfo detailInfo, Integer id, int index) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_view, null, false);
        ListView listView = view.findViewById(R.id.list_view);
        List<ChildrenInfo> theServiceTypeList = serviceTypeList.stream().filter(item -> item.id.equals(detailInfo.serviceCategoryId)).collect(Collectors.toList());
        if (theServiceTypeList.isEmpty()) {
            return;
        }
        listView.setAdapter(new BaseListAdapter<ChildrenInfo>(mContext, theServiceTypeList.get(0).getChildren(), R.layout.listview_item_show2) {

            @Override
            public void getView(BaseViewHolder holder, int position, List<ChildrenInfo> mDatas, ChildrenInfo item) {
                holder.setText(R.id.id_text, item.name);
                // The mark is shown only when the item already has a service item id and it equals
                // this child's id.
                holder.isVisible(R.id.img_choose1, id != null && id.equals(item.id));
            }
        });
        PopupWindow popupWindow = build32Popup(view);
        listView.setOnItemClickListener((parent, view1, position, id1) -> {
            ChildrenInfo item = (ChildrenInfo) parent.getItemAtPosition(position);
            // Writes to the item at the row index that was captured when the row was bound.
            detailInfo.orderDetailItem.get(index).serviceItemId = item.id;
            detailInfo.orderDetailItem.get(index).serviceItemName = item.name;
            refreshGD(detailInfo);
            popupWindow.dismiss();
        });
        // Dismissing the popup, whether by a choice or otherwise, restores the background alpha to
        // 1.0f.
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1.0f);
        });
    }


    /**
     * Reads the price field of the detail's category, stores the parsed value on the detail, and
     * returns an error message, or empty text on success. A detail with no items returns at once
     * without touching its price.
     */
    private String checkPrice(OrderDetailInfo detailInfo) {
        if (detailInfo.orderDetailItem == null || detailInfo.orderDetailItem.isEmpty()) {
            return "";
        }
        // Read the price field of this category and store it in cents
        String price1 = detailInfo.serviceCategoryId == 100000 ? aq.id(R.id.et_type1_price).getText().toString() : "0";
        // The chain keeps the field that matches. For category 300000, price1 and price2 are "0",
        // price3 takes the third field's text, and price4 to price6 pass it on. A category outside
        // the six ends as "0".
        String price2 = detailInfo.serviceCategoryId == 200000 ? aq.id(R.id.et_type2_price).getText().toString() : price1;
        String price3 = detailInfo.serviceCategoryId == 300000 ? aq.id(R.id.et_type3_price).getText().toString() : price2;
        String price4 = detailInfo.serviceCategoryId == 400000 ? aq.id(R.id.et_type4_price).getText().toString() : price3;
        String price5 = detailInfo.serviceCategoryId == 500000 ? aq.id(R.id.et_type5_price).getText().toString() : price4;
        String price6 = detailInfo.serviceCategoryId == 600000 ? aq.id(R.id.et_type6_price).getText().toString() : price5;
        try {
            double price = Double.parseDouble(MathUtils.mul(Double.parseDouble(price6), 100));
            // An empty field fails parseDouble and yields a message naming the category. No limit
            // on decimals or size is checked here.
            detailInfo.price = (long) price;
        } catch (Exception e) {
            return "请输入" + detailInfo.serviceCategoryName + "的正确的金额";
        }
        return "";
    }


    /**
     * Validates the order, then submits it. Checks run in order: agreement, products, then each
     * detail until the first message. A priced detail needs at least one item, and every item
     * needs a service item and a non-empty service result. A missing detail or item id is set to 0
     * before sending.
     */
    private void save() {
        if (info.agreementId == null) {
            showMsg("请选择一个准入合作方");
            return;
        }
        if (StringUtils.isEmpty(participantIds)) {
            showMsg("请选择服务产品");
            return;
        }
        String msg = "";
        for (OrderDetailInfo orderDetailInfo : info.orderDetail) {
            // This check at the top of the loop stops the outer loop after the inner item loop set
            // a message, since that inner break leaves only the item loop.
            if (StringUtils.isNotEmpty(msg)) {
                break;
            }
            if (orderDetailInfo.orderDetailId == null) {
                orderDetailInfo.orderDetailId = 0;
            }
            msg = checkPrice(orderDetailInfo);
            if (StringUtils.isNotEmpty(msg)) {
                break;
            }
            // A detail whose price is null or not above zero is allowed, and its items go
            // unchecked.
            if (orderDetailInfo.price == null || orderDetailInfo.price <= 0) {
                continue;
            }
            if(orderDetailInfo.orderDetailItem == null || orderDetailInfo.orderDetailItem.isEmpty()) {
                msg = "请添加"+orderDetailInfo.serviceCategoryName+"的项目";
                break;
            }
            for (int i = 0; i < orderDetailInfo.orderDetailItem.size(); i++) {
                OrderDetailItemInfo itemInfo = orderDetailInfo.orderDetailItem.get(i);
                if (itemInfo.orderDetailItemId == null) {
                    itemInfo.orderDetailItemId = 0;
                }
                if (itemInfo.serviceItemId == null) {
                    // Item numbers in messages count from 1, so index 0 is reported as item 1.
                    msg = "请选择"+orderDetailInfo.serviceCategoryName+"的项目"+(i+1)+"的服务项目";
                    break;
                }
                if (StringUtils.isEmpty(itemInfo.serviceResult)) {
                    msg = "请输入"+orderDetailInfo.serviceCategoryName+"的项目"+(i+1)+"的服务内容";
                    break;
                }
            }
        }
        // Any message stops the submit before the progress dialog is shown.
        if (StringUtils.isNotEmpty(msg)) {
            showMsg(msg);
            return;
        }

        showProgressDialog();

        // Sends the same parameters as modifyDraft, to the service_order_modify endpoint. On
        // success the screen closes.
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", info.orderId == null ? 0 : info.orderId);
        params.put("agreementId", info.agreementId);
        params.put("invoiceType", info.invoiceType == null ? 1 : info.invoiceType);
        String tax = aq.id(R.id.et_order_tax).getText().toString();
        if (StringUtils.isNotEmpty(tax)) {
            params.put("taxServiceName", tax);
        }
        params.put("orderDetail", info.orderDetail);
        params.put("invoiceTime", info.invoiceTime);
        params.put("productIds", Arrays.stream(participantIds.split(",")).map(Integer::parseInt).collect(Collectors.toList()));
        if (info.taxSourceCompanyId != null) {
            params.put("taxSourceCompanyId", info.taxSourceCompanyId);
        }


        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                dismissProgressDialog();
                if (result != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(result));
                    if (baseJSonResult == null) return;
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        showMsg("操作成功");
                        finish();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_order_modify, params, cb);
    }

    /**
     * Fetches the rate for info.agreementId, stores it in rate, and recomputes the totals so the
     * service price appears. Only the result code is checked, not the succeed flag. It is called
     * from init for an existing order and from buildAgreement after agreementId is set.
     */
    private void getServiceRate() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("agreementId", info.agreementId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                dismissProgressDialog();
                if (result != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonUrlResult (StringUtils.toString(result));
                    if (baseJSonResult == null) return;
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())) {
                        // The rate arrives as a string, and text that is not a number makes
                        // Float.parseFloat throw.
                        String temp = (String) baseJSonResult.getData();
                        rate = Float.parseFloat(temp);
                        computeTotal();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_rate_get, params, cb);
    }

    /**
     * Loads the service type tree and stores it on the application object. This screen's
     * serviceTypeList then refers to that same list.
     */
    private void getServiceTypes() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                dismissProgressDialog();
                if (result != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, StringUtils.toString(result));
                    if (baseJSonResult == null) return;
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        // Once stored in the application, init on later screens reads it there
                        // instead of requesting it again.
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) baseJSonResult.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_type, params, cb);
    }

    /**
     * Builds the item-list adapter for one detail over its orderDetailItem list. Each row shows
     * its number starting from 1, the chosen service item, an editable service result and
     * requirement, and an attachment count. Its controls open the attachment screen (request 200),
     * open the service-item popup, or remove the row.
     */
    private BaseListAdapter<OrderDetailItemInfo> getBaseAdapter(OrderDetailInfo info ) {
        return new BaseListAdapter<OrderDetailItemInfo>(mContext, info.orderDetailItem, R.layout.item_product) {
            @Override
            public void getView(BaseViewHolder holder, final int position, List<OrderDetailItemInfo> mDatas, OrderDetailItemInfo item) {
                // The divider line is hidden on the first row.
                holder.isVisible(R.id.tv_line, position > 0);
                holder.setText(R.id.tv_title, "项目"+(position+1));

                if(StringUtils.isNotEmpty(item.serviceItemName)) {
                    holder.setText(R.id.tv_product_name, item.serviceItemName);
                }else {
                    holder.setText(R.id.tv_product_name, "");
                }

                final EditText et_content = (EditText) holder.getView(R.id.et_content);
                // Rows are recycled, so the watcher stored in the view's tag is removed before
                // setText. Without this, filling the row would write into the item the view showed
                // last. A new watcher bound to this position is then attached and stored in the
                // tag.
                et_content.removeTextChangedListener((TextWatcher) et_content.getTag(R.id.et_content));
                et_content.setText(item.serviceResult);

                TextWatcher contentWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Writes into the row's item in mDatas, so save sees the typed text
                        // without reading the view.
                        mDatas.get(position).serviceResult = s.toString();
                    }
                };
                et_content.addTextChangedListener(contentWatcher);
                et_content.setTag(R.id.et_content, contentWatcher);

                final EditText serviceRequirement = (EditText) holder.getView(R.id.et_require);
                serviceRequirement.removeTextChangedListener((TextWatcher) serviceRequirement.getTag(R.id.et_require));
                serviceRequirement.setText(item.serviceRequirement);

                TextWatcher requireWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null) {
                            mDatas.get(position).serviceRequirement = s.toString();
                            // Updates the counter against 200, so 45 typed characters show
                            // "45/200".
                            holder.setText(R.id.tv_addr_max, s.length()+"/200");
                        }
                    }
                };
                serviceRequirement.addTextChangedListener(requireWatcher);
                serviceRequirement.setTag(R.id.et_require, requireWatcher);

                // A null or empty attachment list shows blank text. Otherwise the text shows the
                // attachment count.
                if (item.serviceRequirementAttachment != null && !item.serviceRequirementAttachment.isEmpty()) {
                    holder.setText(R.id.tv_product_file, item.serviceRequirementAttachment.size()+"个附件");
                }else {
                    holder.setText(R.id.tv_product_file, "");
                }
                holder.getView(R.id.tv_product_file).setOnClickListener(v->{
                    Bundle bundle = new Bundle();
                    // The category id and row index are sent so that case 200 in onActivityResult
                    // can put the edited list back on this item.
                    bundle.putInt("id", info.serviceCategoryId);
                    bundle.putInt("index", position);
                    bundle.putSerializable("list", (Serializable) item.serviceRequirementAttachment);
                    IntentManager.getInstance().setIntentTo(mContext, FileListActivity.class, bundle, 200);
                });
                holder.getView(R.id.tv_product_name).setOnClickListener(v->{
                    buildTypePopup(info, item.serviceItemId, position);
                });
                holder.getView(R.id.tv_close).setOnClickListener(v->{
                    // Removing by position and then refreshing renumbers the remaining rows, so
                    // item 3 becomes item 2 when item 1 is removed.
                    info.orderDetailItem.remove(position);
                    refreshGD(info);
                });
            }
        };
    }
}
