/*
 * Two tests follow a counterpart's item from the main screen's list to that counterpart's shop
 * page. In the first, a demand-side (type 2) account publishes two requirements. A service-side
 * (type 1) account opens one of them, then the publisher's shop, and checks that the shop lists
 * both requirements and that following it stores one favourite. In the second, a service-side shop
 * publishes a service and sets its card's qualifications. A demand-side account reaches that shop
 * and its archive the same way.
 */
package com.ralvador.app.pairing.find;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.ArchivesActivity;
import com.ralvador.app.pairing.old.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.old.activity.ServerDetailActivity;
import com.ralvador.app.pairing.old.activity.ShopListDetailActivity;
import com.ralvador.app.pairing.old.activity.ShopServiceDetailActivity;
import com.ralvador.app.pairing.old.fragment.RequireListFragment;

import org.junit.Test;

/** A counterpart's shop page, opened from the item it published. */
public class ShopPageTest extends FindTestBase {

    @Test
    public void agentOpensThePublishersShopWithItsRequirementsAndFollowsIt() {
        shop("13803000061", 2, "永安药业");
        // The shop's first requirement; only this one is tapped in the list.
        requirement("13803000061", product("13803000061", "阿托伐他汀钙片", "永安制药"), "[{\"id\":0,\"name\":\"全国\"}]",
                "[{\"id\":101,\"name\":\"全国性学术会议\"}]");
        requirement("13803000061", product("13803000061", "瑞舒伐他汀钙片", "永安制药"), "[{\"id\":0,\"name\":\"全国\"}]",
                "[{\"id\":103,\"name\":\"院内科室会\"}]");
        shop("13803000062", 1, "泰和医药服务");
        signedIn("13803000062", PWD, 1);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        // Tapping the first product's row opens its requirement detail, whose shop row leads on to
        // the publisher.
        tapRow(findList(main), "阿托伐他汀钙片");
        RequireListDetailActivity detail = next(RequireListDetailActivity.class);
        waitForTexts(detail.getWindow().getDecorView(), "永安药业");
        click(detail.findViewById(R.id.la_shop));
        ShopServiceDetailActivity shop = next(ShopServiceDetailActivity.class);
        View page = shop.getWindow().getDecorView();
        waitForTexts(page, "永安药业", "广东省·广州市", "招商信息", "企业介绍", "关注", "瑞舒伐他汀钙片");
        ListView requirements = find(fragment(shop, RequireListFragment.class).getView(), ListView.class);
        // Two rows, one for each requirement published above.
        assertEquals(2, requirements.getAdapter().getCount());
        // The counter's text comes just before its label in the page's visible texts, so it must
        // read "2" for the two requirements.
        assertEquals("2", texts(shop).get(texts(shop).indexOf("招商需求") - 1));

        // Following changes the button's text and shows a toast. It also leaves exactly one "shop"
        // favourite for the follower, so a single tap records the shop once.
        click(shop.findViewById(R.id.tv_follow));
        waitForTexts(page, "已关注");
        assertEquals("关注成功", toast());
        assertEquals(1, favs("13803000062", "shop").size());
    }

    @Test
    public void investorOpensTheProvidersShopWithItsServicesAndArchive() {
        shop("13803000063", 1, "卓越学术服务");
        service("13803000063", "[{\"id\":0,\"name\":\"全国\"}]", "[{\"id\":101,\"name\":\"全国性学术会议\"}]", "学术会议一站式服务");
        call(token("13803000063", 1), "/pairing/shop/card/modify", json("{\"qualifications\":[{\"id\":1,\"name\":\"营业执照\"}]}"));
        shop("13803000064", 2, "康宁药业");
        signedIn("13803000064", PWD, 2);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        tapRow(findList(main), "卓越学术服务");
        ServerDetailActivity detail = next(ServerDetailActivity.class);
        waitForTexts(detail.getWindow().getDecorView(), "卓越学术服务");
        click(detail.findViewById(R.id.la_shop));
        ShopListDetailActivity shop = next(ShopListDetailActivity.class);
        // The service-side shop page has its own activity, sections and labels, which differ from
        // the demand side's page above.
        waitForTexts(shop.getWindow().getDecorView(), "卓越学术服务", "服务项目", "服务商介绍", "服务评价", "学术推广");

        // The files button opens the archive, which shows the entity's name and the card's
        // qualification.
        click(shop.findViewById(R.id.tv_files));
        ArchivesActivity archive = next(ArchivesActivity.class);
        waitForTexts(archive.getWindow().getDecorView(), "卓越学术服务有限公司", "营业执照");
    }
}
