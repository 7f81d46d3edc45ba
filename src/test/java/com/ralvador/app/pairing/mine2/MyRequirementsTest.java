/*
 * Drives the Mine header's my-requirements list. Each test seeds requirements owned by the
 * signed-in account before the program starts, opens RequireListActivity and takes the
 * RequireFragment of type 1. From a row the tests reach the agreements screen, the full
 * description, the edit form and the close dialog, and check each outcome in the server store
 * through mine(). requirementWithAnAgreement is the shared seed. pullUp fakes a finger drag to
 * load a further page while the server is made to fail once.
 */
package com.ralvador.app.pairing.mine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.DetailAppointmentActivity;
import com.ralvador.app.pairing.old.activity.EditRequireActivity;
import com.ralvador.app.pairing.old.activity.RequireDetailActivity;
import com.ralvador.app.pairing.old.activity.RequireListActivity;
import com.ralvador.app.pairing.old.fragment.RequireFragment;
import com.ralvador.app.pairing.old.view.pulltorefresh.PullToRefreshLayout;
import com.ralvador.app.pairing.server.PairingServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** My requirements (investment mode): the list by review status, a requirement's agreements, edit, close. */
public class MyRequirementsTest extends MineTest {

    /** A published requirement of the user's, on one of their products, with one agreement a service shop made on it. */
    private static void requirementWithAnAgreement(JsonObject u) {
        // The shop and product belong to the account passed in, so the requirement appears in that
        // account's own list.
        JsonObject shop = shop(u, "华康制药");
        JsonObject product = PublishRequirementTest.product(u, "阿莫西林胶囊", "华康制药");
        // contact and contactPhone are what the edit tests change and check, and requiremenDesc
        // holds the text the full-description screen must show.
        JsonObject r = json("{\"reviewStatus\":1,\"requirementService\":[{\"id\":1,\"name\":\"学术推广\"},{\"id\":101,\"name\":\"全国性学术会议\"}],"
                + "\"requirementArea\":[{\"id\":0,\"name\":\"全国\"}],\"requirementHospitalGrade\":[{\"id\":0,\"name\":\"不限\"}],"
                + "\"serviceQualification\":[{\"id\":0,\"name\":\"不限\"}],\"taxesType\":[{\"id\":2,\"name\":\"一般纳税人\"}],"
                + "\"staffSize\":0,\"operateYear\":0,\"contact\":\"王经理\",\"contactPhone\":\"13806000021\",\"requiremenDesc\":\"城市会推广\"}");
        r.add("userId", u.get("userId"));
        r.add("shopId", shop.get("shopId"));
        r.add("productId", product.get("productId"));
        add("requirement", "requirementId", r);

        // A second account owns the service shop, so the agreement comes from another user.
        server.signIn("13806000120", PASSWORD, 1);
        JsonObject agent = user("13806000120");
        JsonObject agentShop = shop(agent, "远航学术服务");
        // The agreement names both shops and lists the requirement's id in requirementIds; the
        // row's count of one and the agreements list come from this record.
        JsonObject a = json("{\"status\":1}");
        a.add("userId", agent.get("userId"));
        a.add("serviceShopId", agentShop.get("shopId"));
        a.add("serviceShopName", agentShop.get("shopName"));
        a.add("requirementShopId", shop.get("shopId"));
        a.add("requirementShopName", shop.get("shopName"));
        JsonArray ids = new JsonArray();
        ids.add(r.get("requirementId"));
        a.add("requirementIds", ids);
        add("agreement", "agreementId", a);
    }

    private static RequireFragment tab(RequireListActivity list, int type) {
        // get() throws when no fragment of that type was added, which fails the test.
        return fragments(list, RequireFragment.class).stream().filter(f -> f.getType() == type).findFirst().get();
    }

    @Test
    public void requirementShowsItsAgreementsIsEditedAndClosed() {
        openMine("13806000021", 2, MyRequirementsTest::requirementWithAnAgreement);
        RequireListActivity list = fromHeader(R.id.miv_my_zhaoshang);
        RequireFragment published = tab(list, 1);
        awaitListed(published.getView(), "阿莫西林胶囊");
        View row = rows(published.getView()).get(0);
        assertTrue(texts(row), texts(row).contains("全国性学术会议") || texts(row).contains("学术推广"));
        // A loose check: any 1 anywhere in the row's text passes.
        assertTrue(texts(row), texts(row).contains("1")); // 意向客户: one agreement
        assertTrue(texts(row), texts(row).contains("关闭") && texts(row).contains("编辑"));

        // the requirement's agreements
        DetailAppointmentActivity detail = clickTo(shownRow(published.getView(), 0));
        assertTrue(texts(detail), texts(detail).contains("已发布！"));
        awaitListed(detail.findViewById(R.id.ptrl_list), "远航学术服务");

        // its full description
        RequireDetailActivity full = clickTo(detail, R.id.la_req_detail);
        awaitText(full, "城市会推广");
        assertTrue(texts(full), texts(full).contains("阿莫西林胶囊"));
        full.finish();

        // edit it: a new contact
        EditRequireActivity edit = clickTo(detail, R.id.tv_edit);
        awaitText(edit, "王经理");
        // The assertion below shows that text typed into et_spmc reaches the record's contact.
        type(edit, R.id.et_spmc, "李经理");
        click(edit, R.id.btn_release);
        awaitToast("提交成功，我们将在1个工作日内完成审核");
        // A successful submit finishes the edit screen.
        assertTrue(edit.isFinishing());
        // get(0) holds because the seed gives this account exactly one requirement.
        JsonObject r = mine("requirement", user("13806000021")).get(0);
        assertEquals("李经理", r.get("contact").getAsString());

        // close it
        click(detail, R.id.tv_close);
        // The confirm dialog is the latest dialog Robolectric recorded, taken right after the
        // close click.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(texts(tip.getWindow().getDecorView()).contains("此操作不可逆，是否继续"));
        click(tip.findViewById(R.id.btn_commit));
        awaitToast("操作成功");
        assertTrue(detail.isFinishing());
        // After closing, the record's reviewStatus reads 3.
        assertEquals(3, mine("requirement", user("13806000021")).get(0).get("reviewStatus").getAsInt());
    }

