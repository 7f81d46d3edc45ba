/*
 * Covers the tax-certificate upload on orders whose agreement carries serviceTaxType 3. The
 * crowdsourced helper builds an ordinary deal and then marks its agreement. The first test uploads
 * through the create screen and checks that an image is required. The second test seeds a
 * certificate through the API, views it from the order detail and uploads it again from there.
 */
package com.ralvador.app.pairing.order2;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.gson.JsonArray;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.old.activity.TaxCreateActivity;
import com.ralvador.app.pairing.old.activity.TaxDetailActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** On a crowdsourced-tax order (serviceTaxType 3) the demand side uploads the tax-payment certificate. */
public class TaxCertificateTest extends OrderFlowTest {

    static Deal crowdsourced(String demandPhone, String servicePhone) {
        Deal d = deal(demandPhone, servicePhone);
        // The agreement is changed while holding the store's monitor, so the edit does not
        // interleave with other code that locks the same store.
        synchronized (server.store()) {
            d.agreement.addProperty("serviceTaxType", 3);
        }
        return d;
    }

    @Test
    public void aCertificateNeedsItsImages() {
        Deal d = crowdsourced("13808000091", "13808000092");
        int orderId = takenOrder(d, "学术推广", 70000);
        ActivityController<OrderDetailActivity> detail = orderDetail(d.demand, orderId);
        awaitText(detail.get(), "未上传，去上传");
        tap(detail.get().findViewById(R.id.item_shui_pz));
        TaxCreateActivity create = open(awaitStartedOf(TaxCreateActivity.class));
        awaitText(create, "上传完税凭证");
        tap(create.findViewById(R.id.btn_ok));
        awaitToast("请上传完税凭证");

        tap(create.findViewById(R.id.img_add));
        pickImage("tax");
        tap(create.findViewById(R.id.btn_ok));
        awaitToast("上传成功");
        // A successful upload leaves taxPaymentStatus at 1 on the order.
        assertEquals(1, order(orderId).get("taxPaymentStatus").getAsInt());
    }

    @Test
    public void anUploadedCertificateIsViewedAndUploadedAgain() {
        Deal d = crowdsourced("13808000093", "13808000094");
        int orderId = takenOrder(d, "市场调研", 40000);
        JsonArray ids = new JsonArray();
        ids.add(orderId);
        JsonArray images = new JsonArray();
        images.add(json("attachmentName", "完税凭证.png", "attachmentPath", "upload/tax.png"));
        // Seeds one certificate image for the order straight through the API, so the detail screen
        // has something to show.
        api(d.demand, "/pairing/service/order/tax-payment", json("orderIds", ids, "attachmentList", images));

        ActivityController<OrderDetailActivity> detail = orderDetail(d.demand, orderId);
        tap(detail.get().findViewById(R.id.item_shui_pz));
        TaxDetailActivity shown = open(awaitStartedOf(TaxDetailActivity.class));
        awaitText(shown, "完税凭证");
        // every slot shows until the answer hides those without a picture
        idleUntil(() -> shown.findViewById(R.id.la_add2).getVisibility() != View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.la_add1).getVisibility());

        tap(shown.findViewById(R.id.btn_ok));
        TaxCreateActivity again = open(awaitStartedOf(TaxCreateActivity.class));
        // The create screen reopened from the detail is prefilled: the one filled slot shows and
        // the second does not.
        idleUntil(() -> again.findViewById(R.id.la_add2).getVisibility() != View.VISIBLE
                && again.findViewById(R.id.la_add1).getVisibility() == View.VISIBLE, 10000);
        tap(again.findViewById(R.id.btn_ok));
        awaitToast("上传成功");
        // Uploading the prefilled image again leaves the record's attachment list with one entry,
        // not two.
        assertEquals(1, record("taxPayment", "orderId", orderId).getAsJsonArray("attachmentList").size());
    }
}
