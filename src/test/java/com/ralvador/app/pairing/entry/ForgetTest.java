/*
 * Walks the forgotten-password screen opened from the login. A registered phone asks for an SMS
 * code, and the test reads that code back from the test server. The form is filled with it and the
 * new password, and the outcome is judged by toasts, by whether the screen finishes, and by a
 * later login with the new password. fillIn and openForget hold the steps the tests share;
 * openForget needs a login screen that is already showing, so openLogin always runs first.
 */
package com.ralvador.app.pairing.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.newest.widget.dialog.CodeVerifyDialog;
import com.ralvador.app.pairing.old.activity.ForgetActivity;
import com.ralvador.app.pairing.old.activity.LoginActivity;

import org.junit.Test;

/** Reset a forgotten password. */
public class ForgetTest extends EntryTest {

    @Test
    public void aNewPasswordSetWithTheSmsCodeLogsIn() {
        // The account must exist on the server with the old password before the start, or the code
        // request is refused as for an unregistered phone.
        server.signIn("13801000801", "oldpass1", 1);
        LoginActivity login = openLogin();
        ForgetActivity forget = openForget(login);
        fillIn(forget, "13801000801", "newpass1");
        click(forget.findViewById(R.id.btn_ok));
        awaitToast("密码修改成功，请重新登录");
        assertTrue(forget.isFinishing());

        // the login takes the new password
        type(login, R.id.et_phone, "13801000801");
        type(login, R.id.et_psd, "newpass1");
        click(login.findViewById(R.id.btn_ok));
        // null lets any showing captcha dialog count; the slider is then moved to the place the
        // server holds for that dialog's token.
        CodeVerifyDialog captcha = awaitDialog(CodeVerifyDialog.class, null);
        slide(captcha, server.captchaX(token(captcha)));
        awaitStarted(NewMainActivity.class);
    }

    @Test
    public void anUnregisteredPhoneGetsNoCodeAndAnEmptyPasswordIsNamed() {
        // No account is signed in for 13801000802, so the server has nothing to send a code to.
        ForgetActivity forget = openForget(openLogin());
        type(forget, R.id.et_phone, "13801000802");
        click(forget.findViewById(R.id.bt_verification));
        awaitToast("该手机号未注册");
        assertEquals(null, server.smsCode("13801000802"));
        // The phone is filled in but the new password is empty, and the check for the empty field
        // is the one reported.
        click(forget.findViewById(R.id.btn_ok));
        assertEquals("请输入新密码", toast());
    }

    @Test
    public void aMistypedConfirmationLeavesThePasswordAsItWas() {
        server.signIn("13801000803", "oldpass1", 1);
        ForgetActivity forget = openForget(openLogin());
        fillIn(forget, "13801000803", "newpass2");
        click(forget.findViewById(R.id.btn_ok));
        // A full second passes, so that a server reply, had the form sent one, would have shown
        // its toast before the latest toast is read.
        idleFor(1000);
        assertEquals("两次输入的密码不一致", toast());
        assertFalse(forget.isFinishing());
    }

    /** Fills in the form with the phone, the SMS code sent to it, the new password newpass1 and the confirmation given. */
    private static void fillIn(ForgetActivity forget, String phone, String again) {
        type(forget, R.id.et_phone, phone);
        // The code is read from the server only after the sent toast, because a read made earlier
        // could find no code yet.
        click(forget.findViewById(R.id.bt_verification));
        awaitToast("验证码已发送，请注意查收");
        type(forget, R.id.et_code, server.smsCode(phone));
        type(forget, R.id.et_psd, "newpass1");
        type(forget, R.id.et_psd_again, again);
    }

    /**
     * Needs the login screen showing; open turns the intent that awaitStarted caught into a
     * running reset screen, which the caller then fills.
     */
    private static ForgetActivity openForget(LoginActivity login) {
        click(login.findViewById(R.id.btn_set_psd));
        return open(awaitStarted(ForgetActivity.class));
    }
}
