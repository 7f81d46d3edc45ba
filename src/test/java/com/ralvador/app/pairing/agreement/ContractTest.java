/*
 * Tests contracts attached to admission agreements: adding a paper or electronic contract from an
 * admitted agreement's records, listing it for both parties, and viewing, editing, revoking it and
 * choosing its participants. admitted() builds an agreement, posts status 1 to modify-status, and
 * opens the MAH's detail from the admitted tab. Several tests instead create contracts directly
 * through /pairing/contract/add and reach them from the Mine tab. Assertions read contract records
 * in the server store by the adding account's userId, and the texts on list, detail and edit
 * screens. clickInDialog and texts walk the latest dialog's view tree to press a control by its
 * text.
 */
package com.ralvador.app.pairing.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.AdmitDetailActivity;
import com.ralvador.app.pairing.old.activity.AgreementAddActivity;
import com.ralvador.app.pairing.old.activity.AgreementDetailActivity;
import com.ralvador.app.pairing.old.activity.AgreementEditActivity;
import com.ralvador.app.pairing.old.activity.AgreementListActivity;
import com.ralvador.app.pairing.old.activity.AgreementListChooseActivity;
import com.ralvador.app.pairing.old.activity.ParticipantMoreActivity;
import com.ralvador.app.pairing.old.bean.AgreementQualificationInfo;
import com.ralvador.app.pairing.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Contracts (协议管理) — add a paper contract to an admission agreement, list, view and revoke it. */
public class ContractTest extends AgreementTestBase {

    /** An admitted agreement between a MAH and a CBO; the MAH's detail of it. */
    static AdmitDetailActivity admitted(String mah, String cbo, String mahName, String cboName, String product) {
        JsonObject mahShop = shop(mah, 2, mahName);
        JsonObject cboShop = shop(cbo, 1, cboName);
        JsonObject a = apply(cbo, cboShop, mahShop, requirement(mah, product));
        // After status 1 is posted by the MAH, the detail is looked up on tab 2 rather than on the
        // waiting tab.
        call(mah, 2, "/pairing/agreement/modify-status", "{\"agreementId\":" + a.get("agreementId") + ",\"status\":1}");
        return AdmitDetailTest.detail(mah, 2, 2, cboName);
    }

    /**
     * Returns every stored contract whose userId is that of the phone's account; the tests pass
     * the phone of the side that added the contract.
     */
    static List<JsonObject> contractsOf(String phone) {
        JsonObject u = user(phone);
        return server.store().find("contract", c -> Store.same(c.get("userId"), u.get("userId")));
    }

