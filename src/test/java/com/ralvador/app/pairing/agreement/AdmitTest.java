/*
 * Tests the admission list screen reached from the Home header: approval, refusal and
 * re-application by the service side, withdrawal, and search by product. admitList, tab and
 * confirm are shared helpers that AdmitDetailTest also calls. tab switches the ViewPager, then
 * finds the AdmitFragment of that type to get its RecyclerView. Each test builds its parties
 * through AgreementTestBase, acts on list rows and their dialogs, then waits on the store's
 * agreement status and on the lists' texts.
 */
package com.ralvador.app.pairing.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.AdmitListActivity;
import com.ralvador.app.pairing.old.activity.EditContractActivity;
import com.ralvador.app.pairing.old.fragment.AdmitFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The admission agreements' list, its status handling, edit and re-apply. */
public class AdmitTest extends AgreementTestBase {

    /** The admission list as the Home header's 准入 entry opens it (on its 待我确认 tab). */
    static AdmitListActivity admitList(String phone, int role) {
        NewMainActivity main = mainScreen(phone, role);
        // ll_zhunru is the Home header's admission entry. With -1 as the default, a missing int
        // extra fails the check for 1 just as a wrong value would.
        Intent i = click(main, R.id.ll_zhunru);
        assertEquals(AdmitListActivity.class.getName(), className(i));
        assertEquals(1, i.getIntExtra("int", -1));
        return open(i);
    }

