/*
 * Walks the account screens reached from the hub that openHub opens. Each test signs in as role 1,
 * adds an entity, drives the UI and then checks the server's account store through accounts, where
 * type 1 is a receivable account and type 2 the payment account. The first test binds one
 * receivable account through the form, inserts a second straight into the store, makes the second
 * one default and deletes the first. The second test checks the order of the form's required-field
 * toasts. The third binds the payment account with its limits, reopens it to check the shown
 * values, and unbinds it.
 */
package com.ralvador.app.pairing.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.BindAccountActivity;
import com.ralvador.app.pairing.old.activity.NewAccountActivity;
import com.ralvador.app.pairing.old.activity.ReceivableAccountActivity;
import com.ralvador.app.pairing.old.activity.WebAllActivity;
import com.ralvador.app.pairing.old.bean.WebInfo;

import org.junit.Test;

import java.util.List;

/** The receivable (collection) accounts; the payment (paying) account. */
public class AccountsTest extends MineTest {

    @Test
    public void receivableAccountsAreBoundMadeDefaultAndDeleted() {
        String phone = "13805000081";
        signedIn(phone, PASSWORD, 1);
        addEntity(phone, "收款主体", 1);
        Activity hub = openHub(phone, 1);
        Activity list = openFrom(hub, R.id.item_shoukuan);
        assertEquals(ReceivableAccountActivity.class, list.getClass());
        // The list loads from the server; the empty view appears once it answers with no accounts.
        idleUntil(() -> list.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE, 10000);

        Activity bind = openFrom(list, R.id.tv_rebind);
        assertEquals("添加收款账户", bind.getTitle().toString());
        setText(bind, R.id.tv_account_name, "张三");
        setText(bind, R.id.et_account_num, "6222000011112222");
        setText(bind, R.id.et_account_bank, "中国工商银行北京分行");
        setText(bind, R.id.et_desc, "日常收款");
        // A successful bind toasts, finishes the form, and stores exactly one type 1 account with
        // the entered number.
        click(bind, R.id.tv_bind);
        awaitToast("操作成功");
        assertTrue(bind.isFinishing());
        List<JsonObject> kept = accounts(phone, 1);
        assertEquals(1, kept.size());
        assertEquals("6222000011112222", kept.get(0).get("accountNumber").getAsString());

        // Added to the store directly, not through the form; nextId gives it a fresh
        // bankAccountId, and it has no isDefault, which num reads as 0.
        JsonObject second = new JsonObject(); // a second account, bound as above
        second.add("userId", user(phone).get("userId"));
        second.addProperty("bankAccountId", server.store().nextId());
        second.addProperty("accountType", 1);
        second.addProperty("accountName", "张三");
        second.addProperty("accountNumber", "6217000033334444");
        second.addProperty("depositBank", "中国建设银行北京分行");
        server.store().add("account", second);

        // Reopened from the hub so the list fetches again and shows both accounts.
        Activity again = openFrom(hub, R.id.item_shoukuan);
        RecyclerView rows = ((com.garleria.base.widget.swipe.SwipeRecyclerView) again.findViewById(R.id.rv_list)).getRecyclerView();
        idleUntil(() -> rows.getChildCount() == 2, 10000);
        // row matches the number against tv_account_name, the view in which these rows show it.
        row(rows, "6217000033334444").findViewById(R.id.tv_default).performClick();
        // Waits until the store marks the second account default and the list redraws it with the
        // default badge; the first account must then read 0.
        idleUntil(() -> num(second) == 1 && rows.getChildCount() == 2
                && row(rows, "6217000033334444").findViewById(R.id.ll_default).getVisibility() == View.VISIBLE, 10000);
        assertEquals(0, num(kept.get(0)));

        // Deleting the first account leaves one row and one stored account, the second.
        row(rows, "6222000011112222").findViewById(R.id.tv_delete).performClick();
        idleUntil(() -> rows.getChildCount() == 1, 10000);
        assertEquals(1, accounts(phone, 1).size());
        assertEquals("6217000033334444", accounts(phone, 1).get(0).get("accountNumber").getAsString());
    }

