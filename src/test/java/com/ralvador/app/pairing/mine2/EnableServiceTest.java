/*
 * Checks the empowerment hub: seeded orders and a bill owned by the user give the hub's counts,
 * and tapping the in-progress entry opens the order list on its matching tab.
 */
package com.ralvador.app.pairing.mine2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.EnableServiceActivity;
import com.ralvador.app.pairing.old.activity.EnableServiceOrderListActivity;

import org.junit.Test;

/** The empowerment (赋能) service hub: the caller's pending counts, and each entry opens its list. */
public class EnableServiceTest extends MineTest {

    /**
     * Stores one empowerment order for u with the given order and payment status; the hub counts
     * these per status.
     */
    private static void empowerOrder(JsonObject u, int orderStatus, int paymentStatus) {
        JsonObject o = json("{\"orderName\":\"学术会议赋能\"}");
        o.add("userId", u.get("userId"));
        o.addProperty("orderStatus", orderStatus);
        o.addProperty("paymentStatus", paymentStatus);
        add("empower", "orderId", o);
    }

    /**
     * Reads the text of one of the hub's count views.
     */
    private static String count(EnableServiceActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void hubShowsTheCountsAndOpensTheOrderTab() {
        openMine("13806000091", 1, u -> {
            empowerOrder(u, 1, 0); // 待确认
            empowerOrder(u, 2, 1); // 进行中
            empowerOrder(u, 2, 1);
            empowerOrder(u, 11, 0); // 待付款
            empowerOrder(u, 4, 1); // 已完成
            JsonObject bill = json("{\"paymentStatus\":0}");
            bill.add("userId", u.get("userId"));
            add("bill", "billNo", bill);
        });
        EnableServiceActivity hub = fromHeader(R.id.cl_service);
        // Counts arrive with the hub's request, so the test waits for one of them first: the two
        // orders in status 2 with payment 1.
        idleUntil(() -> count(hub, R.id.tv_enable_in_hand).equals("2"), 10000);
        // Four pending matches the four orders other than the one in status 4: one in status 1,
        // two in status 2, one in status 11.
        assertEquals("4", count(hub, R.id.tv_enable_pending));
        assertEquals("1", count(hub, R.id.tv_enable_confirm));
        assertEquals("1", count(hub, R.id.tv_enable_unpay));
        // The single bill with paymentStatus 0 is the one unpaid platform bill; nothing was seeded
        // for the proxy count, which stays 0.
        assertEquals("1", count(hub, R.id.tv_platform_unpay));
        assertEquals("0", count(hub, R.id.tv_proxy_unpay));

        // Clears the intents started so far, so nextStarted returns the one from this click.
        drainStarted();
        click(hub, R.id.ll_enable_in_hand);
        Intent list = nextStarted();
        assertEquals(EnableServiceOrderListActivity.class.getName(), list.getComponent().getClassName());
        EnableServiceOrderListActivity orders = open(list);
        androidx.viewpager.widget.ViewPager vp = find(orders.getWindow().getDecorView(), androidx.viewpager.widget.ViewPager.class);
        // The list opens on tab index 2, the in-progress tab.
        assertEquals(2, vp.getCurrentItem()); // 进行中
    }
}