    @Test
    public void anEditNeedsAValidContactPhone() {
        openMine("13806000022", 2, MyRequirementsTest::requirementWithAnAgreement);
        RequireListActivity list = fromHeader(R.id.miv_my_zhaoshang);
        RequireFragment published = tab(list, 1);
        awaitListed(published.getView(), "阿莫西林胶囊");
        EditRequireActivity edit = clickTo(rows(published.getView()).get(0).findViewById(R.id.tv_item_edit));
        awaitText(edit, "王经理");
        // A seven-digit number fails the phone check, so no submit reaches the server and
        // contactPhone keeps its seeded value.
        type(edit, R.id.et_sccj, "1380600");
        click(edit, R.id.btn_release);
        awaitToast("请输入正确的联系人电话");
        assertEquals("13806000021", mine("requirement", user("13806000022")).get(0).get("contactPhone").getAsString());
    }

    @Test
    public void aCancelledServicePickIsNotSubmitted() {
        openMine("13806000023", 2, MyRequirementsTest::requirementWithAnAgreement);
        RequireListActivity list = fromHeader(R.id.miv_my_zhaoshang);
        RequireFragment published = tab(list, 1);
        awaitListed(published.getView(), "阿莫西林胶囊");
        EditRequireActivity edit = clickTo(rows(published.getView()).get(0).findViewById(R.id.tv_item_edit));
        awaitText(edit, "王经理");

        // 学术推广 ▸ 学术会议 ▸ 区域学术会议 is ticked, then the popup is cancelled
        PopupWindow before = latestPopup();
        click(edit, R.id.la_choose_fwxm);
        View services = awaitPopup(before);
        ExpandableListView tree = services.findViewById(R.id.exlistview);
        // The third-level items sit in a grid inside the first group's first child view; item 1 is
        // ticked there.
        GridView items = tree.getExpandableListAdapter().getChildView(0, 0, false, null, tree).findViewById(R.id.grid_third);
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        click(services.findViewById(R.id.btn_cancel));

        click(edit, R.id.btn_release);
        awaitToast("提交成功，我们将在1个工作日内完成审核");
        String sent = mine("requirement", user("13806000023")).get(0).get("requirementService").toString();
        // The saved services still hold the seeded pick and not the one ticked in the cancelled
        // popup.
        assertTrue(sent, sent.contains("全国性学术会议") && !sent.contains("区域学术会议"));
    }

    /** Pulls the list up from its end, as a finger does, to load the next page. */
    private static void pullUp(View root) {
        RecyclerView rv = root.findViewById(R.id.recycle_view);
        // The list is scrolled to its last row first, since the pull up is meant to start from the
        // end.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        idleFor(50);
        PullToRefreshLayout p = find(root, PullToRefreshLayout.class);
        long t = SystemClock.uptimeMillis();
        float x = p.getWidth() / 2f, y = p.getHeight() / 2f;
        // A down, moves of 40 and then 400 pixels upward, and an up, all from the layout's middle
        // with one timestamp; e[0] carries the action code as a float and is cast back.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, y}, {MotionEvent.ACTION_MOVE, y - 40}, {MotionEvent.ACTION_MOVE, y - 400},
                {MotionEvent.ACTION_UP, y - 400}}) {
            p.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], x, e[1], 0));
        }
        idleFor(100);
    }

    @Test
    public void aPageThatFailedToLoadComesWithTheNextPullUp() {
        // Eleven requirements: the test waits for at least ten rows before pulling, so the rest
        // needs a further page.
        String[] names = {"阿莫西林胶囊", "布洛芬缓释胶囊", "头孢克肟片", "氯雷他定片", "奥美拉唑肠溶胶囊", "二甲双胍片",
                "阿托伐他汀钙片", "硝苯地平控释片", "蒙脱石散", "左氧氟沙星片", "甘精胰岛素注射液"};
        openMine("13806000024", 2, u -> {
            JsonObject shop = shop(u, "华康制药");
            for (String name : names) {
                JsonObject r = json("{\"reviewStatus\":1,\"requirementService\":[{\"id\":101,\"name\":\"全国性学术会议\"}],"
                        + "\"requirementArea\":[{\"id\":0,\"name\":\"全国\"}]}");
                r.add("userId", u.get("userId"));
                r.add("shopId", shop.get("shopId"));
                r.add("productId", PublishRequirementTest.product(u, name, "华康制药").get("productId"));
                add("requirement", "requirementId", r);
            }
        });
        RequireListActivity list = fromHeader(R.id.miv_my_zhaoshang);
        View published = tab(list, 1).getView();
        idleUntil(() -> rows(published).size() >= 10, 10000);

        // the second page can't be had once; the next pull up brings it
        server.handle("/pairing/requirement/list", r -> {
            throw new PairingServer.Fail(500, "服务繁忙");
        });
        try {
            pullUp(published);
            awaitToast("服务繁忙");
        } finally {
            ReflectionHelpers.<java.util.Map<String, ?>>getField(server, "extra").remove("/pairing/requirement/list");
        }
        pullUp(published);
        // Every name, the last one included, must show after the retry, so the page that failed
        // was asked for again.
        for (String name : names) awaitListed(published, name);
    }
}
