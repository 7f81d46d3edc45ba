/*
 * Drives the product screens of investment mode through Robolectric, using the MineTest helpers to
 * sign in, seed records, click views and wait for popups, toasts and started screens. Each test
 * opens an account in mode 2 with a seeded shop and reaches the product list through the My
 * requirements screen. From there it either fills the release form or opens a seeded draft
 * (reviewStatus 4) from the draft tab. After the submit it reads the stored product back with
 * mine() and checks its fields. In the publish case it also hands the release screen's result to
 * the list and refreshes the published tab, to find and open the new row.
 */
package com.ralvador.app.pairing.mine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.CoverImageProductActivity;
import com.ralvador.app.pairing.old.activity.EditProductActivity;
import com.ralvador.app.pairing.old.activity.ProductDetailActivity;
import com.ralvador.app.pairing.old.activity.ProductListActivity;
import com.ralvador.app.pairing.old.activity.ReleaseProductActivity;
import com.ralvador.app.pairing.old.activity.RequireListActivity;
import com.ralvador.app.pairing.old.fragment.ProductFragment;

import org.junit.Test;

import java.util.List;

/** My products (investment mode): publish one with its pictures, find it in the list, view it, edit a draft. */
public class ProductsTest extends MineTest {

    /**
     * The product list sits one step below My requirements: the header tile opens
     * RequireListActivity, and its tv_mine_product link opens the list. Taking the MineTest as a
     * parameter lets a static helper call the instance method fromHeader.
     */
    static ProductListActivity myProducts(MineTest t) {
        RequireListActivity requirements = t.fromHeader(R.id.miv_my_zhaoshang);
        return clickTo(requirements, R.id.tv_mine_product);
    }

    /**
     * Picks the pager fragment whose getType() matches, such as 1 for the published tab and 4 for
     * drafts below. get() throws if no fragment of that type exists yet, so the draft tests move
     * the pager to page 4 and idle before calling it.
     */
    static ProductFragment tab(ProductListActivity list, int type) {
        return fragments(list, ProductFragment.class).stream().filter(f -> f.getType() == type).findFirst().get();
    }

    /**
     * The popup that was newest before the click is remembered, so that awaitPopup waits for a
     * newer one rather than returning a popup left from an earlier choice.
     */
    private static View choose(Activity a, int row) {
        PopupWindow before = latestPopup();
        click(a, row);
        return awaitPopup(before);
    }

