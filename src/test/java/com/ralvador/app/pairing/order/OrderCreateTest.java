/*
 * Covers creating orders through the create form, reached from the order list, an agreement detail
 * or the bookkeeping list, and then checks the stored order. openCreate, chooseAgreement and
 * fillOrder run in that order. The form opens with type 3, then the service side comes from the
 * agreement picker, then the invoice month, the invoice kind and one item. Prices are typed in
 * yuan and stored in cents, so 1200.50 becomes 120050. The type extra tells the modes apart: 3 for
 * a demand side order, 5 for an agent-built one and 6 for a bookkeeping one.
 */
package com.ralvador.app.pairing.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.garleria.base.widget.swipe.SwipeRecyclerView;
import com.ralvador.app.pairing.newest.ui.activity.ChooseCompanyActivity;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.AdmitChooseActivity;
import com.ralvador.app.pairing.old.activity.AdmitDetailActivity;
import com.ralvador.app.pairing.old.activity.ServiceOrderActivity;
import com.ralvador.app.pairing.old.base.MyApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Create a service order (type 3) from the order list, on an admission agreement. */
public class OrderCreateTest extends OrderTestBase {

    /** Opens the create screen from the order list's "创建订单". */
    static OrderDetailActivity openCreate(ServiceOrderActivity orders) {
        // The type is asserted before the screen is started, so a wrong mode fails here and not
        // later in the form.
        click(orders, R.id.tv_create_order);
        Intent i = nextStarted();
        assertEquals(3, i.getIntExtra("type", 0));
        return open(i);
    }

    /** Chooses the service side: the agreement picker, its only agreement, "确认选择". */
    static void chooseAgreement(OrderDetailActivity create) {
        click(create, R.id.item_service);
        Intent pick = nextStarted();
        AdmitChooseActivity admit = open(pick);
        RecyclerView list = admit.findViewById(R.id.recycle_view);
        // The agreements arrive asynchronously, so the checkbox of row 0 is clicked only once the
        // adapter has rows. giveResult then returns the picker's choice to the form.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000);
        click(row(list, 0).findViewById(R.id.cb_choose));
        click(admit, R.id.btn_ok);
        giveResult(create, pick, admit);
    }

    /** Fills the invoice month and type, and one service item with its content, requirement and price (yuan). */
    static void fillOrder(OrderDetailActivity create, String requirement, String price) {
        // The month picker is confirmed with its default value, and the first invoice kind is
        // chosen.
        click(create, R.id.item_ticket_month);
        clickText(dialogView(), "确认");
        click(create, R.id.item_ticket_status);
        RecyclerView kinds = dialogView().findViewById(R.id.rv_list);
        click(row(kinds, 0));
        // Adding an item creates row 0. Its product type comes from a dialog that is awaited by
        // its confirm button, where the first type's rb_1 is chosen. The requirement dialog
        // follows, and last the price field of the same row.
        click(create, R.id.rl_add_container);
        RecyclerView items = create.findViewById(R.id.rv_list);
        click(row(items, 0).findViewById(R.id.item_product_name));
        RecyclerView types = awaitDialogWith(R.id.tv_confirm).findViewById(R.id.rv_list);
        click(row(types, 0).findViewById(R.id.rb_1));
        click(dialogView().findViewById(R.id.tv_confirm));
        click(row(items, 0).findViewById(R.id.item_service_product_ask));
        type(dialogView(), R.id.et_content, requirement);
        click(dialogView().findViewById(R.id.tv_confirm));
        type(row(items, 0), R.id.et_item_price, price);
    }

    @Test
    public void aDemandSideCreatesAnOrderThatWaitsForTheServiceSide() {
        Parties p = parties("13807000001", "13807000002");
        OrderDetailActivity create = openCreate(openOrders(p.demandPhone, 2));
        chooseAgreement(create);
        assertTrue(visibleTexts(create.getWindow().getDecorView()).contains(p.serviceShop.get("shopName").getAsString()));
        fillOrder(create, "三场科室会", "1200.50");

        // Submitting asks for confirmation in a dialog, and after 创建成功 the form must be finishing.
        click(create, R.id.tv_create_order);
        click(dialogView().findViewById(R.id.btn_commit));
        awaitToast("创建成功");
        assertTrue(create.isFinishing());

        List<JsonObject> orders = ordersOf(p);
        assertEquals(1, orders.size());
        JsonObject o = orders.get(0);
        assertEquals(2, o.get("orderStatus").getAsInt()); // 待接单
        // 1200.50 yuan is stored as 120050, and the new order waits for the service side with
        // status 2.
        assertEquals(120050, o.get("orderAmount").getAsLong());
        assertEquals(p.serviceShop.get("shopId"), o.get("serviceShopId"));
        assertEquals("三场科室会", o.getAsJsonArray("orderDetailItem").get(0).getAsJsonObject().get("serviceRequirement").getAsString());
    }

