package com.ralvador.app.pairing.entry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ralvador.app.pairing.ProgramTest;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.widget.dialog.CodeVerifyDialog;
import com.ralvador.app.pairing.old.activity.LoginActivity;
import com.ralvador.app.pairing.old.bean.CodeInfo;
import com.ralvador.app.pairing.old.tools.ResUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Helpers of the entry and account tests: typing, clicking, toasts, dialogs and the screens of the start. */
abstract class EntryTest extends ProgramTest {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the view as a tap does, and lets the main looper run what the click posted. */
    static void click(View v) {
        v.performClick();
        idleFor(50);
    }

    static String toast() {
        idleFor(50);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * As idleUntil, but the main looper's clock goes on with the time waited, so that work the program posts with
     * a delay runs too (FileDownloader hands its callbacks to the main thread in batches, 10 ms apart).
     */
    static void passUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            SystemClock.sleep(20);
        }
    }

    /** Waits for a showing dialog of the type that is not the one given, and returns it. */
    @SuppressWarnings("unchecked")
    static <T extends Dialog> T awaitDialog(Class<T> type, Dialog not) {
        Dialog[] found = new Dialog[1];
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            found[0] = d;
            return type.isInstance(d) && d != not && d.isShowing();
        }, 10000);
        return (T) found[0];
    }

    /** The intent the program started next, checked to open the class. */
    static Intent awaitStarted(Class<? extends Activity> cls) {
        Intent intent = awaitStarted(10000);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The consent and guide are done (as after an earlier run), and no account is stored. */
    static void guideDone() {
        ResUtils.simpleSetSP(RuntimeEnvironment.getApplication(), "isFirst", false);
    }

    /** Starts the program without a stored token: launcher, splash, then the login screen. */
    static LoginActivity openLogin() {
        guideDone();
        return launchUntil(LoginActivity.class);
    }

    /** Drags a view from (x0, y) to (x1, y) in steps, as a finger does; stops early when done says so. */
    static void drag(View v, float x0, float x1, float y, Supplier<Boolean> done) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        float x = x0;
        for (int i = 1; i <= 200 && !done.get(); i++) {
            x = x0 + (x1 - x0) * i / 200f;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2010, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(50);
    }

    static String token(CodeVerifyDialog d) {
        CodeInfo info = ReflectionHelpers.getField(d, "codeInfo");
        return info.token;
    }

    /** Drags the slider until the slice stands where x (pixels of the captcha image) is, and lets go. */
    static void slide(CodeVerifyDialog d, int x) {
        SeekBar bar = d.findViewById(R.id.seekbar);
        ImageView bg = d.findViewById(R.id.img_bg);
        ImageView slice = d.findViewById(R.id.img_slice);
        idleUntil(() -> slice.getWidth() > 0 && bar.getWidth() > 0, 5000);
        float scale = bg.getWidth() / (float) ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth();
        float y = bar.getHeight() / 2f;
        drag(bar, bar.getPaddingLeft(), bar.getWidth() - bar.getPaddingRight(), y,
                () -> slice.getX() / scale >= x);
    }
}