    /** Clicks the text among the latest dialog's views. */
    static void clickInDialog(String text) {
        // Searching every TextView lets a control without a known id, such as the date dialog's
        // 确认, be clicked by its text.
        for (TextView t : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            if (text.equals(t.getText().toString())) {
                t.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * Collects depth-first, in child order, the view and each descendant that is a TextView;
     * buttons are included because Button extends TextView.
     */
    static List<TextView> texts(View v) {
        List<TextView> out = new java.util.ArrayList<>();
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void aPaperContractIsAddedToTheAgreementListedViewedAndRevoked() throws Exception {
        AdmitDetailActivity d = admitted("13804000071", "13804000072", "永康药业", "恒信医药服务", "永康片");
        AgreementListActivity records = open(click(d, R.id.la_contract_record));
        Intent i = click(records, R.id.btn_right);
        assertEquals(AgreementAddActivity.class.getName(), className(i));
        AgreementAddActivity add = open(i);
        // the counterpart of the agreement is the participant; no electronic signing has been bought
        awaitText(add, "恒信医药服务");
        assertTrue(visibleTexts(add.getWindow().getDecorView()).contains("永康药业"));
        // Closes the dialog the add screen has shown by now, so the following taps reach the form.
        ShadowDialog.getLatestDialog().dismiss();

        // tv_paper picks paper signing. la_file_up starts a content picker for a result, which is
        // answered below with a temporary PDF's file uri.
        tap(add, R.id.tv_paper);
        tap(add, R.id.la_file_up);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File pdf = File.createTempFile("服务协议", ".pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 signed".getBytes());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        EditText name = add.findViewById(R.id.et_agreement_name);
        // The name field fills in once the picked file is handled, so waiting on it keeps the
        // typed name from being overwritten.
        idleUntil(() -> name.getText().length() > 0, 5000);
        name.setText("年度推广服务协议");
        // Opens the start date dialog and confirms it as shown.
        tap(add, R.id.tv_date_start);
        clickInDialog("确认");
        // Committing closes the add screen. The stored contract has status 3, the typed name and
        // signingMethod 2.
        tap(add, R.id.btn_commit);
        idleUntil(add::isFinishing, 5000);
        JsonObject c = contractsOf("13804000071").get(0);
        assertEquals(3, c.get("status").getAsInt());
        assertEquals("年度推广服务协议", c.get("name").getAsString());
        assertEquals(2, c.get("signingMethod").getAsInt());

        // the agreement's contract records list it
        AgreementListActivity again = open(new Intent(records.getIntent()));
        RecyclerView list = again.findViewById(R.id.recycle_view);
        View row = row(list, "年度推广服务协议");
        assertTrue(visibleTexts(row).toString(), visibleTexts(row).containsAll(List.of("签署完成", "永康药业", "恒信医药服务")));
        Intent detail = click(row);
        assertEquals(AgreementDetailActivity.class.getName(), className(detail));
        AgreementDetailActivity ad = open(detail);
        awaitText(ad, "年度推广服务协议");
        assertTrue(visibleTexts(ad.getWindow().getDecorView()).containsAll(List.of("签署完成", "纸质签约", "永康药业", "恒信医药服务")));

        // the initiator revokes it from the title bar's menu
        tap(ad, R.id.content_right_img);
        // The title bar tap shows a popup menu, and its tv_del asks for confirmation. In that
        // dialog btn_cancel carries the confirming action, after which the detail closes and the
        // contract's status is 5.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(menu.getContentView().findViewById(R.id.tv_del));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        idleUntil(ad::isFinishing, 5000);
        assertEquals(5, c.get("status").getAsInt());
    }

    @Test
    public void theParticipantSeesItAmongAllAgreementsButNotAmongThoseWaitingForItsSignature() {
        AdmitDetailActivity d = admitted("13804000073", "13804000074", "天元药业", "鼎新推广", "天元胶囊");
        // shop() is called again for the same accounts only to get their shop objects, because
        // admitted() returns the detail alone.
        JsonObject mahShop = shop("13804000073", 2, "天元药业");
        JsonObject cboShop = shop("13804000074", 1, "鼎新推广");
        // Adds a contract directly, with the CBO's shop as its single participant; its list row
        // then shows 签署完成.
        call("13804000073", 2, "/pairing/contract/add", "{\"name\":\"季度服务协议\",\"signingMethod\":2,\"type\":1,\"participantIds\":["
                + cboShop.get("shopId") + "],\"startTime\":\"2024-01-01\",\"endTime\":\"2099-12-31\",\"attachement\":[{\"attachmentName\":"
                + "\"季度服务协议.pdf\",\"attachmentPath\":\"upload/q.pdf\",\"attachmentDownloadPath\":\"" + server.url() + "files/upload/q.pdf\"}]}");
        NewMainActivity main = mainScreen("13804000074", 1);
        // The all-agreements entry is on the Mine tab, so that tab is shown first.
        showTab(main, R.id.index_mine);
        Intent all = click(main, R.id.mti_all_agreement);
        assertEquals(AgreementListActivity.class.getName(), className(all));
        AgreementListActivity list = open(all);
        View row = row((RecyclerView) list.findViewById(R.id.recycle_view), "季度服务协议");
        assertTrue(visibleTexts(row).containsAll(List.of("签署完成", "天元药业", "鼎新推广")));

        // 待签约 on the Home header asks only for those waiting for the caller's signature
        showTab(main, R.id.index_main);
        Intent waiting = click(main, R.id.ll_daiqianyue);
        // The 待签约 intent carries status 1 as its filter.
        assertEquals(1, waiting.getIntExtra("status", 0));
        AgreementListActivity w = open(waiting);
        RecyclerView rv = w.findViewById(R.id.recycle_view);
        // Waits for the adapter so the absence check cannot pass on a list that has not loaded
        // yet.
        idleUntil(() -> rv.getAdapter() != null, 5000);
        assertFalse(visibleTexts(rv).contains("季度服务协议"));
    }

    @Test
    public void anElectronicContractTakesTheBoughtQuotaAndTheParticipantPicksAndSignsIt() throws Exception {
        AdmitDetailActivity d = admitted("13804000077", "13804000078", "金桥药业", "星辰医药服务", "金桥软膏");
        // the platform has sold the demand side one electronic contract
        JsonObject mahShop = shop("13804000077", 2, "金桥药业");
        // signCount on the store's shop object is the quota that the commit lowers to 0.
        mahShop.addProperty("signCount", 1);
        AgreementListActivity records = open(click(d, R.id.la_contract_record));
        AgreementAddActivity add = open(click(records, R.id.btn_right));
        awaitText(add, "星辰医药服务");
        // Unlike in the paper test, tv_paper is not tapped before the file is picked.
        tap(add, R.id.la_file_up);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, nextStarted().getAction()); // the system's file picker
        File pdf = File.createTempFile("电签协议", ".pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        EditText name = add.findViewById(R.id.et_agreement_name);
        idleUntil(() -> name.getText().length() > 0, 5000);
        name.setText("电子服务协议");
        tap(add, R.id.tv_date_start);
        clickInDialog("确认");
        // Committing opens WebAllActivity on the server's docs/contract-sign page, uses up the
        // quota and stores the contract with status 1.
        Intent sign = click(add, R.id.btn_commit);
        assertEquals(com.ralvador.app.pairing.old.activity.WebAllActivity.class.getName(), className(sign));
        assertEquals(server.url() + "docs/contract-sign", ((com.ralvador.app.pairing.old.bean.WebInfo) sign.getSerializableExtra("info")).url);
        assertEquals(0, mahShop.get("signCount").getAsInt());
        JsonObject c = contractsOf("13804000077").get(0);
        assertEquals(1, c.get("status").getAsInt());

        // the participant finds it waiting for its signature, picks it and is sent to sign
        NewMainActivity main = mainScreen("13804000078", 1);
        // On the participant's side, the waiting list shows the contract as 待我签署.
        AgreementListActivity waiting = open(click(main, R.id.ll_daiqianyue));
        assertTrue(visibleTexts(row((RecyclerView) waiting.findViewById(R.id.recycle_view), "电子服务协议")).contains("待我签署"));
        AgreementListChooseActivity choose = open(click(waiting, R.id.btn_left));
        // Confirming with nothing checked raises 请选择协议. After the row is checked, the same button
        // opens the web page titled 签约.
        tap(choose, R.id.btn_require_yes);
        awaitToast("请选择协议");
        View row = row((RecyclerView) choose.findViewById(R.id.recycle_view), "电子服务协议");
        ((android.widget.CheckBox) row.findViewById(R.id.cb_choose)).setChecked(true);
        Intent page = click(choose, R.id.btn_require_yes);
        assertEquals(com.ralvador.app.pairing.old.activity.WebAllActivity.class.getName(), className(page));
        assertEquals("签约", ((com.ralvador.app.pairing.old.bean.WebInfo) page.getSerializableExtra("info")).title);
    }

    @Test
    public void theInitiatorEditsAContractFromItsDetail() {
        JsonObject mahShop = shop("13804000079", 2, "康泰药业");
        JsonObject cboShop = shop("13804000080", 1, "卓越推广");
        // A contract added directly by the MAH, reached through the Mine tab's list and its
        // detail.
        call("13804000079", 2, "/pairing/contract/add", "{\"name\":\"推广协议初稿\",\"signingMethod\":2,\"type\":1,\"participantIds\":["
                + cboShop.get("shopId") + "],\"startTime\":\"2024-01-01\",\"endTime\":\"2099-12-31\",\"attachement\":[{\"attachmentName\":"
                + "\"推广协议.pdf\",\"attachmentPath\":\"upload/p.pdf\",\"attachmentDownloadPath\":\"" + server.url() + "files/upload/p.pdf\"}]}");
        NewMainActivity main = mainScreen("13804000079", 2);
        showTab(main, R.id.index_mine);
        AgreementListActivity list = open(click(main, R.id.mti_all_agreement));
        AgreementDetailActivity ad = open(click(row((RecyclerView) list.findViewById(R.id.recycle_view), "推广协议初稿")));
        awaitText(ad, "推广协议初稿");
        tap(ad, R.id.content_right_img);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Intent i = click(menu.getContentView().findViewById(R.id.tv_edit));
        assertEquals(AgreementEditActivity.class.getName(), className(i));
        AgreementEditActivity edit = open(i);
        // The attachment name shows once the edit screen has loaded the contract.
        awaitText(edit, "推广协议.pdf");
        ((EditText) edit.findViewById(R.id.et_agreement_name)).setText("推广协议定稿");
        // Only the name is changed, so the stored end time must stay as it was added.
        tap(edit, R.id.btn_commit);
        awaitToast("编辑成功");
        JsonObject c = contractsOf("13804000079").get(0);
        assertEquals("推广协议定稿", c.get("name").getAsString());
        assertEquals("2099-12-31", c.get("endTime").getAsString());
    }

    @Test
    public void aNewStartDateSendsTheEndDateThatTheEditShows() {
        JsonObject mahShop = shop("13804000081", 2, "华安药业");
        JsonObject cboShop = shop("13804000082", 1, "瑞丰推广");
        call("13804000081", 2, "/pairing/contract/add", "{\"name\":\"区域推广协议\",\"signingMethod\":2,\"type\":1,\"participantIds\":["
                + cboShop.get("shopId") + "],\"startTime\":\"2024-01-01\",\"endTime\":\"2099-12-31\",\"attachement\":[{\"attachmentName\":"
                + "\"区域协议.pdf\",\"attachmentPath\":\"upload/r.pdf\",\"attachmentDownloadPath\":\"" + server.url() + "files/upload/r.pdf\"}]}");
        NewMainActivity main = mainScreen("13804000081", 2);
        showTab(main, R.id.index_mine);
        AgreementListActivity list = open(click(main, R.id.mti_all_agreement));
        AgreementDetailActivity ad = open(click(row((RecyclerView) list.findViewById(R.id.recycle_view), "区域推广协议")));
        awaitText(ad, "区域推广协议");
        tap(ad, R.id.content_right_img);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AgreementEditActivity edit = open(click(menu.getContentView().findViewById(R.id.tv_edit)));
        awaitText(edit, "区域协议.pdf");
        // a new start proposes an end a year later, which the screen shows in place of the loaded one
        tap(edit, R.id.tv_date_start);
        clickInDialog("确认");
        String shownEnd = ((TextView) edit.findViewById(R.id.tv_date_end)).getText().toString();
        // The shown end must be filled in and differ from the loaded end date.
        assertFalse(shownEnd, shownEnd.isEmpty() || shownEnd.equals("2099-12-31"));
        tap(edit, R.id.btn_commit);
        awaitToast("编辑成功");
        // The stored end time equals the one the screen showed, so what is sent matches what is
        // displayed.
        assertEquals(shownEnd, contractsOf("13804000081").get(0).get("endTime").getAsString());
    }

    @Test
    public void aContractWantsItsFileFirst() {
        AdmitDetailActivity d = admitted("13804000075", "13804000076", "长青药业", "汇智医药", "长青丸");
        AgreementListActivity records = open(click(d, R.id.la_contract_record));
        AgreementAddActivity add = open(click(records, R.id.btn_right));
        awaitText(add, "汇智医药");
        tap(add, R.id.tv_paper);
        // Committing a paper contract without a file raises 请上传附件 and stores no contract.
        tap(add, R.id.btn_commit);
        awaitToast("请上传附件");
        assertTrue(contractsOf("13804000075").isEmpty());
    }

    @Test
    public void aParticipantPickedBeforeASearchStaysPicked() {
        mainScreen("13804000090", 2);
        JsonObject first = shop("13804000091", 1, "启明医药服务");
        JsonObject second = shop("13804000092", 1, "博睿医药服务");
        AgreementQualificationInfo picked = new AgreementQualificationInfo();
        picked.shopId = first.get("shopId").getAsInt();
        // The participant screen is started directly, with the first shop passed in the list extra
        // as already picked.
        ParticipantMoreActivity more = open(new Intent(RuntimeEnvironment.getApplication(), ParticipantMoreActivity.class)
                .putExtra("list", new java.util.ArrayList<>(List.of(picked))));
        // Searching for the second shop's name changes the list, but the pick passed in must still
        // count.
        pressSearch(more.findViewById(R.id.et_search), "博睿");
        RecyclerView rv = more.findViewById(R.id.recycle_view);
        ((CheckBox) row(rv, "博睿医药服务有限公司").findViewById(R.id.id_checkbox)).setChecked(true);
        tap(more, R.id.btn_require_yes);
        // The result's list must hold both shop ids: the one passed in and the one checked after
        // the search.
        List<AgreementQualificationInfo> chosen = (List<AgreementQualificationInfo>) shadowOf(more).getResultIntent().getSerializableExtra("list");
        assertEquals(java.util.Set.of(first.get("shopId").getAsInt(), second.get("shopId").getAsInt()),
                chosen.stream().map(q -> q.shopId).collect(java.util.stream.Collectors.toSet()));
    }
}