    /** The product's picture, picked from the gallery on the cover screen and uploaded. */
    private static void cover(ReleaseProductActivity release, String name, int color) {
        // Clears intents started earlier, so that openForResult works with the cover screen
        // started by the click below.
        drainStarted();
        click(release, R.id.la_image_fmt);
        openForResult(release, (CoverImageProductActivity cover) -> {
            // The lambda runs against the opened cover screen, and any exception inside it is
            // rethrown as an AssertionError so that it fails the test.
            try {
                drainStarted();
                click(cover, R.id.img_add);
                pickPicture(picture(name, color));
                // After one picture is picked, the counter must read 1 before btn_ok confirms the
                // cover screen.
                assertEquals("1", ((android.widget.TextView) cover.findViewById(R.id.tv_img_size)).getText().toString());
                click(cover, R.id.btn_ok);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void publishedProductIsListedAndShown() throws Exception {
        // Mode 2 is the investment mode of the class comment, and the lambda seeds a shop for the
        // new account before its screens open.
        openMine("13806000031", 2, u -> shop(u, "康华医疗"));
        ProductListActivity list = myProducts(this);
        drainStarted();
        click(list, R.id.btn_service_release);
        // The release intent is kept because the list later receives the release screen's result
        // against this same intent.
        Intent releaseIntent = nextStarted();
        ReleaseProductActivity release = open(releaseIntent);

        // Choosing category row 1 switches the number field's label to the registration and filing
        // wording checked on the next lines.
        click(release, R.id.la_choose_cplx);
        chooseOption(1); // 医疗器械
        assertTrue(texts(release), texts(release).contains("注册号/备案号"));
        type(release, R.id.et_cpmc, "一次性使用输液器");
        type(release, R.id.et_pzwh, "国械注准20243140001");
        type(release, R.id.et_sccj, "康华医疗");
        type(release, R.id.et_cpgg, "20滴/ml");
        type(release, R.id.et_service_fwjs, "带针，无菌");

        cover(release, "infusion-set", Color.BLUE);
        // Back on the form, the picture counter reads 1/5 after one cover picture.
        assertTrue(texts(release), texts(release).contains("1/5"));

        View kinds = choose(release, R.id.la_choose_gllb);
        pickRow(kinds, 2); // 第三类医疗器械
        click(kinds.findViewById(R.id.btn_ok));
        View attributes = choose(release, R.id.la_choose_ypsx);
        pickRow(attributes, 0); // 医用耗材
        click(attributes.findViewById(R.id.btn_ok));
        View departments = choose(release, R.id.la_choose_sjks);
        checkGroup(departments, 1); // 外科
        click(departments.findViewById(R.id.btn_ok));
        // The submit shows the success toast and finishes the release screen, which both lines
        // below wait for or check.
        click(release, R.id.btn_release);
        awaitToast("提交成功");
        assertTrue(release.isFinishing());

        // Exactly one product is stored for the account. productCategory 2 follows from category
        // row 1, and kind row 2 is expected to be stored with id 8.
        List<JsonObject> kept = mine("product", user("13806000031"));
        assertEquals(1, kept.size());
        JsonObject p = kept.get(0);
        assertEquals(1, p.get("reviewStatus").getAsInt()); // published (the stand-in reviews at once)
        assertEquals(2, p.get("productCategory").getAsInt());
        assertEquals("国械注准20243140001", p.get("regNo").getAsString());
        assertEquals(8, arr(p, "productType").get(0).getAsJsonObject().get("id").getAsInt());
        // The cover image is stored as an upload/ path, which shows that the picture went through
        // the upload step.
        assertTrue(p.get("coverImage").getAsString().startsWith("upload/"));

        // back on the list: the release screen's result, then the 已发布 tab pulled to refresh
        shadowOf(list).receiveResult(releaseIntent, Activity.RESULT_OK, shadowOf(release).getResultIntent());
        // The published tab holds rows only after onRefresh. Its first row then opens the detail
        // screen, which must show both the name and the maker.
        ProductFragment published = tab(list, 1);
        published.onRefresh();
        awaitListed(published.getView(), "一次性使用输液器");
        ProductDetailActivity detail = clickTo(shownRow(published.getView(), 0));
        awaitText(detail, "一次性使用输液器");
        assertTrue(texts(detail), texts(detail).contains("康华医疗"));
    }

    @Test
    public void aMedicineIsPublishedWithItsDosageFormAndCategory() throws Exception {
        openMine("13806000033", 2, u -> shop(u, "华康制药"));
        ProductListActivity list = myProducts(this);
        // The release screen is opened directly with clickTo, because this test never feeds its
        // result back to the list.
        ReleaseProductActivity release = clickTo(list, R.id.btn_service_release);
        assertTrue(texts(release), texts(release).contains("批准文号")); // 药品 is the first category
        type(release, R.id.et_cpmc, "阿莫西林胶囊");
        type(release, R.id.et_spmc, "阿莫仙");
        type(release, R.id.et_pzwh, "国药准字H20240001");
        type(release, R.id.et_sccj, "华康制药");
        type(release, R.id.et_cpgg, "0.25g*24粒");
        cover(release, "capsule", Color.RED);
        View forms = choose(release, R.id.la_choose_ypyj);
        // tapChild takes a group index and a child index, here child 1 of group 0.
        tapChild(forms, 0, 1); // 固体制剂 ▸ 胶囊剂
        click(forms.findViewById(R.id.btn_ok));
        View attributes = choose(release, R.id.la_choose_ypsx);
        pickRow(attributes, 0); // 处方药
        click(attributes.findViewById(R.id.btn_ok));
        View categories = choose(release, R.id.la_choose_yplb);
        tapChild(categories, 0, 0); // 化学药 ▸ 抗感染药物
        click(categories.findViewById(R.id.btn_ok));
        View departments = choose(release, R.id.la_choose_sjks);
        checkGroup(departments, 0); // 内科
        click(departments.findViewById(R.id.btn_ok));
        // The confirmed dosage form shows on the form at once.
        assertTrue(texts(release), texts(release).contains("胶囊剂"));
        click(release, R.id.btn_release);
        awaitToast("提交成功");
        // productCategory 1 is the first category, which the form starts on. Both productType and
        // medicineCategory are expected to hold id 2 for the children tapped.
        JsonObject p = mine("product", user("13806000033")).get(0);
        assertEquals(1, p.get("productCategory").getAsInt());
        assertEquals("阿莫仙", p.get("goodsName").getAsString());
        assertEquals(2, arr(p, "productType").get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals(2, arr(p, "medicineCategory").get(0).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void draftIsEditedAndPublished() {
        openMine("13806000032", 2, u -> {
            shop(u, "华康制药");
            // reviewStatus 4 puts the seeded product under the draft tab. It already carries a
            // name, number, maker, specification, kinds and pictures, so only the specification is
            // edited.
            JsonObject p = json("{\"reviewStatus\":4,\"productCategory\":2,\"productName\":\"医用外科口罩\",\"regNo\":\"豫械注准20232140002\","
                    + "\"manufactor\":\"华康制药\",\"productSpecsDesc\":\"50只/盒\",\"productType\":[{\"id\":7,\"name\":\"第二类医疗器械\"}],"
                    + "\"productAttribute\":[{\"id\":6,\"name\":\"医用耗材\"}],\"productDepartment\":[{\"id\":9,\"name\":\"普通外科\"}],"
                    + "\"coverImage\":\"upload/mask.png\",\"images\":[{\"url\":\"upload/mask.png\",\"ossUrl\":\"upload/mask.png\",\"sortValue\":0}]}");
            p.add("userId", u.get("userId"));
            add("product", "productId", p);
        });
        ProductListActivity list = myProducts(this);
        ((androidx.viewpager.widget.ViewPager) list.findViewById(R.id.vp)).setCurrentItem(4); // the 草稿 tab
        // Idling lets the pager create and load the draft fragment before tab() looks it up.
        idleFor(50);
        ProductFragment drafts = tab(list, 4);
        awaitListed(drafts.getView(), "医用外科口罩");
        EditProductActivity edit = clickTo(rows(drafts.getView()).get(0).findViewById(R.id.tv_item_edit));
        awaitText(edit, "50只/盒");

        // a published product needs its specification
        type(edit, R.id.et_cpgg, "");
        // An empty specification blocks the submit with the specification prompt. Retyping it lets
        // the same button submit.
        click(edit, R.id.btn_release);
        awaitToast("请输入产品规格");
        type(edit, R.id.et_cpgg, "100只/盒");
        click(edit, R.id.btn_release);
        awaitToast("提交成功");
        // The submitted draft keeps the new specification, and its reviewStatus moves from 4 to 1.
        JsonObject p = mine("product", user("13806000032")).get(0);
        assertEquals("100只/盒", p.get("productSpecsDesc").getAsString());
        assertEquals(1, p.get("reviewStatus").getAsInt());
    }

    @Test
    public void aCancelledPickIsNotPublished() {
        openMine("13806000034", 2, u -> {
            shop(u, "华康制药");
            // The seeded draft already holds dosage form id 2 and category id 2, which the final
            // assertions expect to remain.
            JsonObject p = json("{\"reviewStatus\":4,\"productCategory\":1,\"productName\":\"阿莫西林胶囊\",\"goodsName\":\"阿莫仙\",\"regNo\":\"国药准字H20240001\","
                    + "\"manufactor\":\"华康制药\",\"productSpecsDesc\":\"0.25g*24粒\",\"productType\":[{\"id\":2,\"name\":\"胶囊剂\"}],"
                    + "\"medicineCategory\":[{\"id\":2,\"name\":\"抗感染药物\"}],\"productAttribute\":[{\"id\":1,\"name\":\"处方药\"}],"
                    + "\"productDepartment\":[{\"id\":3,\"name\":\"呼吸内科\"}],"
                    + "\"coverImage\":\"upload/capsule.png\",\"images\":[{\"url\":\"upload/capsule.png\",\"ossUrl\":\"upload/capsule.png\",\"sortValue\":0}]}");
            p.add("userId", u.get("userId"));
            add("product", "productId", p);
        });
        ProductListActivity list = myProducts(this);
        ((androidx.viewpager.widget.ViewPager) list.findViewById(R.id.vp)).setCurrentItem(4); // the 草稿 tab
        idleFor(50);
        ProductFragment drafts = tab(list, 4);
        awaitListed(drafts.getView(), "阿莫西林胶囊");
        EditProductActivity edit = clickTo(rows(drafts.getView()).get(0).findViewById(R.id.tv_item_edit));
        awaitText(edit, "胶囊剂");

        // another dosage form and category are tapped, then cancelled; each popup is opened again and confirmed as it is
        View forms = choose(edit, R.id.la_choose_ypyj);
        // Group 1, child 0 is tapped only to be cancelled. Reopening and confirming without a tap
        // must keep the seeded form.
        tapChild(forms, 1, 0); // 液体制剂 ▸ 注射剂
        click(forms.findViewById(R.id.btn_cancel));
        forms = choose(edit, R.id.la_choose_ypyj);
        click(forms.findViewById(R.id.btn_ok));
        View categories = choose(edit, R.id.la_choose_yplb);
        tapChild(categories, 1, 0); // 中成药 ▸ 内科用药
        click(categories.findViewById(R.id.btn_cancel));
        categories = choose(edit, R.id.la_choose_yplb);
        click(categories.findViewById(R.id.btn_ok));
        // The form still names the seeded dosage form and category after both cancels.
        assertTrue(texts(edit), texts(edit).contains("胶囊剂"));
        assertTrue(texts(edit), texts(edit).contains("抗感染药物"));

        click(edit, R.id.btn_release);
        awaitToast("提交成功");
        JsonObject p = mine("product", user("13806000034")).get(0);
        // The stored ids are still 2, the seeded choices, and not the children that were tapped
        // and cancelled.
        assertEquals(2, arr(p, "productType").get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals(2, arr(p, "medicineCategory").get(0).getAsJsonObject().get("id").getAsInt());
    }
}
