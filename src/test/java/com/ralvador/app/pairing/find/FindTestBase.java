package com.ralvador.app.pairing.find;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garleria.base.widget.swipe.SwipeRecyclerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvador.app.pairing.ProgramTest;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.manager.FilterDataManager;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.newest.ui.fragment.RequireRoomFragment;
import com.ralvador.app.pairing.server.Store;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The Find tab's, counterparts' and chat tests (phones 1380300xxxx). Counterparts publish their card, products,
 * requirements and services through the server's own endpoints, signed and with their access token as the app
 * sends them.
 */
public abstract class FindTestBase extends ProgramTest {
    protected static final String PWD = "secret123";

    /**
     * FilterDataManager loads the Find tab's filter groups once per process, for the role of that time: give each
     * test (a process of its own) a fresh load.
     */
    @Before
    public void freshFilterData() {
        ReflectionHelpers.setField(FilterDataManager.getInstance(), "activity", null);
        ReflectionHelpers.setField(FilterDataManager.getInstance(), "areaInfoList", null);
        ReflectionHelpers.setField(FilterDataManager.getInstance(), "onDataCallback", null);
        ((List<?>) ReflectionHelpers.getField(FilterDataManager.getInstance(), "list")).clear();
    }

    protected static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** The account's access token (registered when new; with the identity given, else keeping its own). */
    protected static String token(String phone, Integer role) {
        return server.signIn(phone, PWD, role).get("accessToken").getAsString();
    }

    protected static JsonObject user(String phone) {
        return server.store().first("user", u -> phone.equals(u.get("phone").getAsString()));
    }

    /**
     * The account's business entity (certified) and its business card (its shop), saved through the qualification
     * and card endpoints as the app's forms do.
     */
    protected static JsonObject shop(String phone, int role, String shopName) {
        JsonObject entity = json("{\"enterpriseType\":1,\"taxesType\":1,\"staffSize\":2}");
        entity.addProperty("userType", role);
        entity.addProperty("enterpriseName", shopName + "有限公司");
        call(token(phone, role), "/pairing/shop/qualification/modify", entity);
        JsonObject card = json("{\"provinceName\":\"广东省\",\"provinceId\":440000,\"cityName\":\"广州市\",\"cityId\":440100,\"contactName\":\"张经理\"}");
        card.addProperty("shopName", shopName);
        card.addProperty("contactPhone", phone);
        call(token(phone, role), "/pairing/shop/card/modify", card);
        return server.store().first("shop", s -> Store.same(s.get("userId"), user(phone).get("userId")));
    }

    /** A product the account publishes (/pairing/produact/edit, as ReleaseProductActivity sends it); its id. */
    protected static int product(String phone, String name, String manufactor) {
        JsonObject p = json("{\"productCategory\":1,\"goodsName\":\"通用名\",\"regNo\":\"国药准字H0001\",\"productSpecsDesc\":\"10mg*20片\","
                + "\"productType\":[{\"id\":1,\"name\":\"片剂\"}],\"productAttribute\":[{\"id\":1,\"name\":\"处方药\"}],"
                + "\"productDepartment\":[{\"id\":1,\"name\":\"内科\"}],\"medicineCategory\":[{\"id\":1,\"name\":\"化学药\"}],"
                + "\"productDesc\":\"说明\",\"images\":[{\"url\":\"product.png\",\"urlType\":1,\"sortValue\":1}]}");
        p.addProperty("coverImage", "product.png");
        p.addProperty("productName", name);
        p.addProperty("manufactor", manufactor);
        return call(token(phone, null), "/pairing/produact/edit", p).getAsInt();
    }

    /** A requirement for the product (/pairing/require/create-require, as ReleaseRequireActivity sends it); its id. */
    protected static int requirement(String phone, int productId, String areaJson, String serviceJson) {
        JsonObject r = json("{\"contact\":\"王经理\",\"contactPhone\":\"13900000000\",\"requiremenDesc\":\"寻找区域推广服务商\","
                + "\"requirementHospitalGrade\":[{\"id\":0,\"name\":\"不限\"}],\"serviceQualification\":[{\"id\":0,\"name\":\"不限\"}],"
                + "\"staffSize\":0,\"operateYear\":0,\"taxesType\":[{\"id\":1,\"name\":\"小规模纳税人\"}]}");
        r.addProperty("productId", productId);
        r.add("requirementArea", JsonParser.parseString(areaJson));
        r.add("requirementService", JsonParser.parseString(serviceJson));
        return call(token(phone, null), "/pairing/require/create-require", r).getAsInt();
    }

    /** A service of category 1 (/pairing/server/create-server, as ReleaseServiceActivity sends it); its id. */
    protected static int service(String phone, String areaJson, String itemsJson, String desc) {
        return service(phone, 1, areaJson, itemsJson, desc);
    }

