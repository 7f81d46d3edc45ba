/*
 * Drives the older qualification and shop-card screens under Robolectric against the test server's
 * store. Each test signs a phone in and seeds an entity with addEntity. Some tests then change the
 * returned JSON before any screen opens, and the screens show those changes, so the edits reach
 * what the server answers. openShow walks Mine, Settings and the identity tip to the qualification
 * show screen and returns once the server's answer has filled it. From there each test steps on
 * with openFrom, checking the widgets and, after each submit, the stored entity.
 */
package com.ralvador.app.pairing.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.QualificationsSuccessActivity;
import com.ralvador.app.pairing.old.activity.SettingActivity;
import com.ralvador.app.pairing.old.activity.ShopCardEditActivity;
import com.ralvador.app.pairing.old.activity.ShopCardShowActivity;
import com.ralvador.app.pairing.old.activity.ShopQualificationsApplyActivity;
import com.ralvador.app.pairing.old.activity.ShopQualificationsEditActivity;
import com.ralvador.app.pairing.old.activity.ShopQualificationsShowActivity;
import com.ralvador.app.pairing.old.activity.ShopRequireSuccessActivity;
import com.ralvador.app.pairing.old.activity.ShopServiceSuccessActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The older shop-qualification flow from Settings: view, edit, submit, then the shop card. */
public class ShopQualificationTest extends MineTest {

    @Test
    public void theQualificationIsChangedFromSettingsAndTheShopCardFollows() {
        String phone = "13805000101";
        // Role 2 is the role whose show screen labels the user type as MAH, which openShow waits
        // for.
        signedIn(phone, PASSWORD, 2);
        addEntity(phone, "旧版持有人", 2);
        Activity show = openShow(phone);
        assertEquals("旧版持有人", text(show.getWindow().getDecorView(), R.id.tv_gr_name));

        Activity edit = openFrom(show, R.id.btn_ok);
        assertEquals(ShopQualificationsEditActivity.class, edit.getClass());
        // The edit screen fills its fields from its own request, so typing before the seeded name
        // appears could be overwritten by that answer.
        idleUntil(() -> "旧版持有人".equals(text(edit.getWindow().getDecorView(), R.id.tv_gr_name)), 10000);
        setText(edit, R.id.tv_gr_name, "旧版持有人新名");
        Activity done = openFrom(edit, R.id.btn_ok);
        assertEquals(QualificationsSuccessActivity.class, done.getClass());
        // The submit reaches the store: enterpriseName now holds the edited name, and the success
        // screen is the next activity.
        assertEquals("旧版持有人新名", entity(phone).get("enterpriseName").getAsString());

        Activity card = openFrom(done, R.id.btn_continue);
        assertEquals(ShopCardEditActivity.class, card.getClass());
        // The card's name field starts from the seeded name, not from the enterpriseName just
        // saved, so the wait is on the old value.
        idleUntil(() -> "旧版持有人".equals(text(card.getWindow().getDecorView(), R.id.et_req_name)), 10000);
        setText(card, R.id.et_req_name, "旧版持有人名片");
        ((CheckBox) card.findViewById(R.id.id_checkbox)).setChecked(true);
        // With id_checkbox ticked, saving the card opens the success screen and writes the typed
        // name into the entity's shopName.
        Activity saved = openFrom(card, R.id.btn_ok);
        assertEquals(ShopRequireSuccessActivity.class, saved.getClass());
        assertEquals("旧版持有人名片", entity(phone).get("shopName").getAsString());
    }

    @Test
    public void theEditedQualificationIsChecked() {
        String phone = "13805000102";
        signedIn(phone, PASSWORD, 2);
        addEntity(phone, "旧版持有人二", 2);
        Activity show = openShow(phone);
        Activity edit = openFrom(show, R.id.btn_ok);
        idleUntil(() -> "旧版持有人二".equals(text(edit.getWindow().getDecorView(), R.id.tv_gr_name)), 10000);
        // An empty name is refused with a toast before anything is sent.
        setText(edit, R.id.tv_gr_name, "");
        click(edit, R.id.btn_ok);
        awaitToast("姓名不能为空");
        // The name is put back so that the second refusal can only come from the empty ID number.
        setText(edit, R.id.tv_gr_name, "旧版持有人二");
        setText(edit, R.id.tv_gr_code, "");
        click(edit, R.id.btn_ok);
        awaitToast("身份证号不能为空");
        // The stored ID number is still the one addEntity seeded, so neither refused submit
        // changed the entity.
        assertEquals("110101199003071234", entity(phone).get("taxIdNumber").getAsString());
    }

