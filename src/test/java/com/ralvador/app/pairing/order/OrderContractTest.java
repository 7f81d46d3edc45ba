/*
 * Checks the demand side's contract link on an order. A signed contract is put into the store,
 * linked to the order from the detail screen through the agreement screens, and then unlinked.
 * Each step is confirmed both on screen and in the stored contract and order.
 */
package com.ralvador.app.pairing.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.garleria.base.widget.swipe.SwipeRecyclerView;
import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.old.activity.AgreementListActivity;
import com.ralvador.app.pairing.old.activity.AssociationAgreementActivity;
import com.ralvador.app.pairing.server.Store;

import org.junit.Test;

/** Link one of my contracts to an order, and undo the link. */
public class OrderContractTest extends OrderTestBase {

    @Test
    public void theDemandSideLinksAContractToAnOrderAndUnlinksIt() {
        Parties p = parties("13807000081", "13807000082");
        JsonObject running = seedOrder(p, 4, 50000);
        int id = running.get("orderId").getAsInt();
        // The contract is shaped as a signed one (status 3) between the two parties' shops. The
        // demand side's shop is the initiator and the service side's is the participant, so the
        // picker has this entry to offer.
        JsonObject contract = new JsonObject();
        contract.addProperty("contractId", server.store().nextId());
        contract.add("userId", p.demand.get("userId"));
        contract.addProperty("name", "服务外包协议2025");
        contract.addProperty("status", 3);
        contract.addProperty("statusName", "已签署");
        contract.addProperty("signingMethod", 1);
        contract.add("participantId", p.serviceShop.get("shopId"));
        contract.add("initiator", p.demandShop.get("shopName"));
        contract.add("participant", p.serviceShop.get("shopName"));
        contract.addProperty("startTime", "2025-01-01");
        contract.addProperty("endTime", "2025-12-31");
        server.store().add("contract", contract);

        // The detail must first show 未关联 for the order, and the linked list starts with zero rows.
        OrderDetailActivity detail = openFromList(openOrders(p.demandPhone, 2), 0, running);
        idleUntil(() -> withText(detail.getWindow().getDecorView(), "未关联") != null, 10000);
        click(detail, R.id.item_protocol);
        AssociationAgreementActivity linked = open(nextStarted());
        RecyclerView rows = ((SwipeRecyclerView) linked.findViewById(R.id.rv_list)).getRecyclerView();
        assertEquals(0, rows.getAdapter().getItemCount());

        click(linked, R.id.tv_confirm);
        clickRow(dialogView(), "从已有协议中选择");
        Intent pickIntent = nextStarted();
        assertEquals(AgreementListActivity.class.getName(), pickIntent.getComponent().getClassName());
        AgreementListActivity pick = open(pickIntent);
        RecyclerView contracts = pick.findViewById(R.id.recycle_view);
        idleUntil(() -> contracts.getAdapter() != null && contracts.getAdapter().getItemCount() > 0, 10000);
        click(row(contracts, 0));
        click(pick, R.id.tv_confirm);
        // giveResult hands the picker's result back to the link screen, which must then list the
        // one chosen contract.
        giveResult(linked, pickIntent, pick);
        idleUntil(() -> rows.getAdapter().getItemCount() == 1, 10000);
        assertTrue(visibleTexts(row(rows, 0)).contains("服务外包协议2025"));
        // orderIds is read off the same contract object that was given to the store. contractNum
        // is compared as the string 1, and as 0 after unlinking.
        assertTrue(Store.same(contract.get("orderIds"), running.get("orderId")));
        assertEquals("1", order(id).get("contractNum").getAsString());

        click(row(rows, 0).findViewById(R.id.tv_cancel));
        clickText(dialogView(), "确认取消");
        idleUntil(() -> rows.getAdapter().getItemCount() == 0, 10000);
        assertEquals("0", order(id).get("contractNum").getAsString());
    }
}
