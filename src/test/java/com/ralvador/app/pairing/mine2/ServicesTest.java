/*
 * Drives the service screens of agent mode (mode 1): publishing from the service list, editing a
 * published service, and the checks that block a submit. New services are built through popups
 * opened by choose(), land on ReleaseOkActivity and are read back from the store with mine(). The
 * list's tabs are ServerFragments found by type: 1 for published and 3 for closed. editPublished
 * seeds a service with reviewStatus 1 and opens its edit screen from the published tab. Several
 * tests check that cancelling a popup keeps the earlier choice, through the stored departments or
 * the prompt the submit shows.
 */
package com.ralvador.app.pairing.mine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.EditServiceActivity;
import com.ralvador.app.pairing.old.activity.ReleaseOkActivity;
import com.ralvador.app.pairing.old.activity.ReleaseServiceActivity;
import com.ralvador.app.pairing.old.activity.ServerListActivity;
import com.ralvador.app.pairing.old.fragment.ServerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** My services (agent mode): publish one, find it in the list of its review status, close it. */
public class ServicesTest extends MineTest {

    private static View choose(Activity a, int row) {
        // The popup that was newest before the click is remembered, so that awaitPopup returns the
        // popup this click opens.
        PopupWindow before = latestPopup();
        click(a, row);
        return awaitPopup(before);
    }

    private static ServerFragment tab(ServerListActivity list, int type) {
        // get() throws if no fragment of the requested type exists yet.
        return fragments(list, ServerFragment.class).stream().filter(f -> f.getType() == type).findFirst().get();
    }

