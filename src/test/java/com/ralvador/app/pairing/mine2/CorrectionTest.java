/*
 * Tests correcting a published medical device: publishedDevice seeds a shop and a product with
 * reviewStatus 1, and correction walks My products to the published tab and taps the first row's
 * edit button, which opens the correction screen. Submitting stores a separate correction record
 * with reviewStatus 0 that points at the product through origProductId, and leaves the product
 * itself unchanged. The screen's second page lists the caller's corrections, and a row's detail
 * leads to an amending form.
 */
package com.ralvador.app.pairing.mine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.CorrectionActivity;
import com.ralvador.app.pairing.old.activity.EditProductErrorActivity;
import com.ralvador.app.pairing.old.activity.ProductErrorDetailActivity;
import com.ralvador.app.pairing.old.activity.ProductListActivity;
import com.ralvador.app.pairing.old.fragment.ProductCorrectionFragment;
import com.ralvador.app.pairing.old.fragment.ProductCorrectionListFragment;
import com.ralvador.app.pairing.old.fragment.ProductFragment;

import org.junit.Test;

import java.util.List;

/** Report a correction (纠错) of a published product, and follow it in the feedback list. */
public class CorrectionTest extends MineTest {

    /**
     * Seeds a device owned by u and returns the stored product, so callers can change it further
     * before the screens load.
     */
    private static JsonObject publishedDevice(JsonObject u) {
        shop(u, "康华医疗");
        JsonObject p = json("{\"reviewStatus\":1,\"productCategory\":2,\"productName\":\"一次性使用输液器\",\"regNo\":\"国械注准20243140001\","
                + "\"manufactor\":\"康华医疗\",\"productSpecsDesc\":\"20滴/ml\",\"productType\":[{\"id\":8,\"name\":\"第三类医疗器械\"}],"
                + "\"productAttribute\":[{\"id\":6,\"name\":\"医用耗材\"}],\"productDepartment\":[{\"id\":9,\"name\":\"普通外科\"}],"
                + "\"coverImage\":\"upload/set.png\",\"images\":[{\"url\":\"upload/set.png\",\"ossUrl\":\"upload/set.png\",\"sortValue\":0}]}");
        p.add("userId", u.get("userId"));
        return add("product", "productId", p);
    }

    private static CorrectionActivity correction(MineTest t) {
        ProductListActivity list = ProductsTest.myProducts(t);
        ProductFragment published = ProductsTest.tab(list, 1);
        awaitListed(published.getView(), "一次性使用输液器");
        // The assertion message is the row texts, so a failure shows what the list held instead of
        // the correction entry.
        assertTrue(listed(published.getView()), listed(published.getView()).contains("产品纠错"));
        // clickTo clicks the view and returns the activity it starts, here the correction screen.
        return clickTo(rows(published.getView()).get(0).findViewById(R.id.tv_item_edit));
    }

    @Test
    public void correctionIsSubmittedAndFollowed() {
        openMine("13806000041", 2, CorrectionTest::publishedDevice);
        CorrectionActivity correction = correction(this);
        assertTrue(texts(correction), texts(correction).contains("申请纠错"));
        awaitText(correction, "国械注准20243140001"); // the form holds the product as published
        type(correction, R.id.et_pzwh, "国械注准20243140009");
        click(correction, R.id.btn_release);
        awaitToast("纠错申请已提交");
        assertTrue(correction.isFinishing());

        // mine returns the records of the given kind owned by the user; one submit makes exactly
        // one correction.
        List<JsonObject> kept = mine("correction", user("13806000041"));
        assertEquals(1, kept.size());
        JsonObject c = kept.get(0);
        JsonObject product = mine("product", user("13806000041")).get(0);
        // The correction points back at the product through origProductId rather than replacing
        // it.
        assertEquals(product.get("productId"), c.get("origProductId"));
        assertEquals("国械注准20243140009", c.get("regNo").getAsString());
        assertEquals(0, c.get("reviewStatus").getAsInt()); // waits for the platform
        assertEquals("国械注准20243140001", product.get("regNo").getAsString()); // the product itself is unchanged

        // the feedback tab lists it as pending; its detail shows the correction
        CorrectionActivity again = correction(this);
        ((ViewPager) again.findViewById(R.id.vp)).setCurrentItem(1);
        idleFor(50);
        ProductCorrectionListFragment feedback = fragments(again, ProductCorrectionListFragment.class).get(0);
        awaitListed(feedback.getView(), "待处理");
        ProductErrorDetailActivity detail = clickTo(shownRow(feedback.getView(), 0));
        awaitText(detail, "国械注准20243140009");
    }

