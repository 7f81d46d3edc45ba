/*
 * Exercises the settlement statistics from both sides of a deal. The helper settlement walks from
 * the Mine tab through the service-order list to the screen of the expected class and returns its
 * controller. chooseShop picks the counterparty in the popup that screen opens, and a shop must be
 * chosen before the main action proceeds. Amounts typed in yuan are checked in the store in cents,
 * so 300 becomes 30000 and 0.29 becomes 29.
 */
package com.ralvador.app.pairing.order2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.ServiceOrderActivity;
import com.ralvador.app.pairing.old.activity.SettlementActivity;
import com.ralvador.app.pairing.old.activity.SettlementApplyActivity;
import com.ralvador.app.pairing.old.activity.SettlementConfirmActivity;
import com.ralvador.app.pairing.old.activity.SettlementDetailActivity;
import com.ralvador.app.pairing.old.activity.SettlementServiceActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Settlement statistics between the two shops; the agent asks to be paid, the investor records a payment. */
public class SettlementTest extends OrderFlowTest {

    /** The settlement screen of the party: its order list's title-bar action (结算统计). */
    static <T extends android.app.Activity> ActivityController<T> settlement(JsonObject party, Class<T> expected) {
        NewMainActivity main = mineTab(party);
        ServiceOrderActivity orders = clickOpen(main.findViewById(R.id.item_service_order));
        tap(orders.getActionBarView().getTvRight());
        // The controller is returned rather than just the activity, so a test can hand it the
        // result of a screen it started, as the payment test does.
        ActivityController<T> c = openCtl(awaitStartedOf(expected));
        settle();
        return c;
    }

    /** Chooses the other shop in the popup list of the settlement screen. */
    static void chooseShop(android.app.Activity screen, String shopName) {
        tap(screen.findViewById(R.id.tv_download));
        // The popup is not part of the activity's view tree, so it is reached through the
        // application shadow as the most recently shown popup window. This relies on the tap above
        // having opened it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        // The shop list fills in after a server round trip, hence the wait for the name to appear.
        idleUntil(() -> findText(content, shopName) != null, 10000);
        clickRowIn(content, shopName);
        settle();
    }

    @Test
    public void theAgentAsksTheDemandShopToPayWhatIsStillOpen() {
        Deal d = deal("13808000111", "13808000112");
        takenOrder(d, "学术推广", 60000);
        int done = takenOrder(d, "市场调研", 40000);
        accepted(d, done);

        ActivityController<SettlementServiceActivity> stats = settlement(d.service, SettlementServiceActivity.class);
        // Two orders were taken, one of them accepted, and the statistics count both.
        awaitText(stats.get(), "2单");
        tap(stats.get().findViewById(R.id.btn_release));
        awaitToast("请选择签约需求方");
        chooseShop(stats.get(), d.demand.get("shopName").getAsString());
        awaitText(stats.get(), d.demand.get("shopName").getAsString());

        tap(stats.get().findViewById(R.id.btn_release));
        SettlementApplyActivity apply = open(awaitStartedOf(SettlementApplyActivity.class));
        awaitText(apply, d.service.get("shopName").getAsString()); // its receiving account
        ((EditText) apply.findViewById(R.id.tv_download)).setText("2000");
        // 2000 is refused as more than is still owed. The two orders total 60000 + 40000 = 100000
        // cents, that is 1000, so 2000 cannot fit whatever part remains open.
        tap(apply.findViewById(R.id.btn_release));
        awaitToast("申请金额不能大于剩余待收款");
        ((EditText) apply.findViewById(R.id.tv_download)).setText("300");
        tap(apply.findViewById(R.id.btn_release));
        awaitToast("申请成功");
        JsonObject asked = server.store().first("settlementApply", a -> a.get("userId").equals(d.service.get("userId")));
        // The 300 typed in the form is kept as 30000 in applyAmount.
        assertEquals(30000, asked.get("applyAmount").getAsLong());
        // the demand side is told, with a link to pay
        JsonObject notice = server.store().first("notice", n -> n.get("userId").equals(d.demand.get("userId")));
        assertEquals(8, notice.get("messageType").getAsInt());
    }

    @Test
    public void theInvestorRecordsAPaymentAndSeesItInTheSettlement() {
        Deal d = deal("13808000113", "13808000114");
        takenOrder(d, "患者教育", 50000);

        ActivityController<SettlementActivity> stats = settlement(d.demand, SettlementActivity.class);
        // The label confirms that the demand side landed on the payer's statistics before any shop
        // is chosen.
        awaitText(stats.get(), "剩余待付款合计:");
        chooseShop(stats.get(), d.service.get("shopName").getAsString());
        tap(stats.get().findViewById(R.id.btn_release));
        Intent confirmIntent = awaitStartedOf(SettlementConfirmActivity.class);
        SettlementConfirmActivity confirm = open(confirmIntent);
        awaitText(confirm, d.service.get("shopName").getAsString());
        tap(confirm.findViewById(R.id.btn_release));
        // Releasing with the amount field still empty is refused.
        awaitToast("请输入正确的付款金额");
        ((EditText) confirm.findViewById(R.id.tv_download)).setText("200");
        tap(confirm.findViewById(R.id.btn_release));
        awaitToast("结算成功");
        // Robolectric does not pass a finished activity's result back to its caller. The test
        // therefore waits for the confirm screen to finish and hands its result code and intent to
        // the statistics screen by hand; otherwise the statistics screen's result callback would
        // never run.
        idleUntil(confirm::isFinishing, 10000);
        shadowOf(stats.get()).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        settle();

        // After switching to the la_3 tab the list shows one order, and its edit entry opens the
        // detail that carries the 200.00 paid.
        tap(stats.get().findViewById(R.id.la_3));
        awaitText(stats.get(), "1单");
        tap(stats.get().findViewById(R.id.tv_item_edit));
        SettlementDetailActivity detail = open(awaitStartedOf(SettlementDetailActivity.class));
        awaitText(detail, "200.00");
        // The 200 typed in the form is kept as 20000 cents.
        assertEquals(20000, server.store().first("settlementPayment", p -> p.get("userId").equals(d.demand.get("userId")))
                .get("paymentAmount").getAsLong());
    }

    @Test
    public void aPaymentWithCentsIsRecordedToTheCent() {
        Deal d = deal("13808000115", "13808000116");
        takenOrder(d, "患者教育", 50000);

        ActivityController<SettlementActivity> stats = settlement(d.demand, SettlementActivity.class);
        chooseShop(stats.get(), d.service.get("shopName").getAsString());
        tap(stats.get().findViewById(R.id.btn_release));
        SettlementConfirmActivity confirm = open(awaitStartedOf(SettlementConfirmActivity.class));
        awaitText(confirm, d.service.get("shopName").getAsString());
        ((EditText) confirm.findViewById(R.id.tv_download)).setText("0.29");
        tap(confirm.findViewById(R.id.btn_release));
        awaitToast("结算成功");
        // In double arithmetic 0.29 * 100 gives 28.999999999999996, so a conversion that truncates
        // would keep 28. The assertion requires exactly 29.
        assertEquals(29, server.store().first("settlementPayment", p -> p.get("userId").equals(d.demand.get("userId")))
                .get("paymentAmount").getAsLong());
    }
}