    @Test
    public void publishedServiceIsListedAndCanBeClosed() {
        openMine("13806000001", 1, u -> shop(u, "乐康医药服务"));
        ServerListActivity list = fromHeader(R.id.miv_my_service);
        // The release intent is kept because the list later receives the release screen's result
        // against it.
        Intent releaseIntent = null;
        drainStarted();
        click(list, R.id.btn_service_release);
        releaseIntent = nextStarted();
        ReleaseServiceActivity release = open(releaseIntent);

        View types = choose(release, R.id.la_choose_fwlb);
        pickRow(types, 0); // 学术推广
        click(types.findViewById(R.id.btn_ok));
        View items = choose(release, R.id.la_choose_fwxm);
        pickChild(items, 0, 0); // 学术会议 ▸ 全国性学术会议
        click(items.findViewById(R.id.btn_ok));
        View departments = choose(release, R.id.la_choose_sjks);
        // Ticking the whole 内科 group stores 6 department entries, which is what the assertion
        // further down counts.
        checkGroup(departments, 0); // 内科, with every department under it
        click(departments.findViewById(R.id.btn_ok));
        ((CheckBox) release.findViewById(R.id.cb_ypfw)).setChecked(false); // no medicines, devices only
        View kinds = choose(release, R.id.la_choose_yxgl);
        pickRow(kinds, 1); // 第二类医疗器械
        click(kinds.findViewById(R.id.btn_ok));
        View attributes = choose(release, R.id.la_choose_yxsx);
        pickRow(attributes, 0); // 医用耗材
        click(attributes.findViewById(R.id.btn_ok));
        type(release, R.id.et_service_fwjs, "城市学术会议的组织与执行");
        click(release, R.id.btn_release);

        ReleaseOkActivity ok = open(awaitStarted(10000));
        assertTrue(texts(ok), texts(ok).contains("提交成功"));
        List<JsonObject> services = mine("service", user("13806000001"));
        assertEquals(1, services.size());
        JsonObject s = services.get(0);
        // reviewStatus 1 marks the service as published, the status of the list's tab 1.
        assertEquals(1, s.get("reviewStatus").getAsInt()); // published (the stand-in reviews at once)
        assertEquals(101, arr(s, "serviceItem").get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals(6, arr(s, "productDepartment").size());
        assertEquals("城市学术会议的组织与执行", s.get("serviceDesc").getAsString());

        // back on the list: the release screen's result, then the 已发布 tab pulled to refresh
        assertTrue(release.isFinishing());
        shadowOf(list).receiveResult(releaseIntent, Activity.RESULT_OK, shadowOf(release).getResultIntent());
        ServerFragment published = tab(list, 1);
        published.onRefresh();
        awaitListed(published.getView(), "学术推广");
        View row = rows(published.getView()).get(0);
        assertTrue(texts(row), texts(row).contains("乐康医药服务"));
        // The row shows the first department and the count, here 心血管内科...6 for the six
        // departments.
        assertTrue(texts(row), texts(row).contains("心血管内科...6"));

        // close it: confirm the prompt, and it leaves the published list for the closed one
        click(row.findViewById(R.id.tv_item_close));
        // Closing asks for confirmation in a dialog that warns the step cannot be undone.
        // btn_commit confirms it.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(texts(tip.getWindow().getDecorView()).contains("此操作不可逆，是否继续"));
        click(tip.findViewById(R.id.btn_commit));
        // The test waits up to 10000 ms for the row to leave the published tab. The stored
        // reviewStatus then becomes 3, the type of the closed tab.
        idleUntil(() -> !listed(published.getView()).contains("学术推广"), 10000);
        assertEquals(3, mine("service", user("13806000001")).get(0).get("reviewStatus").getAsInt());
        ServerFragment closed = tab(list, 3);
        closed.onRefresh();
        awaitListed(closed.getView(), "学术推广");
    }

    @Test
    public void cancelledDepartmentsAreNotPublished() {
        openMine("13806000004", 1, u -> shop(u, "安和医药服务"));
        ServerListActivity list = fromHeader(R.id.miv_my_service);
        drainStarted();
        click(list, R.id.btn_service_release);
        ReleaseServiceActivity release = open(nextStarted());

        View types = choose(release, R.id.la_choose_fwlb);
        pickRow(types, 0); // 学术推广
        click(types.findViewById(R.id.btn_ok));
        View items = choose(release, R.id.la_choose_fwxm);
        pickChild(items, 0, 0); // 学术会议 ▸ 全国性学术会议
        click(items.findViewById(R.id.btn_ok));
        // the departments: looked at and cancelled, then 内科 ticked and cancelled, then 外科 confirmed
        View departments = choose(release, R.id.la_choose_sjks);
        // The first cancel changes nothing. The second one must discard the ticked 内科, so only the
        // confirmed 外科 is kept.
        click(departments.findViewById(R.id.btn_cancel));
        departments = choose(release, R.id.la_choose_sjks);
        checkGroup(departments, 0); // 内科
        click(departments.findViewById(R.id.btn_cancel));
        departments = choose(release, R.id.la_choose_sjks);
        checkGroup(departments, 1); // 外科, with its 5 departments
        click(departments.findViewById(R.id.btn_ok));
        ((CheckBox) release.findViewById(R.id.cb_ypfw)).setChecked(false);
        View kinds = choose(release, R.id.la_choose_yxgl);
        pickRow(kinds, 1); // 第二类医疗器械
        click(kinds.findViewById(R.id.btn_ok));
        View attributes = choose(release, R.id.la_choose_yxsx);
        pickRow(attributes, 0); // 医用耗材
        click(attributes.findViewById(R.id.btn_ok));
        type(release, R.id.et_service_fwjs, "外科学术会议的组织与执行");
        click(release, R.id.btn_release);

        open(awaitStarted(10000));
        JsonObject s = mine("service", user("13806000004")).get(0);
        // Only 外科's 5 departments are stored, starting with id 9.
        assertEquals(5, arr(s, "productDepartment").size());
        assertEquals(9, arr(s, "productDepartment").get(0).getAsJsonObject().get("id").getAsInt());
    }

    /** The edit screen of a service that the user's shop published (its fields, and moreFields), opened from My services. */
    private EditServiceActivity editPublished(String phone, String moreFields) {
        openMine(phone, 1, u -> {
            JsonObject shop = shop(u, "康桥推广");
            // moreFields is appended right after reviewStatus, inside the same object, so a
            // non-empty value must begin with a comma, as in the pictures test.
            JsonObject s = json("{\"serviceCategory\":1,\"serviceItem\":[{\"id\":101,\"name\":\"全国性学术会议\"}],"
                    + "\"serviceArea\":[{\"id\":0,\"name\":\"全国\"}],\"productDepartment\":[{\"id\":2,\"name\":\"心血管内科\"}],"
                    + "\"isMedicine\":0,\"isEquipment\":1,\"equipmentType\":[{\"id\":7,\"name\":\"第二类医疗器械\"}],"
                    + "\"equipmentAttribute\":[{\"id\":6,\"name\":\"医用耗材\"}],\"serviceDesc\":\"旧的介绍\",\"reviewStatus\":1" + moreFields + "}");
            s.add("userId", u.get("userId"));
            s.add("shopId", shop.get("shopId"));
            add("service", "serviceId", s);
        });
        ServerListActivity list = fromHeader(R.id.miv_my_service);
        // No refresh is needed here, because the service is stored before the list first loads.
        ServerFragment published = tab(list, 1);
        awaitListed(published.getView(), "学术推广");
        EditServiceActivity edit = clickTo(rows(published.getView()).get(0).findViewById(R.id.tv_item_edit));
        awaitText(edit, "旧的介绍");
        return edit;
    }

    @Test
    public void editedServiceIsSubmittedAgain() {
        EditServiceActivity edit = editPublished("13806000002", "");
        assertTrue(texts(edit), texts(edit).contains("全国性学术会议"));

        // a service has to touch medicines or devices
        ((CheckBox) edit.findViewById(R.id.cb_yxfw)).setChecked(false);
        // The seeded service has isMedicine 0, so unticking devices leaves no product kind, and
        // the submit is refused.
        click(edit, R.id.btn_release);
        awaitToast("请勾选服务涉及产品");
        ((CheckBox) edit.findViewById(R.id.cb_yxfw)).setChecked(true);
        type(edit, R.id.et_service_fwjs, "新的介绍：全国全国性学术会议");
        click(edit, R.id.btn_release);
        // An edit shows a different success toast from a new publish, naming a review within one
        // working day, and it finishes the edit screen.
        awaitToast("提交成功，我们将在1个工作日内完成审核");
        assertTrue(edit.isFinishing());
        JsonObject s = mine("service", user("13806000002")).get(0);
        assertEquals("新的介绍：全国全国性学术会议", s.get("serviceDesc").getAsString());
        assertEquals(101, arr(s, "serviceItem").get(0).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void cancelledDepartmentsOfAnEditedServiceAreNotSubmitted() {
        EditServiceActivity edit = editPublished("13806000004", "");

        // no department: 内科 ticked whole and cleared again, and that confirmed
        View departments = choose(edit, R.id.la_choose_sjks);
        // Ticking the whole group twice clears it again, so the confirmed choice holds no
        // department.
        checkGroup(departments, 0);
        checkGroup(departments, 0);
        click(departments.findViewById(R.id.btn_ok));
        // 内科 ticked again, but cancelled
        departments = choose(edit, R.id.la_choose_sjks);
        checkGroup(departments, 0);
        click(departments.findViewById(R.id.btn_cancel));
        // The second popup was cancelled, so the choice is still empty and the submit stops at the
        // department prompt. The store keeps the seeded single department.
        click(edit, R.id.btn_release);
        awaitToast("请选择服务科室");
        assertEquals(1, arr(mine("service", user("13806000004")).get(0), "productDepartment").size());
    }

    @Test
    public void theSavedPicturesOfAnEditedServiceAreSubmittedOnce() {
        // The seeded service carries one saved picture, and after resubmitting without changes the
        // store must still hold one, not two.
        EditServiceActivity edit = editPublished("13806000006", ",\"serverProduceimages\":[{\"url\":\"service/flow1.jpg\",\"urlType\":1}]");
        click(edit, R.id.btn_release);
        awaitToast("提交成功，我们将在1个工作日内完成审核");
        assertEquals(1, arr(mine("service", user("13806000006")).get(0), "serverProduceimages").size());
    }

    @Test
    public void publishingNeedsACompleteBusinessCard() {
        // No shop is seeded for this account. The release click starts no screen and instead shows
        // the prompt to complete the business card.
        openMine("13806000003", 1);
        ServerListActivity list = fromHeader(R.id.miv_my_service);
        drainStarted();
        click(list, R.id.btn_service_release);
        assertEquals(null, nextStarted());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(texts(tip.getWindow().getDecorView()).contains("还未完善名片信息，是否立即完善"));
    }
}
