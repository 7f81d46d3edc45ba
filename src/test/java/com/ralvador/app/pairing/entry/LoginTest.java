/*
 * Logs in with phone, password and a slider captcha. After the login button, a CodeVerifyDialog
 * shows; token reads the dialog's private codeInfo, and the server gives the x that solves it. A
 * solved login starts the main screen, sets the user info and keeps a refresh token that matches
 * one of the server's sessions. The other tests check the empty-field toasts, and that a wrong
 * slide brings a new captcha and a wrong password leaves the user out.
 */
package com.ralvador.app.pairing.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.newest.widget.dialog.CodeVerifyDialog;
import com.ralvador.app.pairing.old.activity.LoginActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.tools.ResUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Log in with phone, password and the slider captcha. */
public class LoginTest extends EntryTest {

    @Test
    public void logInWithPhonePasswordAndSliderOpensTheMainScreen() {
        // The server account has userType 1, which the later assert expects to see in the app's
        // user info.
        server.signIn("13801000401", "secret123", 1);
        LoginActivity login = openLogin();
        type(login, R.id.et_phone, "13801000401");
        type(login, R.id.et_psd, "secret123");
        click(login.findViewById(R.id.btn_ok));

        CodeVerifyDialog captcha = awaitDialog(CodeVerifyDialog.class, null);
        slide(captcha, server.captchaX(token(captcha)));

        awaitStarted(NewMainActivity.class);
        assertEquals("13801000401", MyApplication.getInstance().getUserInfo().phone);
        assertEquals(Integer.valueOf(1), MyApplication.getInstance().getUserInfo().userType);
        // the refresh token kept for the next start is one the server issued for this login
        String kept = (String) ResUtils.simpleGetSP(RuntimeEnvironment.getApplication(), "refreshToken", "");
        assertNotNull(server.store().first("session", s -> kept.equals(s.get("refreshToken").getAsString())));
    }

    @Test
    public void emptyFieldsAskForTheAccountAndThePassword() {
        LoginActivity login = openLogin();
        // Both fields empty: the account is asked for first; with only the phone typed, the
        // password is asked for next.
        click(login.findViewById(R.id.btn_ok));
        assertEquals("请输入您的账号", toast());
        type(login, R.id.et_phone, "13801000402");
        click(login.findViewById(R.id.btn_ok));
        assertEquals("请输入密码", toast());
    }

    @Test
    public void aMisplacedSliderGivesANewCaptchaAndAWrongPasswordIsRefused() {
        server.signIn("13801000403", "secret123", 2);
        LoginActivity login = openLogin();
        type(login, R.id.et_phone, "13801000403");
        type(login, R.id.et_psd, "wrong123");
        click(login.findViewById(R.id.btn_ok));

        CodeVerifyDialog first = awaitDialog(CodeVerifyDialog.class, null);
        int x = server.captchaX(token(first));
        // The slide lands 40 pixels off the answer: for x = 200 it stops at 160, and for x = 100
        // at 140.
        slide(first, x > 150 ? x - 40 : x + 40);
        awaitToast("验证失败，请重试");
        // first is passed as the dialog to skip, so the wait ends only on the new dialog and not
        // on the one that failed.
        CodeVerifyDialog second = awaitDialog(CodeVerifyDialog.class, first);

        slide(second, server.captchaX(token(second)));
        awaitToast("账号或密码错误");
        // nextStarted gives null here because the refused password started no screen.
        assertNull(nextStarted());
        assertFalse(login.isFinishing());
        assertNull(MyApplication.getInstance().getUserInfo());
    }
}
