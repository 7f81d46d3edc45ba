/*
 * Hosts a two-tab pager for product correction: the first tab submits a correction for one
 * product, and the second lists correction feedback. init reads the product id from the intent,
 * finds the tab and pager views, and buildData creates both fragments and binds them through
 * MyPageAdapter. onActivityResult forwards results with request code 101 to the first fragment.
 */
package com.ralvador.app.pairing.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.MyPageAdapter;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.fragment.ProductCorrectionFragment;
import com.ralvador.app.pairing.fragment.ProductCorrectionListFragment;
import com.ralvador.app.pairing.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 纠错
 */

public class CorrectionActivity extends BaseActivity {

    protected SlidingTabLayout tab;
    protected ViewPager vp;
    private List<String> mTab;
    private ArrayList<Fragment> fragments;
    private MyPageAdapter mAdapter;
    /**
     * Read from the intent under the key "int" and passed only to the submission fragment; it may
     * be null if the caller supplied nothing.
     */
    private Integer productId;  // 所属的产品ID

    @Override
    public void init() {
        setContentView(R.layout.activity_message);
        setTitleValue("产品纠错");

        productId = (Integer) getIntentFrom("int");
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        // Must run after both findViewById calls, because buildData binds the adapter and tabs to
        // these views.
        buildData();
    }

    /**
     * Tab titles and fragments are added in the same order, so index 0 is the submission tab and
     * index 1 is the feedback list.
     */
    private void buildData() {
        mTab = new ArrayList<>();
        fragments = new ArrayList<>();
        mTab.add("申请纠错");
        mTab.add("纠错反馈");

        ProductCorrectionFragment productCorrectionFragment = new ProductCorrectionFragment();
        productCorrectionFragment.setProductId(productId);
        ProductCorrectionListFragment productCorrectionListFragment = new ProductCorrectionListFragment();

        fragments.add(productCorrectionFragment);
        fragments.add(productCorrectionListFragment);

        mAdapter = new MyPageAdapter(getSupportFragmentManager(),
                fragments, mTab);
        vp.setAdapter(mAdapter);
        // The tab strip is attached after the adapter is set, so it can read the page titles from
        // it.
        tab.setViewPager(vp);
        vp.setCurrentItem(0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 交给申请纠错页处理
            if (requestCode == 101) {
                // Forwards request code 101 to the submission fragment at index 0, which must stay
                // at that position; other codes and any result other than RESULT_OK are ignored
                // here.
                fragments.get(0).onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
