/*
 * Exercises the Find tab's list, which holds requirements for role 1 and services for role 2,
 * together with its keyword box, sort menu, area panel, filter panel and service-type tree. Each
 * test seeds two publishers and signs in a third account. It takes the list through findList() and
 * the tab's root view through the RequireRoomFragment. Each control is then driven with click() or
 * setText(), and the test waits until one row disappears while the other stays. Several tests end
 * by tapping the remaining row and checking the detail activity that next() receives.
 */
package com.ralvador.app.pairing.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.newest.ui.fragment.RequireRoomFragment;
import com.ralvador.app.pairing.newest.widget.AreaChooseView;
import com.ralvador.app.pairing.newest.widget.FilterView;
import com.ralvador.app.pairing.newest.widget.ServiceProductView;
import com.ralvador.app.pairing.old.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.old.activity.ServerDetailActivity;

import org.junit.Test;

/** The Find tab lists requirements (agent mode) or services (investment mode), searched and filtered. */
public class FindTabTest extends FindTestBase {

    @Test
    public void agentSearchesRequirementsSortsAndFiltersThemByAreaThenOpensOne() {
        shop("13803000021", 2, "北辰药业");
        requirement("13803000021", product("13803000021", "阿莫西林胶囊", "北辰制药"),
                "[{\"id\":110000,\"name\":\"北京市\",\"child\":[{\"id\":110100,\"name\":\"北京市\"}]}]", "[{\"id\":101,\"name\":\"全国性学术会议\"}]");
        shop("13803000022", 2, "南粤药业");
        requirement("13803000022", product("13803000022", "头孢克肟片", "南粤制药"),
                "[{\"id\":440000,\"name\":\"广东省\",\"child\":[{\"id\":440100,\"name\":\"广州市\"}]}]", "[{\"id\":103,\"name\":\"院内科室会\"}]");
        shop("13803000023", 1, "恒通医药服务");
        signedIn("13803000023", PWD, 1);

        NewMainActivity main = launchUntil(NewMainActivity.class);
        RecyclerView rv = findList(main);
        View tab = fragment(main, RequireRoomFragment.class).getView();
        // Both seeded rows must be listed before any narrowing, so that a later absence proves the
        // filter worked.
        waitForTexts(rv, "阿莫西林胶囊", "头孢克肟片");

        // keyword
        ((EditText) tab.findViewById(R.id.et_keywords)).setText("头孢");
        // Typing "头孢" alone narrows the list, with no search button pressed; the list is polled
        // until the non-matching row is gone.
        waitFor(() -> !visibleTexts(rv).contains("阿莫西林胶囊"));
        assertTrue(visibleTexts(rv).contains("头孢克肟片"));
        ((EditText) tab.findViewById(R.id.et_keywords)).setText("");
        // Clearing the keyword brings the full list back before sorting and area filtering start.
        waitFor(() -> visibleTexts(rv).contains("阿莫西林胶囊"));

        // sort: newest first
        click(tab.findViewById(R.id.ll_order));
        // ll_2 is the sort menu's second option; picking it sets the label to "最新发布" and hides the
        // view_switcher panel.
        click(tab.findViewById(R.id.ll_2));
        assertEquals("最新发布", ((TextView) tab.findViewById(R.id.tv_order)).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.view_switcher).getVisibility());

        // area: 北京市 (the first province, chosen when the panel opens) > 北京市
        click(tab.findViewById(R.id.ll_area));
        // The area panel opens with its first province already chosen, so rv_2 fills with that
        // province's cities without a province tap.
        RecyclerView cities = tab.findViewById(R.id.rv_2);
        waitFor(() -> cities.getChildCount() > 0);
        click(cities.getChildAt(0));
        click(find(tab, AreaChooseView.class).findViewById(R.id.tv_confirm));
        assertEquals("北京市", ((TextView) tab.findViewById(R.id.tv_area)).getText().toString());
        // Only the requirement whose area is 北京市 may remain; the 广州市 one must drop out.
        waitFor(() -> !visibleTexts(rv).contains("头孢克肟片"));
        assertTrue(visibleTexts(rv).contains("阿莫西林胶囊"));

