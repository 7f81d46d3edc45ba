/*
 * Opens a group chat between a publisher and an applicant, taps the complaint button, and fills in
 * the complaint form. Along the way it checks the toast raised for each missing field, in the
 * form's order, before a complete submission is stored. The stored complaint is found by the
 * applicant's user id and checked for the chat's group id, type, text and a single attachment.
 * chooseOption picks a value on the wheel of whichever picker dialog is showing.
 */
package com.ralvador.app.pairing.find;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.ChatFeedbackActivity;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.server.Store;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIGroupChatActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Complaining about a chat group, from the chat screen's right-hand button. */
public class ChatFeedbackTest extends FindTestBase {

    @Test
    public void complaintWithTypeTextAndAPictureIsKeptForTheGroup() throws Exception {
        shop("13803000071", 2, "九州药业");
        requirement("13803000071", product("13803000071", "氯沙坦钾片", "九州制药"), "[{\"id\":0,\"name\":\"全国\"}]",
                "[{\"id\":101,\"name\":\"全国性学术会议\"}]");
        shop("13803000072", 1, "汇通医药服务");
        signedIn("13803000072", PWD, 1);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        tapRow(findList(main), "氯沙坦钾片");
        RequireListDetailActivity detail = next(RequireListDetailActivity.class);
        waitForTexts(detail.getWindow().getDecorView(), "氯沙坦钾片");
        click(detail.findViewById(R.id.tv_park_look));
        TUIGroupChatActivity chat = next(TUIGroupChatActivity.class);
        waitForTexts(chat.getWindow().getDecorView(), "九州药业、汇通医药服务", "投诉");
        // The chat's group id from the intent extra is later matched against the complaint's
        // external group id.
        String groupId = chat.getIntent().getStringExtra("chatId");

        clickText(chat.getWindow().getDecorView(), "投诉");
        ChatFeedbackActivity f = next(ChatFeedbackActivity.class);
        waitForTexts(f.getWindow().getDecorView(), "投诉反馈", "提交");

        // the checks, in the form's order
        click(f.findViewById(R.id.tv_confirm));
        // With nothing filled in, the missing type is reported first.
        assertEquals("意见种类不能为空", toast());
        click(f.findViewById(R.id.iv_more));
        // Wheel index 1 selects the second option, whose text then fills the type field.
        chooseOption(1);
        assertEquals("存在欺骗行为", ((EditText) f.findViewById(R.id.et_type)).getText().toString());
        ((EditText) f.findViewById(R.id.et_content)).setText("对方冒用他人资质");
        // The counter shows content length against a limit of 200; the entered text is 8
        // characters.
        assertEquals("8/200", ((TextView) f.findViewById(R.id.tv_count)).getText().toString());
        click(f.findViewById(R.id.tv_confirm));
        // A type and text alone are not enough: at least one picture is required.
        assertEquals("请至少提供1张图片", toast());

        click(f.findViewById(R.id.iv_add));
        // One picture meets the minimum, so the next submit goes through.
        pickPicture(picture("complaint", Color.RED));
        click(f.findViewById(R.id.tv_confirm));
        waitFor(f::isFinishing);
        assertEquals("提交成功", toast());

        // Exactly one complaint for this user must be stored.
        List<JsonObject> kept = server.store().find("complaint", c -> Store.same(c.get("userId"), user("13803000072").get("userId")));
        assertEquals(1, kept.size());
        JsonObject c = kept.get(0);
        assertEquals(groupId, c.get("extGroupId").getAsString());
        assertEquals("存在欺骗行为", c.get("complaintType").getAsString());
        assertEquals("对方冒用他人资质", c.get("complaintContent").getAsString());
        assertEquals(1, c.getAsJsonArray("attachmentPathList").size());
    }

    /** Chooses the option (index on the wheel) in the picker dialog that is showing, and taps its finish button. */
    static void chooseOption(int index) {
        Dialog d = ShadowDialog.getLatestDialog();
        // find locates the NumberPicker in the dialog's view tree, and setValue moves the wheel
        // directly without scrolling.
        find(d.getWindow().getDecorView(), NumberPicker.class).setValue(index);
        click(d.findViewById(R.id.tv_finish));
    }
}
