/*
 * Tests the flexible-employment entry on the Mine header. personalData and signed seed a verified
 * name, an entity with ID card pictures, optionally a receiving account, and a signing record.
 * Before signing, the entry leads to the contract screen, which refuses to go on without an
 * account and otherwise stores the signing and opens the signing web page. Once signed, the same
 * entry opens the channel list; authenticating a channel or editing the personal data stores one
 * flexible record per channel.
 */
package com.ralvador.app.pairing.mine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.ContractAuthActivity;
import com.ralvador.app.pairing.old.activity.ContractSignActivity;
import com.ralvador.app.pairing.old.activity.PersonalSuccessActivity;
import com.ralvador.app.pairing.old.activity.ServicePersonalChannelActivity;
import com.ralvador.app.pairing.old.activity.ServicePersonalDetailActivity;
import com.ralvador.app.pairing.old.activity.ServicePersonalEditActivity;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.view.MineItemView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Flexible-employment onboarding signing (入驻签约), then the third-party platform channels: the
 * personal authentication with each.
 */
public class FlexibleEmploymentTest extends MineTest {

    /**
     * What the agent set up before: a verified name, an entity with the ID card pictures, and, when asked, a receiving
     * account (BindAccountActivity).
     */
    private static void personalData(JsonObject u, boolean account) {
        // Two ID card sides with imageType 2, each pointing at a file URL on the test server.
        JsonObject shop = shop(u, "李明个人工作室");
        JsonArray images = new JsonArray();
        for (String side : new String[]{"front", "back"}) {
            JsonObject image = new JsonObject();
            image.addProperty("imageType", 2);
            image.addProperty("imagePath", "upload/id-" + side + ".png");
            image.addProperty("imageUrl", server.url() + "files/upload/id-" + side + ".png");
            images.add(image);
        }
        shop.add("identityImages", images);
        JsonObject real = json("{\"idCardName\":\"李明\",\"idCardNo\":\"110101199003071234\",\"realNameStatus\":1}");
        real.add("userId", u.get("userId"));
        add("realname", "realnameId", real);
        // The user's isRealNameStatus flag is set along with the realname record.
        u.addProperty("isRealNameStatus", 1);
        if (account) {
            JsonObject a = json("{\"accountType\":1,\"accountName\":\"李明\",\"accountNumber\":\"6222020200112233445\",\"depositBank\":\"工商银行北京分行\",\"isDefault\":1}");
            a.add("userId", u.get("userId"));
            add("account", "bankAccountId", a);
        }
        // Writes the store after these direct changes.
        store().save();
    }

    private static String ruzhu(MineTest t) {
        // The entry's visible texts joined into one string, used both for contains and as the
        // assertion message.
        MineItemView item = t.header.findViewById(R.id.miv_my_ruzhu);
        return visibleTexts(item).toString();
    }

    private static void signed(JsonObject u) {
        personalData(u, true);
        JsonObject sign = json("{\"signStatus\":1}");
        sign.add("userId", u.get("userId"));
        // A signing record with signStatus 1 is what the entry reads as signed.
        store().add("flexSign", sign);
    }

    @Test
    public void onboardingIsSignedAndThenLeadsToTheChannels() {
        openMine("13806000081", 1, u -> personalData(u, true));
        // Before signing, the entry reads 未签约 and opens the contract screen.
        assertTrue(ruzhu(this), ruzhu(this).contains("未签约"));
        ContractSignActivity sign = fromHeader(R.id.miv_my_ruzhu);
        // The account number comes with the screen's request, so it marks that the data has
        // loaded.
        awaitText(sign, "6222020200112233445");
        assertTrue(texts(sign), texts(sign).contains("李明"));
        assertTrue(texts(sign), texts(sign).contains("110101199003071234"));
        assertTrue(texts(sign), texts(sign).contains("工商银行北京分行"));

        drainStarted();
        click(sign, R.id.btn_ok);
        Intent page = awaitStarted(10000);
        assertTrue(page.getComponent().getClassName(), page.getComponent().getClassName().endsWith("WebAllActivity"));
        assertEquals("签约", ((WebInfo) page.getSerializableExtra("info")).title);
        assertTrue(sign.isFinishing());
        JsonObject u = user("13806000081");
        // Confirming stores a signing with signStatus 1 for this user.
        assertEquals(1, store().first("flexSign", x -> x.get("userId").equals(u.get("userId"))).get("signStatus").getAsInt());

        // back on the Mine tab, the entry now shows the signing done and leads to the channels
        shadowResume();
        // The Mine tab reloads its header only after the resume, so the entry changes to 已签约 after
        // that.
        idleUntil(() -> ruzhu(this).contains("已签约"), 10000);
        ServicePersonalChannelActivity channels = fromHeader(R.id.miv_my_ruzhu);
        awaitText(channels, "灵活用工一号通道");
    }

    /** Resumes the main screen, as when the user comes back to it: the Mine tab reloads its header. */
    private void shadowResume() {
        // Pausing and resuming through Instrumentation runs the main screen's lifecycle callbacks.
        android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(main);
        in.callActivityOnResume(main);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(main, "onPostResume"); // the fragments resume
        // Lets the reload that follows the resume start.
        idleFor(50);
    }

