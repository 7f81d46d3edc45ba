/*
 * Drives the qualification editor against the test server's store in four scenarios: editing a
 * certified entity, filling a new one field by field, answering the prompt on the next screen, and
 * reading a rejected entity's review opinion. Each test signs in with its own phone number, so its
 * records stay apart. It seeds or reads the user's 'shop' record through MineTest's addEntity and
 * entity, and checks both the screens and what the store ends up holding. pickAndCrop and pickYear
 * walk the picker and date dialogs that the new-entity test opens, and openEditor reaches the
 * editor from the Mine header's entity name instead of the hub.
 */
package com.ralvador.app.pairing.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.AuditOpinionActivity;
import com.ralvador.app.pairing.old.activity.EditorQualificationActivity;
import com.ralvador.app.pairing.old.activity.NewBusinessActivity;

import com.ralvador.app.pairing.old.dialog.QualificationDetailDialog;
import com.ralvador.app.pairing.old.view.QualificationChooseItemView;

import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The business entity's qualification: a new one is checked, a certified one edited, a rejected one's opinion read. */
public class CreateEntityTest extends MineTest {

    @Test
    public void theCertifiedQualificationIsEditedAndSubmittedAgain() {
        String phone = "13805000021";
        signedIn(phone, PASSWORD, 1);
        addEntity(phone, "张三", 1);
        Activity detail = openHub(phone, 1);
        click(detail, R.id.item_zizi);
        // Robolectric only records started intents, so the intent the hub's qualification item
        // started is launched here through open.
        Activity shown = open(awaitStarted(10000));
        assertEquals(EditorQualificationActivity.class, shown.getClass());
        View form = shown.getWindow().getDecorView();
        // Waiting for the 编辑资质 label on the confirm button keeps the field assertions below from
        // reading the form before the entity has loaded.
        idleUntil(() -> "编辑资质".equals(text(form, R.id.tv_confirm)), 10000);
        // Both values are the ones addEntity stored: taxesTypeName 个人 and address 北京市东城区一号.
        assertEquals("个人", ((QualificationChooseItemView) form.findViewById(R.id.qciv_type)).getText());
        assertEquals("北京市东城区一号", ((QualificationChooseItemView) form.findViewById(R.id.item_address)).getText());

        click(form, R.id.tv_confirm); // 编辑资质: the fields open for editing
        assertEquals("提交审核", text(form, R.id.tv_confirm));
        // The address item sits inside the personal section view_persional, the section used for
        // the personal type that addEntity gives.
        type(form.findViewById(R.id.view_persional), R.id.item_address, "北京市西城区二号");
        // The second tap on the same button, now labelled 提交审核, sends the changed form.
        click(form, R.id.tv_confirm);
        idleUntil(shown::isFinishing, 10000); // finished on the server's answer (提交审核成功)
        // The user's first shop record in the store holds the new address, while the two identity
        // images and the type stay as they were.
        JsonObject e = entity(phone);
        assertEquals("北京市西城区二号", e.get("address").getAsString());
        assertEquals(2, e.getAsJsonArray("identityImages").size());
        assertEquals("个人", e.get("taxesTypeName").getAsString());
    }

