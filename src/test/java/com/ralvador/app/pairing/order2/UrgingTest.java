/*
 * Chases a not-yet-accepted order from its detail screen's more menu, first by phone and then by
 * SMS. It then checks that a second SMS is refused. The dial intent carries the service side's
 * phone number. The SMS leaves urgingSmsTime on the order, and the second attempt afterwards meets
 * a refusal toast.
 */
package com.ralvador.app.pairing.order2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.newest.widget.dialog.UrgingInformationDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The demand side chases the service side about an order that waits for it (催办). */
public class UrgingTest extends OrderFlowTest {

    @Test
    public void aPendingOrderIsChasedByPhoneOrByOneSmsADay() {
        Deal d = deal("13808000031", "13808000032");
        int orderId = newOrder(d, "学术推广", 60000);
        ActivityController<OrderDetailActivity> detail = orderDetail(d.demand, orderId);
        awaitText(detail.get(), "待接单");

        more(detail.get(), "催办提醒");
        Dialog urging = awaitDialog(UrgingInformationDialog.class);
        tap(urging.findViewById(R.id.ll_phone));
        Intent call = awaitStarted(10000);
        // Dialing opens the dialer with the number filled in rather than placing a call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13808000032", call.getDataString());

        more(detail.get(), "催办提醒");
        tap(awaitDialog(UrgingInformationDialog.class).findViewById(R.id.ll_sms));
        awaitToast("发送成功");
        // Only the presence of the timestamp is checked, not its value.
        assertNotNull(order(orderId).get("urgingSmsTime"));

        // one reminder SMS a day: the next time the entry is greyed out and refuses
        more(detail.get(), "催办提醒");
        tap(awaitDialog(UrgingInformationDialog.class).findViewById(R.id.ll_sms));
        awaitToast("此订单，不支持此功能");
    }
}
