package com.ralvador.app.pairing.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.garleria.base.widget.swipe.SwipeRecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.newest.order.v170.SearchRelationActivity;
import com.ralvador.app.pairing.newest.order.v170.SetUpRelationActivity;
import com.ralvador.app.pairing.newest.ui.activity.ChooseRelationOrderActivity;
import com.ralvador.app.pairing.newest.ui.activity.RelationUndertakerOrderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 67 and 68: link survey questionnaires to an order's items; link the order it continues. */
public class OrderRelationTest extends OrderTestBase {

    private static void questionnaire(String name) {
        if (server.store().first("questionnaire", q -> q.get("questionnaireName").getAsString().equals(name)) != null) return;
        JsonObject q = new JsonObject();
        q.addProperty("questionnaireId", server.store().nextId());
        q.addProperty("questionnaireName", name);
        q.addProperty("questionnaireStatus", 1);
        q.addProperty("authType", 0);
        q.addProperty("questionnaireEnterprise", "华康制药");
        server.store().add("questionnaire", q);
    }

    private static RecyclerView list(android.app.Activity a) {
        return ((SwipeRecyclerView) a.findViewById(R.id.rv_list)).getRecyclerView();
    }

    @Test
    public void anItemAsksForAQuestionnaireToBeFilled() {
        Parties p = parties("13807000071", "13807000072");
        questionnaire("患者满意度调查");
        OrderDetailActivity create = OrderCreateTest.openCreate(openOrders(p.demandPhone, 2));
        OrderCreateTest.chooseAgreement(create);
        OrderCreateTest.fillOrder(create, "两场患者教育", "800");
        RecyclerView items = create.findViewById(R.id.rv_list);
        click(row(items, 0).findViewById(R.id.item_relation));
        Intent setUpIntent = nextStarted();
        assertEquals(SetUpRelationActivity.class.getName(), setUpIntent.getComponent().getClassName());
        SetUpRelationActivity setUp = open(setUpIntent);
        click(setUp, R.id.ll_add);
        Intent searchIntent = nextStarted();
        SearchRelationActivity search = open(searchIntent);
        idleUntil(() -> list(search).getAdapter().getItemCount() > 0, 10000);
        click(row(list(search), 0).findViewById(R.id.tv_choose));
        click(dialogView().findViewById(R.id.btn_commit));
        assertEquals("请填写分数", ShadowToast.getTextOfLatestToast());
        type(dialogView(), R.id.et_content, "30");
        click(dialogView().findViewById(R.id.btn_commit));
        giveResult(setUp, searchIntent, search);
        assertTrue(visibleTexts(setUp.getWindow().getDecorView()).contains("患者满意度调查"));
        setUp.finish();
        giveResult(create, setUpIntent, setUp);
        assertTrue(visibleTexts(row(items, 0)).toString(), visibleTexts(row(items, 0)).contains("已选择 1 个问卷"));

        click(create, R.id.tv_create_order);
        click(dialogView().findViewById(R.id.btn_commit));
        awaitToast("创建成功");
        JsonArray asked = ordersOf(p).get(0).getAsJsonArray("orderDetailItem").get(0).getAsJsonObject()
                .getAsJsonArray("orderQuestionnaireRequiredList");
        assertEquals("患者满意度调查", asked.get(0).getAsJsonObject().get("questionnaireName").getAsString());
        assertEquals(30, asked.get(0).getAsJsonObject().get("requiredQuantity").getAsInt());
    }

    @Test
    public void aNewOrderContinuesAnOrderItsSideTookOn() {
        Parties p = parties("13807000073", "13807000074");
        Parties upstream = parties("13807000075", "13807000076");
        // an order in which p's demand side is the service side (承接)
        JsonObject taken = seedOrder(upstream, 4, 90000);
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
        click(choose, R.id.tv_confirm);
        assertEquals("请选择服务订单", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> rowOf(list(choose), taken) >= 0, 10000);
        assertEquals(1, list(choose).getAdapter().getItemCount());
        click(row(list(choose), 0));
        click(choose, R.id.tv_confirm);
        giveResult(undertaker, chooseIntent, choose);
        undertaker.finish();
        giveResult(create, undertakerIntent, undertaker);
        assertTrue(visibleTexts(create.getWindow().getDecorView()).toString() + org.robolectric.Shadows.shadowOf(undertaker).getResultCode(),
                visibleTexts(create.getWindow().getDecorView()).contains(taken.get("orderNo").getAsString()));

        OrderCreateTest.chooseAgreement(create);
        OrderCreateTest.fillOrder(create, "分包执行", "300");
        click(create, R.id.tv_create_order);
        click(dialogView().findViewById(R.id.btn_commit));
        awaitToast("创建成功");
        assertEquals(taken.get("orderId").getAsInt(), ordersOf(p).get(0).get("parentOrderId").getAsInt());
    }
}