    @Test
    public void aNewEntityIsCheckedFieldByFieldAndSubmittedWithTheIdPhotos() throws Exception {
        String phone = "13805000201";
        // openEditor signs in and verifies the name but adds no entity, so the store has no shop
        // record for this user until the final submit.
        Activity editor = openEditor(phone);
        View form = editor.getWindow().getDecorView();
        assertEquals("编辑资质", editor.getTitle().toString());
        click(form, R.id.tv_detail); // 查看详情 of the entity types
        assertTrue(ShadowDialog.getLatestDialog() instanceof QualificationDetailDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // An empty form is refused one missing field at a time, in order: entity type, then
        // household area once the personal type is chosen, then name; the test answers that chain
        // step by step.
        click(form, R.id.tv_confirm);
        awaitToast("请选择经营主体类型");
        click(form, R.id.qciv_zhuti);
        chooseOption(0); // 综合服务商（CBO）
        click(form, R.id.qciv_type);
        chooseOption(2); // 个人
        assertEquals(View.VISIBLE, form.findViewById(R.id.view_persional).getVisibility());
        click(form, R.id.tv_confirm);
        awaitToast("请选择户口所在地");
        View personal = form.findViewById(R.id.view_persional);
        click(personal, R.id.item_area);
        // The area picker may load before it shows, and the QualificationDetailDialog closed
        // earlier can still be the latest dialog, so the wait skips it.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof QualificationDetailDialog), 10000);
        // Two indexes pick province, then city; the item joins them with a slash, as the next
        // assertion shows.
        chooseOption(0, 0); // 北京市 / 北京市
        assertEquals("北京市/北京市", ((QualificationChooseItemView) personal.findViewById(R.id.item_area)).getText());
        click(form, R.id.tv_confirm);
        awaitToast("请填写姓名");
        // None of the refused submits reached the server.
        assertEquals(null, entity(phone));

        // the ID card's two sides, each picked, cropped and uploaded (the recognition fills what it reads)
        click(personal, R.id.iv_id_card_1);
        pickAndCrop("id-front", Color.RED);
        click(personal, R.id.iv_id_card_2);
        pickAndCrop("id-back", Color.BLUE);
        type(personal, R.id.item_name, "王五");
        type(personal, R.id.item_id_card, "110101199003071234");
        type(personal, R.id.item_address, "北京市东城区三号");
        // The dates are relative to the current year Y: the start is Y-5 and the expiry Y+5, so
        // the stored expireTime must begin with Y+5 followed by a dash.
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        click(personal, R.id.tv_id_start);
        pickYear(year - 5);
        click(personal, R.id.tv_id_end);
        pickYear(year + 5);
        click(form, R.id.tv_confirm);
        // For a new entity, a successful submit starts NewBusinessActivity and finishes the
        // editor.
        Intent next = awaitStarted(10000); // the new entity's other parts come next
        assertEquals(NewBusinessActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(editor.isFinishing());
        JsonObject e = entity(phone);
        // For the personal type, the stored enterpriseName is the name typed into item_name.
        assertEquals("王五", e.get("enterpriseName").getAsString());
        assertEquals("个人", e.get("taxesTypeName").getAsString());
        assertTrue(e.get("expireTime").getAsString().startsWith((year + 5) + "-"));
        com.google.gson.JsonArray photos = e.getAsJsonArray("identityImages");
        assertEquals(2, photos.size());
        // Each stored image path must name a file that the server's 'file' table holds, so both
        // sides were uploaded before the submit.
        for (com.google.gson.JsonElement photo : photos) {
            String path = photo.getAsJsonObject().get("imagePath").getAsString();
            assertTrue(path, path.endsWith(".jpg") // as cropped
                    && server.store().first("file", f -> path.equals(f.get("fileStoragePath").getAsString())) != null);
        }
    }

    @Test
    public void theNewEntitysPromptClosesOnSetLaterAndStaysOnCompleteNow() {
        String phone = "13805000024";
        signedIn(phone, PASSWORD, 1);
        addEntity(phone, "李四", 1); // no invoice, accounts or signature yet
        openMine(phone, 1);
        // NewBusinessActivity is opened directly with an explicit intent, on an entity that
        // addEntity already certified.
        Activity rest = open(new Intent(main, NewBusinessActivity.class));
        // shopStatusInfo is read by reflection, and the tap waits until it is set.
        idleUntil(() -> field(rest, "shopStatusInfo") != null, 10000);
        click(rest, R.id.tv_confirm);
        // 马上完善 keeps the screen open; the second prompt's negative button, 稍后设置, finishes it.
        confirm(awaitDialog(null)); // 马上完善
        assertFalse(rest.isFinishing());
        click(rest, R.id.tv_confirm);
        AlertDialog ask = (AlertDialog) awaitDialog(null);
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 稍后设置
        // The idle gives the finish triggered by the button time to run on the main looper.
        idleFor(50);
        assertTrue(rest.isFinishing());
    }

    @Test
    public void aRejectedQualificationShowsTheReviewOpinion() {
        String phone = "13805000023";
        signedIn(phone, PASSWORD, 1);
        // The rejected record is built by hand because it needs status 2 and review comments,
        // which addEntity does not set. It is the user's only shop record, so it is the one that
        // entity(phone) and hubAgain find.
        JsonObject rejected = new JsonObject();
        rejected.add("userId", user(phone).get("userId"));
        rejected.addProperty("shopId", 9050023);
        rejected.addProperty("entityId", 9050023);
        rejected.addProperty("enterpriseName", "驳回测试");
        rejected.addProperty("taxesType", 3);
        rejected.addProperty("taxesTypeName", "个人");
        rejected.addProperty("userType", 1);
        rejected.addProperty("qualificationStatus", 2);
        rejected.addProperty("lastReviewStatus", 2);
        rejected.addProperty("submitTime", "2024-05-06 10:00:00");
        rejected.addProperty("reviewComments", "身份证照片不清晰");
        rejected.addProperty("isDefault", 1);
        server.store().add("shop", rejected); // as the platform's review left it

        // The hub shows the rejection as 审核未通过 once the record has loaded.
        Activity detail = openHub(phone, 1);
        idleUntil(() -> texts(detail).contains("审核未通过"), 10000);
        click(detail, R.id.item_zizi);
        Activity change = open(awaitStarted(10000));
        assertEquals(EditorQualificationActivity.class, change.getClass());
        // Either text is enough: the wait only ensures the editor has the record before the status
        // item is tapped.
        idleUntil(() -> texts(change).contains("身份证照片不清晰") || texts(change).contains("审核未通过"), 10000);
        click(change, R.id.item_change_status);
        Intent it = awaitStarted(10000);
        assertEquals(AuditOpinionActivity.class.getName(), it.getComponent().getClassName());
        Activity opinion = open(it);
        // The first argument puts every visible text into the failure message.
        assertTrue(texts(opinion), texts(opinion).contains("身份证照片不清晰"));
        assertTrue(texts(opinion).contains("2024-05-06 10:00:00"));
    }

    /**
     * Follows the picture picker the form opened (ImagePickerActivity): the gallery hands over a picture, the crop
     * screen crops it, the picker uploads it and closes; then the ID recognition's answer arrives.
     */
    private static void pickAndCrop(String name, int color) throws Exception {
        // The permissions are granted before the picker starts, so any permission check in it
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity picker = open(awaitStarted(10000));
        idleUntil(() -> shadowOf(picker).peekNextStartedActivityForResult() != null, 10000);
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The gallery's answer is delivered by hand with a generated picture's uri; the picker
        // then starts the crop screen for its result.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture(name, color)));
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        Activity cropper = open(crop);
        assertEquals(UCropActivity.class, cropper.getClass());
        // The cropper's own result code and data are handed back to the picker, which uploads the
        // crop and finishes.
        shadowOf(picker).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idleUntil(picker::isFinishing, 10000);
        // The latest dialog is the recognition's loading one, and its closing means the recognized
        // values are in the form.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000); // 加载中 of the recognition
        while (nextStarted() != null) ; // the gallery and the crop screen, started for their results
    }

    /** Sets the year wheel of the date picker that is showing, and confirms. */
    private static void pickYear(int year) {
        // The date dialog may show a little after the tap, so the wait comes before any view
        // lookup.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first NumberPicker found in the dialog is taken as the year wheel.
        find(picker, NumberPicker.class).setValue(year);
        clickText(picker, "确认");
    }

    /** Mine ▸ 设置经营主体 with a verified name opens the qualification editor. */
    private Activity openEditor(String phone) {
        signedIn(phone, PASSWORD, 1);
        // The user record is changed in the store before the Mine tab loads, so the app reads the
        // name as verified.
        user(phone).addProperty("isRealNameStatus", 1); // verified as in RealNameTest
        openMine(phone, 1);
        // With no entity yet, the header's entity name starts the editor, unlike the list dialog
        // that DefaultEntityTest gets with entities present.
        click(header, R.id.tv_company);
        Intent it = awaitStarted(10000);
        assertEquals(EditorQualificationActivity.class.getName(), it.getComponent().getClassName());
        Activity editor = open(it);
        // 提交审核 on the confirm button marks the form for a new entity, where a certified one shows
        // 编辑资质.
        idleUntil(() -> "提交审核".equals(text(editor.getWindow().getDecorView(), R.id.tv_confirm)), 10000);
        return editor;
    }
}
