/*
 * Drives the home screen in both roles and checks the recommendation lists. Signed in with role 2,
 * the test picks a service type in the popup tree. It then checks that the recommend list keeps
 * only the provider offering that type, and that tapping the provider starts its shop detail with
 * its shop id. Signed in with role 1, it opens the "more" list and checks a row with a requirement
 * and a row without one. It then filters by area through the picker dialog and checks that the
 * detail intent carries both the shop id and the requirement id. The private helpers find views by
 * their visible text.
 */
package com.ralvador.app.pairing.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.RecommendActivity;
import com.ralvador.app.pairing.old.activity.RecommendRequireActivity;
import com.ralvador.app.pairing.old.activity.ShopListDetailActivity;
import com.ralvador.app.pairing.old.activity.ShopServiceDetailActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.IntentInfo;
import com.ralvador.app.pairing.old.bean.RequireInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A demand side picks service types and gets the service providers offering them; a service side's
 * "recommended for me" list of demand sides with their latest requirement, by area.
 */
public class RecommendTest extends HomeTestBase {

    /** Taps the third-level item of the name in the service type tree of the open popup. */
    private static void tickItem(PopupWindow popup, String name) {
        // gridWith returns a grid only if one of its items shows the name, so a null here means
        // the tree lacks the name; the test fails with a message naming it.
        GridView grid = gridWith(popup.getContentView(), name);
        if (grid == null) throw new AssertionError("no " + name + " in the service type tree");
        ListAdapter a = grid.getAdapter();
        // Each item is inflated afresh by getView with no convert view, and performItemClick hands
        // that view and position i (also used as the row id) to the grid's listener.
        for (int i = 0; i < a.getCount(); i++) {
            View item = a.getView(i, null, grid);
            if (visibleTexts(item).contains(name)) {
                grid.performItemClick(item, i, i);
                // Gives the tree time to react to the tick before the caller presses OK.
                idleFor(60);
                return;
            }
        }
    }

    /**
     * Searches depth-first for the first GridView with an adapter whose items show the name; a
     * GridView that does not match is still searched through as a ViewGroup.
     */
    private static GridView gridWith(View v, String name) {
        if (v instanceof GridView && ((GridView) v).getAdapter() != null) {
            ListAdapter a = ((GridView) v).getAdapter();
            for (int i = 0; i < a.getCount(); i++) if (visibleTexts(a.getView(i, null, (GridView) v)).contains(name)) return (GridView) v;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = gridWith(((ViewGroup) v).getChildAt(i), name);
                if (g != null) return g;
            }
        // No grid anywhere under v shows the name.
        return null;
    }

    /**
     * Both tests read their rows from the activity's recycle_view.
     */
    private static List<String> listTexts(android.app.Activity a) {
        return visibleTexts(a.findViewById(R.id.recycle_view));
    }

    @Test
    public void demandSideFindsProvidersByServiceType() {
        // Two providers with different service types; only the first should survive the filter,
        // and its shopId is checked at the end.
        JsonObject meeting = shop("13802000601", 1, "仁心学术服务", 103, "院内科室会");
        shop("13802000602", 1, "问卷调研工作室", 107, "医生问卷");
        signedIn("13802000603", PWD, 2);
        NewMainActivity main = home();
        // The remark button is clicked only once it is shown, since home fills in after launch.
        waitFor(() -> main.findViewById(R.id.tv_remark) != null && main.findViewById(R.id.tv_remark).isShown());

        // no type chosen yet
        click(main, R.id.tv_remark);
        // With no type chosen, the search is refused with a toast.
        assertEquals("请选择服务类型", toast());

        click(main, R.id.tv_fuwushang);
        // The type tree opens in a PopupWindow; Robolectric's shadow application records the
        // latest one, and it must also be showing before its content is searched.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tickItem(types, "院内科室会");
        click(types.getContentView().findViewById(R.id.btn_ok));
        // After OK the selector shows the chosen type's name.
        assertEquals("院内科室会", ((TextView) main.findViewById(R.id.tv_fuwushang)).getText().toString());

        // The list is opened only once the application's shared enumsInfo has arrived.
        waitFor(() -> MyApplication.getInstance().enumsInfo != null);
        click(main, R.id.tv_remark);
        RecommendActivity list = next(RecommendActivity.class);
        RecyclerView rv = list.findViewById(R.id.recycle_view);
        // Waits for at least one bound row; the provider of the other type must be absent, and the
        // row shows its area in province·city form.
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() > 0);
        assertTrue(listTexts(list).contains("仁心学术服务"));
        assertFalse(listTexts(list).contains("问卷调研工作室"));
        assertTrue(listTexts(list).contains("广东省·广州市"));

