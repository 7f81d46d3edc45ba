package com.ralvador.app.pairing.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.SettingActivity;
import com.ralvador.app.pairing.old.activity.SubmitVerifiedActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Real-name verification, asked for before an entity can be created. */
public class RealNameTest extends MineTest {
    private static final String PHONE = "13805000200";

    @Test
    public void theVerifiedNameIsKeptAndTheSettingsShowItMasked() {
        Activity verify = openVerification(PHONE);
        assertEquals(PHONE, text(verify.getWindow().getDecorView(), R.id.tv_phone));
        setText(verify, R.id.et_name, "张三");
        setText(verify, R.id.et_code, "110101199003071234");
        click(verify, R.id.tv_confirm);
        idleUntil(verify::isFinishing, 10000); // finished on the server's answer
        assertEquals(1, user(PHONE).get("isRealNameStatus").getAsInt());

        // Settings ▸ 实名认证 shows the kept name with the ID number masked, ready for a new verification
        click(mine.getView(), R.id.iv_settings);
        Activity settings = open(awaitStarted(10000));
        assertEquals(SettingActivity.class, settings.getClass());
        idleUntil(() -> texts(settings).contains("已验证"), 10000);
        click(settings, R.id.item_renzhen);
        Activity shown = open(awaitStarted(10000));
        idleUntil(() -> "1101****234".equals(text(shown.getWindow().getDecorView(), R.id.et_code)), 10000);
        assertEquals("张三", text(shown.getWindow().getDecorView(), R.id.et_name));
        assertEquals("重新认证", text(shown.getWindow().getDecorView(), R.id.tv_confirm));
    }

    @Test
    public void anEmptyNameOrNumberIsNotSent() {
        Activity verify = openVerification("13805000012");
        click(verify, R.id.tv_confirm);
        awaitToast("请输入您的真实姓名");
        setText(verify, R.id.et_name, "李四");
        click(verify, R.id.tv_confirm);
        awaitToast("请输入您真实身份证号码");
        assertEquals(0, user("13805000012").get("isRealNameStatus").getAsInt());
    }

    /** Mine ▸ 设置经营主体 without a verified name: the prompt's 去认证 opens the verification. */
    private Activity openVerification(String phone) {
        openMine(phone, 1);
        assertEquals("设置经营主体", text(header, R.id.tv_company));
        click(header, R.id.tv_company);
        confirm(awaitDialog(null)); // 您尚未完成实名认证…
        Intent it = awaitStarted(10000);
        assertEquals(SubmitVerifiedActivity.class.getName(), it.getComponent().getClassName());
        Activity verify = open(it);
        // the saved name's answer fills the fields: typing before it arrives would be overwritten
        idleUntil(() -> ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("CustomProgressDialog")
                && !ShadowDialog.getLatestDialog().isShowing(), 10000);
        return verify;
    }
}
