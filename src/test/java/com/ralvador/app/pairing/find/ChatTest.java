/*
 * Group chats are opened from a published requirement or service. The chat title joins both shop
 * names, the opening message is a card for what was published, and tapping that card reopens its
 * detail screen. The first test then signs in as the publisher and checks that the chat tab shows
 * the group with its last message and unread count. It also searches for the group from the tab's
 * header. The last test shows that a user without a business card gets a prompt and no group is
 * created.
 */
package com.ralvador.app.pairing.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.newest.ui.fragment.ChatFragment;
import com.ralvador.app.pairing.old.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.old.activity.ServerDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIGroupChatActivity;
import com.tencent.qcloud.tuikit.tuisearch.classicui.page.SearchMainActivity;

import org.junit.Test;

import java.util.List;

/** Group chats with a counterpart (opened from what it published), its cards, the conversation list and search. */
public class ChatTest extends FindTestBase {

    @Test
    public void agentChatsAboutARequirementAndThePublisherSeesItUnreadAndFindsIt() {
        shop("13803000011", 2, "康泰药业");
        requirement("13803000011", product("13803000011", "布洛芬缓释胶囊", "康泰制药"), "[{\"id\":0,\"name\":\"全国\"}]",
                "[{\"id\":101,\"name\":\"全国性学术会议\"}]");
        shop("13803000012", 1, "远航医药服务");
        signedIn("13803000012", PWD, 1);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        tapRow(findList(main), "布洛芬缓释胶囊");
        RequireListDetailActivity detail = next(RequireListDetailActivity.class);
        waitForTexts(detail.getWindow().getDecorView(), "布洛芬缓释胶囊");
        click(detail.findViewById(R.id.tv_park_look));

        // the group of the two shops, opening on the requirement's card (AOSProductMessageHolder)
        TUIGroupChatActivity chat = next(TUIGroupChatActivity.class);
        // The title joins the two shop names, and the card shows the product, its service and its
        // maker.
        waitForTexts(chat.getWindow().getDecorView(), "康泰药业、远航医药服务", "布洛芬缓释胶囊", "全国性学术会议", "康泰制药");
        // The first EditText and the first Button in the chat window are taken as the input and
        // the send button.
        find(chat.getWindow().getDecorView(), EditText.class).setText("您好，我们可以承接全国性学术会议");
        click(find(chat.getWindow().getDecorView(), Button.class));
        waitForTexts(chat.getWindow().getDecorView(), "您好，我们可以承接全国性学术会议");
        // Exactly one stored message with this text, so sending wrote it once.
        assertEquals(1, server.store().find("imMessages", m -> m.has("text")
                && m.get("text").getAsString().equals("您好，我们可以承接全国性学术会议")).size());

        // the card opens the requirement again
        click(chat.getWindow().getDecorView().findViewWithTag("tui_content"));
        RequireListDetailActivity again = next(RequireListDetailActivity.class);
        waitForTexts(again.getWindow().getDecorView(), "布洛芬缓释胶囊");

        // the publisher's chat tab: the group, its last message and 2 unread (the card and the text)
        signedIn("13803000011", PWD, 2);
        NewMainActivity mah = launchUntil(NewMainActivity.class);
        click(mah.findViewById(R.id.index_msg));
        View tab = fragment(mah, ChatFragment.class).getView();
        waitForTexts(tab, "康泰药业、远航医药服务", "您好，我们可以承接全国性学术会议");
        // The unread badge is read as the visible text right after the last message, so this
        // depends on the row's layout order.
        waitFor(() -> {
            List<String> row = visibleTexts(tab);
            int last = row.indexOf("您好，我们可以承接全国性学术会议");
            return last + 1 < row.size() && row.get(last + 1).equals("2");
        });

        // search from the tab's header
        click(tab.findViewById(R.id.header));
        SearchMainActivity search = next(SearchMainActivity.class);
        find(search.getWindow().getDecorView(), EditText.class).setText("学术会议");
        waitForTexts(search.getWindow().getDecorView(), "康泰药业、远航医药服务");
        // A term that matches nothing makes the group drop out of the results.
        find(search.getWindow().getDecorView(), EditText.class).setText("没有这个");
        waitFor(() -> !visibleTexts(search.getWindow().getDecorView()).contains("康泰药业、远航医药服务"));
    }

    @Test
    public void investorChatsWithAProviderThroughItsServiceCard() {
        shop("13803000013", 1, "华夏学术服务");
        int serviceId = service("13803000013", "[{\"id\":0,\"name\":\"全国\"}]", "[{\"id\":101,\"name\":\"全国性学术会议\"}]", "全国学术会议");
        shop("13803000014", 2, "仁和药业");
        signedIn("13803000014", PWD, 2);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        tapRow(findList(main), "华夏学术服务");
        ServerDetailActivity detail = next(ServerDetailActivity.class);
        waitForTexts(detail.getWindow().getDecorView(), "华夏学术服务", "全国学术会议");
        click(detail.findViewById(R.id.tv_park_look));

        // the service's card (AOSServiceMessageHolder) opens the service
        TUIGroupChatActivity chat = next(TUIGroupChatActivity.class);
        // The service card shows the service's category, product type, area and department.
        waitForTexts(chat.getWindow().getDecorView(), "华夏学术服务、仁和药业", "学术推广", "药品", "全国", "内科");
        click(chat.getWindow().getDecorView().findViewWithTag("tui_content"));
        ServerDetailActivity again = next(ServerDetailActivity.class);
        // The reopened detail receives the service's id in the int extra.
        assertEquals(serviceId, again.getIntent().getIntExtra("int", 0));
        waitForTexts(again.getWindow().getDecorView(), "全国学术会议");
    }

    @Test
    public void chattingWithoutABusinessCardAsksToCompleteIt() {
        shop("13803000015", 2, "同济药业");
        requirement("13803000015", product("13803000015", "甲钴胺片", "同济制药"), "[{\"id\":0,\"name\":\"全国\"}]",
                "[{\"id\":101,\"name\":\"全国性学术会议\"}]");
        // No shop is created for this account before signing in.
        signedIn("13803000016", PWD, 1); // no business card
        NewMainActivity main = launchUntil(NewMainActivity.class);
        tapRow(findList(main), "甲钴胺片");
        RequireListDetailActivity detail = next(RequireListDetailActivity.class);
        waitForTexts(detail.getWindow().getDecorView(), "甲钴胺片");
        click(detail.findViewById(R.id.tv_park_look));
        // Tapping chat brings up the prompt to complete the business card instead of opening a
        // chat.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("还未完善名片信息，是否立即完善"));
        // No stored group mentions the publisher's shop, so nothing was created before the prompt.
        assertFalse(server.store().find("imGroups", g -> true).stream().anyMatch(g -> g.toString().contains("同济药业")));
    }
}
