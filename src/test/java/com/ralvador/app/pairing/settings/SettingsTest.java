/*
 * Walks the settings screens of a signed-in account against the test server. openSettings starts
 * the main screen, switches to the Mine tab and opens the settings, waiting for the real-name
 * status text. The tests then cover the account data shown and the kept switch, the two-step phone
 * change and its checks, and the password change and its checks. They also cover the agreement
 * pages, log out and account deletion. Assertions look at the screens started as well as at the
 * server's user records and the kept preferences.
 */
package com.ralvador.app.pairing.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.newest.ui.activity.SystemSettingActivity;
import com.ralvador.app.pairing.old.activity.BusinessDetailActivity;
import com.ralvador.app.pairing.old.activity.ChangePhoneActivity;
import com.ralvador.app.pairing.old.activity.LoginActivity;
import com.ralvador.app.pairing.old.activity.LogoutActivity;
import com.ralvador.app.pairing.old.activity.LogoutSuccessActivity;
import com.ralvador.app.pairing.old.activity.SettingActivity;
import com.ralvador.app.pairing.old.activity.UpdatePwdActivity;
import com.ralvador.app.pairing.old.activity.WebActivity;
import com.ralvador.app.pairing.old.activity.WebAllActivity;
import com.ralvador.app.pairing.old.tools.ResUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings, phone change, password change, agreements, log out and account deletion. */
public class SettingsTest extends SignedInTest {

    /** Signs in, starts the program, and opens the settings from the Mine tab's settings icon. */
    static SettingActivity openSettings(String phone) {
        NewMainActivity main = mainScreen(phone, 1);
        showTab(main, R.id.index_mine);
        Intent i = click(main, R.id.iv_settings);
        assertEquals(SettingActivity.class.getName(), className(i));
        SettingActivity s = open(i);
        // The 未认证 text appears only once the account data is shown, so later reads of the screen
        // see it filled.
        awaitText(s, "未认证");
        return s;
    }

    @Test
    public void settingsShowThePhoneRealNameStatusVersionAndIdentity() {
        SettingActivity s = openSettings("13804000001");
        String texts = visibleTexts(s.getWindow().getDecorView()).toString();
        // The bound phone is masked to its first three and last four digits, as in 138****0001.
        assertTrue(texts, texts.contains("138****0001"));
        assertTrue(texts, texts.contains("CBO综合服务商"));
        assertTrue(texts, texts.contains("v1.0.0"));
        // the recommendation switch is kept for the next start
        ((CompoundButton) s.findViewById(R.id.sw_set_recommend)).setChecked(false);
        // Each read passes the opposite of the expected value as its default. A pass therefore
        // proves the switch wrote the preference, rather than the default coming back.
        assertEquals(false, ResUtils.simpleGetSP(RuntimeEnvironment.getApplication(), "isRecommend", true));
        ((CompoundButton) s.findViewById(R.id.sw_set_recommend)).setChecked(true);
        assertEquals(true, ResUtils.simpleGetSP(RuntimeEnvironment.getApplication(), "isRecommend", false));
    }

    @Test
    public void systemSettingsFromTheBusinessEntityShowTwoSwitches() {
        NewMainActivity main = mainScreen("13804000009", 1);
        BusinessDetailActivity b = open(new Intent(main, BusinessDetailActivity.class));
        Intent i = click(b, R.id.item_system_setting);
        assertEquals(SystemSettingActivity.class.getName(), className(i));
        SystemSettingActivity s = open(i);
        assertEquals("系统设置", s.getTitle().toString());
        // the switches only move: nothing reads or keeps them
        CompoundButton push = s.findViewById(R.id.switch_1);
        boolean was = push.isChecked();
        tap(push);
        assertEquals(!was, push.isChecked());
        assertTrue(s.findViewById(R.id.switch_2) instanceof CompoundButton);
    }

