/*
 * Drives the admission agreement's detail screen under Robolectric against the test server. Each
 * test creates a MAH shop, a CBO shop and an application through the server's endpoints, then
 * reaches AdmitDetailActivity as a user would: from the Home header's admission entry, through a
 * list tab, to a row. Assertions read both the screens' visible texts and the agreement JsonObject
 * taken from the server's store. The tests poll that object's status, so it reflects changes the
 * screen's buttons make on the server. detail() is also used by ContractTest, and servicePopup()
 * reads the service popup for one detail at a time.
 */
package com.ralvador.app.pairing.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.UploadFileActivity;
import com.ralvador.app.pairing.old.activity.AdmitDetailActivity;
import com.ralvador.app.pairing.old.activity.AdmitListActivity;
import com.ralvador.app.pairing.old.activity.AgreementListActivity;
import com.ralvador.app.pairing.old.activity.CompanyListShowActivity;
import com.ralvador.app.pairing.old.activity.ListRequireChooseActivity;
import com.ralvador.app.pairing.old.activity.ShopQualificationsShowNewActivity;
import com.ralvador.app.pairing.old.bean.AttachmentListInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** An admission agreement's detail, its approval, and the screens it links to. */
public class AdmitDetailTest extends AgreementTestBase {

    /** The detail as a row of the admission list opens it. */
    static AdmitDetailActivity detail(String phone, int role, int tab, String shopName) {
        // Going through AdmitTest.admitList reaches the detail from the Home header. tab picks the
        // list page (0 all, 1 waiting for me, 2 admitted, 3 ended), and the row is found by the
        // counterpart's shop name.
        AdmitListActivity list = AdmitTest.admitList(phone, role);
        Intent i = click(row(AdmitTest.tab(list, tab), shopName));
        // The click must start AdmitDetailActivity before it is opened, so a wrong target fails
        // here rather than as a timeout in awaitText.
        assertEquals(AdmitDetailActivity.class.getName(), className(i));
        AdmitDetailActivity d = open(i);
        // Returns only after the counterpart's name is on screen, so callers act on a detail that
        // has shown its data.
        awaitText(d, shopName);
        return d;
    }

    @Test
    public void theDetailShowsTheApplicationAndTheDemandSideApprovesIt() {
        // The MAH (role 2) opens the detail from tab 1, where the CBO's fresh application waits
        // for its confirmation.
        JsonObject mahShop = shop("13804000061", 2, "瑞康药业");
        JsonObject cboShop = shop("13804000062", 1, "同心医药服务");
        JsonObject a = apply("13804000062", cboShop, mahShop, requirement("13804000061", "瑞康滴丸"));
        AdmitDetailActivity d = detail("13804000061", 2, 1, "同心医药服务");
        List<String> texts = visibleTexts(d.getWindow().getDecorView());
        // The agreement number is shown as ZR followed by the store's agreementId. The other texts
        // come from the requirement and from apply's payload (area, service, distribution
        // company), plus the refuse and agree buttons.
        assertTrue(texts.toString(), texts.containsAll(List.of("待我确认", "ZR" + a.get("agreementId").getAsString(), "瑞康药业",
                "瑞康滴丸", "1", "学术会议", "全国", "广州医药有限公司", "拒绝", "同意")));
        // btn_right leads to the approval dialog, whose 确认同意 button AdmitTest.confirm presses.
        tap(d, R.id.btn_right);
        AdmitTest.confirm("确认同意");
        awaitToast("操作成功");
        // After approval the stored status is 3, and the detail closes itself.
        assertEquals(3, status(a));
        assertTrue(d.isFinishing());

        // admitted: the demand side may edit it or create an order, or cancel the admission from the title bar
        AdmitDetailActivity again = open(new Intent(d.getIntent()));
        awaitText(again, "准入完成");
        assertTrue(visibleTexts(again.getWindow().getDecorView()).containsAll(List.of("编辑准入信息", "创建订单", "取消准入")));
        tap(again, R.id.content_right_img);
        AdmitTest.confirm("确定取消");
        idleUntil(() -> status(a) == 7, 10000); // the same toast as the approval's: wait on the admission itself
    }

