/*
 * Tests removing orders and the cancel request flow. A pending order, status 2, is deleted by the
 * demand side. For a running order, status 4, either side asks to cancel. The request moves it to
 * status 11 and records cancelSource: 1 when the service side asks and 2 when the demand side
 * asks. The other side then confirms, which gives status 9, or refuses, which returns status 4
 * with its remark stored.
 */
package com.ralvador.app.pairing.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.old.activity.ResultActivity;

import org.junit.Test;

/** Delete an order nobody took on; ask to cancel a running one, and the other side's answer. */
public class OrderCancelTest extends OrderTestBase {

    @Test
    public void theDemandSideDeletesAPendingOrder() {
        Parties p = parties("13807000031", "13807000032");
        JsonObject pending = seedOrder(p, 2, 50000);
        OrderDetailActivity detail = openFromList(openOrders(p.demandPhone, 2), 0, pending);
        // Delete is reached through the detail screen's more menu and needs a confirm in a dialog.
        clickMore(detail, "删除订单");
        clickText(dialogView(), "确定");
        awaitToast("操作成功");
        assertTrue(detail.isFinishing());
        // The order record is gone from the store, so order returns null.
        assertNull(order(pending.get("orderId").getAsInt()));
    }

    @Test
    public void theServiceSideAsksToCancelAndTheDemandSideConfirms() {
        Parties p = parties("13807000033", "13807000034");
        JsonObject running = seedOrder(p, 4, 50000);
        int id = running.get("orderId").getAsInt();
        OrderDetailActivity detail = openFromList(openOrders(p.servicePhone, 1), 0, running);
        clickMore(detail, "申请取消订单");
        typeFirst(dialogView(), "需求方预算取消");
        clickText(dialogView(), "提交");
        idleUntil(() -> order(id).get("orderStatus").getAsInt() == 11, 10000); // 待取消
        assertEquals(1, order(id).get("cancelSource").getAsInt());

        // The demand side finds the pending cancel on page 6 of its list.
        detail = openFromList(openOrders(p.demandPhone, 2), 6, running); // 异常处理
        // An effectively final copy for the lambda below, because detail is reassigned.
        OrderDetailActivity shown = detail;
        idleUntil(() -> withText(shown.getWindow().getDecorView(), "服务方申请取消") != null, 10000);
        // Tapping the request label opens ResultActivity, which shows the reason the service side
        // typed.
        clickText(detail.getWindow().getDecorView(), "服务方申请取消");
        Intent why = nextStarted();
        assertEquals(ResultActivity.class.getName(), why.getComponent().getClassName());
        assertTrue(visibleTexts(open(why).getWindow().getDecorView()).contains("需求方预算取消"));

        clickAction(detail, "确认取消订单");
        typeFirst(dialogView(), "同意");
        clickText(dialogView(), "提交");
        idleUntil(() -> order(id).get("orderStatus").getAsInt() == 9, 10000); // 已取消
    }

    @Test
    public void aRefusedCancelRequestLeavesTheOrderRunning() {
        Parties p = parties("13807000035", "13807000036");
        JsonObject running = seedOrder(p, 4, 50000);
        int id = running.get("orderId").getAsInt();
        // Here the demand side asks, so the service side later answers from its own list.
        OrderDetailActivity detail = openFromList(openOrders(p.demandPhone, 2), 0, running);
        clickMore(detail, "申请取消订单");
        typeFirst(dialogView(), "不再需要");
        clickText(dialogView(), "提交");
        idleUntil(() -> order(id).get("orderStatus").getAsInt() == 11, 10000);
        assertEquals(2, order(id).get("cancelSource").getAsInt());

        detail = openFromList(openOrders(p.servicePhone, 1), 0, running);
        clickAction(detail, "拒绝取消订单");
        typeFirst(dialogView(), "服务已完成大半");
        clickText(dialogView(), "提交");
        // The refused request returns the order to status 4, and the refusal text is stored as
        // refuseCancelRemark.
        idleUntil(() -> order(id).get("orderStatus").getAsInt() == 4, 10000);
        assertEquals("服务已完成大半", order(id).get("refuseCancelRemark").getAsString());
    }
}