    @Test
    public void aDeviceWithoutAManagementClassOpensForCorrection() {
        // publishedDevice returns the stored product, so removing productType leaves a device with
        // no management class in the store.
        openMine("13806000044", 2, u -> publishedDevice(u).remove("productType"));
        CorrectionActivity correction = correction(this);
        awaitText(correction, "国械注准20243140001");
        assertTrue(fragments(correction, ProductCorrectionFragment.class).size() > 0);
    }

    @Test
    public void aCorrectionNeedsTheManufacturer() {
        openMine("13806000042", 2, CorrectionTest::publishedDevice);
        CorrectionActivity correction = correction(this);
        awaitText(correction, "康华医疗");
        assertTrue(fragments(correction, ProductCorrectionFragment.class).size() > 0);
        type(correction, R.id.et_sccj, "");
        click(correction, R.id.btn_release);
        awaitToast("请输入生产厂家");
        assertTrue(mine("correction", user("13806000042")).isEmpty());
    }

    @Test
    public void aCorrectionIsAmendedWithItsManagementClassAsItWas() {
        openMine("13806000043", 2, u -> {
            JsonObject product = publishedDevice(u);
            // The seeded correction copies the product, without its productId, with a different
            // regNo and reviewStatus 0, so it lists as pending.
            JsonObject c = product.deepCopy();
            c.remove("productId");
            c.addProperty("regNo", "国械注准20243140009");
            c.addProperty("reviewStatus", 0);
            c.add("origProductId", product.get("productId"));
            c.add("productImageList", c.get("images")); // the pictures as the correction's detail gives them
            add("correction", "productId", c);
        });
        CorrectionActivity correction = correction(this);
        ((ViewPager) correction.findViewById(R.id.vp)).setCurrentItem(1);
        idleFor(50);
        ProductCorrectionListFragment feedback = fragments(correction, ProductCorrectionListFragment.class).get(0);
        awaitListed(feedback.getView(), "待处理");
        ProductErrorDetailActivity detail = clickTo(shownRow(feedback.getView(), 0));
        awaitText(detail, "国械注准20243140009");
        EditProductErrorActivity edit = clickTo(detail, R.id.btn_release);
        awaitText(edit, "第三类医疗器械");

        // the management class is confirmed as it is, with no row tapped
        PopupWindow before = latestPopup();
        click(edit, R.id.la_choose_gllb);
        View kinds = awaitPopup(before);
        // OK is pressed with no row tapped; the label must still read the seeded class afterwards.
        click(kinds.findViewById(R.id.btn_ok));
        assertTrue(texts(edit), texts(edit).contains("第三类医疗器械"));
        type(edit, R.id.et_cpgg, "20滴/ml，带针");
        click(edit, R.id.btn_release);
        awaitToast("纠错申请已提交");
        // The store holds the seeded correction and the amended one, so the new one is picked out
        // by its changed specification.
        JsonObject sent = mine("correction", user("13806000043")).stream()
                .filter(r -> "20滴/ml，带针".equals(r.get("productSpecsDesc").getAsString())).findFirst().get();
        // The class sent is still id 8, the seeded 第三类医疗器械, though no row was chosen in the
        // picker.
        assertEquals(8, arr(sent, "productType").get(0).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void okInTheManagementCategoryPickerWithoutATapKeepsTheCategory() {
        openMine("13806000043", 2, CorrectionTest::publishedDevice);
        CorrectionActivity correction = correction(this);
        awaitText(correction, "第三类医疗器械");
        PopupWindow before = latestPopup();
        click(correction, R.id.la_choose_gllb);
        View picker = awaitPopup(before);
        click(picker.findViewById(R.id.btn_ok));
        // OK closes the picker, leaving the label showing the seeded class.
        assertFalse(latestPopup().isShowing());
        assertEquals("第三类医疗器械", ((TextView) correction.findViewById(R.id.tv_choose_gllb)).getText().toString());
        click(correction, R.id.btn_release);
        awaitToast("纠错申请已提交");
        JsonObject c = mine("correction", user("13806000043")).get(0);
        assertEquals(8, c.getAsJsonArray("productType").get(0).getAsJsonObject().get("id").getAsInt());
    }
}
