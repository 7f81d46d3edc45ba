package com.ralvador.app.pairing.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.newest.ui.fragment.ChatFragment;
import com.ralvador.app.pairing.old.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.server.Store;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIGroupChatActivity;

import org.junit.Test;

import java.util.List;

public class ChatTest extends FindTestBase {

    @Test
    public void agentChatsAboutARequirementAndThePublisherSeesItUnread() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        shop("13803000011", 2, "康泰药业");
        int product = product("13803000011", "布洛芬缓释胶囊", "康泰制药");
        int req = requirement("13803000011", product, "[{\"id\":0,\"name\":\"全国\"}]", "[{\"id\":101,\"name\":\"全国性学术会议\"}]");
        shop("13803000012", 1, "远航医药服务");
        signedIn("13803000012", PWD, 1);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        tapRow(findList(main), "布洛芬缓释胶囊");
        RequireListDetailActivity detail = next(RequireListDetailActivity.class);
        waitFor(() -> texts(detail).contains("布洛芬缓释胶囊"));
        click(detail.findViewById(R.id.tv_park_look));
        TUIGroupChatActivity chat = next(TUIGroupChatActivity.class);
        waitFor(() -> texts(chat).contains("布洛芬缓释胶囊"));
        System.out.println("CHAT " + texts(chat));
        EditText input = find(chat.getWindow().getDecorView(), EditText.class);
        input.setText("您好，我们可以承接全国性学术会议");
        click(find(chat.getWindow().getDecorView(), Button.class));
        waitFor(() -> texts(chat).contains("您好，我们可以承接全国性学术会议"));
        assertTrue(server.store().find("imMessages", m -> m.has("text")
                && m.get("text").getAsString().equals("您好，我们可以承接全国性学术会议")).size() == 1);

        // the card opens the requirement again
        click(chat.getWindow().getDecorView().findViewWithTag("tui_content"));
        RequireListDetailActivity again = next(RequireListDetailActivity.class);
        waitFor(() -> texts(again).contains("布洛芬缓释胶囊"));

        // the publisher's chat tab: the group, its last message and 2 unread (the card and the text)
        signedIn("13803000011", PWD, 2);
        NewMainActivity mah = launchUntil(NewMainActivity.class);
        click(mah.findViewById(R.id.index_msg));
        View tab = fragment(mah, ChatFragment.class).getView();
        try {
            waitFor(() -> visibleTexts(tab).contains("您好，我们可以承接全国性学术会议"));
        } catch (AssertionError e) {
            System.out.println("TABFAIL " + visibleTexts(tab) + " " + texts(mah) + " " + tab.isShown() + " " + mah.getSupportFragmentManager().getFragments());
            throw e;
        }
        System.out.println("TAB " + visibleTexts(tab) + " badge " + texts(mah));
        List<String> row = visibleTexts(tab);
        assertEquals("2", row.get(row.indexOf("您好，我们可以承接全国性学术会议") + 1));
    }
}