    @Test
    public void anOrderNeedsAnInvoiceMonthAServiceSideAndPricedItems() {
        Parties p = parties("13807000003", "13807000004");
        OrderDetailActivity create = openCreate(openOrders(p.demandPhone, 2));
        // The checks fire in a fixed order. With nothing filled, the invoice time is reported.
        // With the invoice filled, the service side is reported. With an agreement chosen, the
        // missing item is reported. None of these clicks leaves an order in the store.
        click(create, R.id.tv_create_order);
        assertEquals("请选择开票时间", ShadowToast.getTextOfLatestToast());

        click(create, R.id.item_ticket_month);
        clickText(dialogView(), "确认");
        click(create, R.id.item_ticket_status);
        // Row 1 of the invoice kinds is picked here, instead of row 0 as in fillOrder.
        click(row(dialogView().findViewById(R.id.rv_list), 1));
        click(create, R.id.tv_create_order);
        assertEquals("请选择服务方", ShadowToast.getTextOfLatestToast());

        chooseAgreement(create);
        click(create, R.id.tv_create_order);
        assertEquals("当前服务方没有服务项目", ShadowToast.getTextOfLatestToast());
        assertTrue(ordersOf(p).isEmpty());
    }

    @Test
    public void anAgentBuildsAnOrderThatWaitsForTheDemandSidesConfirmation() {
        Parties p = parties("13807000005", "13807000006");
        ServiceOrderActivity orders = openOrders(p.servicePhone, 1);
        // The service side builds an order for a demand side through tv_create_order_proxy. This
        // opens the form with type 5, and with a company picker in place of the agreement picker.
        click(orders, R.id.tv_create_order_proxy);
        Intent i = nextStarted();
        assertEquals(5, i.getIntExtra("type", 0));
        OrderDetailActivity create = open(i);
        click(create, R.id.item_service);
        Intent pick = nextStarted();
        ChooseCompanyActivity companies = open(pick);
        // Confirming before any company is selected is turned down with a toast. The first listed
        // company is then taken.
        click(companies, R.id.tv_confirm);
        assertEquals("请选择需求方", ShadowToast.getTextOfLatestToast());
        RecyclerView list = ((SwipeRecyclerView) companies.findViewById(R.id.rv_list)).getRecyclerView();
        idleUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        click(row(list, 0));
        click(companies, R.id.tv_confirm);
        giveResult(create, pick, companies);
        assertTrue(visibleTexts(create.getWindow().getDecorView()).contains(p.demandShop.get("shopName").getAsString()));
        fillOrder(create, "代建两场科室会", "900");
        click(create, R.id.tv_create_order);
        click(dialogView().findViewById(R.id.btn_commit));
        awaitToast("创建成功");
        JsonObject o = ordersOf(p).get(0);
        // An agent-built order starts at status 1 and belongs to the service side's user, not the
        // demand side's.
        assertEquals(1, o.get("orderStatus").getAsInt()); // 代建未确认
        assertEquals(p.service.get("userId"), o.get("userId"));
    }

