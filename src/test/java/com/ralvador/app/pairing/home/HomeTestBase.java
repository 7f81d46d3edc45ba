package com.ralvador.app.pairing.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvador.app.pairing.ProgramTest;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.server.Store;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The Home tab's tests (phones 1380200xxxx). Counterparts publish what the Home screens list through the server's
 * own endpoints, signed and with their access token as the app sends them; platform data that no screen of the
 * app creates (parks, notices) goes into the store.
 */
public abstract class HomeTestBase extends ProgramTest {
    protected static final String PWD = "abc12345";

    protected static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** The account's access token (registered, with its identity, when new). */
    protected static String token(String phone, int userType) {
        return server.signIn(phone, PWD, userType).get("accessToken").getAsString();
    }

    /**
     * The account's business entity and card (its shop), saved as the entity form and the card form send them:
     * the entity in Guangzhou, the card offering the service type (an id of reference.json's serviceType).
     */
    protected static JsonObject shop(String phone, int userType, String shopName, int serviceId, String serviceName) {
        String token = token(phone, userType);
        JsonObject entity = json("{\"entityId\":0,\"taxesType\":1,\"enterpriseType\":1,\"provinceId\":440000,\"provinceName\":\"广东省\","
                + "\"cityId\":440100,\"cityName\":\"广州市\"}");
        entity.addProperty("enterpriseName", shopName + "有限公司");
        entity.addProperty("userType", userType);
        call(token, "/pairing/shop/qualification/modify", entity);
        JsonObject card = json("{\"shopDesc\":\"专注医药营销服务\",\"qualifications\":[{\"id\":1,\"name\":\"营业执照\"}]}");
        card.addProperty("shopName", shopName);
        card.addProperty("phone", phone);
        card.add("shopService", json("{\"l\":[{\"id\":" + serviceId + ",\"name\":\"" + serviceName + "\"}]}").get("l"));
        call(token, "/pairing/shop/card/modify", card);
        JsonObject user = server.store().first("user", u -> phone.equals(u.get("phone").getAsString()));
        return server.store().first("shop", x -> Store.same(x.get("userId"), user.get("userId")));
    }

    protected static JsonObject shop(String phone, int userType, String shopName) {
        return shop(phone, userType, shopName, 2, "学术会议");
    }

    /**
     * A reviewed requirement of the MAH account for a new product of its own, published as the product form and
     * the requirement form send them. Returns the requirement's id.
     */
    protected static int requirement(String mahPhone, String productName, String manufactor, String serviceName) {
        String token = token(mahPhone, 2);
        JsonObject p = json("{\"productId\":0,\"productCategory\":1,\"regNo\":\"国药准字H20240001\",\"productSpecsDesc\":\"10mg*24片\","
                + "\"productType\":[{\"id\":1,\"name\":\"片剂\"}],\"productAttribute\":[{\"id\":1,\"name\":\"处方药\"}],"
                + "\"productDepartment\":[{\"id\":2,\"name\":\"心血管内科\"}],\"productDesc\":\"说明书\"}");
        p.addProperty("productName", productName);
        p.addProperty("manufactor", manufactor);
        int productId = call(token, "/pairing/produact/edit", p).getAsInt();
        JsonObject q = json("{\"contact\":\"王经理\",\"contactPhone\":\"13900001111\",\"requiremenDesc\":\"寻找区域推广服务商\","
                + "\"requirementArea\":[{\"id\":0,\"name\":\"全国\"}],\"requirementHospitalGrade\":[],\"serviceQualification\":[],"
                + "\"staffSize\":0,\"operateYear\":0,\"taxesType\":[{\"id\":1,\"name\":\"小规模纳税人\"}]}");
        q.addProperty("productId", productId);
        q.add("requirementService", json("{\"l\":[{\"id\":2,\"name\":\"" + serviceName + "\"}]}").get("l"));
        return call(token, "/pairing/require/create-require", q).getAsInt();
    }

