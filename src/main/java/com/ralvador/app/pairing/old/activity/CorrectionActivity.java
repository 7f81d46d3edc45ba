/*
 * Shows two product-correction tabs in a ViewPager: a form fragment that receives the product id
 * from the launching intent, and a list of correction feedback. init binds the tab strip and pager
 * views before buildData creates the fragments and adapter. onActivityResult passes matching
 * results down to the form fragment.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.MyPageAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.fragment.ProductCorrectionFragment;
import com.ralvador.app.pairing.old.fragment.ProductCorrectionListFragment;
import com.ralvador.app.pairing.old.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class CorrectionActivity extends BaseActivity {
    private MyPageAdapter mAdapter;
    private List<String> mTab;
    private ArrayList<Fragment> fragments;
    /**
     * Read from the "int" extra with a plain cast, so a missing extra leaves it null, and that
     * null is passed on to the form fragment unchanged.
     */
    private Integer productId;
    protected SlidingTabLayout tab;
    protected ViewPager vp;

    @Override
    public void init() {
        setContentView(R.layout.activity_message);
        setTitleValue("产品纠错");
        productId = (Integer) getIntentFrom("int");
        tab = (SlidingTabLayout) findViewById(R.id.tab);
        vp = (ViewPager) findViewById(R.id.vp);
        buildData();
    }

    private void buildData() {
        // mTab and fragments are parallel lists: index 0 is the form and its label, index 1 is the
        // feedback list and its label, and MyPageAdapter receives both together.
        mTab = new ArrayList<>();
        fragments = new ArrayList<>();
        mTab.add("申请纠错");
        mTab.add("纠错反馈");
        ProductCorrectionFragment fragment = new ProductCorrectionFragment();
        fragment.setProductId(productId);
        ProductCorrectionListFragment listFragment = new ProductCorrectionListFragment();
        fragments.add(fragment);
        fragments.add(listFragment);
        mAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTab);
        vp.setAdapter(mAdapter);
        // The adapter is set on the pager before the tab strip is bound to it, and the pager then
        // opens on the form tab.
        tab.setViewPager(vp);
        vp.setCurrentItem(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forward request 101 results to the correction form fragment
        if (resultCode == RESULT_OK&&requestCode == 101) {
            // The form is fetched by the fixed index 0, so it must stay first in fragments for
            // results to reach it.
            fragments.get(0).onActivityResult(requestCode, resultCode, data);
        }
    }
}
