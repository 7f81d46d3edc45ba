/*
 * Tests that consultation requests from Home's value-added tiles reach the server's store. Each
 * tile opens its service screen, and that screen's button sends a consult record with the user and
 * a consult type. The types seen here are 4 for academic, 5 for research, 2 for tax and 3 for job
 * training. The tax request needs a turnover range picked first. A guest is sent to login, and no
 * record is stored.
 */
package com.ralvador.app.pairing.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.FnDevelopActivity;
import com.ralvador.app.pairing.old.activity.FnJobTrainActivity;
import com.ralvador.app.pairing.old.activity.FnLearningActivity;
import com.ralvador.app.pairing.old.activity.FnTaxActivity;
import com.ralvador.app.pairing.old.activity.LoginActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A consultation call requested from the value-added service tiles of Home. */
public class ConsultTest extends HomeTestBase {

    private static JsonObject consult(JsonObject user, int type) {
        return server.store().first("consult", c -> Store.same(c.get("userId"), user.get("userId"))
                && Store.same(c.get("consultType"), new com.google.gson.JsonPrimitive(type)));
    }

    private static void tile(NewMainActivity main, int id) {
        // Home lays out its tiles asynchronously, so the test waits until the tile exists and is
        // shown before tapping it.
        waitFor(() -> main.findViewById(id) != null && main.findViewById(id).isShown());
        click(main, id);
    }

    @Test
    public void mahRequestsAcademicAndResearchConsultations() {
        JsonObject user = signedIn("13802000301", PWD, 2);
        NewMainActivity main = home();
        // A demand-side (type 2) account does not see the CBO section.
        assertEquals(View.GONE, main.findViewById(R.id.cl_cbo).getVisibility());

        tile(main, R.id.iv_xueshu);
        FnLearningActivity learning = next(FnLearningActivity.class);
        click(learning, R.id.tv_job);
        // The success toast is the sign that the request finished; the record is read only after
        // it.
        waitFor(() -> "预约咨询成功，客服将尽快与您联系".equals(toast()));
        assertEquals("学术服务", consult(user, 4).get("name").getAsString());

        tile(main, R.id.iv_yanfa);
        FnDevelopActivity dev = next(FnDevelopActivity.class);
        click(dev, R.id.tv_job);
        waitFor(() -> consult(user, 5) != null);
        assertEquals("研发服务", consult(user, 5).get("name").getAsString());
    }

    @Test
    public void cboTaxConsultationNeedsATurnoverRange() {
        JsonObject user = signedIn("13802000302", PWD, 1);
        NewMainActivity main = home();
        // The turnover options come from the enums that the application loads, so they must be
        // present before the picker opens.
        waitFor(() -> MyApplication.getInstance().enumsInfo != null);

        tile(main, R.id.iv_shuiwu);
        FnTaxActivity tax = next(FnTaxActivity.class);
        click(tax, R.id.tv_job);
        // Without a range, the request stops at a toast and stores nothing.
        assertEquals("请选择营业额", toast());
        // Lets any stray request settle before checking that no record was stored.
        idleFor(300);
        assertNull(consult(user, 2));

        click(tax, R.id.la_yq_choose);
        pick(2);
        assertEquals("500-1000万元", ((TextView) tax.findViewById(R.id.tv_yq_type)).getText().toString());
        click(tax, R.id.tv_job);
        waitFor(() -> "预约咨询成功，客服将尽快与您联系".equals(toast()));
        JsonObject c = consult(user, 2);
        assertEquals("500-1000万元", c.get("name").getAsString());
        assertEquals(3, c.get("id").getAsInt());

        // certification and job training: CBO accounts may ask too
        tile(main, R.id.iv_zhiye);
        FnJobTrainActivity train = next(FnJobTrainActivity.class);
        click(train, R.id.tv_job);
        waitFor(() -> consult(user, 3) != null);
        assertEquals("商学院", consult(user, 3).get("name").getAsString());
    }

    @Test
    public void aGuestIsAskedToLogInFirst() {
        ResUtils.simpleSetSP(RuntimeEnvironment.getApplication(), "isFirst", false);
        LoginActivity login = launchUntil(LoginActivity.class);
        // The guest entry opens a role popup, and picking the CBO role enters the main screen
        // without an account.
        click(login, R.id.tv_yk);
        PopupWindow roles = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(roles.getContentView().findViewById(R.id.la_cbo));
        NewMainActivity main = next(NewMainActivity.class);

        // The guest's Home uses a different academic tile id.
        tile(main, R.id.iv_xueshu2);
        FnLearningActivity learning = next(FnLearningActivity.class);
        click(learning, R.id.tv_job);
        // The button is refused with a tip. Choosing to log in starts LoginActivity for a result.
        tapInTip("该功能仅登录用户可使用", "前往登录");
        Intent toLogin = shadowOf(learning).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // No consult record without a user id exists, so nothing was sent for the guest.
        assertNull(server.store().first("consult", c -> !c.has("userId")));
        assertNotNull(toLogin);
    }
}
