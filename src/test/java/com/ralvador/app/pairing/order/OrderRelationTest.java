/*
 * Robolectric tests that drive the order screens through their relation flows and then check the
 * records the test server's store holds. The flows are: giving an order item a questionnaire with
 * a required count, linking a new order to an order in which the demand side's shop is the service
 * side, showing an order's subcontract count, and adding a questionnaire through a change of an
 * old-version order. Each test seeds parties and records, opens every started screen from its
 * intent, and clicks through it. It hands each screen's result back to the screen that started it
 * with giveResult, innermost first, before asserting on the stored order or change.
 */
package com.ralvador.app.pairing.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garleria.base.widget.swipe.SwipeRecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v160.OrderDetailActivity160;
import com.ralvador.app.pairing.newest.order.v160.OrderProductItemAdapter160;
import com.ralvador.app.pairing.newest.order.v160.SetUpRelationActivity160;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.old.activity.SearchRelationActivity160;
import com.ralvador.app.pairing.old.activity.ServiceOrderActivity;
import com.ralvador.app.pairing.newest.order.v170.SearchRelationActivity;
import com.ralvador.app.pairing.newest.order.v170.SetUpRelationActivity;
import com.ralvador.app.pairing.newest.ui.activity.ChooseRelationOrderActivity;
import com.ralvador.app.pairing.newest.ui.activity.RelationUndertakerOrderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Link survey questionnaires to an order's items; link the order it continues. */
public class OrderRelationTest extends OrderTestBase {

    /**
     * Adds a questionnaire of the name only when the store holds none of that name yet, so tests
     * that share the store can call it more than once without duplicates. The same name goes into
     * both questionnaireName and projectTitle, which is why the old-version test can check
     * projectTitle against the name.
     */
    private static void questionnaire(String name) {
        if (server.store().first("questionnaire", q -> q.get("questionnaireName").getAsString().equals(name)) != null) return;
        JsonObject q = new JsonObject();
        q.addProperty("questionnaireId", server.store().nextId());
        q.addProperty("questionnaireName", name);
        q.addProperty("projectTitle", name);
        q.addProperty("questionnaireStatus", 1);
        q.addProperty("authType", 0);
        q.addProperty("questionnaireEnterprise", "华康制药");
        server.store().add("questionnaire", q);
    }

    /**
     * The search and choose screens wrap their list in a SwipeRecyclerView under rv_list; row()
     * and the adapter counts need the inner RecyclerView it returns.
     */
    private static RecyclerView list(android.app.Activity a) {
        return ((SwipeRecyclerView) a.findViewById(R.id.rv_list)).getRecyclerView();
    }

    /**
     * A new order's first item gets a questionnaire with a required count of 30, which has to
     * reach the stored order's item.
     */
    @Test
    public void anItemAsksForAQuestionnaireToBeFilled() {
        Parties p = parties("13807000071", "13807000072");
        questionnaire("患者满意度调查");
        OrderDetailActivity create = OrderCreateTest.openCreate(openOrders(p.demandPhone, 2));
        OrderCreateTest.chooseAgreement(create);
        OrderCreateTest.fillOrder(create, "两场患者教育", "800");
        RecyclerView items = create.findViewById(R.id.rv_list);
        // The item row's relation entry starts the set-up screen, and the assertion pins that the
        // newer set-up screen is the one started.
        click(row(items, 0).findViewById(R.id.item_relation));
        Intent setUpIntent = nextStarted();
        assertEquals(SetUpRelationActivity.class.getName(), setUpIntent.getComponent().getClassName());
        SetUpRelationActivity setUp = open(setUpIntent);
        click(setUp, R.id.ll_add);
        Intent searchIntent = nextStarted();
        SearchRelationActivity search = open(searchIntent);
        // Search results load asynchronously, so the test waits for at least one row before
        // choosing the first.
        idleUntil(() -> list(search).getAdapter().getItemCount() > 0, 10000);
        click(row(list(search), 0).findViewById(R.id.tv_choose));
        // Committing the score dialog with nothing typed must show the toast asking for a score
        // and leave the dialog open, so the same dialog can then take 30.
        click(dialogView().findViewById(R.id.btn_commit));
        assertEquals("请填写分数", ShadowToast.getTextOfLatestToast());
        type(dialogView(), R.id.et_content, "30");
        click(dialogView().findViewById(R.id.btn_commit));
        // Results flow back innermost first: search to set-up, then set-up to the create screen,
        // which then shows the chosen count on the item row.
        giveResult(setUp, searchIntent, search);
        assertTrue(visibleTexts(setUp.getWindow().getDecorView()).contains("患者满意度调查"));
        setUp.finish();
        giveResult(create, setUpIntent, setUp);
        // The assertion message carries the row's visible texts so a failure shows what the row
        // showed instead.
        assertTrue(visibleTexts(row(items, 0)).toString(), visibleTexts(row(items, 0)).contains("已选择 1 个问卷"));

        click(create, R.id.tv_create_order);
        click(dialogView().findViewById(R.id.btn_commit));
        awaitToast("创建成功");
        // ordersOf matches on p's agreement, and p's phones are used by no other test here, so the
        // first order found is the one just created.
        JsonArray asked = ordersOf(p).get(0).getAsJsonArray("orderDetailItem").get(0).getAsJsonObject()
                .getAsJsonArray("orderQuestionnaireRequiredList");
        assertEquals("患者满意度调查", asked.get(0).getAsJsonObject().get("questionnaireName").getAsString());
        assertEquals(30, asked.get(0).getAsJsonObject().get("requiredQuantity").getAsInt());
    }

