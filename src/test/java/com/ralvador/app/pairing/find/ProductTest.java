/*
 * Follows a requirement to its product's page and then to the list of all requirements for that
 * product, including that list's department filter. Each test seeds one publisher with a product
 * and its requirements, signs in a role-1 viewer and opens the requirement from the Find tab. From
 * there each screen is reached through a button click and next(). The first test checks counts and
 * which product's requirements are listed. The second checks that an unconfirmed department pick
 * does not leak into a later confirm.
 */
package com.ralvador.app.pairing.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.FindRequireActivity;
import com.ralvador.app.pairing.old.activity.ProductDetail1Activity;
import com.ralvador.app.pairing.old.activity.RequireListDetailActivity;

import org.junit.Test;

/** A requirement's product, with the requirements published for it. */
public class ProductTest extends FindTestBase {

    @Test
    public void agentOpensTheProductOfARequirementAndItsRequirements() {
        shop("13803000041", 2, "正元药业");
        // The same product id backs two requirements, while a second product gets its own
        // requirement, which must stay off that product's pages.
        int product = product("13803000041", "二甲双胍缓释片", "正元制药");
        requirement("13803000041", product, "[{\"id\":0,\"name\":\"全国\"}]", "[{\"id\":101,\"name\":\"全国性学术会议\"}]");
        requirement("13803000041", product, "[{\"id\":0,\"name\":\"全国\"}]", "[{\"id\":113,\"name\":\"医院终端\"}]");
        requirement("13803000041", product("13803000041", "格列美脲片", "正元制药"), "[{\"id\":0,\"name\":\"全国\"}]",
                "[{\"id\":105,\"name\":\"患者讲座\"}]");
        shop("13803000042", 1, "启明医药服务");
        signedIn("13803000042", PWD, 1);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        tapRow(findList(main), "二甲双胍缓释片");
        RequireListDetailActivity req = next(RequireListDetailActivity.class);
        waitForTexts(req.getWindow().getDecorView(), "二甲双胍缓释片");

        // la_choose_fwlb leads from the requirement's page to its product's page.
        click(req.findViewById(R.id.la_choose_fwlb));
        ProductDetail1Activity p = next(ProductDetail1Activity.class);
        waitForTexts(p.getWindow().getDecorView(), "二甲双胍缓释片", "正元制药", "医院终端", "全国性学术会议");
        ListView list = p.findViewById(R.id.list1);
        // The product's list shows the two requirements published for this product, not the three
        // the publisher has in all.
        assertEquals(2, list.getAdapter().getCount());

        click(p.findViewById(R.id.la_menu4));
        // la_menu4 lists every requirement for this product, so the other product's "格列美脲片" must
        // not appear.
        FindRequireActivity all = next(FindRequireActivity.class);
        RecyclerView rv = all.findViewById(R.id.recycle_view);
        waitForTexts(rv, "二甲双胍缓释片", "医院终端", "全国性学术会议");
        assertFalse(visibleTexts(rv).contains("格列美脲片"));
        waitForTexts(rv, "二甲双胍缓释片", "医院终端", "全国性学术会议");
    }

    @Test
    public void aDepartmentLeftUnconfirmedIsNotAppliedByALaterConfirm() {
        shop("13803000043", 2, "华信药业");
        requirement("13803000043", product("13803000043", "瑞舒伐他汀钙片", "华信制药"), "[{\"id\":0,\"name\":\"全国\"}]",
                "[{\"id\":101,\"name\":\"全国性学术会议\"}]");
        shop("13803000044", 1, "博远医药服务");
        signedIn("13803000044", PWD, 1);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        tapRow(findList(main), "瑞舒伐他汀钙片");
        RequireListDetailActivity req = next(RequireListDetailActivity.class);
        waitForTexts(req.getWindow().getDecorView(), "瑞舒伐他汀钙片");
        click(req.findViewById(R.id.la_choose_fwlb));
        ProductDetail1Activity p = next(ProductDetail1Activity.class);
        waitForTexts(p.getWindow().getDecorView(), "瑞舒伐他汀钙片");
        click(p.findViewById(R.id.la_menu4));
        FindRequireActivity all = next(FindRequireActivity.class);
        RecyclerView rv = all.findViewById(R.id.recycle_view);
        waitForTexts(rv, "瑞舒伐他汀钙片");

        // 心血管内科 picked, then the filter closed without confirming
        click(all.findViewById(R.id.la_menu4));
        // Child 0 of group 0 in the department popup's expandable list is picked without
        // confirming.
        tapChild(popup().findViewById(R.id.exlistview1), 0, 0);
        // popup_goods_noview closes the popup without applying the pick.
        click(popup().findViewById(R.id.popup_goods_noview));
        // reopened and confirmed with nothing picked: the product's requirements stay listed
        click(all.findViewById(R.id.la_menu4));
        // Confirming with nothing picked should leave the list unfiltered; if the abandoned pick
        // were applied, this product's row could vanish.
        click(popup().findViewById(R.id.filter_sure));
        // The 500 ms idle lets any reload started by the confirm finish before the list is
        // checked.
        idleFor(500);
        waitForTexts(rv, "瑞舒伐他汀钙片");
    }
}
