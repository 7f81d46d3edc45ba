/*
 * Drives the service side's review of a pending order change through the app screens, against the
 * store the test server reads. seedChange writes a change record straight into the store.
 * openRecords walks from the service side's order list through the detail screen to the change
 * records list. Each test then acts on the first row and polls the stored order until the expected
 * changeReviewStatus appears. The tests read 0 as waiting, 1 as agreed and 2 as refused, and only
 * the agreeing tests find orderAmount rewritten. An order from seedOldOrder is compared on the 160
 * screens instead.
 */
package com.ralvador.app.pairing.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v160.OrderChangeDetailActivity160;
import com.ralvador.app.pairing.newest.order.v160.OrderDetailActivity160;
import com.ralvador.app.pairing.newest.order.v170.OrderChangeDetailActivity;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.old.activity.OrderChangeRecordActivity;
import com.ralvador.app.pairing.old.activity.ServiceOrderActivity;

import org.junit.Test;

/** The service side looks at a change the demand side asked for, compares before and after, agrees or refuses. */
public class OrderChangeTest extends OrderTestBase {

    /** A change of the order's first item to the amount, as the demand side's 变更订单 leaves it. */
    static void seedChange(JsonObject order, long amount, String note) {
        // The after content is a deep copy, so editing it leaves the caller's order and the before
        // content untouched. Only item 0 and the order total change: a 50000 order given 70000
        // ends with both item amounts and orderAmount at 70000.
        JsonObject after = order.deepCopy();
        after.getAsJsonArray("orderDetailItem").get(0).getAsJsonObject().addProperty("orderDetailAmount", amount);
        after.getAsJsonArray("orderDetailItem").get(0).getAsJsonObject().addProperty("orderDetailSettlementAmount", amount);
        after.addProperty("orderAmount", amount);
        after.addProperty("changeComments", note);
        JsonObject c = new JsonObject();
        c.addProperty("recordId", server.store().nextId());
        c.add("orderId", order.get("orderId"));
        c.add("userId", order.get("userId"));
        c.addProperty("changeStatus", 0);
        c.addProperty("changeComments", note);
        c.addProperty("time", "2025-06-01 09:00:00");
        c.addProperty("versionNo", "1.7");
        // The before snapshot is taken before changeReviewStatus is set below, so it holds the
        // order as it was, without the review flag.
        c.add("beforeChangeContent", order.deepCopy());
        c.add("afterChangeContent", after);
        server.store().add("change", c);
        // The order's own flag at 0 marks the change as waiting; the tests below expect the detail
        // screen to show 发生变更 once it is set. save comes last, after both the change record and
        // the flag are in place.
        order.addProperty("changeReviewStatus", 0);
        server.store().save();
    }