    /**
     * A new order made by p's demand side is linked to an order of another agreement in which p's
     * demand shop serves, and must store that order's id as its parentOrderId.
     */
    @Test
    public void aNewOrderContinuesAnOrderItsSideTookOn() {
        Parties p = parties("13807000073", "13807000074");
        Parties upstream = parties("13807000075", "13807000076");
        // an order in which p's demand side is the service side (承接)
        JsonObject taken = seedOrder(upstream, 4, 90000);
        // Putting p's demand shop in as service shop is what makes this upstream order one that
        // p's side took on; the store is saved after this in-place edit.
        taken.add("serviceShopId", p.demandShop.get("shopId"));
        taken.add("serviceShopName", p.demandShop.get("shopName"));
        server.store().save();

        OrderDetailActivity create = OrderCreateTest.openCreate(openOrders(p.demandPhone, 2));
        click(create, R.id.item_about_order);
        Intent undertakerIntent = nextStarted();
        assertEquals(RelationUndertakerOrderActivity.class.getName(), undertakerIntent.getComponent().getClassName());
        RelationUndertakerOrderActivity undertaker = open(undertakerIntent);
        click(undertaker, R.id.tv_confirm); // 添加关联
        Intent chooseIntent = nextStarted();
        ChooseRelationOrderActivity choose = open(chooseIntent);
        // Confirming before any order is chosen must give the toast asking to choose a service
        // order.
        click(choose, R.id.tv_confirm);
        assertEquals("请选择服务订单", ShadowToast.getTextOfLatestToast());
        // Only the one upstream order has p's demand shop as its service shop, so the list is
        // expected to hold exactly one row once it has loaded.
        idleUntil(() -> rowOf(list(choose), taken) >= 0, 10000);
        assertEquals(1, list(choose).getAdapter().getItemCount());
        click(row(list(choose), 0));
        click(choose, R.id.tv_confirm);
        // The choice goes back to the undertaker screen, and that screen's result goes back to the
        // create screen, which must then show the linked order's number.
        giveResult(undertaker, chooseIntent, choose);
        undertaker.finish();
        giveResult(create, undertakerIntent, undertaker);
        // The failure message joins the create screen's texts and the undertaker's result code, to
        // tell a missing result apart from a result the screen ignored.
        assertTrue(visibleTexts(create.getWindow().getDecorView()).toString() + org.robolectric.Shadows.shadowOf(undertaker).getResultCode(),
                visibleTexts(create.getWindow().getDecorView()).contains(taken.get("orderNo").getAsString()));

        OrderCreateTest.chooseAgreement(create);
        OrderCreateTest.fillOrder(create, "分包执行", "300");
        click(create, R.id.tv_create_order);
        click(dialogView().findViewById(R.id.btn_commit));
        awaitToast("创建成功");
        // ordersOf(p) cannot find the upstream order, because it sits on upstream's agreement, so
        // its first entry is the new order.
        assertEquals(taken.get("orderId").getAsInt(), ordersOf(p).get(0).get("parentOrderId").getAsInt());
    }

