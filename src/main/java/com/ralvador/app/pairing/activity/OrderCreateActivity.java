/*
 * Builds and edits a service order for one partner agreement, keeping every price, line item and
 * attachment in the single OrderInfo held in info. init reads the intent extra and picks one of
 * three paths: a blank order, an existing order to view or re-edit, or an order seeded from a
 * chosen partner. The last two paths fill info.orderDetail and call getData. getData reveals one
 * of six fixed sections for each detail whose serviceCategoryId is 100000 through 600000 and wires
 * that section's price field and item list. Price watchers, row watchers, the type popup and
 * attachment results all write straight into info, and computeTotal turns the stored hundredths
 * and the fetched rate into the shown totals. save validates through checkPrice before posting,
 * while modifyDraft posts the same map after checking only the agreement.
 */
package com.ralvador.app.pairing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.AdmitChooseInfo;
import com.ralvador.app.pairing.bean.ChildrenInfo;
import com.ralvador.app.pairing.bean.OrderDetailInfo;
import com.ralvador.app.pairing.bean.OrderDetailItemInfo;
import com.ralvador.app.pairing.bean.OrderInfo;
import com.ralvador.app.pairing.bean.VTInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.SingleOptionsPicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 创建服务订单
 */
public class OrderCreateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The order being built; every handler reads or writes this one object, and its orderDetail
     * list is what both save and modifyDraft post. Each branch of init assigns it, and buildView
     * and buildAgreement run only after that assignment.
     */
    private OrderInfo info;
    /**
     * Invoice type group; buildView checks a child by invoiceType minus one, so its first two
     * children must be the type 1 and type 2 buttons in that order.
     */
    private RadioGroup rg;
    /**
     * Taxable service names from the app's cached enums; buildEnums lists their titles and maps
     * the picked index back into this same list.
     */
    private List<VTInfo> enumsList;
    /**
     * adapter1 serves the detail with serviceCategoryId 100000, adapter2 the one with 200000, and
     * so on up to adapter6 with 600000; getData creates each one, and refreshGD needs it to exist
     * before it runs for that category.
     */
    private BaseListAdapter<OrderDetailItemInfo> adapter1, adapter2, adapter3, adapter4, adapter5, adapter6;
    /**
     * List views paired with the adapters above by the same number, looked up in getData and
     * passed to setListViewHeightBasedOnChildren after every rebind.
     */
    private ListView listView1, listView2, listView3, listView4, listView5, listView6;
    /**
     * Service types with their child items, read by buildTypePopup; it starts empty, so the filter
     * there finds nothing and no popup opens while getServiceTypes is still loading.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();

    /**
     * Sets up the screen in one pass: role-dependent labels, service types, click targets and the
     * invoice listener, then the entry path chosen from the info extra. Role 1 gets a different
     * title, sees the service price row, gets different text on the agreement row and sees the
     * requirement shop name where other roles see the service shop name.
     */
    @Override
    public void init() {
        setContentView(R.layout.activity_order_create);
        setTitleValue(MyApplication.getInstance().userInfo.platformRole == 1 ? "代建服务订单" : "创建服务订单");
        setRightText("保存");
        // A list cached by an earlier fetch is reused; otherwise getServiceTypes requests it and
        // fills both the cache and this field when the reply arrives.
        if (MyApplication.getInstance().serviceTypeList == null) {
            getServiceTypes();
        } else {
            serviceTypeList = MyApplication.getInstance().serviceTypeList;
        }
        aq.id(R.id.la_order_agreement).clicked(this);
        aq.id(R.id.tv_order_agreement_detail).clicked(this);
        aq.id(R.id.et_order_tax_choose).clicked(this);
        aq.id(R.id.btn_commit).clicked(this);
        aq.id(R.id.la_add_product1).clicked(this);
        aq.id(R.id.la_add_product2).clicked(this);
        aq.id(R.id.la_add_product3).clicked(this);
        aq.id(R.id.la_add_product4).clicked(this);
        aq.id(R.id.la_add_product5).clicked(this);
        aq.id(R.id.la_add_product6).clicked(this);
        rg = (RadioGroup) findViewById(R.id.rg_invoice);
        // Registered before buildView checks a button, so loading an existing order also writes
        // invoiceType through here; an id other than the two buttons leaves the value unchanged.
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_invoice_1) {
                info.invoiceType = 1;
            } else if (checkedId == R.id.rb_invoice_2) {
                info.invoiceType = 2;
            }
        });
        aq.id(R.id.la_order_service_price).visibility(MyApplication.getInstance().userInfo.platformRole == 1 ? View.VISIBLE : View.GONE);
        aq.id(R.id.la_order_agreement).text(MyApplication.getInstance().userInfo.platformRole == 1 ? "需求方" : "服务方");
        // Must be assigned before the tax picker can be opened, because buildEnums maps over this
        // list.
        enumsList = MyApplication.getInstance().enumsInfo.taxableServiceName;
        Object obj = getIntentFrom("info");
        // No extra means a blank order; orderId 0 marks an order that has not been saved, and
        // onClick checks it before it lets the user choose a partner.
        if (obj == null) {
            // 新建
            info = new OrderInfo();
            info.orderId = 0;
        } else {
            // 查看 或 重新编辑
            if (obj instanceof OrderInfo) {
                // An existing order already carries its details, so the header is filled, the
                // sections are built from them, and the rate is fetched so the service price can
                // be shown.
                info = (OrderInfo) obj;
                buildView();
                getData();
                // 获取服务费率,计算服务费
                getServiceRate();
            } else if (obj instanceof AdmitChooseInfo) {
                // 由传入的准入合作方创建
                info = new OrderInfo();
                info.orderId = 0;
                // Seeds the details from the partner's signed services, the same path that a code
                // 100 result from AdmitChooseActivity takes.
                buildAgreement((AdmitChooseInfo) obj);
            } else {
                // 新建
                info = new OrderInfo();
                info.orderId = 0;
            }
        }
    }

    /**
     * Handles the title bar action; only content_right_img saves a draft, and any other id is
     * handled only by the super call.
     */
    @Override
    public void onAction(View v) {
        super.onAction(v);
        if (v.getId() == R.id.content_right_img) {
            // 保存草稿
            modifyDraft();
        }
    }

    /**
     * Posts the order as a draft. It skips the per-item checks that save makes, so items without a
     * type or content go out as they stand, and prices are whatever the watchers last stored.
     * orderId and invoiceType fall back to 0 and 1 when unset, and the tax name is sent only when
     * its field has text. A success result with the succeed flag closes the screen, a reply that
     * cannot be parsed is dropped without a message, and a null reply shows the network message.
     */
    private void modifyDraft() {
        if (info.agreementId == null) {
            showMsg("请选择一个准入合作方");
            return;
        }
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", info.orderId == null ? 0 : info.orderId);
        map.put("agreementId", info.agreementId);
        map.put("invoiceType", info.invoiceType == null ? 1 : info.invoiceType);
        String tax = aq.id(R.id.et_order_tax).getText().toString();
        if (StringUtils.isNotEmpty(tax)) {
            map.put("taxServiceName", tax);
        }
        map.put("orderDetail", info.orderDetail);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    // A reply that cannot be turned into a result ends here quietly; the progress
                    // dialog was already dismissed above, so the user can retry.
                    if (baseResult == null) {
                        return;
                    }
                    //处理服务器返回的数据
                    if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
                        showMsg("保存成功");
                        finish();
                    } else {
                        showMsg(baseResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/service/order/modify-draft", map, cb);
    }

    /**
     * Fills the header of an existing order from info. A null invoiceType is treated as 1, so
     * child 0 is checked, and 2 checks child 1; checking the button fires the rg listener, which
     * writes the same value back into info.
     */
    private void buildView() {
        aq.id(R.id.tv_order_agreement_no).text(info.agreementNo);
        aq.id(R.id.tv_order_product).text(info.productName);
        // The counterpart shown depends on role: role 1 sees the requirement shop, and every other
        // role sees the service shop.
        aq.id(R.id.tv_order_other).text(MyApplication.getInstance().userInfo.platformRole == 1 ? info.requirementShopName : info.serviceShopName);
        ((RadioButton) rg.getChildAt((info.invoiceType == null ? 1 : info.invoiceType) - 1)).setChecked(true);
        aq.id(R.id.et_order_tax).text(info.taxServiceName);
    }

    /**
     * Routes taps to the partner choice, partner detail, tax picker, one add button per category
     * section, and the final commit.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.la_order_agreement) {
            // 选择准入合作方
            if (info.orderId == 0) {
                IntentManager.getInstance().setIntentTo(mContext, AdmitChooseActivity.class, null, 100);
            } else {
                showMsg("不能修改此项");
            }
        } else if (v.getId() == R.id.tv_order_agreement_detail) {
            // 查看准入合作方信息
            if (info.agreementId == null) {
                showMsg("请先选择服务方");
                return;
            }
            IntentManager.getInstance().setIntentTo(mContext, AdmitDetailActivity.class, info.agreementId);
        } else if (v.getId() == R.id.et_order_tax_choose) {
            // 选择应税服务名称
            buildEnums();
        } else if (v.getId() == R.id.la_add_product1) {
            // Adds a blank item to the detail with serviceCategoryId 100000. This expects such a
            // detail in orderDetail, since get(0) is read without a size check. The item list is
            // created here when a loaded order has none, and orderDetailItemId 0 marks the item as
            // new, the same default that save applies to null ids.
            List<OrderDetailInfo> types = info.orderDetail.stream().filter(f -> f.serviceCategoryId == 100000).collect(Collectors.toList());
            OrderDetailItemInfo oi = new OrderDetailItemInfo();
            oi.orderDetailItemId = 0;
            if (types.get(0).orderDetailItem == null) {
                types.get(0).orderDetailItem = new ArrayList<>();
            }
            types.get(0).orderDetailItem.add(oi);
            refreshGD(types.get(0));
        } else if (v.getId() == R.id.la_add_product2) {
            // Same add path for category 200000; after the rebind the new row is titled with the
            // list size, for example number 3 after two existing rows.
            List<OrderDetailInfo> types = info.orderDetail.stream().filter(f -> f.serviceCategoryId == 200000).collect(Collectors.toList());
            OrderDetailItemInfo oi = new OrderDetailItemInfo();
            oi.orderDetailItemId = 0;
            if (types.get(0).orderDetailItem == null) {
                types.get(0).orderDetailItem = new ArrayList<>();
            }
            types.get(0).orderDetailItem.add(oi);
            refreshGD(types.get(0));
        } else if (v.getId() == R.id.la_add_product3) {
            // Category 300000; the new item has no serviceItemId, so if this section's price is
            // above zero, save rejects it until a type is picked in the popup.
            List<OrderDetailInfo> types = info.orderDetail.stream().filter(f -> f.serviceCategoryId == 300000).collect(Collectors.toList());
            OrderDetailItemInfo oi = new OrderDetailItemInfo();
            oi.orderDetailItemId = 0;
            if (types.get(0).orderDetailItem == null) {
                types.get(0).orderDetailItem = new ArrayList<>();
            }
            types.get(0).orderDetailItem.add(oi);
            refreshGD(types.get(0));
        } else if (v.getId() == R.id.la_add_product4) {
            // Category 400000; refreshGD hands the grown list to adapter4 and rebinds it.
            List<OrderDetailInfo> types = info.orderDetail.stream().filter(f -> f.serviceCategoryId == 400000).collect(Collectors.toList());
            OrderDetailItemInfo oi = new OrderDetailItemInfo();
            oi.orderDetailItemId = 0;
            if (types.get(0).orderDetailItem == null) {
                types.get(0).orderDetailItem = new ArrayList<>();
            }
            types.get(0).orderDetailItem.add(oi);
            refreshGD(types.get(0));
        } else if (v.getId() == R.id.la_add_product5) {
            // Category 500000; the blank item has no attachments, so its row shows the choose
            // prompt until FileListActivity returns a list.
            List<OrderDetailInfo> types = info.orderDetail.stream().filter(f -> f.serviceCategoryId == 500000).collect(Collectors.toList());
            OrderDetailItemInfo oi = new OrderDetailItemInfo();
            oi.orderDetailItemId = 0;
            if (types.get(0).orderDetailItem == null) {
                types.get(0).orderDetailItem = new ArrayList<>();
            }
            types.get(0).orderDetailItem.add(oi);
            refreshGD(types.get(0));
        } else if (v.getId() == R.id.la_add_product6) {
            // Category 600000; adding rows never changes any price, so totals are not recomputed
            // on this path.
            List<OrderDetailInfo> types = info.orderDetail.stream().filter(f -> f.serviceCategoryId == 600000).collect(Collectors.toList());
            OrderDetailItemInfo oi = new OrderDetailItemInfo();
            oi.orderDetailItemId = 0;
            if (types.get(0).orderDetailItem == null) {
                types.get(0).orderDetailItem = new ArrayList<>();
            }
            types.get(0).orderDetailItem.add(oi);
            refreshGD(types.get(0));
        } else if (v.getId() == R.id.btn_commit) {
            // Full submission with validation; the draft path without item checks is modifyDraft.
            save();
        }

    }

    /**
     * Opens a single-choice picker over the enum titles. The picked index options1 indexes
     * enumsList again to copy its title into the tax field, so the option list must keep the order
     * of enumsList. Only the field's text changes; save and modifyDraft read the name back from
     * the field.
     */
    private void buildEnums() {
        List<String> options = enumsList.stream().map(m -> m.title).collect(Collectors.toList());
        SingleOptionsPicker picker = new SingleOptionsPicker<>(this, 0, options,
                (options1, option2, options3, v) -> {
                    aq.id(R.id.et_order_tax).text(enumsList.get(options1).title);
                });
        picker.show();
    }

    /**
     * Points the order at the chosen partner's agreement. agreementId is set before getServiceRate
     * because that request sends it. orderDetail is replaced with one detail per signed service,
     * pairing signupServiceIds and signupServiceNames by index, so the names list must be at least
     * as long as the ids list. All six sections are hidden first, so that when a second partner
     * replaces the first, getData shows only the categories of the new agreement.
     */
    private void buildAgreement(AdmitChooseInfo obj) {
        info.agreementId = obj.agreementId;
        // 获取服务费率,计算服务费
        getServiceRate();
        info.agreementNo = obj.agreementNo;
        aq.id(R.id.tv_order_agreement_no).text(obj.agreementNo);
        aq.id(R.id.tv_order_product).text(obj.productName);
        aq.id(R.id.tv_order_other).text(MyApplication.getInstance().userInfo.platformRole == 1 ? obj.requirementShopName : obj.serviceShopName);
        info.orderDetail = new ArrayList<>();
        for (int i = 0; i < obj.signupServiceIds.size(); i++) {
            OrderDetailInfo o = new OrderDetailInfo();
            // orderDetailId 0 marks each detail as new; items start as an empty list, so
            // checkPrice returns early for these until rows are added.
            o.orderDetailId = 0;
            o.serviceCategoryId = obj.signupServiceIds.get(i);
            o.serviceCategoryName = obj.signupServiceNames.get(i);
            o.orderDetailItem = new ArrayList<>();
            info.orderDetail.add(o);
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
     * Only RESULT_OK replies are handled. Code 100 carries the chosen partner under agreement.
     * Code 200 returns from FileListActivity with the bundle built in getBaseAdapter, so id is a
     * serviceCategoryId and index is a row position within that detail.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    buildAgreement((AdmitChooseInfo) data.getSerializableExtra("agreement"));
                    break;
                case 200:
                    Bundle bundle = data.getBundleExtra("b");
                    // getInt returns a primitive that is boxed here to Integer for the equals
                    // match in getDetailById.
                    Integer id = bundle.getInt("id");
                    int index = bundle.getInt("index");
                    OrderDetailInfo typeInfo = getDetailById(id);
                    // Replaces the row's attachments with the returned list, then rebinds so the
                    // row shows the new count.
                    typeInfo.orderDetailItem.get(index).serviceRequirementAttachment = (List) bundle.getSerializable("list");
                    refreshGD(typeInfo);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Returns the first detail whose serviceCategoryId equals id; equals compares the boxed values
     * by value. Callers rely on a match existing, because get(0) is read without a check.
     */
    private OrderDetailInfo getDetailById(Integer id) {
        List<OrderDetailInfo> types = info.orderDetail.stream().filter(f -> f.serviceCategoryId.equals(id)).collect(Collectors.toList());
        return types.get(0);
    }

    /**
     * Adds up the stored prices, skipping null ones, so for example 1250 and 300 give 1550. The
     * sum is shown through divideDecimalStrings, the same formatter the price fields use. The
     * service price line is updated only while rate is above zero, so before getServiceRate
     * answers, or if it returns 0, that line keeps its earlier text.
     */
    private void computeTotal() {
        Long total = info.orderDetail.stream().filter(f -> f.price != null).mapToLong(OrderDetailInfo::getPrice).sum();
        aq.id(R.id.tv_order_price).text(StringUtils.divideDecimalStrings(total));
        if (rate > 0f) {
            aq.id(R.id.tv_order_service_price).text(StringUtils.divideDecimalStrings(total, rate));
        }
    }

    /**
     * Rebinds one category's rows after its items change. The adapter and list for the category
     * are assigned in getData, so getData must have run for that category before any add, remove,
     * popup pick or attachment result calls this. A detail with null items is skipped, and the
     * independent checks below match at most one category.
     */
    private void refreshGD(OrderDetailInfo typeInfo) {
        if (typeInfo.orderDetailItem == null) {
            return;
        }
        if (typeInfo.serviceCategoryId == 100000) {
            adapter1.notityAdapter(typeInfo.orderDetailItem);
            setListViewHeightBasedOnChildren(listView1);
        }
        if (typeInfo.serviceCategoryId == 200000) {
            adapter2.notityAdapter(typeInfo.orderDetailItem);
            setListViewHeightBasedOnChildren(listView2);
        }
        if (typeInfo.serviceCategoryId == 300000) {
            adapter3.notityAdapter(typeInfo.orderDetailItem);
            setListViewHeightBasedOnChildren(listView3);
        }
        if (typeInfo.serviceCategoryId == 400000) {
            adapter4.notityAdapter(typeInfo.orderDetailItem);
            setListViewHeightBasedOnChildren(listView4);
        }
        if (typeInfo.serviceCategoryId == 500000) {
            adapter5.notityAdapter(typeInfo.orderDetailItem);
            setListViewHeightBasedOnChildren(listView5);
        }
        if (typeInfo.serviceCategoryId == 600000) {
            adapter6.notityAdapter(typeInfo.orderDetailItem);
            setListViewHeightBasedOnChildren(listView6);
        }
    }

    /**
     * Replaces the watcher that an earlier getData left on the price field, so only the watcher
     * of the current detail runs.
     */
    private void setWatcher(EditText editText, TextWatcher watcher) {
        // The tag is keyed by the field's own id; on the first call it holds nothing, so no
        // watcher is removed.
        editText.removeTextChangedListener((TextWatcher) editText.getTag(editText.getId()));
        editText.setTag(editText.getId(), watcher);
        editText.addTextChangedListener(watcher);
    }

    /**
     * For each detail whose serviceCategoryId is one of the six known values, shows that section,
     * loads the stored price into its field, attaches a price watcher bound to that detail and
     * builds its row adapter. Details with any other id get no section. This runs again when a new
     * partner is chosen, which is why watchers go through setWatcher and the adapters are rebuilt
     * over the new item lists.
     */
    private void getData() {
        if (info.orderDetail == null || info.orderDetail.isEmpty()) {
            return;
        }
        for (OrderDetailInfo typeInfo : info.orderDetail) {
            if (typeInfo.serviceCategoryId == 100000) {
                aq.id(R.id.la_order_type1).visibility(View.VISIBLE);
                aq.id(R.id.tv_order_type1).visibility(View.VISIBLE);
                // The price text is set before this detail's watcher is attached, so loading the
                // value does not fire it; a null price shows as an empty field.
                aq.id(R.id.et_type1_price).text(typeInfo.price == null ? "" : StringUtils.divideDecimalStrings(typeInfo.price));
                setWatcher((EditText) findViewById(R.id.et_type1_price), new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Empty text clears the price to null, so it drops out of the total. Other
                        // text is split on the dot to check its shape: more than one dot, or more
                        // than two decimals, shows an error and writes back the last accepted
                        // price. String.split drops trailing empty parts, so 12. gives one part
                        // and is parsed as 12.0.
                        if (s != null && StringUtils.isNotEmpty(s.toString())) {
                            String value = s.toString();
                            String[] ps = value.split("\\.");
                            // For example, 1.2.3 splits into three parts and is rejected.
                            if (ps.length > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type1_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                            } else if (ps.length == 2) {
                                // For example, 12.345 has three decimals and is rejected, while
                                // 12.5 goes on to parsing.
                                if (ps[1].length() > 2) {
                                    showMsg("请输入正确的金额");
                                    aq.id(R.id.et_type1_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                } else {
                                    try {
                                        // Values above 9999999.99 restore the previous text with
                                        // no message and return before computeTotal; restoring the
                                        // text fires this watcher again with the older value.
                                        if (Double.parseDouble(s.toString()) > 9999999.99) {
                                            aq.id(R.id.et_type1_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                            return;
                                        } else {
                                            // Stored in hundredths, so 12.5 becomes 1250. The cast
                                            // drops any fraction left by the double
                                            // multiplication, and checkPrice later recomputes the
                                            // value with rounding before submission.
                                            double m = Double.parseDouble(s.toString()) * 100;
                                            typeInfo.price = (long) m;
                                        }
                                    } catch (Exception e) {
                                        showMsg("请输入正确的金额");
                                        aq.id(R.id.et_type1_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                    }
                                    // Runs after a valid update and also after a parse failure,
                                    // where the total simply stays the same.
                                    computeTotal();
                                }
                            } else {
                                // No dot at all, or only a trailing one: whole amounts, so 300
                                // becomes 30000.
                                try {
                                    if (Double.parseDouble(s.toString()) > 9999999.99) {
                                        aq.id(R.id.et_type1_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                        return;
                                    } else {
                                        double m = Double.parseDouble(s.toString()) * 100;
                                        typeInfo.price = (long) m;
                                    }
                                } catch (Exception e) {
                                    showMsg("请输入正确的金额");
                                    aq.id(R.id.et_type1_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                }
                                computeTotal();
                            }
                        } else {
                            // With the field cleared, checkPrice later reads empty text and
                            // reports a wrong amount if this section has items.
                            typeInfo.price = null;
                            computeTotal();
                        }
                    }
                });
                // Built over this detail's current item list each time getData runs, so the
                // adapter follows the details of the current order.
                listView1 = findViewById(R.id.list_add_view1);
                adapter1 = getBaseAdapter(typeInfo);
                listView1.setAdapter(adapter1);
                // Binds the first rows; refreshGD uses the adapter and list assigned just above.
                refreshGD(typeInfo);
            }
            // Section for category 200000, built the same way as the first; its field
            // et_type2_price, its watcher and adapter2 are tied to this detail only.
            if (typeInfo.serviceCategoryId == 200000) {
                aq.id(R.id.la_order_type2).visibility(View.VISIBLE);
                aq.id(R.id.tv_order_type2).visibility(View.VISIBLE);
                aq.id(R.id.et_type2_price).text(typeInfo.price == null ? "" : StringUtils.divideDecimalStrings(typeInfo.price));
                setWatcher((EditText) findViewById(R.id.et_type2_price), new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null && StringUtils.isNotEmpty(s.toString())) {
                            String value = s.toString();
                            String[] ps = value.split("\\.");
                            if (ps.length > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type2_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                            } else if (ps.length == 2) {
                                if (ps[1].length() > 2) {
                                    showMsg("请输入正确的金额");
                                    aq.id(R.id.et_type2_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                } else {
                                    try {
                                        // The limit compares the parsed value, so 9999999.99
                                        // itself passes and is stored.
                                        if (Double.parseDouble(s.toString()) > 9999999.99) {
                                            aq.id(R.id.et_type2_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                            return;
                                        } else {
                                            double m = Double.parseDouble(s.toString()) * 100;
                                            typeInfo.price = (long) m;
                                        }
                                    } catch (Exception e) {
                                        showMsg("请输入正确的金额");
                                        aq.id(R.id.et_type2_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                    }
                                    computeTotal();
                                }
                            } else {
                                try {
                                    if (Double.parseDouble(s.toString()) > 9999999.99) {
                                        aq.id(R.id.et_type2_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                        return;
                                    } else {
                                        double m = Double.parseDouble(s.toString()) * 100;
                                        typeInfo.price = (long) m;
                                    }
                                } catch (Exception e) {
                                    showMsg("请输入正确的金额");
                                    aq.id(R.id.et_type2_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                }
                                computeTotal();
                            }
                        } else {
                            typeInfo.price = null;
                            computeTotal();
                        }
                    }
                });
                listView2 = findViewById(R.id.list_add_view2);
                adapter2 = getBaseAdapter(typeInfo);
                listView2.setAdapter(adapter2);
                refreshGD(typeInfo);
            }
            // Category 300000 section; the typeInfo captured by this watcher is the loop variable
            // of this pass, so each section's watcher updates only its own detail.
            if (typeInfo.serviceCategoryId == 300000) {
                aq.id(R.id.la_order_type3).visibility(View.VISIBLE);
                aq.id(R.id.tv_order_type3).visibility(View.VISIBLE);
                aq.id(R.id.et_type3_price).text(typeInfo.price == null ? "" : StringUtils.divideDecimalStrings(typeInfo.price));
                setWatcher((EditText) findViewById(R.id.et_type3_price), new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null && StringUtils.isNotEmpty(s.toString())) {
                            String value = s.toString();
                            String[] ps = value.split("\\.");
                            if (ps.length > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type3_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                            } else if (ps.length == 2) {
                                if (ps[1].length() > 2) {
                                    showMsg("请输入正确的金额");
                                    aq.id(R.id.et_type3_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                } else {
                                    try {
                                        // A rejected large value leaves the earlier price in info,
                                        // so the shown total does not move.
                                        if (Double.parseDouble(s.toString()) > 9999999.99) {
                                            aq.id(R.id.et_type3_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                            return;
                                        } else {
                                            double m = Double.parseDouble(s.toString()) * 100;
                                            typeInfo.price = (long) m;
                                        }
                                    } catch (Exception e) {
                                        showMsg("请输入正确的金额");
                                        aq.id(R.id.et_type3_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                    }
                                    computeTotal();
                                }
                            } else {
                                try {
                                    if (Double.parseDouble(s.toString()) > 9999999.99) {
                                        aq.id(R.id.et_type3_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                        return;
                                    } else {
                                        double m = Double.parseDouble(s.toString()) * 100;
                                        typeInfo.price = (long) m;
                                    }
                                } catch (Exception e) {
                                    showMsg("请输入正确的金额");
                                    aq.id(R.id.et_type3_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                }
                                computeTotal();
                            }
                        } else {
                            typeInfo.price = null;
                            computeTotal();
                        }
                    }
                });
                listView3 = findViewById(R.id.list_add_view3);
                adapter3 = getBaseAdapter(typeInfo);
                listView3.setAdapter(adapter3);
                refreshGD(typeInfo);
            }
            // Category 400000 section; checkPrice reads et_type4_price again at submission time,
            // so the field's text, not only the stored price, decides what is sent.
            if (typeInfo.serviceCategoryId == 400000) {
                aq.id(R.id.la_order_type4).visibility(View.VISIBLE);
                aq.id(R.id.tv_order_type4).visibility(View.VISIBLE);
                aq.id(R.id.et_type4_price).text(typeInfo.price == null ? "" : StringUtils.divideDecimalStrings(typeInfo.price));
                setWatcher((EditText) findViewById(R.id.et_type4_price), new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null && StringUtils.isNotEmpty(s.toString())) {
                            String value = s.toString();
                            // For example, .5 splits into an empty part and 5, passes the shape
                            // checks and is stored as 50.
                            String[] ps = value.split("\\.");
                            if (ps.length > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type4_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                            } else if (ps.length == 2) {
                                if (ps[1].length() > 2) {
                                    showMsg("请输入正确的金额");
                                    aq.id(R.id.et_type4_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                } else {
                                    try {
                                        if (Double.parseDouble(s.toString()) > 9999999.99) {
                                            aq.id(R.id.et_type4_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                            return;
                                        } else {
                                            double m = Double.parseDouble(s.toString()) * 100;
                                            typeInfo.price = (long) m;
                                        }
                                    } catch (Exception e) {
                                        showMsg("请输入正确的金额");
                                        aq.id(R.id.et_type4_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                    }
                                    computeTotal();
                                }
                            } else {
                                try {
                                    if (Double.parseDouble(s.toString()) > 9999999.99) {
                                        aq.id(R.id.et_type4_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                        return;
                                    } else {
                                        double m = Double.parseDouble(s.toString()) * 100;
                                        typeInfo.price = (long) m;
                                    }
                                } catch (Exception e) {
                                    showMsg("请输入正确的金额");
                                    aq.id(R.id.et_type4_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                }
                                computeTotal();
                            }
                        } else {
                            typeInfo.price = null;
                            computeTotal();
                        }
                    }
                });
                listView4 = findViewById(R.id.list_add_view4);
                adapter4 = getBaseAdapter(typeInfo);
                listView4.setAdapter(adapter4);
                refreshGD(typeInfo);
            }
            // Category 500000 section; its rows come from getBaseAdapter with this detail, so
            // their attachment results come back with id 500000.
            if (typeInfo.serviceCategoryId == 500000) {
                aq.id(R.id.la_order_type5).visibility(View.VISIBLE);
                aq.id(R.id.tv_order_type5).visibility(View.VISIBLE);
                aq.id(R.id.et_type5_price).text(typeInfo.price == null ? "" : StringUtils.divideDecimalStrings(typeInfo.price));
                setWatcher((EditText) findViewById(R.id.et_type5_price), new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null && StringUtils.isNotEmpty(s.toString())) {
                            String value = s.toString();
                            // Two dots, as in 5..0, give three parts and are rejected before any
                            // parsing.
                            String[] ps = value.split("\\.");
                            if (ps.length > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type5_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                            } else if (ps.length == 2) {
                                if (ps[1].length() > 2) {
                                    showMsg("请输入正确的金额");
                                    aq.id(R.id.et_type5_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                } else {
                                    try {
                                        if (Double.parseDouble(s.toString()) > 9999999.99) {
                                            aq.id(R.id.et_type5_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                            return;
                                        } else {
                                            double m = Double.parseDouble(s.toString()) * 100;
                                            typeInfo.price = (long) m;
                                        }
                                    } catch (Exception e) {
                                        showMsg("请输入正确的金额");
                                        aq.id(R.id.et_type5_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                    }
                                    computeTotal();
                                }
                            } else {
                                try {
                                    if (Double.parseDouble(s.toString()) > 9999999.99) {
                                        aq.id(R.id.et_type5_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                        return;
                                    } else {
                                        double m = Double.parseDouble(s.toString()) * 100;
                                        typeInfo.price = (long) m;
                                    }
                                } catch (Exception e) {
                                    showMsg("请输入正确的金额");
                                    aq.id(R.id.et_type5_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                }
                                computeTotal();
                            }
                        } else {
                            typeInfo.price = null;
                            computeTotal();
                        }
                    }
                });
                listView5 = findViewById(R.id.list_add_view5);
                adapter5 = getBaseAdapter(typeInfo);
                listView5.setAdapter(adapter5);
                refreshGD(typeInfo);
            }
            // Category 600000 section, the last of the six fixed layouts; a detail with any other
            // serviceCategoryId gets no section and no watcher.
            if (typeInfo.serviceCategoryId == 600000) {
                aq.id(R.id.la_order_type6).visibility(View.VISIBLE);
                aq.id(R.id.tv_order_type6).visibility(View.VISIBLE);
                aq.id(R.id.et_type6_price).text(typeInfo.price == null ? "" : StringUtils.divideDecimalStrings(typeInfo.price));
                setWatcher((EditText) findViewById(R.id.et_type6_price), new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null && StringUtils.isNotEmpty(s.toString())) {
                            String value = s.toString();
                            String[] ps = value.split("\\.");
                            if (ps.length > 2) {
                                showMsg("请输入正确的金额");
                                aq.id(R.id.et_type6_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                            } else if (ps.length == 2) {
                                if (ps[1].length() > 2) {
                                    showMsg("请输入正确的金额");
                                    aq.id(R.id.et_type6_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                } else {
                                    try {
                                        if (Double.parseDouble(s.toString()) > 9999999.99) {
                                            aq.id(R.id.et_type6_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                            return;
                                        } else {
                                            double m = Double.parseDouble(s.toString()) * 100;
                                            typeInfo.price = (long) m;
                                        }
                                    } catch (Exception e) {
                                        showMsg("请输入正确的金额");
                                        aq.id(R.id.et_type6_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                    }
                                    computeTotal();
                                }
                            } else {
                                try {
                                    if (Double.parseDouble(s.toString()) > 9999999.99) {
                                        aq.id(R.id.et_type6_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                        return;
                                    } else {
                                        double m = Double.parseDouble(s.toString()) * 100;
                                        typeInfo.price = (long) m;
                                    }
                                } catch (Exception e) {
                                    showMsg("请输入正确的金额");
                                    aq.id(R.id.et_type6_price).text(StringUtils.divideDecimalStrings(typeInfo.price));
                                }
                                computeTotal();
                            }
                        } else {
                            typeInfo.price = null;
                            computeTotal();
                        }
                    }
                });
                listView6 = findViewById(R.id.list_add_view6);
                adapter6 = getBaseAdapter(typeInfo);
                listView6.setAdapter(adapter6);
                refreshGD(typeInfo);
            }
        }
    }

    /**
     * Builds the row adapter for one detail's items, and each row edits its item in place. The
     * content and requirement fields write serviceResult and serviceRequirement through watchers,
     * the attachment row opens FileListActivity, the name row opens the type popup, and the close
     * control removes the row.
     */
    private BaseListAdapter<OrderDetailItemInfo> getBaseAdapter(OrderDetailInfo typeInfo) {
        return new BaseListAdapter<OrderDetailItemInfo>(mContext, typeInfo.orderDetailItem, R.layout.item_product) {
            @Override
            public void getView(BaseViewHolder viewHolder, final int position, final List<OrderDetailItemInfo> mDatas, OrderDetailItemInfo item) {
                // Rows are numbered from their position, so removing one renumbers the rows after
                // it on the next rebind.
                viewHolder.setText(R.id.tv_title, "项目" + (position + 1));
                if (StringUtils.isNotEmpty(item.serviceItemName)) {
                    viewHolder.setText(R.id.tv_product_name, item.serviceItemName);
                } else {
                    viewHolder.setText(R.id.tv_product_name, "");
                }
                EditText etContent = (EditText) viewHolder.getView(R.id.et_content);
                // The watcher from an earlier binding of this view is removed before setText;
                // otherwise setting this item's text would fire it and write into the position it
                // was bound to. The new watcher is then stored under the same tag.
                etContent.removeTextChangedListener((TextWatcher) etContent.getTag(R.id.et_content));
                etContent.setText(item.serviceResult);
                TextWatcher contentWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Writes into the item at the position captured for this binding, not into
                        // item, so the value follows the list position.
                        mDatas.get(position).serviceResult = s.toString();
                    }
                };
                etContent.addTextChangedListener(contentWatcher);
                etContent.setTag(R.id.et_content, contentWatcher);
                EditText etAddr = (EditText) viewHolder.getView(R.id.et_require);
                etAddr.removeTextChangedListener((TextWatcher) etAddr.getTag(R.id.et_require));
                etAddr.setText(item.serviceRequirement);
                TextWatcher addrWatcher = new TextWatcher() {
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
                            // Shows the requirement length against 200, for example 37/200; it
                            // changes only on edits, because the watcher is attached after
                            // setText.
                            viewHolder.setText(R.id.tv_addr_max, s.length() + "/200");
                        }
                    }
                };
                etAddr.addTextChangedListener(addrWatcher);
                etAddr.setTag(R.id.et_require, addrWatcher);
                // A non-empty attachment list shows its count; a null or empty list shows the
                // choose prompt.
                if (item.serviceRequirementAttachment != null && !item.serviceRequirementAttachment.isEmpty()) {
                    viewHolder.setText(R.id.tv_product_file, item.serviceRequirementAttachment.size() + "个附件");
                } else {
                    viewHolder.setText(R.id.tv_product_file, "请选择");
                }
                // 附件
                viewHolder.getView(R.id.la_product_file).setOnClickListener(v -> {
                    // The bundle carries the category id and row position, so onActivityResult,
                    // under request code 200, can find this row again through getDetailById.
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", typeInfo.serviceCategoryId);
                    bundle.putInt("index", position);
                    bundle.putSerializable("list", (Serializable) item.serviceRequirementAttachment);
                    IntentManager.getInstance().setIntentTo(mContext, FileListActivity.class, bundle, 200);
                });
                // 产品名称
                viewHolder.getView(R.id.la_product_name).setOnClickListener(v -> {
                    // Passes the current serviceItemId so the popup can mark the entry already
                    // chosen.
                    buildTypePopup(typeInfo, item.serviceItemId, position);
                });
                viewHolder.getView(R.id.tv_close).setOnClickListener(v -> {
                    // Removes by position from the detail's list and rebinds; totals are not
                    // recomputed, since items carry no price.
                    typeInfo.orderDetailItem.remove(position);
                    refreshGD(typeInfo);
                });
            }
        };
    }

    /**
     * Shows the child service items of the service type whose id equals this detail's
     * serviceCategoryId, with a mark on the entry matching itemId. It returns without a popup when
     * no type matches, which includes the time before getServiceTypes has answered. Picking an
     * entry writes its id and name into the item at index, rebinds the section and dismisses the
     * window.
     */
    private void buildTypePopup(OrderDetailInfo typeInfo, Integer itemId, int index) {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.list_view, null);
        ListView listView = popupView.findViewById(R.id.list_view);
        List<ChildrenInfo> list = serviceTypeList.stream().filter(f -> f.id.equals(typeInfo.serviceCategoryId)).collect(Collectors.toList());
        if (list.isEmpty()) {
            return;
        }
        listView.setAdapter(new BaseListAdapter<ChildrenInfo>(mContext, list.get(0).children, R.layout.listview_item_show2) {
            @Override
            public void getView(BaseViewHolder viewHolder, int position, final List<ChildrenInfo> mDatas, ChildrenInfo item) {
                viewHolder.setText(R.id.id_text, item.name);
                // A null itemId marks nothing; otherwise only an entry with an equal id shows the
                // mark.
                viewHolder.isVisible(R.id.img_choose1, itemId != null && itemId.equals(item.id));
            }
        });
        PopupWindow window = build32Popup(popupView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ChildrenInfo item = (ChildrenInfo) parent.getItemAtPosition(position);
            typeInfo.orderDetailItem.get(index).serviceItemId = item.id;
            typeInfo.orderDetailItem.get(index).serviceItemName = item.name;
            refreshGD(typeInfo);
            window.dismiss();
        });
        // Any dismissal, including the one after a pick, resets the background alpha to 1.
        window.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * Reparses the price field of a detail's section just before submission and stores it in
     * hundredths, rounded. A detail with no items is skipped and returns an empty message without
     * touching its price. A category outside the six keeps the default text 0 and ends with price
     * 0. An empty or unparseable field returns a message that names the category, and an empty
     * return means no error.
     */
    private String checkPrice(OrderDetailInfo typeInfo) {
        if (typeInfo.orderDetailItem == null || typeInfo.orderDetailItem.isEmpty()) {
            return "";
        }
        // The checks run from 600000 down to 100000, but at most one matches, so their order has
        // no effect.
        String price = "0";
        if (typeInfo.serviceCategoryId == 600000) {
            price = aq.id(R.id.et_type6_price).getText().toString();
        }
        if (typeInfo.serviceCategoryId == 500000) {
            price = aq.id(R.id.et_type5_price).getText().toString();
        }
        if (typeInfo.serviceCategoryId == 400000) {
            price = aq.id(R.id.et_type4_price).getText().toString();
        }
        if (typeInfo.serviceCategoryId == 300000) {
            price = aq.id(R.id.et_type3_price).getText().toString();
        }
        if (typeInfo.serviceCategoryId == 200000) {
            price = aq.id(R.id.et_type2_price).getText().toString();
        }
        if (typeInfo.serviceCategoryId == 100000) {
            price = aq.id(R.id.et_type1_price).getText().toString();
        }
        try {
            double m = Double.parseDouble(price) * 100;
            // Math.round removes floating error left by the multiplication, which the watcher's
            // cast would otherwise drop; for example 12.5 gives 1250.
            typeInfo.price = Math.round(m);
        } catch (Exception e) {
            return "请输入" + typeInfo.serviceCategoryName + "的正确的金额";
        }
        return "";
    }

    /**
     * Checks each detail in order, stops at the first message, then posts the whole order. A
     * detail passes if checkPrice parses its field and, when its price is above zero, it has at
     * least one item and every item has a serviceItemId and a non-empty serviceResult. Null ids
     * are set to 0 along the way, so new details and items go out as 0.
     */
    private void save() {
        if (info.agreementId == null) {
            showMsg("请选择一个准入合作方");
            return;
        }
        String msg = "";
        for (OrderDetailInfo typeInfo : info.orderDetail) {
            // A break in the item loop leaves only that loop, so this check at the top ends the
            // outer loop on its next pass, and no later detail is examined.
            if (StringUtils.isNotEmpty(msg)) {
                break;
            }
            if (typeInfo.orderDetailId == null) {
                typeInfo.orderDetailId = 0;
            }
            msg = checkPrice(typeInfo);
            if (StringUtils.isNotEmpty(msg)) {
                break;
            }
            // A detail with a zero or null price needs no items and is still sent in orderDetail.
            if (typeInfo.price != null && typeInfo.price > 0) {
                if (typeInfo.orderDetailItem == null || typeInfo.orderDetailItem.isEmpty()) {
                    msg = "请添加" + typeInfo.serviceCategoryName + "的项目";
                    break;
                } else {
                    for (int i = 0; i < typeInfo.orderDetailItem.size(); i++) {
                        OrderDetailItemInfo item = typeInfo.orderDetailItem.get(i);
                        if (item.orderDetailItemId == null) {
                            item.orderDetailItemId = 0;
                        }
                        if (item.serviceItemId == null) {
                            // Messages number items from 1, matching the row titles.
                            msg = "请选择" + typeInfo.serviceCategoryName + "的项目" + (i + 1) + "的服务项目";
                            break;
                        } else if (StringUtils.isEmpty(item.serviceResult)) {
                            msg = "请输入" + typeInfo.serviceCategoryName + "的项目" + (i + 1) + "的服务内容";
                            break;
                        }
                    }
                }
            }
        }
        if (StringUtils.isNotEmpty(msg)) {
            showMsg(msg);
            return;
        }
        // The request map matches the one in modifyDraft, but it goes to the modify endpoint, and
        // success shows its own message before closing.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", info.orderId == null ? 0 : info.orderId);
        map.put("agreementId", info.agreementId);
        map.put("invoiceType", info.invoiceType == null ? 1 : info.invoiceType);
        String tax = aq.id(R.id.et_order_tax).getText().toString();
        if (StringUtils.isNotEmpty(tax)) {
            map.put("taxServiceName", tax);
        }
        map.put("orderDetail", info.orderDetail);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (baseResult == null) {
                        return;
                    }
                    //处理服务器返回的数据
                    if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
                        showMsg("操作成功");
                        finish();
                    } else {
                        showMsg(baseResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/service/order/modify", map, cb);
    }

    /**
     * Service fee rate for the current agreement; it stays 0 until getServiceRate answers, and
     * while it is 0, computeTotal leaves the service price text untouched.
     */
    private float rate = 0f;

    /**
     * Fetches the rate for info.agreementId and recomputes the totals with it. The reply is read
     * as a plain result whose data is a string, so a string such as 0.06 becomes rate 0.06.
     * Success is judged here by the result code alone, without the succeed flag the other requests
     * check.
     */
    private void getServiceRate() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("agreementId", info.agreementId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(object));
                    if (baseResult == null) {
                        return;
                    }
                    //处理服务器返回的数据
                    if (ResultCode.SUCCESS.equals(baseResult.getResult())) {
                        String r = (String) baseResult.getData();
                        // The rate is stored before computeTotal so the service price line uses it
                        // at once.
                        rate = Float.parseFloat(r);
                        computeTotal();
                    } else {
                        showMsg(baseResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/service/order/service-rate/get", map, cb);
    }

    // 获取服务类型列表并缓存到应用
    private void getServiceTypes() {
        // Sends an empty parameter map; the reply data is parsed through the TypeToken into a
        // collection of ChildrenInfo.
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, StringUtils.toString(object));
                    if (baseResult == null) {
                        return;
                    }
                    //处理服务器返回的数据
                    if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
                        // Afterwards the app cache and this screen's field refer to the same list.
                        // On failure the cache stays null, so the next init fetches again.
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) baseResult.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                    } else {
                        showMsg(baseResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/service-type", map, cb);
    }

}
