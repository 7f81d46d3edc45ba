/*
 * Covers how the service side records an invoice for an order. One test fills in the invoice
 * screen from the order detail, meeting both validation toasts before a photo is picked. Another
 * seeds an invoice through the API, views it, changes its month with the picker dialog and checks
 * the saved record. The last marks an order as made before version 1.7, so the older detail,
 * invoice and edit screens are used.
 */
package com.ralvador.app.pairing.order2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.newest.order.v160.OrderDetailActivity160;
import com.ralvador.app.pairing.newest.ui.activity.InvoiceInfoActivity;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.InvoiceDetailActivity;
import com.ralvador.app.pairing.old.activity.InvoiceEditActivity;
import com.ralvador.app.pairing.old.activity.ServiceOrderActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The service side records the invoice it issued for an order, then views and modifies it. */
public class InvoiceTest extends OrderFlowTest {

    /** The demand side's invoice details, as its invoice screen saves them. */
    static void invoiceTitle(Deal d) {
        // Saves the demand side's invoice title through the API so the invoice screens have a tax
        // number to show; the shop name doubles as the title.
        api(d.demand, "/pairing/requirement/invoice-save-or-update", json("invoiceTitle", d.demand.get("shopName"),
                "taxNo", "91440300MA5F000001", "address", "深圳市南山区科技园", "telephone", "0755-86000001",
                "depositBank", "招商银行深圳分行", "accountNumber", "755900000000001"));
    }

    @Test
    public void theIssuedInvoiceIsRecordedWithItsPhoto() {
        Deal d = deal("13808000081", "13808000082");
        invoiceTitle(d);
        int orderId = takenOrder(d, "学术推广", 100000);
        ActivityController<OrderDetailActivity> detail = orderDetail(d.service, orderId);
        awaitText(detail.get(), "未开票，去上传");
        tap(detail.get().findViewById(R.id.item_company_service_ticket));
        Intent i = awaitStartedOf(InvoiceInfoActivity.class);
        // Mode 1 is used for an order not yet invoiced; a recorded invoice opens with 3 and its
        // edit screen with 2, as the next test checks.
        assertEquals(1, i.getIntExtra("type", 0));
        InvoiceInfoActivity invoice = open(i);
        awaitText(invoice, "91440300MA5F000001");
        awaitText(invoice, "确认已开票");
        // The order amount 100000 is shown as ￥1000.00, so the stored amount is divided by 100 for
        // display.
        assertEquals("￥1000.00", ((TextView) invoice.findViewById(R.id.item_price).findViewById(R.id.tv_desc)).getText().toString());

        ((EditText) invoice.findViewById(R.id.et_edit)).setText("");
        tap(invoice.findViewById(R.id.tv_confirm));
        awaitToast("应税服务名称不能为空");
        ((EditText) invoice.findViewById(R.id.et_edit)).setText("技术服务费");
        tap(invoice.findViewById(R.id.tv_confirm));
        awaitToast("请上传发票照片");

        tap(invoice.findViewById(R.id.picker_invoice).findViewById(R.id.iv_add));
        // Picks an image for the invoice photo slot; without it confirming stops at the 请上传发票照片
        // toast.
        pickImage("invoice");
        tap(invoice.findViewById(R.id.tv_confirm));
        idleUntil(invoice::isFinishing, 10000);
        assertEquals(1, order(orderId).get("invoiceStatus").getAsInt());
    }

