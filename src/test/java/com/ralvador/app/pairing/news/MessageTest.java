/*
 * Covers the message center and the system messages against the test server's store. notice seeds
 * an unread record in the notice collection, and noticeById and read fetch it again so a test can
 * see the read flag the app sets. tabList and typeList find one tab's list after letting the pager
 * or fragments settle, and messageCenter reaches the center from the Mine tab's message icon. In
 * these tests, type 5 notices appear under the private-letter tab and the other types under
 * notices.
 */
package com.ralvador.app.pairing.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.newest.ui.activity.SystemMessageActivity;
import com.ralvador.app.pairing.newest.ui.fragment.ChatFragment;
import com.ralvador.app.pairing.old.activity.ArticlesDetailActivity;
import com.ralvador.app.pairing.old.activity.MessageActivity;
import com.ralvador.app.pairing.old.activity.MessageListActivity;
import com.ralvador.app.pairing.old.activity.WebAllActivity;
import com.ralvador.app.pairing.server.Store;
import com.ralvador.app.pairing.settings.SignedInTest;

import org.junit.Test;

import java.util.List;

/** The message center (notices and private letters) and the system messages. */
public class MessageTest extends SignedInTest {

    /** A notice the platform sends to the account (the app only reads and marks them); its id. */
    static int notice(String phone, int messageType, String title, String url) {
        JsonObject n = new JsonObject();
        // The same store id becomes the messageId and the return value, which noticeById and read
        // later match on.
        int id = server.store().nextId();
        n.addProperty("messageId", id);
        // Copies the userId element from the account's stored user record, so the notice belongs
        // to that phone's account.
        n.add("userId", user(phone).get("userId"));
        n.addProperty("messageType", messageType);
        n.addProperty("messageTitle", title);
        n.addProperty("messageContent", title + "，详情请查看");
        // Starts unread, so the row shows its new-message dot until the app marks it read.
        n.addProperty("readStatus", 0);
        n.addProperty("gmtCreate", "2024-05-06 09:30:00");
        // A null url leaves the field out, so that notice has no link to follow.
        if (url != null) n.addProperty("url", url);
        server.store().add("notice", n);
        return id;
    }

    static JsonObject noticeById(int id) {
        return server.store().first("notice", n -> n.get("messageId").getAsInt() == id);
    }

    static boolean read(int id) {
        // True only once the stored readStatus matches the primitive 1, as judged by Store.same.
        return Store.same(noticeById(id).get("readStatus"), new com.google.gson.JsonPrimitive(1));
    }

