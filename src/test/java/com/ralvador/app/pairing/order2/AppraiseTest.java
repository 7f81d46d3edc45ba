/*
 * Drives the rating flow against the test server: an order is taken, accepted and paid, then the
 * demand side opens the rating screen from the detail's more menu and submits scores, a label and
 * a remark. The test reads the stored appraise record and the order back from the server store,
 * and checks that a second submit through the API is refused. It then opens the rating view from
 * the demand side's order detail and from the service side's.
 */
package com.ralvador.app.pairing.order2;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.old.activity.AppraiseActivity;
import com.ralvador.app.pairing.old.activity.AppraiseShowActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The demand side rates a finished order; both sides then see the rating. */
public class AppraiseTest extends OrderFlowTest {

    @Test
    public void aFinishedOrderIsRatedOnceAndTheRatingIsShown() {
        Deal d = deal("13808000071", "13808000072");
        int orderId = takenOrder(d, "学术推广", 90000);
        accepted(d, orderId);
        paid(d, orderId);
        // Rating is reached from this status; the detail screen is then awaited until it shows
        // 服务完成 (service completed) before the menu is used.
        assertEquals(8, order(orderId).get("orderStatus").getAsInt());

        ActivityController<OrderDetailActivity> detail = orderDetail(d.demand, orderId);
        awaitText(detail.get(), "服务完成");
        more(detail.get(), "评价");
        AppraiseActivity rate = open(awaitStartedOf(AppraiseActivity.class));
        awaitText(rate, "响应及时");
        // Submitting before any bar is rated triggers the screen's attitude-score check.
        tap(rate.findViewById(R.id.btn_next));
        awaitToast("请选择服务态度");

        ((RatingBar) rate.findViewById(R.id.ratingBar1)).setRating(5);
        ((RatingBar) rate.findViewById(R.id.ratingBar2)).setRating(4);
        ((RatingBar) rate.findViewById(R.id.ratingBar3)).setRating(5);
        // Selecting the 响应及时 tag; it ends up as the single-element appraiseLabel array checked
        // below.
        tap(awaitText(rate, "响应及时"));
        ((EditText) rate.findViewById(R.id.tv_qy_range)).setText("准时完成，材料规范");
        tap(rate.findViewById(R.id.btn_next));
        awaitToast("评价成功");
        // The screen finishes itself after a successful submit, and only then is the stored record
        // read.
        idleUntil(rate::isFinishing, 10000);

        JsonObject kept = record("appraise", "orderId", orderId);
        // Only ratingBar2 was set to 4, so this ties that bar to abilityScore.
        assertEquals(4, kept.get("abilityScore").getAsInt());
        assertEquals("[\"响应及时\"]", kept.get("appraiseLabel").toString());
        assertEquals(1, order(orderId).get("appraiseStatus").getAsInt());
        // a second rating of the same order is refused
        JsonObject again = call(d.demand, "/pairing/service/order/submit-appraise", json("orderId", orderId,
                "qualityScore", 3, "abilityScore", 3, "attitudeScore", 3));
        assertEquals("订单已评价", again.get("message").getAsString());

        // Resuming the detail lets it show the 评价记录 (rating record) row for the now rated order.
        comeBack(detail);
        tap(awaitText(detail.get(), "评价记录"));
        AppraiseShowActivity shown = open(awaitStartedOf(AppraiseShowActivity.class));
        awaitText(shown, "4分");
        awaitText(shown, "准时完成，材料规范");

        // the service side sees it from the order's 评价 row
        ActivityController<OrderDetailActivity> theirs = orderDetail(d.service, orderId);
        tap(theirs.get().findViewById(R.id.item_comments_status));
        AppraiseShowActivity theirView = open(awaitStartedOf(AppraiseShowActivity.class));
        awaitText(theirView, "响应及时");
    }
}
