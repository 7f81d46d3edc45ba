/*
 * Checks that the floating customer-service button opens an online chat session, both from the
 * main screen and from the Mine tab. Each test seeds a shop and signs in through the FindTestBase
 * helpers, then launches NewMainActivity. It taps the button with raw touch events through tap(),
 * then waits in awaitSession() until a MySessionFragment with a view is attached. It then checks
 * that the chat view shows the unavailable notice and the end-session control. The first test also
 * denies the media permissions first, so a permission notice has to be confirmed before any
 * session appears.
 */
package com.ralvador.app.pairing.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.fragment.MySessionFragment;
import com.ralvador.app.pairing.old.tools.ServiceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Online customer service, from the floating button of the main screen and of the Mine tab. */
public class CustomerServiceTest extends FindTestBase {

    @Test
    public void floatingButtonOpensTheServiceSessionAfterThePermissionNotice() {
        // shop() saves the business entity as the shop name plus "有限公司", so the visitor name
        // checked later is "广汇医药服务有限公司", not the card's shop name.
        shop("13803000081", 1, "广汇医药服务");
        signedIn("13803000081", PWD, 1);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        // With camera, microphone and storage denied, the app must explain the request first,
        // which is what puts the notice dialog between the tap and the session.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the main screen's own button (the Mine tab's page, under the same id, comes first in the tree)
        tap((View) ReflectionHelpers.getField(main, "floatView"));
        // No session may open while the permission notice is still waiting to be answered.
        assertTrue(sessions(main).isEmpty());

        // the notice why the chat asks for the microphone, camera and media
        AlertDialog notice = null;
        // Every dialog ever shown is scanned, and the last AlertDialog still showing is kept, so
        // an earlier dismissed dialog cannot be mistaken for the notice.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && d.isShowing()) notice = (AlertDialog) d;
        assertNotNull(notice);
        assertTrue(visibleTexts(notice.getWindow().getDecorView()).toString().contains("麦克风"));
        click(notice.getButton(AlertDialog.BUTTON_POSITIVE));

        // The session only appears once the notice's positive button is pressed; awaitSession
        // polls for up to ten seconds.
        MySessionFragment session = awaitSession(main);
        assertEquals("广汇医药服务有限公司", session.getArguments().getString(ServiceUtils.KEY_VISITOR_NAME));
        assertEquals("13803000081", session.getArguments().getString(ServiceUtils.KEY_VISITOR_PHONE));
        waitForTexts(session.getView(), "在线客服暂不可用", "结束会话");
    }

    @Test
    public void mineTabsFloatingButtonOpensTheServiceSession() {
        shop("13803000082", 2, "泽润药业");
        signedIn("13803000082", PWD, 2);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        click(main.findViewById(R.id.index_mine));
        View mine = fragment(main, com.ralvador.app.pairing.old.fragment.rebuild.MineFragment.class).getView();
        tap(mine.findViewById(R.id.fv_service));
        MySessionFragment session = awaitSession(main);
        waitForTexts(session.getView(), "在线客服暂不可用", "结束会话");
    }

    /** A short tap as a finger gives it (the floating button reads raw touches, not clicks). */
    private static void tap(View v) {
        // Down and up share the same down-time and are 50 ms apart at point (10, 10) inside the
        // view, so the button's touch handler reads them as one short tap; the 60 ms idle
        // afterwards lets the resulting work run.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idleFor(60);
    }

    private static java.util.List<Fragment> sessions(NewMainActivity main) {
        java.util.List<Fragment> out = new java.util.ArrayList<>();
        // Only MySessionFragment instances are kept; an empty result means no chat was opened.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MySessionFragment) out.add(f);
        return out;
    }

    private static MySessionFragment awaitSession(NewMainActivity main) {
        // A one-element array lets the lambda record the fragment, since a local variable captured
        // by a lambda must stay unchanged.
        MySessionFragment[] found = new MySessionFragment[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // A fragment counts only once its view exists, so callers can read
                // session.getView() right away; if several match, the last one wins.
                if (f instanceof MySessionFragment && f.getView() != null) found[0] = (MySessionFragment) f;
            }
            return found[0] != null;
        });
        assertNotNull(found[0]);
        return found[0];
    }
}
