/*
 * Hosts five ProductFragment pages in a ViewPager under a SlidingTabLayout, with each page given a
 * type from 0 to 4 in tab order. init finds the tab and pager, reads an optional string extra
 * naming the start page, then builds the pages. The release button opens ReleaseProductActivity
 * for a result under request code 100. When that screen returns RESULT_OK with data, the returned
 * type picks which page to show and refresh.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.MyPageAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.fragment.ProductFragment;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class ProductListActivity extends BaseActivity implements View.OnClickListener {
    protected SlidingTabLayout tab;
    protected ViewPager vp;
    private MyPageAdapter mAdapter;
    private List<String> mTab;
    /**
     * Indexed the same as mTab, so page i holds the fragment of type i; onActivityResult reaches
     * pages 0 and 4 through this list.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Optional start page index as a string; null means the pager opens on page 1.
     */
    private String intentTag=null;

    @Override
    public void init() {
        setContentView(R.layout.activity_product_list);
        setTitleValue("我的产品库");
        tab = (SlidingTabLayout) findViewById(R.id.tab);
        vp = (ViewPager) findViewById(R.id.vp);    //上面两个Id是tab和vp的Id
        // Read before getData, which uses it to pick the first page shown.
        intentTag= (String) getIntentFrom("string");
        getData();
        aq.id(R.id.btn_service_release).clicked(this);
        aq.id(R.id.tv_marquee).getTextView().setSelected(true);
    }

    private void getData() {
        mTab = new ArrayList<>();
        fragments = new ArrayList<>();
        // Titles line up by index with the fragments added below, so the n-th title labels the
        // page of type n-1.
        mTab.add("　待审核　");
        mTab.add("　已发布　");
        mTab.add("未审核通过");
        mTab.add("　已废弃　");
        mTab.add("　草　稿　");
        ProductFragment fragment1 = new ProductFragment();
        fragment1.setType(0);
        ProductFragment fragment2 = new ProductFragment();
        fragment2.setType(1);
        ProductFragment fragment3 = new ProductFragment();
        fragment3.setType(2);
        ProductFragment fragment4 = new ProductFragment();
        fragment4.setType(3);
        ProductFragment fragment5 = new ProductFragment();
        fragment5.setType(4);
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        fragments.add(fragment4);
        fragments.add(fragment5);

        // tab.setViewPager runs after the adapter is set, so the tab strip can read the page
        // titles.
        mAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTab);
        vp.setAdapter(mAdapter);
        tab.setViewPager(vp);
        // With no extra the pager opens at index 1; otherwise the string is parsed as the index,
        // so "3" opens the fourth page, type 3.
        if(intentTag==null)
            vp.setCurrentItem(1);
        else
            vp.setCurrentItem(Integer.parseInt(intentTag));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_service_release:
                    // Request code 100 is the value onActivityResult checks for this screen's
                    // result.
                    IntentManager.getInstance().setIntentTo(mContext, ReleaseProductActivity.class,null,100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the release screen is handled; a null intent leaves the
        // pager as it was.
        if (resultCode == RESULT_OK && requestCode == 100) {
            if(data!=null){
                int type=data.getIntExtra("type",0);
                // A type above 1 shows and refreshes page 0. Types 0 and 1, including a missing
                // extra that defaults to 0, go to page 4.
                if(type>1){
                    vp.setCurrentItem(0);
                    ((ProductFragment) fragments.get(0)).onRefresh();
                }
                else{
                    vp.setCurrentItem(4);
                    ((ProductFragment) fragments.get(4)).onRefresh();
                }
            }
        }
    }


}