    @Test
    public void anAgentKeepsABookkeepingOrderForAnEnterpriseItAdds() {
        Parties p = parties("13807000007", "13807000008");
        signedIn(p.servicePhone, PWD, 1);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        // reached from the Mine tab, whose business-info answer gives the tax type that the orders screen reads
        click(main, R.id.index_mine);
        idleUntil(() -> MyApplication.getInstance().taxesType != null, 10000);
        ServiceOrderActivity.start(main, true); // 记账式服务订单 (BusinessDetail ▸ item_record_order)
        ServiceOrderActivity records = open(nextStarted());
        click(records, R.id.tv_create_order_proxy);
        Intent i = nextStarted();
        assertEquals(6, i.getIntExtra("type", 0));
        OrderDetailActivity create = open(i);
        click(create, R.id.item_service);
        Intent pick = nextStarted();
        ChooseCompanyActivity companies = open(pick);
        // A company is added through the dialog. The list is awaited before row 0 is picked and
        // returned to the form.
        click(companies, R.id.tv_add);
        type(dialogView(), R.id.et_company, "远航医药有限公司");
        type(dialogView(), R.id.et_num, "91310000MA1FL0001X");
        click(dialogView().findViewById(R.id.btn_commit));
        awaitToast("新增成功");
        RecyclerView list = ((SwipeRecyclerView) companies.findViewById(R.id.rv_list)).getRecyclerView();
        idleUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        click(row(list, 0));
        click(companies, R.id.tv_confirm);
        giveResult(create, pick, companies);

        click(create, R.id.rl_add_container);
        RecyclerView items = create.findViewById(R.id.rv_list);
        click(row(items, 0).findViewById(R.id.item_product_name));
        RecyclerView types = awaitDialogWith(R.id.tv_confirm).findViewById(R.id.rv_list);
        click(row(types, 0).findViewById(R.id.rb_1));
        click(dialogView().findViewById(R.id.tv_confirm));
        click(row(items, 0).findViewById(R.id.item_service_product_ask));
        type(dialogView(), R.id.et_content, "线下已完成的推广");
        click(dialogView().findViewById(R.id.tv_confirm));
        type(row(items, 0), R.id.et_item_price, "500");
        // This form is submitted through tv_submit_change, with no invoice month filled and
        // without the confirmation dialog the other forms need.
        click(create, R.id.tv_submit_change); // 确认提交
        awaitToast("创建成功");

        // The new order is found by requirementShopName, skipping records without that field. It
        // must have orderType 2 and 50000 cents from the 500 yuan typed.
        JsonObject o = server.store().first("order", x -> "远航医药有限公司".equals(x.has("requirementShopName") ? x.get("requirementShopName").getAsString() : null));
        assertEquals(2, o.get("orderType").getAsInt());
        assertEquals(50000, o.get("orderAmount").getAsLong());
        // Reopening the bookkeeping list must show the new order in its first tab.
        ServiceOrderActivity.start(main, true);
        RecyclerView kept = listOf(open(nextStarted()), 0);
        idleUntil(() -> rowOf(kept, o) >= 0, 10000);
    }

    @Test
    public void anOrderIsMadeFromTheAdmissionAgreementOfAnEarlierOrder() {
        Parties p = parties("13807000009", "13807000010");
        // The earlier order is seeded at status 8 with 20000. Its service side entry leads to the
        // admission agreement, whose la_btn_two row must become visible before btn_right is
        // clicked.
        JsonObject earlier = seedOrder(p, 8, 20000);
        OrderDetailActivity detail = openFromList(openOrders(p.demandPhone, 2), 0, earlier);
        idleUntil(() -> withText(detail.getWindow().getDecorView(), p.serviceShop.get("shopName").getAsString()) != null, 10000);
        click(detail, R.id.item_service); // the agreement with that service side
        Intent i = nextStarted();
        assertEquals(AdmitDetailActivity.class.getName(), i.getComponent().getClassName());
        AdmitDetailActivity admission = open(i);
        idleUntil(() -> admission.findViewById(R.id.la_btn_two).getVisibility() == View.VISIBLE, 10000);
        click(admission, R.id.btn_right); // 创建订单
        OrderDetailActivity create = open(nextStarted());
        assertTrue(visibleTexts(create.getWindow().getDecorView()).contains(p.serviceShop.get("shopName").getAsString()));
        fillOrder(create, "续签一期科室会", "300");
        click(create, R.id.tv_create_order);
        click(dialogView().findViewById(R.id.btn_commit));
        awaitToast("创建成功");
        // Index 0 is taken as the new order, with 300 yuan stored as 30000, beside the earlier
        // one.
        assertEquals(2, ordersOf(p).size());
        assertEquals(30000, ordersOf(p).get(0).get("orderAmount").getAsLong());
    }
}
