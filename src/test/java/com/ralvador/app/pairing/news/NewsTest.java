/*
 * Tests the News tab against the test server's store. news seeds a published item, and collected
 * checks the fav collection for a user's collect record of that item. The main screen is opened
 * after seeding; firstList then shows the News tab, waits for the first category's name and
 * returns the first RecyclerView inside the category pager. The tests follow an article, a video
 * item and a banner link into their detail screens, and check that collecting, uncollecting and
 * sharing reach the store or the share intent.
 */
package com.ralvador.app.pairing.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.ArticlesDetailActivity;
import com.ralvador.app.pairing.old.activity.NewsDetailsActivity;
import com.ralvador.app.pairing.old.fragment.NewsCenterFragment;
import com.ralvador.app.pairing.server.Store;
import com.ralvador.app.pairing.settings.SignedInTest;

import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Industry news — the News tab's categories and lists, an article, a video item, collect and share. */
public class NewsTest extends SignedInTest {

    /** A news item as the platform publishes it (the app only reads news); its id. */
    static int news(int category, int articleType, String title) {
        JsonObject n = new JsonObject();
        int id = server.store().nextId();
        n.addProperty("informationId", id);
        n.addProperty("articleType", articleType);
        n.addProperty("informationType", category);
        // The category number picks the shown name: 1 gives 政策法规, 2 gives 行业资讯, and any other
        // value gives 学术动态.
        n.addProperty("informationTypeName", category == 1 ? "政策法规" : category == 2 ? "行业资讯" : "学术动态");
        n.addProperty("title", title);
        // The browse count of 12 feeds the row text 政策法规 • 12人浏览 checked in the first test.
        n.addProperty("browseQuantity", 12);
        n.addProperty("informationSource", "医药观察");
        n.addProperty("gmtCreate", "2024-05-06 10:00:00");
        // The body wraps the title, so tests can look for the title followed by 的正文 in the WebView
        // and on the share page.
        n.addProperty("content", "<p>" + title + "的正文</p>");
        // Only articleType 2 gets a video path; the video test seeds this type.
        if (articleType == 2) n.addProperty("videoPath", server.url() + "files/news.mp4");
        server.store().add("news", n);
        return id;
    }

    static boolean collected(String phone, int id) {
        JsonObject u = user(phone);
        // Needs all three to match: the user's userId, col set to news, and the item's id.
        return server.store().first("fav", f -> Store.same(f.get("userId"), u.get("userId"))
                && "news".equals(f.get("col").getAsString()) && f.get("id").getAsInt() == id) != null;
    }

    /** The News tab's list of the first category. */
    static RecyclerView firstList(NewMainActivity main) {
        showTab(main, R.id.index_news);
        NewsCenterFragment center = fragment(main, NewsCenterFragment.class);
        idleUntil(() -> visibleTexts(center.getView()).contains("政策法规"), 5000);
        // Takes the first RecyclerView found under the pager as the first category's list.
        return find(center.getView().findViewById(R.id.vp_rank), RecyclerView.class);
    }

