package com.ralvador.app.pairing.home;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The five tabs of the main screen label their views in Chinese, with no text made from a view's id. */
public class TabLabelsTest extends HomeTestBase {

    /** The visible texts under v that read as an id in words ("Check all", "Point msg new1", "1" of tv_1). */
    private static List<String> placeholders(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && !visibleTexts(v).isEmpty()) {
            String t = visibleTexts(v).get(0);
            String id = v.getId() >>> 24 != 0x7f ? "" : " " + v.getResources().getResourceEntryName(v.getId()).replace('_', ' ');
            if (t.matches("[A-Z][a-z]+[0-9]*( [a-z0-9]+)*") || id.toLowerCase().endsWith(" " + t.toLowerCase())) out.add(t);
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(placeholders(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    @Test
    public void theTabsOfBothRolesShowNoPlaceholderMadeFromAnId() {
        for (int role = 1; role <= 2; role++) {
            String phone = "1380200090" + role, name = role == 1 ? "远航医药服务" : "华康药业";
            shop(phone, role, name);
            signedIn(phone, PWD, role);
            NewMainActivity main = home();
            // each tab, once its answer has filled it
            int[] tabs = {R.id.index_main, R.id.index_find, R.id.index_news, R.id.index_msg, R.id.index_mine};
            String[] filled = {"暂无数据", "暂无数据", "政策法规", "暂无会话", name + "有限公司"};
            for (int i = 0; i < tabs.length; i++) {
                String shown = filled[i];
                click(main.findViewById(tabs[i]));
                waitFor(() -> texts(main).contains(shown));
                assertEquals("tab " + i + " of role " + role + ": " + texts(main), List.of(), placeholders(main.getWindow().getDecorView()));
            }
        }
    }
}