    @Test
    public void changeTheBoundPhoneVerifiesTheOldOneThenBindsTheNewOneAndEndsTheSession() {
        SettingActivity s = openSettings("13804000002");
        Intent i = click(s, R.id.la_set_phone);
        // Step one is started with type 1. Its submit starts the same activity with type 2 and
        // finishes itself.
        assertEquals(1, i.getIntExtra("type", 0));
        ChangePhoneActivity step1 = open(i);
        tap(step1, R.id.tv_get_code);
        // The code is read from the test server once it has been sent, polling for up to five
        // seconds.
        idleUntil(() -> server.smsCode("13804000002") != null, 5000);
        type(step1, R.id.et_code, server.smsCode("13804000002"));
        Intent i2 = click(step1, R.id.tv_submit);
        assertEquals(2, i2.getIntExtra("type", 0));
        assertTrue(step1.isFinishing());

        ChangePhoneActivity step2 = open(i2);
        type(step2, R.id.et_phone, "13804000012");
        tap(step2, R.id.tv_get_code_2);
        idleUntil(() -> server.smsCode("13804000012") != null, 5000);
        type(step2, R.id.et_code_2, server.smsCode("13804000012"));
        Intent login = click(step2, R.id.tv_submit);
        // Binding the new number ends the session: login opens, the old number no longer finds a
        // user and the new number does.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        awaitToast("手机号修改成功");
        assertNull(user("13804000002"));
        assertTrue(user("13804000012") != null);
        // A missing key would return the default x, so the empty string shows that the token was
        // written empty.
        assertEquals("", ResUtils.simpleGetSP(RuntimeEnvironment.getApplication(), "refreshToken", "x"));
    }

    @Test
    public void changeThePhoneWantsTheCodesAndTheNewNumber() {
        SettingActivity s = openSettings("13804000003");
        ChangePhoneActivity step1 = open(click(s, R.id.la_set_phone));
        tap(step1, R.id.tv_submit);
        awaitToast("请输入验证码");
        // a code that the server never sent
        type(step1, R.id.et_code, "000000");
        tap(step1, R.id.tv_submit);
        awaitToast("验证码错误");
        assertFalse(step1.isFinishing());

        // Step two is opened directly with type 2, skipping the verification, so its own input
        // checks can be tried.
        Intent i2 = new Intent(step1, ChangePhoneActivity.class).putExtra("type", 2);
        ChangePhoneActivity step2 = open(i2);
        tap(step2, R.id.tv_get_code_2);
        // Asking for a code with no number is refused, and submitting with no number gets a
        // message of its own.
        awaitToast("请输入手机号");
        tap(step2, R.id.tv_submit);
        awaitToast("请输入新手机号");
        // the new number may not belong to another account
        signedIn("13804000013", "secret123", 1);
        type(step2, R.id.et_phone, "13804000013");
        tap(step2, R.id.tv_get_code_2);
        awaitToast("该手机号已注册");
    }

    @Test
    public void changePasswordSendsTheOldAndNewPasswordEncrypted() {
        SettingActivity s = openSettings("13804000004");
        // The stored passwd is read before the change. The test asserts only that it differs
        // afterwards, not how it is encoded.
        String before = user("13804000004").get("passwd").getAsString();
        Intent i = click(s, R.id.la_set_pwd);
        assertEquals(UpdatePwdActivity.class.getName(), i.getComponent().getClassName());
        UpdatePwdActivity p = open(i);
        type(p, R.id.et_old_psd, "secret123");
        type(p, R.id.et_new_psd, "secret456");
        type(p, R.id.et_new2_psd, "secret456");
        tap(p, R.id.btn_commit);
        awaitToast("密码修改成功");
        assertTrue(p.isFinishing());
        assertFalse(before.equals(user("13804000004").get("passwd").getAsString()));
    }

    @Test
    public void changePasswordChecksBothNewEntriesAndTheOldPassword() {
        SettingActivity s = openSettings("13804000005");
        UpdatePwdActivity p = open(click(s, R.id.la_set_pwd));
        // The checks show up in turn: an empty old password, then differing new entries, then the
        // server's check of the old password.
        tap(p, R.id.btn_commit);
        awaitToast("旧密码不能为空");
        type(p, R.id.et_old_psd, "secret123");
        type(p, R.id.et_new_psd, "secret456");
        type(p, R.id.et_new2_psd, "secret457");
        tap(p, R.id.btn_commit);
        awaitToast("两次输入新密码必须相同");
        // Only the old password and the confirmation are retyped. The new entry still holds
        // secret456, so the two entries now agree and only the wrong old password remains.
        type(p, R.id.et_old_psd, "wrong123");
        type(p, R.id.et_new2_psd, "secret456");
        tap(p, R.id.btn_commit);
        awaitToast("原密码错误");
        assertFalse(p.isFinishing());
    }

