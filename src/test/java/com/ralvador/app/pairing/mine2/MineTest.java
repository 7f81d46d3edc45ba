package com.ralvador.app.pairing.mine2;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvador.app.pairing.ProgramTest;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.manager.BusinessManager;
import com.ralvador.app.pairing.old.tools.AppManager;
import com.ralvador.app.pairing.old.view.MineHeaderView;
import com.ralvador.app.pairing.server.Store;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The main screen's Mine tab, from which the jobs of this package open their screens, and what tests need of it. */
public abstract class MineTest extends ProgramTest {
    protected static final String PASSWORD = "secret123";
    protected NewMainActivity main;
    protected MineHeaderView header;

    /**
     * Besides what ProgramTest resets: a process holds the business listeners and the activity stack of its own
     * screens only, not those of earlier tests' screens.
     */
    @Before
    public void mineProcessState() {
        List<?> listeners = ReflectionHelpers.getField(BusinessManager.getInstance(), "onBusinessChangeds");
        listeners.clear();
        ((List<?>) ReflectionHelpers.getStaticField(AppManager.class, "activityStack")).clear();
    }

    /** Signs the account in, starts the program, opens the Mine tab and waits for its header to load. */
    protected MineHeaderView openMine(String phone, int userType) {
        return openMine(phone, userType, null);
    }

    /** As openMine, with the account's server records prepared (given the user record) before the program starts. */
    protected MineHeaderView openMine(String phone, int userType, Consumer<JsonObject> before) {
        signedIn(phone, PASSWORD, userType);
        if (before != null) before.accept(user(phone));
        main = launchUntil(NewMainActivity.class);
        ((RadioButton) main.findViewById(R.id.index_mine)).setChecked(true);
        idleUntil(() -> (header = find(main.getWindow().getDecorView(), MineHeaderView.class)) != null
                && ((TextView) header.findViewById(R.id.tv_mine_type)).getText().length() > 0, 10000);
        return header;
    }

    // ---- server records -------------------------------------------------------------------------------------

    protected static Store store() {
        return server.store();
    }

    protected static JsonObject user(String phone) {
        return store().first("user", u -> phone.equals(u.get("phone").getAsString()));
    }

    /** Records of the collection made by the user. */
    protected static List<JsonObject> mine(String col, JsonObject user) {
        return store().find(col, r -> Store.same(r.get("userId"), user.get("userId")));
    }

    protected static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** Adds a record to a collection with a new id in idField, and returns it. */
    protected static JsonObject add(String col, String idField, JsonObject rec) {
        rec.addProperty(idField, store().nextId());
        store().add(col, rec);
        return rec;
    }

    /**
     * The user's certified business entity with a complete business card (what the entity and card screens leave
     * behind): the shop that the user's published items carry, and the reason its draftStatus lets them publish.
     */
    protected static JsonObject shop(JsonObject user, String name) {
        JsonObject shop = json("{\"reviewStatus\":1,\"cardStatus\":1,\"isDefault\":1,\"entityType\":1}");
        shop.add("userId", user.get("userId"));
        shop.addProperty("shopName", name);
        shop.addProperty("enterpriseName", name);
        shop.add("userType", user.get("userType"));
        add("shop", "shopId", shop);
        shop.add("entityId", shop.get("shopId"));
        store().save();
        return shop;
    }

    // ---- screens --------------------------------------------------------------------------------------------

    /** Clicks the header item and opens the screen the program starts for it. */
    protected <T extends Activity> T fromHeader(int id) {
        drainStarted();
        idleFor(50);
        header.findViewById(id).performClick();
        Intent i = awaitStarted(10000);
        assertNotNull(i);
        return open(i);
    }

    /** Clicks the view and opens the screen that the program starts for it. */
    protected static <T extends Activity> T clickTo(View v) {
        drainStarted();
        idleFor(50);
        v.performClick();
        return open(awaitStarted(10000));
    }

    protected static <T extends Activity> T clickTo(Activity a, int id) {
        return clickTo(a.findViewById(id));
    }

    /** Taps the view; the toasts shown before are forgotten, so awaitToast waits for what the tap shows. */
    protected static void click(View v) {
        idleFor(50);
        ShadowToast.reset();
        v.performClick();
        idleFor(50);
    }

    protected static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void drainStarted() {
        while (nextStarted() != null) {
        }
    }

