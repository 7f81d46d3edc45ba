/*
 * Seeds parks straight into the test server's store and drives the park service screens: the
 * province grid, a province's park list, a park's page, a phone call, booking a visit and the park
 * chooser. park() adds each park once by name, and parks() seeds two Guangdong parks and one
 * Jiangsu park, which matches the counts the province labels show. clickItem and itemTexts find
 * list or grid items by the text they show; ParkAdmissionTest reuses them, along with parkMain.
 */
package com.ralvador.app.pairing.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.BookVisitSuccessActivity;
import com.ralvador.app.pairing.old.activity.ChooseParkActivity;
import com.ralvador.app.pairing.old.activity.ParkAllListActivity;
import com.ralvador.app.pairing.old.activity.ParkListActivity;
import com.ralvador.app.pairing.old.activity.ParkListDetailActivity;
import com.ralvador.app.pairing.old.activity.ParkMainActivity;
import com.ralvador.app.pairing.server.Store;

import org.junit.Test;

import java.util.List;

/** Park services: parks by province, a park's page, a visit booked, a call to the park. */
public class ParkTest extends HomeTestBase {

    /** The park, as platform staff enter it (no screen of the app does); added once. */
    static JsonObject park(String name, String provinceId, String provinceName, String address, String phone) {
        // The name is the key, so repeated seeding in one run returns the stored entry rather than
        // a duplicate.
        JsonObject p = server.store().first("park", x -> name.equals(x.get("parkName").getAsString()));
        if (p != null) return p;
        p = new JsonObject();
        // The id comes from the store's counter; coverImage is derived from it, e.g.
        // files/park/<id>.png under the server URL.
        p.addProperty("parkId", server.store().nextId());
        p.addProperty("parkName", name);
        p.addProperty("provinceId", provinceId);
        p.addProperty("provinceName", provinceName);
        p.addProperty("coverImage", server.url() + "files/park/" + p.get("parkId").getAsString() + ".png");
        p.addProperty("address", address);
        p.addProperty("contactPhone", phone);
        p.addProperty("remarks", name + "聚集医药研发与营销服务企业，提供工商注册、财税代办等入驻服务。");
        p.addProperty("location", "23.10,113.36");
        // Parses a one-element JSON array holding the cover URL, so urls is a real array and not a
        // string.
        p.add("urls", json("{\"l\":[\"" + p.get("coverImage").getAsString() + "\"]}").get("l"));
        p.addProperty("providerQuantity", 12);
        server.store().add("park", p);
        return p;
    }

    static void parks() {
        park("广州国际生物岛园区", "440000", "广东省", "广州市黄埔区螺旋三路", "02088880001");
        park("深圳坪山生物医药园", "440000", "广东省", "深圳市坪山区锦绣东路", "075588880002");
        park("苏州生物医药产业园", "320000", "江苏省", "苏州市工业园区星湖街", "051288880003");
    }