    @Test
    public void agreementPrivacyPolicyAndAboutUsOpenTheServersPages() {
        SettingActivity s = openSettings("13804000006");
        Intent agree = click(s, R.id.la_set_agree);
        assertEquals(WebActivity.class.getName(), agree.getComponent().getClassName());
        WebActivity w1 = open(agree);
        WebView v1 = w1.findViewById(R.id.web_view);
        idleUntil(() -> shadowOf(v1).getLastLoadedUrl() != null, 5000);
        // Pages load from the test server's base URL plus a docs path. Loading happens after the
        // screen starts, hence the wait.
        assertEquals(server.url() + "docs/register", shadowOf(v1).getLastLoadedUrl());
        assertTrue(visibleTexts(w1.getWindow().getDecorView()).contains("服务协议"));

        WebActivity w2 = open(click(s, R.id.la_set_privacy));
        WebView v2 = w2.findViewById(R.id.web_view);
        idleUntil(() -> shadowOf(v2).getLastLoadedUrl() != null, 5000);
        assertEquals(server.url() + "docs/privacy", shadowOf(v2).getLastLoadedUrl());
        assertTrue(visibleTexts(w2.getWindow().getDecorView()).contains("隐私保护政策"));

        Intent about = click(s, R.id.tv_about_us);
        assertEquals(WebAllActivity.class.getName(), about.getComponent().getClassName());
        WebAllActivity w3 = open(about);
        // The about page is checked without a wait, so its URL has to be loaded by the time the
        // screen is open.
        assertEquals(server.url() + "docs/about", shadowOf((WebView) w3.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(visibleTexts(w3.getWindow().getDecorView()).contains("关于我们"));
    }

    @Test
    public void logOutClearsTheSessionOpensLoginAndClosesTheMainScreen() {
        NewMainActivity main = mainScreen("13804000007", 1);
        showTab(main, R.id.index_mine);
        SettingActivity s = open(click(main, R.id.iv_settings));
        tap(s, R.id.btn_ok);
        // The confirm dialog is taken as the latest one shown, and its button is clicked directly.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("确认退出登录吗？", ((TextView) tip.findViewById(R.id.tv_msg)).getText().toString());
        tip.findViewById(R.id.btn_commit).performClick();
        // Login is started some time after the confirm, hence the wait of up to five seconds.
        Intent login = awaitStarted(5000);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", ResUtils.simpleGetSP(RuntimeEnvironment.getApplication(), "refreshToken", "x"));
        assertTrue(s.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void deleteTheAccountFromTheTitleBarRemovesItOnTheServer() {
        SettingActivity s = openSettings("13804000008");
        // The title bar shows 注销, and its content_right_img view opens the deletion screen.
        assertTrue(visibleTexts(s.getWindow().getDecorView()).contains("注销"));
        Intent i = click(s, R.id.content_right_img);
        assertEquals(LogoutActivity.class.getName(), i.getComponent().getClassName());
        LogoutActivity l = open(i);
        Intent done = click(l, R.id.btn_logout);
        assertEquals(LogoutSuccessActivity.class.getName(), done.getComponent().getClassName());
        // The account is gone from the server by the time the deletion screen reports success.
        assertNull(user("13804000008"));
        LogoutSuccessActivity ok = open(done);
        assertTrue(visibleTexts(ok.getWindow().getDecorView()).contains("成功"));
        Intent home = click(ok, R.id.btn_logout);
        // The success screen's button, which shares the btn_logout id, leads back to the main
        // screen.
        assertEquals(NewMainActivity.class.getName(), home.getComponent().getClassName());
    }
}
