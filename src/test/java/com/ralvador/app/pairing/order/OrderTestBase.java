/*
 * Shared helpers for the order screen tests. The seeding helpers build signed-in demand and
 * service accounts, their shops, an approved agreement, and new or old orders, reusing records the
 * store already holds for the same user or shop pair. The screen helpers open the order list, find
 * list rows by order id, lay out RecyclerViews so their rows exist, find views by exact text, type
 * into fields, read dialogs and return results between activities. Most waits go through idleUntil
 * with a 10000 limit; clicks and typing idle briefly afterwards so posted work can run before the
 * next step.
 */
package com.ralvador.app.pairing.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvador.app.pairing.ProgramTest;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.ServiceOrderActivity;
import com.ralvador.app.pairing.server.Store;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Service orders need two parties: a demand side (MAH, platformRole 2) and a service side (CBO, platformRole 1),
 * each with its business entity (shop), bound by an approved admission agreement. Phones 1380700xxxx.
 */
public abstract class OrderTestBase extends ProgramTest {
    /**
     * Every seeded account signs in with this password, and openOrders signs in again with it, so
     * the two must match.
     */
    protected static final String PWD = "secret123";

    /** A demand side and a service side with their shops and an approved admission agreement between them. */
    protected static final class Parties {
        /**
         * The account, shop and agreement records as stored, so tests can read their ids and copy
         * them into seeded orders.
         */
        JsonObject demand, service, demandShop, serviceShop, agreement;
        String demandPhone, servicePhone;
    }

    /**
     * Signs in the demand side as role 2 and the service side as role 1, then finds or makes each
     * side's shop and the agreement between the two shops. Shop names end in the phone's last four
     * digits, e.g. substring(7) of an 11-digit phone such as 13807000061 gives 0061.
     */
    protected static Parties parties(String demandPhone, String servicePhone) {
        Parties p = new Parties();
        p.demandPhone = demandPhone;
        p.servicePhone = servicePhone;
        p.demand = server.signIn(demandPhone, PWD, 2);
        p.service = server.signIn(servicePhone, PWD, 1);
        p.demandShop = shop(p.demand, "需求方" + demandPhone.substring(7));
        p.serviceShop = shop(p.service, "服务方" + servicePhone.substring(7));
        Store store = server.store();
        // An existing agreement for this exact pair of shops is reused, so calling parties twice
        // with the same phones does not add a second agreement.
        p.agreement = store.first("agreement", a -> Store.same(a.get("requirementShopId"), p.demandShop.get("shopId"))
                && Store.same(a.get("serviceShopId"), p.serviceShop.get("shopId")));
        if (p.agreement == null) {
            JsonObject a = new JsonObject();
            int id = store.nextId();
            a.addProperty("agreementId", id);
            a.addProperty("agreementNo", "ZR" + id);
            a.add("userId", p.demand.get("userId"));
            a.add("requirementShopId", p.demandShop.get("shopId"));
            a.add("requirementShopName", p.demandShop.get("shopName"));
            a.add("serviceShopId", p.serviceShop.get("shopId"));
            a.add("serviceShopName", p.serviceShop.get("shopName"));
            a.addProperty("productName", "通用产品");
            JsonObject service = new JsonObject();
            service.addProperty("id", 1);
            service.addProperty("name", "学术推广");
            JsonArray services = new JsonArray();
            services.add(service);
            a.add("signupService", services);
            // Area and hospital grade each get a one-entry list with id 0, in the same shape as
            // signupService.
            for (String f : new String[]{"signupArea", "signupHospitalGrade"}) {
                JsonObject any = new JsonObject();
                any.addProperty("id", 0);
                any.addProperty("name", f.equals("signupArea") ? "全国" : "不限");
                JsonArray anyOf = new JsonArray();
                anyOf.add(any);
                a.add(f, anyOf);
            }
            a.addProperty("status", 3); // admitted
            store.add("agreement", a);
            p.agreement = a;
        }
        return p;
    }

