/*
 * Signs in an account whose user type is null, so the launch stops at the identity choice. Back is
 * refused with a toast, and choosing btn_fws stores userType 1 on the server. The one-page guide
 * that follows leads to a main screen showing the CBO search hint and tab title.
 */
package com.ralvador.app.pairing.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.GuideOperate3Activity;
import com.ralvador.app.pairing.old.activity.RegisterChangeActivity;

import org.junit.Test;

/** An account without an identity must choose one (here CBO), then sees a one-page guide and the CBO home. */
public class IdentityTest extends EntryTest {

    @Test
    public void anAccountWithoutIdentityChoosesCboAndGoesThroughTheGuideToTheCboHome() {
        // The null third argument leaves the account without a user type, which is what sends the
        // start to the choice screen.
        signedIn("13801000701", "secret123", null);
        RegisterChangeActivity choose = launchUntil(RegisterChangeActivity.class);

        // the screen can't be left without choosing
        choose.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both halves of a press are sent, down and then up, as a real key tap delivers them.
        choose.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("请选择一个身份", toast());
        assertFalse(choose.isFinishing());

        click(choose.findViewById(R.id.btn_fws));
        GuideOperate3Activity guide = open(awaitStarted(GuideOperate3Activity.class));
        assertTrue(choose.isFinishing());
        // The server store is read after the guide has started, so the chosen type has already
        // reached the server.
        JsonObject user = server.store().first("user", u -> "13801000701".equals(u.get("phone").getAsString()));
        assertEquals(1, user.get("userType").getAsInt());

        click(guide.findViewById(R.id.bt_guide));
        NewMainActivity main = open(awaitStarted(NewMainActivity.class));
        assertTrue(guide.isFinishing());
        assertEquals("搜产品/药械上市许可持有人", ((TextView) main.findViewById(R.id.tv_search)).getText().toString());
        assertEquals("找产品", ((TextView) main.findViewById(R.id.index_find)).getText().toString());
    }
}
