package com.ralvador.app.pairing.order2;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvador.app.pairing.ProgramTest;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.ImagePickerActivity;
import com.ralvador.app.pairing.old.activity.ServiceOrderActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.view.ListButtonDialog;
import com.ralvador.app.pairing.old.view.LoadingDialog;
import com.yalantis.ucrop.UCrop;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Order follow-up jobs (chasing, payment, invoices, rating, settlement, flows): the parties are accounts on the
 * stand-in server with a business entity each; the records a job acts on are made through the server's own
 * endpoints, as the other party's screens send them, then the job runs through the program's screens.
 */
public abstract class OrderFlowTest extends ProgramTest {
    protected static final String PASSWORD = "secret123";

    /** An account with its business entity: the session's UserInfo plus "shopId" and "shopName". */
    protected static JsonObject party(String phone, int userType, String shopName) {
        JsonObject s = server.signIn(phone, PASSWORD, userType);
        if (server.store().first("shop", x -> same(x, "userId", s.get("userId"))) == null) {
            JsonObject shop = new JsonObject();
            shop.addProperty("shopName", shopName);
            shop.addProperty("enterpriseName", shopName);
            api(s, "/pairing/shop/edit-shop-one", shop);
        }
        JsonObject shop = server.store().first("shop", x -> same(x, "userId", s.get("userId")));
        s.add("shopId", shop.get("shopId"));
        s.add("shopName", shop.get("shopName"));
        s.addProperty("phone", phone);
        return s;
    }

    private static boolean same(JsonObject rec, String field, JsonElement want) {
        return com.ralvador.app.pairing.server.Store.same(rec.get(field), want);
    }

    /** A demand side (MAH, platformRole 2) and a service side (CBO, platformRole 1) bound by an approved admission agreement. */
    protected static final class Deal {
        JsonObject demand, service, agreement;
    }

    /**
     * The two parties of the orders: accounts with their entities, the service side's receiving account, and the
     * admission agreement between them (approved by the platform, so kept as approved).
     */
    protected static Deal deal(String demandPhone, String servicePhone) {
        Deal d = new Deal();
        d.demand = party(demandPhone, 2, "需求方" + demandPhone.substring(7));
        d.service = party(servicePhone, 1, "服务方" + servicePhone.substring(7));
        d.agreement = server.store().first("agreement", a -> same(a, "requirementShopId", d.demand.get("shopId"))
                && same(a, "serviceShopId", d.service.get("shopId")));
        if (d.agreement == null) {
            JsonObject a = json("agreementNo", "ZR" + demandPhone.substring(7), "userId", d.demand.get("userId"),
                    "requirementShopId", d.demand.get("shopId"), "requirementShopName", d.demand.get("shopName"),
                    "serviceShopId", d.service.get("shopId"), "serviceShopName", d.service.get("shopName"),
                    "productName", "通用产品", "status", 2);
            a.addProperty("agreementId", server.store().nextId());
            server.store().add("agreement", a);
            d.agreement = a;
            api(d.service, "/pairing/account/account-save-or-update", json("bankAccountId", 0, "accountName", d.service.get("shopName"),
                    "accountNumber", "6222021001" + servicePhone.substring(7), "depositBank", "工商银行深圳分行", "accountType", 1));
        }
        return d;
    }

    /** The demand side creates an order and the service side takes it on (进行中); its orderId. */
    protected static int takenOrder(Deal d, String item, long amountFen) {
        int orderId = newOrder(d, item, amountFen);
        JsonObject account = server.store().first("account", a -> same(a, "userId", d.service.get("userId")));
        api(d.service, "/pairing/service/order/modify-order-status", json("orderId", orderId, "status", 1,
                "bankAccountId", account.get("bankAccountId")));
        return orderId;
    }

    /** The demand side creates an order on the agreement, as the order screen sends it (待接单); its orderId. */
    protected static int newOrder(Deal d, String item, long amountFen) {
        JsonArray items = new JsonArray();
        items.add(json("serviceItemName", item, "serviceRequirement", "按协议要求完成", "orderDetailAmount", amountFen,
                "orderDetailSettlementAmount", amountFen));
        JsonObject order = json("orderId", 0, "agreementId", d.agreement.get("agreementId"), "invoiceType", 1, "invoiceTime", "2024-05",
                "taxServiceName", "技术服务费", "productIds", new JsonArray(), "orderDetailItem", items);
        return api(d.demand, "/pairing/service/order/modify/v2", order).getAsInt();
    }

