package com.ralvador.app.pairing.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.GuideOperate1Activity;
import com.ralvador.app.pairing.old.activity.RegisterChangeActivity;

import org.junit.Test;

/** Job 7: an account without an identity must choose one (here MAH), then sees a one-page guide. */
public class IdentityTest extends EntryTest {

    @Test
    public void anAccountWithoutIdentityChoosesMahAndGoesThroughTheGuide() {
        signedIn("13801000701", "secret123", null);
        RegisterChangeActivity choose = launchUntil(RegisterChangeActivity.class);

        // the screen can't be left without choosing
        choose.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        choose.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("请选择一个身份", toast());
        assertFalse(choose.isFinishing());

        click(choose.findViewById(R.id.btn_mah));
        GuideOperate1Activity guide = open(awaitStarted(GuideOperate1Activity.class));
        assertTrue(choose.isFinishing());
        JsonObject user = server.store().first("user", u -> "13801000701".equals(u.get("phone").getAsString()));
        assertEquals(2, user.get("userType").getAsInt());

        click(guide.findViewById(R.id.bt_guide));
        awaitStarted(NewMainActivity.class);
        assertTrue(guide.isFinishing());
    }
}