        tapRow(rv, "阿莫西林胶囊");
        RequireListDetailActivity detail = next(RequireListDetailActivity.class);
        waitFor(() -> texts(detail).contains("北辰制药"));
    }

    @Test
    public void agentFiltersRequirementsByThePublishersIdentity() {
        shop("13803000027", 2, "德康药业");
        requirement("13803000027", product("13803000027", "硝苯地平控释片", "德康制药"), "[{\"id\":0,\"name\":\"全国\"}]",
                "[{\"id\":101,\"name\":\"全国性学术会议\"}]");
        shop("13803000028", 1, "惠民医药服务"); // a CBO publishing a requirement of its own
        requirement("13803000028", product("13803000028", "维生素C片", "惠民制药"), "[{\"id\":0,\"name\":\"全国\"}]",
                "[{\"id\":111,\"name\":\"药品配送\"}]");
        shop("13803000029", 1, "信安医药服务");
        signedIn("13803000029", PWD, 1);

        NewMainActivity main = launchUntil(NewMainActivity.class);
        RecyclerView rv = findList(main);
        View tab = fragment(main, RequireRoomFragment.class).getView();
        waitForTexts(rv, "硝苯地平控释片");
        // Both rows are awaited separately before the filter opens, so the later check of which
        // one vanished is meaningful.
        waitForTexts(rv, "维生素C片");

        click(tab.findViewById(R.id.ll_filter));
        FilterView filter = find(tab, FilterView.class);
        RecyclerView groups = filter.findViewById(R.id.rv_list);
        // With all products selected, the filter lists two groups, the last of them being the
        // publisher's identity.
        waitFor(() -> groups.getAdapter().getItemCount() == 2);
        groups.scrollToPosition(1); // the user scrolls down to the last group
        waitForTexts(filter, "发布者身份", "CBO", "MAH");
        // MAH keeps the requirement published by the role-2 account and removes the one from the
        // role-1 CBO.
        click(withText(filter, "MAH"));
        click(filter.findViewById(R.id.tv_confirm));
        // The list is polled until the CBO's row is gone, then the MAH publisher's row must still
        // be listed.
        waitFor(() -> !visibleTexts(rv).contains("维生素C片"));
        assertTrue(visibleTexts(rv).contains("硝苯地平控释片"));
    }

    @Test
    public void agentFiltersByThePublishersIdentityAfterTryingTheMedicineGroups() {
        shop("13803000090", 2, "康宁药业");
        requirement("13803000090", product("13803000090", "阿托伐他汀钙片", "康宁制药"), "[{\"id\":0,\"name\":\"全国\"}]",
                "[{\"id\":101,\"name\":\"全国性学术会议\"}]");
        shop("13803000091", 1, "广济医药服务"); // a CBO publishing a requirement of its own
        requirement("13803000091", product("13803000091", "二甲双胍片", "广济制药"), "[{\"id\":0,\"name\":\"全国\"}]",
                "[{\"id\":111,\"name\":\"药品配送\"}]");
        shop("13803000092", 1, "仁和医药服务");
        signedIn("13803000092", PWD, 1);

        NewMainActivity main = launchUntil(NewMainActivity.class);
        RecyclerView rv = findList(main);
        View tab = fragment(main, RequireRoomFragment.class).getView();
        waitForTexts(rv, "阿托伐他汀钙片");
        waitForTexts(rv, "二甲双胍片");

        click(tab.findViewById(R.id.ll_filter));
        FilterView filter = find(tab, FilterView.class);
        RecyclerView groups = filter.findViewById(R.id.rv_list);
        waitFor(() -> groups.getAdapter().getItemCount() == 2);
        // Switching to medicines raises the group count from 2 to 5, with the publisher's identity
        // still the last group, at position 4.
        click(filter.findViewById(R.id.tv_medicine)); // the groups of medicines
        waitFor(() -> groups.getAdapter().getItemCount() == 5);
        groups.scrollToPosition(4); // the user scrolls down to the last group
        waitForTexts(filter, "发布者身份", "CBO", "MAH");
        // Reset returns the panel to the two groups, and the identity group must still appear and
        // filter correctly after that switch.
        click(filter.findViewById(R.id.tv_reset)); // back to the groups of all products
        waitFor(() -> groups.getAdapter().getItemCount() == 2);
        groups.scrollToPosition(1);
        waitForTexts(filter, "发布者身份", "CBO", "MAH");
        click(withText(filter, "MAH"));
        click(filter.findViewById(R.id.tv_confirm));
        waitFor(() -> !visibleTexts(rv).contains("二甲双胍片"));
        assertTrue(visibleTexts(rv).contains("阿托伐他汀钙片"));
    }

    @Test
    public void investorFiltersServicesByServiceTypeThenOpensOne() {
        shop("13803000024", 1, "博远学术服务");
        service("13803000024", "[{\"id\":0,\"name\":\"全国\"}]", "[{\"id\":101,\"name\":\"全国性学术会议\"}]", "全国学术会议承办");
        shop("13803000025", 1, "众联调研");
        // This service uses category 5, while 博远学术服务 keeps the default category 1, so the type
        // tree can tell them apart.
        service("13803000025", 5, "[{\"id\":0,\"name\":\"全国\"}]", "[{\"id\":107,\"name\":\"医生问卷\"}]", "医院问卷调研");
        shop("13803000026", 2, "安和药业");
        signedIn("13803000026", PWD, 2);

        NewMainActivity main = launchUntil(NewMainActivity.class);
        // In role 2 the Find tab button reads "找服务商".
        assertEquals("找服务商", ((TextView) main.findViewById(R.id.index_find)).getText().toString());
        RecyclerView rv = findList(main);
        View tab = fragment(main, RequireRoomFragment.class).getView();
        waitForTexts(rv, "博远学术服务", "众联调研");

        // type tree: 市场调研 (all its items)
        click(tab.findViewById(R.id.ll_product));
        ServiceProductView types = find(tab, ServiceProductView.class);
        // rb_1 on the "市场调研" row picks that whole branch, which should keep only the category-5
        // service.
        click(row(types.findViewById(R.id.rv_list), "市场调研").findViewById(R.id.rb_1));
        click(types.findViewById(R.id.tv_confirm));
        waitFor(() -> !visibleTexts(rv).contains("博远学术服务"));
        assertTrue(visibleTexts(rv).contains("众联调研"));
        // Confirming the type tree also hides the view_switcher panel.
        assertFalse(tab.findViewById(R.id.view_switcher).isShown());

        tapRow(rv, "众联调研");
        ServerDetailActivity detail = next(ServerDetailActivity.class);
        waitFor(() -> texts(detail).contains("医院问卷调研"));
    }
}
