/*
 * Drives the sub-account screens against the test server's store. The list is opened from the Mine
 * header, and the add form is filled through item(). The same row is then edited, given a new
 * password and stopped, with both the toast and the stored record checked after each step. The
 * later steps act on row 0 of the list left by the add step, and the password check compares the
 * stored hash with the one read just before the change. The second test shows that two different
 * password entries stop the add before any record is stored.
 */
package com.ralvador.app.pairing.mine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.AddChildActivity;
import com.ralvador.app.pairing.newest.ui.activity.EditPwdActivity;
import com.ralvador.app.pairing.newest.ui.activity.SubUserListActivity;
import com.ralvador.app.pairing.old.view.QualificationChooseItemView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Sub-accounts: add one, find it in the list, edit it, change its password, stop it. */
public class SubAccountsTest extends MineTest {

    /**
     * Finds the form row by id, casts it to QualificationChooseItemView and takes its EditText.
     * The box must be shown before text is typed, so a field the form hides fails the test instead
     * of being filled silently.
     */
    private static void item(View root, int id, String text) {
        EditText box = ((QualificationChooseItemView) root.findViewById(id)).getEtText();
        assertTrue("the box a user types into is shown", box.isShown());
        box.setText(text);
    }

    /**
     * Looks the list up again on each call, so every check reads the list the activity currently
     * shows.
     */
    private static View list(SubUserListActivity a) {
        return a.findViewById(R.id.rv_list);
    }

    @Test
    public void subAccountIsAddedEditedAndStopped() {
        openMine("13806000071", 2);
        SubUserListActivity subs = fromHeader(R.id.la_mine_sub);

        // The list screen's confirm button opens the add form, and clickTo returns that activity.
        AddChildActivity add = clickTo(subs, R.id.tv_confirm);
        item(add.getWindow().getDecorView(), R.id.item_account, "hk_finance");
        item(add.getWindow().getDecorView(), R.id.item_name, "MAH 财务专员");
        item(add.getWindow().getDecorView(), R.id.item_phone, "13806000171");
        item(add.getWindow().getDecorView(), R.id.item_pwd, "abc12345");
        // The item_id_card box takes the repeated password here; passwordsMustMatch shows that a
        // different value in it is refused as a mismatch.
        item(add.getWindow().getDecorView(), R.id.item_id_card, "abc12345");
        click(add, R.id.tv_confirm);
        awaitToast("添加成功");
        assertTrue(add.isFinishing());
        List<JsonObject> kept = mine("subUser", user("13806000071"));
        assertEquals(1, kept.size());
        JsonObject sub = kept.get(0);
        assertEquals("hk_finance", sub.get("account").getAsString());
        // The stored passwd differs from the typed one, so the record never holds the password as
        // entered.
        assertNotEquals("abc12345", sub.get("passwd").getAsString()); // kept hashed

        // the list follows (SubUserChangeEvent); edit the contact phone
        awaitListed(list(subs), "MAH 财务专员");
        // The new row shows the enabled status text 启用; the list text is passed as the failure
        // message.
        assertTrue(listed(list(subs)), listed(list(subs)).contains("启用"));
        // Clears the intents already started, so the intent looked at next comes from the row's
        // edit tap.
        drainStarted();
        AddChildActivity edit = clickTo(shownRow(list(subs), 0).findViewById(R.id.tv_edit));
        // The edit tap reuses AddChildActivity, and its confirm label 确认修改 shows it opened in edit
        // mode rather than add mode.
        assertEquals("确认修改", ((TextView) edit.findViewById(R.id.tv_confirm)).getText().toString());
        item(edit.getWindow().getDecorView(), R.id.item_phone, "13806000172");
        click(edit, R.id.tv_confirm);
        awaitToast("修改成功");
        // The store is checked before the list at the next line, so a row that shows the phone
        // without it being saved would still fail here.
        assertEquals("13806000172", mine("subUser", user("13806000071")).get(0).get("contactPhone").getAsString());
        awaitListed(list(subs), "13806000172");

        // a new password
        String before = mine("subUser", user("13806000071")).get(0).get("passwd").getAsString();
        EditPwdActivity pwd = clickTo(shownRow(list(subs), 0).findViewById(R.id.tv_edit_pwd));
        // The password screen names the account it changes.
        assertTrue(texts(pwd), texts(pwd).contains("hk_finance"));
        // Both boxes get the same new password, so the mismatch rule does not stop the change.
        type(pwd, R.id.et_name, "xyz98765");
        type(pwd, R.id.et_code, "xyz98765");
        click(pwd, R.id.tv_confirm);
        awaitToast("修改成功");
        assertTrue(pwd.isFinishing());
        assertNotEquals(before, mine("subUser", user("13806000071")).get(0).get("passwd").getAsString());

        // stop it
        click(shownRow(list(subs), 0).findViewById(R.id.tv_stop));
        // Stopping asks for confirmation first, and the positive button of that latest dialog
        // confirms it.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        // Polls for up to 10000 ms until the stored enableStatus becomes 0.
        idleUntil(() -> mine("subUser", user("13806000071")).get(0).get("enableStatus").getAsInt() == 0, 10000);
        // A stopped row then offers 启用账号 in place of the stop action.
        awaitListed(list(subs), "启用账号");
    }

    @Test
    public void passwordsMustMatch() {
        openMine("13806000072", 2);
        SubUserListActivity subs = fromHeader(R.id.la_mine_sub);
        AddChildActivity add = clickTo(subs, R.id.tv_confirm);
        item(add.getWindow().getDecorView(), R.id.item_account, "hk_sales");
        item(add.getWindow().getDecorView(), R.id.item_name, "MAH 招商专员");
        item(add.getWindow().getDecorView(), R.id.item_phone, "13806000173");
        item(add.getWindow().getDecorView(), R.id.item_pwd, "abc12345");
        // The repeated password swaps the last two digits, which is enough to trigger the mismatch
        // toast.
        item(add.getWindow().getDecorView(), R.id.item_id_card, "abc12354");
        click(add, R.id.tv_confirm);
        awaitToast("两次密码不一致");
        // No subUser record exists for the account after the refused add.
        assertTrue(mine("subUser", user("13806000072")).isEmpty());
    }
}