    /** The list of the message center's tab (0 notices, 1 private letters). */
    static ListView tabList(MessageActivity m, int tab) {
        ViewPager vp = m.findViewById(R.id.vp);
        // Waits up to 5000 ms for the pager's adapter before the tab is switched.
        idleUntil(() -> vp.getAdapter() != null, 5000);
        vp.setCurrentItem(tab);
        idleFor(200);
        // The fragment at the tab's index is taken as that tab's page, which relies on the
        // fragment manager listing the pages in tab order.
        return m.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.list_view);
    }

    /** The system messages' list of the message type (0 = all). */
    static RecyclerView typeList(SystemMessageActivity s, int messageType) {
        idleFor(200);
        for (Fragment f : s.getSupportFragmentManager().getFragments()) {
            // Matches on the messageType argument; fragments without it read as -1, so they never
            // match a real type such as 0.
            if (f.getArguments() != null && f.getArguments().getInt("messageType", -1) == messageType) return find(f.getView(), RecyclerView.class);
        }
        // Throws when no fragment carries that type, so a missing tab fails clearly instead of
        // returning null.
        throw new AssertionError("no list of type " + messageType);
    }

    static MessageActivity messageCenter(String phone) {
        NewMainActivity main = mainScreen(phone, 1);
        showTab(main, R.id.index_mine);
        Intent i = click(main, R.id.iv_message);
        // The icon's click must target MessageActivity before that intent is opened.
        assertEquals(MessageActivity.class.getName(), className(i));
        return open(i);
    }

    @Test
    public void aNoticeOpensItsTypesListWhereATapMarksItReadAndFollowsItsLink() {
        signedIn("13804000041", PWD, 1);
        int article = NewsTest.news(2, 1, "平台规则更新说明");
        // The link carries the article's id, which the detail intent later carries as its int
        // extra.
        int id = notice("13804000041", 1, "平台规则更新", "iyxc://information?id=" + article);
        notice("13804000041", 5, "您收到一条新留言", null);
        MessageActivity m = messageCenter("13804000041");
        idleUntil(() -> visibleTexts(m.getWindow().getDecorView()).containsAll(List.of("通知中心", "我的私信", "全部已读")), 10000);
        ListView notices = tabList(m, 0);
        View row = row(notices, "平台规则更新");
        assertTrue(visibleTexts(row).contains("平台公告"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.point_msg_new).getVisibility());
        // The type 5 notice is found on tab 1, the private letters.
        row(tabList(m, 1), "您收到一条新留言");

        // Tab 0 is shown again, because the letter check moved the pager to tab 1.
        tabList(m, 0);
        notices.performItemClick(row, notices.getPositionForView(row), 0);
        Intent i = awaitStarted(5000);
        assertEquals(MessageListActivity.class.getName(), className(i));
        // The list screen receives the notice's messageType, 1, as its int extra.
        assertEquals(1, i.getIntExtra("int", 0));
        MessageListActivity l = open(i);
        RecyclerView rv = l.findViewById(R.id.recycle_view);
        View item = row(rv, "平台规则更新");
        assertTrue(visibleTexts(l.getWindow().getDecorView()).contains("平台公告"));
        assertTrue(visibleTexts(item).contains("平台规则更新，详情请查看"));
        Intent link = click(item);
        assertEquals(ArticlesDetailActivity.class.getName(), className(link));
        assertEquals(article, link.getIntExtra("int", 0));
        // The notice is marked read only after its item is tapped, so this wait also checks that
        // tapping marks it.
        idleUntil(() -> read(id), 5000);
        assertTrue(row(rv, "平台规则更新").findViewById(R.id.point_msg_new).getVisibility() != View.VISIBLE);
    }

    @Test
    public void markAllReadMarksTheOpenTabsMessagesOnly() {
        signedIn("13804000042", PWD, 1);
        int a = notice("13804000042", 2, "系统维护通知", null);
        int b = notice("13804000042", 6, "签约确认提醒", null);
        int letter = notice("13804000042", 5, "有人给您留言", null);
        MessageActivity m = messageCenter("13804000042");
        row(tabList(m, 0), "系统维护通知");
        // The control in the top right, shown as 全部已读, marks all messages of the current tab.
        tap(m, R.id.content_right_img);
        idleUntil(() -> read(a) && read(b), 5000);
        // The type 5 letter stays unread, because it lives on the other tab.
        assertTrue(!read(letter));
        ListView notices = tabList(m, 0);
        idleUntil(() -> row(notices, "系统维护通知").findViewById(R.id.point_msg_new).getVisibility() != View.VISIBLE, 5000);

        // The letter is marked read only after its own tab is shown and marked.
        tabList(m, 1);
        tap(m, R.id.content_right_img);
        idleUntil(() -> read(letter), 5000);
    }

    @Test
    public void aLinkTheAppCannotReadIsReported() {
        signedIn("13804000043", PWD, 1);
        // The link uses an unknown path, which the list screen cannot turn into a screen.
        notice("13804000043", 7, "日常服务提醒", "iyxc://unknown/page");
        MessageActivity m = messageCenter("13804000043");
        ListView notices = tabList(m, 0);
        View row = row(notices, "日常服务提醒");
        notices.performItemClick(row, notices.getPositionForView(row), 0);
        MessageListActivity l = open(awaitStarted(5000));
        tap(row(l.findViewById(R.id.recycle_view), "日常服务提醒"));
        // Tapping it shows the url parse error toast instead of starting anything.
        awaitToast("url解析错误");
    }

    @Test
    public void systemMessagesFromTheChatTabListEveryTypeAndEachTypeAlone() {
        signedIn("13804000044", PWD, 1);
        notice("13804000044", 2, "系统升级完成", "https://example.org/notice");
        notice("13804000044", 1, "订单待确认", null);
        NewMainActivity main = mainScreen("13804000044", 1);
        showTab(main, R.id.index_msg);
        RecyclerView conversations = find(fragment(main, ChatFragment.class).getView(), RecyclerView.class);
        Intent i = click(row(conversations, "系统消息"));
        assertEquals(SystemMessageActivity.class.getName(), className(i));
        SystemMessageActivity s = open(i);
        RecyclerView all = typeList(s, 0);
        row(all, "系统升级完成");
        row(all, "订单待确认");
        // the 系统通知 tab (messageType 2) lists only its own
        ((ViewPager) s.findViewById(R.id.vp_rank)).setCurrentItem(1);
        RecyclerView only = typeList(s, 2);
        row(only, "系统升级完成");
        assertTrue(!visibleTexts(only).contains("订单待确认"));
        // An https link opens the in-app WebAllActivity.
        Intent web = click(row(only, "系统升级完成"));
        assertEquals(WebAllActivity.class.getName(), className(web));
    }
}
