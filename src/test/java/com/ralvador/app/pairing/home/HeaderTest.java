/*
 * Tests the Home header: its counters for each role, what each counter opens, and the featured
 * strip. Setup drives the server's endpoints. The order helper submits an admission agreement from
 * the demand side and then an order under it. Setup also calls the service side to accept the
 * order or to save a result, and the demand side to start a contract. Each test then signs in one
 * party, waits for the counters to load, and checks the counter values, the section visibility and
 * the extras of each screen started by a tap.
 */
package com.ralvador.app.pairing.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.AdmitListActivity;
import com.ralvador.app.pairing.old.activity.AgreementListActivity;
import com.ralvador.app.pairing.old.activity.ServiceOrderActivity;
import com.ralvador.app.pairing.old.activity.ShopServiceDetailActivity;
import com.ralvador.app.pairing.old.bean.IntentInfo;

import org.junit.Test;

/** The Home header's counters of each role, what each counter opens, and the featured strip. */
public class HeaderTest extends HomeTestBase {

    /** The demand side applies for admission with the service side, and orders a service under it. */
    private static int order(String mahPhone, JsonObject mahShop, JsonObject cboShop) {
        // Always acts as the demand side (type 2).
        String mah = token(mahPhone, 2);
        JsonObject a = new JsonObject();
        a.add("requirementShopId", mahShop.get("shopId"));
        a.add("requirementShopName", mahShop.get("shopName"));
        a.add("serviceShopId", cboShop.get("shopId"));
        a.add("serviceShopName", cboShop.get("shopName"));
        // Each call submits a new agreement, so two orders leave two applications waiting.
        int agreementId = call(mah, "/pairing/agreement/submit", a).getAsInt();
        // An orderId of 0 creates a new order with one line item.
        JsonObject o = json("{\"orderId\":0,\"orderDetailItem\":[{\"serviceName\":\"学术会议\",\"orderDetailAmount\":500000}]}");
        o.addProperty("agreementId", agreementId);
        // Returns the new order's id, which the service side later uses to accept it.
        return call(mah, "/pairing/service/order/modify/v2", o).getAsInt();
    }

    private static String text(NewMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static Intent tap(NewMainActivity main, int id, Class<?> opens) {
        click(main, id);
        // Each tap must start the expected activity within five seconds. The intent is returned so
        // its extras can be checked.
        Intent i = awaitStarted(5000);
        assertEquals(opens.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void serviceSideSeesItsCountersAndTheFeaturedDemandSides() {
        JsonObject cboShop = shop("13802000401", 1, "远航医药服务");
        JsonObject mahShop = shop("13802000402", 2, "华康药业");
        // The first order stays unaccepted and becomes the "待接单" count. The second is accepted
        // below and counts as in progress.
        order("13802000402", mahShop, cboShop);
        int accepted = order("13802000402", mahShop, cboShop);
        String cbo = token("13802000401", 1);
        JsonObject agree = new JsonObject();
        agree.addProperty("orderId", accepted);
        agree.addProperty("status", 1);
        // Status 1 is the acceptance of the second order.
        call(cbo, "/pairing/service/order/modify-order-status", agree);
        // A contract with electronic signing (signingMethod 1), sent to the service shop as its
        // only participant. The service side sees it as one contract to sign.
        JsonObject contract = json("{\"contractName\":\"服务外包协议\",\"signingMethod\":1}");
        com.google.gson.JsonArray participants = new com.google.gson.JsonArray();
        participants.add(cboShop.get("shopId"));
        contract.add("participantIds", participants);
        // electronic signing takes the initiator's quota, which only the platform grants
        server.store().first("shop", x -> x.get("shopId").equals(mahShop.get("shopId"))).addProperty("signCount", 1);
        call(token("13802000402", 2), "/pairing/contract/add", contract);

        signedIn("13802000401", PWD, 1);
        NewMainActivity main = home();
        // Every counter is filled by the same load, so waiting for one is enough before reading
        // the rest.
        waitFor(() -> "1".equals(text(main, R.id.tv_yanshou)));
        // For a service-side account the featured strip of demand sides shows, and the investment
        // section is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.cl_daili).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.cl_zhaoshang).getVisibility());
        assertEquals("2", text(main, R.id.tv_zhunru));      // two applications wait for this side's confirmation
        assertEquals("1", text(main, R.id.tv_daiqianyue));  // one contract to sign
        assertEquals("待接单", text(main, R.id.tv_yanshou_title));
        assertEquals("1", text(main, R.id.tv_daipingjia));
        assertEquals("进行中", text(main, R.id.tv_daipingjia_title));

        // The admission list is opened with 1 in its "int" extra.
        assertEquals(1, tap(main, R.id.ll_zhunru, AdmitListActivity.class).getIntExtra("int", -1));
        Intent agreements = tap(main, R.id.ll_daiqianyue, AgreementListActivity.class);
        assertEquals(0, agreements.getIntExtra("tag", -1));
        assertEquals(1, agreements.getIntExtra("status", -1));
        assertEquals("待接单", tap(main, R.id.ll_daiyanshou, ServiceOrderActivity.class).getStringExtra("tab"));
        assertEquals("进行中", tap(main, R.id.ll_daipingjia, ServiceOrderActivity.class).getStringExtra("tab"));

        // the featured strip shows the demand sides; one opens its shop page
        RecyclerView strip = main.findViewById(R.id.cl_daili).findViewById(R.id.rv_list);
        // The strip must have both data and bound child views before its items can be searched and
        // clicked.
        waitFor(() -> strip.getAdapter().getItemCount() > 0 && strip.getChildCount() > 0);
        int at = -1;
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            Object item = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) strip.getAdapter()).getItem(i);
            // Finds the demand shop by the end of its URL. A shopId of 7 matches a URL ending in
            // "=7", while one ending in "=17" does not match. If several items match, the last one
            // is kept.
            if (((com.ralvador.app.pairing.old.bean.EnterpriseInfo) item).url.endsWith("=" + mahShop.get("shopId").getAsString())) at = i;
        }
        assertTrue(at >= 0);
        // The item's holder exists only once it has been scrolled into view.
        strip.scrollToPosition(at);
        // A final copy of the position, so the lambda can use it.
        int pos = at;
        waitFor(() -> strip.findViewHolderForAdapterPosition(pos) != null);
        click(strip.findViewHolderForAdapterPosition(pos).itemView);
        Intent shop = awaitStarted(5000);
        assertEquals(ShopServiceDetailActivity.class.getName(), shop.getComponent().getClassName());
        // The shop page receives the tapped shop's id in the "info" extra.
        assertEquals(mahShop.get("shopId").getAsInt(), (int) ((IntentInfo) shop.getSerializableExtra("info")).shopId);
    }

