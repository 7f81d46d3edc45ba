/*
 * Exercises actions from the order detail's more menu: editing a pending order, copying a finished
 * one, and asking to change a running one. It also covers the change form of an old-version order.
 * openAction clicks the menu entry, checks the type extra (2 for edit and copy, 4 for change) and
 * waits for the form's items. The tests then type into row 0 and check the store.
 */
package com.ralvador.app.pairing.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v160.OrderDetailActivity160;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.old.activity.ServiceOrderActivity;
import com.ralvador.app.pairing.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Edit a pending order, copy one into a new order, and ask to change a running one. */
public class OrderEditTest extends OrderTestBase {

    private static OrderDetailActivity openAction(OrderDetailActivity detail, String action, int type) {
        clickMore(detail, action);
        Intent i = nextStarted();
        assertEquals(type, i.getIntExtra("type", 0));
        OrderDetailActivity form = open(i);
        RecyclerView items = form.findViewById(R.id.rv_list);
        idleUntil(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 0, 10000);
        return form;
    }

    @Test
    public void theDemandSideEditsAPendingOrder() {
        Parties p = parties("13807000041", "13807000042");
        JsonObject pending = seedOrder(p, 2, 50000);
        OrderDetailActivity form = openAction(openFromList(openOrders(p.demandPhone, 2), 0, pending), "编辑订单", 2);
        assertTrue(visibleTexts(form.getWindow().getDecorView()).contains("编辑订单"));
        RecyclerView items = form.findViewById(R.id.rv_list);
        // 650 yuan replaces the price and is stored as 65000 on the same order. The order stays at
        // status 2 and is not duplicated.
        type(row(items, 0), R.id.et_item_price, "650");
        click(form, R.id.tv_create_order);
        click(dialogView().findViewById(R.id.btn_commit));
        awaitToast("创建成功");
        JsonObject o = order(pending.get("orderId").getAsInt());
        assertEquals(65000, o.get("orderAmount").getAsLong());
        assertEquals(2, o.get("orderStatus").getAsInt());
        assertEquals(1, ordersOf(p).size());
    }

    @Test
    public void aCopyBecomesANewOrderOfItsOwn() {
        Parties p = parties("13807000043", "13807000044");
        // The order is seeded at status 9 with 50000 and 8000. The copy carries both, 50000 + 8000
        // = 58000, and starts at status 2 under a new id, while the original stays at 9. Index 0
        // of ordersOf is taken as the copy.
        JsonObject done = seedOrder(p, 9, 50000, 8000);
        OrderDetailActivity form = openAction(openFromList(openOrders(p.demandPhone, 2), 0, done), "复制订单", 2);
        click(form, R.id.tv_create_order);
        click(dialogView().findViewById(R.id.btn_commit));
        awaitToast("创建成功");
        List<JsonObject> orders = ordersOf(p);
        assertEquals(2, orders.size());
        JsonObject copy = orders.get(0);
        assertEquals(2, copy.get("orderStatus").getAsInt());
        assertEquals(58000, copy.get("orderAmount").getAsLong());
        assertEquals(9, order(done.get("orderId").getAsInt()).get("orderStatus").getAsInt());
        assertTrue(!Store.same(copy.get("orderId"), done.get("orderId")));
    }

    @Test
    public void aChangeNeedsANoteAndWaitsForTheServiceSide() {
        Parties p = parties("13807000045", "13807000046");
        JsonObject running = seedOrder(p, 4, 50000);
        int id = running.get("orderId").getAsInt();
        OrderDetailActivity form = openAction(openFromList(openOrders(p.demandPhone, 2), 0, running), "变更订单", 4);
        RecyclerView items = form.findViewById(R.id.rv_list);
        // Both the item price and the fact price are set to 700, which gives 70000 in the proposed
        // content.
        type(row(items, 0), R.id.et_item_price, "700");
        type(row(items, 0), R.id.et_fact_price, "700");
        // A change without a note is rejected by a toast before anything is submitted. The note
        // goes into et_qy_range.
        click(form, R.id.tv_submit_change);
        assertEquals("请输入变更备注", ShadowToast.getTextOfLatestToast());

        type(form.getWindow().getDecorView(), R.id.et_qy_range, "追加两场科室会");
        click(form, R.id.tv_submit_change);
        awaitToast("提交成功");
        JsonObject o = order(id);
        assertEquals(0, o.get("changeReviewStatus").getAsInt());
        assertEquals(50000, o.get("orderAmount").getAsLong()); // unchanged until the service side agrees
        // The proposal lives only in the change record: the after content holds 70000 and the note
        // sits in changeComments, while the order's review flag is 0.
        JsonObject change = server.store().first("change", c -> c.get("orderId").getAsInt() == id);
        assertEquals(70000, change.getAsJsonObject("afterChangeContent").get("orderAmount").getAsLong());
        assertEquals("追加两场科室会", change.get("changeComments").getAsString());
    }

    @Test
    public void anOrderOfTheOldVersionIsChangedOnTheOldForm() {
        Parties p = parties("13807000047", "13807000048");
        JsonObject running = seedOldOrder(p, 4, 50000);
        int id = running.get("orderId").getAsInt();
        ServiceOrderActivity orders = openOrders(p.demandPhone, 2);
        RecyclerView all = listOf(orders, 0);
        idleUntil(() -> rowOf(all, running) >= 0, 10000);
        click(row(all, rowOf(all, running)));
        OrderDetailActivity160 detail = open(nextStarted());
        // An old-version order's change opens OrderDetailActivity160 again with type 4, not the
        // 170 form. Only a note is typed before submitting.
        clickMore(detail, "变更订单");
        Intent i = nextStarted();
        assertEquals(OrderDetailActivity160.class.getName(), i.getComponent().getClassName());
        assertEquals(4, i.getIntExtra("type", 0));
        OrderDetailActivity160 form = open(i);
        idleUntil(() -> visibleTexts(form.getWindow().getDecorView()).contains("变更订单"), 10000);
        type(form.getWindow().getDecorView(), R.id.et_qy_range, "延长服务周期");
        click(form, R.id.tv_submit_change);
        awaitToast("提交成功");
        assertEquals(0, order(id).get("changeReviewStatus").getAsInt());
        assertEquals("延长服务周期", server.store().first("change", c -> c.get("orderId").getAsInt() == id).get("changeComments").getAsString());
    }
}
