package com.ralvador.app.pairing.entry;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.garleria.base.http.HttpManager;
import com.garleria.base.http.RetrofitManager;
import com.ralvador.app.pairing.ProgramTest;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.widget.dialog.CodeVerifyDialog;
import com.ralvador.app.pairing.old.activity.LoginActivity;
import com.ralvador.app.pairing.old.bean.CodeInfo;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StorageHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import okhttp3.Interceptor;

/** Helpers of the entry and account tests: typing, clicking, toasts, dialogs and the screens of the start. */
abstract class EntryTest extends ProgramTest {

    /**
     * Robolectric runs MyApplication.onCreate once per test but keeps static singletons for the whole JVM: each
     * test's application adds one more SignInterceptor to HttpManager (requests then carry a second signature,
     * which the server refuses), the activities of earlier tests stay subscribed to EventBus, and StorageHelper
     * keeps the folders of an earlier test's device. A process holds one of each: keep the latest interceptor of
     * each class, and give each test a fresh bus and folders.
     */
    @Before
    public void oneProcessState() {
        List<Interceptor> all = HttpManager.getInstance().getInterceptors();
        Set<Class<?>> kept = new HashSet<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (!kept.add(all.get(i).getClass())) all.remove(i);
        }
        RetrofitManager.getInstance().reCreate();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(StorageHelper.class, "instance", null);
    }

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

    /** Waits until the program shows the toast. */
    static void awaitToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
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
