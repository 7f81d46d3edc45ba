package com.ralvador.app.pairing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.NumberPicker;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.garleria.base.http.HttpManager;
import com.garleria.base.http.RetrofitManager;
import com.google.gson.JsonObject;
import java.util.TreeMap;
import java.util.Map;
import java.nio.charset.StandardCharsets;
import java.net.URL;
import java.net.HttpURLConnection;
import java.io.OutputStream;
import java.io.InputStream;
import com.ralvador.app.pairing.old.tools.encrypt.MD5Util;
import com.ralvador.app.pairing.old.constants.Api;
import com.google.gson.JsonParser;
import com.google.gson.JsonElement;
import com.ralvador.app.pairing.newest.manager.FilterDataManager;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StorageHelper;
import com.ralvador.app.pairing.server.PairingServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Runs the program under Robolectric against the backend stand-in (stubs/server), started in-process once per
 * JVM (Api.HOST reads its port from the system property pairing.server.port); each test class starts on an empty
 * store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProgramTest {
    protected static PairingServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = PairingServer.start(0);
            System.setProperty("pairing.server.port", String.valueOf(server.port()));
        } else {
            server.store().clear();
        }
    }

    @Before
    public void enableClicks() throws Exception {
        // ButterKnife's debouncer is static and re-enabled by a post that Robolectric drops between tests.
        java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /**
     * Robolectric runs MyApplication.onCreate once per test but keeps static singletons for the whole JVM: each
     * test's application adds one more SignInterceptor to HttpManager (requests then carry a second signature,
     * which the server refuses), the activities of earlier tests stay subscribed to EventBus, and StorageHelper
     * keeps the folders of an earlier test's device. A process holds one of each: keep the latest interceptor of
     * each class, and give each test a fresh bus and folders (FileProvider's too), and FilterDataManager its first bind again.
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
        // FileProvider keeps the roots of the first test's device folders
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // FilterDataManager loads the enums into the application on a bind until a load has succeeded; each test has
        // a new application
        ReflectionHelpers.setField(FilterDataManager.getInstance(), "areaInfoList", null);
        ReflectionHelpers.setField(FilterDataManager.getInstance(), "activity", null);
    }

    /**
     * Lets the answers to the calls a test started land within it: one that lands in the next test meets that
     * test's state (no signed-in user yet) instead of its own.
     */
    @After
    public void answersLandInTheirTest() {
        OkHttpClient client = (OkHttpClient) ReflectionHelpers.<Retrofit>getField(RetrofitManager.getInstance(), "retrofit").callFactory();
        try {
            idleUntil(() -> client.dispatcher().runningCallsCount() == 0, 5000);
            // FilterDataManager's chain of calls may run on an earlier client: it releases its activity when it ends
            idleUntil(() -> ReflectionHelpers.getField(FilterDataManager.getInstance(), "activity") == null, 5000);
            idleFor(50);
        } catch (Throwable ignored) {
            // what the screens do with those answers after the test's checks is not what the test checks
        }
    }

    /** Runs the main looper until the condition holds; AQuery and Retrofit answer from other threads. */
    protected static void idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        idleUntil(() -> System.currentTimeMillis() > end, ms + 5000);
    }

    /** The next activity that the program started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the program to start an activity, and returns its intent. */
    protected static Intent awaitStarted(long timeoutMs) {
        Intent[] found = new Intent[1];
        idleUntil(() -> (found[0] = nextStarted()) != null, timeoutMs);
        return found[0];
    }

    /** Opens the activity of the intent as the system would, and runs it to resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The account (registered on the server when new, with the identity chosen when userType is given) is the app's
     * last login: the guide is done and its refresh token is kept where LoginActivity keeps it. Returns the
     * server's UserInfo of that session.
     */
    protected static JsonObject signedIn(String phone, String password, Integer userType) {
        JsonObject info = server.signIn(phone, password, userType);
        ResUtils.simpleSetSP(RuntimeEnvironment.getApplication(), "isFirst", false);
        ResUtils.simpleSetSP(RuntimeEnvironment.getApplication(), "refreshToken", info.get("refreshToken").getAsString());
        return info;
    }

    /** Starts the program from its launcher and follows the screens it opens until one of the class is open. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launchUntil(Class<T> cls) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int i = 0; i < 10; i++) {
            Activity a = open(intent);
            if (cls.isInstance(a)) return (T) a;
            intent = awaitStarted(10000);
        }
        throw new AssertionError("the program never opened " + cls.getName());
    }

    /** Posts a call as the app does (JSON body, apiNo, timestamp, version and sign), and returns its data. */
    protected static JsonElement call(String token, String path, JsonObject params) {
        try {
            JsonObject body = params.deepCopy();
            body.addProperty("apiNo", Api.API_NO);
            body.addProperty("timestamp", System.currentTimeMillis());
            body.addProperty("version", "1.0");
            List<String> parts = new ArrayList<>();
            TreeMap<String, JsonElement> sorted = new TreeMap<>();
            for (Map.Entry<String, JsonElement> e : body.entrySet()) sorted.put(e.getKey(), e.getValue());
            for (Map.Entry<String, JsonElement> e : sorted.entrySet()) {
                if (e.getValue().isJsonPrimitive() && !e.getValue().getAsString().isEmpty())
                    parts.add(e.getKey() + "=" + e.getValue().getAsString());
            }
            body.addProperty("sign", MD5Util.getEncryptDataByMD5(Api.API_KEY + String.join("&", parts) + Api.API_KEY));
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path.replaceFirst("^/", "")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.setRequestProperty("x-access-token", token);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (!answer.get("succeed").getAsBoolean()) throw new AssertionError(path + ": " + answer);
                return answer.get("data");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the latest toast shows the text. */
    protected static void awaitToast(String text) {
        try {
            idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
        } catch (AssertionError e) {
            throw new AssertionError("toast \"" + ShadowToast.getTextOfLatestToast() + "\", not \"" + text + "\"", e);
        }
    }

    /** The texts of the visible TextViews (and their subclasses: buttons, edit fields) under the view. */
    public static List<String> visibleTexts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t == null || t.length() == 0) t = ((TextView) v).getHint();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The first view of the class under v (depth first), or null. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** A small PNG picture in the app's cache, as a gallery would hand it over. */
    protected static Uri picture(String name, int color) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /**
     * Follows the picture picker the program opened (ImagePickerActivity): the user picks the picture in the
     * system gallery and, where the program crops, keeps it as it is; the picker uploads it and closes.
     */
    protected static void pickPicture(Uri picture) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity picker = open(awaitStarted(10000));
        idleUntil(() -> shadowOf(picker).peekNextStartedActivityForResult() != null, 10000);
        ShadowActivity.IntentForResult asked = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picture));
        idleFor(100);
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        if (crop != null) {
            Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            Files.copy(new File(picture.getPath()).toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        }
        idleUntil(picker::isFinishing, 10000);
        idleFor(200);
    }

    /** Chooses the options (one index per wheel) in the picker dialog that is showing, and taps its finish button. */
    protected static void chooseOption(int... indexes) {
        Dialog d = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(d.getWindow().getDecorView(), wheels);
        for (int i = 0; i < indexes.length; i++) wheels.get(i).setValue(indexes[i]);
        d.findViewById(R.id.tv_finish).performClick();
        idleFor(50);
    }

    /** Types the text into the box and presses the action key its keyboard shows (a multi-line box shows Enter, no action). */
    protected static void pressSearch(TextView box, String text) {
        box.setText(text);
        EditorInfo key = new EditorInfo();
        box.onCreateInputConnection(key);
        if ((key.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) box.onEditorAction(key.imeOptions & EditorInfo.IME_MASK_ACTION);
    }

    private static void wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker && v.getVisibility() == View.VISIBLE) out.add((NumberPicker) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
    }
}
