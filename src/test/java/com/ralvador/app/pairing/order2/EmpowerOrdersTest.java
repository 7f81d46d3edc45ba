/*
 * Seeds empowerment orders, each with one sub-order and its materials, straight into the server
 * store and drives the user's screens for them. The first test shows that an order can't be
 * confirmed while its sub-order still waits for data, and that filling in the sub-order lets it
 * through. It also shows that the invoice images open once the stored order is marked invoiced.
 * The other two tests cover a sub-order whose material is not filled in, and sending back money
 * held in the deposit account.
 */
package com.ralvador.app.pairing.order2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.ChildEnableServiceOrderActivity;
import com.ralvador.app.pairing.old.activity.EnableServiceOrderDetailsActivity;
import com.ralvador.app.pairing.old.activity.EnableServiceOrderListActivity;
import com.ralvador.app.pairing.old.activity.EnableServiceProgressActivity;
import com.ralvador.app.pairing.old.activity.ImagesActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Empowerment service orders, made for the user by the platform, confirmed through their sub-orders. */
public class EmpowerOrdersTest extends OrderFlowTest {

    /** An empowerment order the platform made for the party (pending confirmation), with one sub-order. */
    static JsonObject empowerOrder(JsonObject party, String project, int subStatus, String subStatusName, int materialStatus) {
        // The order number takes the nanosecond clock modulo 100000000, so orders seeded in one
        // run are unlikely to share a number; every order starts at status 1, 待确认.
        JsonObject o = json("orderNo", "FN" + System.nanoTime() % 100000000, "projectName", project, "serviceName", "平台赋能服务",
                "orderDate", "2024-05-06 10:00:00", "orderAmount", 880000, "orderStatus", 1, "orderStatusName", "待确认",
                "paymentStatus", 1, "invoiceStatus", 1, "userId", party.get("userId"));
        // The id is set before the sub-order is built, since the sub-order copies it as its
        // orderId link to this order.
        o.addProperty("orderId", server.store().nextId());
        server.store().add("empower", o);
        JsonArray materials = new JsonArray();
        // The tests pass materialStatus 2 for a filled-in material and 1 for a missing one, which
        // the second test shows as 未填写.
        materials.add(json("materialId", server.store().nextId(), "materialName", "企业资料表", "materialStatus", materialStatus));
        JsonObject sub = json("orderId", o.get("orderId"), "orderDetailNo", o.get("orderNo").getAsString() + "-1",
                "serviceItemName", "医院准入材料", "orderDetailAmount", 880000, "orderDetailStatus", subStatus,
                "orderDetailStatusName", subStatusName, "orderDetailTime", "2024-05-06 10:00:00", "chargeCycle", "一年",
                "materialList", materials);
        sub.addProperty("orderDetailId", server.store().nextId());
        server.store().add("empowerSub", sub);
        return o;
    }

    /**
     * Opens the empowerment order list from the 赋能 item on the party's mine tab.
     */
    static EnableServiceOrderListActivity openList(JsonObject party) {
        NewMainActivity main = mineTab(party);
        return clickOpen(main.findViewById(R.id.item_funeng));
    }

