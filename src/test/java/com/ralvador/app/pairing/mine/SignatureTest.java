package com.ralvador.app.pairing.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.ShopQualificationsEditActivity;
import com.ralvador.app.pairing.old.activity.SignatureActivity;
import com.ralvador.app.pairing.old.activity.WebAllActivity;
import com.ralvador.app.pairing.old.bean.WebInfo;

import org.junit.Test;

/** Electronic-signature certification of the entity. */
public class SignatureTest extends MineTest {

    /**
     * Checks the Mine hub's signature entry: an entity with a certified qualification reaches the
     * signature screen, which hands off to a web page, and one without a certified qualification
     * is sent to the qualification edit screen first.
     */
    @Test
    public void aCertifiedEntityStartsTheSignatureCertification() {
        String phone = "13805000061";
        signedIn(phone, PASSWORD, 1);
        addEntity(phone, "签名主体", 1);
        // openHub opens the hub screen for the phone with role 1; item_sign is its signature
        // entry.
        Activity sign = openFrom(openHub(phone, 1), R.id.item_sign);
        assertEquals(SignatureActivity.class, sign.getClass());
        // The entity's name and ID number arrive with the screen's request, so the test waits for
        // the name before reading the button and the ID.
        idleUntil(() -> "签名主体".equals(text(sign.getWindow().getDecorView(), R.id.tv_signature_name)), 10000);
        assertEquals("立即认证", text(sign.getWindow().getDecorView(), R.id.btn_ok));
        assertEquals("110101199003071234", text(sign.getWindow().getDecorView(), R.id.tv_signature_id));

        click(sign, R.id.btn_ok);
        Intent page = awaitStarted(10000);
        assertEquals(WebAllActivity.class.getName(), page.getComponent().getClassName());
        WebInfo info = (WebInfo) page.getSerializableExtra("info");
        assertEquals("认证电子签名", info.title);
        // The page URL is built from the test server's base URL, so the screen takes its address
        // from the server's answer or configuration against that server.
        assertEquals(server.url() + "docs/sign-verification", info.url);
        // The signature screen finishes as it opens the page.
        assertTrue(sign.isFinishing());
    }

    @Test
    public void withoutACertifiedQualificationTheQualificationComesFirst() {
        String phone = "13805000062";
        signedIn(phone, PASSWORD, 1);
        // qualificationStatus 2 on the seeded entity is what turns the hub's entry into the tip
        // instead of the signature screen.
        addEntity(phone, "未认证主体", 1).addProperty("qualificationStatus", 2);
        Activity hub = openHub(phone, 1);
        click(hub, R.id.item_sign);
        Dialog tip = awaitDialog(null);
        assertTrue(visibleTexts(tip.getWindow().getDecorView()).contains("请先完成资质认证后再进行电子签名认证"));
        clickText(tip.getWindow().getDecorView(), "立即认证");
        Intent it = awaitStarted(10000);
        assertEquals(ShopQualificationsEditActivity.class.getName(), it.getComponent().getClassName());
        // The edit screen is started with the string extra "3".
        assertEquals("3", it.getStringExtra("string"));
    }
}
