/*
 * Tests the business-entity hub reached from the Mine tab. The first test checks the hub's type
 * label and status texts, then confirms cancellation and reads reviewStatus and cancelBizType back
 * from the store. The second opens the SaaS and training items through web, checking each one's
 * title and server address, and checks that dismissing the cancel dialog leaves the entity
 * unchanged. The third makes the server fail the mine-shop request and checks that tapping the
 * header's entity items starts nothing. Server handler overrides are removed in finally blocks.
 */
package com.ralvador.app.pairing.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.WebAllActivity;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.view.MineHeaderView;
import com.ralvador.app.pairing.server.PairingServer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The business-entity hub: its status overview, cancelling the entity, the SaaS and training pages. */
public class BusinessHubTest extends MineTest {

    @Test
    public void theHubShowsTheEntityAndCancelsItOnRequest() {
        String phone = "13805000041";
        signedIn(phone, PASSWORD, 1);
        addEntity(phone, "综合服务商丙", 1);
        Activity hub = openHub(phone, 1);
        // texts gathers the hub's visible text once, and each expected label or status must appear
        // somewhere in it.
        String seen = texts(hub);
        assertEquals("CBO", text(hub.getWindow().getDecorView(), R.id.tv_type));
        for (String s : new String[]{"资质信息", "已认证", "名片信息", "未完成", "发票信息", "未设置", "电子签名", "未认证", "培训考核", "暂无培训"})
            assertTrue(s + " in " + seen, seen.contains(s));

        clickText(hub.getWindow().getDecorView(), "注销");
        // Confirming the cancellation stores reviewStatus 3 and cancelBizType 2 on the entity.
        confirm(awaitDialog(null)); // 确认注销经营主体吗？
        awaitToast("申请已提交，请耐心等待平台处理");
        assertEquals(3, entity(phone).get("reviewStatus").getAsInt());
        assertEquals(2, entity(phone).get("cancelBizType").getAsInt());
    }

    @Test
    public void theSaasAndTrainingPagesOpenTheAddressesTheServerGives() {
        String phone = "13805000042";
        signedIn(phone, PASSWORD, 1);
        addEntity(phone, "综合服务商丁", 1);
        Activity hub = openHub(phone, 1);
        WebInfo saas = web(hub, R.id.iv_saas);
        assertEquals("Saas订阅", saas.title);
        assertEquals(server.url() + "docs/saas", saas.url);
        WebInfo training = web(hub, R.id.item_peixun);
        assertEquals("培训考核", training.title);
        assertEquals(server.url() + "docs/periodical-tool", training.url);
        // The SaaS page is also started directly with the same WebInfo, to check that it shows its
        // title.
        Activity page = open(new Intent(hub, WebAllActivity.class).putExtra("info", saas));
        assertTrue(texts(page).contains("Saas订阅"));

        // cancelling is asked first: 取消 sends nothing
        clickText(hub.getWindow().getDecorView(), "注销");
        AlertDialog ask = (AlertDialog) awaitDialog(null);
        // The negative button closes the dialog, and reviewStatus stays at 1, the value it had
        // before.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(300);
        assertFalse(ask.isShowing());
        assertEquals(1, entity(phone).get("reviewStatus").getAsInt());
    }

    @Test
    public void theEntityItemDoesNothingWhileTheShopIsNotLoaded() {
        String phone = "13805000043";
        signedIn(phone, PASSWORD, 1);
        addEntity(phone, "综合服务商戊", 1);
        // Every mine-shop request fails with a 500 while the override lasts, so the shop never
        // loads.
        server.handle("/pairing/shop/mine/get", r -> {
            throw new PairingServer.Fail(500, "服务繁忙");
        });
        try {
            // main and header are inherited fields, set here because this test launches the main
            // screen itself.
            main = launchUntil(NewMainActivity.class);
            main.findViewById(R.id.index_mine).performClick();
            idleFor(300);
            // Drains every intent recorded during launch, so the check below sees only what the
            // taps start.
            while (nextStarted() != null) {
                // the screens of the launch
            }
            header = find(main.getWindow().getDecorView(), MineHeaderView.class);
            click(header, R.id.miv_my_zhuti);
            click(header, R.id.tv_company);
            idleFor(300);
            // Neither tap starts a screen while the shop is not loaded.
            assertNull(nextStarted());
        } finally {
            ReflectionHelpers.<java.util.Map<String, ?>>getField(server, "extra").remove("/pairing/shop/mine/get");
        }
    }

    /**
     * Clicks the item and returns the WebInfo from the started intent, failing if any screen other
     * than WebAllActivity starts.
     */
    private static WebInfo web(Activity hub, int id) {
        click(hub, id);
        Intent it = awaitStarted(10000);
        assertEquals(WebAllActivity.class.getName(), it.getComponent().getClassName());
        return (WebInfo) it.getSerializableExtra("info");
    }
}