    @Test
    public void signingNeedsAReceivingAccount() {
        openMine("13806000082", 1, u -> personalData(u, false));
        ContractSignActivity sign = fromHeader(R.id.miv_my_ruzhu);
        // There is no account text to wait on, so a fixed idle lets the screen's data load before
        // the click.
        idleFor(500);
        click(sign, R.id.btn_ok);
        awaitToast("请先设置账户信息");
        // The refusal leaves the contract screen open.
        assertTrue(!sign.isFinishing());
    }

    @Test
    public void channelsAreAuthenticatedWithTheSignedData() {
        openMine("13806000083", 1, FlexibleEmploymentTest::signed);
        ServicePersonalChannelActivity channels = fromHeader(R.id.miv_my_ruzhu);
        awaitText(channels, "未认证");
        ListView list = channels.findViewById(R.id.list_view);

        // a channel not yet registered: authenticate with the signing's data
        drainStarted();
        // performItemClick needs a row view, so row 0's view is built from the adapter.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ContractAuthActivity auth = open(awaitStarted(10000));
        awaitText(auth, "6222020200112233445");
        drainStarted();
        click(auth, R.id.btn_ok);
        awaitToast("已成功提交认证申请，请耐心等待审核");
        assertTrue(auth.isFinishing());
        // After the success toast, the authentication screen finishes and the channel list is
        // started again.
        ServicePersonalChannelActivity again = open(awaitStarted(10000));
        awaitText(again, "已认证");
        JsonObject u = user("13806000083");
        List<JsonObject> registered = store().find("flexible", x -> x.get("userId").equals(u.get("userId")));
        // Authenticating from one row stores a record for each of the two channels, all taken from
        // the signing's data.
        assertEquals(2, registered.size()); // every channel of the platform
        assertEquals("李明", registered.get(0).get("idCardName").getAsString());

        // a registered channel shows its status
        ListView list2 = again.findViewById(R.id.list_view);
        drainStarted();
        // Row 1, now registered, opens its detail rather than the authentication form.
        list2.performItemClick(list2.getAdapter().getView(1, null, list2), 1, 1);
        ServicePersonalDetailActivity detail = open(awaitStarted(10000));
        awaitText(detail, "已认证");
        assertTrue(texts(detail), texts(detail).contains("110101199003071234"));
    }

    @Test
    public void theAgreementOpensFromAChannelsDetail() {
        openMine("13806000085", 1, u -> {
            signed(u);
            JsonObject rec = json("{\"reviewStatus\":1,\"idCardName\":\"李明\",\"agreementUrl\":\"" + server.url() + "files/agreement.html\"}");
            rec.add("userId", u.get("userId"));
            add("flexible", "flexibleId", rec);
        });
        // The detail screen is opened straight from an intent, not from the channel list.
        ServicePersonalDetailActivity detail = open(new Intent(RuntimeEnvironment.getApplication(), ServicePersonalDetailActivity.class));
        awaitText(detail, "已认证");
        drainStarted();
        click(detail, R.id.btn_xy);
        Intent page = awaitStarted(10000);
        assertTrue(page.getComponent().getClassName(), page.getComponent().getClassName().endsWith("WebAllActivity"));
        assertEquals("第三方平台协议", ((WebInfo) page.getSerializableExtra("info")).title);
    }

    @Test
    public void personalDataAreEditedAndRegistered() {
        openMine("13806000084", 1, FlexibleEmploymentTest::signed);
        ServicePersonalChannelActivity channels = fromHeader(R.id.miv_my_ruzhu);
        awaitText(channels, "未认证");
        ServicePersonalEditActivity edit = clickTo(channels, R.id.btn_ok);
        awaitText(edit, "6222020200112233445"); // starts from the signing's data

        // the receiving account has to be in the name on the ID card
        type(edit, R.id.tv_account_name, "王芳");
        // The account name must equal the name on the ID card, so 王芳 is refused while 李明 goes
        // through.
        click(edit, R.id.btn_ok);
        awaitToast("收款账户名须与身份证姓名一致");
        type(edit, R.id.tv_account_name, "李明");
        type(edit, R.id.tv_account_num, "6217000010001234567");
        type(edit, R.id.tv_account_bank, "建设银行北京分行");
        drainStarted();
        click(edit, R.id.btn_ok);
        PersonalSuccessActivity done = open(awaitStarted(10000));
        assertTrue(edit.isFinishing());
        assertTrue(texts(done), texts(done).contains("返回个人中心"));
        JsonObject u = user("13806000084");
        // Every stored channel record takes the new account number and reviewStatus 1.
        for (JsonObject rec : store().find("flexible", x -> x.get("userId").equals(u.get("userId")))) {
            assertEquals("6217000010001234567", rec.get("accountNumber").getAsString());
            assertEquals(1, rec.get("reviewStatus").getAsInt());
        }
    }
}
