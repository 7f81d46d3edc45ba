/*
 * Follows a guest from the login's guest popup into the main screen. A guest ends with no user
 * info but a platform role of 2 and the Mah home texts. The Mine tab then refuses the guest and
 * offers a way back to the login.
 */
package com.ralvador.app.pairing.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.LoginActivity;
import com.ralvador.app.pairing.old.base.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Browse as a guest. */
public class GuestTest extends EntryTest {

    @Test
    public void aGuestBrowsesAsMahAndMineAsksForALogin() {
        LoginActivity login = openLogin();
        click(login.findViewById(R.id.tv_yk));
        // The guest choice shows a popup window rather than a new screen, so it is taken from the
        // application as the latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        click(popup.getContentView().findViewById(R.id.la_mah));

        Intent intent = awaitStarted(NewMainActivity.class);
        assertTrue(login.isFinishing());
        assertNull(MyApplication.getInstance().getUserInfo());
        // Choosing la_mah in the popup is what leaves the role at 2 with no user stored.
        assertEquals(Integer.valueOf(2), MyApplication.getInstance().getPlatformRole());
        NewMainActivity main = open(intent);
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("找服务商"));

        // Mine needs a user: the tab stays on Home and a prompt leads to the login
        click(main.findViewById(R.id.index_mine));
        // The check stays on index_main, so the click on Mine did not switch the tab.
        assertEquals(R.id.index_main, ((RadioGroup) main.findViewById(R.id.index_group)).getCheckedRadioButtonId());
        // Dialog.class accepts a dialog of any type, as long as it is showing.
        Dialog tip = awaitDialog(Dialog.class, null);
        assertEquals("该功能仅登录用户可使用", ((TextView) tip.findViewById(R.id.tv_msg)).getText().toString());
        click(tip.findViewById(R.id.btn_commit));
        awaitStarted(LoginActivity.class);
    }
}
