/*
 * Follows the trade flows an order leaves, reached from the order detail screen. The first test
 * sets up a revoked transfer followed by a confirmed payment. It then checks the flow list's
 * status tabs, a flow's details, its related orders and its voucher. The second test checks the
 * progress steps of a transfer still waiting for the receiver's confirmation. Amounts are stored
 * in cents, so the 80000 order shows as ¥800.00.
 */
package com.ralvador.app.pairing.order2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.old.activity.RelationOrderActivity;
import com.ralvador.app.pairing.old.activity.SingleTransactionFlowActivity;
import com.ralvador.app.pairing.old.activity.TradeProgressActivity;
import com.ralvador.app.pairing.old.activity.TransactionFlowDetailsActivity;
import com.ralvador.app.pairing.old.activity.TransactionFlowMainActivity;
import com.ralvador.app.pairing.old.activity.TransationCertificateActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The trade flows that payments leave, their details, progress, orders and vouchers. */
public class TransactionFlowTest extends OrderFlowTest {

    @Test
    public void anOrdersFlowsAreListedByStatusWithTheirOrdersAndVoucher() {
        Deal d = deal("13808000051", "13808000052");
        int orderId = takenOrder(d, "学术推广", 80000);
        // a transfer the demand side took back, then one the service side confirmed
        transferred(d, orderId);
        api(d.demand, "/pairing/pay/trans/operate", json("orderId", orderId, "orderType", 1, "operateType", 6));
        paid(d, orderId);

        ActivityController<OrderDetailActivity> detail = orderDetail(d.demand, orderId);
        tap(detail.get().findViewById(R.id.item_pay_status));
        Intent flowsIntent = awaitStartedOf(TransactionFlowMainActivity.class);
        // The flow list is keyed by the order id passed as an int extra, and 0 would mean it was
        // not passed.
        assertEquals(orderId, flowsIntent.getIntExtra("orderId", 0));
        TransactionFlowMainActivity flows = open(flowsIntent);
        awaitText(flows, "支付成功");
        awaitText(flows, "支付已撤销");
        // the 支付已撤销 tab holds the revoked flow only
        ((androidx.viewpager.widget.ViewPager) flows.findViewById(R.id.vp_rank)).setCurrentItem(2);
        // The pager's third page holds the revoked tab, and the short idle lets its fragment be
        // created before the search below.
        idleFor(300);
        // The fragment is found by its tradeStatus argument 9 rather than by position, and get()
        // fails the test if no fragment matches.
        androidx.fragment.app.Fragment revoked = flows.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments() != null && f.getArguments().getInt("tradeStatus") == 9).findFirst().get();
        // Lays out the window first, because the visible-text scan below works on the measured
        // view tree.
        layout(flows.getWindow().getDecorView());
        List<String> shown = visibleTexts(revoked.getView());
        assertTrue(shown.toString(), shown.contains("支付已撤销") && !shown.contains("支付成功"));
        assertTrue(shown.toString(), shown.contains("搜索交易流水"));

        // The row of the confirmed payment opens its details screen.
        clickRow(flows, "支付成功");
        TransactionFlowDetailsActivity details = open(awaitStartedOf(TransactionFlowDetailsActivity.class));
        awaitText(details, "线下汇款");
        awaitText(details, d.demand.get("shopName").getAsString());
        awaitText(details, d.service.get("shopName").getAsString());
        tap(details.findViewById(R.id.ll_relation_order));
        RelationOrderActivity related = open(awaitStartedOf(RelationOrderActivity.class));
        awaitText(related, order(orderId).get("orderNo").getAsString());
        awaitText(related, "¥800.00");
        // The test still holds the details screen, so its voucher entry can be tapped even after
        // the related-orders screen was opened.
        tap(details.findViewById(R.id.ll_ticket));
        TransationCertificateActivity voucher = open(awaitStartedOf(TransationCertificateActivity.class));
        awaitText(voucher, "线下汇款");
    }

    @Test
    public void aTransferWaitingForConfirmationShowsItsProgress() {
        Deal d = deal("13808000053", "13808000054");
        int orderId = takenOrder(d, "市场调研", 20000);
        transferred(d, orderId);

        ActivityController<OrderDetailActivity> detail = orderDetail(d.demand, orderId);
        // Here the flow is reached through the detail screen's more menu rather than the
        // pay-status item, and it lists the single pending transfer.
        more(detail.get(), "交易记录");
        SingleTransactionFlowActivity single = open(awaitStartedOf(SingleTransactionFlowActivity.class));
        awaitText(single, "支付确认中");
        clickRow(single, "支付确认中");
        ActivityController<TransactionFlowDetailsActivity> details = openCtl(awaitStartedOf(TransactionFlowDetailsActivity.class));
        // awaitText returns the view that holds the text, and tapping that view opens the progress
        // screen.
        tap(awaitText(details.get(), "进度"));
        TradeProgressActivity progress = open(awaitStartedOf(TradeProgressActivity.class));
        awaitText(progress, "服务流程（线下汇款）");
        awaitText(progress, "收款方确认收款");
        awaitText(progress, "付款方已提交转账凭证");
    }
}