    /**
     * Reuses the user's shop if the store has one; the name is only used when a new shop is made.
     * shopId and entityId are the same new id.
     */
    private static JsonObject shop(JsonObject user, String name) {
        Store store = server.store();
        JsonObject shop = store.first("shop", s -> Store.same(s.get("userId"), user.get("userId")));
        if (shop != null) return shop;
        shop = new JsonObject();
        int id = store.nextId();
        shop.addProperty("shopId", id);
        shop.addProperty("entityId", id);
        shop.add("userId", user.get("userId"));
        shop.addProperty("shopName", name);
        shop.addProperty("enterpriseName", name);
        shop.addProperty("reviewStatus", 1);
        store.add("shop", shop);
        return shop;
    }

    /** Signs in as the phone's account, starts the program and opens Mine ▸ 服务订单. */
    protected static ServiceOrderActivity openOrders(String phone, int userType) {
        signedIn(phone, PWD, userType);
        // launchUntil returns the main screen; the Mine tab must be selected before its service
        // order item can be clicked.
        NewMainActivity main = launchUntil(NewMainActivity.class);
        click(main, R.id.index_mine);
        click(main, R.id.item_service_order);
        // The service order item's started intent is opened, so the returned screen is what that
        // tap started.
        return open(nextStarted());
    }

    /**
     * An order the demand side made earlier on the agreement (as /pairing/service/order/modify/v2 keeps it), now in
     * the status given: items of the amounts (in fen), each with its service content and requirement.
     */
    protected static JsonObject seedOrder(Parties p, int status, long... amounts) {
        Store store = server.store();
        JsonObject o = new JsonObject();
        int id = store.nextId();
        o.addProperty("orderId", id);
        o.addProperty("orderNo", "FW" + id);
        o.add("userId", p.demand.get("userId"));
        for (String f : new String[]{"agreementId", "agreementNo", "requirementShopId", "requirementShopName", "serviceShopId",
                "serviceShopName"})
            o.add(f, p.agreement.get(f));
        JsonArray items = new JsonArray();
        // The total is a long sum of the item amounts, and it becomes both the order amount and
        // the settlement amount.
        long total = 0;
        for (long a : amounts) {
            JsonObject it = new JsonObject();
            it.addProperty("orderDetailItemId", store.nextId());
            it.addProperty("serviceItemName", "学术推广");
            it.addProperty("serviceRequirement", "科室会" + (items.size() + 1));
            it.addProperty("orderDetailAmount", a);
            it.addProperty("orderDetailSettlementAmount", a);
            it.addProperty("tempOrderDetailSettlementAmount", a);
            it.addProperty("acceptStatus", 0);
            items.add(it);
            total += a;
        }
        o.add("orderDetailItem", items);
        o.addProperty("orderAmount", total);
        o.addProperty("settlementAmount", total);
        o.addProperty("productName", "通用产品");
        o.addProperty("invoiceTime", "2025-06");
        o.addProperty("invoiceType", 1);
        o.addProperty("reviewMode", 1);
        o.addProperty("orderType", 1);
        o.addProperty("orderStatus", status);
        o.addProperty("paymentStatus", 0);
        // Version 1.7 marks the newer order shape with items at the top level; seedOldOrder sets
        // 1.6 and regroups them.
        o.addProperty("versionNo", "1.7");
        o.addProperty("contractNum", "0");
        o.addProperty("createTime", "2025-05-20 10:00:00");
        o.addProperty("modifiedTime", "2025-05-20 10:00:00");
        store.add("order", o);
        return o;
    }

    /** Opens the order's detail as a tap on its row in the order list does. */
    protected static <T extends Activity> T openFromList(ServiceOrderActivity orders, int tab, JsonObject order) {
        RecyclerView rv = listOf(orders, tab);
        // The list loads asynchronously, so the test waits until the order's row is present before
        // tapping that row by its position.
        idleUntil(() -> rowOf(rv, order) >= 0, 10000);
        click(row(rv, rowOf(rv, order)));
        return open(nextStarted());
    }

