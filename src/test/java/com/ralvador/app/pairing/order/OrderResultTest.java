/*
 * Robolectric tests of handing in and checking an order's service results. They cover the service
 * side picking attachments from its results library and from files on the device, including a
 * content provider whose document URIs carry no file extension. They also cover the demand side
 * accepting or failing each item, the order's status that follows, the old-version check screens,
 * and revoking an acceptance. Records are seeded into the test server's store, the screens are
 * worked through their views, each screen's result is handed back to its starter with giveResult,
 * and the assertions read the stored orders, accept records and file records.
 */
package com.ralvador.app.pairing.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.CheckBox;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v160.OrderDetailActivity160;
import com.ralvador.app.pairing.newest.order.v160.OrderProductItemAdapter160;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.newest.ui.activity.AcceptanceResultsActivity;
import com.ralvador.app.pairing.old.activity.AchievementActivity;
import com.ralvador.app.pairing.old.activity.FileAchievementActivity;
import com.ralvador.app.pairing.old.activity.FileDownloadActivity;
import com.ralvador.app.pairing.old.activity.OrderAcceptActivity;
import com.ralvador.app.pairing.old.activity.OrderAcceptFailActivity;
import com.ralvador.app.pairing.old.activity.OrderCheckActivity;
import com.ralvador.app.pairing.old.activity.ServiceOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The service side hands in its results from its results library and its device; the demand side checks them. */
public class OrderResultTest extends OrderTestBase {

    /**
     * Adds a library resource for the service user unless one with this attachment name is already
     * stored. Its download path is built on the test server's url, so the library screen lists
     * something the test server can serve.
     */
    private static void libraryItem(Parties p, String name) {
        if (server.store().first("resource", r -> r.get("attachmentName").getAsString().equals(name)) != null) return;
        JsonObject r = new JsonObject();
        r.addProperty("resourceId", server.store().nextId());
        r.add("userId", p.service.get("userId"));
        r.addProperty("attachmentName", name);
        r.addProperty("attachmentPath", "upload/" + name);
        r.addProperty("attachmentDownloadPath", server.url() + "files/upload/" + name);
        r.addProperty("createTime", "2025-06-01 09:00:00");
        server.store().add("resource", r);
    }

    /** 本地上传: picks a file of the name and text on the device for the results screen. */
    private static void fromDevice(FileAchievementActivity files, String name, String text) throws Exception {
        // The file is written into the app's cache directory, so the FileProvider authority the
        // app declares can hand out a content URI for it.
        File local = new File(app().getCacheDir(), name);
        Files.write(local.toPath(), text.getBytes(StandardCharsets.UTF_8));
        pick(files, FileProvider.getUriForFile(app(), "com.ralvador.app.pairing.fileProvider", local));
    }

