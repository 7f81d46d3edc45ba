/*
 * Submits feedback from a published service's detail menu, then checks what the store keeps and
 * how the form and the history react. openFeedback has one account publish a service through the
 * API and another account open it. pickImage feeds one generated PNG through the gallery screen's
 * chooser, and pickImagesAtOnce feeds several at once without waiting. The queue of started
 * intents is drained before and after picking, because the helpers read the next started activity
 * and a stale entry would be taken for the gallery or the result screen.
 */
package com.ralvador.app.pairing.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.FeedbackActivity;
import com.ralvador.app.pairing.old.activity.FeedbackResultActivity;
import com.ralvador.app.pairing.old.activity.ServerDetailActivity;
import com.ralvador.app.pairing.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Feedback with images from a service's top menu, and its history. */
public class FeedbackTest extends SignedInTest {

    /** A service a CBO publishes, and its detail screen as the MAH viewer opens it; then its menu's feedback entry. */
    static FeedbackActivity openFeedback(String viewer, String publisher) {
        // The publisher creates a service with category, area and item through the create
        // endpoint. The reply is the service's id, which becomes the detail screen's int extra.
        int serviceId = call(publisher, 1, "/pairing/server/create-server", "{\"serviceCategory\":1,\"coverImage\":\"cover.png\","
                + "\"serviceArea\":[{\"id\":440000,\"name\":\"广东省\"}],\"serviceItem\":[{\"id\":2,\"name\":\"学术会议\"}],"
                + "\"serviceDesc\":\"学术推广服务\"}").getAsInt();
        // The viewer's main screen is started first, then the detail screen is opened directly by
        // intent.
        mainScreen(viewer, 2);
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), ServerDetailActivity.class).putExtra("int", serviceId);
        ServerDetailActivity d = open(detail);
        // readStatus becoming non-null is taken as the sign that the detail screen has loaded.
        idleUntil(() -> fieldSet(d, "readStatus"), 5000);
        tap(d, R.id.content_right_img);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The menu is a popup outside the activity's views, taken as the application's latest
        // popup, and its img_menu4 entry starts the feedback screen.
        Intent i = click(menu.getContentView().findViewById(R.id.img_menu4));
        assertEquals(FeedbackActivity.class.getName(), className(i));
        FeedbackActivity f = open(i);
        idleFor(200);
        return f;
    }

    /**
     * Reads a field declared on the object's own class by reflection; getDeclaredField does not
     * search superclasses. A missing or unreadable field fails the test with an AssertionError
     * rather than returning false.
     */
    static boolean fieldSet(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static List<JsonObject> feedbackOf(String phone) {
        JsonObject u = user(phone);
        // Matches rows with Store.same rather than equals, comparing each feedback's userId with
        // the account's.
        return server.store().find("feedback", x -> Store.same(x.get("userId"), u.get("userId")));
    }

    /** Picks a picture through the gallery screen the form opens, as the system picker would answer. */
    static void pickImage(FeedbackActivity f) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent gallery = click(f, R.id.img_add);
        // The gallery screen named by the intent is built and set up by class name, because
        // Robolectric does not launch started activities itself. Once set up, it asks the system
        // picker for a result.
        ActivityController<Activity> pick = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(gallery.getComponent().getClassName()), gallery).setup();
        Intent chooser = shadowOf(pick.get()).getNextStartedActivityForResult().intent;
        File png = File.createTempFile("feedback", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40×40 ARGB bitmap is compressed into a temp PNG, and that file's URI is returned
            // as the picker's answer.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(pick.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The first slot showing means the picture was taken into the form.
        idleUntil(() -> f.findViewById(R.id.la_add1).getVisibility() == View.VISIBLE, 5000);
        while (nextStarted() != null) {
            // the system picker the gallery screen asked for
        }
    }

    @Test
    public void feedbackWithAnImageIsKeptAndListedAsPending() throws Exception {
        FeedbackActivity f = openFeedback("13804000021", "13804000022");
        pickImage(f);
        // btn_3 selects the feedback type that is stored as 3 and listed in the history under
        // 产品建议.
        tap(f, R.id.btn_3);
        ((EditText) f.findViewById(R.id.tv_qy_range)).setText("希望增加按地区筛选");
        Intent done = click(f, R.id.btn_release);
        assertEquals(FeedbackResultActivity.class.getName(), className(done));
        List<JsonObject> kept = feedbackOf("13804000021");
        assertEquals(1, kept.size());
        assertEquals("希望增加按地区筛选", kept.get(0).get("feedbackContent").getAsString());
        assertEquals(3, kept.get(0).get("feedbackType").getAsInt());
        // One picture picked gives one entry in feedbackImg.
        assertEquals(1, kept.get(0).getAsJsonArray("feedbackImg").size());
        // the form is emptied for the next one
        assertEquals("", ((EditText) f.findViewById(R.id.tv_qy_range)).getText().toString());
        assertEquals(View.GONE, f.findViewById(R.id.la_add1).getVisibility());

        FeedbackResultActivity ok = open(done);
        assertTrue(visibleTexts(ok.getWindow().getDecorView()).toString(), visibleTexts(ok.getWindow().getDecorView()).contains("继续"));
        tap(ok, R.id.btn_continue);
        assertTrue(ok.isFinishing());

        // the history tab lists it as pending
        FeedbackActivity again = open(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
        ((ViewPager) again.findViewById(R.id.vp)).setCurrentItem(1);
        // The history sits on the pager's second page, and the idle lets its fragment be created.
        idleFor(300);
        ListView history = null;
        for (androidx.fragment.app.Fragment fr : again.getSupportFragmentManager().getFragments()) {
            // The list fragment is found by simple class name among the activity's fragments. If
            // none matches, history stays null and the wait below throws.
            if (fr.getClass().getSimpleName().equals("FeedbackListFragment")) history = fr.getView().findViewById(R.id.list_view);
        }
        // Copied into an effectively final local so that the lambda can capture it.
        ListView list = history;
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000);
        // The adapter's first row is inflated directly, and its texts are checked for the type
        // label, the content and the pending status.
        String row = visibleTexts(list.getAdapter().getView(0, null, list)).toString();
        assertTrue(row, row.contains("产品建议") && row.contains("希望增加按地区筛选") && row.contains("待处理"));
    }

    @Test
    public void feedbackWantsADescription() {
        FeedbackActivity f = openFeedback("13804000023", "13804000024");
        tap(f, R.id.btn_release);
        // An empty description is refused with a toast, and nothing is stored.
        awaitToast("请输入问题描述");
        assertTrue(feedbackOf("13804000023").isEmpty());
    }

    /** Taps the add button at once, with no wait for uploads under way, and picks the pictures in the gallery screen. */
    static void pickImagesAtOnce(FeedbackActivity f, int count) throws Exception {
        // Clears intents started earlier, so the next started intent after the click is the
        // gallery screen.
        while (nextStarted() != null) {
            // screens started before
        }
        // Clicking the view directly bypasses the click helper, which would otherwise return a
        // started intent itself.
        f.findViewById(R.id.img_add).performClick();
        Intent gallery = nextStarted();
        ActivityController<Activity> pick = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(gallery.getComponent().getClassName()), gallery).setup();
        Intent chooser = shadowOf(pick.get()).getNextStartedActivityForResult().intent;
        ClipData clip = null;
        for (int i = 0; i < count; i++) {
            File png = File.createTempFile("feedback", ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The first file creates the ClipData with an empty label and each further file is
            // added as an item, so count 5 gives one clip with five URIs. With count 0 the clip
            // stays null.
            if (clip == null) {
                clip = ClipData.newRawUri("", Uri.fromFile(png));
            } else {
                clip.addItem(new ClipData.Item(Uri.fromFile(png)));
            }
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(pick.get()).receiveResult(chooser, Activity.RESULT_OK, picked);
    }

    @Test
    public void picturesPickedWhileOthersUploadStayWithinTheSixSlots() throws Exception {
        FeedbackActivity f = openFeedback("13804000025", "13804000026");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Batches of 5 and 3 make 8 pictures for six slots. The second batch arrives while the
        // first is still uploading, and the form must stop at six.
        pickImagesAtOnce(f, 5);
        pickImagesAtOnce(f, 3);
        idleUntil(() -> f.findViewById(R.id.la_add6).getVisibility() == View.VISIBLE, 5000);
        // The extra idle gives any late upload time to show before the checks.
        idleFor(500);
        // With all six slots filled the add button is hidden.
        assertEquals(View.GONE, f.findViewById(R.id.img_add).getVisibility());
        while (nextStarted() != null) {
            // the system pickers the gallery screens asked for
        }
        ((EditText) f.findViewById(R.id.tv_qy_range)).setText("附图说明问题");
        assertEquals(FeedbackResultActivity.class.getName(), className(click(f, R.id.btn_release)));
        // Exactly six images are kept out of the eight picked.
        assertEquals(6, feedbackOf("13804000025").get(0).getAsJsonArray("feedbackImg").size());
    }
}