    @Test
    public void theAccountHolderIsAskedFor() {
        String phone = "13805000082";
        signedIn(phone, PASSWORD, 1);
        addEntity(phone, "收款主体二", 1);
        Activity list = openFrom(openHub(phone, 1), R.id.item_shoukuan);
        idleUntil(() -> list.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE, 10000);
        Activity bind = openFrom(list, R.id.tv_rebind);
        // With an empty form the holder name is asked for first; once it is filled, the account
        // number is asked for next, and nothing reaches the store.
        click(bind, R.id.tv_bind);
        awaitToast("请输入您的户名");
        setText(bind, R.id.tv_account_name, "李四");
        click(bind, R.id.tv_bind);
        awaitToast("请输入您的银行账号");
        assertTrue(accounts(phone, 1).isEmpty());
    }

    @Test
    public void thePaymentAccountIsBoundShownAndUnbound() {
        String phone = "13805000083";
        signedIn(phone, PASSWORD, 1);
        addEntity(phone, "付款主体", 1);
        Activity hub = openHub(phone, 1);
        Activity account = openFrom(hub, R.id.item_fukuan);
        assertEquals(NewAccountActivity.class, account.getClass());
        assertEquals("付款账户", account.getTitle().toString());
        idleUntil(() -> account.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE, 10000);

        Activity bind = openFrom(account, R.id.tv_bind);
        assertEquals(BindAccountActivity.class, bind.getClass());
        assertEquals("绑定银企付付款账户", bind.getTitle().toString());
        // The opening guide link starts WebAllActivity at the server's docs/guidelines address.
        click(bind, R.id.ll_kaihu); // 银企付开户指引
        Intent guide = awaitStarted(10000);
        assertEquals(WebAllActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(server.url() + "docs/guidelines", ((WebInfo) guide.getSerializableExtra("info")).url);
        setText(bind, R.id.tv_account_name, "付款主体");
        setText(bind, R.id.et_account_num, "15000012345678");
        setText(bind, R.id.et_account_bank, "平安银行北京分行");
        // A single limit and a daily limit are entered; only the single one is checked in the
        // store, as oneLimitValue.
        setText(bind, R.id.et_single, "5000");
        setText(bind, R.id.et_day, "20000");
        click(bind, R.id.tv_bind);
        awaitToast("操作成功");
        assertEquals(5000, accounts(phone, 2).get(0).get("oneLimitValue").getAsInt());

        // Reopened, the screen shows the bound number and both limits with the 元 suffix, for
        // example 5000 shown as "5000元".
        Activity shown = openFrom(hub, R.id.item_fukuan);
        idleUntil(() -> "15000012345678".equals(text(shown.getWindow().getDecorView(), R.id.tv_account_num)), 10000);
        assertEquals("5000元", text(shown.getWindow().getDecorView(), R.id.tv_single));
        assertEquals("20000元", text(shown.getWindow().getDecorView(), R.id.tv_day));
        click(shown, R.id.tv_cancel);
        // Unbinding asks for confirmation first; confirming removes the type 2 account.
        confirm(awaitDialog(null)); // 确定要解除绑定吗？
        awaitToast("解除绑定成功");
        assertTrue(accounts(phone, 2).isEmpty());
    }

    /**
     * Picks the store's account records whose userId matches the phone's user and whose
     * accountType equals type.
     */
    private static List<JsonObject> accounts(String phone, int type) {
        JsonObject u = user(phone);
        return server.store().find("account", x -> x.get("userId").equals(u.get("userId")) && x.get("accountType").getAsInt() == type);
    }

    /**
     * An account never made default has no isDefault field, and its absence reads as 0.
     */
    private static int num(JsonObject account) {
        return account.has("isDefault") ? account.get("isDefault").getAsInt() : 0;
    }

    /**
     * Looks only at bound children and fails the test when no row shows the number.
     */
    private static View row(RecyclerView rows, String number) {
        for (int i = 0; i < rows.getChildCount(); i++)
            if (number.equals(text(rows.getChildAt(i), R.id.tv_account_name))) return rows.getChildAt(i);
        throw new AssertionError("no account " + number);
    }
}