    /** Clicks the item of a list or grid (AdapterView) whose views show the text. */
    static void clickItem(AdapterView<?> list, String text) {
        // Waits for at least one item, because adapters are filled after the screen's request
        // returns.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each position gets a fresh view from getView with no convertView, not the view on
            // screen, so clicks work only through what getView binds.
            android.view.View v = list.getAdapter().getView(i, null, list);
            if (visibleTexts(v).contains(text)) {
                // A child with its own click listener is preferred; performItemClick is used only
                // when none shows the text.
                android.view.View clickable = clickableWith(v, text);
                if (clickable != null) clickable.performClick();
                else list.performItemClick(v, i, i);
                idleFor(60);
                return;
            }
        }
        // A missing item fails the test at once instead of timing out later.
        throw new AssertionError("no " + text + " in the list");
    }

    /** The view under v that shows the text and takes clicks itself, or null. */
    private static android.view.View clickableWith(android.view.View v, String text) {
        // Depth-first and parent before children, so the outermost view that has listeners and
        // shows the text wins.
        if (v.hasOnClickListeners() && visibleTexts(v).contains(text)) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View c = clickableWith(((android.view.ViewGroup) v).getChildAt(i), text);
                if (c != null) return c;
            }
        return null;
    }

    static List<String> itemTexts(AdapterView<?> list) {
        List<String> out = new java.util.ArrayList<>();
        // Collects the texts of every position into one list, so a contains() check matches any
        // item.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(visibleTexts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    static ParkMainActivity parkMain(NewMainActivity main) {
        // The home screen shows one of two park tiles; tests signed in with a last argument of 1
        // wait for iv_yuanqu2, and those with 2 wait for iv_yuanqu.
        int tile = main.findViewById(R.id.iv_yuanqu2).isShown() ? R.id.iv_yuanqu2 : R.id.iv_yuanqu;
        click(main, tile);
        return next(ParkMainActivity.class);
    }

    @Test
    public void browseProvinceParksAndBookAVisit() {
        parks();
        JsonObject user = signedIn("13802000701", PWD, 1);
        NewMainActivity main = home();
        waitFor(() -> main.findViewById(R.id.iv_yuanqu2) != null && main.findViewById(R.id.iv_yuanqu2).isShown());
        ParkMainActivity parks = parkMain(main);
        AdapterView<?> grid = parks.findViewById(R.id.grid_view);
        // Each province entry carries its park count, and a separate entry opens all parks.
        waitFor(() -> grid.getAdapter() != null && itemTexts(grid).contains("广东省(2)"));
        assertTrue(itemTexts(grid).contains("江苏省(1)"));
        assertTrue(itemTexts(grid).contains("全部园区"));

        clickItem(grid, "广东省(2)");
        Intent byProvince = awaitStarted(5000);
        // The province list is opened with the province id in the extra named string.
        assertEquals("440000", byProvince.getStringExtra("string"));
        ParkListActivity list = open(byProvince);
        ListView lv = list.findViewById(R.id.list_view);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        assertTrue(itemTexts(lv).contains("深圳坪山生物医药园"));
        clickItem(lv, "广州国际生物岛园区");
        ParkListDetailActivity detail = next(ParkListDetailActivity.class);
        waitFor(() -> texts(detail).contains("广州国际生物岛园区"));
        assertTrue(texts(detail).contains("广州市黄埔区螺旋三路"));

        click(detail, R.id.la_park_phone);
        Intent dial = awaitStarted(5000);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's tel: URI carries the park's contactPhone unchanged.
        assertEquals("tel:02088880001", dial.getDataString());

        click(detail, R.id.tv_park_look);
        BookVisitSuccessActivity booked = next(BookVisitSuccessActivity.class);
        assertTrue(texts(booked).contains("请保持手机畅通，客服将尽快与您联系"));
        JsonObject park = server.store().first("park", x -> "广州国际生物岛园区".equals(x.get("parkName").getAsString()));
        // A booked visit is stored as a consult of type 1 for the user, whose id is the park's id.
        JsonObject visit = server.store().first("consult", c -> Store.same(c.get("userId"), user.get("userId"))
                && Store.same(c.get("consultType"), new JsonPrimitive(1)));
        assertEquals(park.get("parkId").getAsInt(), visit.get("id").getAsInt());
        assertEquals("园区入驻", visit.get("name").getAsString());
    }

    @Test
    public void aVisitNeedsAParkChosenFirst() {
        parks();
        JsonObject user = signedIn("13802000702", PWD, 2);
        NewMainActivity main = home();
        waitFor(() -> main.findViewById(R.id.iv_yuanqu) != null && main.findViewById(R.id.iv_yuanqu).isShown());
        ParkMainActivity parks = parkMain(main);

        // booking without a park asks for one
        click(parks, R.id.btn_save);
        Intent choose = awaitStarted(5000);
        assertEquals(ChooseParkActivity.class.getName(), choose.getComponent().getClassName());
        ChooseParkActivity chooser = open(choose);
        ListView provinces = chooser.findViewById(R.id.list_view);
        clickItem(provinces, "江苏省(1)");
        waitFor(chooser::isFinishing);
        // The chooser's result, handed back to the park screen, sets the chosen park in
        // tv_yq_type.
        returnResult(choose, chooser, parks);
        assertEquals("苏州生物医药产业园", ((TextView) parks.findViewById(R.id.tv_yq_type)).getText().toString());

        // btn_release dials the chosen park's contactPhone.
        click(parks, R.id.btn_release);
        Intent dial = awaitStarted(5000);
        assertEquals("tel:051288880003", dial.getDataString());
        click(parks, R.id.btn_save);
        next(BookVisitSuccessActivity.class);
        JsonObject park = server.store().first("park", x -> "苏州生物医药产业园".equals(x.get("parkName").getAsString()));
        // The booking is found by user and park id, because it is saved after the success screen
        // opens.
        waitFor(() -> server.store().first("consult", c -> Store.same(c.get("userId"), user.get("userId"))
                && Store.same(c.get("id"), park.get("parkId"))) != null);

        // all parks, by province
        AdapterView<?> grid = parks.findViewById(R.id.grid_view);
        clickItem(grid, "全部园区");
        ParkAllListActivity all = next(ParkAllListActivity.class);
        AdapterView<?> allGrid = all.findViewById(R.id.grid_view);
        waitFor(() -> allGrid.getAdapter() != null && itemTexts(allGrid).contains("江苏省(1)"));
        clickItem(allGrid, "江苏省(1)");
        // The all-parks grid opens the province list with the same province-id extra.
        assertEquals("320000", awaitStarted(5000).getStringExtra("string"));
    }
}
