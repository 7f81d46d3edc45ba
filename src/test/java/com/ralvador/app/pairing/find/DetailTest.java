/*
 * Opens requirement and service detail pages from the Find tab and checks what they show and what
 * their buttons store. The publisher's shop, product, requirement or service is seeded through the
 * server endpoints. The viewer then signs in, taps the row in the Find list and receives the
 * started activity through next(). For role 1 the list holds requirements and
 * RequireListDetailActivity opens; for role 2 it holds services and ServerDetailActivity opens.
 * Side effects such as collections or agreements are then read straight from the server's store.
 */
package com.ralvador.app.pairing.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.old.activity.ServerDetailActivity;
import com.ralvador.app.pairing.server.Store;

import org.junit.Test;

/** A requirement's and a service's page, opened from the Find tab; collecting them. */
public class DetailTest extends FindTestBase {

    @Test
    public void agentViewsARequirementAndCollectsIt() {
        shop("13803000031", 2, "华泰药业");
        // The area list holds one province with two cities, which the detail page is expected to
        // sum up as "2个地区".
        requirement("13803000031", product("13803000031", "奥美拉唑肠溶胶囊", "华泰制药"),
                "[{\"id\":440000,\"name\":\"广东省\",\"child\":[{\"id\":440100,\"name\":\"广州市\"},{\"id\":440300,\"name\":\"深圳市\"}]}]",
                "[{\"id\":101,\"name\":\"全国性学术会议\"},{\"id\":103,\"name\":\"院内科室会\"}]");
        shop("13803000032", 1, "信达医药服务");
        signedIn("13803000032", PWD, 1);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        tapRow(findList(main), "奥美拉唑肠溶胶囊");
        RequireListDetailActivity d = next(RequireListDetailActivity.class);
        // "小规模纳税人" and "寻找区域推广服务商" come from the fixed taxesType and requiremenDesc that
        // requirement() always sends; the two service names are expected joined by a comma.
        waitForTexts(d.getWindow().getDecorView(), "奥美拉唑肠溶胶囊", "华泰制药", "全国性学术会议,院内科室会", "2个地区",
                "小规模纳税人", "寻找区域推广服务商", "华泰药业", "广东省·广州市", "收藏");

        // Collecting both changes the button text to "已收藏" and adds exactly one "requirement"
        // record under the viewer's userId in the server store.
        click(d.findViewById(R.id.la_collection));
        waitFor(() -> texts(d).contains("已收藏"));
        assertEquals("收藏成功", toast());
        assertEquals(1, favs("13803000032", "requirement").size());
    }

