/*
 * Tests the order list screen and the detail screens it opens, with orders seeded straight into
 * the store. listOf picks a tab's list by index, and rowOf finds a seeded order in it. Each check
 * polls until the rows match, then asserts which tabs hold an order and which do not. The detail
 * tests follow a row into the 170 or 160 detail screen, depending on how the order was seeded.
 * They check its texts, the progress screen, the review policy, and that a recreated screen holds
 * one order fragment.
 */
package com.ralvador.app.pairing.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v160.OrderDetailActivity160;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.old.activity.ServiceOrderActivity;
import com.ralvador.app.pairing.old.activity.ServiceProgressActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Browse my service orders by tab and keyword; view an order's details and its progress. */
public class OrderListTest extends OrderTestBase {

    @Test
    public void theDemandSideSeesItsOrdersByTabAndKeyword() {
        Parties p = parties("13807000011", "13807000012");
        JsonObject pending = seedOrder(p, 2, 50000);
        // Four orders cover the tabs: status 2 waits for acceptance, status 4 is running, status
        // 10 is a draft, and a second status 4 order is given a pending change below.
        JsonObject running = seedOrder(p, 4, 30000, 20000);
        JsonObject draft = seedOrder(p, 10, 10000);
        JsonObject changing = seedOrder(p, 4, 20000);
        changing.addProperty("changeReviewStatus", 0); // a change waits for the service side's answer
        // save is called again because changeReviewStatus was set after seeding.
        server.store().save();
        ServiceOrderActivity orders = openOrders(p.demandPhone, 2);
        // 全部 / 代建确认 / 待接单 / 进行中 / 待验收 / 待付款 / 异常处理 / 草稿
        RecyclerView all = listOf(orders, 0);
        idleUntil(() -> rowOf(all, pending) >= 0 && rowOf(all, running) >= 0 && rowOf(all, draft) >= 0, 10000);
        List<String> texts = visibleTexts(row(all, rowOf(all, pending)));
        // A row shows the order number as FW plus the id, the status and the other party's shop.
        // The message prints all texts when the check fails.
        assertTrue(texts.toString(), texts.contains("FW" + pending.get("orderId").getAsInt()) && texts.contains("待接单")
                && texts.contains(p.serviceShop.get("shopName").getAsString()));

        RecyclerView waiting = listOf(orders, 2), inProgress = listOf(orders, 3), exceptions = listOf(orders, 6), drafts = listOf(orders, 7);
        idleUntil(() -> rowOf(waiting, pending) >= 0 && rowOf(inProgress, running) >= 0 && rowOf(exceptions, changing) >= 0
                && rowOf(drafts, draft) >= 0, 10000);
        // Each tab holds only its own orders. The running order is not waiting, the draft is not
        // in progress, and the untouched pending order is not an exception.
        assertEquals(-1, rowOf(waiting, running));
        assertEquals(-1, rowOf(inProgress, draft));
        assertEquals(-1, rowOf(exceptions, pending)); // never changed nor cancelled
        // a tab's badge shows the count its own list reported: 1 to accept; 全部 and 进行中 report none
        ViewGroup tabs = (ViewGroup) ((ViewGroup) orders.findViewById(R.id.tab_rank)).getChildAt(0);
        // No tab may show a literal Count text. The first, third and fourth tabs must match their
        // expected labels exactly, badge included.
        for (int i = 0; i < tabs.getChildCount(); i++) assertFalse(visibleTexts(tabs.getChildAt(i)).contains("Count"));
        assertEquals("[全部]", visibleTexts(tabs.getChildAt(0)).toString());
        assertEquals("[待接单, 1]", visibleTexts(tabs.getChildAt(2)).toString());
        assertEquals("[进行中]", visibleTexts(tabs.getChildAt(3)).toString());

        // The search field lives in the first fragment. Typing the running order's number must
        // drop the pending order from 全部 and keep the running one.
        EditText search = orders.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.et_search);
        search.setText("FW" + running.get("orderId").getAsInt());
        idleUntil(() -> rowOf(all, pending) < 0 && rowOf(all, running) >= 0, 10000);

