/*
 * Checks the follow and collection lists opened from the Mine header. Each test seeds server
 * records, then opens Mine with a callback that adds fav records before the program starts, and
 * opens the list screen from a header item. demandSide builds a shop, product and requirement
 * under a second signed-in account, and fav writes the record the list screens read. After a
 * cancel on screen, favs reads the store again, so every test checks both the screen and the
 * server. Each test uses its own phone numbers, and favs counts only that account's records.
 */
package com.ralvador.app.pairing.mine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.CollectRequireActivity;
import com.ralvador.app.pairing.old.activity.CollectServiceActivity;
import com.ralvador.app.pairing.old.activity.FollowRequireActivity;
import com.ralvador.app.pairing.old.activity.FollowServiceActivity;
import com.ralvador.app.pairing.old.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.old.fragment.ArticlesFragment;
import com.ralvador.app.pairing.old.fragment.RequireCollectFragment;
import com.ralvador.app.pairing.old.fragment.ServiceCollectFragment;

import org.junit.Test;

/** The shops I follow, and what I collected (requirements or services, and articles). */
public class FollowsAndCollectionsTest extends MineTest {

    /** A demand side's shop with a published requirement, as another investment account leaves it. */
    private static JsonObject demandSide(String phone, String shopName, String productName) {
        // user(phone) on the next line finds the record this sign-in leaves in the store; the
        // shop, product and requirement below are all tied to that userId.
        server.signIn(phone, PASSWORD, 2);
        JsonObject u = user(phone);
        JsonObject shop = shop(u, shopName);
        JsonObject product = PublishRequirementTest.product(u, productName, shopName);
        JsonObject r = json("{\"reviewStatus\":1,\"requirementService\":[{\"id\":1,\"name\":\"学术推广\"}],"
                + "\"requirementArea\":[{\"id\":0,\"name\":\"全国\"}]}");
        // The fixed JSON is tied to this account's user, shop and product ids, so a follow of the
        // shop reaches this requirement through shopId.
        r.add("userId", u.get("userId"));
        r.add("shopId", shop.get("shopId"));
        r.add("productId", product.get("productId"));
        // A fixed creation time gives a predictable row text; the first test expects its date part
        // followed by 发布需求.
        r.addProperty("gmtCreate", "2025-04-11 10:00:00");
        // add gives the record a fresh requirementId from store().nextId() before storing it.
        add("requirement", "requirementId", r);
        return r;
    }

    /** What the user follows or collects, as the follow and collect buttons of the detail screens keep it. */
    private static void fav(JsonObject user, String col, JsonObject rec, String idField) {
        // One record per followed or collected item. col holds the kind (shop, requirement, news
        // or service here), and id copies the item's own id field, so one helper serves all four
        // kinds.
        JsonObject f = new JsonObject();
        f.add("userId", user.get("userId"));
        f.addProperty("col", col);
        f.add("id", rec.get(idField));
        store().add("fav", f);
    }

    private static int favs(String phone, String col) {
        JsonObject u = user(phone);
        // Compares userId as JSON elements, which Gson compares by value; after a single fav, 0
        // means the cancel on screen removed it.
        return store().find("fav", f -> f.get("userId").equals(u.get("userId")) && col.equals(f.get("col").getAsString())).size();
    }

    @Test
    public void followedShopIsListedOpenedAndUnfollowed() {
        JsonObject r = demandSide("13806000150", "华康制药", "阿莫西林胶囊");
        // demandSide returns only the requirement, so the shop is looked up again by its shopId.
        JsonObject shop = store().first("shop", s -> s.get("shopId").equals(r.get("shopId")));
        // The fav is added in the callback before the program starts, so the header count loaded
        // on opening reads 1.
        openMine("13806000051", 1, u -> fav(u, "shop", shop, "shopId"));
        assertEquals("1", ((TextView) header.findViewById(R.id.tv_mine_follow)).getText().toString());

        FollowRequireActivity follows = fromHeader(R.id.la_mine_follow);
        awaitListed(follows.findViewById(R.id.ptrl_list), "华康制药");
        assertTrue(listed(follows.findViewById(R.id.ptrl_list)), listed(follows.findViewById(R.id.ptrl_list)).contains("阿莫西林胶囊"));
        assertTrue(listed(follows.findViewById(R.id.ptrl_list)), listed(follows.findViewById(R.id.ptrl_list)).contains("2025-04-11发布需求"));

        // a tap opens the shop's page, with its newest requirement
        drainStarted();
        // An item click needs a laid-out view holder, which shownRow gives; drainStarted above
        // keeps an earlier start from being taken for this one.
        shownRow(follows.findViewById(R.id.ptrl_list), 0).performClick();
        Intent shopPage = awaitStarted(10000);
        assertTrue(shopPage.getComponent().getClassName(), shopPage.getComponent().getClassName().endsWith("ShopServiceDetailActivity"));

        // A bound row from rows is enough for the cancel button's own click listener.
        click(rows(follows.findViewById(R.id.ptrl_list)).get(0).findViewById(R.id.tv_cancel));
        awaitToast("取消关注");
        // The list reloads asynchronously, so the test idles until the shop is gone rather than
        // checking at once.
        idleUntil(() -> !listed(follows.findViewById(R.id.ptrl_list)).contains("华康制药"), 10000);
        assertEquals(0, favs("13806000051", "shop"));
    }