    protected static String texts(Activity a) {
        return visibleTexts(a.getWindow().getDecorView()).toString();
    }

    protected static String texts(View v) {
        return visibleTexts(v).toString();
    }

    /** Waits until a visible text of the screen contains the word. */
    protected static void awaitText(Activity a, String word) {
        try {
            idleUntil(() -> texts(a).contains(word), 10000);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + word + "\" in " + texts(a), e);
        }
    }

    /** The fragments of the screen that are of the class, in the order they were added. */
    protected static <F extends Fragment> List<F> fragments(FragmentActivity a, Class<F> cls) {
        List<F> out = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) out.add(cls.cast(f));
        return out;
    }

    /** The rows a RecyclerView under the view shows, bound by its adapter (the header rows included). */
    protected static List<View> rows(View root) {
        RecyclerView rv = root.findViewById(R.id.recycle_view);
        if (rv == null) rv = find(root, RecyclerView.class);
        List<View> out = new ArrayList<>();
        if (rv == null || rv.getAdapter() == null) return out;
        RecyclerView.Adapter<RecyclerView.ViewHolder> ad = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        for (int i = 0; i < ad.getItemCount(); i++) {
            RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(i));
            ad.bindViewHolder(h, i);
            out.add(h.itemView);
        }
        return out;
    }

    /** The row at the adapter position as the RecyclerView under the view lays it out (item clicks need one). */
    protected static View shownRow(View root, int position) {
        RecyclerView rv = root.findViewById(R.id.recycle_view);
        if (rv == null) rv = find(root, RecyclerView.class);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        if (h == null) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 4000);
            h = rv.findViewHolderForAdapterPosition(position);
        }
        return h.itemView;
    }

    /** The texts of the rows a RecyclerView under the view shows ("暂无内容哦~" and the like when it has none). */
    protected static String listed(View root) {
        StringBuilder sb = new StringBuilder();
        for (View row : rows(root)) sb.append(visibleTexts(row));
        return sb.toString();
    }

    /** Waits until the list under the view shows the word. */
    protected static void awaitListed(View root, String word) {
        try {
            idleUntil(() -> listed(root).contains(word), 10000);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + word + "\" in " + listed(root), e);
        }
    }

    // ---- pictures and pickers ---------------------------------------------------------------------------------

    /** Opens the screen the activity started for a result, and returns its result to the activity when it closes. */
    protected static <T extends Activity> T openForResult(Activity caller, Consumer<T> use) {
        Intent asked = awaitStarted(10000);
        T a = open(asked);
        use.accept(a);
        idleUntil(a::isFinishing, 10000);
        shadowOf(caller).receiveResult(asked, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        idleFor(50);
        return a;
    }

    // ---- popups ---------------------------------------------------------------------------------------------

    protected static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits for a popup other than the one given to show, and returns its content. */
    protected static View awaitPopup(PopupWindow before) {
        PopupWindow[] p = new PopupWindow[1];
        idleUntil(() -> (p[0] = latestPopup()) != null && p[0] != before && p[0].isShowing(), 10000);
        return p[0].getContentView();
    }

    /** Taps the row of a popup's list. */
    protected static void pickRow(View content, int position) {
        ListView lv = content.findViewById(R.id.list_view);
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        idleFor(20);
    }

    /** Taps the check box of a group of a popup's expandable list. */
    protected static void checkGroup(View content, int group) {
        ExpandableListView e = content.findViewById(R.id.exlistview);
        View v = e.getExpandableListAdapter().getGroupView(group, false, null, e);
        v.findViewById(R.id.cb_check).performClick();
        idleFor(20);
    }

    /** Taps a child row of a popup's expandable list (its group expanded). */
    protected static void pickChild(View content, int group, int child) {
        ExpandableListView e = content.findViewById(R.id.exlistview);
        e.expandGroup(group);
        int flat = e.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        e.performItemClick(e.getExpandableListAdapter().getChildView(group, child, false, null, e), flat, child);
        idleFor(20);
    }

    /** Taps a child row of a popup's expandable list whose rows take their own clicks. */
    protected static void tapChild(View content, int group, int child) {
        ExpandableListView e = content.findViewById(R.id.exlistview);
        e.getExpandableListAdapter().getChildView(group, child, false, null, e).performClick();
        idleFor(20);
    }

    protected static JsonArray arr(JsonObject o, String f) {
        return o.getAsJsonArray(f);
    }
}
