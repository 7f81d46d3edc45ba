/*
 * Drives an application for admission to a requirement's publisher end to end. Each test seeds
 * shops, products and requirements on the test server, signs in as one side, and walks from the
 * main list through the detail screen into the application screen. It then checks either the
 * agreement the server stored or the toast or dialog that blocks the step. The agent test passes
 * through every sub-screen (templates, requirement chooser, service popup, area and hospital
 * pickers, distribution company search), handing results back with returnResult before submitting.
 * The other tests isolate paging in the chooser, a cancelled service popup, a failing requirement
 * list, and an investor with no requirement of its own.
 */
package com.ralvador.app.pairing.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.ApplyContractActivity;
import com.ralvador.app.pairing.old.activity.ChooseCityActivity;
import com.ralvador.app.pairing.old.activity.ChooseHospitalActivity;
import com.ralvador.app.pairing.old.activity.CompanyListActivity;
import com.ralvador.app.pairing.old.activity.DownLoadActivity;
import com.ralvador.app.pairing.old.activity.RequireContractChooseActivity;
import com.ralvador.app.pairing.old.activity.ReleaseRequireActivity;
import com.ralvador.app.pairing.old.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.old.activity.ServerDetailActivity;
import com.ralvador.app.pairing.old.activity.SearchCompanyActivity;
import com.ralvador.app.pairing.server.PairingServer;
import com.ralvador.app.pairing.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Applying for admission (签约申请) to the publisher of a requirement. */
public class ApplyContractTest extends FindTestBase {

