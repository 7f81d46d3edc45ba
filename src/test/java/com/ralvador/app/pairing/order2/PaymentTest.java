/*
 * Each test gives its two parties their own phone numbers and builds the orders it needs through
 * the server endpoints of OrderFlowTest (deal, takenOrder, transferred, paid). It then opens the
 * order detail screen as one party and drives the payment, voucher, refund or return step there.
 * Results are checked two ways: the order and trade records read back from the server store, and
 * the status texts the screens show afterwards.
 */
package com.ralvador.app.pairing.order2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.old.activity.BindAccountActivity;
import com.ralvador.app.pairing.old.activity.PayActivity;
import com.ralvador.app.pairing.old.activity.TransationCertificateActivity;
import com.ralvador.app.pairing.old.view.ConfirmPriceDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Paying for an order, confirming the money, asking for and answering a refund. */
public class PaymentTest extends OrderFlowTest {

    @Test
    public void theDemandSidePaysThroughItsBankAfterBindingItsPayingAccount() {
        // deal names each shop from the last four digits of its phone, so "13808000021" gives
        // "需求方0021"; distinct numbers keep each test's agreement and orders apart.
        Deal d = deal("13808000021", "13808000022");
        // The amount is in fen; the trade checked at the end must carry the same 150000.
        int orderId = takenOrder(d, "学术推广", 150000);
        // The detail controller is kept so the same screen can be checked again after the pay
        // screen closes.
        ActivityController<OrderDetailActivity> detail = orderDetail(d.demand, orderId);
        awaitText(detail.get(), "未付款");

        tap(awaitText(detail.get(), "立即付款"));
        Intent payIntent = awaitStartedOf(PayActivity.class);
        // openCtl keeps the controller so the pay screen can be paused and resumed once the
        // account is bound.
        ActivityController<PayActivity> pay = openCtl(payIntent);
        awaitText(pay.get(), "付款信息");
        awaitText(pay.get(), d.service.get("shopName").getAsString());
        tap(pay.get().findViewById(R.id.tv_confirm));
        // no bank-enterprise account yet: the program offers to bind one
        confirmDialog();
        ActivityController<BindAccountActivity> bind = openCtl(awaitStartedOf(BindAccountActivity.class));
        awaitText(bind.get(), "绑定银企付付款账户");
        tap(bind.get().findViewById(R.id.tv_bind));
        // Tapping bind with every field empty must stop at the account-name check before anything
        // is sent.
        awaitToast("请输入您的户名");
        ((EditText) bind.get().findViewById(R.id.tv_account_name)).setText(d.demand.get("shopName").getAsString());
        ((EditText) bind.get().findViewById(R.id.et_account_num)).setText("6230580000000021");
        ((EditText) bind.get().findViewById(R.id.et_account_bank)).setText("平安银行南山支行");
        // Lets the text changes settle before the second tap, which should now save the account.
        idleFor(50);
        tap(bind.get().findViewById(R.id.tv_bind));
        awaitToast("操作成功");
        idleUntil(bind.get()::isFinishing, 10000);

        // Pausing and resuming makes the pay screen reload, so the second confirm sees the newly
        // bound account.
        comeBack(pay);
        tap(pay.get().findViewById(R.id.tv_confirm));
        idleUntil(pay.get()::isFinishing, 10000);
        // The stored order reaches paymentStatus 2, which the detail screen shows as 付款中.
        assertEquals(2, order(orderId).get("paymentStatus").getAsInt());
        awaitText(detail.get(), "付款中");
        // orderIds is compared as its JSON text, so only a trade for exactly this one order,
        // "[id]", matches; one such trade is expected.
        List<JsonObject> flows = server.store().find("trade", f -> f.get("orderIds").toString().equals("[" + orderId + "]"));
        assertEquals(1, flows.size());
        assertEquals(150000, flows.get(0).get("tradeAmount").getAsLong());
        assertEquals("支付处理中", flows.get(0).get("tradeStatusName").getAsString());
    }

    @Test
    public void anOfflineTransferNeedsAVoucher() {
        Deal d = deal("13808000023", "13808000024");
        int orderId = takenOrder(d, "市场调研", 80000);
        ActivityController<OrderDetailActivity> detail = orderDetail(d.demand, orderId);
        tap(awaitText(detail.get(), "立即付款"));
        PayActivity pay = open(awaitStartedOf(PayActivity.class));
        awaitText(pay, "付款信息");
        // Chooses the offline transfer; confirming with no voucher must only give the upload
        // toast.
        tap(pay.findViewById(R.id.ll_xianxia));
        tap(pay.findViewById(R.id.tv_confirm));
        awaitToast("请上传转账凭证");

        tap(pay.findViewById(R.id.iv_add));
        // pickImage plays the picker, gallery and crop answers that the add button asked for.
        pickImage("voucher");
        tap(pay.findViewById(R.id.tv_confirm));
        idleUntil(pay::isFinishing, 10000);
        // With the voucher uploaded the order reaches 7, shown as 支付确认中.
        assertEquals(7, order(orderId).get("paymentStatus").getAsInt());
        awaitText(detail.get(), "支付确认中");
    }

