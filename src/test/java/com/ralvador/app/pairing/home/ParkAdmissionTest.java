/*
 * Drives the park admission flow end to end against the in-process test server: the park pages,
 * the three form steps, the SMS-confirmed submission, and the detail, progress and document
 * screens. Helpers either tap through the real screens (parkPage, photo, type) or skip screens by
 * posting the same payloads to the server's admission endpoints (submitted, stepTwo). Tests then
 * read the stored admission record back through admission(). That record is keyed by userId. Tests
 * that play the platform's part change the stored record under a lock on the store and then call
 * save.
 */
package com.ralvador.app.pairing.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.ChooseParkActivity;
import com.ralvador.app.pairing.old.activity.ImageShowActivity;
import com.ralvador.app.pairing.old.activity.ParkDetailActivity;
import com.ralvador.app.pairing.old.activity.ParkEdit1Activity;
import com.ralvador.app.pairing.old.activity.ParkEdit2Activity;
import com.ralvador.app.pairing.old.activity.ParkEdit3Activity;
import com.ralvador.app.pairing.old.activity.ParkEdit3GSActivity;
import com.ralvador.app.pairing.old.activity.ParkListActivity;
import com.ralvador.app.pairing.old.activity.ParkListDetailActivity;
import com.ralvador.app.pairing.old.activity.ParkMainActivity;
import com.ralvador.app.pairing.old.activity.ParkProgressActivity;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.view.activity.GalleryPickActivity;
import com.ralvador.app.pairing.server.Store;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * The three steps of a park admission application, confirmed by an SMS code to the applicant; the
 * submitted application, its progress and the documents the platform issued. Photos are compressed by the app
 * with the platform's graphics, hence the native graphics mode.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParkAdmissionTest extends HomeTestBase {

    /**
     * Returns the first admission whose userId matches the user's, or null when none was stored
     * yet; one test relies on that null.
     */
    private static JsonObject admission(JsonObject user) {
        return server.store().first("admission", a -> Store.same(a.get("userId"), user.get("userId")));
    }

    /** Home ▸ park services ▸ the province ▸ the park's page. */
    private static ParkListDetailActivity parkPage(String province, String park) {
        // The home screen has to show its R.id.mpv_main view before the park tile is tapped.
        NewMainActivity main = home();
        waitFor(() -> main.findViewById(R.id.mpv_main) != null && main.findViewById(R.id.mpv_main).isShown());
        ParkMainActivity parks = ParkTest.parkMain(main);
        android.widget.AdapterView<?> grid = parks.findViewById(R.id.grid_view);
        // The grid fills asynchronously, so the wait lasts until the province label itself
        // appears, not merely until an adapter exists.
        waitFor(() -> grid.getAdapter() != null && ParkTest.itemTexts(grid).contains(province));
        ParkTest.clickItem(grid, province);
        ParkListActivity list = next(ParkListActivity.class);
        ListView lv = list.findViewById(R.id.list_view);
        ParkTest.clickItem(lv, park);
        ParkListDetailActivity page = next(ParkListDetailActivity.class);
        // The park name showing on the page is the sign that its details loaded.
        waitFor(() -> texts(page).contains(park));
        return page;
    }

    /** Picks a photo (a picture file of the test) in the gallery that the image view opens. */
    private static void photo(Activity form, int imageId, String name) throws Exception {
        // The picture is written to the app's cache dir so that a file Uri can be returned as the
        // gallery's result.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        // Builds a 320×200 RGB image with a filled background and a 120×120 white square, then
        // saves it as PNG.
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x406CF5));
        g.fillRect(0, 0, 320, 200);
        g.setColor(Color.WHITE);
        g.fillRect(20, 40, 120, 120);
        g.dispose();
        ImageIO.write(img, "png", f);
        // The file count is captured before the click, so the wait below measures only this
        // photo's growth.
        int files = server.store().col("file").size();
        click(form, imageId);
        GalleryPickActivity gallery = next(GalleryPickActivity.class);
        // The gallery starts a chooser for a result; that request's intent is needed to answer it
        // with receiveResult.
        Intent chooser = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        // Answers the chooser as if the user picked the PNG, with the file Uri as the result data.
        shadowOf(gallery).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // recognised (ocr), then uploaded (upload): two files kept
        waitFor(() -> server.store().col("file").size() >= files + 2);
        // Extra looper time after the files are counted, before the caller goes on typing or
        // clicking.
        idleFor(200);
    }

    /**
     * Sets the text directly, with no key events, so any per-keystroke handling in the form is not
     * run.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void applyInThreeStepsAndConfirmWithTheSmsCode() throws Exception {
        // Seeds the parks idempotently; park() returns an existing entry.
        ParkTest.parks();
        JsonObject user = signedIn("13802000801", PWD, 1);
        // Taps on the photo views go on to the gallery only when CAMERA is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ParkListDetailActivity page = parkPage("广东省(2)", "广州国际生物岛园区");
        click(page, R.id.tv_park_apply);
        ParkEdit1Activity step1 = next(ParkEdit1Activity.class);
        // The education field's initial value is the sign that step one has loaded its data.
        waitFor(() -> "本科".contentEquals(((TextView) step1.findViewById(R.id.tv_req_education)).getText()));

        // step 1: the applicant, after the ID card's photos (recognising them fills the fields the card shows)
        click(step1, R.id.btn_next);
        // With nothing filled in, the first check to fail is the empty contact phone, even before
        // the photos.
        assertEquals("联系电话不能为空", toast());
        photo(step1, R.id.img_park_front, "front");
        photo(step1, R.id.img_park_back, "back");
        type(step1, R.id.et_req_phone, "13802000811");
        type(step1, R.id.et_req_name, "李明");
        // A 13-character ID number is rejected on the next click; the 18-character one typed
        // afterwards passes.
        type(step1, R.id.et_req_code, "1101051949123");
        type(step1, R.id.et_req_addr, "广东省广州市天河区体育西路1号");
        type(step1, R.id.et_req_email, "liming@example.com");
        click(step1, R.id.btn_next);
        assertEquals("请输入正确的身份证号", toast());
        type(step1, R.id.et_req_code, "11010519491231002X");
        click(step1, R.id.tv_req_education);
        pick("硕士");
        // The assertions below show that the picked education is stored as 2 and this third radio
        // button as 3.
        click(step1, R.id.rb_park_3);
        click(step1, R.id.btn_next);

        // step 2: the enterprise to set up in the park
        ParkEdit2Activity step2 = next(ParkEdit2Activity.class);
        // Step two is ready once the money field shows its default of 50.
        waitFor(() -> "50".contentEquals(((TextView) step2.findViewById(R.id.et_park_money)).getText()));
        assertEquals("广州国际生物岛园区", ((TextView) step2.findViewById(R.id.tv_park_name)).getText().toString());
        // The field with id et_park_phone holds the enterprise name, as the enterpriseName
        // assertion later shows.
        type(step2, R.id.et_park_phone, "广州李明医药咨询服务部");
        type(step2, R.id.tv_qy_range, "医药信息咨询；会议服务");
        type(step2, R.id.tv_qy_summary, "为药企提供学术会议与科室会服务");
        click(step2, R.id.tv_req_type);
        pick("小规模纳税人");
        click(step2, R.id.btn_next);

        // step 3: the contacts; the code sent to the applicant's phone submits the application
        ParkEdit3Activity step3 = next(ParkEdit3Activity.class);
        type(step3, R.id.et_name_yw, "王芳");
        type(step3, R.id.et_phone_yw, "13802000812");
        click(step3, R.id.btn_commit);
        // Committing opens a dialog; the wait lasts until that dialog is showing and has its code
        // field.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.et_code) != null);
        Dialog code = latestDialog();
        // The dialog shows the applicant phone from step one, masked, not the account's phone.
        assertEquals("138****0811", ((TextView) code.findViewById(R.id.tv_phone)).getText().toString());
        // Tapping tv_code asks the server to send a code; the server keeps it, readable through
        // smsCode.
        click(code.findViewById(R.id.tv_code));
        waitFor(() -> server.smsCode("13802000811") != null);
        ((TextView) code.findViewById(R.id.et_code)).setText("000000".equals(server.smsCode("13802000811")) ? "111111" : "000000");
        click(code.findViewById(R.id.btn_commit));
        waitFor(() -> "验证码错误".equals(toast()));
        // A wrong code leaves the stored admission at status 0, so nothing is submitted.
        assertEquals(0, admission(user).get("status").getAsInt());

        click(step3, R.id.btn_commit);
        // The second commit opens a new dialog; the check against the first instance keeps the
        // wait from matching the old one.
        waitFor(() -> latestDialog() != code && latestDialog().isShowing() && latestDialog().findViewById(R.id.et_code) != null);
        Dialog again = latestDialog();
        click(again.findViewById(R.id.tv_code));
        waitFor(() -> server.smsCode("13802000811") != null);
        ((TextView) again.findViewById(R.id.et_code)).setText(server.smsCode("13802000811"));
        click(again.findViewById(R.id.btn_commit));
        // A correct code ends on the main screen with the success toast.
        next(NewMainActivity.class);
        assertEquals("申请成功，请耐心等待审核", toast());

        JsonObject a = admission(user);
        // Status becomes 1 only after the code check passes.
        assertEquals(1, a.get("status").getAsInt());
        assertEquals("李明", a.get("corporationName").getAsString());
        assertEquals(2, a.get("corporationEducation").getAsInt());
        assertEquals(3, a.get("corporationPoliticalOutlook").getAsInt());
        assertEquals("广州李明医药咨询服务部", a.get("enterpriseName").getAsString());
        assertEquals("广州国际生物岛园区", a.get("parkName").getAsString());
        assertEquals("王芳", a.get("businessName").getAsString());
        JsonArray photos = a.getAsJsonArray("enterpriseEnterApplyAttachmentVos");
        // Exactly the two ID photos are attached, and each URL points under the server's files/
        // path, where uploads are kept.
        assertEquals(2, photos.size());
        for (JsonElement p : photos) assertTrue(p.getAsJsonObject().get("ossUrl").getAsString().startsWith(server.url() + "files/"));
    }

    @Test
    public void theFirstStepNeedsBothPhotosOfTheIdCard() throws Exception {
        // No CAMERA grant is needed until the photos are picked later in this test.
        ParkTest.parks();
        JsonObject user = signedIn("13802000805", PWD, 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ParkListDetailActivity page = parkPage("广东省(2)", "广州国际生物岛园区");
        click(page, R.id.tv_park_apply);
        ParkEdit1Activity step1 = next(ParkEdit1Activity.class);
        waitFor(() -> "本科".contentEquals(((TextView) step1.findViewById(R.id.tv_req_education)).getText()));
        type(step1, R.id.et_req_phone, "13802000851");
        type(step1, R.id.et_req_name, "陈静");
        type(step1, R.id.et_req_code, "11010519491231002X");
        type(step1, R.id.et_req_addr, "广东省广州市越秀区中山五路1号");
        type(step1, R.id.et_req_email, "chenjing@example.com");
        click(step1, R.id.btn_next);
        // The missing front photo is reported first; the back photo is checked only once the front
        // exists.
        assertEquals("请上传身份证人像面", toast());
        photo(step1, R.id.img_park_front, "front5");
        // Name, ID number and address are typed again because recognising the front photo refills
        // the fields the card shows.
        type(step1, R.id.et_req_name, "陈静");
        type(step1, R.id.et_req_code, "11010519491231002X");
        type(step1, R.id.et_req_addr, "广东省广州市越秀区中山五路1号");
        click(step1, R.id.btn_next);
        assertEquals("请上传身份证国徽面", toast());
        // Neither failed click stored any admission for the user.
        assertEquals(null, admission(user));
    }

    /** An application submitted as the three forms and the SMS confirmation send it. */
    private static JsonObject submitted(String phone, String applicantPhone) {
        // Sends the same four requests the screens send, in their order: step one returns the
        // applyId that steps two and three must carry.
        String token = token(phone, 2);
        JsonObject park = ParkTest.park("深圳坪山生物医药园", "440000", "广东省", "深圳市坪山区锦绣东路", "075588880002");
        JsonObject one = json("{\"applyId\":0,\"corporationName\":\"赵敏\",\"corporationIdNo\":\"11010519491231002X\","
                + "\"corporationEmail\":\"zhaomin@example.com\",\"corporationEducation\":3,\"corporationPoliticalOutlook\":1,"
                + "\"corporationRegisteredResidence\":\"广东省深圳市南山区\",\"enterpriseEnterApplyAttachmentVos\":["
                + "{\"attachementType\":1,\"ossUrl\":\"" + server.url() + "files/idf.png\",\"attachementPath\":\"idf.png\"},"
                + "{\"attachementType\":2,\"ossUrl\":\"" + server.url() + "files/idb.png\",\"attachementPath\":\"idb.png\"}]}");
        one.add("parkId", park.get("parkId"));
        one.add("parkName", park.get("parkName"));
        one.addProperty("corporationPhone", applicantPhone);
        // An applyId of 0 in the body makes step one create the application; the returned id ties
        // the later calls to it.
        int applyId = call(token, "/pairing/park/admission-one", one).getAsInt();
        JsonObject two = json("{\"settlementMethod\":1,\"enterpriseScaleType\":1,\"enterpriseName\":\"深圳赵敏医药咨询服务部\","
                + "\"enterpriseServiceType\":1,\"businessScope\":\"医药信息咨询\",\"registeCapital\":80,\"businessDesc\":\"患者教育服务\",\"taxesType\":1}");
        two.addProperty("applyId", applyId);
        two.add("parkId", park.get("parkId"));
        two.add("parkName", park.get("parkName"));
        call(token, "/pairing/park/admission-two", two);
        JsonObject three = json("{\"businessName\":\"钱进\",\"businessPhone\":\"13802000899\",\"enterpriseEquityVos\":[]}");
        three.addProperty("applyId", applyId);
        call(token, "/pairing/park/admission-three", three);
        JsonObject sms = new JsonObject();
        sms.addProperty("phone", applicantPhone);
        sms.addProperty("type", 5);
        // Type 5 requests the code for the applicant phone; the verify call then reads that code
        // back from the server to confirm.
        call(token, "/pairing/common/sms", sms);
        JsonObject verify = new JsonObject();
        verify.addProperty("phone", applicantPhone);
        verify.addProperty("code", server.smsCode(applicantPhone));
        call(token, "/pairing/park/admission-verify", verify);
        // The account is looked up by its phone so that the returned admission is the one stored
        // for that user.
        JsonObject user = server.store().first("user", u -> phone.equals(u.get("phone").getAsString()));
        return admission(user);
    }

    @Test
    public void aSubmittedApplicationShowsItsDataAndProgress() {
        ParkTest.parks();
        // The API submits the application before the sign-in; only reading it back goes through
        // the screens.
        JsonObject a = submitted("13802000802", "13802000821");
        signedIn("13802000802", PWD, 2);
        ParkListDetailActivity page = parkPage("广东省(2)", "深圳坪山生物医药园");
        click(page, R.id.tv_park_apply);
        // An existing application turns the apply button into a tip whose button opens the detail
        // screen.
        tapInTip("您已经提交过申请", "查看详情");
        ParkDetailActivity detail = next(ParkDetailActivity.class);
        waitFor(() -> texts(detail).contains("赵敏"));
        assertTrue(texts(detail).contains("资料审核"));
        assertTrue(texts(detail).contains("本科"));
        assertTrue(texts(detail).contains("群众"));
        // The radio buttons switch the detail between the applicant, the enterprise and the
        // contact sections.
        click(detail, R.id.rb_park_2);
        waitFor(() -> texts(detail).contains("深圳赵敏医药咨询服务部"));
        assertTrue(texts(detail).contains("个人独资企业"));
        // The stored registeCapital of 80 is shown with a unit suffix.
        assertTrue(texts(detail).contains("80万元"));
        click(detail, R.id.rb_park_3);
        waitFor(() -> texts(detail).contains("钱进"));

        click(detail, R.id.la_park_audit_ing);
        ParkProgressActivity progress = next(ParkProgressActivity.class);
        assertEquals("提交申请", ((TextView) progress.findViewById(R.id.tv_pg_1)).getText().toString());
        assertEquals(a.get("submitTime").getAsString(), ((TextView) progress.findViewById(R.id.tv_time_1)).getText().toString());
        // The document link stays hidden while no step carries a document url.
        assertEquals(View.GONE, progress.findViewById(R.id.tv_img_mc).getVisibility());

        // the platform checks the papers and issues the name approval (no screen of the app does this)
        synchronized (server.store()) {
            // Steps 1 and 2 are set to completeStatus 2, step 2 gets a document url, and step 3 is
            // set to 1; step 0 is not changed.
            JsonArray steps = a.getAsJsonArray("steps");
            for (int i = 1; i <= 2; i++) {
                steps.get(i).getAsJsonObject().addProperty("completeStatus", 2);
                steps.get(i).getAsJsonObject().addProperty("completeTime", "2026-12-18 10:00:00");
            }
            steps.get(2).getAsJsonObject().addProperty("url", server.url() + "files/name-approval.png");
            steps.get(3).getAsJsonObject().addProperty("completeStatus", 1);
            // The changes go to the stored object and are saved under the store's lock, so the
            // server reads them on the next request.
            server.store().save();
        }
        // A new progress screen is opened so it loads the changed steps.
        click(detail, R.id.la_park_audit_ing);
        ParkProgressActivity later = next(ParkProgressActivity.class);
        assertEquals(View.VISIBLE, later.findViewById(R.id.tv_img_mc).getVisibility());
        click(later, R.id.tv_img_mc);
        Intent show = awaitStarted(5000);
        assertEquals(ImageShowActivity.class.getName(), show.getComponent().getClassName());
        // The document reaches ImageShowActivity as a serialized WebInfo in the info extra,
        // carrying its title and the step's url.
        WebInfo doc = (WebInfo) show.getSerializableExtra("info");
        assertEquals("名称核准通知书", doc.title);
        assertEquals(server.url() + "files/name-approval.png", doc.url);
        ImageShowActivity image = open(show);
        assertTrue(texts(image).contains("名称核准通知书"));
    }

    /** Step two of an application to the Guangzhou park whose first step the applicant saved before. */
    private static ParkEdit2Activity stepTwo(String phone, String name, String email, String applicantPhone) {
        ParkTest.parks();
        // Step one is saved through the API, so the screens open an application that already
        // exists and the form is filled from it.
        String token = token(phone, 1);
        JsonObject park = ParkTest.park("广州国际生物岛园区", "440000", "广东省", "广州市黄埔区螺旋三路", "02088880001");
        JsonObject one = json("{\"applyId\":0,\"corporationName\":\"" + name + "\",\"corporationIdNo\":\"11010519491231002X\","
                + "\"corporationEmail\":\"" + email + "\",\"corporationEducation\":3,\"corporationPoliticalOutlook\":1,"
                + "\"corporationRegisteredResidence\":\"广东省广州市\",\"corporationPhone\":\"" + applicantPhone + "\",\"enterpriseEnterApplyAttachmentVos\":["
                + "{\"attachementType\":1,\"ossUrl\":\"" + server.url() + "files/f.png\",\"attachementPath\":\"f.png\"},"
                + "{\"attachementType\":2,\"ossUrl\":\"" + server.url() + "files/b.png\",\"attachementPath\":\"b.png\"}]}");
        one.add("parkId", park.get("parkId"));
        one.add("parkName", park.get("parkName"));
        call(token, "/pairing/park/admission-one", one);
        signedIn(phone, PWD, 1);
        ParkListDetailActivity page = parkPage("广东省(2)", "广州国际生物岛园区");
        click(page, R.id.tv_park_apply);
        ParkEdit1Activity step1 = next(ParkEdit1Activity.class);
        // The saved name showing in the field proves step one was loaded from the server, so next
        // can pass validation without photos.
        waitFor(() -> name.contentEquals(((TextView) step1.findViewById(R.id.et_req_name)).getText()));
        click(step1, R.id.btn_next);
        ParkEdit2Activity step2 = next(ParkEdit2Activity.class);
        waitFor(() -> "50".contentEquals(((TextView) step2.findViewById(R.id.et_park_money)).getText()));
        return step2;
    }

    @Test
    public void aCompanyWithShareholdersNeedsItsSupervisorToo() {
        ParkEdit2Activity step2 = stepTwo("13802000804", "孙立", "sunli@example.com", "13802000841");
        // Picking this enterprise type sends the flow to ParkEdit3GSActivity instead of
        // ParkEdit3Activity.
        click(step2, R.id.tv_park_qy);
        pick("有限责任公司");
        type(step2, R.id.et_park_phone, "广州孙立医药科技有限公司");
        type(step2, R.id.tv_qy_summary, "医药研发外包服务");
        click(step2, R.id.btn_next);
        ParkEdit3GSActivity step3 = next(ParkEdit3GSActivity.class);
        type(step3, R.id.et_name_yw, "周强");
        type(step3, R.id.et_phone_yw, "13802000842");
        click(step3, R.id.btn_commit);
        // The GS step asks for the supervisor's ID photos before it submits anything.
        assertEquals("请上传监事身份证人像面", toast());
        JsonObject user = server.store().first("user", u -> "13802000804".equals(u.get("phone").getAsString()));
        // Step two's choice was already saved as enterpriseScaleType 3 when next was clicked.
        assertEquals(3, admission(user).get("enterpriseScaleType").getAsInt());
    }

    @Test
    public void aParkChosenAgainOnTheSecondStepIsTheOneApplied() {
        ParkEdit2Activity step2 = stepTwo("13802000806", "吴涛", "wutao@example.com", "13802000861");
        click(step2, R.id.tv_park_name);
        // Tapping the park name opens ChooseParkActivity for a result.
        Intent choose = awaitStarted(5000);
        ChooseParkActivity chooser = open(choose);
        ParkTest.clickItem(chooser.findViewById(R.id.list_view), "江苏省(1)");
        // Clicking a province that has one park finishes the chooser at once; the result is then
        // handed back to step two.
        waitFor(chooser::isFinishing);
        returnResult(choose, chooser, step2);
        assertEquals("苏州生物医药产业园", ((TextView) step2.findViewById(R.id.tv_park_name)).getText().toString());
        type(step2, R.id.et_park_phone, "苏州吴涛医药咨询服务部");
        type(step2, R.id.tv_qy_summary, "医药信息咨询服务");
        click(step2, R.id.btn_next);
        next(ParkEdit3Activity.class);
        JsonObject user = server.store().first("user", u -> "13802000806".equals(u.get("phone").getAsString()));
        // The stored application now names the park picked on step two, not the one whose page
        // started it.
        assertEquals("苏州生物医药产业园", admission(user).get("parkName").getAsString());
    }

    @Test
    public void aRejectedApplicationIsFilledInAgain() {
        ParkTest.parks();
        JsonObject a = submitted("13802000803", "13802000831");
        synchronized (server.store()) {
            // Status 2 with a reason is set directly in the store, playing the platform's
            // rejection.
            a.addProperty("status", 2);
            a.addProperty("reason", "身份证照片不清晰");
            server.store().save();
        }
        signedIn("13802000803", PWD, 2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ParkListDetailActivity page = parkPage("广东省(2)", "深圳坪山生物医药园");
        click(page, R.id.tv_park_apply);
        ParkEdit1Activity step1 = next(ParkEdit1Activity.class);
        // A rejected application reopens on step one, filled from the stored data.
        waitFor(() -> "赵敏".contentEquals(((TextView) step1.findViewById(R.id.et_req_name)).getText()));
        assertEquals("13802000831", ((TextView) step1.findViewById(R.id.et_req_phone)).getText().toString());
        click(step1, R.id.btn_next);
        ParkEdit2Activity step2 = next(ParkEdit2Activity.class);
        waitFor(() -> "深圳赵敏医药咨询服务部".contentEquals(((TextView) step2.findViewById(R.id.et_park_phone)).getText()));
        // Passing step one again resets the stored status to 0.
        assertEquals(0, admission(server.store().first("user", u -> "13802000803".equals(u.get("phone").getAsString()))).get("status").getAsInt());
    }

    @Test
    public void aPhotoCroppedWhileThePhoneTurnsIsKept() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ParkEdit2Activity step2 = stepTwo("13802000807", "吴迪", "wudi@example.com", "13802000861");
        click(step2, R.id.tv_park_qy);
        pick("有限责任公司");
        type(step2, R.id.et_park_phone, "广州吴迪医药科技有限公司");
        type(step2, R.id.tv_qy_summary, "医药研发外包服务");
        click(step2, R.id.btn_next);
        ParkEdit3GSActivity step3 = next(ParkEdit3GSActivity.class);

        // the supervisor's ID card: picked, then the phone turns while the crop screen is open
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "supervisor.png");
        ImageIO.write(new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB), "png", f);
        int files = server.store().col("file").size();
        click(step3, R.id.img_front_supervisor);
        // The gallery is built through a controller, not next(), so that it can be recreated to
        // simulate the rotation.
        ActivityController<GalleryPickActivity> gallery = Robolectric.buildActivity(GalleryPickActivity.class, awaitStarted(10000)).setup();
        Intent chooser = shadowOf(gallery.get()).getNextStartedActivityForResult().intent;
        nextStarted();
        shadowOf(gallery.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // After the pick, the gallery starts UCrop for a result; that intent names the output Uri.
        Intent crop = shadowOf(gallery.get()).getNextStartedActivityForResult().intent;
        nextStarted();
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The crop screen never runs, so the test writes the cropped file at the output path
        // itself.
        Files.copy(f.toPath(), new File(out.getPath()).toPath());
        // Recreating the gallery before the crop result arrives simulates the rotation; the result
        // goes to the new instance.
        gallery.recreate();
        shadowOf(gallery.get()).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        // recognised (ocr), then uploaded (upload): two files kept, and the form asks for the other side next
        waitFor(() -> server.store().col("file").size() >= files + 2);
        idleFor(200);
        type(step3, R.id.et_name_yw, "周强");
        type(step3, R.id.et_phone_yw, "13802000862");
        click(step3, R.id.btn_commit);
        // The toast now asks for the back side, which shows the front photo from the recreated
        // gallery was kept.
        assertEquals("请上传监事身份证国徽面", toast());
    }
}