    @Test
    public void aRejectedChangeIsOpenedFromTheShowScreenAndSubmittedAgain() {
        String phone = "13805000103";
        signedIn(phone, PASSWORD, 2);
        JsonObject e = addEntity(phone, "认证持有人", 2);
        // a change as the program's submission keeps it beside the certified qualification, then rejected
        JsonObject change = new JsonObject();
        // The change copies every listed field of the certified record with deepCopy, so it
        // differs only in name and review fields and editing it does not touch the entity.
        for (String f : new String[]{"userType", "entityTypeName", "taxesType", "taxesTypeName", "provinceId", "provinceName",
                "cityId", "cityName", "taxIdNumber", "address", "identityImages"})
            change.add(f, e.get(f).deepCopy());
        change.addProperty("enterpriseName", "变更持有人");
        change.addProperty("reviewStatus", 2);
        change.addProperty("reviewComments", "姓名与证件不符");
        change.addProperty("submitTime", "2024-05-06 10:00:00");
        e.add("change", change);
        // The entity's own lastReviewStatus is set to 2 as well, beside the change's reviewStatus
        // of 2.
        e.addProperty("lastReviewStatus", 2);

        Activity show = openShow(phone);
        // The show screen still shows the certified name, not the rejected change's.
        assertEquals("认证持有人", text(show.getWindow().getDecorView(), R.id.tv_gr_name));
        // A rejected change shows la_shop_no, which opens the apply screen, and hides the waiting
        // row.
        assertEquals(View.VISIBLE, show.findViewById(R.id.la_shop_no).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.la_shop_wait).getVisibility());
        Activity apply = openFrom(show, R.id.la_shop_no);
        assertEquals(ShopQualificationsApplyActivity.class, apply.getClass());
        // The apply screen reads the change, not the certified record, and shows its review
        // comment as the failure message.
        idleUntil(() -> "变更持有人".equals(text(apply.getWindow().getDecorView(), R.id.tv_gr_name)), 10000);
        assertEquals("姓名与证件不符", text(apply.getWindow().getDecorView(), R.id.tv_msg_fail));