        // a draft opens in the editor (type 2), any other order in the detail view
        OrderDetailActivity edit = openFromList(orders, 7, draft);
        assertTrue(visibleTexts(edit.getWindow().getDecorView()).contains("编辑订单"));
    }

    @Test
    public void theServiceSideSeesNoDraftsOfTheDemandSide() {
        // The service side's list (role 1) must show the pending order with the demand side's
        // shop, but not the demand side's draft.
        Parties p = parties("13807000013", "13807000014");
        JsonObject pending = seedOrder(p, 2, 50000);
        JsonObject draft = seedOrder(p, 10, 10000);
        ServiceOrderActivity orders = openOrders(p.servicePhone, 1);
        RecyclerView all = listOf(orders, 0);
        idleUntil(() -> rowOf(all, pending) >= 0, 10000);
        assertEquals(-1, rowOf(all, draft));
        assertTrue(visibleTexts(row(all, rowOf(all, pending))).contains(p.demandShop.get("shopName").getAsString()));
    }

    @Test
    public void anOrdersDetailShowsItsItemsAndItsServiceProgress() {
        Parties p = parties("13807000015", "13807000016");
        JsonObject running = seedOrder(p, 4, 30000, 20000);
        ServiceOrderActivity orders = openOrders(p.demandPhone, 2);
        OrderDetailActivity detail = openFromList(orders, 0, running);
        idleUntil(() -> visibleTexts(detail.getWindow().getDecorView()).contains("进行中"), 10000);
        List<String> texts = visibleTexts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("FW" + running.get("orderId").getAsInt()) && texts.contains("科室会2")
                && texts.contains(p.serviceShop.get("shopName").getAsString()));

        // The progress screen is reached by its label. It must show 服务方接单 and the demand side's
        // shop.
        clickText(detail.getWindow().getDecorView(), "服务进度");
        Intent i = nextStarted();
        assertEquals(ServiceProgressActivity.class.getName(), i.getComponent().getClassName());
        ServiceProgressActivity progress = open(i);
        idleUntil(() -> visibleTexts(progress.getWindow().getDecorView()).contains("服务方接单"), 10000);
        assertTrue(visibleTexts(progress.getWindow().getDecorView()).contains(p.demandShop.get("shopName").getAsString()));
    }

    @Test
    public void anOrderOfTheOldVersionOpensInTheOldDetailScreen() {
        Parties p = parties("13807000017", "13807000018");
        // An order from seedOldOrder must open OrderDetailActivity160 and show its number and
        // 学术推广.
        JsonObject old = seedOldOrder(p, 4, 30000);
        ServiceOrderActivity orders = openOrders(p.demandPhone, 2);
        RecyclerView all = listOf(orders, 0);
        idleUntil(() -> rowOf(all, old) >= 0, 10000);
        click(row(all, rowOf(all, old)));
        Intent i = nextStarted();
        assertEquals(OrderDetailActivity160.class.getName(), i.getComponent().getClassName());
        OrderDetailActivity160 detail = open(i);
        idleUntil(() -> visibleTexts(detail.getWindow().getDecorView()).contains("进行中"), 10000);
        List<String> texts = visibleTexts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("FW" + old.get("orderId").getAsInt()) && texts.contains("学术推广"));
    }

    @Test
    public void theDemandSideChangesTheReviewPolicyOfAnOrder() {
        Parties p = parties("13807000019", "13807000020");
        JsonObject running = seedOrder(p, 4, 30000);
        OrderDetailActivity detail = openFromList(openOrders(p.demandPhone, 2), 0, running);
        // The seeded order starts on 自动审核. Choosing rb_2 must store reviewMode 2 and show the new
        // policy on the screen.
        idleUntil(() -> withText(detail.getWindow().getDecorView(), "自动审核") != null, 10000);
        click(detail, R.id.item_review_style);
        click(dialogView().findViewById(R.id.rb_2));
        click(dialogView().findViewById(R.id.tv_confirm));
        awaitToast("修改成功");
        assertEquals(2, order(running.get("orderId").getAsInt()).get("reviewMode").getAsInt()); // 仅初审
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains("仅初审"));
    }

    /**
     * Counts the fragments attached to fl_container, so a duplicated order fragment after
     * recreation shows up as 2.
     */
    private static int shownOrders(FragmentActivity detail) {
        int n = 0;
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) if (f.getId() == R.id.fl_container) n++;
        return n;
    }

    @Test
    public void aTurnedDetailScreenShowsTheOrderOnce() {
        Parties p = parties("13807000027", "13807000028");
        JsonObject running = seedOrder(p, 4, 30000);
        JsonObject old = seedOldOrder(p, 4, 20000);
        ServiceOrderActivity orders = openOrders(p.demandPhone, 2);
        for (JsonObject o : new JsonObject[]{running, old}) {
            RecyclerView all = listOf(orders, 0);
            idleUntil(() -> rowOf(all, o) >= 0, 10000);
            click(row(all, rowOf(all, o)));
            Intent i = nextStarted();
            Class<? extends FragmentActivity> screen = o == old ? OrderDetailActivity160.class : OrderDetailActivity.class;
            // The activity is built with Robolectric directly instead of open, so the controller
            // is kept for recreate. The screen class follows the order's version.
            ActivityController<? extends FragmentActivity> c = Robolectric.buildActivity(screen, i).setup();
            idleUntil(() -> visibleTexts(c.get().getWindow().getDecorView()).contains("进行中"), 10000);
            c.recreate();
            // After recreate, the screen gets idleFor(60) before exactly one order fragment and
            // the order number are expected.
            idleFor(60);
            assertEquals(1, shownOrders(c.get()));
            assertTrue(visibleTexts(c.get().getWindow().getDecorView()).contains("FW" + o.get("orderId").getAsInt()));
        }
    }
}