        // The first child is the only expected row; the detail intent passes the shop id as the
        // "int" extra, with -1 standing for absent.
        click(rv.getChildAt(0));
        Intent shop = awaitStarted(5000);
        assertEquals(ShopListDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(meeting.get("shopId").getAsInt(), shop.getIntExtra("int", -1));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void serviceSideSeesDemandSidesByArea() {
        shop("13802000606", 2, "北方医药集团"); // no requirement yet; listed after the newer 南方医药集团
        // This demand side's requirement supplies the product and maker texts checked below.
        JsonObject mah = shop("13802000604", 2, "南方医药集团");
        // The returned id is later matched against the detail intent.
        int requirementId = requirement("13802000604", "头孢克肟分散片", "南方制药", "院内科室会");
        signedIn("13802000605", PWD, 1);
        NewMainActivity main = home();
        waitFor(() -> main.findViewById(R.id.tv_more) != null && main.findViewById(R.id.tv_more).isShown());
        click(main, R.id.tv_more);
        RecommendRequireActivity list = next(RecommendRequireActivity.class);
        RecyclerView rv = list.findViewById(R.id.recycle_view);
        // Waits until the adapter is set and the row with the requirement is bound.
        waitFor(() -> rv.getAdapter() != null && listTexts(list).contains("南方医药集团"));
        assertTrue(listTexts(list).contains("头孢克肟分散片"));
        assertTrue(listTexts(list).contains("南方制药"));
        // scrolled to, a demand side without a requirement shows no product
        List<RequireInfo> shops = ((RBaseAdapter<RequireInfo>) rv.getAdapter()).getData();
        int none = -1;
        // Keeps the last match; with no match, none stays -1 and the holder lookup below yields
        // null.
        for (int i = 0; i < shops.size(); i++) if ("北方医药集团".equals(shops.get(i).shopName)) none = i;
        rv.scrollToPosition(none);
        waitFor(() -> listTexts(list).contains("北方医药集团"));
        // The holder exists only once the row is laid out, which the wait above ensures.
        View row = rv.findViewHolderForAdapterPosition(none).itemView;
        assertTrue(visibleTexts(row).contains("暂未发布需求"));
        // A row without a requirement shows only the placeholder text and hides the interest icon,
        // title and name views.
        for (int id : new int[]{R.id.img_item_interest, R.id.tv_item_title, R.id.tv_item_name}) assertFalse(row.findViewById(id).isShown());

        // another area has none of them; their own area has
        click(list, R.id.la_menu3);
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        pick("北京市", "北京市");
        // In another province the demand side with the requirement drops out of the list.
        waitFor(() -> !listTexts(list).contains("南方医药集团"));
        click(list, R.id.la_menu3);
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        // Back in their own area the row returns, and the menu label shows the city.
        pick("广东省", "广州市");
        waitFor(() -> listTexts(list).contains("南方医药集团"));
        assertEquals("广州市", ((TextView) list.findViewById(R.id.tv_menu3)).getText().toString());

        int at = -1;
        // Finds the row among the bound children by visible text, keeping the last match.
        for (int i = 0; i < rv.getChildCount(); i++) if (visibleTexts(rv.getChildAt(i)).contains("南方医药集团")) at = i;
        click(rv.getChildAt(at));
        Intent shop = awaitStarted(5000);
        assertEquals(ShopServiceDetailActivity.class.getName(), shop.getComponent().getClassName());
        // The detail intent carries a serializable IntentInfo holding both the shop id and the
        // requirement id of the tapped row.
        IntentInfo info = (IntentInfo) shop.getSerializableExtra("info");
        assertEquals(mah.get("shopId").getAsInt(), (int) info.shopId);
        assertEquals(requirementId, (int) info.requirementId);
    }
}
