/*
 * Shows admission records in four tabs: all, awaiting my confirmation, completed and cancelled.
 * Each tab is an AdmitFragment whose type, 0 to 3, matches its tab position. The fragments sit in
 * a ViewPager driven by a SlidingTabLayout, and the first tab shown comes from the launching
 * intent's "int" extra.
 */
package com.ralvador.app.pairing.activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.MyPageAdapter;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.fragment.AdmitFragment;
import com.ralvador.app.pairing.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/*
 *  服务准入管理
 */

public class AdmitListActivity extends BaseActivity {

    protected ViewPager vp;
    protected SlidingTabLayout tab;

    /**
     * Index of the tab to open first; it is null when the launching intent carries no "int" extra.
     */
    private Integer intentTag = 0;

    @Override
    public void init() {
        setContentView(R.layout.activity_admit_list);


        setTitleValue("准入管理");
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);

        intentTag = (Integer) getIntentFrom("int");

        getData();


        // A TextView only runs its marquee scroll while selected, so this starts the scrolling
        // notice.
        aq.id(R.id.tv_marquee).getTextView().setSelected(true);

    }

    private void getData() {
        List<String> titles = new ArrayList<>();
        ArrayList<Fragment> fragmentList = new ArrayList<>();

        titles.add("全部");
        titles.add("待我确认");
        titles.add("准入完成");
        titles.add("已取消");

        // Each type value equals the index of its title in titles, so tab positions and fragment
        // types line up.
        AdmitFragment allAdmitFragment = new AdmitFragment();
        allAdmitFragment.setType(0);

        AdmitFragment sureAdmitFragment = new AdmitFragment();
        sureAdmitFragment.setType(1);

        AdmitFragment okAdmitFragment = new AdmitFragment();
        okAdmitFragment.setType(2);

        AdmitFragment cancelAdmitFragment = new AdmitFragment();
        cancelAdmitFragment.setType(3);


        fragmentList.add(allAdmitFragment);
        fragmentList.add(sureAdmitFragment);
        fragmentList.add(okAdmitFragment);
        fragmentList.add(cancelAdmitFragment);

        MyPageAdapter adapter = new MyPageAdapter(getSupportFragmentManager(), fragmentList, titles);
        vp.setAdapter(adapter);
        tab.setViewPager(vp);

        // With no extra the first tab is shown; otherwise the value is used directly as a page
        // index, from 0 to 3.
        if (intentTag == null) {
            vp.setCurrentItem(0);
        } else {
            vp.setCurrentItem(intentTag);
        }
    }
}