    @Test
    public void theDetailLinksToItsRequirementsCompaniesQualificationRecordsAndAttachments() {
        JsonObject mahShop = shop("13804000063", 2, "仁和制药");
        JsonObject cboShop = shop("13804000064", 1, "博远推广");
        JsonObject a = apply("13804000064", cboShop, mahShop, requirement("13804000063", "仁和口服液"));
        AdmitDetailActivity d = detail("13804000063", 2, 0, "博远推广");

        // la_choose_fwlb opens the requirement list; row fails the test unless the requirement's
        // product is listed.
        ListRequireChooseActivity reqs = open(click(d, R.id.la_choose_fwlb));
        row((RecyclerView) reqs.findViewById(R.id.recycle_view), "仁和口服液");

        Intent companies = click(d, R.id.et_spmc);
        assertEquals(CompanyListShowActivity.class.getName(), className(companies));
        CompanyListShowActivity c = open(companies);
        // The company list shows the distribution company that apply submitted.
        assertTrue(visibleTexts(c.getWindow().getDecorView()).contains("广州医药有限公司"));

        Intent q = click(d, R.id.la_service_qualifications);
        assertEquals(ShopQualificationsShowNewActivity.class.getName(), className(q));
        ShopQualificationsShowNewActivity qs = open(q);
        // The qualification screen shows the enterprise name, which shop() saves as the shop name
        // with 有限公司 appended.
        awaitText(qs, "博远推广有限公司");

        Intent records = click(d, R.id.la_contract_record);
        assertEquals(AgreementListActivity.class.getName(), className(records));
        // The records list is started with tag 2 and this agreement's id; ContractTest adds
        // contracts from this same screen.
        assertEquals(2, records.getIntExtra("tag", 0));
        assertEquals(a.get("agreementId").getAsInt(), records.getIntExtra("agreementId", 0));

        // attachments: the upload screen wants a file; what it returns is kept with the agreement
        Intent files = click(d, R.id.la_admin_file);
        assertEquals(UploadFileActivity.class.getName(), className(files));
        UploadFileActivity up = open(files);
        // Confirming before any file is chosen raises the 请准入附件 toast and does not leave the
        // screen.
        tap(up, R.id.tv_confirm);
        awaitToast("请准入附件");
        // The list extra handed back to the detail carries one attachment, whose download path
        // points at the test server's files route.
        AttachmentListInfo file = new AttachmentListInfo();
        file.setAttachmentId(0);
        file.setAttachmentName("准入协议.pdf");
        file.setAttachmentPath("upload/agreement.pdf");
        file.setAttachmentDownloadPath(server.url() + "files/upload/agreement.pdf");
        ArrayList<AttachmentListInfo> list = new ArrayList<>();
        list.add(file);
        // Delivers a RESULT_OK result for the upload request to the detail. The detail submits it,
        // and the store's agreement then lists the attachment by name.
        shadowOf(d).receiveResult(files, Activity.RESULT_OK, new Intent().putExtra("list", list));
        awaitToast("提交成功");
        assertEquals("准入协议.pdf", a.getAsJsonArray("agreementAttachmentList").get(0).getAsJsonObject().get("attachmentName").getAsString());
    }

    @Test
    public void theProvidersEnterpriseQualificationWithoutALicencePictureIsShown() {
        JsonObject mahShop = shop("13804000065", 2, "安和制药");
        JsonObject cboShop = shop("13804000066", 1, "启程推广");
        // an enterprise whose pictures are only its handler's ID card side
        cboShop.add("identityImages", JsonParser.parseString("[{\"imageType\":2,\"imageUrl\":\"upload/front.png\"}]"));
        // cboShop is the store's own shop object, so the replaced identityImages (without the
        // imageType 1 picture that shop() saves) are what the detail and qualification screens
        // read.
        apply("13804000066", cboShop, mahShop, requirement("13804000065", "安和胶囊"));
        AdmitDetailActivity d = detail("13804000065", 2, 0, "启程推广");
        ShopQualificationsShowNewActivity qs = open(click(d, R.id.la_service_qualifications));
        // Passing needs only the enterprise name to appear on the qualification screen.
        awaitText(qs, "启程推广有限公司");
    }