    @Test
    public void aRecordedInvoiceIsViewedThenItsMonthModified() {
        Deal d = deal("13808000083", "13808000084");
        invoiceTitle(d);
        int orderId = takenOrder(d, "市场调研", 60000);
        JsonArray ids = new JsonArray();
        ids.add(orderId);
        JsonArray photos = new JsonArray();
        photos.add(json("attachmentName", "发票.png", "attachmentPath", "upload/invoice.png", "invoiceProperty", 1));
        // Records the invoice through the service-side API so the test starts from an already
        // invoiced order; the photo carries invoiceProperty 1.
        api(d.service, "/pairing/service/order/submit-invoice", json("orderIds", ids, "taxServiceName", "技术服务费",
                "invoiceTime", "2024-04", "invoiceType", 1, "attachmentList", photos));

        ActivityController<OrderDetailActivity> detail = orderDetail(d.service, orderId);
        awaitText(detail.get(), "已开票");
        tap(detail.get().findViewById(R.id.item_company_service_ticket));
        Intent i = awaitStartedOf(InvoiceInfoActivity.class);
        assertEquals(3, i.getIntExtra("type", 0));
        InvoiceInfoActivity view = open(i);
        awaitText(view, "2024-04");
        awaitText(view, "纳税识别号");
        tap(awaitText(view, "修改开票记录"));
        // Modifying reopens InvoiceInfoActivity itself, in mode 2, rather than a separate editor.
        Intent edit = awaitStartedOf(InvoiceInfoActivity.class);
        assertEquals(2, edit.getIntExtra("type", 0));
        InvoiceInfoActivity modify = open(edit);
        awaitText(modify, "2024-04");
        tap(modify.findViewById(R.id.ll_invoice_time));
        View picker = awaitDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = new ArrayList<>();
        // The picker dialog's NumberPicker wheels are gathered in view-tree order, and index 1 is
        // taken as the month wheel.
        collectWheels(picker, wheels);
        wheels.get(1).setValue(6); // the month wheel: June
        tap(findText(picker, "确认"));
        String month = "2024-06";
        awaitText(modify, month);
        tap(modify.findViewById(R.id.tv_confirm));
        idleUntil(modify::isFinishing, 10000);
        // The saved record keeps its single photo after the month change.
        JsonObject kept = record("orderInvoice", "orderId", orderId);
        assertEquals(month, kept.get("invoiceTime").getAsString());
        assertEquals(1, kept.getAsJsonArray("attachmentList").size());
    }

    @Test
    public void anOldVersionOrdersInvoiceIsShownAndIssuedAgain() {
        Deal d = deal("13808000085", "13808000086");
        invoiceTitle(d);
        int orderId = takenOrder(d, "学术推广", 50000);
        synchronized (server.store()) {
            // Changed under the store's lock; the 1.6 version makes the order list open
            // OrderDetailActivity160 instead of the newer detail.
            order(orderId).addProperty("versionNo", "1.6"); // an order made before version 1.7
        }
        JsonArray ids = new JsonArray();
        ids.add(orderId);
        JsonArray photos = new JsonArray();
        // Unlike the previous test's photo, this attachment has no invoiceProperty.
        photos.add(json("attachmentName", "发票.png", "attachmentPath", "upload/invoice-old.png"));
        api(d.service, "/pairing/service/order/submit-invoice", json("orderIds", ids, "taxServiceName", "技术服务费",
                "invoiceTime", "2024-03", "invoiceType", 1, "attachmentList", photos));

        NewMainActivity main = mineTab(d.service);
        ServiceOrderActivity list = clickOpen(main.findViewById(R.id.item_service_order));
        clickRow(list, order(orderId).get("orderNo").getAsString());
        OrderDetailActivity160 detail = open(awaitStartedOf(OrderDetailActivity160.class));
        awaitText(detail, order(orderId).get("orderNo").getAsString());
        tap(detail.findViewById(R.id.item_company_service_ticket));
        InvoiceDetailActivity shown = open(awaitStartedOf(InvoiceDetailActivity.class));
        awaitText(shown, "91440300MA5F000001");
        tap(awaitText(shown, "修改开票记录"));
        InvoiceEditActivity edit = open(awaitStartedOf(InvoiceEditActivity.class));
        awaitText(edit, "2024-03");
        // Saving the edit unchanged still reports 开票成功 and leaves exactly one attachment.
        tap(edit.findViewById(R.id.btn_ok));
        awaitToast("开票成功");
        assertEquals(1, record("orderInvoice", "orderId", orderId).getAsJsonArray("attachmentList").size());
    }

    /**
     * Walks the view tree depth first, adding each NumberPicker and descending into every
     * ViewGroup; other views are ignored.
     */
    private static void collectWheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectWheels(((ViewGroup) v).getChildAt(i), out);
    }
}