    protected static RecyclerView listOf(ServiceOrderActivity orders, int tab) {
        // The tab number is used as an index into the fragment manager's fragment list, so it only
        // means a tab while the fragments are kept in tab order.
        androidx.fragment.app.Fragment f = orders.getSupportFragmentManager().getFragments().get(tab);
        return ((com.garleria.base.widget.swipe.SwipeRecyclerView) f.getView().findViewById(R.id.rv_list)).getRecyclerView();
    }

    @SuppressWarnings("unchecked")
    protected static int rowOf(RecyclerView rv, JsonObject order) {
        // Returns -1 while the list has no adapter or the order is not among its data, which lets
        // idleUntil poll it until the row appears.
        if (rv.getAdapter() == null) return -1;
        List<com.ralvador.app.pairing.old.bean.OrderEntity> data =
                ((com.chad.library.adapter.base.BaseQuickAdapter<com.ralvador.app.pairing.old.bean.OrderEntity, ?>) rv.getAdapter()).getData();
        // Rows are matched on orderId, so the order's position in the list does not matter.
        for (int i = 0; i < data.size(); i++) if (data.get(i).getOrderId() == order.get("orderId").getAsInt()) return i;
        return -1;
    }

    /**
     * An order as it was made before version 1.7: its items grouped under one service category (orderDetail), the
     * category carrying the price.
     */
    protected static JsonObject seedOldOrder(Parties p, int status, long price) {
        // Starts from a newer single-item order and moves its items under one category that
        // carries the price. With price 30000 there is one item of 30000 under one category of
        // price 30000, and the top-level orderDetailItem is removed.
        JsonObject o = seedOrder(p, status, price);
        o.addProperty("versionNo", "1.6");
        // Each item gets serviceItemId 2, while the category gets serviceCategoryId 1.
        for (com.google.gson.JsonElement it : o.getAsJsonArray("orderDetailItem")) it.getAsJsonObject().addProperty("serviceItemId", 2);
        JsonObject category = new JsonObject();
        category.addProperty("orderDetailId", server.store().nextId());
        category.addProperty("serviceCategoryId", 1);
        category.addProperty("serviceCategoryName", "学术推广");
        category.addProperty("price", price);
        category.add("orderDetailItem", o.get("orderDetailItem"));
        JsonArray categories = new JsonArray();
        categories.add(category);
        o.add("orderDetail", categories);
        o.remove("orderDetailItem");
        // The store is saved after the in-place edits of an order seedOrder already stored.
        server.store().save();
        return o;
    }

    /** The list under root whose adapter is of the class. */
    protected static RecyclerView listWith(View root, Class<?> adapter) {
        if (root instanceof RecyclerView && adapter.isInstance(((RecyclerView) root).getAdapter())) return (RecyclerView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView r = listWith(((ViewGroup) root).getChildAt(i), adapter);
                if (r != null) return r;
            }
        return null;
    }

    /** The big action buttons under an order's detail (OrderButtons), by their label. */
    protected static void clickAction(Activity detail, String label) {
        View bar = detail.findViewById(R.id.ll_btn_container);
        // The bar is looked up again on every poll, and the wait ends only when it exists and
        // holds a visible view with the exact label.
        idleUntil(() -> detail.findViewById(R.id.ll_btn_container) != null
                && withText(detail.findViewById(R.id.ll_btn_container), label) != null, 10000);
        clickText(detail.findViewById(R.id.ll_btn_container), label);
    }

    /** An action behind "更多" of the detail's button bar. */
    protected static void clickMore(Activity detail, String label) {
        // The more button is waited for until it is visible, since the bar shows it only after
        // loading; the label is then tapped as a row of the dialog's list.
        idleUntil(() -> detail.findViewById(R.id.tv_more) != null && detail.findViewById(R.id.tv_more).getVisibility() == View.VISIBLE, 10000);
        click(detail, R.id.tv_more);
        clickRow(dialogView(), label);
    }

    /** Taps the list row (of a RecyclerView under root) that shows the text. */
    protected static void clickRow(View root, String text) {
        // Finds the first visible view with the exact text, then climbs parents until the parent
        // is a RecyclerView, so the click lands on the whole row rather than on its label.
        View v = withText(root, text);
        if (v == null) throw new AssertionError("no \"" + text + "\" in " + visibleTexts(root));
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        click(v);
    }

