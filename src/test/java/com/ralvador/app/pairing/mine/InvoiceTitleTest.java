/*
 * Exercises the entity's invoice-title screen: adding an invoice through InvoiceUpdateActivity,
 * seeing it on InvoiceActivity, deleting it, and the form's refusals. openInvoice seeds a
 * certified entity and reaches InvoiceActivity from the hub's invoice item. fill supplies a
 * complete valid form, which the refusal test then spoils one field at a time. Results are checked
 * in the store's 'invoice' table by the user's userId.
 */
package com.ralvador.app.pairing.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.InvoiceActivity;
import com.ralvador.app.pairing.old.activity.InvoiceUpdateActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The entity's invoice-title information: add it, see it, delete it. */
public class InvoiceTitleTest extends MineTest {

    @Test
    public void theInvoiceTitleIsAddedShownAndDeleted() {
        String phone = "13805000071";
        Activity invoice = openInvoice(phone);
        View v = invoice.getWindow().getDecorView();
        // la_account_not is visible while the user has no invoice record.
        idleUntil(() -> v.findViewById(R.id.la_account_not).getVisibility() == View.VISIBLE, 10000);

        click(invoice, R.id.btn_commit); // 添加发票信息
        // The form is started for a result, so its intent is taken from the shadow's pending
        // results.
        ShadowActivity.IntentForResult asked = shadowOf(invoice).getNextStartedActivityForResult();
        assertEquals(InvoiceUpdateActivity.class.getName(), asked.intent.getComponent().getClassName());
        Activity form = open(asked.intent);
        assertTrue(texts(form).contains("添加发票信息"));
        fill(form);
        click(form, R.id.btn_commit);
        idleUntil(form::isFinishing, 10000);
        // Committing saves the record on the server before the form finishes.
        JsonObject kept = server.store().first("invoice", x -> x.get("userId").equals(user(phone).get("userId")));
        assertEquals("北京某某科技有限公司", kept.get("invoiceTitle").getAsString());
        assertEquals("13812345678", kept.get("mailContactPhone").getAsString());

        // Robolectric does not return the form's result, so it is handed back by hand; after that
        // the screen shows la_account_manager with the new values.
        shadowOf(invoice).receiveResult(asked.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals(View.VISIBLE, v.findViewById(R.id.la_account_manager).getVisibility());
        assertEquals("北京某某科技有限公司", text(v, R.id.tv_account_name));
        assertEquals("91110000123456789X", text(v, R.id.tv_account_no));

        click(invoice, R.id.btn_delete);
        clickText(awaitDialog(null).getWindow().getDecorView(), "确定"); // 您确定要删除发票信息吗？
        // After the delete is confirmed, the screen falls back to la_account_not, and the store
        // holds no invoice for the user.
        idleUntil(() -> v.findViewById(R.id.la_account_not).getVisibility() == View.VISIBLE, 10000);
        assertNull(server.store().first("invoice", x -> x.get("userId").equals(user(phone).get("userId"))));
    }

    @Test
    public void aTooShortBankNameIsRefused() {
        Activity invoice = openInvoice("13805000072");
        idleUntil(() -> invoice.findViewById(R.id.la_account_not).getVisibility() == View.VISIBLE, 10000);
        click(invoice, R.id.btn_commit);
        Activity form = open(shadowOf(invoice).getNextStartedActivityForResult().intent);
        // Refusals come in field order: the empty title first, then a bank name outside 5 to 30
        // characters (工行 has 2, the replacement 10), then a phone that fails the check.
        click(form, R.id.btn_commit);
        awaitToast("请输入发票抬头");
        fill(form);
        setText(form, R.id.tv_account_bank, "工行");
        click(form, R.id.btn_commit);
        awaitToast("开户银行必须在5-30位之间");
        setText(form, R.id.tv_account_bank, "中国工商银行北京分行");
        setText(form, R.id.tv_account_mobile, "12345");
        click(form, R.id.btn_commit);
        awaitToast("请输入正确的联系电话");
        // Every refusal leaves the form open and stores nothing.
        assertTrue(!form.isFinishing());
        assertNull(server.store().first("invoice", x -> x.get("userId").equals(user("13805000072").get("userId"))));
    }

    private Activity openInvoice(String phone) {
        signedIn(phone, PASSWORD, 1);
        // substring(9) of an 11-digit phone keeps its last two digits, so each test's entity gets
        // its own name.
        addEntity(phone, "开票主体" + phone.substring(9), 1);
        Activity invoice = openFrom(openHub(phone, 1), R.id.item_kaipian);
        assertEquals(InvoiceActivity.class, invoice.getClass());
        return invoice;
    }

    private static void fill(Activity form) {
        setText(form, R.id.tv_account_name, "北京某某科技有限公司");
        setText(form, R.id.tv_account_no, "91110000123456789X");
        setText(form, R.id.tv_account_addr, "北京市朝阳区三号");
        setText(form, R.id.tv_account_telephone, "010-12345678");
        setText(form, R.id.tv_account_bank, "中国工商银行北京分行");
        setText(form, R.id.tv_account_num, "6222000011112222");
        setText(form, R.id.tv_account_contact, "王五");
        setText(form, R.id.tv_account_mobile, "13812345678");
        setText(form, R.id.tv_account_address, "北京市朝阳区三号院");
    }
}
