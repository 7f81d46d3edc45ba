package com.ralvador.app.pairing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: starts the backend stand-in, launches the manifest's launcher activity, follows
 * the activities that the program starts, prints each screen's class and visible texts, and saves a PNG of the
 * screen it ends on (-Dstart.png, default target/screen.png). With -Dstart.account=PHONE:PASSWORD[:USERTYPE] the account is
 * registered on the server (with the identity, 1 CBO or 2 MAH, chosen) and the app holds its refresh token, as
 * after an earlier login.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends ProgramTest {

    @Test
    public void start() throws Exception {
        String account = System.getProperty("start.account", "");
        if (!account.isEmpty()) {
            String[] a = account.split(":");
            signedIn(a[0], a[1], a.length > 2 ? Integer.valueOf(a[2]) : null);
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        for (int i = 0; i < 12 && intent != null; i++) {
            screen = open(intent);
            Intent[] next = new Intent[1];
            try {
                idleUntil(() -> (next[0] = nextStarted()) != null, 8000);
            } catch (AssertionError quiet) {
                // the program started nothing more: this is the screen it stays on
            }
            print(screen);
            intent = next[0];
        }
        save(screen, System.getProperty("start.png", "target/screen.png"));
    }

    private static void print(Activity a) {
        System.out.println("== Screen: " + a.getClass().getName() + (a.isFinishing() ? " (finished)" : ""));
        for (String t : visibleTexts(a.getWindow().getDecorView())) System.out.println("   " + t.replace('\n', ' '));
    }

    private static void save(Activity a, String path) throws Exception {
        View v = a.getWindow().getDecorView();
        int w = 720, h = 1280;
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("== Saved " + path);
    }
}
