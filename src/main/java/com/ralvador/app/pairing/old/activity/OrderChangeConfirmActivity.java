/*
 * Shows one order's pending change and lets the user confirm it. init reads the order id from the
 * launching intent and calls getData. getData fetches the order change detail, stores the parsed
 * OrderInfo in info and calls buildView, which fills the layout and builds one list section for
 * each of six fixed serviceCategoryId values. The confirm button posts orderChangeConfirm, and on
 * success an OnOrderStatusChangedEvent is published before the activity finishes. Child screens
 * report back through onActivityResult, which either reloads the whole order or patches one item
 * in memory and redraws its section with refreshGD.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.InvoiceInfoActivity;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.OrderDetailInfo;
import com.ralvador.app.pairing.old.bean.OrderDetailItemInfo;
import com.ralvador.app.pairing.old.bean.OrderInfo;
import com.ralvador.app.pairing.old.bean.RelationToolInfo;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.event.OnOrderStatusChangedEvent;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class OrderChangeConfirmActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null until the first successful getData response; the click handlers, buildView and the
     * request builders all dereference it, so they rely on that load having finished.
     */
    private OrderInfo info;
    private int rightMenu = 0;
    /**
     * Written only by save, which sets it to 1 when any item has acceptStatus 2; save's success
     * callback reads it to pick the next screen.
     */
    private int acceptStatus = 0;
    /**
     * The six list views pair with the six adapters by suffix, and suffix N stands for
     * serviceCategoryId N*100000 (100000 maps to listView1, 600000 to listView6); buildView
     * assigns them and refreshGD reads them.
     */
    private ListView listView1;
    private ListView listView2;
    private ListView listView3;
    private ListView listView4;
    private ListView listView5;
    private ListView listView6;
    /**
     * Each adapter stays null until buildView meets a detail of its category with items, so
     * refreshGD can only be reached for categories that buildView has already set up.
     */
    private com.ralvador.app.pairing.old.base.BaseListAdapter<OrderDetailItemInfo> adapter1;
    private com.ralvador.app.pairing.old.base.BaseListAdapter<OrderDetailItemInfo> adapter2;
    private com.ralvador.app.pairing.old.base.BaseListAdapter<OrderDetailItemInfo> adapter3;
    private com.ralvador.app.pairing.old.base.BaseListAdapter<OrderDetailItemInfo> adapter4;
    private com.ralvador.app.pairing.old.base.BaseListAdapter<OrderDetailItemInfo> adapter5;
    private com.ralvador.app.pairing.old.base.BaseListAdapter<OrderDetailItemInfo> adapter6;

    /**
     * Sets the layout, title and click listeners, switches the header by user role, then requests
     * the data; getData comes last because its callback fills views that must already be inflated.
     */
    @Override
    public void init() {
        setContentView(R.layout.activity_order_change_confim);
        setTitleValue("订单变更确认");
        // Only these four views get this activity as their click listener here; the other branches
        // of onClick respond only to views that get it some other way.
        aq.id(R.id.tv_order_agreement_detail).clicked(this);
        aq.id(R.id.tv_mine_product).clicked(this);
        aq.id(R.id.la_relation_xy).clicked(this);
        aq.id(R.id.tv_order_product).clicked(this);
        // A platformRole of 1 shows the service-price row and uses one counterparty label; any
        // other value hides the row and uses the other label. buildView repeats this role test to
        // choose requirementShopName or serviceShopName.
        if (MyApplication.getInstance().getUserInfo().platformRole.intValue() == 1) {
            aq.id(R.id.la_order_service_price).visibility(View.VISIBLE);
            aq.id(R.id.tv_order_other_title).text("需求方");
        } else {
            aq.id(R.id.la_order_service_price).visibility(View.GONE);
            aq.id(R.id.tv_order_other_title).text("服务方");
        }
        getData();
    }

    /**
     * Fills every view from info and runs again each time getData succeeds, so rows, texts and
     * listeners are bound again on every reload.
     */
    private void buildView() {
        aq.id(R.id.la_btn_new).visibility(View.VISIBLE);
        com.androidquery.AQuery btn = aq.id(R.id.btn_ok).text("确认订单变更");
        // Binding the click on each rebuild replaces the earlier listener, so one tap triggers a
        // single confirm request.
        btn.clicked(view -> orderChangeConfirm());

        aq.id(R.id.la_order_price).visibility(View.VISIBLE);
        // The company name is written only when non-empty; otherwise whatever text the layout
        // already holds stays.
        if (StringUtils.isNotEmpty(info.taxSourceCompanyName)) {
            aq.id(R.id.tv_company).text(info.taxSourceCompanyName);
        }
        aq.id(R.id.tv_order_no).text(info.orderNo);
        aq.id(R.id.tv_invoice_time).text(info.invoiceTime);
        // The order amount goes through divideDecimalStrings before display, and the same result
        // appears in the top and bottom price views.
        aq.id(R.id.tv_order_price).text(StringUtils.divideDecimalStrings(info.orderAmount));
        aq.id(R.id.tv_order_price_bottom).text(StringUtils.divideDecimalStrings(info.orderAmount));
        aq.id(R.id.tv_order_service_price).text(StringUtils.divideDecimalStrings(info.serviceCharge));
        aq.id(R.id.tv_order_date).text(info.createTime);
        aq.id(R.id.tv_order_product).text(info.productName);
        aq.id(R.id.tv_order_other).text(MyApplication.getInstance().getUserInfo().platformRole.intValue() == 1 ? info.requirementShopName : info.serviceShopName);
        // The invoice and tax rows are hidden only when the role is 1 and taxesType is 3; in every
        // other case invoiceType 1 selects the first invoice label, any other value the second,
        // and an empty taxServiceName shows the default text.
        if (MyApplication.getInstance().getUserInfo().platformRole.intValue() == 1 && MyApplication.getInstance().taxesType.intValue() == 3) {
            aq.id(R.id.la_order_invoice).visibility(View.GONE);
            aq.id(R.id.la_order_tax).visibility(View.GONE);
        } else {
            aq.id(R.id.la_order_invoice).visibility(View.VISIBLE);
            aq.id(R.id.la_order_tax).visibility(View.VISIBLE);
            // invoiceType is unboxed with intValue, so it must be non-null whenever this branch
            // runs.
            aq.id(R.id.tv_order_invoice).text(info.invoiceType.intValue() == 1 ? "普票" : "专票");
            aq.id(R.id.et_order_tax).text(StringUtils.isEmpty(info.taxServiceName) ? "无特殊要求" : info.taxServiceName);
        }
        // Details with no items are skipped, so their section keeps its layout visibility. The
        // remaining details are matched against six fixed category ids, and an id outside them
        // shows nothing. If two details share an id, the later one replaces the earlier adapter.
        if (info.orderDetail != null && !info.orderDetail.isEmpty()) {
            for (OrderDetailInfo d : info.orderDetail) {
                if (d.orderDetailItem == null || d.orderDetailItem.isEmpty()) {
                    continue;
                }
                // The serviceCategoryId is compared with an int literal, so the Integer is unboxed
                // and compared by value.
                if (d.serviceCategoryId == 100000) {
                    aq.id(R.id.la_order_type1).visibility(View.VISIBLE);
                    // Tool links appear only for role 1, orderStatus 4 or 7, and a non-empty tool
                    // list. At most the first three tools are shown: with two tools, tv_type1_1
                    // and tv_type1_2 are filled and tv_type1_3 keeps its layout state.
                    if (MyApplication.getInstance().getUserInfo().platformRole.intValue() == 1 && (info.orderStatus == 4 || info.orderStatus == 7) && d.efficiencyTools != null && !d.efficiencyTools.isEmpty()) {
                        aq.id(R.id.la_tool1).visibility(View.VISIBLE);
                        // The lambda captures d, so on a tap it reads the tool id from this
                        // detail's list and passes it to onToolClick.
                        aq.id(R.id.tv_type1_1).text(d.efficiencyTools.get(0).toolName).clicked(v -> onToolClick(d.efficiencyTools.get(0).toolId));
                        if (d.efficiencyTools.size() > 1) {
                            aq.id(R.id.tv_type1_2).visibility(View.VISIBLE).text(d.efficiencyTools.get(1).toolName).clicked(v -> onToolClick(d.efficiencyTools.get(1).toolId));
                        }
                        if (d.efficiencyTools.size() > 2) {
                            aq.id(R.id.tv_type1_3).visibility(View.VISIBLE).text(d.efficiencyTools.get(2).toolName).clicked(v -> onToolClick(d.efficiencyTools.get(2).toolId));
                        }
                    }
                    aq.id(R.id.et_type1_price).text(StringUtils.divideDecimalStrings(d.price));
                    // The list view is looked up, given a fresh adapter over d.orderDetailItem,
                    // and then refreshGD pushes the items and calls
                    // setListViewHeightBasedOnChildren on it.
                    listView1 = (ListView) findViewById(R.id.list_add_view1);
                    if (d.orderDetailItem == null || d.orderDetailItem.isEmpty()) {
                        listView1.setVisibility(View.GONE);
                    } else {
                        adapter1 = getBaseAdapter(d);
                        listView1.setAdapter(adapter1);
                        refreshGD(d);
                    }

                }
                // The same steps as the 100000 block, using the second set of section, tool, price
                // and list views.
                if (d.serviceCategoryId == 200000) {
                    aq.id(R.id.la_order_type2).visibility(View.VISIBLE);
                    if (MyApplication.getInstance().getUserInfo().platformRole.intValue() == 1 && (info.orderStatus == 4 || info.orderStatus == 7) && d.efficiencyTools != null && !d.efficiencyTools.isEmpty()) {
                        aq.id(R.id.la_tool2).visibility(View.VISIBLE);
                        aq.id(R.id.tv_type2_1).text(d.efficiencyTools.get(0).toolName).clicked(v -> onToolClick(d.efficiencyTools.get(0).toolId));
                        if (d.efficiencyTools.size() > 1) {
                            aq.id(R.id.tv_type2_2).visibility(View.VISIBLE).text(d.efficiencyTools.get(1).toolName).clicked(v -> onToolClick(d.efficiencyTools.get(1).toolId));
                        }
                        if (d.efficiencyTools.size() > 2) {
                            aq.id(R.id.tv_type2_3).visibility(View.VISIBLE).text(d.efficiencyTools.get(2).toolName).clicked(v -> onToolClick(d.efficiencyTools.get(2).toolId));
                        }
                    }
                    aq.id(R.id.et_type2_price).text(StringUtils.divideDecimalStrings(d.price));
                    listView2 = (ListView) findViewById(R.id.list_add_view2);
                    if (d.orderDetailItem == null || d.orderDetailItem.isEmpty()) {
                        listView2.setVisibility(View.GONE);
                    } else {
                        adapter2 = getBaseAdapter(d);
                        listView2.setAdapter(adapter2);
                        refreshGD(d);
                    }
                }
                // The same steps for category 300000 with the third set of views.
                if (d.serviceCategoryId == 300000) {
                    aq.id(R.id.la_order_type3).visibility(View.VISIBLE);
                    if (MyApplication.getInstance().getUserInfo().platformRole.intValue() == 1 && (info.orderStatus == 4 || info.orderStatus == 7) && d.efficiencyTools != null && !d.efficiencyTools.isEmpty()) {
                        aq.id(R.id.la_tool3).visibility(View.VISIBLE);
                        aq.id(R.id.tv_type3_1).text(d.efficiencyTools.get(0).toolName).clicked(v -> onToolClick(d.efficiencyTools.get(0).toolId));
                        if (d.efficiencyTools.size() > 1) {
                            aq.id(R.id.tv_type3_2).visibility(View.VISIBLE).text(d.efficiencyTools.get(1).toolName).clicked(v -> onToolClick(d.efficiencyTools.get(1).toolId));
                        }
                        if (d.efficiencyTools.size() > 2) {
                            aq.id(R.id.tv_type3_3).visibility(View.VISIBLE).text(d.efficiencyTools.get(2).toolName).clicked(v -> onToolClick(d.efficiencyTools.get(2).toolId));
                        }
                    }
                    aq.id(R.id.et_type3_price).text(StringUtils.divideDecimalStrings(d.price));
                    listView3 = (ListView) findViewById(R.id.list_add_view3);
                    if (d.orderDetailItem == null || d.orderDetailItem.isEmpty()) {
                        listView3.setVisibility(View.GONE);
                    } else {
                        adapter3 = getBaseAdapter(d);
                        listView3.setAdapter(adapter3);
                        refreshGD(d);
                    }
                }
                // The same steps for category 400000 with the fourth set of views.
                if (d.serviceCategoryId == 400000) {
                    aq.id(R.id.la_order_type4).visibility(View.VISIBLE);
                    if (MyApplication.getInstance().getUserInfo().platformRole.intValue() == 1 && (info.orderStatus == 4 || info.orderStatus == 7) && d.efficiencyTools != null && !d.efficiencyTools.isEmpty()) {
                        aq.id(R.id.la_tool4).visibility(View.VISIBLE);
                        aq.id(R.id.tv_type4_1).text(d.efficiencyTools.get(0).toolName).clicked(v -> onToolClick(d.efficiencyTools.get(0).toolId));
                        if (d.efficiencyTools.size() > 1) {
                            aq.id(R.id.tv_type4_2).visibility(View.VISIBLE).text(d.efficiencyTools.get(1).toolName).clicked(v -> onToolClick(d.efficiencyTools.get(1).toolId));
                        }
                        if (d.efficiencyTools.size() > 2) {
                            aq.id(R.id.tv_type4_3).visibility(View.VISIBLE).text(d.efficiencyTools.get(2).toolName).clicked(v -> onToolClick(d.efficiencyTools.get(2).toolId));
                        }
                    }
                    aq.id(R.id.et_type4_price).text(StringUtils.divideDecimalStrings(d.price));
                    listView4 = (ListView) findViewById(R.id.list_add_view4);
                    if (d.orderDetailItem == null || d.orderDetailItem.isEmpty()) {
                        listView4.setVisibility(View.GONE);
                    } else {
                        adapter4 = getBaseAdapter(d);
                        listView4.setAdapter(adapter4);
                        refreshGD(d);
                    }
                }
                // The same steps for category 500000 with the fifth set of views.
                if (d.serviceCategoryId == 500000) {
                    aq.id(R.id.la_order_type5).visibility(View.VISIBLE);
                    if (MyApplication.getInstance().getUserInfo().platformRole.intValue() == 1 && (info.orderStatus == 4 || info.orderStatus == 7) && d.efficiencyTools != null && !d.efficiencyTools.isEmpty()) {
                        aq.id(R.id.la_tool5).visibility(View.VISIBLE);
                        aq.id(R.id.tv_type5_1).text(d.efficiencyTools.get(0).toolName).clicked(v -> onToolClick(d.efficiencyTools.get(0).toolId));
                        if (d.efficiencyTools.size() > 1) {
                            aq.id(R.id.tv_type5_2).visibility(View.VISIBLE).text(d.efficiencyTools.get(1).toolName).clicked(v -> onToolClick(d.efficiencyTools.get(1).toolId));
                        }
                        if (d.efficiencyTools.size() > 2) {
                            aq.id(R.id.tv_type5_3).visibility(View.VISIBLE).text(d.efficiencyTools.get(2).toolName).clicked(v -> onToolClick(d.efficiencyTools.get(2).toolId));
                        }
                    }
                    aq.id(R.id.et_type5_price).text(StringUtils.divideDecimalStrings(d.price));
                    listView5 = (ListView) findViewById(R.id.list_add_view5);
                    if (d.orderDetailItem == null || d.orderDetailItem.isEmpty()) {
                        listView5.setVisibility(View.GONE);
                    } else {
                        adapter5 = getBaseAdapter(d);
                        listView5.setAdapter(adapter5);
                        refreshGD(d);
                    }
                }
                // The same steps for category 600000 with the sixth set of views.
                if (d.serviceCategoryId == 600000) {
                    aq.id(R.id.la_order_type6).visibility(View.VISIBLE);
                    if (MyApplication.getInstance().getUserInfo().platformRole.intValue() == 1 && (info.orderStatus == 4 || info.orderStatus == 7) && d.efficiencyTools != null && !d.efficiencyTools.isEmpty()) {
                        aq.id(R.id.la_tool6).visibility(View.VISIBLE);
                        aq.id(R.id.tv_type6_1).text(d.efficiencyTools.get(0).toolName).clicked(v -> onToolClick(d.efficiencyTools.get(0).toolId));
                        if (d.efficiencyTools.size() > 1) {
                            aq.id(R.id.tv_type6_2).visibility(View.VISIBLE).text(d.efficiencyTools.get(1).toolName).clicked(v -> onToolClick(d.efficiencyTools.get(1).toolId));
                        }
                        if (d.efficiencyTools.size() > 2) {
                            aq.id(R.id.tv_type6_3).visibility(View.VISIBLE).text(d.efficiencyTools.get(2).toolName).clicked(v -> onToolClick(d.efficiencyTools.get(2).toolId));
                        }
                    }
                    aq.id(R.id.et_type6_price).text(StringUtils.divideDecimalStrings(d.price));
                    listView6 = (ListView) findViewById(R.id.list_add_view6);
                    if (d.orderDetailItem == null || d.orderDetailItem.isEmpty()) {
                        listView6.setVisibility(View.GONE);
                    } else {
                        adapter6 = getBaseAdapter(d);
                        listView6.setAdapter(adapter6);
                        refreshGD(d);
                    }
                }
            }

        }


    }

    /**
     * Asks the server for a tool's link, sending the order id and tool id, and opens the returned
     * address in WebAllActivity with a WebInfo titled for the tool page; an empty link only shows
     * a message.
     */
    private void onToolClick(Integer toolId) {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", info.orderId);
        map.put("toolId", toolId);
        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The progress dialog is dismissed before any check, so every outcome closes it,
                // including an unparseable body, which returns with no message.
                dismissProgressDialog();
                if (json != null) {
                    // This response is parsed with toJsonBaseJSonUrlResult and its data is cast to
                    // String, so a non-string payload would throw ClassCastException.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        String data = (String) result.getData();
                        if (StringUtils.isEmpty(data)){
                            showMsg("暂无链接");
                            return;
                        }
                        // This local info is a WebInfo and hides the OrderInfo field inside the
                        // callback.
                        WebInfo info = new WebInfo("线上效率工具", data);
                        com.ralvador.app.pairing.old.tools.IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, info);
                    } else {
                        showMsg(result.getInfo());
                        return;
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        // The request goes out through HttpHelper with the order and tool ids, and the reply
        // arrives asynchronously in cb on the callback above.
        com.ralvador.app.pairing.old.httphelper.HttpHelper.getInstance().httpRequest(aq, Api.efficiency_tool_url, map, cb);
    }

    /**
     * Routes a tap by view id to the matching screen, passing the order id or related data taken
     * from info.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_order_agreement_detail) {
            com.ralvador.app.pairing.old.tools.IntentManager.getInstance().setIntentTo(mContext, AdmitDetailActivity.class, info.agreementId);
        } else if (view.getId() == R.id.tv_mine_product) {
            com.ralvador.app.pairing.old.tools.IntentManager.getInstance().setIntentTo(mContext, ProgressChangeActivity.class, info.orderId);
        } else if (view.getId() == R.id.la_relation_xy) {
            // The agreement list gets tag 1, the order id and the whole serialized OrderInfo in
            // one bundle.
            Bundle b = new Bundle();
            b.putInt("tag", 1);
            b.putInt("orderId", info.orderId);
            b.putSerializable("info", info);
            com.ralvador.app.pairing.old.tools.IntentManager.getInstance().setIntentTo(mContext, AgreementListActivity.class, b);
        } else if (view.getId() == R.id.tv_order_product) {
            Bundle b = new Bundle();
            b.putString("ids", info.signupProductIds);
            com.ralvador.app.pairing.old.tools.IntentManager.getInstance().setIntentTo(mContext, ChooseProductNewShowActivity.class, b);
        } else if (view.getId() == R.id.la_order_qyfwkp) {
            // An invoiceStatus of 1 opens InvoiceInfoActivity in mode 3, any other value in mode
            // 1; both invoice rows use the same rule.
            if (info.invoiceStatus == 1) {
                InvoiceInfoActivity.start(mContext, info.orderId, 3);
            } else {
                InvoiceInfoActivity.start(mContext, info.orderId, 1);
            }
        } else if (view.getId() == R.id.la_order_zbmskp) {
            if (info.invoiceStatus == 1) {
                InvoiceInfoActivity.start(mContext, info.orderId, 3);
            } else {
                InvoiceInfoActivity.start(mContext, info.orderId, 1);
            }
        } else if (view.getId() == R.id.la_order_wspz) {
            // A taxPaymentStatus of 1 opens the detail screen; otherwise the create screen starts
            // with request code 500, and onActivityResult reloads the order when it returns OK.
            if (info.taxPaymentStatus == 1) {
                com.ralvador.app.pairing.old.tools.IntentManager.getInstance().setIntentTo(mContext, TaxDetailActivity.class, info.orderId);
            } else {
                com.ralvador.app.pairing.old.tools.IntentManager.getInstance().setIntentTo(mContext, TaxCreateActivity.class, info.orderId, 500);
            }
        }
    }

    /**
     * Sends only the order id to the change-confirm endpoint. On success it shows a toast, posts
     * OnOrderStatusChangedEvent(true) so any subscribers can refresh, and then finishes; the event
     * is posted before finish runs.
     */
    private void orderChangeConfirm() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", info.orderId);
        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // Void.class is passed because a successful confirm is judged only by the
                    // result code and the succeed flag, not by any payload.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        showMsg("确认成功");
                        EventBus.getDefault().post(new OnOrderStatusChangedEvent(true));
                        finish();
                    } else {
                        showMsg(result.getInfo());
                        return;
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        com.ralvador.app.pairing.old.httphelper.HttpHelper.getInstance().httpRequest(aq, Api.order_change_confirm, map, cb);
    }

    /**
     * Builds a trimmed copy of every item across all details that have items, keeping only
     * orderDetailItemId and serviceResultAttachment, and sends it with saveStatus 1. For example,
     * details with 3 and 2 items give a list of 5.
     */
    private void modifyResult() {
        List<OrderDetailItemInfo> list = new ArrayList<>();
        // orderDetail itself is streamed without a null check, so it must be non-null here.
        info.orderDetail.stream().filter(d -> d.orderDetailItem != null).forEach(d -> d.orderDetailItem.forEach(m -> {
            OrderDetailItemInfo om = new OrderDetailItemInfo();
            om.orderDetailItemId = m.orderDetailItemId;
            om.serviceResultAttachment = m.serviceResultAttachment;
            list.add(om);
        }));
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("saveStatus", 1);
        map.put("orderId", info.orderId);
        map.put("orderDetailItem", list);
        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        showMsg("操作成功");
                        finish();
                    } else {
                        showMsg(result.getInfo());
                        return;
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        com.ralvador.app.pairing.old.httphelper.HttpHelper.getInstance().httpRequest(aq, Api.modify_service_result, map, cb);
    }

    /**
     * Only RESULT_OK results are handled. Codes 100, 400 and 500 reload the whole order through
     * getData, while 200 and 300 patch one item in memory and redraw its section with no request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                getData();
            } else if (requestCode == 200) {
                // The returned bundle "b" carries the category id, the item's index within that
                // category, and either the attachment list (200) or the new acceptStatus (300).
                // For example, id 200000 and index 1 update the second item of the 200000 detail
                // and refresh adapter2.
                Bundle b = data.getBundleExtra("b");
                // A missing "id" key reads as 0, which matches no category, so getDetailById would
                // fail on it.
                Integer id = b.getInt("id");
                int index = b.getInt("index");
                OrderDetailInfo d = getDetailById(id);
                d.orderDetailItem.get(index).serviceResultAttachment = (List) b.getSerializable("list");
                refreshGD(d);
            } else if (requestCode == 300) {
                Bundle b = data.getBundleExtra("b");
                Integer id = b.getInt("id");
                int index = b.getInt("index");
                OrderDetailInfo d = getDetailById(id);
                d.orderDetailItem.get(index).acceptStatus = b.getInt("acceptStatus");
                refreshGD(d);
            } else if (requestCode == 400) {
                getData();
            } else if (requestCode == 500) {
                getData();
            }
        }
    }


    /**
     * Returns the first detail whose serviceCategoryId equals id. equals compares by value, which
     * matters because boxed values as large as 100000 are not cached, so == between two Integers
     * could fail. With no match, get(0) on the empty list throws IndexOutOfBoundsException.
     */
    private OrderDetailInfo getDetailById(Integer id) {
        return info.orderDetail.stream().filter(d -> d.serviceCategoryId.equals(id)).collect(Collectors.toList()).get(0);
    }

    /**
     * Does nothing for a detail without items. Otherwise it hands the items to the adapter of the
     * matching category and calls setListViewHeightBasedOnChildren on the paired list, so that
     * adapter must already exist.
     */
    private void refreshGD(OrderDetailInfo d) {
        if (d.orderDetailItem != null && !d.orderDetailItem.isEmpty()) {
            if (d.serviceCategoryId == 100000) {
                adapter1.notityAdapter(d.orderDetailItem);
                setListViewHeightBasedOnChildren(listView1);
            }
            if (d.serviceCategoryId == 200000) {
                adapter2.notityAdapter(d.orderDetailItem);
                setListViewHeightBasedOnChildren(listView2);
            }
            if (d.serviceCategoryId == 300000) {
                adapter3.notityAdapter(d.orderDetailItem);
                setListViewHeightBasedOnChildren(listView3);
            }
            if (d.serviceCategoryId == 400000) {
                adapter4.notityAdapter(d.orderDetailItem);
                setListViewHeightBasedOnChildren(listView4);
            }
            if (d.serviceCategoryId == 500000) {
                adapter5.notityAdapter(d.orderDetailItem);
                setListViewHeightBasedOnChildren(listView5);
            }
            if (d.serviceCategoryId == 600000) {
                adapter6.notityAdapter(d.orderDetailItem);
                setListViewHeightBasedOnChildren(listView6);
            }
        }
    }

    /**
     * 获取数据内容
     */
    private void getData() {
        // The order id is read from the intent extra on every call, so each reload of codes 100,
        // 400 and 500 fetches the same order. A failed response keeps the previous info and views.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", (Integer) getIntentFrom("int"));
        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(OrderInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // A successful response replaces info completely and rebuilds the views;
                        // in-memory patches from onActivityResult are overwritten by the server's
                        // data.
                        info = (OrderInfo) result.getData();
                        buildView();
                    } else {
                        showMsg(result.getInfo());
                        return;
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        com.ralvador.app.pairing.old.httphelper.HttpHelper.getInstance().httpRequest(aq, Api.order_change_detail, map, cb);
    }

    /**
     * Checks acceptance before submitting. An item with null or 0 status builds a message from its
     * category and item names, and any message stops the submission. For example, statuses 1 and 2
     * give no message and set acceptStatus to 1, which opens OrderAcceptFailActivity on success;
     * statuses 1 and 1 open OrderAcceptActivity with the order id, provided the field is still 0.
     */
    private void save() {
        String content = "";
        for (OrderDetailInfo d : info.orderDetail) {
            if (d.orderDetailItem != null) {
                for (int i = 0; i < d.orderDetailItem.size(); i++) {
                    OrderDetailItemInfo o = d.orderDetailItem.get(i);
                    if (o.acceptStatus == null || o.acceptStatus == 0) {
                        content = d.serviceCategoryName + "的" + o.serviceItemName + "还未验收";
                        break;
                    }
                    if (o.acceptStatus == 2) {
                        acceptStatus = 1;

                    }

                }
            }
        }
        if (StringUtils.isNotEmpty(content)) {
            showMsg(content);
            return;
        }
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        // A null orderId is sent as 0, and content is sent as an empty string.
        map.put("orderId", info.orderId != null ? info.orderId : 0);
        map.put("content", "");
        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        if (acceptStatus == 1) {
                            com.ralvador.app.pairing.old.tools.IntentManager.getInstance().setIntentTo(mContext, OrderAcceptFailActivity.class);
                        } else {
                            com.ralvador.app.pairing.old.tools.IntentManager.getInstance().setIntentTo(mContext, OrderAcceptActivity.class, info.orderId);
                        }
                        finish();
                    } else {
                        showMsg(result.getInfo());
                        return;
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        com.ralvador.app.pairing.old.httphelper.HttpHelper.getInstance().httpRequest(aq, Api.order_submit_accept, map, cb);
    }

    /**
     * Builds the item_product_show adapter over the detail's items. d is captured so the expand
     * toggle can redraw this section through refreshGD.
     */
    private com.ralvador.app.pairing.old.base.BaseListAdapter<OrderDetailItemInfo> getBaseAdapter(final OrderDetailInfo d) {
        return new com.ralvador.app.pairing.old.base.BaseListAdapter<OrderDetailItemInfo>(mContext, d.orderDetailItem, R.layout.item_product_show) {
            @Override
            public void getView(com.ralvador.app.pairing.old.base.BaseViewHolder holder, final int index, List<OrderDetailItemInfo> list, final OrderDetailItemInfo item) {
                // The divider is hidden on the first row only, so it appears between rows.
                holder.isVisible(R.id.tv_line, index > 0);
                holder.setText(R.id.tv_product_name, item.serviceItemName);
                holder.setText(R.id.et_content, item.serviceResult);
                // Tapping the result or requirement text opens a dialog with the full text, but
                // only when that text is non-empty.
                holder.getView(R.id.et_content).setOnClickListener(v -> {
                    if (StringUtils.isNotEmpty(item.serviceResult)) {
                        showTipOk("服务内容", item.serviceResult);
                    }
                });


                holder.setText(R.id.et_require, item.serviceRequirement);
                holder.getView(R.id.et_require).setOnClickListener(v -> {
                    if (StringUtils.isNotEmpty(item.serviceRequirement)) {
                        showTipOk("服务要求", item.serviceRequirement);
                    }
                });
                // Shows a fallback text when there are no requirement attachments, otherwise the
                // attachment count followed by a label, for example 3 attachments give "3个附件".
                if (item.serviceRequirementAttachment == null || item.serviceRequirementAttachment.isEmpty()) {
                    holder.setText(R.id.tv_product_file, "未上传");
                } else {
                    holder.setText(R.id.tv_product_file, item.serviceRequirementAttachment.size() + "个附件");
                }
                // The result-attachment row shows for orderStatus 4 or any status above 5; status
                // 5, for example, hides it.
                if (info.orderStatus == 4 || info.orderStatus > 5) {
                    holder.isVisible(R.id.la_product_file_result, true);
                    if (item.serviceResultAttachment == null || item.serviceResultAttachment.isEmpty()) {
                        holder.setText(R.id.tv_product_file_result, "未上传");
                    } else {
                        holder.setText(R.id.tv_product_file_result, item.serviceResultAttachment.size() + "个附件");
                    }
                } else {
                    holder.isVisible(R.id.la_product_file_result, false);
                }
                // The acceptance row shows for statuses 6, 7 and 8, except that role 1 hides it
                // again at status 6.
                if (info.orderStatus > 5 && info.orderStatus < 9) {
                    holder.isVisible(R.id.la_product_check, true);
                    if (MyApplication.getInstance().getUserInfo().platformRole.intValue() == 1 && info.orderStatus == 6) {
                        holder.isVisible(R.id.la_product_check, false);
                    }
                    // acceptStatus is unboxed by the switch, so it must be non-null; 0, 1, 2 and 4
                    // set a label and colour, and any other value leaves the label unchanged.
                    switch (item.acceptStatus) {
                        case 0:
                            holder.setText(R.id.tv_product_check, "待验收");
                            ((TextView) holder.getView(R.id.tv_product_check)).setTextColor(getResources().getColor(R.color.text_gray9));
                            break;
                        case 1:
                            holder.setText(R.id.tv_product_check, "验收通过");
                            ((TextView) holder.getView(R.id.tv_product_check)).setTextColor(getResources().getColor(R.color.color_main_new));
                            break;
                        case 2:
                            holder.setText(R.id.tv_product_check, "验收不通过");
                            ((TextView) holder.getView(R.id.tv_product_check)).setTextColor(getResources().getColor(R.color.gallery_red_f5));
                            break;
                        case 4:
                            holder.setText(R.id.tv_product_check, "取消");
                            ((TextView) holder.getView(R.id.tv_product_check)).setTextColor(getResources().getColor(R.color.text_gray9));
                            break;
                    }
                } else {
                    holder.isVisible(R.id.la_product_check, false);
                }
                // Both attachment rows open FileDownloadActivity with the attachment list, or show
                // a message when that list is null or empty.
                holder.getView(R.id.la_product_file).setOnClickListener(v -> {
                    if (item.serviceRequirementAttachment == null || item.serviceRequirementAttachment.isEmpty()) {
                        showMsg("未上传附件");
                    } else {
                        com.ralvador.app.pairing.old.tools.IntentManager.getInstance().setIntentTo(mContext, FileDownloadActivity.class, item.serviceRequirementAttachment);
                    }
                });
                holder.getView(R.id.la_product_file_result).setOnClickListener(v -> {
                    if (item.serviceResultAttachment == null || item.serviceResultAttachment.isEmpty()) {
                        showMsg("未上传附件");
                    } else {
                        com.ralvador.app.pairing.old.tools.IntentManager.getInstance().setIntentTo(mContext, FileDownloadActivity.class, item.serviceResultAttachment);
                    }

                });
                // Opens the check record screen for this order and this item.
                holder.getView(R.id.la_product_check).setOnClickListener(v -> {
                    Bundle b = new Bundle();
                    b.putInt("orderId", info.orderId);
                    b.putInt("orderDetailItemId", item.orderDetailItemId);
                    com.ralvador.app.pairing.old.tools.IntentManager.getInstance().setIntentTo(mContext, OrderCheckRecordActivity.class, b);
                });

                // isVisibility is stored on the item, so the expanded or collapsed state survives
                // redraws and refreshGD calls until getData replaces the items.
                if (item.isVisibility) {
                    holder.isVisible(R.id.la_content, true);
                    holder.setText(R.id.tv_visibility, "收起");
                    holder.setImageView(R.id.img_visibility, R.mipmap.ic_arrow_up1);
                } else {
                    holder.isVisible(R.id.la_content, false);
                    holder.setText(R.id.tv_visibility, "展开");
                    holder.setImageView(R.id.img_visibility, R.mipmap.ic_arrow_down1);
                    if (info.orderStatus > 5 && info.orderStatus < 9 && MyApplication.getInstance().getUserInfo().platformRole.intValue() == 1) {
                        switch (info.orderStatus) {
                            case 6:
                            case 8:
                                break;
                        }
                    }

                }
                // The toggle flips the item's flag, then refreshGD re-pushes the list and
                // recalculates the height, because the row's height changes with it.
                holder.getView(R.id.la_visibility).setOnClickListener(v -> {
                    item.isVisibility = !item.isVisibility;
                    refreshGD(d);
                });
            }
        };
    }

    /**
     * Builds rows that show each tool's title; tapping a row calls onToolClick with that tool's
     * id.
     */
    private com.ralvador.app.pairing.old.base.BaseListAdapter<RelationToolInfo> buildRelationAdapter(List<RelationToolInfo> list) {
        return new com.ralvador.app.pairing.old.base.BaseListAdapter<RelationToolInfo>(mContext, list, R.layout.list_text3) {
            @Override
            public void getView(com.ralvador.app.pairing.old.base.BaseViewHolder holder, int index, List<RelationToolInfo> list, RelationToolInfo item) {
                final TextView tv_content = (TextView) holder.getView(R.id.tv);
                // Caps the text at 10 lines. The pre-draw listener removes itself on its first
                // pass, then fixes the line count to the laid-out one, and returns true so drawing
                // goes ahead.
                tv_content.setMaxLines(10);
                ViewTreeObserver vto = tv_content.getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        tv_content.getViewTreeObserver().removeOnPreDrawListener(this);
                        tv_content.setLines(tv_content.getLineCount());
                        return true;
                    }
                });

                holder.setText(R.id.tv, item.title);
                tv_content.setOnClickListener(v -> {
                    onToolClick(item.id);
                });
            }
        };
    }

    /**
     * Adds the top of the line after the last line (the full text height) to the compound top and
     * bottom padding; for example, 3 lines with getLineTop(3) of 60 and padding of 8 and 8 give
     * 76. getLayout is null before layout, so this needs a laid-out view.
     */
    private int getTextViewHeight(TextView textView) {
        Layout layout = textView.getLayout();
        int desired = layout.getLineTop(textView.getLineCount());
        int padding = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
        return desired + padding;
    }

    /**
     * Sends the order id to the cancel endpoint and finishes on success; a failure shows the
     * server's message or the network error text.
     */
    private void buildCancel() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", info.orderId);
        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        showMsg("操作成功");
                        finish();
                    } else {
                        showMsg(result.getInfo());
                        return;
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        com.ralvador.app.pairing.old.httphelper.HttpHelper.getInstance().httpRequest(aq, Api.order_cancel, map, cb);
    }

    /**
     * Shows a centered one-button dialog with the given title and text. Its width is 70% of the
     * window width, for example 1080 * 7 / 10 = 756 px, with a transparent window background; the
     * button only dismisses it.
     */
    public void showTipOk(String title, String content) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View deleteView = inflater.inflate(R.layout.tip_layout_ok, null);
        Dialog dialog = com.dou361.dialogui.DialogUIUtils.showCustomAlert(OrderChangeConfirmActivity.this, deleteView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = (TextView) deleteView.findViewById(R.id.tv_msg);
        TextView tv_title = (TextView) deleteView.findViewById(R.id.tv_title);

        TextView btn_commit = (TextView) deleteView.findViewById(R.id.btn_commit);
        tv_title.setText(title);
        tv_msg.setText(content);
        btn_commit.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * Uses the same one-button layout with fixed text and keeps the layout's title; the button
     * dismisses the dialog, opens ContractSignActivity and finishes this activity.
     */
    public void showSignOk() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View deleteView = inflater.inflate(R.layout.tip_layout_ok, null);
        Dialog dialog = com.dou361.dialogui.DialogUIUtils.showCustomAlert(OrderChangeConfirmActivity.this, deleteView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = (TextView) deleteView.findViewById(R.id.tv_msg);
        TextView tv_title = (TextView) deleteView.findViewById(R.id.tv_title);

        TextView btn_commit = (TextView) deleteView.findViewById(R.id.btn_commit);
        tv_msg.setText("您还没有完成个人入驻签约，无法接单？");
        btn_commit.setText("立即签约");
        btn_commit.setOnClickListener(v -> {
            dialog.dismiss();
            com.ralvador.app.pairing.old.tools.IntentManager.getInstance().setIntentTo(mContext, ContractSignActivity.class);
            finish();
        });
    }

    /**
     * Shows a two-button dialog. Confirm dismisses it and then calls buildCancel, which sends the
     * cancel request; cancel only dismisses it.
     */
    public void showTip() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View deleteView = inflater.inflate(R.layout.tip_layout, null);
        Dialog dialog = com.dou361.dialogui.DialogUIUtils.showCustomAlert(OrderChangeConfirmActivity.this, deleteView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = (TextView) deleteView.findViewById(R.id.tv_msg);

        TextView btn_commit = (TextView) deleteView.findViewById(R.id.btn_commit);
        TextView btn_cancel = (TextView) deleteView.findViewById(R.id.btn_cancel);
        tv_msg.setText("您确定删除订单吗？");
        btn_commit.setOnClickListener(v -> {
            dialog.dismiss();
            buildCancel();
        });
        btn_cancel.setOnClickListener(v -> {

            dialog.dismiss();
        });
    }
}
