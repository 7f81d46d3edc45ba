package com.ralvador.app.pairing.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.ProgramTest;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.fragment.rebuild.MineFragment;
import com.ralvador.app.pairing.old.view.MineHeaderView;
import com.ralvador.app.pairing.old.view.QualificationChooseItemView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab as the program shows it after an auto-login, and what its jobs need of a test. */
public abstract class MineTest extends ProgramTest {
    protected static final String PASSWORD = "secret123";
    protected NewMainActivity main;
    protected MineFragment mine;
    protected MineHeaderView header;

    /** Starts the program signed in with the account and opens the Mine tab; waits for the header's data. */
    protected MineHeaderView openMine(String phone, int userType) {
        signedIn(phone, PASSWORD, userType);
        main = launchUntil(NewMainActivity.class);
        main.findViewById(R.id.index_mine).performClick();
        idleFor(50);
        mine = (MineFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineFragment).findFirst().get();
        header = field(mine, "mineHeaderView");
        idleUntil(() -> text(header, R.id.tv_mine_type).length() > 0 && MyApplication.getInstance().enumsInfo != null, 10000);
        return header;
    }

    /** Mine ▸ 经营主体 (the header's entity item) opens the hub of the account's default entity; waits for its data. */
    protected Activity openHub(String phone, int userType) {
        openMine(phone, userType);
        return hubAgain(phone);
    }

    /** Back on the Mine tab, the entity item opens the hub anew (the screen shows the entity as it is now). */
    protected Activity hubAgain(String phone) {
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

    /** Waits until a toast has shown the text. */
    protected static void awaitToast(String text) {
        idleUntil(() -> ShadowToast.showedToast(text), 10000);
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
