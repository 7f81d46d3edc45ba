/*
 * Loads an existing order by the id passed in the intent, fills a change form with it, and posts
 * the edited order back to the server. getOrderData stores the reply in info; buildView then fills
 * the header fields, getData builds one price field and item list per service category, and
 * getServiceRate fetches the rate that computeTotal uses. Pickers, child screens and price
 * watchers all write into the shared info object and a few fields beside it, and save checks that
 * object before sending it. Child screens reply through onActivityResult under request codes 100,
 * 200, 300, 400 or 500.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.ralvador.app.pairing.old.bean.RelationToolInfo;
import com.ralvador.app.pairing.old.bean.VTInfo;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.AndroidUtil;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.DataPickerUtil;
import com.ralvador.app.pairing.old.view.SingleOptionsPicker;
import com.garleria.base.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Screen for changing one order. info stays null until the first detail request succeeds, and the
 * click handlers, watchers and result handlers read it without a null check, so they expect that
 * load to have finished.
 */
public class OrderChangeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Service category tree that buildTypePopup searches for a category's child items. It comes
     * from the application-wide cache, or is filled when getServiceTypes returns, so it stays
     * empty until then.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();

    /**
     * Six list views and six adapters, one pair per fixed category id: index n serves id n *
     * 100000, from 100000 up to 600000. getData assigns them, and it builds an adapter only when
     * that category has items at that time.
     */
    private ListView listView1, listView2, listView3, listView4, listView5, listView6;
    private BaseListAdapter<OrderDetailItemInfo> adapter1, adapter2, adapter3, adapter4, adapter5, adapter6;
    private RadioGroup rg;

    /**
     * The order being edited, as returned by the detail request. Every editor on this screen
     * writes straight into this object, and save sends parts of it, including orderDetail as it
     * stands.
     */
    private OrderInfo info;
    /**
     * participantIds is a comma-separated list of chosen product ids, such as "12,15", which save
     * splits into the productIds list; it starts as info.signupProductIds. signupProductIds holds
     * the product ids the agreement allows; it starts as info.agreementSignupProductIds and goes
     * to the product chooser as "ids".
     */
    private String participantIds,signupProductIds;

    /**
     * Copied from the order in buildView and passed to the company chooser when not null.
     */
    private Integer serviceShopId;
    /**
     * Rate set by getServiceRate. While it is 0, computeTotal writes the order price but leaves
     * the service-price field as it is.
     */
    private float rate = 0f;

    /**
     * Index of the last tax-service option picked, so the picker reopens on it; it starts at the
     * first option.
     */
    private int choosePosition = 0;
    /**
     * Tax-service options read from the application-wide enums in init; their titles fill the
     * picker in buildEnums, in the same order.
     */
    private List<VTInfo> enumsList;

    @Override
    public void init() {
        setContentView(R.layout.activity_order_change);

        setTitleValue("变更订单");

        // The service types are cached on the application object, so only the first screen that
        // finds the cache empty makes the request; later screens reuse the list.
        if (MyApplication.getInstance().serviceTypeList == null) {
            getServiceTypes();//获取服务类型列表
        } else {
            serviceTypeList = MyApplication.getInstance().serviceTypeList;
        }

        // Each of these views sends its taps to onClick, which picks the action by view id.
        aq.id(R.id.tv_order_agreement_detail).clicked(this);
        aq.id(R.id.et_order_tax_choose).clicked(this);
        aq.id(R.id.btn_one).clicked(this);
        aq.id(R.id.tv_invoice_name).clicked(this);
        aq.id(R.id.tv_order_product).clicked(this);
        aq.id(R.id.tv_company).clicked(this);
        aq.id(R.id.tv_mine_product).clicked(this);
        rg = findViewById(R.id.rg_invoice);
        // Keeps info.invoiceType in step with the radio group: the first button stores 1 and the
        // second stores 2. buildView checks a button only after info is set, so the listener has
        // an order to write into when that check fires it.
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_invoice_1) {
                info.invoiceType = 1;
            } else if (checkedId == R.id.rb_invoice_2) {
                info.invoiceType = 2;
            }
        });
        enumsList = MyApplication.getInstance().enumsInfo.taxableServiceName;
        aq.id(R.id.tv_invoice_time).clicked(this);
        // Shows the remark length against a limit of 200, so 37 typed characters display "37/200".
        // The watcher only counts; it does not shorten the text.
        aq.id(R.id.tv_qy_range).getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    aq.id(R.id.tv_et_max).text(s.length() + "/200");
                }
            }
        });
        // The order load comes last, so the listeners above are already attached when buildView
        // sets the remark text and checks a radio button.
        getOrderData();
    }

    /**
     * Requests the order detail for the id passed in the intent under "int". On success the steps
     * run in a fixed order: buildView copies header values and ids out of info, getData builds the
     * category sections from info.orderDetail, and getServiceRate asks for the rate for
     * info.agreementId. A null reply shows the generic network message; a reply that cannot be
     * parsed is dropped without any message.
     */
    private void getOrderData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", (Integer) getIntentFrom("int"));
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    // Turns the JSON text into a result wrapper holding an OrderInfo. The data is
                    // used only when both the result code equals SUCCESS and the succeed flag is
                    // set.
                    BaseJSonResult<OrderInfo> jo = ECJSon2BeanUtils.toJsonBaseJSonResult(OrderInfo.class, com.ralvador.app.pairing.old.tools.StringUtils.toString(object));
                    if (jo == null) return;
                    if (ResultCode.SUCCESS.equals(jo.getResult()) && jo.getSucceed()) {
                        info = jo.getData();
                        buildView();
                        getData();
                        getServiceRate();
                    } else {
                        showMsg(jo.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.order_change_detail, params, callback);
    }

    private void buildView() {
        // Header values are copied from info into the form fields; the id strings also go into the
        // two fields that onClick and save read later.
        serviceShopId = info.serviceShopId;
        aq.id(R.id.tv_qy_range).text(info.changeComments);
        aq.id(R.id.tv_company).text(info.taxSourceCompanyName);
        aq.id(R.id.tv_invoice_time).text(info.invoiceTime);
        aq.id(R.id.tv_order_agreement_no).text(info.serviceShopName);
        aq.id(R.id.tv_order_product).text(info.productName);
        participantIds = info.signupProductIds;
        signupProductIds = info.agreementSignupProductIds;
        // The counterpart name depends on the user's platformRole: 1 shows the requirement shop
        // and any other value shows the service shop. buildAgreement makes the same choice for a
        // newly picked agreement.
        aq.id(R.id.tv_order_other).text(MyApplication.getInstance().getUserInfo().platformRole == 1 ? info.requirementShopName : info.serviceShopName);
        // An empty tax-service name shows the default text, the same value save sends when the
        // field is left empty.
        aq.id(R.id.et_order_tax).text(StringUtils.isEmpty(info.taxServiceName) ? "无特殊要求" : info.taxServiceName);
        // invoiceType 1 selects the first radio button and 2 the second. A missing value selects
        // the first, as save sends 1 for it.
        RadioButton rb = (RadioButton) rg.getChildAt((info.invoiceType == null ? 1 : info.invoiceType) - 1);
        // Checking the button fires the group listener set in init when the button was not already
        // checked, and that listener writes the matching type back into info, so a missing
        // invoiceType becomes 1 here.
        rb.setChecked(true);
    }

    /**
     * Dispatches taps by view id. Several branches open a chooser with a request code, and the
     * chooser's reply comes back through onActivityResult.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_order_agreement_no) {// 选择准入合作方
            if (info.orderId == 0) {
                IntentManager.getInstance().setIntentTo(mContext, AdmitChooseActivity.class, info.invoiceTime, 100);
            } else {
                showMsg("不能修改此项");
            }
        } else if (v.getId() == R.id.tv_order_product) {// 选择合作方产品
            // The product chooser needs the products the agreement allows, so it is blocked until
            // an agreement has supplied them.
            if (StringUtils.isEmpty(signupProductIds)) {
                showMsg("请先选择服务方");
                return;
            }
            Bundle bundle = new Bundle();
            // The current selection goes in as "choose" only when there is one; "ids" always
            // carries the allowed set.
            if (StringUtils.isNotEmpty(participantIds)) {
                bundle.putString("choose", participantIds);
            }
            bundle.putString("ids", signupProductIds);
            IntentManager.getInstance().setIntentTo(mContext, ChooseProductNewActivity.class, bundle, 300);
        } else if (v.getId() == R.id.tv_order_agreement_detail) {// 查看准入协议明细
            // The agreement detail screen needs an agreement id; without one the user gets the
            // same prompt as for the product chooser.
            if (info.agreementId == null) {
                showMsg("请先选择服务方");
                return;
            }
            IntentManager.getInstance().setIntentTo(mContext, AdmitDetailActivity.class, info.agreementId);

        } else if (v.getId() == R.id.tv_company) {// 选择开票公司
            // Bundle.putInt takes a primitive int, so a null Integer would throw when unboxed; the
            // company id and shop id are therefore added only when they are known.
            Bundle bundle = new Bundle();
            if (info.taxSourceCompanyId != null) {
                bundle.putInt("taxSourceCompanyId", info.taxSourceCompanyId);
            }
            if (serviceShopId != null) {
                bundle.putInt("serviceShopId", serviceShopId);
            }
            // The invoice month is passed on as a string and may be null if none has been chosen.
            bundle.putString("invoiceTime", info.invoiceTime);
            IntentManager.getInstance().setIntentTo(mContext, ChooseCompanyActivity.class, bundle, 400);
        } else if (v.getId() == R.id.et_order_tax_choose) {
            // Opens the tax-service picker built from enumsList.
            buildEnums();
        } else if (v.getId() == R.id.btn_one) {
            // Checks the form and, if it passes, sends the change request.
            save();
        } else if (v.getId() == R.id.tv_invoice_name) {
            showTip();
        } else if (v.getId() == R.id.tv_invoice_time) {
            chooseDate();
        } else if (v.getId() == R.id.tv_mine_product) {
            // Opens the progress-change screen for this order, passing the order id.
            IntentManager.getInstance().setIntentTo(mContext, ProgressChangeActivity.class, info.orderId);
        }
    }

    /**
     * Opens a date picker on the current invoiceTime. A pick reported through start is cut down to
     * year and month with the pattern "yyyy-MM" and written both to the field and to
     * info.invoiceTime, which save sends.
     */
    private void chooseDate() {
        DataPickerUtil util = new DataPickerUtil(mContext, new DataPickerUtil.DataCall() {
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
        util.checkMonth(info.invoiceTime);
    }

    /**
     * Shows a fixed notice about the invoice month in the same centred dialog layout that
     * showTipOk uses; its button closes the dialog.
     */
    private void showTip() {//温馨提示弹框
        View tipView = LayoutInflater.from(this).inflate(R.layout.tip_layout_ok, null);

        final Dialog dialog = DialogUIUtils.showCustomAlert(this, tipView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is 70% of the window in integer math, so a 1080 px window gives 1080 * 7 / 10
        // = 756 px; the height wraps the content.
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        // A transparent window background means only the inflated layout is drawn, not the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = tipView.findViewById(R.id.tv_msg);
        TextView tv_title = tipView.findViewById(R.id.tv_title);
        TextView btn_commit = tipView.findViewById(R.id.btn_commit);

        tv_msg.setText("开票时间");
        btn_commit.setOnClickListener(v -> dialog.dismiss());
    }

    private void buildEnums() {
        // The titles keep the order of enumsList, so the index the picker reports maps back to the
        // same entry.
        List<String> list = enumsList.stream().map(x -> {
            return x.title;
        }).collect(Collectors.toList());

        // The chosen index is kept in choosePosition so the picker reopens on it; only the title
        // text goes to et_order_tax, and save reads that field, not the index.
        SingleOptionsPicker<String> optionsPickerView = new SingleOptionsPicker<>(this, choosePosition, list, (options1, option2, options3, v) -> {
            choosePosition = options1;
            aq.id(R.id.et_order_tax).text(enumsList.get(options1).title);
        });
        optionsPickerView.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replies count only with RESULT_OK and a non-null intent, so a cancelled chooser leaves
        // the form as it was.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 100) {// 选择准入合作方返回
                // This local info is the chosen agreement and hides the order field of the same
                // name inside this branch.
                AdmitChooseInfo info = (AdmitChooseInfo) data.getSerializableExtra("agreement");
                buildAgreement(info);
            } else if (requestCode == 200) {
                // This result comes back from FileAchievementActivity. "id" is the category and
                // "index" the row that getBaseAdapter put in the bundle, so the returned list
                // replaces that item's result attachments.
                Bundle bundle = data.getBundleExtra("b");
                Integer id = bundle.getInt("id");
                int index = bundle.getInt("index");
                OrderDetailInfo detailInfo = getDetailById(id);
                // The list from the child screen replaces the row's result attachments, and the
                // category's list is redrawn so the row shows the new count.
                detailInfo.orderDetailItem.get(index).serviceResultAttachment = (List) bundle.getSerializable("list");
                refreshGD(detailInfo);
            } else if (requestCode == 300) {// 选择订单产品
                List<ProductChooseInfo> productList = (List<ProductChooseInfo>) data.getSerializableExtra("list");
                // Joins the chosen product ids with commas and then drops the last comma: ids 12
                // and 15 build "12,15," and keep "12,15". The label shows the first product's name
                // followed by the total count, such as "… 等2个".
                StringBuilder sb = new StringBuilder();
                // The loop variable named info is a chosen product and hides the order field
                // inside the loop.
                for (ProductChooseInfo info : productList) {
                    sb.append(info.productId);
                    sb.append(",");
                }
                participantIds = sb.subSequence(0, sb.length() - 1).toString();
                aq.id(R.id.tv_order_product).text(productList.get(0).productName + " 等" + productList.size() + "个");
            } else if (requestCode == 400) {// 开票公司返回
                ChooseCompanyInfo companyInfo = (ChooseCompanyInfo) data.getSerializableExtra("info");
                // Only the company id and name are copied into the order; the label shows the same
                // name.
                info.taxSourceCompanyId = companyInfo.taxSourceCompanyId;
                info.taxSourceCompanyName = companyInfo.taxSourceCompanyName;
                aq.id(R.id.tv_company).text(companyInfo.taxSourceCompanyName);
            }else if (requestCode == 500) {// 返回修改
                // Finds the category named by "id" in the reply and redraws its list from the
                // items held in info.
                Bundle bundle = data.getBundleExtra("b");
                Integer id = bundle.getInt("id");
                int index = bundle.getInt("index");
                OrderDetailInfo detailInfo = getDetailById(id);
                refreshGD(detailInfo);
            }

        }
    }

    /**
     * Switches the order to a newly chosen agreement. agreementId is set before getServiceRate, so
     * the rate request carries the new id. orderDetail is replaced by one empty detail per service
     * the agreement lists, with signupServiceIds and signupServiceNames read in parallel by index.
     * All six sections are then hidden, and getData adds the missing categories and shows them
     * again. Prices and items entered under the old agreement are dropped along with the old
     * details.
     */
    private void buildAgreement(AdmitChooseInfo companyInfo) {
        info.agreementId = companyInfo.agreementId;
        getServiceRate();
        info.agreementNo = companyInfo.agreementNo;
        aq.id(R.id.tv_order_agreement_no).text(companyInfo.serviceShopName);
        signupProductIds  = companyInfo.signupProductIds;
        aq.id(R.id.tv_order_other).text(MyApplication.getInstance().getUserInfo().platformRole == 1 ? companyInfo.requirementShopName : companyInfo.serviceShopName);
        info.orderDetail = new ArrayList<>();
        for (int i = 0; i < companyInfo.signupServiceIds.size(); i++) {
            // A new detail has orderDetailId 0 and an empty item list, so getData hides its list
            // view and checkPrice skips it.
            OrderDetailInfo detail = new OrderDetailInfo();
            detail.orderDetailId = 0;
            detail.serviceCategoryId = companyInfo.signupServiceIds.get(i);
            detail.serviceCategoryName = companyInfo.signupServiceNames.get(i);
            detail.orderDetailItem = new ArrayList<>();
            info.orderDetail.add(detail);
        }
        aq.id(R.id.la_order_type1).visibility(View.GONE);
        aq.id(R.id.la_order_type2).visibility(View.GONE);
        aq.id(R.id.la_order_type3).visibility(View.GONE);
        aq.id(R.id.la_order_type4).visibility(View.GONE);
        aq.id(R.id.la_order_type5).visibility(View.GONE);
        aq.id(R.id.la_order_type6).visibility(View.GONE);

        getData();
    }

    /**
     * Returns the first detail whose category id equals the given id. get(0) throws when nothing
     * matches, so callers rely on getData having added every category beforehand.
     */
    private OrderDetailInfo getDetailById(Integer id) {
        List<OrderDetailInfo> list = info.orderDetail.stream().filter(c -> c.serviceCategoryId.equals(id)).collect(Collectors.toList());
        return list.get(0);
    }

    private void computeTotal() {
        // Adds up the prices, which are held in hundredths, and skips null ones: 1250 and 300 give
        // 1550. The sum goes to divideDecimalStrings for the order price; once rate is positive,
        // it goes there again together with the rate for the service price.
        Long total = info.orderDetail.stream().filter(c -> c.price != null).mapToLong(OrderDetailInfo::getPrice).sum();
        aq.id(R.id.tv_order_price).text(StringUtils.divideDecimalStrings(total));
        if (rate > 0) {
            aq.id(R.id.tv_order_service_price).text(StringUtils.divideDecimalStrings(total, rate));
        }
    }

    /**
     * Pushes one category's item list into that category's adapter and then calls
     * setListViewHeightBasedOnChildren on the matching list. A null item list returns at once; an
     * id outside the six fixed ones matches no branch and changes nothing.
     */
    private void refreshGD(OrderDetailInfo detailInfo) {
        if (detailInfo.orderDetailItem == null) {
            return;
        }
        if (detailInfo.serviceCategoryId == 100000) {
            adapter1.notityAdapter(detailInfo.orderDetailItem);
            setListViewHeightBasedOnChildren(listView1);
        }
        if (detailInfo.serviceCategoryId == 200000) {
            adapter2.notityAdapter(detailInfo.orderDetailItem);
            setListViewHeightBasedOnChildren(listView2);
        }
        if (detailInfo.serviceCategoryId == 300000) {
            adapter3.notityAdapter(detailInfo.orderDetailItem);
            setListViewHeightBasedOnChildren(listView3);
        }
        if (detailInfo.serviceCategoryId == 400000) {
            adapter4.notityAdapter(detailInfo.orderDetailItem);
            setListViewHeightBasedOnChildren(listView4);
        }
        if (detailInfo.serviceCategoryId == 500000) {
            adapter5.notityAdapter(detailInfo.orderDetailItem);
            setListViewHeightBasedOnChildren(listView5);
        }
        if (detailInfo.serviceCategoryId == 600000) {
            adapter6.notityAdapter(detailInfo.orderDetailItem);
            setListViewHeightBasedOnChildren(listView6);
        }
    }

    /**
     * Makes sure orderDetail holds a detail for each of the six category ids, then builds each
     * section. The ids are compared as strings: existing details 100000 and 300000 give the set
     * {"100000", "300000"}, and four new details are appended for the rest. Because every id is
     * present afterwards, all six sections become visible, listed with the server's details first
     * and the appended ones after.
     */
    private void getData() {
        // A null list from the server becomes an empty list, so the fill below still runs.
        if (info.orderDetail == null) {
            info.orderDetail = new ArrayList<>();
        }
        HashSet<String> categoryIds = new HashSet<>();
        for (OrderDetailInfo detailInfo : info.orderDetail) {
            categoryIds.add(String.valueOf(detailInfo.serviceCategoryId));
        }
        if (!categoryIds.contains("100000")) {
            info.orderDetail.add(new OrderDetailInfo(100000));
        }
        if (!categoryIds.contains("200000")) {
            info.orderDetail.add(new OrderDetailInfo(200000));
        }
        if (!categoryIds.contains("300000")) {
            info.orderDetail.add(new OrderDetailInfo(300000));
        }
        if (!categoryIds.contains("400000")) {
            info.orderDetail.add(new OrderDetailInfo(400000));
        }
        if (!categoryIds.contains("500000")) {
            info.orderDetail.add(new OrderDetailInfo(500000));
        }
        if (!categoryIds.contains("600000")) {
            info.orderDetail.add(new OrderDetailInfo(600000));
        }

        for (OrderDetailInfo detailInfo : info.orderDetail) {
            if (detailInfo.serviceCategoryId == 100000) {
                aq.id(R.id.la_order_type1).visibility(View.VISIBLE);
                // The stored hundredths go back into the field through divideDecimalStrings, and a
                // null price shows an empty field. This text is written before this pass installs
                // its watcher.
                aq.id(R.id.et_type1_price).text(detailInfo.price == null ? "" : StringUtils.divideDecimalStrings(detailInfo.price));
                // The watcher captures this detailInfo, so typed prices land on the object now
                // held in info.orderDetail. getData runs again after buildAgreement replaces those
                // objects, and each run installs a watcher for the current ones.
                AndroidUtil.replaceTextWatcher((EditText) findViewById(R.id.et_type1_price), new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Worked cases: "1.2.3" splits into three parts and is refused; "12.345"
                        // has three decimals and is refused; "12." splits to just "12" and is
                        // stored as 1200; ".5" splits to "" and "5" and is stored as 50. A refused
                        // value puts the last stored price back into the field.
                        if (s != null && StringUtils.isNotEmpty(s.toString())) {
                            String[] arr = s.toString().split("\\.");
                            if (arr.length > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type1_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                                return;
                            }
                            if (arr.length == 2 && arr[1].length() > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type1_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                                return;
                            }
                            try {
                                // A value above 9999999.99 puts the last stored price back without
                                // a message and without recomputing the total, so the largest
                                // value kept is 999999999 hundredths.
                                if (Double.parseDouble(s.toString()) > 9999999.99) {
                                    aq.id(R.id.et_type1_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                                    return;
                                }
                                // Prices are kept as whole hundredths. Typing "12.5" stores 1250,
                                // rounded to the nearest hundredth after the multiply.
                                detailInfo.price = Math.round(Double.parseDouble(s.toString()) * 100);
                            } catch (Exception e) {
                                // A value that cannot be parsed, such as a lone "-", shows the
                                // message and puts the last price back. Unlike the cases above,
                                // the total is still recomputed after this.
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type1_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                            }
                            computeTotal();
                        } else {
                            // Clearing the field sets the price to null. computeTotal then leaves
                            // it out, and save's checkPrice reads the empty text.
                            detailInfo.price = null;
                            computeTotal();
                        }
                    }
                });
                // The list is hidden when the category has no items. Otherwise an adapter over the
                // detail's own item list is built and drawn through refreshGD.
                listView1 = (ListView) findViewById(R.id.list_add_view1);
                if (detailInfo.orderDetailItem == null || detailInfo.orderDetailItem.isEmpty()) {// 无项目时隐藏
                    listView1.setVisibility(View.GONE);
                } else {
                    adapter1 = getBaseAdapter(detailInfo);
                    listView1.setAdapter(adapter1);
                    refreshGD(detailInfo);
                }
            }
            if (detailInfo.serviceCategoryId == 200000) {
                // Same handling as the first section, for id 200000 with et_type2_price, listView2
                // and adapter2.
                aq.id(R.id.la_order_type2).visibility(View.VISIBLE);
                aq.id(R.id.et_type2_price).text(detailInfo.price == null ? "" : StringUtils.divideDecimalStrings(detailInfo.price));
                AndroidUtil.replaceTextWatcher((EditText) findViewById(R.id.et_type2_price), new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null && StringUtils.isNotEmpty(s.toString())) {
                            String[] arr = s.toString().split("\\.");
                            if (arr.length > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type2_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                                return;
                            }
                            if (arr.length == 2 && arr[1].length() > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type2_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                                return;
                            }
                            try {
                                if (Double.parseDouble(s.toString()) > 9999999.99) {
                                    aq.id(R.id.et_type2_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                                    return;
                                }
                                detailInfo.price = Math.round(Double.parseDouble(s.toString()) * 100);
                            } catch (Exception e) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type2_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                            }
                            computeTotal();
                        } else {
                            detailInfo.price = null;
                            computeTotal();
                        }
                    }
                });
                // The item list for id 200000 follows the same rule: hidden when empty, otherwise
                // given its own adapter and drawn.
                listView2 = (ListView) findViewById(R.id.list_add_view2);
                if (detailInfo.orderDetailItem == null || detailInfo.orderDetailItem.isEmpty()) {// 无项目时隐藏
                    listView2.setVisibility(View.GONE);
                } else {
                    adapter2 = getBaseAdapter(detailInfo);
                    listView2.setAdapter(adapter2);
                    refreshGD(detailInfo);
                }
            }
            if (detailInfo.serviceCategoryId == 300000) {
                // Same handling as the first section, for id 300000 with et_type3_price, listView3
                // and adapter3.
                aq.id(R.id.la_order_type3).visibility(View.VISIBLE);
                aq.id(R.id.et_type3_price).text(detailInfo.price == null ? "" : StringUtils.divideDecimalStrings(detailInfo.price));
                AndroidUtil.replaceTextWatcher((EditText) findViewById(R.id.et_type3_price), new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null && StringUtils.isNotEmpty(s.toString())) {
                            String[] arr = s.toString().split("\\.");
                            if (arr.length > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type3_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                                return;
                            }
                            if (arr.length == 2 && arr[1].length() > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type3_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                                return;
                            }
                            try {
                                if (Double.parseDouble(s.toString()) > 9999999.99) {
                                    aq.id(R.id.et_type3_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                                    return;
                                }
                                detailInfo.price = Math.round(Double.parseDouble(s.toString()) * 100);
                            } catch (Exception e) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type3_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                            }
                            computeTotal();
                        } else {
                            detailInfo.price = null;
                            computeTotal();
                        }
                    }
                });
                // The item list for id 300000 follows the same rule as the others.
                listView3 = (ListView) findViewById(R.id.list_add_view3);
                if (detailInfo.orderDetailItem == null || detailInfo.orderDetailItem.isEmpty()) {// 无项目时隐藏
                    listView3.setVisibility(View.GONE);
                } else {
                    adapter3 = getBaseAdapter(detailInfo);
                    listView3.setAdapter(adapter3);
                    refreshGD(detailInfo);
                }
            }
            if (detailInfo.serviceCategoryId == 400000) {
                // Same handling as the first section, for id 400000 with et_type4_price, listView4
                // and adapter4.
                aq.id(R.id.la_order_type4).visibility(View.VISIBLE);
                aq.id(R.id.et_type4_price).text(detailInfo.price == null ? "" : StringUtils.divideDecimalStrings(detailInfo.price));
                AndroidUtil.replaceTextWatcher((EditText) findViewById(R.id.et_type4_price), new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null && StringUtils.isNotEmpty(s.toString())) {
                            String[] arr = s.toString().split("\\.");
                            if (arr.length > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type4_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                                return;
                            }
                            if (arr.length == 2 && arr[1].length() > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type4_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                                return;
                            }
                            try {
                                if (Double.parseDouble(s.toString()) > 9999999.99) {
                                    aq.id(R.id.et_type4_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                                    return;
                                }
                                detailInfo.price = Math.round(Double.parseDouble(s.toString()) * 100);
                            } catch (Exception e) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type4_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                            }
                            computeTotal();
                        } else {
                            detailInfo.price = null;
                            computeTotal();
                        }
                    }
                });
                // The item list for id 400000 follows the same rule as the others.
                listView4 = (ListView) findViewById(R.id.list_add_view4);
                if (detailInfo.orderDetailItem == null || detailInfo.orderDetailItem.isEmpty()) {// 无项目时隐藏
                    listView4.setVisibility(View.GONE);
                } else {
                    adapter4 = getBaseAdapter(detailInfo);
                    listView4.setAdapter(adapter4);
                    refreshGD(detailInfo);
                }
            }

            if (detailInfo.serviceCategoryId == 500000) {
                // Same handling as the first section, for id 500000 with et_type5_price, listView5
                // and adapter5.
                aq.id(R.id.la_order_type5).visibility(View.VISIBLE);
                aq.id(R.id.et_type5_price).text(detailInfo.price == null ? "" : StringUtils.divideDecimalStrings(detailInfo.price));
                AndroidUtil.replaceTextWatcher((EditText) findViewById(R.id.et_type5_price), new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null && StringUtils.isNotEmpty(s.toString())) {
                            String[] arr = s.toString().split("\\.");
                            if (arr.length > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type5_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                                return;
                            }
                            if (arr.length == 2 && arr[1].length() > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type5_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                                return;
                            }
                            try {
                                if (Double.parseDouble(s.toString()) > 9999999.99) {
                                    aq.id(R.id.et_type5_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                                    return;
                                }
                                detailInfo.price = Math.round(Double.parseDouble(s.toString()) * 100);
                            } catch (Exception e) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type5_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                            }
                            computeTotal();
                        } else {
                            detailInfo.price = null;
                            computeTotal();
                        }
                    }
                });
                // The item list for id 500000 follows the same rule as the others.
                listView5 = (ListView) findViewById(R.id.list_add_view5);
                if (detailInfo.orderDetailItem == null || detailInfo.orderDetailItem.isEmpty()) {// 无项目时隐藏
                    listView5.setVisibility(View.GONE);
                } else {
                    adapter5 = getBaseAdapter(detailInfo);
                    listView5.setAdapter(adapter5);
                    refreshGD(detailInfo);
                }
            }
            if (detailInfo.serviceCategoryId == 600000) {
                // Same handling as the first section, for id 600000 with et_type6_price, listView6
                // and adapter6.
                aq.id(R.id.la_order_type6).visibility(View.VISIBLE);
                aq.id(R.id.et_type6_price).text(detailInfo.price == null ? "" : StringUtils.divideDecimalStrings(detailInfo.price));
                AndroidUtil.replaceTextWatcher((EditText) findViewById(R.id.et_type6_price), new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null && StringUtils.isNotEmpty(s.toString())) {
                            String[] arr = s.toString().split("\\.");
                            if (arr.length > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type6_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                                return;
                            }
                            if (arr.length == 2 && arr[1].length() > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type6_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                                return;
                            }
                            try {
                                if (Double.parseDouble(s.toString()) > 9999999.99) {
                                    aq.id(R.id.et_type6_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                                    return;
                                }
                                detailInfo.price = Math.round(Double.parseDouble(s.toString()) * 100);
                            } catch (Exception e) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type6_price).text(StringUtils.divideDecimalStrings(detailInfo.price));
                            }
                            computeTotal();
                        } else {
                            detailInfo.price = null;
                            computeTotal();
                        }
                    }
                });
                // The item list for id 600000 follows the same rule as the others.
                listView6 = (ListView) findViewById(R.id.list_add_view6);
                if (detailInfo.orderDetailItem == null || detailInfo.orderDetailItem.isEmpty()) {// 无项目时隐藏
                    listView6.setVisibility(View.GONE);
                } else {
                    adapter6 = getBaseAdapter(detailInfo);
                    listView6.setAdapter(adapter6);
                    refreshGD(detailInfo);
                }
            }
        }
    }


    /**
     * Shows the child service items of this detail's category in a popup. A pick writes the item's
     * id and name into the row at position and redraws the category. choose marks the item whose
     * id equals it with a check image. When the category is not yet in serviceTypeList, for
     * example before getServiceTypes returns, the method returns without showing anything.
     */
    private void buildTypePopup(OrderDetailInfo detailInfo, Integer choose, int position) {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.list_view, null);
        ListView listView = popView.findViewById(R.id.list_view);
        List<ChildrenInfo> list = serviceTypeList.stream().filter(c -> c.id.equals(detailInfo.serviceCategoryId)).collect(Collectors.toList());
        if (list.isEmpty()) {
            return;
        }
        // Only the children of the first matching category are listed.
        BaseListAdapter<ChildrenInfo> adapter = new BaseListAdapter<ChildrenInfo>(mContext, list.get(0).getChildren(), R.layout.listview_item_show2) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<ChildrenInfo> list, ChildrenInfo itemData) {
                holder.setText(R.id.id_text, itemData.name);
                holder.isVisible(R.id.img_choose1, choose != null && choose.equals(itemData.id));
            }
        };
        listView.setAdapter(adapter);
        PopupWindow popupWindow = build32Popup(popView);
        listView.setOnItemClickListener((parent, view, i, l) -> {
            ChildrenInfo info = (ChildrenInfo) parent.getItemAtPosition(i);
            detailInfo.orderDetailItem.get(position).serviceItemId = info.id;
            detailInfo.orderDetailItem.get(position).serviceItemName = info.name;
            refreshGD(detailInfo);
            popupWindow.dismiss();
        });
        // Closing the popup sets the background alpha back to 1.
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * Reads a category's price text again and stores it in hundredths. It returns "" on success or
     * a message on failure. A category without items is skipped and keeps whatever price its
     * watcher stored. For a category with items, an empty field makes parseDouble throw, so such a
     * category needs a price; the message reads "请输入" + category name + "的正确的金额".
     */
    private String checkPrice(OrderDetailInfo detailInfo) {
        if (detailInfo.orderDetailItem == null || detailInfo.orderDetailItem.isEmpty()) {
            return "";
        }

        // The start value "0" is replaced by the field whose id matches; at most one of the six
        // checks below matches.
        String price = "0";

        if (detailInfo.serviceCategoryId == 600000) {
            price = aq.id(R.id.et_type6_price).getText().toString();
        }
        if (detailInfo.serviceCategoryId == 500000) {
            price = aq.id(R.id.et_type5_price).getText().toString();
        }
        if (detailInfo.serviceCategoryId == 400000) {
            price = aq.id(R.id.et_type4_price).getText().toString();
        }
        if (detailInfo.serviceCategoryId == 300000) {
            price = aq.id(R.id.et_type3_price).getText().toString();
        }
        if (detailInfo.serviceCategoryId == 200000) {
            price = aq.id(R.id.et_type2_price).getText().toString();
        }
        if (detailInfo.serviceCategoryId == 100000) {
            price = aq.id(R.id.et_type1_price).getText().toString();
        }

        try {
            detailInfo.price = Math.round(Double.parseDouble(price) * 100);
        } catch (Exception e) {
            return "请输入" + detailInfo.serviceCategoryName + "的正确的金额";
        }
        return "";
    }


    /**
     * Checks the form and then posts the change. The checks run in this order: agreement, chosen
     * products, prices and items for each category, and finally the change remark. The first
     * message found stops the checks and is shown.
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
        // The loop stops at the first category that fails. A break inside the item loop leaves
        // only that loop, so the check at the top of the next pass ends the outer loop.
        for (OrderDetailInfo detailInfo : info.orderDetail) {
            if (StringUtils.isNotEmpty(msg)) {
                break;
            }
            // A null id goes out as 0, for details here and for items below.
            if (detailInfo.orderDetailId == null) {
                detailInfo.orderDetailId = 0;
            }
            msg = checkPrice(detailInfo);
            if (StringUtils.isNotEmpty(msg)) {
                break;
            }
            // A category with no price, or a price of 0 or less, skips the item checks.
            if (detailInfo.price == null || detailInfo.price <= 0) {
                continue;
            }
            // A category with a positive price but no items fails here. That price comes from the
            // watcher, because checkPrice skips categories without items.
            if (detailInfo.orderDetailItem == null || detailInfo.orderDetailItem.isEmpty()) {
                msg = "请添加" + detailInfo.serviceCategoryName + "的项目";
                break;
            }
            // Each item needs a service item id and result text. The message counts items from 1,
            // so a fault in the third item names "项目3".
            for (int i = 0; i < detailInfo.orderDetailItem.size(); i++) {
                OrderDetailItemInfo detailItemInfo = detailInfo.orderDetailItem.get(i);
                if (detailItemInfo.orderDetailItemId == null) {
                    detailItemInfo.orderDetailItemId = 0;
                }
                if (detailItemInfo.serviceItemId == null) {
                    msg = "请选择" + detailInfo.serviceCategoryName + "的项目" + (i + 1) + "的服务项目";
                    break;
                }
                if (StringUtils.isEmpty(detailItemInfo.serviceResult)) {
                    msg = "请输入" + detailInfo.serviceCategoryName + "的项目" + (i + 1) + "的服务内容";
                    break;
                }
            }
        }
        if (StringUtils.isNotEmpty(msg)) {
            showMsg(msg);
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("orderId", info.orderId);
        // A missing invoiceType goes out as 1, which matches the first radio button.
        params.put("invoiceType", info.invoiceType == null ? 1 : info.invoiceType);
        String taxService = aq.id(R.id.et_order_tax).getText().toString();
        // An empty tax-service field sends the same default text that buildView shows.
        params.put("taxServiceName", StringUtils.isNotEmpty(taxService) ? taxService : "无特殊要求");
        // The detail list is sent as objects, with prices in hundredths.
        params.put("orderDetail", info.orderDetail);
        params.put("invoiceTime", info.invoiceTime);
        // "12,15" becomes [12, 15]; a piece that is not a number makes parseInt throw.
        List<Integer> ids = Arrays.stream(participantIds.split(",")).map(Integer::parseInt).collect(Collectors.toList());
        params.put("productIds", ids);
        if (info.taxSourceCompanyId != null) {
            params.put("taxSourceCompanyId", info.taxSourceCompanyId);
        }
        String comments = aq.id(R.id.tv_qy_range).getText().toString();
        // The change remark is required. An empty one shows a toast and returns before the
        // progress dialog opens or any request is made.
        if (TextUtils.isEmpty(comments)){
            ToastUtils.show("请输入变更备注");
            return;
        }
        if (StringUtils.isNotEmpty(comments)) {
            params.put("changeComments", comments);
        }

        showProgressDialog();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<Void> jo = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, com.ralvador.app.pairing.old.tools.StringUtils.toString(object));
                    if (jo == null) return;
                    // On success the screen closes; otherwise the server's info text is shown.
                    if (ResultCode.SUCCESS.equals(jo.getResult()) && jo.getSucceed()) {
                        showMsg("操作成功");
                        finish();
                    } else {
                        showMsg(jo.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.order_change, params, callback);
    }

    /**
     * Requests the rate for info.agreementId, parses the returned string into rate and recomputes
     * the total. This handler checks only the result code, not the succeed flag. A string that is
     * not a number makes parseFloat throw.
     */
    private void getServiceRate() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("agreementId", info.agreementId);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<String> jo = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(object));
                    if (jo == null) return;
                    if (ResultCode.SUCCESS.equals(jo.getResult())) {
                        String msg = jo.getData();
                        rate = Float.parseFloat(msg);
                        computeTotal();
                    } else {
                        showMsg(jo.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_rate_get, params, callback);
    }

    /**
     * Loads the service categories with no parameters, stores them on the application object and
     * points serviceTypeList at that same list.
     */
    private void getServiceTypes() {//服务类型列表
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<Collection<ChildrenInfo>> jo = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, com.ralvador.app.pairing.old.tools.StringUtils.toString(object));
                    if (jo == null) return;
                    if (ResultCode.SUCCESS.equals(jo.getResult()) && jo.getSucceed()) {
                        // The reply is declared as a Collection and cast to List for the cache.
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) jo.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                    } else {
                        showMsg(jo.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_type, params, callback);
    }

    /**
     * Builds the row adapter for one category's items. It wraps detailInfo.orderDetailItem
     * directly, so later changes to that list or its items show after refreshGD.
     */
    private BaseListAdapter<OrderDetailItemInfo> getBaseAdapter(OrderDetailInfo detailInfo){//订单服务详情项目列表
        return new BaseListAdapter<OrderDetailItemInfo>(mContext, detailInfo.orderDetailItem, R.layout.item_product_change_show) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<OrderDetailItemInfo> list, OrderDetailItemInfo itemData) {
                // The divider shows on every row except the first.
                holder.isVisible(R.id.tv_line, position>0);
                holder.setText(R.id.tv_product_name, itemData.serviceItemName);
                holder.setText(R.id.et_content, itemData.serviceResult);
                // Tapping the content or requirement text opens showTipOk with the full text, and
                // only when there is text.
                holder.getView(R.id.et_content).setOnClickListener(v -> {
                    if (StringUtils.isNotEmpty(itemData.serviceResult)) {
                        showTipOk("服务内容",itemData.serviceResult);
                    }
                });
                holder.setText(R.id.et_require, itemData.serviceRequirement);
                holder.getView(R.id.et_require).setOnClickListener(v -> {
                    if (StringUtils.isNotEmpty(itemData.serviceRequirement)) {
                        showTipOk("服务要求", itemData.serviceRequirement);
                    }
                });
                // The requirement attachment label shows the count, such as "2个附件", or "未上传" when
                // the list is null or empty.
                if(itemData.serviceRequirementAttachment != null && !itemData.serviceRequirementAttachment.isEmpty()){
                    holder.setText(R.id.tv_product_file, itemData.serviceRequirementAttachment.size() + "个附件");
                }else{
                    holder.setText(R.id.tv_product_file, "未上传");
                }
                // The result-attachment row appears only for orderStatus 4 or a status above 5;
                // for any other status it is hidden.
                if (info.orderStatus == 4 || info.orderStatus > 5) {
                    holder.isVisible(R.id.la_product_file_result, true);
                    if(itemData.serviceResultAttachment != null && !itemData.serviceResultAttachment.isEmpty()){
                        holder.setText(R.id.tv_product_file_result, itemData.serviceResultAttachment.size() + "个附件");
                    }else{
                        holder.setText(R.id.tv_product_file_result, "未上传");
                    }
                }else{
                    holder.isVisible(R.id.la_product_file_result, false);
                }

                holder.isVisible(R.id.la_product_check, false);
                holder.getView(R.id.la_product_file).setOnClickListener(v -> {
                    if(itemData.serviceRequirementAttachment != null && !itemData.serviceRequirementAttachment.isEmpty()){
                        IntentManager.getInstance().setIntentTo(mContext, FileDownloadActivity.class, itemData.serviceRequirementAttachment);
                    } else {
                        showMsg("未上传附件");
                    }
                });

                holder.getView(R.id.la_product_file_result).setOnClickListener(v -> {
                    // In these cases the result attachments open in FileDownloadActivity: the
                    // user's platformRole is 2, the item's acceptStatus is 1, or orderStatus is 6,
                    // 8 or 9. In every other case the category id, row position and current list
                    // go to FileAchievementActivity under request code 200, and that reply
                    // replaces this row's attachments.
                    if(MyApplication.getInstance().getUserInfo().platformRole == 2 || itemData.acceptStatus == 1 || info.orderStatus == 6 || info.orderStatus == 8 || info.orderStatus == 9) {
                        if(itemData.serviceResultAttachment != null && !itemData.serviceResultAttachment.isEmpty()){
                            IntentManager.getInstance().setIntentTo(mContext, FileDownloadActivity.class, itemData.serviceResultAttachment);
                        } else {
                            showMsg("未上传附件");
                        }
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", detailInfo.serviceCategoryId);
                    bundle.putInt("index", position);
                    bundle.putSerializable("list", (Serializable) itemData.serviceResultAttachment);
                    IntentManager.getInstance().setIntentTo(mContext, FileAchievementActivity.class, bundle, 200);
                });


                // The expanded flag is kept on the item itself, so it survives redraws. Tapping
                // the toggle flips it and redraws the whole category list.
                if (itemData.isVisibility){
                    holder.isVisible(R.id.la_content, true);
                    holder.setText(R.id.tv_visibility, "收起");
                    holder.setImageView(R.id.img_visibility, R.mipmap.ic_arrow_up1);
                } else {
                    holder.isVisible(R.id.la_content, false);
                    holder.setText(R.id.tv_visibility, "展开");
                    holder.setImageView(R.id.img_visibility, R.mipmap.ic_arrow_down1);

                    if (info.orderStatus > 5 && info.orderStatus < 9) {
                        if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
                            if (info.orderStatus == 6){
                            }
                        }
                    }
                }
                holder.getView(R.id.la_visibility).setOnClickListener(v -> {
                    itemData.isVisibility = !itemData.isVisibility;
                    refreshGD(detailInfo);
                });

            }
        };
    }

    /**
     * Builds rows that show a title, allow at most 10 lines and call onToolClick with the item's
     * id when tapped.
     */
    private BaseListAdapter<RelationToolInfo> buildRelationAdapter(List<RelationToolInfo> list){
        return new BaseListAdapter<RelationToolInfo>(mContext, list, R.layout.list_text4) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<RelationToolInfo> list, RelationToolInfo itemData) {
                TextView tv_content = (TextView) holder.getView(R.id.tv);
                tv_content.setMaxLines(10);
                tv_content.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            public boolean onPreDraw() {
                                // The listener removes itself before doing anything else, so the
                                // line count is fixed once after layout and not again on every
                                // draw.
                                tv_content.getViewTreeObserver().removeOnPreDrawListener(this);
                                tv_content.setLines(tv_content.getLineCount());
                                return true;
                            }
                        });

                holder.setText(R.id.tv, itemData.title);
                tv_content.setOnClickListener(v -> onToolClick(itemData.id));
            }
        };
    }

    /**
     * Shows the caller's title and text in the same centred dialog that showTip uses, at 70% of
     * the window width; its button closes the dialog.
     */
    public void showTipOk(String title, String content) {
        View tipView = LayoutInflater.from(this).inflate(R.layout.tip_layout_ok, null);

        final Dialog dialog = DialogUIUtils.showCustomAlert(this, tipView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = tipView.findViewById(R.id.tv_msg);
        TextView tv_title = tipView.findViewById(R.id.tv_title);
        TextView btn_commit = tipView.findViewById(R.id.btn_commit);

        tv_title.setText(title);
        tv_msg.setText(content);
        btn_commit.setOnClickListener(v -> dialog.dismiss());
    }
    
    /**
     * Asks the server for the link of one tool on this order. An empty link shows "暂无链接";
     * otherwise the link opens in WebAllActivity with a fixed title.
     */
    private void onToolClick(Integer id){
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", info.orderId);
        params.put("toolId", id);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<String> jo = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(object));
                    if (jo == null) return;
                    if (ResultCode.SUCCESS.equals(jo.getResult()) && jo.getSucceed()) {
                        String link = jo.getData();
                        if(StringUtils.isEmpty(link)){
                            showMsg("暂无链接");
                            return;
                        }
                        // This local info is the page to open and hides the order field of the
                        // same name.
                        WebInfo info = new WebInfo("线上效率工具", link);
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, info);
                    } else {
                        showMsg(jo.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.efficiency_tool_url, params, callback);
    }

}