    @Test
    public void demandSideSeesOrdersToCheckAndToRate() {
        JsonObject cboShop = shop("13802000403", 1, "博远营销");
        JsonObject mahShop = shop("13802000404", 2, "瑞祥制药");
        // A single order, which the service side accepts and then saves a result for, so it waits
        // for the demand side's check.
        int id = order("13802000404", mahShop, cboShop);
        String cbo = token("13802000403", 1);
        JsonObject agree = new JsonObject();
        agree.addProperty("orderId", id);
        agree.addProperty("status", 1);
        call(cbo, "/pairing/service/order/modify-order-status", agree);
        JsonObject result = new JsonObject();
        result.addProperty("orderId", id);
        result.addProperty("saveStatus", 1);
        // A saveStatus of 1 saves the service result, which moves the order to "待验收".
        call(cbo, "/pairing/service/order/modify-service-result", result);

        signedIn("13802000404", PWD, 2);
        NewMainActivity main = home();
        waitFor(() -> "1".equals(text(main, R.id.tv_yanshou)));
        assertEquals("待验收", text(main, R.id.tv_yanshou_title));
        assertEquals("0", text(main, R.id.tv_daipingjia));
        assertEquals("待评价", text(main, R.id.tv_daipingjia_title));
        assertEquals("0", text(main, R.id.tv_zhunru)); // its own application waits for the other side
        // The featured strip is hidden for the demand side.
        assertEquals(View.GONE, main.findViewById(R.id.cl_daili).getVisibility());
        assertEquals("待验收", tap(main, R.id.ll_daiyanshou, ServiceOrderActivity.class).getStringExtra("tab"));
        // The rate counter opens the order list with "pos" set to 0, not with a tab name.
        assertEquals(0, tap(main, R.id.ll_daipingjia, ServiceOrderActivity.class).getIntExtra("pos", -1));
    }

    @Test
    public void publishingARequirementWantsACompleteCardFirst() {
        signedIn("13802000405", PWD, 2);
        NewMainActivity main = home();
        // A new account with no card; the publish button must be shown before it is tapped.
        waitFor(() -> main.findViewById(R.id.cl_zhaoshang_fabu) != null && main.findViewById(R.id.cl_zhaoshang_fabu).isShown());
        click(main, R.id.cl_zhaoshang_fabu);
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertTrue(texts(latestDialog()).contains("还未完善名片信息，是否立即完善"));
    }
}
