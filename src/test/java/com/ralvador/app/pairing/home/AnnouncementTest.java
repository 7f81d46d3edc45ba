/*
 * Platform notices are written straight into the server's store, and the tests check how the main
 * screen presents them. A notice inside its time window opens once as an announcement dialog when
 * the main screen starts. The Home marquee can open it again, but a second start does not show it.
 * A notice whose window has already ended is never shown on start. The notice helper writes the
 * records, and Robolectric's dialog shadow lists every dialog that was shown.
 */
package com.ralvador.app.pairing.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.newest.widget.dialog.PlatformAnnouncementDialog;
import com.sunfusheng.marqueeview.MarqueeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Platform announcements, shown once when the main screen opens and from the Home marquee. */
public class AnnouncementTest extends HomeTestBase {

    /** A notice as platform staff publish it (no screen of the app does): valid from start to end, in hours from now. */
    private static JsonObject notice(String title, String content, int startHours, int endHours) {
        // The format has no zone, so times are written in the JVM's local time.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        JsonObject n = new JsonObject();
        n.addProperty("platformNoticeId", server.store().nextId());
        n.addProperty("chatTitle", title);
        n.addProperty("chatContent", content);
        // The int hours are widened to long before the multiplication. For example, -24 gives
        // -86,400,000 ms, a day before now.
        n.addProperty("startTime", f.format(new Date(System.currentTimeMillis() + startHours * 3600_000L)));
        n.addProperty("endTime", f.format(new Date(System.currentTimeMillis() + endHours * 3600_000L)));
        n.addProperty("channelNo", "Android");
        // The record goes straight into the store because no screen of the app publishes notices.
        server.store().add("platformNotice", n);
        return n;
    }

    @Test
    public void noticeOpensWithTheMainScreenOnceAndFromTheMarquee() {
        notice("系统维护通知", "本周六凌晨平台停机维护两小时", -24, 24);
        signedIn("13802000101", PWD, 1);
        NewMainActivity main = home();
        // The dialog appears only after the notices load, so the test waits for both its type and
        // its visibility.
        waitFor(() -> latestDialog() instanceof PlatformAnnouncementDialog && latestDialog().isShowing());
        Dialog shown = latestDialog();
        assertTrue(texts(shown).contains("系统维护通知"));
        assertTrue(texts(shown).contains("本周六凌晨平台停机维护两小时"));
        click(shown.findViewById(R.id.iv_close));
        assertFalse(shown.isShowing());

        // the Home header's marquee lists it; a tap opens it again
        MarqueeView marquee = main.findViewById(R.id.marqueeView);
        waitFor(() -> marquee.getChildCount() > 0);
        click(marquee.getChildAt(0));
        // The marquee tap creates a new dialog instead of reshowing the one that was closed.
        assertTrue(latestDialog() != shown && latestDialog().isShowing());
        assertTrue(texts(latestDialog()).contains("本周六凌晨平台停机维护两小时"));
        latestDialog().dismiss();

        // the next start does not show the same notice again
        long notices = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PlatformAnnouncementDialog).count();
        home();
        // Gives the second start time to show a dialog if it were going to.
        idleFor(500);
        assertEquals(notices, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PlatformAnnouncementDialog).count());
    }

    @Test
    public void aNoticeOutOfItsTimeIsNotShownOnStart() {
        // The window ran from 48 to 24 hours ago, so the notice ended a day before the test.
        notice("已结束的活动", "活动已于昨日结束", -48, -24);
        signedIn("13802000102", PWD, 2);
        NewMainActivity main = home();
        MarqueeView marquee = main.findViewById(R.id.marqueeView);
        // Waiting for the marquee means Home's data has loaded. The extra idle then gives any
        // start-up dialog time to appear before the check.
        waitFor(() -> marquee.getChildCount() > 0);
        idleFor(300);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof PlatformAnnouncementDialog
                && texts(d).contains("已结束的活动")));
    }
}
