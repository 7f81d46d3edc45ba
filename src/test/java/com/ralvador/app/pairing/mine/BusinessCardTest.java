/*
 * Tests the business card editor opened from the hub's card item. openCard waits until the editor
 * has loaded, with the submit label showing and the entity name prefilled. The first test picks
 * the first service type in ServiceTypeDialog, fills in the fields, accepts the promise and
 * submits, then checks the stored entity and that reopening shows the card read-only. The second
 * checks the name and promise checks and the promise page. The third swaps in a generated tree of
 * 12 types and checks that each opened type lists only its own subtypes.
 */
package com.ralvador.app.pairing.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.EditBusinessCardActivity;
import com.ralvador.app.pairing.old.activity.WebAllActivity;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.dialog.ServiceTypeDialog;
import com.ralvador.app.pairing.old.view.QualificationChooseItemView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Edit the business card (名片) of the entity: name, service scope, phone, introduction. */
public class BusinessCardTest extends MineTest {

    @Test
    public void theCardIsFilledInSubmittedAndThenShown() {
        String phone = "13805000051";
        signedIn(phone, PASSWORD, 1);
        addEntity(phone, "名片主体", 1);
        Activity hub = openHub(phone, 1);
        Activity card = openCard(hub);
        View v = card.getWindow().getDecorView();
        // The card's name field starts from the entity's name.
        assertEquals("名片主体", ((QualificationChooseItemView) v.findViewById(R.id.item_zhuti)).getText());

        click(card, R.id.item_company_fanwei);
        Dialog types = awaitDialog(null);
        assertTrue(types instanceof ServiceTypeDialog);
        RecyclerView rows = types.findViewById(R.id.rv_list);
        idleUntil(() -> rows.getChildCount() > 0, 10000);
        // Records the first type's title, ticks it and confirms; the scope field then contains
        // that title.
        String first = text(rows.getChildAt(0), R.id.tv_title);
        tap(rows.getChildAt(0).findViewById(R.id.checkbox));
        click(types.getWindow().getDecorView(), R.id.btn_ok);
        assertTrue(((QualificationChooseItemView) v.findViewById(R.id.item_company_fanwei)).getText().contains(first));

        type(v, R.id.item_zhuti, "名片主体服务部");
        type(v, R.id.item_phone, "13805000051");
        setText(card, R.id.et_introduce_content, "专注医药推广与学术会议服务");
        // The counter shows the introduction's length out of 500; this text is 13 characters long.
        assertEquals("13/500", text(v, R.id.tv_count));
        ((CheckBox) v.findViewById(R.id.checkbox)).setChecked(true);
        click(card, R.id.tv_confirm);
        awaitToast("提交成功");
        assertTrue(card.isFinishing());
        // Submitting stores the new name, the introduction and the first chosen service on the
        // entity, and sets cardStatus to 1.
        JsonObject e = entity(phone);
        assertEquals("名片主体服务部", e.get("shopName").getAsString());
        assertEquals("专注医药推广与学术会议服务", e.get("shopDesc").getAsString());
        assertEquals(first, e.getAsJsonArray("shopService").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(1, e.get("cardStatus").getAsInt());

        // The hub is reopened so the card item reflects the new status; the editor then offers
        // editing rather than submission.
        Activity shown = openFrom(hubAgain(phone), R.id.item_mingpian); // 已认证: shown read-only
        idleUntil(() -> "编辑名片".equals(text(shown.getWindow().getDecorView(), R.id.tv_confirm)), 10000);
        assertEquals("专注医药推广与学术会议服务", text(shown.getWindow().getDecorView(), R.id.tv_introduce_content));
    }

    @Test
    public void theNameAndThePromiseAreRequired() {
        String phone = "13805000052";
        signedIn(phone, PASSWORD, 1);
        addEntity(phone, "名片主体二", 1);
        Activity card = openCard(openHub(phone, 1));
        View v = card.getWindow().getDecorView();
        // An empty name is refused before the promise is checked; with the name restored, the
        // unticked promise is refused, and neither attempt stores a cardStatus.
        type(v, R.id.item_zhuti, "");
        click(card, R.id.tv_confirm);
        awaitToast("名称不能为空");
        type(v, R.id.item_zhuti, "名片主体二");
        click(card, R.id.tv_confirm);
        awaitToast("请阅读并同意《业务开展承诺书》");
        assertFalse(entity(phone).has("cardStatus"));

        // The promise link opens WebAllActivity titled after the promise.
        click(card, R.id.tv_real_agreement);
        Intent promise = awaitStarted(10000);
        assertEquals(WebAllActivity.class.getName(), promise.getComponent().getClassName());
        assertEquals("业务开展承诺书", ((WebInfo) promise.getSerializableExtra("info")).title);
    }

    @Test
    public void eachOpenedTypeListsItsOwnSubtypes() {
        // Builds 12 top types with ids 100 to 210 in steps of 10, each with two children whose ids
        // are one and two higher and whose names are the parent's name plus a suffix; for example,
        // i = 3 gives type 130 with children 131 and 132.
        JsonArray tree = new JsonArray();
        for (int i = 0; i < 12; i++) {
            tree.add(JsonParser.parseString("{\"id\":" + (100 + i * 10) + ",\"name\":\"类型" + i + "\",\"children\":["
                    + "{\"id\":" + (101 + i * 10) + ",\"name\":\"类型" + i + "·甲\"},{\"id\":" + (102 + i * 10) + ",\"name\":\"类型" + i + "·乙\"}]}"));
        }
        // Replaces the server's service-type answer for this test only; the finally block removes
        // the entry from the server's extra map so that other tests get the usual tree.
        server.handle("/pairing/common/service-type", r -> tree);
        try {
            String phone = "13805000053";
            signedIn(phone, PASSWORD, 1);
            addEntity(phone, "名片主体三", 1);
            Activity card = openCard(openHub(phone, 1));
            click(card, R.id.item_company_fanwei);
            RecyclerView rows = awaitDialog(null).findViewById(R.id.rv_list);
            idleUntil(() -> rows.getChildCount() > 0, 10000);
            for (int i = 0; i < 12; i++) { // each type opened in turn, scrolled to
                // Scrolls each type into view, then clicks whichever bound row shows its title,
                // which opens that type.
                rows.scrollToPosition(i);
                idleFor(50);
                for (int k = 0; k < rows.getChildCount(); k++) {
                    if (text(rows.getChildAt(k), R.id.tv_title).equals("类型" + i)) rows.getChildAt(k).performClick();
                }
                idleFor(50);
                // Every bound row whose subtype list is visible must list only names starting with
                // its own title and the dot, so a row showing another type's subtypes fails.
                for (int k = 0; k < rows.getChildCount(); k++) {
                    View row = rows.getChildAt(k);
                    RecyclerView subtypes = row.findViewById(R.id.rv_list);
                    for (int j = 0; j < subtypes.getChildCount() && subtypes.getVisibility() == View.VISIBLE; j++) {
                        String subtype = text(subtypes.getChildAt(j), R.id.tv_title);
                        assertTrue(subtype, subtype.startsWith(text(row, R.id.tv_title) + "·"));
                    }
                }
            }
        } finally {
            ReflectionHelpers.<java.util.Map<String, ?>>getField(server, "extra").remove("/pairing/common/service-type");
        }
    }

    /** A finger's tap: the view is pressed while it is clicked. */
    private static void tap(View v) {
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
        idleFor(50);
    }

    private static Activity openCard(Activity hub) {
        Activity card = openFrom(hub, R.id.item_mingpian);
        assertEquals(EditBusinessCardActivity.class, card.getClass());
        // Waits for both the submit label and a loaded entity name, so callers start from a filled
        // form.
        idleUntil(() -> "提交审核".equals(text(card.getWindow().getDecorView(), R.id.tv_confirm))
                && ((QualificationChooseItemView) card.findViewById(R.id.item_zhuti)).getText().length() > 0, 10000);
        return card;
    }
}