    protected static int service(String phone, int category, String areaJson, String itemsJson, String desc) {
        JsonObject s = json("{\"productDepartment\":[{\"id\":1,\"name\":\"内科\"}],\"isMedicine\":1,\"isEquipment\":0,"
                + "\"medicineForm\":[{\"id\":1,\"name\":\"片剂\"}],\"medicineCategory\":[{\"id\":1,\"name\":\"化学药\"}],"
                + "\"medicineAttribute\":[{\"id\":1,\"name\":\"处方药\"}],"
                + "\"images\":[{\"url\":\"cover.png\",\"urlType\":1,\"sortValue\":1}]}");
        s.addProperty("serviceCategory", category);
        s.addProperty("coverImage", "cover.png");
        s.add("serviceArea", JsonParser.parseString(areaJson));
        s.add("serviceItem", JsonParser.parseString(itemsJson));
        s.addProperty("serviceDesc", desc);
        return call(token(phone, null), "/pairing/server/create-server", s).getAsInt();
    }

    /** The fragment of the class among the activity's fragments (the main screen's tabs). */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return (T) f;
        throw new AssertionError("no " + cls.getName());
    }

    /** The Find tab's list (opened by its tab button). */
    protected static RecyclerView findList(NewMainActivity main) {
        click(main.findViewById(R.id.index_find));
        SwipeRecyclerView list = fragment(main, RequireRoomFragment.class).getView().findViewById(R.id.rv_list);
        return list.getRecyclerView();
    }

    /** Taps the list's row that shows the text, once it is listed. */
    protected static void tapRow(RecyclerView rv, String text) {
        click(row(rv, text));
    }

    /** Taps the visible view under root that shows exactly the text. */
    protected static void clickText(View root, String text) {
        View v = withText(root, text);
        if (v == null) throw new AssertionError("no " + text + " in " + visibleTexts(root));
        click(v);
    }

    protected static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of the list whose texts include the text (after the list shows it). */
    protected static View row(RecyclerView rv, String text) {
        waitFor(() -> visibleTexts(rv).contains(text));
        for (int i = 0; i < rv.getChildCount(); i++) if (visibleTexts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        throw new AssertionError(text + " not in " + visibleTexts(rv));
    }

    /** The texts of the dialog shown last. */
    protected static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? new ArrayList<>() : visibleTexts(d.getWindow().getDecorView());
    }

    /** The view of the dialog shown last. */
    protected static View latestDialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The records of the user's collections (col: requirement, service, shop). */
    protected static List<JsonObject> favs(String phone, String col) {
        JsonObject u = user(phone);
        return server.store().find("fav", f -> Store.same(f.get("userId"), u.get("userId")) && col.equals(f.get("col").getAsString()));
    }

    /** Starts the activity of the intent as the system would, keeping its controller (to pause and resume it). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> start(Intent intent) {
        try {
            ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            idleFor(60);
            return c;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands an activity's result back to the one that asked for it, as the system does. */
    protected static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idleFor(60);
    }

    /** The content of the popup window shown last. */
    protected static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p == null || !p.isShowing()) throw new AssertionError("no popup showing");
        return p.getContentView();
    }

    /** Taps a row of a list as the user does (its adapter's view at that position). */
    protected static void tapItem(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idleFor(60);
    }

    /** Taps a child row of an expandable list (the row the adapter builds for it). */
    protected static void tapChild(ExpandableListView list, int group, int child) {
        list.getExpandableListAdapter().getChildView(group, child, false, null, list).performClick();
        idleFor(60);
    }

    protected static List<String> texts(Activity a) {
        return visibleTexts(a.getWindow().getDecorView());
    }

    protected static void click(View v) {
        v.performClick();
        idleFor(60);
    }

    /** Opens the next activity the program starts (waiting for it), checking its class. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> cls) {
        Intent i = awaitStarted(10000);
        if (!cls.getName().equals(i.getComponent().getClassName()))
            throw new AssertionError("expected " + cls.getName() + " but the program started " + i.getComponent().getClassName());
        return (T) open(i);
    }

    protected static void waitFor(java.util.function.BooleanSupplier cond) {
        idleUntil(cond, 10000);
    }

    /** Waits until the view shows all the texts; fails with what it shows. */
    protected static void waitForTexts(View v, String... want) {
        try {
            idleUntil(() -> visibleTexts(v).containsAll(java.util.Arrays.asList(want)), 10000);
        } catch (AssertionError e) {
            throw new AssertionError("wanted " + java.util.Arrays.toString(want) + " in " + visibleTexts(v));
        }
    }
}
