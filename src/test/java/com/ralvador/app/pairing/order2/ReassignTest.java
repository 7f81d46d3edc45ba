/*
 * Drives the order reassignment screen as the demand-side main account. Two taken orders and two
 * sub-accounts are set up through the API first. The test then meets the screen's checks in the
 * order they appear: confirming fails for lack of a sub-account, then for lack of a checked order,
 * and only with both chosen does the store change. The final assertions read the store to show
 * that only the checked order gained the account list.
 */
package com.ralvador.app.pairing.order2;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.ServiceOrderActivity;
import com.ralvador.app.pairing.old.activity.ServiceOrderChangeActivity;
import com.ralvador.app.pairing.old.dialog.SubUserDialog;

import org.junit.Test;

/** The main account hands orders to its sub-accounts. */
public class ReassignTest extends OrderFlowTest {

    @Test
    public void aCheckedOrderIsHandedToAChosenSubAccount() {
        Deal d = deal("13808000101", "13808000102");
        int orderId = takenOrder(d, "学术推广", 30000);
        int other = takenOrder(d, "市场调研", 30000);
        api(d.demand, "/pairing/user/subUser-add", json("account", "xiaowang101", "passwd", "secret123", "nickName", "小王",
                "contactPhone", "13808000103", "acceptSubmitAuthStatus", 1));
        api(d.demand, "/pairing/user/subUser-add", json("account", "xiaoli101", "passwd", "secret123", "nickName", "小李",
                "contactPhone", "13808000104", "acceptSubmitAuthStatus", 1));

        NewMainActivity main = mineTab(d.demand);
        ServiceOrderActivity orders = clickOpen(main.findViewById(R.id.item_service_order));
        tap(orders.findViewById(R.id.tv_order_manage_change));
        ServiceOrderChangeActivity change = open(awaitStartedOf(ServiceOrderChangeActivity.class));
        String orderNo = order(orderId).get("orderNo").getAsString();
        awaitText(change, orderNo);
        tap(change.findViewById(R.id.tv_confirm));
        awaitToast("请选择子账户");

        tap(change.findViewById(R.id.tv_choose));
        Dialog subs = awaitDialog(SubUserDialog.class);
        // The dialog's rows fill in asynchronously, so the test waits up to ten seconds for the
        // row text (nickname and account separated by two spaces) before clicking it.
        idleUntil(() -> findText(subs.getWindow().getDecorView(), "小王  xiaowang101") != null, 10000);
        clickRowIn(subs.getWindow().getDecorView(), "小王  xiaowang101");
        idleFor(60);
        tap(subs.findViewById(R.id.tv_confirm));
        awaitText(change, "已选择1个");
        tap(change.findViewById(R.id.tv_confirm));
        awaitToast("请选择订单");

        // The order number is a text view nested inside its list row, so the loop climbs parents
        // until one holds the checkbox cover, which is the row. If the number were not on screen,
        // row would be null and the loop would throw.
        View row = findText(change.getWindow().getDecorView(), orderNo);
        while (row.findViewById(R.id.view_checkbox_cover) == null) row = (View) row.getParent();
        tap(row.findViewById(R.id.view_checkbox_cover));
        awaitText(change, "1");
        tap(change.findViewById(R.id.tv_confirm));
        awaitToast("设置成功");
        JsonObject kept = order(orderId);
        // The assignment is stored as a JSON array of account names, hence the comparison with its
        // serialized form. The order that was not checked has no such property at all.
        assertEquals("[\"xiaowang101\"]", kept.get("requirementAccount").toString());
        assertEquals(null, order(other).get("requirementAccount"));
        awaitText(change, "子账户(xiaowang101)");
    }
}
