/*
 * Builds the favourites screen with two swipeable tabs, saved requirements and saved articles,
 * each backed by its own fragment inside a ViewPager.
 */
package com.ralvador.app.pairing.old.activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.MyPageAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.fragment.ArticlesFragment;
import com.ralvador.app.pairing.old.fragment.RequireCollectFragment;
import com.ralvador.app.pairing.old.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏 需求
 */

public class CollectRequireActivity extends BaseActivity {

    protected SlidingTabLayout tab;
    protected ViewPager vp;
    private MyPageAdapter mAdapter;
    private List<String> mTab;
    private ArrayList<Fragment> fragments;//fragment集合

    @Override
    public void init() {
        // The activity_message layout must contain the tab and vp views looked up below.
        setContentView(R.layout.activity_message);
        setTitleValue("我的收藏");

        tab = (SlidingTabLayout) findViewById(R.id.tab);
        vp = (ViewPager) findViewById(R.id.vp);

		buildData();
    }

    /**
     * 构建数据
     */
    private void buildData() {
        // Titles and fragments are added in the same order and passed together to MyPageAdapter,
        // so a new tab needs an entry in both lists at the same position.
        mTab = new ArrayList<>();
        fragments = new ArrayList<Fragment>();
        mTab.add("收藏的需求");
        mTab.add("收藏的文章");

        RequireCollectFragment fragment1 = new RequireCollectFragment();
        ArticlesFragment fragment2 = new ArticlesFragment();

        fragments.add(fragment1);
        fragments.add(fragment2);

        mAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTab);//使用通用的自定义pageadapter
        vp.setAdapter(mAdapter);

        tab.setViewPager(vp);

        // Index 0 is the saved requirements page, so the screen opens on that tab.
        vp.setCurrentItem(0);

    }


}