    @Test
    public void anArticleOfTheFirstCategoryOpensAndIsCollected() {
        int id = news(1, 1, "集采政策解读一");
        NewMainActivity main = mainScreen("13804000031", 1);
        RecyclerView list = firstList(main);
        assertTrue(visibleTexts(row(list, "集采政策解读一")).contains("政策法规 • 12人浏览"));
        Intent i = click(row(list, "集采政策解读一"));
        assertEquals(ArticlesDetailActivity.class.getName(), className(i));
        // The detail intent carries the item's id as its int extra.
        assertEquals(id, i.getIntExtra("int", 0));

        ArticlesDetailActivity a = open(i);
        awaitText(a, "集采政策解读一");
        assertTrue(visibleTexts(a.getWindow().getDecorView()).contains("医药观察"));
        // The article body is checked in the data last passed to the WebView's
        // loadDataWithBaseURL.
        assertTrue(shadowOf((android.webkit.WebView) a.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("集采政策解读一的正文"));
        CheckBox collect = a.findViewById(R.id.cb_collection);
        // Checking the box starts the collect request; the store is checked only after the success
        // toast.
        collect.setChecked(true);
        awaitToast("收藏成功");
        assertTrue(collected("13804000031", id));
        collect.setChecked(false);
        awaitToast("取消成功");
        assertTrue(!collected("13804000031", id));
    }

    @Test
    public void aVideoItemShowsItsDetailAndRelatedNewsAndIsCollectedAndShared() throws Exception {
        int id = news(1, 2, "学术会议视频回顾");
        news(1, 1, "同类资讯二");
        NewMainActivity main = mainScreen("13804000032", 1);
        Intent i = click(row(firstList(main), "学术会议视频回顾"));
        // articleType 2 opens NewsDetailsActivity, while the plain article in the first test opens
        // ArticlesDetailActivity.
        assertEquals(NewsDetailsActivity.class.getName(), className(i));
        NewsDetailsActivity d = open(i);
        // The line joins the publish time and the source with five spaces.
        awaitText(d, "2024-05-06 10:00:00     来源：医药观察");
        assertEquals("学术会议视频回顾", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        // the news of the same category below it
        row(find(d.findViewById(R.id.fl_container), RecyclerView.class), "同类资讯二");

        TextView collect = d.findViewById(R.id.tv_collect);
        tap(collect);
        // Waits up to 5000 ms for the collect state to show before the store is checked.
        idleUntil(collect::isSelected, 5000);
        assertTrue(collected("13804000032", id));
        tap(collect);
        idleUntil(() -> !collect.isSelected(), 5000);
        assertTrue(!collected("13804000032", id));

        tap(d, R.id.tv_share);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the share board leads to a system chooser, whose wrapped send intent is read
        // from EXTRA_INTENT.
        shadowOf(board).clickOnItem(0);
        Intent chooser = awaitStarted(5000);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("学术会议视频回顾"));
        // the link names the item, and its page shows the item's title and text
        String link = text.substring(text.lastIndexOf('\n') + 1);
        assertEquals(server.url() + "share/news/" + id, link);
        // The page is fetched from the test server and read as UTF-8, to show that the link
        // resolves to this item.
        try (java.io.InputStream in = new java.net.URL(link).openStream()) {
            String page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<h1>学术会议视频回顾</h1>") && page.contains("学术会议视频回顾的正文"));
        }
    }

    @Test
    public void aSearchNarrowsTheListsAndABannerOpensItsArticle() {
        news(1, 1, "医保目录调整");
        // Only this category-1 title contains the search word 审评, so the search must drop the
        // other one.
        news(1, 1, "创新药审评提速");
        // A category-2 article is used, so the banner leads to an item outside the first list.
        int id = news(2, 1, "轮播专题文章");
        JsonObject banner = new JsonObject();
        banner.addProperty("coverImage", server.url() + "files/banner.png");
        banner.addProperty("url", "iyxc://information?id=" + id);
        server.store().add("banner", banner);
        NewMainActivity main = mainScreen("13804000033", 1);
        RecyclerView list = firstList(main);
        row(list, "医保目录调整");
        NewsCenterFragment center = fragment(main, NewsCenterFragment.class);
        EditText keywords = center.getView().findViewById(R.id.et_keywords);
        assertEquals("搜索新闻", String.valueOf(keywords.getHint()));
        pressSearch(keywords, "审评");
        // Waits until the non-matching title leaves the list, then checks that the match stays.
        idleUntil(() -> !visibleTexts(list).contains("医保目录调整"), 5000);
        row(list, "创新药审评提速");

        Banner b = center.getView().findViewById(R.id.banner);
        // Waits until the banner's adapter holds at least one real item before tapping its first
        // ImageView.
        idleUntil(() -> b.getAdapter() != null && b.getAdapter().getRealCount() > 0, 5000);
        Intent i = click(find(b, ImageView.class));
        assertEquals(ArticlesDetailActivity.class.getName(), className(i));
        assertEquals(id, i.getIntExtra("int", 0));
    }
}
