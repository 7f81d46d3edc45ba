/*
 * Tests that the Home feed of the main screen recommends by role. A service-side account sees open
 * requirements and a demand-side account sees services, and tapping an item opens its detail with
 * the id in the "int" extra. itemWhere waits until the feed's adapter holds the matching record
 * and turns its data index into an adapter position. shown scrolls to that position and waits for
 * it to be bound so its texts can be read.
 */
package com.ralvador.app.pairing.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.garleria.base.widget.swipe.SwipeRecyclerView;
import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.old.activity.ServerDetailActivity;
import com.ralvador.app.pairing.old.bean.RequireInterestInfo;
import com.ralvador.app.pairing.old.bean.ServerInterestInfo;

import org.junit.Test;

/** The Home feed recommends requirements to a service side and services to a demand side. */
public class HomeFeedTest extends HomeTestBase {

    private static SwipeRecyclerView feed(NewMainActivity main) {
        // The feed is the rv_list of the MainFragment attached to the main screen.
        return fragment(main, com.ralvador.app.pairing.newest.ui.fragment.MainFragment.class).getView().findViewById(R.id.rv_list);
    }

    /** The position of the feed item (after the header) whose record passes the test, waiting for it. */
    private static int itemWhere(RecyclerView rv, java.util.function.Predicate<Object> test) {
        // A one-element array, so the lambda can store the position it finds.
        int[] at = {-1};
        waitFor(() -> {
            BaseQuickAdapter<?, ?> a = (BaseQuickAdapter<?, ?>) rv.getAdapter();
            if (a == null) return false;
            // Adds the header count to turn a data index into an adapter position; for example,
            // index 0 with one header gives position 1. If several records pass, the last one is
            // kept.
            for (int i = 0; i < a.getData().size(); i++) if (test.test(a.getData().get(i))) at[0] = i + a.getHeaderLayoutCount();
            return at[0] >= 0;
        });
        return at[0];
    }

    private static View shown(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // The view holder exists only after the scroll has been laid out, so the test waits for
        // it.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void serviceSideSeesRequirementsAndOpensOne() {
        shop("13802000501", 2, "康宁制药");
        int id = requirement("13802000501", "缬沙坦胶囊", "康宁制药厂", "科室会");
        // A second requirement, closed right away through the server's endpoint under the name the
        // server uses, so that it can be checked as absent from the feed.
        int closed = requirement("13802000501", "氯沙坦钾片", "康宁制药厂", "学术会议");
        JsonObject close = new JsonObject();
        close.addProperty("requirementId", closed);
        call(token("13802000501", 2), "/pairing/require/colse-require", close);

        signedIn("13802000502", PWD, 1);
        NewMainActivity main = home();
        RecyclerView rv = feed(main).getRecyclerView();
        int pos = itemWhere(rv, o -> ((RequireInterestInfo) o).requirementId == id);
        View item = shown(rv, pos);
        java.util.List<String> texts = visibleTexts(item);
        // The item's text list is used as the failure message, which shows what the item actually
        // displayed.
        assertTrue(texts.toString(), texts.contains("缬沙坦胶囊"));
        assertTrue(texts.contains("康宁制药厂"));
        assertTrue(texts.contains("康宁制药"));
        assertTrue(texts.contains("科室会"));
        // a closed requirement is not recommended
        assertFalse(((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().stream().anyMatch(o -> ((RequireInterestInfo) o).requirementId == closed));

        click(item);
        Intent detail = awaitStarted(5000);
        assertEquals(RequireListDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the requirement's id in the "int" extra.
        assertEquals(id, detail.getIntExtra("int", -1));
    }

    @Test
    public void demandSideSeesServicesAndOpensOne() {
        shop("13802000503", 1, "启航营销服务");
        String cbo = token("13802000503", 1);
        // A service of category 1 in Guangzhou for cardiology, created through the service side's
        // endpoint.
        JsonObject service = json("{\"serviceCategory\":1,\"serviceItem\":[{\"id\":3,\"name\":\"科室会\"}],"
                + "\"serviceArea\":[{\"id\":440000,\"name\":\"广东省\",\"child\":[{\"id\":440100,\"name\":\"广州市\"}]}],"
                + "\"productDepartment\":[{\"id\":2,\"name\":\"心血管内科\"}],\"serviceDesc\":\"覆盖广州三甲医院\",\"isMedicine\":1,\"isEquipment\":0}");
        // The endpoint returns the new service's id, which identifies the service's feed item and
        // the detail's extra.
        int serviceId = call(cbo, "/pairing/server/create-server", service).getAsInt();

        signedIn("13802000504", PWD, 2);
        NewMainActivity main = home();
        RecyclerView rv = feed(main).getRecyclerView();
        int pos = itemWhere(rv, o -> ((ServerInterestInfo) o).serviceId == serviceId);
        View item = shown(rv, pos);
        java.util.List<String> texts = visibleTexts(item);
        // The item shows "学术推广" for this service, and this text is not part of the JSON posted
        // above.
        assertTrue(texts.toString(), texts.contains("学术推广"));
        assertTrue(texts.contains("启航营销服务"));
        assertTrue(texts.contains("广东省"));
        assertTrue(texts.contains("心血管内科"));

        click(item);
        Intent detail = awaitStarted(5000);
        assertEquals(ServerDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The service detail screen receives the service's id in the "int" extra.
        assertEquals(serviceId, detail.getIntExtra("int", -1));
    }
}
