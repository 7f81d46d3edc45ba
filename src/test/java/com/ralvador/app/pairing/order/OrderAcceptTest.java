/*
 * Tests the service side accepting or refusing an order, and the demand side confirming or
 * refusing one built for it. The helpers of OrderTestBase are used throughout: parties gives the
 * two sides' phones and records, seedOrder stores an order with a status and an amount,
 * openFromList opens it from a list page, and order reads the stored order again by id. Each test
 * acts through the detail screen's actions and dialogs, then waits for the stored orderStatus and
 * remark fields. defaultAccount supplies the receiving account that accepting needs.
 */
package com.ralvador.app.pairing.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.old.activity.OrderRefuseActivity;
import com.ralvador.app.pairing.old.activity.OrderResultActivity;
import com.ralvador.app.pairing.old.activity.ReceivableAccountActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The service side accepts or refuses an order; the demand side confirms or refuses one built for it (代建). */
public class OrderAcceptTest extends OrderTestBase {

    private static void defaultAccount(Parties p) {
        // Returns early if the service user already has an account, so calling it twice adds no
        // second one.
        if (server.store().first("account", a -> a.get("userId").equals(p.service.get("userId"))) != null) return;
        JsonObject a = new JsonObject();
        a.addProperty("bankAccountId", server.store().nextId());
        a.add("userId", p.service.get("userId"));
        a.addProperty("accountName", p.serviceShop.get("shopName").getAsString());
        a.addProperty("accountNumber", "6222000011112222");
        a.addProperty("depositBank", "招商银行");
        // Marked as default, so the accept dialog offers it without any choice.
        a.addProperty("isDefault", 1);
        server.store().add("account", a);
    }

    @Test
    public void theServiceSideAcceptsAnOrderIntoItsDefaultAccount() {
        Parties p = parties("13807000021", "13807000022");
        JsonObject pending = seedOrder(p, 2, 50000);
        OrderDetailActivity detail = openFromList(openOrders(p.servicePhone, 1), 0, pending);
        clickAction(detail, "同意接单");
        click(dialogView().findViewById(R.id.btn_commit));
        // With no account stored, the commit is refused with a toast asking to choose a receiving
        // account.
        assertEquals("请选择收款账户", ShadowToast.getTextOfLatestToast());
        // The order keeps status 2 after the refused commit.
        assertEquals(2, order(pending.get("orderId").getAsInt()).get("orderStatus").getAsInt());

        defaultAccount(p);
        // The detail is opened again after the account is added, so the new dialog can offer that
        // account.
        detail = openFromList(openOrders(p.servicePhone, 1), 0, pending);
        clickAction(detail, "同意接单");
        assertTrue(visibleTexts(dialogView()).contains("6222000011112222"));
        click(dialogView().findViewById(R.id.btn_commit));
        awaitToast("接单成功");
        JsonObject o = order(pending.get("orderId").getAsInt());
        assertEquals(4, o.get("orderStatus").getAsInt()); // 进行中
        // The account number shown in the dialog is saved on the order.
        assertEquals("6222000011112222", o.get("accountNumber").getAsString());
    }

    @Test
    public void theServiceSideAcceptsAnOrderIntoAnAccountItChoosesInTheDialog() {
        Parties p = parties("13807000091", "13807000092");
        JsonObject pending = seedOrder(p, 2, 50000);
        defaultAccount(p);
        // Clears the default flag on the stored account, so the dialog has no account chosen and
        // must use ll_choose.
        server.store().first("account", a -> a.get("userId").equals(p.service.get("userId"))).addProperty("isDefault", 0);
        OrderDetailActivity detail = openFromList(openOrders(p.servicePhone, 1), 0, pending);
        clickAction(detail, "同意接单");
        View confirm = dialogView();
        click(confirm.findViewById(R.id.ll_choose));
        Intent chooser = awaitStarted(10000);
        assertEquals(ReceivableAccountActivity.class.getName(), chooser.getComponent().getClassName());
        Activity accounts = open(chooser);
        idleUntil(() -> withText(accounts.getWindow().getDecorView(), "6222000011112222") != null, 10000);
        // Tapping the account row chooses it; the commit then goes through the same confirm dialog
        // that was opened earlier.
        clickRow(accounts.getWindow().getDecorView(), "6222000011112222");
        click(confirm.findViewById(R.id.btn_commit));
        awaitToast("接单成功");
        assertEquals("6222000011112222", order(pending.get("orderId").getAsInt()).get("accountNumber").getAsString());
    }

    @Test
    public void theServiceSideRefusesAnOrderWithAReason() {
        Parties p = parties("13807000023", "13807000024");
        JsonObject pending = seedOrder(p, 2, 50000);
        OrderDetailActivity detail = openFromList(openOrders(p.servicePhone, 1), 0, pending);
        clickAction(detail, "拒绝接单");
        Activity refuse = open(nextStarted());
        assertTrue(refuse instanceof OrderRefuseActivity);
        // The refuse reason goes into the tv_qy_range box and is stored as refuseRemark.
        type(refuse.getWindow().getDecorView(), R.id.tv_qy_range, "排期已满");
        click(refuse, R.id.btn_yes);
        Intent result = awaitStarted(10000);
        assertEquals(OrderResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(visibleTexts(open(result).getWindow().getDecorView()).contains("您已拒绝接单"));
        JsonObject o = order(pending.get("orderId").getAsInt());
        assertEquals(3, o.get("orderStatus").getAsInt()); // 已拒单
        assertEquals("排期已满", o.get("refuseRemark").getAsString());
    }

    @Test
    public void theDemandSideConfirmsOrRefusesOrdersBuiltForIt() {
        Parties p = parties("13807000025", "13807000026");
        JsonObject built = seedOrder(p, 1, 40000);
        JsonObject other = seedOrder(p, 1, 20000);
        // Built orders are confirmed from page 1 of the demand side's list.
        OrderDetailActivity detail = openFromList(openOrders(p.demandPhone, 2), 1, built); // 代建确认
        clickAction(detail, "确认订单");
        // Confirming moves the built order to status 4, the same status an accepted order gets
        // above.
        idleUntil(() -> order(built.get("orderId").getAsInt()).get("orderStatus").getAsInt() == 4, 10000);

        detail = openFromList(openOrders(p.demandPhone, 2), 1, other);
        clickAction(detail, "拒绝确认");
        // typeFirst fills the first text box of the refuse dialog, and its text is stored as
        // confirmFailRemark.
        typeFirst(dialogView(), "金额有误");
        clickText(dialogView(), "提交");
        idleUntil(() -> order(other.get("orderId").getAsInt()).get("orderStatus").getAsInt() == 5, 10000); // 代建已拒绝
        assertEquals("金额有误", order(other.get("orderId").getAsInt()).get("confirmFailRemark").getAsString());
    }
}