    /**
     * The subcontract screen must show the full count of 21 subcontracts set on the parent.
     */
    @Test
    public void anOrdersSubcontractListCountsAllItsSubcontracts() {
        Parties p = parties("13807000079", "13807000080");
        JsonObject[] subcontracts = new JsonObject[21];
        // Each subcontract is a status 4 order of one 1000 fen item on p's agreement; they are
        // seeded before the parent so the parent is the newest.
        for (int i = 0; i < subcontracts.length; i++) subcontracts[i] = seedOrder(p, 4, 1000);
        JsonObject parent = seedOrder(p, 4, 90000); // the newest, listed first
        // The parent carries the count itself, and each subcontract points at it through
        // parentOrderId, so the shown count can come from either.
        parent.addProperty("subcontractOrderQuantity", subcontracts.length);
        for (JsonObject o : subcontracts) o.add("parentOrderId", parent.get("orderId"));
        server.store().save();

        // Opened as the service side (user type 1) on tab 0; the parent's row is found by its
        // orderId, not by its position.
        ServiceOrderActivity orders = openOrders(p.servicePhone, 1);
        RecyclerView all = listOf(orders, 0);
        idleUntil(() -> rowOf(all, parent) >= 0, 10000);
        clickText(row(all, rowOf(all, parent)), "查看分包订单");
        ChooseRelationOrderActivity choose = open(nextStarted());
        idleUntil(() -> list(choose).getAdapter().getItemCount() > 0, 10000);
        assertEquals("21个", ((TextView) choose.findViewById(R.id.tv_num)).getText().toString());
    }

    /**
     * A questionnaire added to a 1.6 order's item through a change must appear, with its required
     * count, in the stored change's after-change content.
     */
    @Test
    public void anOldVersionOrdersItemGetsAQuestionnaireInAChange() {
        Parties p = parties("13807000077", "13807000078");
        questionnaire("用药依从性调查");
        JsonObject running = seedOldOrder(p, 4, 50000);
        int id = running.get("orderId").getAsInt();
        ServiceOrderActivity orders = openOrders(p.demandPhone, 2);
        RecyclerView all = listOf(orders, 0);
        idleUntil(() -> rowOf(all, running) >= 0, 10000);
        click(row(all, rowOf(all, running)));
        OrderDetailActivity160 detail = open(nextStarted());
        clickMore(detail, "变更订单");
        OrderDetailActivity160 form = open(nextStarted());
        // The change form builds its item list after loading, so the test waits until a list
        // backed by the old item adapter exists and has rows.
        idleUntil(() -> listWith(form.getWindow().getDecorView(), OrderProductItemAdapter160.class) != null
                && listWith(form.getWindow().getDecorView(), OrderProductItemAdapter160.class).getAdapter().getItemCount() > 0, 10000);
        RecyclerView items = listWith(form.getWindow().getDecorView(), OrderProductItemAdapter160.class);
        click(row(items, 0).findViewById(R.id.item_relation));
        Intent setUpIntent = nextStarted();
        SetUpRelationActivity160 setUp = open(setUpIntent);
        click(setUp, R.id.ll_add);
        Intent searchIntent = nextStarted();
        SearchRelationActivity160 search = open(searchIntent);
        idleUntil(() -> list(search).getAdapter().getItemCount() > 0, 10000);
        click(row(list(search), 0).findViewById(R.id.tv_choose));
        // The old dialog has no id on its field, so typeFirst fills the first edit field; 0 is
        // rejected with the toast asking for a positive integer.
        typeFirst(dialogView(), "0");
        clickText(dialogView(), "确定");
        assertEquals("请输入正整数", ShadowToast.getTextOfLatestToast());
        // The rejected entry closes the choice, so the first row's choose button is tapped again
        // before entering 20.
        click(row(list(search), 0).findViewById(R.id.tv_choose));
        typeFirst(dialogView(), "20");
        clickText(dialogView(), "确定");
        giveResult(setUp, searchIntent, search);
        setUp.finish();
        giveResult(form, setUpIntent, setUp);

        // The change range field is filled before submitting, and the stored change then has to
        // carry the added questionnaire.
        type(form.getWindow().getDecorView(), R.id.et_qy_range, "增加问卷");
        click(form, R.id.tv_submit_change);
        awaitToast("提交成功");
        // The change is found by the order's id; its after-change content nests the items under
        // orderDetail categories, the same shape seedOldOrder gives old orders.
        JsonObject after = server.store().first("change", c -> c.get("orderId").getAsInt() == id).getAsJsonObject("afterChangeContent");
        JsonObject asked = after.getAsJsonArray("orderDetail").get(0).getAsJsonObject().getAsJsonArray("orderDetailItem").get(0)
                .getAsJsonObject().getAsJsonArray("orderQuestionnaireRequiredList").get(0).getAsJsonObject();
        assertEquals("用药依从性调查", asked.get("projectTitle").getAsString());
        assertEquals(20, asked.get("requiredQuantity").getAsInt());
    }
}