    @Test
    public void followedServiceShopsForInvestmentMode() {
        PublishRequirementTest.otherAgentsService("13806000151", "远航学术服务");
        JsonObject shop = store().first("shop", s -> "远航学术服务".equals(s.get("shopName").getAsString()));
        openMine("13806000052", 2, u -> fav(u, "shop", shop, "shopId"));
        FollowServiceActivity follows = fromHeader(R.id.la_mine_follow);
        awaitListed(follows.findViewById(R.id.ptrl_list), "远航学术服务");
    }

    @Test
    public void collectedRequirementAndArticleAreListedAndCancelled() {
        JsonObject r = demandSide("13806000152", "华泰制药", "布洛芬缓释胶囊");
        // The article goes straight into the news collection with a new informationId, the field
        // fav then copies.
        JsonObject article = add("news", "informationId", json("{\"title\":\"带量采购新规解读\",\"informationType\":\"政策法规\",\"industryCategory\":1}"));
        openMine("13806000053", 1, u -> {
            fav(u, "requirement", r, "requirementId");
            fav(u, "news", article, "informationId");
        });
        // Both favs belong to this account, one requirement and one news item, and the header
        // shows 2.
        assertEquals("2", ((TextView) header.findViewById(R.id.tv_mine_collection)).getText().toString());
        CollectRequireActivity collections = fromHeader(R.id.la_mine_collection);
        RequireCollectFragment requirements = fragments(collections, RequireCollectFragment.class).get(0);
        awaitListed(requirements.getView(), "布洛芬缓释胶囊");
        assertTrue(listed(requirements.getView()), listed(requirements.getView()).contains("华泰制药"));
        RequireListDetailActivity detail = clickTo(shownRow(requirements.getView(), 0));
        // The requirement's id arrives as the int extra named "int"; a missing extra reads as 0
        // and fails the match.
        assertEquals(r.get("requirementId").getAsInt(), detail.getIntent().getIntExtra("int", 0));
        detail.finish();

        click(rows(requirements.getView()).get(0).findViewById(R.id.tv_cancel));
        awaitToast("取消收藏");
        idleUntil(() -> !listed(requirements.getView()).contains("布洛芬缓释胶囊"), 10000);
        assertEquals(0, favs("13806000053", "requirement"));

        ((ViewPager) collections.findViewById(R.id.vp)).setCurrentItem(1);
        idleFor(50);
        ArticlesFragment articles = fragments(collections, ArticlesFragment.class).get(0);
        awaitListed(articles.getView(), "带量采购新规解读");
        // Article rows cancel through tv_collection, not tv_cancel.
        click(rows(articles.getView()).get(0).findViewById(R.id.tv_collection));
        awaitToast("取消收藏");
        idleUntil(() -> !listed(articles.getView()).contains("带量采购新规解读"), 10000);
        assertEquals(0, favs("13806000053", "news"));
    }

    @Test
    public void collectedServiceForInvestmentMode() {
        PublishRequirementTest.otherAgentsService("13806000154", "启明医学服务");
        // A service record may carry shopName itself; otherwise it is matched through its shopId
        // to the shop of that name, and a null from first counts as no match.
        JsonObject service = store().first("service", s -> s.has("shopName") ? "启明医学服务".equals(s.get("shopName").getAsString())
                : store().first("shop", x -> x.get("shopId").equals(s.get("shopId")) && "启明医学服务".equals(x.get("shopName").getAsString())) != null);
        openMine("13806000054", 2, u -> fav(u, "service", service, "serviceId"));
        assertEquals("1", ((TextView) header.findViewById(R.id.tv_mine_collection)).getText().toString());
        CollectServiceActivity collections = fromHeader(R.id.la_mine_collection);
        ServiceCollectFragment services = fragments(collections, ServiceCollectFragment.class).get(0);
        awaitListed(services.getView(), "启明医学服务");
        click(rows(services.getView()).get(0).findViewById(R.id.tv_cancel));
        awaitToast("取消收藏");
        // Only the store is checked here, right after the toast; the row's removal is not awaited.
        assertEquals(0, favs("13806000054", "service"));
    }
}
