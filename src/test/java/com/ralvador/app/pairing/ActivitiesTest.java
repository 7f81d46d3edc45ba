package com.ralvador.app.pairing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;
import android.view.InflateException;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesTest extends ProgramTest {
    /**
     * Every activity of the program in the manifest opens with its layout: no missing resource, no view missing or
     * of another type than the code binds. Activities that stop for other reasons (extras only their caller gives)
     * pass.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityOpensWithItsLayout() throws Exception {
        signedIn("13809000900", "a123456", 1);
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            if (!info.name.matches("(com\\.ralvador\\.app\\.pairing|com\\.garleria|com\\.tencent\\.qcloud)\\..*")) continue;
            ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) Class.forName(info.name), new Intent());
            try {
                c.setup();
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable t) {
                Throwable fault = resourceFault(t);
                if (fault != null) failed.add(info.name + ": " + fault);
            }
            // close it, so that what it left on the main looper doesn't run within the next one
            for (int i = 0; i < 10; i++) {
                try {
                    if (i == 0) c.pause().stop().destroy();
                    shadowOf(Looper.getMainLooper()).idle();
                    break;
                } catch (Throwable ignored) {
                    // closing is not what is checked here
                }
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }

    /** The resource fault in the cause chain of t, or null. */
    private static Throwable resourceFault(Throwable t) {
        for (Throwable e = t; e != null && e.getCause() != e; e = e.getCause()) {
            String m = String.valueOf(e.getMessage());
            if (e instanceof Resources.NotFoundException || e instanceof InflateException
                    // ButterKnife: a view missing from the layout, or of another type than the field
                    || e instanceof IllegalStateException && (m.startsWith("Required view") || m.contains("was of the wrong type"))
                    // findViewById found nothing
                    || e instanceof NullPointerException && m.matches("Cannot invoke \"android\\.(view|widget)\\..*|.*findViewById\\(int\\)\" is null")) {
                return e;
            }
            if (e instanceof ClassCastException && m.matches("class \\S+ cannot be cast to class \\S+.*")) {
                try {
                    // a view of another type than the code casts it to
                    if (View.class.isAssignableFrom(Class.forName(m.split(" ")[1]))) return e;
                } catch (ClassNotFoundException ignored) {
                    // not a view
                }
            }
        }
        return null;
    }
}