    /** The list of the tab (0 all, 1 waiting for me, 2 admitted, 3 ended), shown. */
    static RecyclerView tab(AdmitListActivity a, int type) {
        ((ViewPager) a.findViewById(R.id.vp)).setCurrentItem(type);
        // Idles 300 ms after the page change so the page's fragment exists before the fragment
        // manager is searched.
        idleFor(300);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Matches fragments by their type, not by their position in the manager's list.
            if (f instanceof AdmitFragment && ((AdmitFragment) f).getType() == type) return f.getView().findViewById(R.id.recycle_view);
        }
        // A tab whose fragment is not attached fails the test with the type in the message.
        throw new AssertionError("no tab " + type);
    }

    /** Clicks the dialog's button that shows the text. */
    static void confirm(String button) {
        // Only the latest dialog is searched, so call this right after the action that shows it.
        Dialog d = ShadowDialog.getLatestDialog();
        // Depending on the dialog, the wanted text may be on btn_commit or btn_cancel, so both are
        // checked.
        for (int id : new int[]{R.id.btn_commit, R.id.btn_cancel}) {
            TextView b = d.findViewById(id);
            if (button.equals(b.getText().toString())) {
                b.performClick();
                return;
            }
        }
        // The failure lists the dialog's visible texts to show which buttons it had.
        throw new AssertionError("no " + button + " in " + visibleTexts(d.getWindow().getDecorView()));
    }

    @Test
    public void theDemandSideAgreesToAnApplicationAndItIsAdmitted() {
        JsonObject mahShop = shop("13804000051", 2, "安康药业");
        JsonObject cboShop = shop("13804000052", 1, "远航医药服务");
        JsonObject a = apply("13804000052", cboShop, mahShop, requirement("13804000051", "安康胶囊"));
        AdmitListActivity list = admitList("13804000051", 2);
        RecyclerView waiting = tab(list, 1);
        View row = row(waiting, "远航医药服务");
        // The waiting row shows the product, the status, the refuse and agree actions, and the
        // ZR-prefixed agreement number.
        assertTrue(visibleTexts(row).containsAll(java.util.List.of("安康胶囊", "待我确认", "拒绝", "同意", "ZR" + a.get("agreementId").getAsString())));
        // tv_ok is the row's agree action; its dialog title is checked before confirming.
        tap(row.findViewById(R.id.tv_ok));
        assertEquals("确认同意对方的准入申请", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg_title)).getText().toString());
        confirm("确认同意");
        // Waits on the store first, then for the row to disappear from the waiting tab.
        idleUntil(() -> status(a) == 3, 5000);
        idleUntil(() -> !visibleTexts(waiting).contains("远航医药服务"), 5000);
        // The admitted tab (2) then lists the agreement with its completion status and its cancel
        // and create-order actions.
        View done = row(tab(list, 2), "远航医药服务");
        assertTrue(visibleTexts(done).containsAll(java.util.List.of("准入完成", "取消准入", "创建订单")));
    }

    @Test
    public void aRefusedApplicationIsAppliedForAgainFromTheServiceSide() {
        JsonObject mahShop = shop("13804000053", 2, "康宁制药");
        JsonObject cboShop = shop("13804000054", 1, "启明推广");
        JsonObject a = apply("13804000054", cboShop, mahShop, requirement("13804000053", "康宁片"));
        // the demand side refuses
        AdmitListActivity mahList = admitList("13804000053", 2);
        // On the MAH's waiting row, tv_item_edit is the refuse action; confirming it sets status
        // 5.
        tap(row(tab(mahList, 1), "启明推广").findViewById(R.id.tv_item_edit));
        confirm("确认拒绝");
        idleUntil(() -> status(a) == 5, 5000);

        // the service side finds it among the ended ones and applies again
        AdmitListActivity cboList = admitList("13804000054", 1);
        // The service side (role 1) finds the refused agreement on the ended tab (3), where tv_ok
        // offers to apply again.
        View row = row(tab(cboList, 3), "康宁制药");
        assertTrue(visibleTexts(row).containsAll(java.util.List.of("已拒绝", "重新申请")));
        Intent i = click(row.findViewById(R.id.tv_ok));
        assertEquals(EditContractActivity.class.getName(), className(i));
        EditContractActivity edit = open(i);
        awaitText(edit, "康宁片");
        // The edit screen is prefilled from the refused agreement's product and signed-up service.
        assertTrue(visibleTexts(edit.getWindow().getDecorView()).contains("学术会议"));
        // Resubmitting sets the status back to 1, keeps the applicant's userId and closes the edit
        // screen.
        tap(edit, R.id.btn_release);
        awaitToast("修改成功");
        assertEquals(1, status(a));
        assertEquals(user("13804000054").get("userId"), a.get("userId"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void theApplicantWithdrawsAndTheListsSearchFindsByProduct() {
        JsonObject mahShop = shop("13804000055", 2, "华北制药厂");
        JsonObject cboShop = shop("13804000056", 1, "北辰医药咨询");
        JsonObject a = apply("13804000056", cboShop, mahShop, requirement("13804000055", "华北注射液"));
        // A second application to another MAH gives the search a row to filter out.
        apply("13804000056", cboShop, shop("13804000057", 2, "南方药企"), requirement("13804000057", "南方颗粒"));
        AdmitListActivity list = admitList("13804000056", 1);
        RecyclerView all = tab(list, 0);
        row(all, "南方药企");
        // The search box belongs to the all tab's fragment, found by its type.
        EditText search = null;
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (((AdmitFragment) f).getType() == 0) search = f.getView().findViewById(R.id.et_search_zr);
        }
        pressSearch(search, "华北注射液");
        // Searching for the first product's name removes the other MAH's row; the list is polled
        // until that row is gone.
        idleUntil(() -> !visibleTexts(all).contains("南方药企"), 5000);
        View row = row(all, "华北制药厂");
        assertTrue(visibleTexts(row).containsAll(java.util.List.of("待对方确认", "撤销", "编辑")));
        // For the applicant, tv_item_edit on a waiting row is the withdraw action. Confirming it
        // sets status 4 and moves the row to the ended tab.
        tap(row.findViewById(R.id.tv_item_edit));
        confirm("确定撤销");
        idleUntil(() -> status(a) == 4, 5000);
        row = row(tab(list, 3), "华北制药厂");
        assertTrue(visibleTexts(row).contains("已撤销"));
    }
}