    @Test
    public void confirmingAnOrderNeedsItsSubOrdersFilledIn() {
        JsonObject party = party("13808000001", 2, "赋能客户一");
        JsonObject order = empowerOrder(party, "准入赋能项目", 2, "待填写", 2);
        // The sub-order id is read back so its stored status can be checked after the screen
        // changes it.
        int subId = record("empowerSub", "orderId", order.get("orderId")).get("orderDetailId").getAsInt();

        EnableServiceOrderListActivity list = openList(party);
        awaitText(list, "待确认");
        clickRow(list, "准入赋能项目");
        ActivityController<EnableServiceOrderDetailsActivity> details = openCtl(awaitStartedOf(EnableServiceOrderDetailsActivity.class));
        awaitText(details.get(), "医院准入材料");

        // the sub-order still waits for its data: the order can't be confirmed yet
        tap(awaitText(details.get(), "确认订单"));
        awaitToast("您尚有未填写数据得子订单，请补充数据后再确认");

        clickRow(details.get(), "医院准入材料");
        ChildEnableServiceOrderActivity child = open(awaitStartedOf(ChildEnableServiceOrderActivity.class));
        tap(awaitText(child, "确认填写完成"));
        awaitText(child, "服务中");
        // Confirming the fill-in moves the stored sub-order status from 2 to 3, matching the 服务中
        // the screen shows.
        assertEquals(3, record("empowerSub", "orderDetailId", subId).get("orderDetailStatus").getAsInt());

        tap(child.findViewById(R.id.ll_status));
        EnableServiceProgressActivity progress = open(awaitStartedOf(EnableServiceProgressActivity.class));
        awaitText(progress, "确认填写完成");
        awaitText(progress, "平台服务");

        // Resuming reloads the details, which now show the sub-order as 服务中, so confirming is
        // allowed.
        comeBack(details);
        awaitText(details.get(), "服务中");
        tap(awaitText(details.get(), "确认订单"));
        confirmDialog();
        awaitToast("确认成功");
        awaitText(details.get(), "进行中");
        // The order's status moves from the seeded 1 to 2, shown as 进行中.
        assertEquals(2, record("empower", "orderId", order.get("orderId")).get("orderStatus").getAsInt());

        // once the platform has invoiced it, the invoice images open from the order
        tap(details.get().findViewById(R.id.ll_kaipiao));
        awaitToast("尚未开票");
        JsonArray images = new JsonArray();
        images.add(server.url() + "files/upload/empower-invoice.png");
        // The record is changed under the store's lock, as the server may read it while the app
        // runs.
        synchronized (server.store()) {
            JsonObject kept = record("empower", "orderId", order.get("orderId"));
            kept.addProperty("invoiceStatus", 2);
            kept.add("invoiceImageUrlList", images);
        }
        // The details only show 已开票 after resuming reloads them; the second tap then opens the
        // single image.
        comeBack(details);
        awaitText(details.get(), "已开票");
        tap(details.get().findViewById(R.id.ll_kaipiao));
        ImagesActivity shown = open(awaitStartedOf(ImagesActivity.class));
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) shown.findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }

    @Test
    public void aSubOrderWithMissingMaterialsIsNotConfirmed() {
        JsonObject party = party("13808000002", 2, "赋能客户二");
        JsonObject order = empowerOrder(party, "材料未齐项目", 2, "待填写", 1);
        EnableServiceOrderListActivity list = openList(party);
        clickRow(list, "材料未齐项目");
        EnableServiceOrderDetailsActivity details = open(awaitStartedOf(EnableServiceOrderDetailsActivity.class));
        clickRow(details, "医院准入材料");
        ChildEnableServiceOrderActivity child = open(awaitStartedOf(ChildEnableServiceOrderActivity.class));
        awaitText(child, "未填写");
        tap(awaitText(child, "确认填写完成"));
        // The message is searched in the dialog's own window; the screen's texts become the
        // failure message if it is absent.
        assertTrue(texts(child), findText(awaitDialog().getWindow().getDecorView(), "数据未填完，请检查") != null);
        // The sub-order keeps its seeded status 2, so nothing was confirmed.
        assertEquals(2, record("empowerSub", "orderId", order.get("orderId")).get("orderDetailStatus").getAsInt());
    }

    @Test
    public void moneyHeldInTheDepositAccountIsSentBack() {
        JsonObject party = party("13808000003", 2, "赋能客户三");
        JsonObject order = empowerOrder(party, "保证金项目", 3, "服务中", 2);
        order.addProperty("paymentStatus", 11); // 支付到保证金账户
        JsonArray ids = new JsonArray();
        ids.add(order.get("orderId"));
        // A matching trade for the full 880000 and this order id is seeded alongside the order.
        server.store().add("trade", json("tradeId", server.store().nextId(), "tradeType", 1, "tradeChannel", 2, "orderType", 2,
                "orderIds", ids, "tradeAmount", 880000, "tradeStatus", 3, "records", new JsonArray()));
        EnableServiceOrderListActivity list = openList(party);
        clickRow(list, "保证金项目");
        EnableServiceOrderDetailsActivity details = open(awaitStartedOf(EnableServiceOrderDetailsActivity.class));
        tap(awaitText(details, "退回"));
        confirmDialog();
        // Passes once the stored paymentStatus falls from 11 back to 1, waiting up to 10000 ms.
        idleUntil(() -> record("empower", "orderId", order.get("orderId")).get("paymentStatus").getAsInt() == 1, 10000);
    }
}