    /** In the open option picker, turns the wheels to the given indexes and taps its finish button. */
    protected static void pick(int... indexes) {
        pick(null, indexes);
    }

    /** In the open option picker, turns each wheel to the option of the name, and taps its finish button. */
    protected static void pick(String... names) {
        pick(names, new int[names.length]);
    }

    private static void pick(String[] names, int[] indexes) {
        Dialog d = latestDialog();
        List<android.widget.NumberPicker> wheels = new ArrayList<>();
        collectWheels(d.getWindow().getDecorView(), wheels);
        for (int i = 0; i < indexes.length; i++) {
            android.widget.NumberPicker w = wheels.get(i);
            int old = w.getValue();
            if (names != null) indexes[i] = java.util.Arrays.asList(w.getDisplayedValues()).indexOf(names[i]);
            if (indexes[i] < 0) throw new AssertionError(names[i] + " is not among " + java.util.Arrays.toString(w.getDisplayedValues()));
            w.setValue(indexes[i]);
            // as a user's turn of the wheel does, tell the linked columns
            try {
                java.lang.reflect.Field f = android.widget.NumberPicker.class.getDeclaredField("mOnValueChangeListener");
                f.setAccessible(true);
                Object l = f.get(w);
                if (l != null) ((android.widget.NumberPicker.OnValueChangeListener) l).onValueChange(w, old, indexes[i]);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        click(d.findViewById(com.ralvador.app.pairing.R.id.tv_finish));
    }

    private static void collectWheels(View v, List<android.widget.NumberPicker> out) {
        if (v instanceof android.widget.NumberPicker) out.add((android.widget.NumberPicker) v);
        else if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collectWheels(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    /** The tip dialog (tip_layout) showing the message; taps the button with the text. */
    protected static void tapInTip(String message, String button) {
        waitFor(() -> latestDialog() != null && latestDialog().isShowing() && texts(latestDialog()).contains(message));
        Dialog d = latestDialog();
        for (int id : new int[]{com.ralvador.app.pairing.R.id.btn_commit, com.ralvador.app.pairing.R.id.btn_cancel}) {
            TextView b = d.findViewById(id);
            if (b != null && button.contentEquals(b.getText())) {
                click(b);
                return;
            }
        }
        throw new AssertionError("no button " + button + " in " + texts(d));
    }

    /** Starts the program from its launcher and follows the screens it opens to the main screen (Home tab). */
    protected static NewMainActivity home() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            Activity a = open(intent);
            seen.add(a.getClass().getSimpleName());
            if (a instanceof NewMainActivity) return (NewMainActivity) a;
            try {
                intent = awaitStarted(30000);
            } catch (AssertionError e) {
                throw new AssertionError("the program stopped at " + seen);
            }
        }
        throw new AssertionError("the program never opened the main screen: " + seen);
    }

    protected static <T extends androidx.fragment.app.Fragment> T fragment(NewMainActivity main, Class<T> cls) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static List<String> texts(Activity a) {
        return visibleTexts(a.getWindow().getDecorView());
    }

    protected static List<String> texts(Dialog d) {
        return visibleTexts(d.getWindow().getDecorView());
    }

    protected static void click(View v) {
        v.performClick();
        idleFor(60);
    }

    protected static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /** Opens the next activity the program starts (waiting for it), checking its class. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> cls) {
        Intent i;
        try {
            i = awaitStarted(10000);
        } catch (AssertionError e) {
            throw new AssertionError("the program did not open " + cls.getSimpleName() + " (last message: " + toast() + ")");
        }
        if (i.getComponent() == null || !cls.getName().equals(i.getComponent().getClassName()))
            throw new AssertionError("expected " + cls.getName() + " but the program started " + i);
        return (T) open(i);
    }

    protected static void waitFor(java.util.function.BooleanSupplier cond) {
        idleUntil(cond, 10000);
    }

    /** Hands the result of the activity started by the request back to the one that asked for it, as the system does. */
    protected static void returnResult(Intent request, Activity from, Activity to) {
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idleFor(60);
    }
}