    @Test
    public void theDetailCountsTheAreasOfProvincesWithAndWithoutCities() {
        JsonObject mahShop = shop("13804000068", 2, "泰和制药");
        JsonObject cboShop = shop("13804000069", 1, "远景推广");
        int req = requirement("13804000068", "泰和胶囊");
        // Submits directly, without a distribution company. signupArea holds two provinces: one
        // with a city child and one without. The detail is expected to show 1个地区.
        call("13804000069", 1, "/pairing/agreement/submit", "{\"requirementIds\":[" + req + "],\"requirementShopId\":" + mahShop.get("shopId")
                + ",\"serviceShopId\":" + cboShop.get("shopId") + ",\"signupArea\":[{\"id\":440000,\"name\":\"广东省\",\"child\":[{\"id\":440100,"
                + "\"name\":\"广州市\"}]},{\"id\":110000,\"name\":\"北京市\"}],\"signupHospitalGrade\":[{\"id\":0,\"name\":\"不限\"}],"
                + "\"signupService\":[{\"id\":101,\"name\":\"全国性学术会议\"}]}");
        AdmitDetailActivity d = detail("13804000068", 2, 0, "远景推广");
        assertTrue(visibleTexts(d.getWindow().getDecorView()).contains("1个地区"));
    }

    /** The signed-up services as the detail's service popup lists them. */
    static List<String> servicePopup(AdmitDetailActivity d) {
        // Remembers the latest popup before the tap, so the wait accepts only a popup opened by
        // this tap, not one left over from an earlier detail.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(d, R.id.tv_choose_fwxm);
        PopupWindow[] p = new PopupWindow[1];
        // A one-element array holds the popup because a lambda cannot assign to a local variable.
        // The wait needs a popup that is new and showing.
        idleUntil(() -> (p[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && p[0] != before
                && p[0].isShowing(), 10000);
        idleFor(50);
        List<String> texts = visibleTexts(p[0].getContentView());
        // Dismisses the popup so the detail is not left with it open.
        p[0].dismiss();
        return texts;
    }

    @Test
    public void eachDetailListsItsOwnSignedUpServices() {
        JsonObject mahShop = shop("13804000065", 2, "康宁制药");
        JsonObject cbo1 = shop("13804000066", 1, "远航推广");
        JsonObject cbo2 = shop("13804000067", 1, "启明推广");
        int req = requirement("13804000065", "康宁颗粒");
        // Two CBOs apply on the same requirement, each with a different service id and name, so
        // each detail has its own service list.
        for (String[] c : new String[][] {{"13804000066", cbo1.get("shopId").toString(), "101", "全国性学术会议"},
                {"13804000067", cbo2.get("shopId").toString(), "103", "院内科室会"}}) {
            call(c[0], 1, "/pairing/agreement/submit", "{\"requirementIds\":[" + req + "],\"requirementShopId\":" + mahShop.get("shopId")
                    + ",\"serviceShopId\":" + c[1] + ",\"signupArea\":[{\"id\":0,\"name\":\"全国\"}],"
                    + "\"signupHospitalGrade\":[{\"id\":0,\"name\":\"不限\"}],\"signupService\":[{\"id\":" + c[2] + ",\"name\":\"" + c[3] + "\"}]}");
        }
        // The first detail's popup must contain the first CBO's service.
        List<String> first = servicePopup(detail("13804000065", 2, 0, "远航推广"));
        assertTrue(first.toString(), first.contains("全国性学术会议"));
        // the second detail's popup reads the same cached service tree
        List<String> second = servicePopup(detail("13804000065", 2, 0, "启明推广"));
        assertTrue(second.toString(), second.contains("院内科室会"));
    }
}
