package com.ralvador.app.pairing.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvador.app.pairing.ProgramTest;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;

import org.robolectric.shadows.ShadowToast;

/** Helpers of the settings, news/messages and agreement tests (phones 1380400xxxx). */
public abstract class SignedInTest extends ProgramTest {
    protected static final String PWD = "secret123";

    /** Signs the account in and starts the program up to its main screen. */
    protected static NewMainActivity mainScreen(String phone, int userType) {
        signedIn(phone, PWD, userType);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        // the launch screens may start the main screen more than once (splash end and login answer)
        idleFor(200);
        while (nextStarted() != null) {
            // already open
        }
        return main;
    }

    /** Shows a tab of the main screen (R.id.index_main, index_news, index_mine, …). */
    protected static void showTab(NewMainActivity main, int tab) {
        tap(main.findViewById(tab));
        idleFor(300);
    }

    /** Clicks the view after letting ButterKnife's click debouncer re-enable. */
    protected static void tap(View v) {
        idleFor(50);
        v.performClick();
    }

    protected static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** Clicks the view and returns the intent of the screen the program starts. */
    protected static Intent click(Activity a, int id) {
        tap(a, id);
        return awaitStarted(5000);
    }

    protected static Intent click(View v) {
        tap(v);
        return awaitStarted(5000);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void awaitToast(String text) {
        idleUntil(() -> ShadowToast.showedToast(text), 5000);
    }

    protected static void awaitText(Activity a, String text) {
        idleUntil(() -> visibleTexts(a.getWindow().getDecorView()).contains(text), 5000);
    }

    /** The fragment of the class among the activity's fragments and theirs (tabs, pages), or null. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        java.util.ArrayDeque<Fragment> todo = new java.util.ArrayDeque<>(a.getSupportFragmentManager().getFragments());
        while (!todo.isEmpty()) {
            Fragment f = todo.poll();
            if (cls.isInstance(f)) return (T) f;
            if (f.isAdded()) todo.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** The row of the list whose texts include the text, once the list shows it. */
    protected static View row(ViewGroup list, String text) {
        try {
            idleUntil(() -> visibleTexts(list).contains(text), 5000);
        } catch (AssertionError e) {
            throw new AssertionError(text + " not in " + visibleTexts(list));
        }
        for (int i = 0; i < list.getChildCount(); i++) if (visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError(text + " not in one row of " + visibleTexts(list));
    }

    protected static JsonObject user(String phone) {
        return server.store().first("user", u -> phone.equals(u.get("phone").getAsString()));
    }

    protected static String className(Intent i) {
        return i.getComponent().getClassName();
    }

    /**
     * Posts a call as the app does (JSON body, apiNo, timestamp, version and sign) as the account (registered with
     * its identity when new), for data another party creates through its own screens; returns the answer's data.
     */
    protected static JsonElement call(String phone, int userType, String path, String params) {
        String token = server.signIn(phone, PWD, userType).get("accessToken").getAsString();
        return call(token, path, JsonParser.parseString(params).getAsJsonObject());
    }
}