    @Test
    public void applyingWithoutABusinessCardAsksToCompleteIt() {
        shop("13803000033", 2, "华泰药业二部");
        requirement("13803000033", product("13803000033", "雷贝拉唑钠肠溶片", "华泰制药"), "[{\"id\":0,\"name\":\"全国\"}]",
                "[{\"id\":101,\"name\":\"全国性学术会议\"}]");
        // The viewer signs in without calling shop(), so there is no card, and applying must stop
        // at the prompt to complete it.
        signedIn("13803000034", PWD, 1); // no business card
        NewMainActivity main = launchUntil(NewMainActivity.class);
        tapRow(findList(main), "雷贝拉唑钠肠溶片");
        RequireListDetailActivity d = next(RequireListDetailActivity.class);
        waitForTexts(d.getWindow().getDecorView(), "雷贝拉唑钠肠溶片");
        click(d.findViewById(R.id.tv_park_apply));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("还未完善名片信息，是否立即完善"));
        // No agreement record mentioning the product may exist, which shows the apply tap did not
        // reach the server.
        assertEquals(0, server.store().find("agreement", a -> true).stream()
                .filter(a -> a.toString().contains("雷贝拉唑钠肠溶片")).count());
    }

    @Test
    public void eachRequirementsServicePopupShowsItsOwnServices() {
        shop("13803000037", 2, "华泰药业三部");
        requirement("13803000037", product("13803000037", "泮托拉唑钠肠溶片", "华泰制药"), "[{\"id\":0,\"name\":\"全国\"}]",
                "[{\"id\":101,\"name\":\"全国性学术会议\"}]");
        requirement("13803000037", product("13803000037", "艾司奥美拉唑镁肠溶片", "华泰制药"), "[{\"id\":0,\"name\":\"全国\"}]",
                "[{\"id\":103,\"name\":\"院内科室会\"}]");
        shop("13803000038", 1, "信达医药服务二部");
        signedIn("13803000038", PWD, 1);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        RecyclerView rv = findList(main);
        tapRow(rv, "泮托拉唑钠肠溶片");
        RequireListDetailActivity first = next(RequireListDetailActivity.class);
        waitForTexts(first.getWindow().getDecorView(), "泮托拉唑钠肠溶片", "全国性学术会议");
        // The service popup shows the group "学术会议" above the requirement's own item.
        click(first.findViewById(R.id.la_choose_fwxm));
        waitForTexts(popup(), "学术会议", "全国性学术会议");
        click(popup().findViewById(R.id.btn_ok));
        // The first page is finished, and the same list view from the main screen is reused for
        // the second row.
        first.finish();

        // the second requirement's services sit in the same tree, beside the first one's
        tapRow(rv, "艾司奥美拉唑镁肠溶片");
        // The second popup must show the second requirement's "科室会" branch, not the items picked
        // for the first one.
        RequireListDetailActivity second = next(RequireListDetailActivity.class);
        waitForTexts(second.getWindow().getDecorView(), "艾司奥美拉唑镁肠溶片", "院内科室会");
        click(second.findViewById(R.id.la_choose_fwxm));
        waitForTexts(popup(), "科室会", "院内科室会");
    }

    @Test
    public void investorViewsAServiceAndCollectsIt() {
        shop("13803000035", 1, "康达学术服务");
        service("13803000035", "[{\"id\":440000,\"name\":\"广东省\",\"child\":[{\"id\":440100,\"name\":\"广州市\"}]}]",
                "[{\"id\":101,\"name\":\"全国性学术会议\"},{\"id\":102,\"name\":\"区域学术会议\"}]", "承办各级学术会议");
        shop("13803000036", 2, "和康药业");
        signedIn("13803000036", PWD, 2);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        RecyclerView rv = findList(main);
        // In role 2 the Find list rows are found by the service publisher's shop name.
        tapRow(rv, "康达学术服务");
        ServerDetailActivity d = next(ServerDetailActivity.class);
        // "内科" comes from the productDepartment that service() always sends; the area text is
        // expected as province and city joined by "·".
        waitForTexts(d.getWindow().getDecorView(), "学术推广", "承办各级学术会议", "学术会议", "内科", "康达学术服务", "广东省·广州市", "收藏服务");

        click(d.findViewById(R.id.la_collect));
        waitFor(() -> texts(d).contains("已收藏"));
        assertEquals(1, favs("13803000036", "service").size());
    }

    @Test
    public void aServiceWithOnlyAProcessVideoOpens() {
        shop("13803000037", 1, "影音学术服务");
        int id = service("13803000037", "[{\"id\":440000,\"name\":\"广东省\",\"child\":[{\"id\":440100,\"name\":\"广州市\"}]}]",
                "[{\"id\":101,\"name\":\"全国性学术会议\"}]", "流程只有一段视频");
        // The stored service record is found by the id create-server returned, and its process
        // media is replaced with a single entry of urlType 2, a video file with no image.
        server.store().first("service", s -> Store.same(s.get("serviceId"), new JsonPrimitive(id)))
                .add("serverProduceimages", JsonParser.parseString("[{\"url\":\"flow.mp4\",\"urlType\":2,\"sortValue\":1}]"));
        shop("13803000038", 2, "和平药业");
        signedIn("13803000038", PWD, 2);
        NewMainActivity main = launchUntil(NewMainActivity.class);
        tapRow(findList(main), "影音学术服务");
        ServerDetailActivity d = next(ServerDetailActivity.class);
        // The page only has to open and show its description, category, department and area when
        // the process media holds nothing but that video.
        waitForTexts(d.getWindow().getDecorView(), "流程只有一段视频", "学术推广", "内科", "广东省·广州市");
    }
}
