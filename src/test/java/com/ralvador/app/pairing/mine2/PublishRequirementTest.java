/*
 * Drives the requirement release form of investment mode, started from the release button of My
 * requirements. The product is picked on ChooseProductActivity, whose result intent is delivered
 * back to the form through Robolectric's shadow. Areas are picked on ChooseCityActivity, and the
 * form is checked for them after it has been paused and resumed. The seed helpers store a
 * published product for the user and a published service of another account, so the success screen
 * has a provider to recommend. The validation tests check the prompt toast and that no requirement
 * was stored.
 */
package com.ralvador.app.pairing.mine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.ChooseCityActivity;
import com.ralvador.app.pairing.old.activity.ChooseProductActivity;
import com.ralvador.app.pairing.old.activity.ReleaseOkActivity;
import com.ralvador.app.pairing.old.activity.ReleaseRequireActivity;
import com.ralvador.app.pairing.old.activity.RequireListActivity;

import org.junit.Test;

import java.util.List;

/** Publish a requirement (investment mode), from My requirements, and see the providers recommended. */
public class PublishRequirementTest extends MineTest {

    /** A published product of the user's catalogue. */
    static JsonObject product(JsonObject user, String name, String maker) {
        // reviewStatus 1 makes the product published, which is what the product chooser lists. The
        // caller's userId ties the product to that account, and the record returned by add is
        // passed back.
        JsonObject p = json("{\"reviewStatus\":1,\"productCategory\":1,\"regNo\":\"国药准字H20240001\","
                + "\"productAttribute\":[{\"id\":1,\"name\":\"处方药\"}]}");
        p.add("userId", user.get("userId"));
        p.addProperty("productName", name);
        p.addProperty("manufactor", maker);
        return add("product", "productId", p);
    }

    /** Another agent's published service, which the recommendations can show. */
    static void otherAgentsService(String phone, String shopName) {
        // The other account is signed in, in mode 1, so that user(phone) can find its record. The
        // account under test is opened afterwards by openMine.
        server.signIn(phone, PASSWORD, 1);
        JsonObject u = user(phone);
        JsonObject shop = shop(u, shopName);
        // Item 101 (全国性学术会议), a nationwide area and isMedicine 1 line up with the medicine product
        // and the service that the first test requests.
        JsonObject s = json("{\"serviceCategory\":1,\"serviceItem\":[{\"id\":101,\"name\":\"全国性学术会议\"}],"
                + "\"serviceArea\":[{\"id\":0,\"name\":\"全国\"}],\"isMedicine\":1,\"isEquipment\":0,\"reviewStatus\":1}");
        s.add("userId", u.get("userId"));
        s.add("shopId", shop.get("shopId"));
        add("service", "serviceId", s);
    }

    private static RequireListActivity myRequirements(MineTest t) {
        return t.fromHeader(R.id.miv_my_zhaoshang);
    }

    /** The form of a new requirement, from the button of My requirements. */
    private ReleaseRequireActivity releaseForm() {
        RequireListActivity list = myRequirements(this);
        // Clearing the intents started on the way to the list makes nextStarted return the form's
        // intent.
        drainStarted();
        click(list, R.id.btn_service_release);
        return open(nextStarted());
    }

    /** Chooses the product from the catalogue of published products, where it is the first row. */
    private static void chooseProduct(ReleaseRequireActivity release, String name) {
        drainStarted();
        click(release, R.id.la_choose_fwlb);
        // The form starts the chooser with this intent, so the same intent is needed to deliver
        // the chooser's result back.
        Intent chooseIntent = nextStarted();
        ChooseProductActivity choose = open(chooseIntent);
        awaitListed(choose.findViewById(R.id.ptrl_list), name);
        // Choosing the first row finishes the chooser. Its result intent is then delivered to the
        // form by receiveResult, and awaitText waits for the product name to show.
        click(rows(choose.findViewById(R.id.ptrl_list)).get(0).findViewById(R.id.tv_item_choose));
        assertTrue(choose.isFinishing());
        shadowOf(release).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        awaitText(release, name);
    }