        Activity edit = openFrom(apply, R.id.btn_ok);
        assertEquals(ShopQualificationsEditActivity.class, edit.getClass());
        idleUntil(() -> "变更持有人".equals(text(edit.getWindow().getDecorView(), R.id.tv_gr_name)), 10000);
        setText(edit, R.id.tv_gr_name, "变更持有人再提交");
        Activity done = openFrom(edit, R.id.btn_ok);
        assertEquals(QualificationsSuccessActivity.class, done.getClass());
        assertEquals("变更持有人再提交", entity(phone).get("enterpriseName").getAsString());
        // Submitting from the edit screen also finishes the apply screen it was opened from.
        assertTrue(apply.isFinishing());
    }

    @Test
    public void anEnterpriseQualificationWithoutALicencePictureIsShown() {
        String phone = "13805000104";
        signedIn(phone, PASSWORD, 2);
        JsonObject e = addEntity(phone, "旧版企业持有人", 2);
        // an enterprise whose pictures are only its handler's ID card sides
        e.addProperty("taxesType", 1);
        e.addProperty("taxesTypeName", "小规模纳税人");
        Activity show = openShow(phone);
        assertEquals(View.VISIBLE, show.findViewById(R.id.la_enterprise).getVisibility());
        assertEquals("旧版企业持有人", text(show.getWindow().getDecorView(), R.id.tv_qy_name));
    }

    @Test
    public void theCardsScopeLeavesEveryServiceToChooseWhenTheCardIsEdited() {
        String phone = "13805000105";
        signedIn(phone, PASSWORD, 1);
        JsonObject e = addEntity(phone, "旧版名片服务商", 1);
        JsonObject service = new JsonObject();
        service.addProperty("id", 101);
        service.addProperty("name", "全国性学术会议");
        com.google.gson.JsonArray services = new com.google.gson.JsonArray();
        services.add(service);
        e.add("shopService", services);
        e.add("qualifications", new com.google.gson.JsonArray());
        // The card's scope is written with the seeded shopService array of one service, read by
        // the card show screen opened directly below.
        e.addProperty("cardStatus", 1);
        openMine(phone, 1);
        // the filled-in card as 我的铺位 ▸ 编辑名片 shows it: its scope lists the card's one service
        Activity show = open(new Intent(RuntimeEnvironment.getApplication(), ShopCardShowActivity.class));
        idleUntil(() -> "全国性学术会议".equals(text(show.getWindow().getDecorView(), R.id.tv_card_scope)), 10000);
        click(show, R.id.tv_card_scope);
        // exListView is a private field of the screen, read through field, filled once the scope's
        // data arrives.
        ExpandableListView shown = field(show, "exListView");
        idleUntil(() -> shown.getExpandableListAdapter() != null, 10000);
        // The show screen's popup lists only the card's own service: one group.
        assertEquals(1, shown.getExpandableListAdapter().getGroupCount());
        // The scope popup is closed before the show screen's button is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        // editing the card offers every service type again, not only the one shown
        Activity edit = openFrom(show, R.id.btn_ok);
        assertEquals(ShopCardEditActivity.class, edit.getClass());
        idleUntil(() -> "全国性学术会议".equals(text(edit.getWindow().getDecorView(), R.id.tv_card_scope)), 10000);
        click(edit, R.id.tv_card_scope);
        ExpandableListView choices = field(edit, "exListView");
        idleUntil(() -> choices.getExpandableListAdapter() != null, 10000);
        // The edit screen's popup lists every service type from the server: four groups, the first
        // with three children, even though the card holds one service.
        assertEquals(4, choices.getExpandableListAdapter().getGroupCount());
        assertEquals(3, choices.getExpandableListAdapter().getChildrenCount(0)); // 学术推广: 学术会议, 科室会, 患者教育
    }

    @Test
    public void anEnterpriseQualificationWithoutALicencePictureIsEdited() {
        String phone = "13805000106";
        signedIn(phone, PASSWORD, 2);
        JsonObject e = addEntity(phone, "旧版企业持有人二", 2);
        e.addProperty("taxesType", 1);
        e.addProperty("taxesTypeName", "小规模纳税人");
        Activity edit = openFrom(openShow(phone), R.id.btn_ok);
        assertEquals(ShopQualificationsEditActivity.class, edit.getClass());
        idleUntil(() -> "旧版企业持有人二".equals(text(edit.getWindow().getDecorView(), R.id.tv_qy_name)), 10000);
    }

    @Test
    public void theCardsQualificationPicturesStayWhenTheCardIsSavedAgain() {
        String phone = "13805000107";
        signedIn(phone, PASSWORD, 1);
        JsonObject e = addEntity(phone, "旧版资质服务商", 1);
        // One service and one qualification of typeId 2 with a single uploaded image, the record
        // that saving the card must keep.
        e.add("shopService", JsonParser.parseString("[{\"id\":101,\"name\":\"全国性学术会议\"}]"));
        e.add("qualifications", JsonParser.parseString("[{\"typeId\":2,\"title\":\"药品经营许可证\",\"status\":1,"
                + "\"images\":[{\"imageType\":1,\"imagePath\":\"upload/licence.png\",\"imageUrl\":\"licence.png\"}]}]"));
        e.addProperty("phone", phone);
        e.addProperty("cardStatus", 1);
        openMine(phone, 1);
        Activity show = open(new Intent(RuntimeEnvironment.getApplication(), ShopCardShowActivity.class));
        idleUntil(() -> "全国性学术会议".equals(text(show.getWindow().getDecorView(), R.id.tv_card_scope)), 10000);
        Activity edit = openFrom(show, R.id.btn_ok);
        ListView rows = edit.findViewById(R.id.list_view);
        // The list is ready once it has one row per qualification type, four rows; ticking and
        // saving before that would send an incomplete list.
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4, 10000); // the four qualification types
        ((CheckBox) edit.findViewById(R.id.id_checkbox)).setChecked(true);
        assertEquals(ShopServiceSuccessActivity.class, openFrom(edit, R.id.btn_ok).getClass());
        // In the saved array the seeded typeId 2 entry sits at index 1, and its imagePath is the
        // seeded one, not cleared by the new save.
        JsonObject kept = entity(phone).getAsJsonArray("qualifications").get(1).getAsJsonObject();
        assertEquals(2, kept.get("typeId").getAsInt());
        assertEquals("upload/licence.png", kept.getAsJsonArray("images").get(0).getAsJsonObject().get("imagePath").getAsString());
    }

    /** Mine ▸ settings ▸ 用户身份: the tip's 变更资质 opens the current qualification; waits for its data. */
    private Activity openShow(String phone) {
        // openMine with role 2 first, so the header and settings icon exist on the Mine fragment.
        openMine(phone, 2);
        click(mine.getView(), R.id.iv_settings);
        Activity settings = open(awaitStarted(10000));
        assertEquals(SettingActivity.class, settings.getClass());
        click(settings, R.id.la_set_type);
        // awaitDialog(null) takes the next dialog shown, here the tip raised by the user-type row.
        Dialog tip = awaitDialog(null);
        assertTrue(visibleTexts(tip.getWindow().getDecorView()).contains("请通过变更资质修改用户身份"));
        clickText(tip.getWindow().getDecorView(), "变更资质");
        Intent it = awaitStarted(10000);
        assertEquals(ShopQualificationsShowActivity.class.getName(), it.getComponent().getClassName());
        Activity show = open(it);
        // the layout's own btn_ok text is already 编辑资质: wait for a label that only the answer fills
        idleUntil(() -> "MAH药械上市许可持有人".equals(text(show.getWindow().getDecorView(), R.id.tv_user_type)), 10000);
        return show;
    }
}