    /** The service side hands in its results and the demand side accepts every item (已验收). */
    protected static void accepted(Deal d, int orderId) {
        JsonArray done = new JsonArray();
        JsonArray files = new JsonArray();
        files.add(json("attachmentName", "成果.pdf", "attachmentPath", "upload/result.pdf"));
        for (JsonElement e : order(orderId).getAsJsonArray("orderDetailItem"))
            done.add(json("orderDetailItemId", e.getAsJsonObject().get("orderDetailItemId"), "serviceResultAttachment", files));
        api(d.service, "/pairing/service/order/modify-service-result", json("orderId", orderId, "saveStatus", 1, "orderDetailItem", done));
        for (JsonElement e : order(orderId).getAsJsonArray("orderDetailItem"))
            api(d.demand, "/pairing/service/order/accept-service-result", json("orderId", orderId,
                    "orderDetailItemId", e.getAsJsonObject().get("orderDetailItemId"), "acceptStatus", 1, "content", "合格"));
        api(d.demand, "/pairing/service/order/submit-accept", json("orderId", orderId, "content", ""));
    }

    /** The demand side pays the order by an offline transfer (its voucher uploaded); the payCode. */
    protected static String transferred(Deal d, int orderId) {
        JsonArray ids = new JsonArray();
        ids.add(orderId);
        String payCode = api(d.demand, "/pairing/pay/information", json("tradeType", 1, "orderType", 1, "orderIds", ids))
                .getAsJsonObject().get("payCode").getAsString();
        JsonArray files = new JsonArray();
        files.add(json("attachmentName", "转账凭证.png", "attachmentPath", "upload/voucher.png"));
        api(d.demand, "/pairing/pay/apply", json("payCode", payCode, "payPattern", 1, "attachmentList", files));
        return payCode;
    }

    /** The demand side pays the order by an offline transfer and the service side confirms the money arrived. */
    protected static void paid(Deal d, int orderId) {
        transferred(d, orderId);
        api(d.service, "/pairing/pay/trans/operate", json("orderId", orderId, "orderType", 1, "operateType", 5));
    }

    protected static JsonObject order(int orderId) {
        return server.store().first("order", o -> o.get("orderId").getAsInt() == orderId);
    }

    /** The party's order list (Mine ▸ 服务订单), then the order's detail screen from its row. */
    protected static ActivityController<OrderDetailActivity> orderDetail(JsonObject party, int orderId) {
        NewMainActivity main = mineTab(party);
        ServiceOrderActivity list = clickOpen(main.findViewById(R.id.item_service_order));
        clickRow(list, order(orderId).get("orderNo").getAsString());
        ActivityController<OrderDetailActivity> c = openCtl(awaitStartedOf(OrderDetailActivity.class));
        awaitText(c.get(), order(orderId).get("orderNo").getAsString());
        return c;
    }

    /** Chooses an action behind the detail screen's "more" (更多) list. */
    protected static void more(Activity detail, String action) {
        tap(detail.findViewById(R.id.tv_more));
        Dialog d = awaitDialog(ListButtonDialog.class);
        clickRowIn(d.getWindow().getDecorView(), action);
        idleFor(50);
    }

    /** Calls an endpoint as the session's user, signed as the app signs; returns the answer's data. */
    protected static JsonElement api(JsonObject session, String path, JsonObject body) {
        JsonObject answer = call(session, path, body);
        if (!answer.get("succeed").getAsBoolean()) throw new AssertionError(path + ": " + answer);
        return answer.get("data");
    }

    /** The whole answer envelope of a call. */
    protected static JsonObject call(JsonObject session, String path, JsonObject body) {
        try {
            JsonObject p = body.deepCopy();
            p.addProperty("apiNo", "pairing-aos");
            p.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
            p.addProperty("version", "1.0");
            Map<String, String> sorted = new TreeMap<>();
            for (Map.Entry<String, JsonElement> e : p.entrySet()) {
                if (e.getValue().isJsonPrimitive() && !e.getValue().getAsString().isEmpty())
                    sorted.put(e.getKey(), e.getValue().getAsString());
            }
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : sorted.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
            String key = "YOUR_SIGN_SECRET";
            StringBuilder sign = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((key + sb + key).getBytes(StandardCharsets.UTF_8)))
                sign.append(String.format("%02x", b));
            p.addProperty("sign", sign.toString());
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path.substring(1)).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (session != null) c.setRequestProperty("x-access-token", session.get("accessToken").getAsString());
            try (OutputStream out = c.getOutputStream()) {
                out.write(p.toString().getBytes(StandardCharsets.UTF_8));
            }
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    /** The record of a collection whose field has the value. */
    protected static JsonObject record(String col, String field, Object value) {
        return server.store().first(col, x -> x.has(field) && x.get(field).getAsString().equals(String.valueOf(value)));
    }

    /** The program started from its launcher as the party (its last login), on the Mine tab. */
    protected static NewMainActivity mineTab(JsonObject party) {
        signedIn(party.get("phone").getAsString(), PASSWORD, party.get("userType").getAsInt());
        NewMainActivity main = launchUntil(NewMainActivity.class);
        main.findViewById(R.id.index_mine).performClick();
        idleUntil(() -> main.findViewById(R.id.item_service_order) != null, 10000);
        // the start also loads the enums (the Find tab's filters) that several screens read
        idleUntil(() -> MyApplication.getInstance().enumsInfo != null, 10000);
        idleFor(300);
        return main;
    }

