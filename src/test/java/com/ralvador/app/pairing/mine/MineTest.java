package com.ralvador.app.pairing.mine;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.ProgramTest;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.garleria.base.http.HttpManager;
import com.garleria.base.http.RetrofitManager;
import com.ralvador.app.pairing.newest.manager.FilterDataManager;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.fragment.rebuild.MineFragment;
import com.ralvador.app.pairing.old.httphelper.SignInterceptor;
import com.ralvador.app.pairing.old.view.MineHeaderView;
import com.ralvador.app.pairing.old.view.QualificationChooseItemView;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/** The Mine tab as the program shows it after an auto-login, and what its jobs need of a test. */
public abstract class MineTest extends ProgramTest {
    protected static final String PASSWORD = "secret123";
    protected NewMainActivity main;
    protected MineFragment mine;
    protected MineHeaderView header;

    /**
     * Each test's Application.onCreate adds a SignInterceptor to the process-wide HttpManager, and RetrofitManager
     * chains every one of them: a second one signs the first one's signature along, which the server refuses. A
     * process has one Application, so one interceptor: the latest is kept.
     */
    @Before
    public void oneSignInterceptor() {
        List<Interceptor> all = HttpManager.getInstance().getInterceptors();
        Interceptor latest = null;
        for (Interceptor i : all) if (i instanceof SignInterceptor) latest = i;
        Interceptor keep = latest;
        all.removeIf(i -> i instanceof SignInterceptor && i != keep);
        RetrofitManager.getInstance().reCreate();
        // FilterDataManager loads the enums and areas for the first activity bound in the process; this test's
        // Application is new, so it is bound afresh.
        try {
            java.lang.reflect.Field bound = FilterDataManager.class.getDeclaredField("activity");
            bound.setAccessible(true);
            bound.set(FilterDataManager.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the program signed in with the account and opens the Mine tab; waits for the header's data. */
    protected MineHeaderView openMine(String phone, int userType) {
        signedIn(phone, PASSWORD, userType);
        main = launchUntil(NewMainActivity.class);
        main.findViewById(R.id.index_mine).performClick();
        idleFor(50);
        mine = (MineFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineFragment).findFirst().get();
        header = field(mine, "mineHeaderView");
        try {
            idleUntil(() -> text(header, R.id.tv_mine_type).length() > 0 && MyApplication.getInstance().enumsInfo != null, 10000);
        } catch (AssertionError e) {
            System.out.println("DEBUG header " + visibleTexts(header) + " user=" + com.ralvador.app.pairing.old.base.MyApplication.getInstance().getUserInfo() + " resumed=" + mine.isResumed() + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " hidden=" + mine.isHidden() + " shop=" + field(mine, "shopInfo") + " baseAdapter=" + field(mine, "baseQuickAdapter"));
            throw e;
        }
        return header;
    }

    /** Mine ▸ 经营主体 (the header's entity item) opens the hub of the account's default entity; waits for its data. */
    protected Activity openHub(String phone, int userType) {
        openMine(phone, userType);
        String name = entity(phone).get("enterpriseName").getAsString();
        idleUntil(() -> name.equals(text(header, R.id.tv_company)), 10000);
        click(header, R.id.miv_my_zhuti);
        Intent it = awaitStarted(10000);
        if (!it.getComponent().getClassName().endsWith("BusinessDetailActivity")) throw new AssertionError(it.toString());
        Activity hub = open(it);
        idleUntil(() -> name.equals(text(hub.getWindow().getDecorView(), R.id.tv_title)), 10000);
        return hub;
    }

    /** Taps the view and opens the screen that the program starts for it. */
    protected static Activity openFrom(Activity a, int id) {
        click(a, id);
        return open(awaitStarted(10000));
    }

    /** The user record the server keeps for the phone. */
    protected static JsonObject user(String phone) {
        return server.store().first("user", u -> phone.equals(u.get("phone").getAsString()));
    }

    /** The default business entity of the user, as the server keeps it. */
    protected static JsonObject entity(String phone) {
        JsonObject u = user(phone);
        return server.store().first("shop", s -> s.get("userId").equals(u.get("userId")));
    }

    /**
     * Gives the account a certified business entity, as after CreateEntityTest and the platform's review: a personal
     * (taxesType 3) entity of the userType (1 CBO, 2 MAH), made the default. The account's name is verified.
     */
    protected static JsonObject addEntity(String phone, String name, int userType) {
        JsonObject u = user(phone);
        u.addProperty("isRealNameStatus", 1);
        for (JsonObject other : server.store().find("shop", x -> x.get("userId").equals(u.get("userId"))))
            other.addProperty("isDefault", 0);
        JsonObject e = new JsonObject();
        int id = server.store().nextId();
        e.addProperty("shopId", id);
        e.addProperty("entityId", id);
        e.add("userId", u.get("userId"));
        e.addProperty("enterpriseName", name);
        e.addProperty("shopName", name);
        e.addProperty("taxesType", 3);
        e.addProperty("taxesTypeName", "个人");
        e.addProperty("userType", userType);
        e.addProperty("entityTypeName", userType == 2 ? "MAH" : "CBO");
        e.addProperty("provinceId", 110000);
        e.addProperty("provinceName", "北京市");
        e.addProperty("cityId", 110100);
        e.addProperty("cityName", "北京市");
        e.addProperty("taxIdNumber", "110101199003071234");
        e.addProperty("address", "北京市东城区一号");
        e.addProperty("issueTime", "2020-01-01");
        e.addProperty("expireTime", "2030-01-01");
        com.google.gson.JsonArray images = new com.google.gson.JsonArray();
        for (String side : new String[]{"front", "back"}) {
            JsonObject image = new JsonObject();
            image.addProperty("imageType", 2);
            image.addProperty("imagePath", "upload/" + side + ".png");
            image.addProperty("imageUrl", server.url() + "files/upload/" + side + ".png");
            images.add(image);
        }
        e.add("identityImages", images);
        e.addProperty("qualificationStatus", 1);
        e.addProperty("reviewStatus", 1);
        e.addProperty("lastReviewStatus", 1);
        e.addProperty("isDefault", 1);
        server.store().add("shop", e);
        return e;
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(View root, int id) {
        CharSequence t = ((TextView) root.findViewById(id)).getText();
        return t == null ? "" : t.toString();
    }

    protected static String texts(Activity a) {
        return visibleTexts(a.getWindow().getDecorView()).toString();
    }

    protected static void click(View root, int id) {
        idleFor(50);
        root.findViewById(id).performClick();
        idleFor(50);
    }

    protected static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    protected static void setText(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Waits until the toast shows the text. */
    protected static void awaitToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** Waits for the latest dialog to be shown, and returns it. */
    protected static Dialog awaitDialog(Dialog before) {
        Dialog[] d = new Dialog[1];
        idleUntil(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0] != before && d[0].isShowing(), 10000);
        return d[0];
    }

    /** Taps the confirm button of a DisplayUtil.showCommonDialog prompt. */
    protected static void confirm(Dialog d) {
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(50);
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

    /** Answers the system picker that the activity asked for with the picture. */
    protected static void pick(Activity a, Uri picture) {
        idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 10000);
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /**
     * Follows the picture picker the program opened (ImagePickerActivity or GalleryPickActivity): the user picks
     * the picture in the system gallery and, where the program crops, keeps it as it is.
     */
    protected static void pickPicture(Uri picture) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity picker = open(awaitStarted(10000));
        pick(picker, picture);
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

    /** Moves the first wheel (the year) of the date picker that is showing by the years given, and confirms. */
    protected static void chooseDate(int years) {
        Dialog d = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(d.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(wheels.get(0).getValue() + years);
        clickText(d.getWindow().getDecorView(), "确认");
    }

    private static void wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker && v.getVisibility() == View.VISIBLE) out.add((NumberPicker) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
    }

    /** Taps the visible view under root that shows exactly the text. */
    protected static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no " + text + " in " + visibleTexts(root));
        v.performClick();
        idleFor(50);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Types the text into the edit field of a QualificationChooseItemView. */
    protected static void type(View root, int itemId, String text) {
        ((QualificationChooseItemView) root.findViewById(itemId)).getEtText().setText(text);
    }
}
