/*
 * Shows admission orders in four swipeable tabs, each an AdmitFragment whose type 0 to 3 follows
 * the title order 全部, 待我确认, 准入完成, 已取消. An optional int extra picks the tab that is opened first.
 */
package com.ralvador.app.pairing.old.activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.MyPageAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.fragment.AdmitFragment;
import com.ralvador.app.pairing.old.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 准入 订单tab
 */
public class AdmitListActivity extends BaseActivity {

    protected SlidingTabLayout tab;
    protected ViewPager vp;
    /**
     * Tab index read from the launching intent; it may be null when no int extra was passed.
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
        // A TextView only scrolls as a marquee while it is selected, so this starts the scrolling.
        aq.id(R.id.tv_marquee).getTextView().setSelected(true);
    }

    private void getData() {
        List<String> titleList = new ArrayList<>();
        ArrayList<Fragment> fragmentArrayList = new ArrayList<>();

        titleList.add("全部");
        titleList.add("待我确认");
        titleList.add("准入完成");
        titleList.add("已取消");

        AdmitFragment allFra = new AdmitFragment();
        // The type passed to each fragment matches its position in titleList and in
        // fragmentArrayList.
        allFra.setType(0);
        AdmitFragment waitConfirmFra = new AdmitFragment();
        waitConfirmFra.setType(1);
        AdmitFragment finishFra = new AdmitFragment();
        finishFra.setType(2);
        AdmitFragment cancelFra = new AdmitFragment();
        cancelFra.setType(3);

        fragmentArrayList.add(allFra);
        fragmentArrayList.add(waitConfirmFra);
        fragmentArrayList.add(finishFra);
        fragmentArrayList.add(cancelFra);

        MyPageAdapter sectionsPagerAdapter = new MyPageAdapter(getSupportFragmentManager(), fragmentArrayList, titleList);
        vp.setAdapter(sectionsPagerAdapter);
        tab.setViewPager(vp);

        // Without the extra the first tab opens; otherwise the value is used directly as the page
        // index, so 1 opens "待我确认".
        if (intentTag == null) {
            vp.setCurrentItem(0);
        } else {
            vp.setCurrentItem(intentTag);
        }
    }
}
