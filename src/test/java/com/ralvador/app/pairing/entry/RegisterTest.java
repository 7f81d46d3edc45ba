/*
 * Registers from the login. openRegister goes through the identity screen, checks that the chosen
 * identity's marker shows, and then checks that the form receives that identity's user type as its
 * "int" extra. The first test fills the form with the SMS code the server sent. It then checks the
 * stored user, the app's user info and the CBO home. The second test goes through the form's
 * checks in order (a phone already taken, a short password, the agreement box) and then the
 * agreement page. It makes sure nothing was stored while the checks failed.
 */
package com.ralvador.app.pairing.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.LoginActivity;
import com.ralvador.app.pairing.old.activity.RegisterActivity;
import com.ralvador.app.pairing.old.activity.RegisterChangeNewActivity;
import com.ralvador.app.pairing.old.activity.WebActivity;
import com.ralvador.app.pairing.old.base.MyApplication;

import org.junit.Test;

/** Register an account (identity first, then phone, SMS code and password). */
public class RegisterTest extends EntryTest {

    @Test
    public void registerAsCboLogsInAndOpensTheCboHome() {
        // la_cbo_choose pairs with userType 1, as in openRegister's check of bg_cbo_yes.
        RegisterActivity register = openRegister(R.id.la_cbo_choose, 1);
        type(register, R.id.et_phone, "13801000601");
        click(register.findViewById(R.id.bt_verification));
        // The code exists on the server only once the sent toast shows, so the read below waits
        // for it.
        awaitToast("验证码已发送，请注意查收");
        type(register, R.id.et_code, server.smsCode("13801000601"));
        type(register, R.id.et_psd, "abc12345");
        ((CheckBox) register.findViewById(R.id.cb_reg)).setChecked(true);
        click(register.findViewById(R.id.btn_ok));

        NewMainActivity main = open(awaitStarted(NewMainActivity.class));
        JsonObject user = server.store().first("user", u -> "13801000601".equals(u.get("phone").getAsString()));
        assertEquals(1, user.get("userType").getAsInt());
        // Besides userType, this registration stores platformRole 1 on the server.
        assertEquals(1, user.get("platformRole").getAsInt());
        assertEquals(Integer.valueOf(1), MyApplication.getInstance().getUserInfo().userType);
        assertEquals("搜产品/药械上市许可持有人", ((TextView) main.findViewById(R.id.tv_search)).getText().toString());
        assertEquals("找产品", ((TextView) main.findViewById(R.id.index_find)).getText().toString());
    }

    @Test
    public void theFormChecksPasswordAndAgreementAndShowsTheAgreement() {
        // This phone is registered beforehand, so the code request is refused with the registered
        // toast.
        server.signIn("13801000602", "secret123", 1);
        RegisterActivity register = openRegister(R.id.la_mah_choose, 2);
        type(register, R.id.et_phone, "13801000602");
        click(register.findViewById(R.id.bt_verification));
        awaitToast("该手机号已注册");

        type(register, R.id.et_phone, "13801000603");
        // A made-up code is enough here, because every check below fails before a user could be
        // created, as the null lookup afterwards confirms.
        type(register, R.id.et_code, "123456");
        // Five characters is one short of the six the form asks for.
        type(register, R.id.et_psd, "abc12");
        click(register.findViewById(R.id.btn_ok));
        assertEquals("密码应为不少于6位字母数字组合", toast());
        type(register, R.id.et_psd, "abc12345");
        click(register.findViewById(R.id.btn_ok));
        // With a valid password, the unticked agreement box is what the form reports next.
        assertEquals("请勾选服务协议", toast());
        assertNull(server.store().first("user", u -> "13801000603".equals(u.get("phone").getAsString())));

        // The link passes 1 in "int", the same value the service agreement span gives in the
        // guide, and it loads docs/register.
        click(register.findViewById(R.id.btn_xy));
        Intent agreement = awaitStarted(WebActivity.class);
        assertEquals(1, agreement.getIntExtra("int", 0));
        WebView web = open(agreement).findViewById(R.id.web_view);
        idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 10000);
        assertEquals(server.url() + "docs/register", shadowOf(web).getLastLoadedUrl());
    }

    /** Login ▸ 注册 ▸ the identity (its view) ▸ 下一步: the registration form, told the identity. */
    private static RegisterActivity openRegister(int identity, int userType) {
        LoginActivity login = openLogin();
        click(login.findViewById(R.id.btn_register));
        RegisterChangeNewActivity choose = open(awaitStarted(RegisterChangeNewActivity.class));
        click(choose.findViewById(identity));
        // After the tap, the marker of the chosen identity must be showing before 下一步 is pressed.
        assertTrue(choose.findViewById(userType == 1 ? R.id.bg_cbo_yes : R.id.bg_mah_yes).isShown());
        click(choose.findViewById(R.id.btn_ok));
        Intent intent = awaitStarted(RegisterActivity.class);
        assertEquals(userType, intent.getIntExtra("int", 0));
        return open(intent);
    }
}
