/*
 * Creates two taken orders and one untaken order for one demand/service pair, gives the demand
 * side a payer account, then walks the batch-payment screen from the service-order list. It checks
 * that confirming with nothing ticked is refused, and that ticking two rows passes both ids on to
 * the payment screen. Paying must then mark both orders and record one trade for their combined
 * amount.
 */
package com.ralvador.app.pairing.order2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.BatchPayActivity;
import com.ralvador.app.pairing.old.activity.PayActivity;
import com.ralvador.app.pairing.old.activity.ServiceOrderActivity;

import org.junit.Test;

import java.util.ArrayList;

/** The demand side ticks several orders in the batch-payment list and pays them in one go. */
public class BatchPayTest extends OrderFlowTest {

    @Test
    public void twoOrdersArePaidTogether() {
        Deal d = deal("13808000041", "13808000042");
        int first = takenOrder(d, "学术推广", 30000);
        int second = takenOrder(d, "市场调研", 45000);
        newOrder(d, "患者教育", 10000); // not taken on yet: nothing to pay
        PlatformOrdersTest.payerAccount(d.demand);

        NewMainActivity main = mineTab(d.demand);
        ServiceOrderActivity orders = clickOpen(main.findViewById(R.id.item_service_order));
        tap(orders.findViewById(R.id.tv_batch_pay));
        Intent batchIntent = awaitStartedOf(BatchPayActivity.class);
        // The order list opens the batch screen with orderType 1.
        assertEquals(1, batchIntent.getIntExtra("orderType", 0));
        BatchPayActivity batch = open(batchIntent);
        awaitText(batch, order(first).get("orderNo").getAsString());
        awaitText(batch, order(second).get("orderNo").getAsString());

        tap(batch.findViewById(R.id.tv_confirm));
        awaitToast("请勾选需要付款的订单");

        clickRow(batch, order(first).get("orderNo").getAsString());
        // A short idle between row clicks lets each tick settle before the next one.
        idleFor(60);
        clickRow(batch, order(second).get("orderNo").getAsString());
        idleFor(60);
        tap(batch.findViewById(R.id.tv_confirm));
        Intent payIntent = awaitStartedOf(PayActivity.class);
        // Both ticked orders travel in one orderIds list, so a single payment covers them.
        assertEquals(2, ((ArrayList<?>) payIntent.getSerializableExtra("orderIds")).size());
        PayActivity pay = open(payIntent);
        awaitText(pay, order(second).get("orderNo").getAsString());
        settle(); // the payer-account status the screen asks for on resume has come
        tap(pay.findViewById(R.id.tv_confirm));
        idleUntil(pay::isFinishing, 10000);

        assertEquals(2, order(first).get("paymentStatus").getAsInt());
        assertEquals(2, order(second).get("paymentStatus").getAsInt());
        JsonObject flow = server.store().first("trade", f -> f.get("orderIds").getAsJsonArray().size() == 2
                && f.get("orderIds").toString().contains(String.valueOf(first)));
        // 30000 + 45000 = 75000: the trade carries the sum of the two ticked orders and not the
        // untaken third one.
        assertEquals(75000, flow.get("tradeAmount").getAsLong());
    }
}