    @Test
    public void publishedRequirementIsKeptAndProvidersAreRecommended() {
        // The other account's service must be stored before openMine signs in the account under
        // test.
        otherAgentsService("13806000110", "远航学术服务");
        openMine("13806000011", 2, u -> {
            shop(u, "华康制药");
            product(u, "阿莫西林胶囊", "华康制药");
        });
        ReleaseRequireActivity release = releaseForm();
        // The contact phone is filled in from the signed-in account.
        awaitText(release, "13806000011"); // the contact phone is the account's

        // the product, from the catalogue of published products
        chooseProduct(release, "阿莫西林胶囊");

        // the services wanted: all of 学术推广
        PopupWindow before = latestPopup();
        click(release, R.id.la_choose_fwxm);
        View services = awaitPopup(before);
        // checkGroup on group 0 ticks all of 学术推广, whose 全国性学术会议 item is checked in the stored
        // record.
        checkGroup(services, 0);
        click(services.findViewById(R.id.btn_ok));
        // the areas: 北京市 ▸ 北京市, chosen on the area screen and kept when it goes back
        ChooseCityActivity areas = clickTo(release, R.id.la_choose_area);
        android.widget.ListView provinces = areas.findViewById(R.id.exlistview);
        PopupWindow beforeCities = latestPopup();
        // Clicking the first province opens the city popup. Picking row 0 and confirming makes the
        // area screen count 1个地区.
        provinces.performItemClick(provinces.getAdapter().getView(0, null, provinces), 0, 0);
        View cities = awaitPopup(beforeCities);
        pickRow(cities, 0);
        click(cities.findViewById(R.id.btn_ok));
        assertTrue(texts(areas), texts(areas).contains("1个地区"));
        // Backing out finishes the area screen. The form is then paused and resumed through
        // Instrumentation, and only after that is it checked for the kept count.
        click(areas, R.id.content_back_img);
        assertTrue(areas.isFinishing());
        android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(release);
        in.callActivityOnResume(release);
        assertTrue(texts(release), texts(release).contains("1个地区"));

        ((CheckBox) release.findViewById(R.id.rb_req_1)).setChecked(false); // only 一般纳税人
        ((CheckBox) release.findViewById(R.id.rb_req_3)).setChecked(false);
        // A contact name must be typed, because without it the form refuses the submit.
        type(release, R.id.et_spmc, "王经理");
        type(release, R.id.et_service_fwjs, "三季度全国性学术会议推广");
        // Clearing started intents before the submit lets awaitStarted return the success screen's
        // intent, waiting up to 10000 ms.
        drainStarted();
        click(release, R.id.btn_release);

        ReleaseOkActivity ok = open(awaitStarted(10000));
        assertTrue(texts(ok), texts(ok).contains("提交成功"));
        // The recommended providers on the success screen include the other account's seeded shop.
        awaitListed(ok.findViewById(R.id.ptrl_list), "远航学术服务");
        assertTrue(release.isFinishing());
        List<JsonObject> kept = mine("requirement", user("13806000011"));
        assertEquals(1, kept.size());
        JsonObject r = kept.get(0);
        assertEquals("王经理", r.get("contact").getAsString());
        assertEquals("13806000011", r.get("contactPhone").getAsString());
        // The requirement stores only a productId, so the product name is looked up in the store
        // by that id.
        assertEquals("阿莫西林胶囊", store().first("product", p -> p.get("productId").equals(r.get("productId"))).get("productName").getAsString());
        assertTrue(r.get("requirementService").toString(), r.get("requirementService").toString().contains("全国性学术会议"));
        // taxesType keeps only id 2, the one box left ticked.
        assertEquals(2, arr(r, "taxesType").get(0).getAsJsonObject().get("id").getAsInt());
        JsonObject area = arr(r, "requirementArea").get(0).getAsJsonObject();
        // The area is stored as province id 110000 with a child list whose first entry is the
        // chosen city.
        assertEquals(110000, area.get("id").getAsInt());
        assertEquals("北京市", area.getAsJsonArray("child").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void aRequirementNeedsAProductAndAContact() {
        openMine("13806000012", 2, u -> shop(u, "华泰制药"));
        ReleaseRequireActivity release = releaseForm();
        // On an empty form, the submit stops at the product check first, and nothing is stored.
        click(release, R.id.btn_release);
        awaitToast("请选择涉及产品");
        assertTrue(mine("requirement", user("13806000012")).isEmpty());
    }

    @Test
    public void cancelledServicesAreNotKept() {
        openMine("13806000014", 2, u -> {
            shop(u, "华泰制药");
            product(u, "布洛芬缓释胶囊", "华泰制药");
        });
        ReleaseRequireActivity release = releaseForm();
        awaitText(release, "13806000014");
        chooseProduct(release, "布洛芬缓释胶囊");
        // 学术推广 ticked and cancelled, twice: no service is chosen
        for (int i = 0; i < 2; i++) {
            PopupWindow before = latestPopup();
            click(release, R.id.la_choose_fwxm);
            View services = awaitPopup(before);
            checkGroup(services, 0);
            // Each pass ticks the whole group and then cancels, so both passes must leave no
            // service chosen.
            click(services.findViewById(R.id.btn_cancel));
        }
        type(release, R.id.et_spmc, "王经理");
        click(release, R.id.btn_release);
        // The product and the contact are set, so the prompt that fires is the service one, which
        // shows the two cancelled ticks were dropped.
        awaitToast("请选择需求服务");
        assertTrue(mine("requirement", user("13806000014")).isEmpty());
    }

    @Test
    public void aCancelledAreaChoiceIsNotKept() {
        openMine("13806000013", 2, u -> shop(u, "华泰制药"));
        ReleaseRequireActivity release = releaseForm();
        awaitText(release, "13806000013");
        ChooseCityActivity areas = clickTo(release, R.id.la_choose_area);
        android.widget.ListView provinces = areas.findViewById(R.id.exlistview);
        PopupWindow beforeCities = latestPopup();
        provinces.performItemClick(provinces.getAdapter().getView(0, null, provinces), 0, 0);
        View cities = awaitPopup(beforeCities);
        pickRow(cities, 0);
        // Cancelling the city popup must discard the ticked city.
        click(cities.findViewById(R.id.btn_cancel));
        // the city ticked and then cancelled is not chosen, so the area screen still asks for one
        click(areas, R.id.content_right_img);
        awaitToast("请先选择地区");
    }
}
