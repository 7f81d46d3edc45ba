/*
 * Opens the user's own shop from the entity hub's confirm button and checks the preview screen. A
 * CBO account (userType 1) gets MyShopServiceDetailActivity, and a MAH account (userType 2) gets
 * MyShopRequireDetailActivity. The first test also seeds a shop description, qualifications and
 * two appraisals in the store, so the counts, praise rate and score can be checked, and then
 * follows on to ArchivesActivity.
 */
package com.ralvador.app.pairing.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.ArchivesActivity;
import com.ralvador.app.pairing.old.activity.MyShopRequireDetailActivity;
import com.ralvador.app.pairing.old.activity.MyShopServiceDetailActivity;

import org.junit.Test;

/** Preview my own shop from the entity hub, as others see it. */
public class PreviewShopTest extends MineTest {

    @Test
    public void anAgentPreviewsItsServiceShopAndItsArchive() {
        String phone = "13805000091";
        signedIn(phone, PASSWORD, 1);
        JsonObject entity = addEntity(phone, "预览服务商", 1);
        // The extra fields are added to the record addEntity already stored, so the app reads them
        // when the shop loads.
        entity.addProperty("shopDesc", "专业的推广服务");
        // the card's qualifications as the card form keeps them, and two appraisals of its orders (5 and 3 points)
        entity.add("qualifications", JsonParser.parseString("[{\"id\":1,\"name\":\"营业执照\",\"typeId\":1,\"title\":\"营业执照\"}]"));
        // Each appraisal gives the same points for quality, ability and attitude: 5 in one and 3
        // in the other. The screens then show a score of 4.0, which is (5+3)/2, and a praise rate
        // of 50%, which is one of the two.
        for (int points : new int[]{5, 3}) {
            JsonObject a = JsonParser.parseString("{\"shopName\":\"评价药业\",\"serviceName\":[\"学术推广\"],\"gmtCreate\":\"2025-04-11 10:00:00\"}").getAsJsonObject();
            a.addProperty("appraiseId", server.store().nextId());
            // Appraisals are tied to the shop by shopId.
            a.add("shopId", entity.get("shopId"));
            for (String f : new String[]{"qualityScore", "abilityScore", "attitudeScore"}) a.addProperty(f, points);
            server.store().add("appraise", a);
        }
        Activity shop = openFrom(openHub(phone, 1), R.id.tv_confirm);
        assertEquals(MyShopServiceDetailActivity.class, shop.getClass());
        idleUntil(() -> "预览服务商".equals(text(shop.getWindow().getDecorView(), R.id.tv_shop_name)), 10000);
        // Province and city are joined with a dot here and with a slash on the archive screen.
        assertEquals("北京市·北京市", text(shop.getWindow().getDecorView(), R.id.tv_shop_area));
        // services, sign-ups, praise rate and score
        assertEquals("0", text(shop.getWindow().getDecorView(), R.id.tv_count_requirement));
        assertEquals("0", text(shop.getWindow().getDecorView(), R.id.tv_count_signup));
        assertEquals("50%", text(shop.getWindow().getDecorView(), R.id.tv_count_service));
        assertEquals("4.0", text(shop.getWindow().getDecorView(), R.id.tv_count_accept));
        assertTrue(texts(shop), texts(shop).contains("服务项目"));
        // Following or signing one's own shop is refused with a toast, and no request to do it is
        // sent.
        click(shop, R.id.tv_follow);
        awaitToast("不能关注自己");
        click(shop, R.id.btn_release);
        awaitToast("不能跟自己签约");

        Activity archive = openFrom(shop, R.id.tv_files);
        assertEquals(ArchivesActivity.class, archive.getClass());
        idleUntil(() -> "北京市/北京市".equals(text(archive.getWindow().getDecorView(), R.id.tv_address)), 10000);
        assertEquals("50%", text(archive.getWindow().getDecorView(), R.id.tv1_3));
        assertEquals("4.0", text(archive.getWindow().getDecorView(), R.id.tv1_4));
        assertTrue(texts(archive), texts(archive).contains("营业执照"));
    }

    @Test
    public void anInvestorPreviewsItsRequirementShop() {
        String phone = "13805000092";
        // Signing in as userType 2 with a MAH entity leads the same hub button to the requirement
        // shop instead.
        signedIn(phone, PASSWORD, 2);
        addEntity(phone, "预览持有人", 2);
        Activity shop = openFrom(openHub(phone, 2), R.id.tv_confirm);
        assertEquals(MyShopRequireDetailActivity.class, shop.getClass());
        idleUntil(() -> texts(shop).contains("预览持有人"), 10000);
        assertEquals("0", text(shop.getWindow().getDecorView(), R.id.tv_count_requirement));
    }
}