    /**
     * Opens the order as the service side (role 1 in openOrders) and waits for the 发生变更 marker
     * before clicking the change record entry. It then waits until the records list has at least
     * one row, so callers can act on row 0 directly.
     */
    private static OrderChangeRecordActivity openRecords(Parties p, JsonObject order) {
        OrderDetailActivity detail = openFromList(openOrders(p.servicePhone, 1), 0, order);
        idleUntil(() -> withText(detail.getWindow().getDecorView(), "发生变更") != null, 10000);
        click(detail, R.id.item_order_change_record);
        OrderChangeRecordActivity records = open(nextStarted());
        RecyclerView rv = ((com.garleria.base.widget.swipe.SwipeRecyclerView) records.findViewById(R.id.rv_list)).getRecyclerView();
        idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0, 10000);
        return records;
    }

    /**
     * Looks the inner RecyclerView up afresh on every call instead of keeping it, so each row
     * access sees the list the screen holds at that moment.
     */
    private static RecyclerView rows(OrderChangeRecordActivity records) {
        return ((com.garleria.base.widget.swipe.SwipeRecyclerView) records.findViewById(R.id.rv_list)).getRecyclerView();
    }

    @Test
    public void theServiceSideComparesAndAgreesToAChange() {
        Parties p = parties("13807000051", "13807000052");
        JsonObject running = seedOrder(p, 4, 50000);
        int id = running.get("orderId").getAsInt();
        seedChange(running, 70000, "追加两场科室会");
        OrderChangeRecordActivity records = openRecords(p, running);
        assertTrue(visibleTexts(row(rows(records), 0)).contains("追加两场科室会"));

        // For an order made by seedOrder, the compare button must lead to the 170 change detail
        // screen.
        click(row(rows(records), 0).findViewById(R.id.tv_change_compare));
        Intent compare = nextStarted();
        assertEquals(OrderChangeDetailActivity.class.getName(), compare.getComponent().getClassName());
        open(compare);

        // Agreeing needs a typed reason. The poll then waits for status 1, and the amount must
        // have taken the after value, 70000 instead of 50000.
        click(row(rows(records), 0).findViewById(R.id.tv_agree));
        typeFirst(dialogView(), "同意");
        clickText(dialogView(), "确定");
        idleUntil(() -> order(id).get("changeReviewStatus").getAsInt() == 1, 10000);
        assertEquals(70000, order(id).get("orderAmount").getAsLong());
        idleUntil(() -> visibleTexts(row(rows(records), 0)).contains("同意变更"), 10000);
    }

    @Test
    public void aRefusedChangeLeavesTheOrderAsItWas() {
        Parties p = parties("13807000053", "13807000054");
        JsonObject running = seedOrder(p, 4, 50000);
        int id = running.get("orderId").getAsInt();
        seedChange(running, 90000, "提价");
        OrderChangeRecordActivity records = openRecords(p, running);
        // Refusing sets status 2 and keeps orderAmount at the seeded 50000 instead of the proposed
        // 90000.
        click(row(rows(records), 0).findViewById(R.id.tv_refuse));
        typeFirst(dialogView(), "预算不足");
        clickText(dialogView(), "确定");
        idleUntil(() -> order(id).get("changeReviewStatus").getAsInt() == 2, 10000);
        assertEquals(50000, order(id).get("orderAmount").getAsLong());
    }

    @Test
    public void resultsWaitWhileAChangeIsOpen() {
        Parties p = parties("13807000055", "13807000056");
        JsonObject running = seedOrder(p, 4, 50000);
        seedChange(running, 60000, "调整");
        OrderDetailActivity detail = openFromList(openOrders(p.servicePhone, 1), 0, running);
        // While changeReviewStatus is 0, the result action is turned away with a prompt. Its 确定
        // leads to the change records, and orderStatus stays at 4.
        clickAction(detail, "提交成果");
        assertTrue(visibleTexts(dialogView()).contains("订单发生变更，请确认变更后再进行操作。"));
        clickText(dialogView(), "确定");
        Intent i = nextStarted();
        assertEquals(OrderChangeRecordActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(4, order(running.get("orderId").getAsInt()).get("orderStatus").getAsInt());
    }

    @Test
    public void aChangeOfAnOldVersionOrderIsComparedOnTheOldScreen() {
        Parties p = parties("13807000057", "13807000058");
        JsonObject running = seedOldOrder(p, 4, 50000);
        int id = running.get("orderId").getAsInt();
        // The old-version order keeps its items under orderDetail with a price field, so the after
        // content is edited here by hand. seedChange writes orderDetailItem instead.
        JsonObject after = running.deepCopy();
        after.getAsJsonArray("orderDetail").get(0).getAsJsonObject().addProperty("price", 80000);
        after.addProperty("orderAmount", 80000);
        JsonObject c = new JsonObject();
        c.addProperty("recordId", server.store().nextId());
        c.add("orderId", running.get("orderId"));
        c.addProperty("changeStatus", 0);
        c.addProperty("changeComments", "加价");
        c.addProperty("versionNo", "1.6");
        c.add("beforeChangeContent", running.deepCopy());
        c.add("afterChangeContent", after);
        server.store().add("change", c);
        running.addProperty("changeReviewStatus", 0);
        server.store().save();

        ServiceOrderActivity orders = openOrders(p.servicePhone, 1);
        RecyclerView all = listOf(orders, 0);
        idleUntil(() -> rowOf(all, running) >= 0, 10000);
        click(row(all, rowOf(all, running)));
        OrderDetailActivity160 detail = open(nextStarted());
        idleUntil(() -> withText(detail.getWindow().getDecorView(), "发生变更") != null, 10000);
        click(detail, R.id.item_order_change_record);
        OrderChangeRecordActivity records = open(nextStarted());
        idleUntil(() -> rows(records).getAdapter() != null && rows(records).getAdapter().getItemCount() > 0, 10000);
        click(row(rows(records), 0).findViewById(R.id.tv_change_compare));
        Intent compare = nextStarted();
        assertEquals(OrderChangeDetailActivity160.class.getName(), compare.getComponent().getClassName());
        open(compare);
        // On the old screens, agreeing goes straight to 确定 without a typed reason, and the amount
        // becomes the proposed 80000.
        click(row(rows(records), 0).findViewById(R.id.tv_agree));
        clickText(dialogView(), "确定");
        idleUntil(() -> order(id).get("changeReviewStatus").getAsInt() == 1, 10000);
        assertEquals(80000, order(id).get("orderAmount").getAsLong());
    }
}