    protected static JsonObject order(int orderId) {
        // Returns the stored order of the id, or null when the store has none.
        return server.store().first("order", o -> o.get("orderId").getAsInt() == orderId);
    }

    protected static List<JsonObject> ordersOf(Parties p) {
        // Matches orders on the agreement id, so orders of other agreements are left out even when
        // they name the same shops.
        return server.store().find("order", o -> Store.same(o.get("agreementId"), p.agreement.get("agreementId")));
    }

    // ---- working the screens ---------------------------------------------------------------------------------

    protected static void click(View v) {
        // A missing view fails here with a clear message instead of a NullPointerException.
        if (v == null) throw new AssertionError("no such view");
        v.performClick();
        // A short idle after performClick lets the work the click posts run before the next step.
        idleFor(60);
    }

    protected static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /** The first visible view under root showing exactly the text. */
    protected static TextView withText(View root, String text) {
        // Invisible or gone subtrees are skipped, so hidden copies of a label are never matched.
        if (root.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the shown CharSequence, so styled text matches too; the match
        // must be exact, not a substring.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = withText(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    protected static void clickText(View root, String text) {
        TextView t = withText(root, text);
        // The failure message lists the visible texts under root, to show what was there instead.
        if (t == null) throw new AssertionError("no \"" + text + "\" in " + visibleTexts(root));
        click(t);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
        idleFor(30);
    }

    /** Types into the first edit field under root (the program's input dialogs give theirs no id). */
    protected static void typeFirst(View root, String text) {
        // Fails with the visible texts when root holds no edit field at all.
        EditText e = firstEdit(root);
        if (e == null) throw new AssertionError("no edit field in " + visibleTexts(root));
        e.setText(text);
        idleFor(30);
    }

    /**
     * Searches depth-first and returns the first EditText in child order, visible or not, or null
     * when there is none.
     */
    private static EditText firstEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    protected static Dialog dialog() {
        // Only the latest dialog is considered, and it must still be showing, so a closed dialog
        // is never worked by mistake.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) throw new AssertionError("no dialog is showing");
        return d;
    }

    protected static View dialogView() {
        return dialog().getWindow().getDecorView();
    }

    /** Waits for a dialog holding the view id to show, and returns its content. */
    protected static View awaitDialogWith(int id) {
        try {
            // Polls until the latest dialog is showing and holds the id, since the dialog may open
            // only after a load completes.
            idleUntil(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.getWindow().getDecorView().findViewById(id) != null;
            }, 10000);
        } catch (AssertionError e) {
            Dialog d = ShadowDialog.getLatestDialog();
            // On timeout the error names the latest dialog's class and whether it shows, plus the
            // latest toast, in place of a bare timeout.
            throw new AssertionError("no dialog with the view; latest " + (d == null ? null : d.getClass().getName() + " "
                    + d.isShowing()) + ", toast " + ShadowToast.getTextOfLatestToast());
        }
        return dialogView();
    }

    /** Row i of the RecyclerView (laid out so its rows exist). */
    protected static View row(RecyclerView rv, int i) {
        // Measures 1080 wide exactly and at most 20000 high, then lays out, so the list creates
        // holders for the rows that fit into that height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
        // A row that is not laid out, such as one beyond the measured height, has no holder; the
        // error gives the adapter's item count.
        if (h == null) throw new AssertionError("no row " + i + " of " + (rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount()));
        return h.itemView;
    }

    /** Gives the activity the result of the screen it started for one. */
    protected static void giveResult(Activity to, Intent started, Activity from) {
        // Passes the code and data that from's shadow recorded as its result into to, matched to
        // the started intent, then idles so to can handle it.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idleFor(60);
    }

    protected static android.app.Application app() {
        // The Robolectric application is used as the context for files, FileProvider URIs and
        // activity intents.
        return RuntimeEnvironment.getApplication();
    }
}
