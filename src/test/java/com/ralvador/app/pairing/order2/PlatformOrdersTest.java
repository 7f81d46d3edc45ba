/*
 * Orders the platform keeps for a party are written straight into the server store, in the
 * platformOrder or taxRecord collection, without going through any endpoint. Each test then opens
 * the matching list from the Mine tab and acts on an order's detail screen: paying a matching fee,
 * filtering the unpaid tab, or sending back held money. Results are checked in the stored records
 * and in the texts the screens show.
 */
package com.ralvador.app.pairing.order2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.PayActivity;
import com.ralvador.app.pairing.old.activity.PlatformServiceActivity;
import com.ralvador.app.pairing.old.activity.PlatformServiceOrderDetailsActivity;
import com.ralvador.app.pairing.old.activity.ProxyActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The platform's collect-and-pay (代付) orders and matching (撮合) service-fee orders of the user. */
public class PlatformOrdersTest extends OrderFlowTest {

    /** An order the platform keeps for the party in the collection: platformOrder (撮合) or taxRecord (代付). */
    static JsonObject platformOrder(String col, JsonObject party, String project, int orderStatus, int paymentStatus) {
        // The order number is "PT" plus at most eight digits of nanoTime, so that orders seeded
        // one after another differ; the 6% rate on 1000000 gives the serviceFee of 60000.
        JsonObject o = json("orderNo", "PT" + System.nanoTime() % 100000000, "projectName", project, "serviceName", "承包服务商",
                "employerEnterpriseName", party.get("shopName"), "gmtCreate", "2024-05-06 10:00:00", "invoiceTime", "2024-05",
                "orderAmount", 1000000, "serviceRate", "6", "serviceFee", 60000, "orderStatus", orderStatus,
                "paymentStatus", paymentStatus, "invoiceStatus", 1, "userId", party.get("userId"));
        // The id comes from the store's own counter, in the same way deal makes its agreements.
        o.addProperty("orderId", server.store().nextId());
        server.store().add(col, o);
        return o;
    }

    /** The party's bank-enterprise payment account, bound as BindAccountActivity sends it. */
    static void payerAccount(JsonObject party) {
        // Bound with accountType 2, unlike the receiving account deal binds with 1.
        api(party, "/pairing/account/account-save-or-update", json("bankAccountId", 0, "accountName", party.get("shopName"),
                "accountNumber", "6222020000000001", "depositBank", "平安银行深圳分行", "accountType", 2));
    }

    @Test
    public void aMatchingOrderWaitingForItsFeeIsPaidFromItsDetails() {
        JsonObject party = party("13808000011", 2, "撮合客户一");
        // Bound before the screens open, so the pay screen finds a payer account and goes straight
        // to payment.
        payerAccount(party);
        JsonObject due = platformOrder("platformOrder", party, "撮合服务一期", 11, 1);
        // An order in a different state is added, so the list is shown holding both.
        platformOrder("platformOrder", party, "撮合服务零期", 2, 2);

        NewMainActivity main = mineTab(party);
        PlatformServiceActivity list = clickOpen(main.findViewById(R.id.item_chuohe));
        awaitText(list, "撮合服务一期");
        awaitText(list, "撮合服务零期");
        clickRow(list, "撮合服务一期");
        // The controller is kept, so the details can be checked again after payment.
        ActivityController<PlatformServiceOrderDetailsActivity> details = openCtl(awaitStartedOf(PlatformServiceOrderDetailsActivity.class));
        awaitText(details.get(), "撮合服务订单详情");
        awaitText(details.get(), "待付款");
        awaitText(details.get(), "6%");

        tap(awaitText(details.get(), "立即付款"));
        Intent payIntent = awaitStartedOf(PayActivity.class);
        // The pay screen gets orderType 3 for this fee order; the trades checked below are
        // filtered on the same value.
        assertEquals(3, payIntent.getIntExtra("orderType", 0));
        PayActivity pay = open(payIntent);
        awaitText(pay, due.get("orderNo").getAsString());
        settle(); // the payer-account status the screen asks for on resume has come
        tap(pay.findViewById(R.id.tv_confirm));
        idleUntil(pay::isFinishing, 10000);

        // record compares values as strings, so the numeric orderId element matches the stored
        // one.
        JsonObject kept = record("platformOrder", "orderId", due.get("orderId"));
        // The stored order reaches 4, and the details then show 支付中 with a 撤销支付 action.
        assertEquals(4, kept.get("paymentStatus").getAsInt());
        awaitText(details.get(), "支付中");
        awaitText(details.get(), "撤销支付");
        List<JsonObject> flows = server.store().find("trade", f -> f.get("orderType").getAsInt() == 3);
        // Other tests also add orderType 3 trades to the shared store, so the check is that some
        // trade carries the 60000 fee.
        assertTrue(flows.stream().anyMatch(f -> f.get("tradeAmount").getAsLong() == 60000));
    }