    /**
     * Taps the device-upload button, takes the picker intent the screen started for a result, and
     * answers it with RESULT_OK and the picked URI as data, as a system picker would.
     */
    private static void pick(FileAchievementActivity files, Uri picked) {
        click(files, R.id.btn_bd);
        Intent pick = shadowOf(files).getNextStartedActivityForResult().intent;
        shadowOf(files).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** The system's documents provider: its URIs (content://…documents/document/document%3A12) have no extension. */
    public static class Documents extends ContentProvider {
        /**
         * Answers every query with a single row of display name and size, so the app reads the
         * file name from the provider, not from the URI.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Every URI reports the PDF type; the test relying on this expects the stored path to end
         * in .pdf although the URI has no extension.
         */
        @Override public String getType(Uri uri) { return "application/pdf"; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{"纪要.pdf", file(uri).length()});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the backing cache file read-only, which lets the app copy the bytes out the
            // way it would from a real documents provider.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * getLastPathSegment returns the decoded segment, so a URI ending in document%3A12 maps to
         * the cache file document:12 that the test writes.
         */
        private File file(Uri uri) { return new File(getContext().getCacheDir(), uri.getLastPathSegment()); }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * The service side hands in one library file and one device file for the single item; the
     * order then waits for acceptance, and the device file is registered in the file store.
     */
    @Test
    public void theServiceSideHandsInResultsFromItsLibraryAndItsDevice() throws Exception {
        Parties p = parties("13807000061", "13807000062");
        libraryItem(p, "科室会纪要.pdf");
        JsonObject running = seedOrder(p, 4, 50000);
        int id = running.get("orderId").getAsInt();
        OrderDetailActivity detail = openFromList(openOrders(p.servicePhone, 1), 0, running);
        RecyclerView items = detail.findViewById(R.id.rv_list);
        idleUntil(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 1, 10000);
        click(row(items, 0).findViewById(R.id.item_service_result_file));
        Intent filesIntent = nextStarted();
        FileAchievementActivity files = open(filesIntent);
        // Confirming with no attachment chosen must give the toast asking for an attachment to
        // upload.
        click(files, R.id.btn_ok);
        assertEquals("请选择要上传的附件", ShadowToast.getTextOfLatestToast());

        click(files, R.id.btn_cg);
        Intent libraryIntent = nextStarted();
        AchievementActivity library = open(libraryIntent);
        RecyclerView found = library.findViewById(R.id.recycle_view);
        // If the library list never fills, the plain timeout is replaced with the latest toast and
        // the library's visible texts, which show why it stayed empty.
        try {
            idleUntil(() -> found.getAdapter() != null && found.getAdapter().getItemCount() > 0, 10000);
        } catch (AssertionError e) {
            throw new AssertionError(ShadowToast.getTextOfLatestToast() + " " + visibleTexts(library.getWindow().getDecorView()));
        }
        ((CheckBox) row(found, 0).findViewById(R.id.cb_choose)).setChecked(true);
        click(library, R.id.btn_yes);
        giveResult(files, libraryIntent, library);
        // 本地上传: a file picked on the device goes up to the file store in parts and joins the list
        fromDevice(files, "签到表.pdf", "%PDF-1.4 签到");
        RecyclerView chosen = files.findViewById(R.id.list_view);
        // The library file comes back first and the device file is added after its upload, so the
        // device file is expected in row 1 of exactly 2 rows.
        idleUntil(() -> chosen.getAdapter().getItemCount() == 2, 10000);
        assertTrue(visibleTexts(row(chosen, 1)).contains("签到表.pdf"));
        click(files, R.id.btn_ok);
        giveResult(detail, filesIntent, files);

        clickAction(detail, "提交成果");
        clickText(dialogView(), "确定");
        awaitToast("操作成功");
        JsonObject o = order(id);
        // Handing in moves the order to status 6.
        assertEquals(6, o.get("orderStatus").getAsInt()); // 待验收
        JsonArray handed = o.getAsJsonArray("orderDetailItem").get(0).getAsJsonObject().getAsJsonArray("serviceResultAttachment");
        assertEquals("科室会纪要.pdf", handed.get(0).getAsJsonObject().get("attachmentName").getAsString());
        // The device file's attachmentPath must equal the fileStoragePath of a file record in the
        // store, tying the handed-in attachment to its upload.
        String path = handed.get(1).getAsJsonObject().get("attachmentPath").getAsString();
        assertTrue(path, server.store().first("file", f -> f.get("fileStoragePath").getAsString().equals(path)) != null);
    }

    @Test
    public void aFileFromTheDeviceIsRegisteredAndListedOnce() throws Exception {
        Parties p = parties("13807000095", "13807000096");
        openOrders(p.servicePhone, 1);
        FileAchievementActivity files = open(new Intent(app(), FileAchievementActivity.class).putExtra("orderId", 95));
        fromDevice(files, "会议纪要.pdf", "%PDF-1.4 纪要");
        RecyclerView chosen = files.findViewById(R.id.list_view);
        idleUntil(() -> chosen.getAdapter().getItemCount() > 0, 10000);
        idleFor(1000);
        assertEquals(1, chosen.getAdapter().getItemCount());
        // bizId is matched against the orderId extra, 95, given to the screen, so only this pick's
        // file record is counted.
        assertEquals(1, server.store().find("file", f -> f.get("bizId").getAsInt() == 95).size());
        assertFalse(ShadowToast.showedToast("上传失败"));
    }

    /**
     * An empty file must fail to upload, show the failure toast, and add nothing to the list.
     */
    @Test
    public void anEmptyFileThatFailsToUploadIsNotRegistered() throws Exception {
        Parties p = parties("13807000097", "13807000098");
        openOrders(p.servicePhone, 1);
        FileAchievementActivity files = open(new Intent(app(), FileAchievementActivity.class).putExtra("orderId", 97));
        fromDevice(files, "空白.pdf", "");
        idleUntil(() -> ShadowToast.showedToast("上传失败"), 10000);
        // The extra second lets any later toast or late row appear, so the checks below see the
        // settled state.
        idleFor(1000);
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) files.findViewById(R.id.list_view)).getAdapter().getItemCount());
    }

    @Test
    public void aDocumentWhoseUriHasNoExtensionIsStoredUnderItsType() throws Exception {
        Parties p = parties("13807000099", "13807000100");
        openOrders(p.servicePhone, 1);
        // Registers the Documents provider under the media documents authority, so the URI picked
        // below resolves to it.
        Robolectric.setupContentProvider(Documents.class, "com.android.providers.media.documents");
        Files.write(new File(app().getCacheDir(), "document:12").toPath(), "%PDF-1.4 纪要".getBytes(StandardCharsets.UTF_8));
        FileAchievementActivity files = open(new Intent(app(), FileAchievementActivity.class).putExtra("orderId", 99));
        pick(files, Uri.parse("content://com.android.providers.media.documents/document/document%3A12"));
        RecyclerView chosen = files.findViewById(R.id.list_view);
        idleUntil(() -> chosen.getAdapter().getItemCount() > 0, 10000);
        String path = server.store().first("file", f -> f.get("bizId").getAsInt() == 99).get("fileStoragePath").getAsString();
        // The pattern expects an upload/1/ prefix, a name of word characters, and .pdf taken from
        // the provider's type.
        assertTrue(path, path.matches("upload/1/\\w+\\.pdf"));
    }

    @Test
    public void aWordDocumentFromTheDeviceIsTakenAsDocx() throws Exception {
        Parties p = parties("13807000101", "13807000102");
        openOrders(p.servicePhone, 1);
        FileAchievementActivity files = open(new Intent(app(), FileAchievementActivity.class).putExtra("orderId", 101));
        fromDevice(files, "服务方案.docx", "PK 方案");
        RecyclerView chosen = files.findViewById(R.id.list_view);
        idleUntil(() -> chosen.getAdapter().getItemCount() > 0, 10000);
        String path = server.store().first("file", f -> f.get("bizId").getAsInt() == 101).get("fileStoragePath").getAsString();
        assertTrue(path, path.endsWith(".docx"));
    }

    /**
     * Seeds an order in status 6 whose items each already hold one result attachment, ready for
     * the demand side to check.
     */
    private static JsonObject handedIn(Parties p, long... amounts) {
        JsonObject o = seedOrder(p, 6, amounts);
        for (com.google.gson.JsonElement e : o.getAsJsonArray("orderDetailItem")) {
            JsonArray files = new JsonArray();
            JsonObject f = new JsonObject();
            f.addProperty("attachmentName", "成果.pdf");
            f.addProperty("attachmentPath", "upload/成果.pdf");
            files.add(f);
            e.getAsJsonObject().add("serviceResultAttachment", files);
        }
        // The attachment lists are added after seedOrder stored the order, and the store is saved
        // after these edits.
        server.store().save();
        return o;
    }

    /** Checks item i of the order on its acceptance screen: pass or fail, with an opinion. */
    private static void check(OrderDetailActivity detail, int i, boolean pass, String opinion) {
        RecyclerView items = detail.findViewById(R.id.rv_list);
        // Waits until the list has more than i rows, since row i cannot be laid out before it
        // exists.
        idleUntil(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > i, 10000);
        click(row(items, i).findViewById(R.id.item_acceptance_result));
        Intent i1 = nextStarted();
        // The entry must open the newer acceptance screen; any other screen fails the assertion
        // before it is worked.
        assertEquals(AcceptanceResultsActivity.class.getName(), i1.getComponent().getClassName());
        AcceptanceResultsActivity acceptance = open(i1);
        type(acceptance.getWindow().getDecorView(), R.id.et_suggest, opinion);
        // The pass or fail button submits the opinion, and finishing the screen marks that the
        // submission went through.
        click(acceptance, pass ? R.id.btn_yes : R.id.btn_no);
        idleUntil(acceptance::isFinishing, 10000);
    }

    /**
     * Each of two items is accepted with an opinion; only then does the order's acceptance action
     * close the order as accepted, in status 12.
     */
    @Test
    public void theDemandSideAcceptsEachItemThenTheOrder() {
        Parties p = parties("13807000063", "13807000064");
        JsonObject o = handedIn(p, 30000, 20000);
        int id = o.get("orderId").getAsInt();
        OrderDetailActivity detail = openFromList(openOrders(p.demandPhone, 2), 4, o); // 待验收
        RecyclerView items = detail.findViewById(R.id.rv_list);
        idleUntil(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2, 10000);
        click(row(items, 0).findViewById(R.id.item_acceptance_result));
        AcceptanceResultsActivity empty = open(nextStarted());
        click(empty, R.id.btn_yes);
        // Accepting with no opinion is refused with the toast asking for an acceptance opinion.
        assertEquals("请填写验收意见", ShadowToast.getTextOfLatestToast());

        clickAction(detail, "验收结果");
        // Asking for the order's result while item 1 is unchecked must be refused with a toast
        // that names item 1.
        assertEquals("项目1还未验收", ShadowToast.getTextOfLatestToast());
        check(detail, 0, true, "纪要完整");
        check(detail, 1, true, "照片齐全");
        // Both item checks must be stored as accept records with acceptStatus 1 for this order.
        assertEquals(2, server.store().find("accept", a -> a.get("orderId").getAsInt() == id
                && a.get("acceptStatus").getAsInt() == 1).size());

        // The detail is opened again from a fresh order list, so it is built from the state after
        // both checks rather than from the screen opened earlier.
        detail = openFromList(openOrders(p.demandPhone, 2), 4, o);
        clickAction(detail, "验收结果");
        Intent done = awaitStarted(10000);
        assertEquals(OrderAcceptActivity.class.getName(), done.getComponent().getClassName());
        // The order's acceptance action must start the accepted screen and set status 12.
        assertEquals(12, order(id).get("orderStatus").getAsInt()); // 已验收
    }

    @Test
    public void aFailedItemSendsTheOrderBack() {
        Parties p = parties("13807000065", "13807000066");
        JsonObject o = handedIn(p, 30000);
        int id = o.get("orderId").getAsInt();
        OrderDetailActivity detail = openFromList(openOrders(p.demandPhone, 2), 4, o);
        check(detail, 0, false, "缺少签到表");
        detail = openFromList(openOrders(p.demandPhone, 2), 4, o);
        clickAction(detail, "验收结果");
        Intent failed = awaitStarted(10000);
        assertEquals(OrderAcceptFailActivity.class.getName(), failed.getComponent().getClassName());
        assertEquals(7, order(id).get("orderStatus").getAsInt()); // 验收未通过
        // The service side's detail is opened from its own list, tab 0, and the test waits for the
        // label because the detail loads asynchronously.
        View back = openFromList(openOrders(p.servicePhone, 1), 0, o).getWindow().getDecorView();
        idleUntil(() -> visibleTexts(back).contains("验收未通过"), 10000);
    }

    /** What opens the check screen of an old-version order's first item, from the demand side's list of all orders. */
    private static Intent checkOfFirstItem(Parties p, JsonObject o) {
        // The demand side's list is opened as user type 2 on tab 4, where the old-version order is
        // looked up by its id.
        ServiceOrderActivity orders = openOrders(p.demandPhone, 2);
        RecyclerView all = listOf(orders, 4);
        idleUntil(() -> rowOf(all, o) >= 0, 10000);
        click(row(all, rowOf(all, o)));
        OrderDetailActivity160 detail = open(nextStarted());
        // The old detail builds its item list after loading, so the test waits for a list backed
        // by the old item adapter with at least one row.
        idleUntil(() -> listWith(detail.getWindow().getDecorView(), OrderProductItemAdapter160.class) != null
                && listWith(detail.getWindow().getDecorView(), OrderProductItemAdapter160.class).getAdapter().getItemCount() > 0, 10000);
        RecyclerView items = listWith(detail.getWindow().getDecorView(), OrderProductItemAdapter160.class);
        click(row(items, 0).findViewById(R.id.item_acceptance_result));
        Intent i = nextStarted();
        // The returned intent is asserted to be for the old check screen, so each caller gets that
        // screen.
        assertEquals(OrderCheckActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void anOrderOfTheOldVersionIsCheckedOnTheOldScreens() {
        Parties p = parties("13807000067", "13807000068");
        JsonObject o = seedOldOrder(p, 6, 30000);
        int id = o.get("orderId").getAsInt();
        OrderCheckActivity check = open(checkOfFirstItem(p, o));
        // On this screen the opinion field is tv_qy_range, not the newer screen's et_suggest.
        type(check.getWindow().getDecorView(), R.id.tv_qy_range, "合格");
        click(check, R.id.btn_yes);
        idleUntil(check::isFinishing, 10000);
        assertEquals(1, server.store().first("accept", a -> a.get("orderId").getAsInt() == id).get("acceptStatus").getAsInt());

        // The order list and detail are opened again so that the old detail is built after the
        // check was stored.
        ServiceOrderActivity orders = openOrders(p.demandPhone, 2);
        RecyclerView again = listOf(orders, 4);
        idleUntil(() -> rowOf(again, o) >= 0, 10000);
        click(row(again, rowOf(again, o)));
        OrderDetailActivity160 reopened = open(nextStarted());
        clickAction(reopened, "验收结果");
        assertEquals(OrderAcceptActivity.class.getName(), awaitStarted(10000).getComponent().getClassName());
        assertEquals(12, order(id).get("orderStatus").getAsInt());
    }

    @Test
    public void aFailedCheckOfTheOldVersionIsTakenUpFromItsRecords() {
        Parties p = parties("13807000093", "13807000094");
        JsonObject o = seedOldOrder(p, 6, 30000);
        Intent i = checkOfFirstItem(p, o);
        OrderCheckActivity check = open(i);
        type(check.getWindow().getDecorView(), R.id.tv_qy_range, "缺少签到表");
        click(check, R.id.btn_no);
        idleUntil(check::isFinishing, 10000);

        // The same intent opens the check screen again; its right header image leads to the record
        // of earlier checks.
        OrderCheckActivity again = open(i);
        click(again, R.id.content_right_img);
        Activity record = open(nextStarted());
        idleUntil(() -> withText(record.getWindow().getDecorView(), "缺少签到表") != null, 10000);
        assertTrue(visibleTexts(record.getWindow().getDecorView()).contains("验收不通过"));
        // tv_add on the record screen must close it at once, which isFinishing confirms without
        // further idling.
        click(record, R.id.tv_add);
        assertTrue(record.isFinishing());
    }

    @Test
    public void theServiceSideReadsTheCheckAndTheDemandSideRevokesIt() {
        Parties p = parties("13807000069", "13807000070");
        JsonObject o = handedIn(p, 30000);
        int id = o.get("orderId").getAsInt();
        OrderDetailActivity detail = openFromList(openOrders(p.demandPhone, 2), 4, o);
        RecyclerView items = detail.findViewById(R.id.rv_list);
        idleUntil(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 1, 10000);
        click(row(items, 0).findViewById(R.id.item_service_result_file));
        Intent files = nextStarted();
        // On the demand side the item's result-file entry opens the download screen, which must
        // list the handed-in attachment seeded by handedIn.
        assertEquals(FileDownloadActivity.class.getName(), files.getComponent().getClassName());
        assertTrue(visibleTexts(open(files).getWindow().getDecorView()).contains("成果.pdf"));
        check(detail, 0, true, "资料齐全");
        detail = openFromList(openOrders(p.demandPhone, 2), 4, o);
        clickAction(detail, "验收结果");
        // The wait is on the stored status, because the acceptance reaches the store
        // asynchronously after the tap.
        idleUntil(() -> order(id).get("orderStatus").getAsInt() == 12, 10000);

        OrderDetailActivity seen = openFromList(openOrders(p.servicePhone, 1), 0, o);
        RecyclerView seenItems = seen.findViewById(R.id.rv_list);
        idleUntil(() -> seenItems.getAdapter() != null && seenItems.getAdapter().getItemCount() == 1, 10000);
        click(row(seenItems, 0).findViewById(R.id.item_acceptance_result));
        AcceptanceResultsActivity record = open(nextStarted());
        idleUntil(() -> visibleTexts(record.getWindow().getDecorView()).contains("资料齐全"), 10000);
        assertTrue(visibleTexts(record.getWindow().getDecorView()).contains("验收通过"));

        // The accepted order is looked up on tab 0 of the demand side's list here, not on tab 4.
        detail = openFromList(openOrders(p.demandPhone, 2), 0, o);
        clickMore(detail, "撤销验收");
        // The revoke dialog's field has no id, so typeFirst fills the first edit field with the
        // remark.
        typeFirst(dialogView(), "资料需补充签字");
        clickText(dialogView(), "确定");
        idleUntil(() -> order(id).get("orderStatus").getAsInt() == 6, 10000); // 待验收 again
        // A revoke is stored as isRevokeAcceptance 1 together with the typed remark.
        assertEquals(1, order(id).get("isRevokeAcceptance").getAsInt());
        assertEquals("资料需补充签字", order(id).get("revokeAcceptanceRemark").getAsString());
    }
}