    @Test
    public void agentAppliesWithServicesAHospitalAndADistributionCompany() {
        // The number passed to shop and to signedIn picks the side: in these tests 2 publishes
        // requirements and 1 applies or offers services.
        JsonObject mahShop = shop("13803000051", 2, "瑞康药业");
        // Area and service arguments are JSON text of id and name pairs, passed as they are.
        int req = requirement("13803000051", product("13803000051", "缬沙坦胶囊", "瑞康制药"), "[{\"id\":0,\"name\":\"全国\"}]",
                "[{\"id\":101,\"name\":\"全国性学术会议\"}]");
        // A second requirement from the same publisher, added through the chooser later, so the
        // agreement ends up with two requirement ids.
        int other = requirement("13803000051", product("13803000051", "厄贝沙坦片", "瑞康制药"), "[{\"id\":0,\"name\":\"全国\"}]",
                "[{\"id\":103,\"name\":\"院内科室会\"}]");
        JsonObject myShop = shop("13803000052", 1, "鼎盛医药服务");
        signedIn("13803000052", PWD, 1);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        tapRow(findList(main), "缬沙坦胶囊");
        RequireListDetailActivity detail = next(RequireListDetailActivity.class);
        waitForTexts(detail.getWindow().getDecorView(), "缬沙坦胶囊");
        click(detail.findViewById(R.id.tv_park_apply));
        // The apply screen runs under a controller instead of next(), so the test can pause and
        // resume it once the pickers are done.
        ActivityController<ApplyContractActivity> c = start(awaitStarted(10000));
        ApplyContractActivity apply = c.get();
        // Both shop names, the product and the submit prompt must be visible before the test goes
        // on.
        waitForTexts(apply.getWindow().getDecorView(), "瑞康药业", "鼎盛医药服务", "缬沙坦胶囊", "确认提交准入申请");

        // the publisher's templates
        click(apply.findViewById(R.id.tv_download));
        // Only the presence of the template file name is checked, not its content.
        DownLoadActivity templates = next(DownLoadActivity.class);
        waitForTexts(templates.getWindow().getDecorView(), "服务协议模板.txt");

        // the publisher's other requirement joins the application
        click(apply.findViewById(R.id.la_choose_name));
        RequireContractChooseActivity choose = next(RequireContractChooseActivity.class);
        RecyclerView rows = choose.findViewById(R.id.recycle_view);
        ((CheckBox) row(rows, "厄贝沙坦片").findViewById(R.id.cb_choose)).setChecked(true);
        // The count already includes the requirement being applied for, so ticking one more row
        // gives 2.
        assertEquals("2", ((TextView) choose.findViewById(R.id.tv_total_choose)).getText().toString());
        click(choose.findViewById(R.id.btn_require_yes));
        // Hands the chooser's result back to the apply screen, which then shows the same count.
        returnResult(choose, apply);
        assertEquals("2", ((TextView) apply.findViewById(R.id.tv_total_choose)).getText().toString());

        // no service chosen yet
        click(apply.findViewById(R.id.btn_release));
        // Submitting with no service picked is refused with a toast before any confirm dialog.
        assertEquals("请选择签约服务", toast());

        // services: 学术推广 > 学术会议 (both its items)
        click(apply.findViewById(R.id.tv_choose_fwxm));
        // Tapping the first child of the first group selects both of its items; the field then
        // lists them joined by a comma.
        tapChild(popup().findViewById(R.id.exlistview), 0, 0);
        click(popup().findViewById(R.id.btn_ok));
        assertEquals("全国性学术会议,区域学术会议", ((TextView) apply.findViewById(R.id.tv_choose_fwxm)).getText().toString());

        // area 北京市 > 北京市, then a hospital there
        click(apply.findViewById(R.id.la_choose_area));
        ChooseCityActivity city = next(ChooseCityActivity.class);
        tapItem(city.findViewById(R.id.exlistview), 0);
        // Picks the first city in the popup the province tap opens.
        tapItem(popup().findViewById(R.id.list_view), 0);
        click(popup().findViewById(R.id.btn_ok));
        click(city.findViewById(R.id.content_right_img));
        ChooseHospitalActivity hospital = next(ChooseHospitalActivity.class);
        tapChild(hospital.findViewById(R.id.exlistview), 0, 0);
        // The hospital popup may not be up yet; popup() raising an AssertionError while none shows
        // is treated as not yet and retried.
        waitFor(() -> {
            try {
                return popup().findViewById(R.id.list_view) != null;
            } catch (AssertionError e) {
                return false;
            }
        });
        ListView hospitals = popup().findViewById(R.id.list_view);
        tapItem(hospitals, 0);
        click(popup().findViewById(R.id.btn_ok));
        click(hospital.findViewById(R.id.content_right_img));
        // Confirming the hospitals closes the hospital and city screens together.
        assertTrue(hospital.isFinishing() && city.isFinishing());
        // The counts are read only after a pause and resume of the apply screen, which is when it
        // shows the pickers' choices.
        c.pause().resume();
        assertEquals("1个地区", ((TextView) apply.findViewById(R.id.tv_choose_area)).getText().toString());
        assertEquals("1家医院", ((TextView) apply.findViewById(R.id.tv_choose_hospital)).getText().toString());

        // distribution company, added by name
        click(apply.findViewById(R.id.et_spmc));
        CompanyListActivity companies = next(CompanyListActivity.class);
        click(companies.findViewById(R.id.btn_ok));
        SearchCompanyActivity search = next(SearchCompanyActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("国药控股广州有限公司");
        click(search.findViewById(R.id.content_right_img));
        // Results pass back in a chain: search to the company list, then the list to the apply
        // screen.
        returnResult(search, companies);
        waitForTexts(companies.getWindow().getDecorView(), "国药控股广州有限公司");
        click(companies.findViewById(R.id.content_right_img));
        returnResult(companies, apply);
        assertEquals("国药控股广州有限公司", ((TextView) apply.findViewById(R.id.et_spmc)).getText().toString());

        click(apply.findViewById(R.id.btn_release));
        // The dialog texts go into the failure message so a missing confirm text shows what was up
        // instead.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("确定发起准入申请吗？"));
        click(latestDialogView().findViewById(R.id.btn_commit));
        // The toast is read only after the screen finishes, once the submit call has returned.
        waitFor(apply::isFinishing);
        assertEquals("申请成功", toast());

        // The agreement is found by the applying shop's id; exactly one must exist.
        List<JsonObject> kept = server.store().find("agreement", a -> Store.same(a.get("serviceShopId"), myShop.get("shopId")));
        assertEquals(1, kept.size());
        JsonObject a = kept.get(0);
        // A new application is stored with status 1.
        assertEquals(1, a.get("status").getAsInt());
        assertTrue(Store.same(a.get("requirementShopId"), mahShop.get("shopId")));
        // The size check rules out extra ids; the two checks after it match each requirement
        // against the stored array.
        assertEquals(2, a.getAsJsonArray("requirementIds").size());
        assertTrue(Store.same(a.get("requirementIds"), new com.google.gson.JsonPrimitive(req)));
        assertTrue(Store.same(a.get("requirementIds"), new com.google.gson.JsonPrimitive(other)));
        assertEquals("国药控股广州有限公司", a.get("distributionCompany").getAsString());
        assertTrue(a.get("signupService").toString(), a.get("signupService").toString().contains("区域学术会议"));
        // The stored area data carries the chosen hospital's name, not only the area.
        assertTrue(a.get("signupArea").toString(), a.get("signupArea").toString().contains("北京协和医院"));
    }

    @Test
    public void aChosenRequirementOnALaterPageStaysChosen() {
        shop("13803000059", 2, "永康药业");
        // Created first, so it is the oldest; the ten requirements made after it push it past the
        // chooser's first page.
        int late = requirement("13803000059", product("13803000059", "替米沙坦片", "永康制药"), "[{\"id\":0,\"name\":\"全国\"}]",
                "[{\"id\":101,\"name\":\"全国性学术会议\"}]");
        int product = product("13803000059", "氯沙坦钾片", "永康制药");
        for (int i = 0; i < 10; i++) {
            requirement("13803000059", product, "[{\"id\":0,\"name\":\"全国\"}]", "[{\"id\":101,\"name\":\"全国性学术会议\"}]");
        }
        shop("13803000060", 1, "安和医药服务");
        signedIn("13803000060", PWD, 1);
        launchUntil(NewMainActivity.class);
        // Opens the detail directly by the requirement's id in the int extra instead of tapping
        // through the main list.
        RequireListDetailActivity detail = open(new Intent(RuntimeEnvironment.getApplication(), RequireListDetailActivity.class).putExtra("int", late));
        waitForTexts(detail.getWindow().getDecorView(), "替米沙坦片");
        click(detail.findViewById(R.id.tv_park_apply));
        ActivityController<ApplyContractActivity> c = start(awaitStarted(10000));
        ApplyContractActivity apply = c.get();
        waitForTexts(apply.getWindow().getDecorView(), "永康药业", "安和医药服务", "替米沙坦片");

        // the requirement applied for is the oldest of 11, beyond the chooser's first page (newest first)
        click(apply.findViewById(R.id.la_choose_name));
        RequireContractChooseActivity choose = next(RequireContractChooseActivity.class);
        ((CheckBox) row(choose.findViewById(R.id.recycle_view), "氯沙坦钾片").findViewById(R.id.cb_choose)).setChecked(true);
        assertEquals("2", ((TextView) choose.findViewById(R.id.tv_total_choose)).getText().toString());
        click(choose.findViewById(R.id.btn_require_yes));
        returnResult(choose, apply);
        assertEquals("2", ((TextView) apply.findViewById(R.id.tv_total_choose)).getText().toString());
    }

    @Test
    public void cancelledServicePicksAreNotApplied() {
        JsonObject mahShop = shop("13803000055", 2, "恒康药业");
        requirement("13803000055", product("13803000055", "阿托伐他汀片", "恒康制药"), "[{\"id\":0,\"name\":\"全国\"}]",
                "[{\"id\":101,\"name\":\"全国性学术会议\"}]");
        JsonObject myShop = shop("13803000056", 1, "博雅医药服务");
        signedIn("13803000056", PWD, 1);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        tapRow(findList(main), "阿托伐他汀片");
        RequireListDetailActivity detail = next(RequireListDetailActivity.class);
        waitForTexts(detail.getWindow().getDecorView(), "阿托伐他汀片");
        click(detail.findViewById(R.id.tv_park_apply));
        ActivityController<ApplyContractActivity> c = start(awaitStarted(10000));
        ApplyContractActivity apply = c.get();
        waitForTexts(apply.getWindow().getDecorView(), "恒康药业", "博雅医药服务", "确认提交准入申请");

        // 学术推广 > 学术会议 confirmed; then 科室会 picked too, but the popup is cancelled
        click(apply.findViewById(R.id.tv_choose_fwxm));
        // First pick, confirmed with OK.
        tapChild(popup().findViewById(R.id.exlistview), 0, 0);
        click(popup().findViewById(R.id.btn_ok));
        click(apply.findViewById(R.id.tv_choose_fwxm));
        // Second pick, in another child of the same group, discarded by cancel.
        tapChild(popup().findViewById(R.id.exlistview), 0, 1);
        click(popup().findViewById(R.id.btn_cancel));
        // The field keeps only the confirmed pick after the cancel.
        assertEquals("全国性学术会议,区域学术会议", ((TextView) apply.findViewById(R.id.tv_choose_fwxm)).getText().toString());

        click(apply.findViewById(R.id.btn_release));
        click(latestDialogView().findViewById(R.id.btn_commit));
        waitFor(apply::isFinishing);
        // Only the applying shop's agreement is read, and the cancelled item must be absent from
        // its services.
        JsonObject a = server.store().first("agreement", x -> Store.same(x.get("serviceShopId"), myShop.get("shopId")));
        assertTrue(Store.same(a.get("requirementShopId"), mahShop.get("shopId")));
        assertTrue(a.get("signupService").toString(), a.get("signupService").toString().contains("区域学术会议"));
        assertFalse(a.get("signupService").toString(), a.get("signupService").toString().contains("院内科室会"));
    }

    @Test
    public void confirmingRequirementsWhoseListFailedToLoadAsksForAChoice() {
        shop("13803000057", 2, "安泰药业");
        requirement("13803000057", product("13803000057", "氨氯地平片", "安泰制药"), "[{\"id\":0,\"name\":\"全国\"}]",
                "[{\"id\":101,\"name\":\"全国性学术会议\"}]");
        shop("13803000058", 1, "同心医药服务");
        signedIn("13803000058", PWD, 1);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        tapRow(findList(main), "氨氯地平片");
        RequireListDetailActivity detail = next(RequireListDetailActivity.class);
        waitForTexts(detail.getWindow().getDecorView(), "氨氯地平片");
        click(detail.findViewById(R.id.tv_park_apply));
        ActivityController<ApplyContractActivity> c = start(awaitStarted(10000));
        ApplyContractActivity apply = c.get();
        waitForTexts(apply.getWindow().getDecorView(), "安泰药业", "同心医药服务", "确认提交准入申请");

        // the list of the publisher's requirements can't be had this time
        server.handle("/pairing/require/list", r -> {
            throw new PairingServer.Fail(500, "服务繁忙");
        });
        // The finally block removes the override even when an assertion fails, so later tests get
        // the endpoint back.
        try {
            click(apply.findViewById(R.id.la_choose_name));
            RequireContractChooseActivity choose = next(RequireContractChooseActivity.class);
            awaitToast("服务繁忙");
            click(choose.findViewById(R.id.btn_require_yes));
            // Confirming with nothing loaded is refused with a toast and the chooser stays open.
            assertEquals("请选择需求", toast());
            assertFalse(choose.isFinishing());
        } finally {
            // The override is cleared by reflection on the server's extra map, keyed by the
            // endpoint path.
            ReflectionHelpers.<java.util.Map<String, ?>>getField(server, "extra").remove("/pairing/require/list");
        }
    }

    @Test
    public void investorWithoutARequirementIsAskedToPublishOneFirst() {
        shop("13803000053", 1, "明德学术服务");
        // The provider has a service to tap through to, but the signed-in side has no requirement.
        service("13803000053", "[{\"id\":0,\"name\":\"全国\"}]", "[{\"id\":101,\"name\":\"全国性学术会议\"}]", "学术会议全程执行");
        shop("13803000054", 2, "正大药业");
        // Signed in on the publishing side with no requirement of its own, so applying brings up
        // the publish-first dialog.
        signedIn("13803000054", PWD, 2);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        tapRow(findList(main), "明德学术服务");
        ServerDetailActivity detail = next(ServerDetailActivity.class);
        waitForTexts(detail.getWindow().getDecorView(), "明德学术服务", "学术会议全程执行");
        click(detail.findViewById(R.id.tv_park_apply));
        waitFor(() -> dialogTexts().contains("请先发布需求"));
        assertTrue(dialogTexts().contains("立即发布需求"));
        click(latestDialogView().findViewById(R.id.btn_commit));
        // Only the started intent's target class is checked; the requirement-publishing screen
        // itself is not driven.
        assertEquals(ReleaseRequireActivity.class.getName(), awaitStarted(10000).getComponent().getClassName());
    }
}