    @Test
    public void theCollectAndPayListShowsWhatIsStillToPay() {
        JsonObject party = party("13808000012", 2, "代付客户一");
        // Two taxRecord orders differ only in paymentStatus (1 and 2), and only the first may
        // appear in the unpaid tab.
        platformOrder("taxRecord", party, "代付税费三月", 2, 1);
        platformOrder("taxRecord", party, "代付税费二月", 2, 2);

        NewMainActivity main = mineTab(party);
        ProxyActivity list = clickOpen(main.findViewById(R.id.item_daifu));
        awaitText(list, "代付税费二月");
        awaitText(list, "代付税费三月");
        // the 待付款 tab holds only the unpaid one, and shows their count
        androidx.fragment.app.Fragment unpaid = list.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments() != null && f.getArguments().getInt("orderStatus") == 1).findFirst().get();
        // The tab strip must show "1" as the unpaid count, and the unpaid page must hold its one
        // order.
        idleUntil(() -> findText(unpaid.getView(), "代付税费三月") != null && findText(list.findViewById(R.id.tab_rank), "1") != null, 10000);
        // On failure, the message lists what the unpaid page shows.
        assertTrue(visibleTexts(unpaid.getView()).toString(), findText(unpaid.getView(), "代付税费二月") == null);
        clickRow(list, "代付税费二月");
        PlatformServiceOrderDetailsActivity details = open(awaitStartedOf(PlatformServiceOrderDetailsActivity.class));
        awaitText(details, "代收代付订单详情");
        awaitText(details, "服务金额");
        awaitText(details, "已付款");
        awaitText(details, "申请退款");
        // With invoiceStatus 1 as seeded, the invoice entry gives the 尚未开票 toast.
        tap(details.findViewById(R.id.ll_kaipiao));
        awaitToast("尚未开票");
    }

    @Test
    public void moneyHeldInTheDepositAccountIsSentBackFromTheDetails() {
        JsonObject party = party("13808000013", 2, "撮合客户二");
        // A paymentStatus of 11 is what the details later show as 支付到保证金账户.
        JsonObject held = platformOrder("platformOrder", party, "撮合服务二期", 2, 11);
        JsonArray ids = new JsonArray();
        ids.add(held.get("orderId"));
        // A trade for the held order is seeded with the same orderType 3 and fee amount, so the
        // details can find it.
        server.store().add("trade", json("tradeId", server.store().nextId(), "tradeType", 1, "tradeChannel", 2, "orderType", 3,
                "orderIds", ids, "tradeAmount", 60000, "tradeStatus", 3, "records", new JsonArray()));

        NewMainActivity main = mineTab(party);
        PlatformServiceActivity list = clickOpen(main.findViewById(R.id.item_chuohe));
        clickRow(list, "撮合服务二期");
        PlatformServiceOrderDetailsActivity details = open(awaitStartedOf(PlatformServiceOrderDetailsActivity.class));
        awaitText(details, "支付到保证金账户");
        tap(awaitText(details, "退回"));
        confirmDialog();
        // Sending the money back returns the stored payment status to 1.
        idleUntil(() -> record("platformOrder", "orderId", held.get("orderId")).get("paymentStatus").getAsInt() == 1, 10000);
    }
}