    @Test
    public void theServiceSideChecksTheVoucherAndConfirmsTheMoneyArrived() {
        Deal d = deal("13808000027", "13808000028");
        int orderId = takenOrder(d, "市场调研", 80000);
        // The voucher is uploaded through the endpoint, so the service side's screen starts
        // already in 支付确认中.
        transferred(d, orderId);

        ActivityController<OrderDetailActivity> theirs = orderDetail(d.service, orderId);
        awaitText(theirs.get(), "支付确认中");
        tap(awaitText(theirs.get(), "确认收到付款"));
        tap(findText(awaitDialog(ConfirmPriceDialog.class).getWindow().getDecorView(), "查看转账凭证"));
        TransationCertificateActivity voucher = open(awaitStartedOf(TransationCertificateActivity.class));
        awaitText(voucher, "线下汇款");
        // transferred attaches one file, so the voucher list holds one row.
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) voucher.findViewById(R.id.rv_list)).getAdapter().getItemCount());

        tap(awaitText(theirs.get(), "确认收到付款"));
        tap(awaitDialog(ConfirmPriceDialog.class).findViewById(R.id.btn_commit));
        // The confirmation is a request, so the test polls the store until the status becomes 1.
        idleUntil(() -> order(orderId).get("paymentStatus").getAsInt() == 1, 10000);
        awaitText(theirs.get(), "已付款");
        assertEquals("支付成功", server.store().first("trade", f -> f.get("orderIds").toString().equals("[" + orderId + "]"))
                .get("tradeStatusName").getAsString());
    }

    @Test
    public void aRefundIsAskedForAndRefusedThenAskedForAgain() {
        Deal d = deal("13808000025", "13808000026");
        int orderId = takenOrder(d, "患者教育", 50000);
        // paid transfers the money and has the service side confirm it, leaving the order 已付款.
        paid(d, orderId);

        ActivityController<OrderDetailActivity> detail = orderDetail(d.demand, orderId);
        awaitText(detail.get(), "已付款");
        more(detail.get(), "申请退款");
        idleUntil(() -> order(orderId).get("paymentStatus").getAsInt() == 5, 10000);
        awaitText(detail.get(), "退款申请中");

        ActivityController<OrderDetailActivity> theirs = orderDetail(d.service, orderId);
        awaitText(theirs.get(), "退款申请中");
        more(theirs.get(), "拒绝退款");
        // The refusal moves the stored status from 5 to 6.
        idleUntil(() -> order(orderId).get("paymentStatus").getAsInt() == 6, 10000);

        // the refused refund may be asked for again; a refund can't be asked for twice at once
        JsonObject again = call(d.demand, "/pairing/pay/trans/operate", json("orderId", orderId, "orderType", 1, "operateType", 1));
        // call returns the envelope instead of throwing, so a refused request can be asserted on.
        assertTrue(again.toString(), again.get("succeed").getAsBoolean());
        JsonObject twice = call(d.demand, "/pairing/pay/trans/operate", json("orderId", orderId, "orderType", 1, "operateType", 1));
        assertEquals("订单当前支付状态不能进行此操作", twice.get("message").getAsString());
        // The two requests above changed the order behind the screen, so it reloads before the
        // next action.
        comeBack(theirs);
        awaitText(theirs.get(), "退款申请中");
        more(theirs.get(), "立即退款");
        // 立即退款 opens the pay screen in refund mode, titled 退款信息.
        PayActivity refund = open(awaitStartedOf(PayActivity.class));
        awaitText(refund, "退款信息");
        awaitText(refund, "确认退款");
    }

    @Test
    public void theDemandSideSendsBackMoneyHeldInTheDepositAccount() {
        Deal d = deal("13808000029", "13808000030");
        int orderId = takenOrder(d, "学术推广", 60000);
        transferred(d, orderId);
        order(orderId).addProperty("paymentStatus", 9); // 支付到保证金账户
        // The detail screen is opened only after the stored status is changed, so it loads that
        // status.
        ActivityController<OrderDetailActivity> detail = orderDetail(d.demand, orderId);
        awaitText(detail.get(), "支付到保证金账户");
        more(detail.get(), "退回");
        confirmDialog();
        // After the confirmation the stored payment status goes back to 0.
        idleUntil(() -> order(orderId).get("paymentStatus").getAsInt() == 0, 10000);
    }
}