    /** Taps the view (and lets ButterKnife's click debouncer settle). */
    protected static void tap(View v) {
        if (v == null) throw new AssertionError("no such view");
        v.performClick();
        idleFor(60);
    }

    /** Clicks the view and opens the activity the program starts for it. */
    protected static <T extends Activity> T clickOpen(View v) {
        v.performClick();
        return open(awaitStarted(10000));
    }

    /** Lays the whole window out on a tall screen, so that lists bind the rows they hold. */
    protected static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
    }

    /** The first visible view under root that shows the text. */
    protected static TextView findText(View root, String text) {
        layout(root);
        List<TextView> l = new ArrayList<>();
        find(root, v -> v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())), l);
        return l.isEmpty() ? null : l.get(0);
    }

    protected static TextView awaitText(Activity a, String text) {
        TextView[] t = new TextView[1];
        try {
            idleUntil(() -> (t[0] = findText(a.getWindow().getDecorView(), text)) != null, 10000);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" on " + a.getClass().getSimpleName() + ": "
                    + visibleTexts(a.getWindow().getDecorView()));
        }
        return t[0];
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> void find(View v, Predicate<View> test, List<V> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (test.test(v)) out.add((V) v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) find(g.getChildAt(i), test, out);
        }
    }

    /** The activity as the system would open it, with its controller (to pause and resume it). */
    protected static <T extends Activity> ActivityController<T> openCtl(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
            idleFor(50);
            return c;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The user comes back to the screen (it pauses and resumes). */
    protected static void comeBack(ActivityController<?> c) {
        c.pause().resume();
        settle();
    }

    /** Waits until no loading dialog shows, that is, until the requests the screen made have answered. */
    protected static void settle() {
        idleFor(100);
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing() || !(d instanceof LoadingDialog || d.getClass().getName().contains("Progress"));
        }, 10000);
    }

    /**
     * The user picks a photo for the screen that just asked for one (ImagePickManager): the picker screen, the
     * gallery's answer (a PNG the test writes) and the crop screen's answer; the picker uploads it and hands it back.
     */
    protected static void pickImage(String name) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<Activity> picker = openCtl(awaitStartedOf(ImagePickerActivity.class));
        try {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
            BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            ImageIO.write(img, "png", f);
            Uri uri = Uri.fromFile(f);
            Intent gallery = awaitStarted(10000);
            shadowOf(picker.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
            Intent crop = awaitStarted(10000);
            shadowOf(picker.get()).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, uri));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        idleUntil(() -> picker.get().isFinishing(), 10000);
    }

    /** Taps the row of a list (RecyclerView item) that shows the text. */
    protected static void clickRow(Activity a, String text) {
        View[] row = new View[1];
        try {
            idleUntil(() -> (row[0] = rowWith(a.getWindow().getDecorView(), text)) != null, 10000);
        } catch (AssertionError e) {
            throw new AssertionError("no row \"" + text + "\" on " + a.getClass().getSimpleName() + ": " + texts(a));
        }
        row[0].performClick();
    }

    protected static void clickRowIn(View root, String text) {
        View row = rowWith(root, text);
        if (row == null) throw new AssertionError("no row \"" + text + "\" in " + visibleTexts(root));
        row.performClick();
    }

    /** The list row (a RecyclerView's child) under root that shows the text. */
    private static View rowWith(View root, String text) {
        layout(root);
        List<TextView> l = new ArrayList<>();
        find(root, v -> v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())), l);
        for (TextView t : l) {
            View v = t;
            while (v.getParent() instanceof View && !(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView))
                v = (View) v.getParent();
            if (v.getParent() instanceof androidx.recyclerview.widget.RecyclerView) return v;
        }
        return null;
    }

    /** The dialog the program shows last (awaited), other than a loading dialog. */
    protected static Dialog awaitDialog() {
        return awaitDialog(Dialog.class);
    }

    /** The dialog of the class that the program shows last (awaited). */
    @SuppressWarnings("unchecked")
    protected static <D extends Dialog> D awaitDialog(Class<D> cls) {
        Dialog[] d = new Dialog[1];
        idleUntil(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing() && cls.isInstance(d[0])
                && !(d[0] instanceof LoadingDialog) && !d[0].getClass().getName().contains("Progress"), 10000);
        return (D) d[0];
    }

    /** Presses the positive button of the AlertDialog shown last. */
    protected static void confirmDialog() {
        Dialog d = awaitDialog(android.app.Dialog.class);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog || ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog, 10000);
        d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        else ((android.app.AlertDialog) d).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(50);
    }

    protected static String texts(Activity a) {
        return visibleTexts(a.getWindow().getDecorView()).toString();
    }

    protected static Intent awaitStartedOf(Class<?> cls) {
        Intent i = awaitStarted(10000);
        if (!cls.getName().equals(i.getComponent().getClassName()))
            throw new AssertionError("started " + i.getComponent().getClassName() + ", not " + cls.getName());
        return i;
    }
}
