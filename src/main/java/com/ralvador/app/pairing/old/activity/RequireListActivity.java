/*
 * Shows the user's requirements split into four status pages, each a RequireFragment of type 0 to
 * 3, inside one ViewPager driven by two tab strips. init sets the layout, wires the clicks and
 * calls getData, which builds the pages, attaches both tab views and picks the starting page from
 * the "string" intent extra. Publishing a new requirement depends on the user's draftStatus. When
 * it is allowed, ReleaseRequireActivity opens with request code 100, and onActivityResult uses the
 * returned "type" to switch to that page and refresh its list.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.MyPageAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.fragment.RequireFragment;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.view.PageIndicatorAdapter;
import com.ralvador.app.pairing.old.view.tablayout.SlidingTabLayout;
import com.garleria.base.utils.DisplayUtil;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.DrawableBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class RequireListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starting page index as text, read from the "string" extra; null means the screen opens on
     * page index 1.
     */
    private String intentTag = null;
    protected SlidingTabLayout tab;
    protected ViewPager vp;
    ScrollIndicatorView tabRank;
    /**
     * Labels for the ScrollIndicatorView strip; its length also sets the offscreen page limit.
     */
    private final String[] tabs = {"待审核", "已发布", "未审核通过", "已关闭"};
    private ArrayList<Fragment> fragments;
    /**
     * Labels for the SlidingTabLayout, in the same order as tabs and fragments, with full-width
     * spaces padding the shorter ones.
     */
    private List<String> mTab;
    private MyPageAdapter mAdapter;

    @Override
    public void init() {
        setContentView(R.layout.activity_server_list);
        setTitleValue("我的需求");
        setRightText("我的产品");
        tabRank = (ScrollIndicatorView) findViewById(R.id.tab_rank);
        tab = (SlidingTabLayout) findViewById(R.id.tab);
        vp = (ViewPager) findViewById(R.id.vp);
        // Must be read before getData runs, because getData uses it to choose the first page.
        intentTag = (String) getIntentFrom("string");
        aq.id(R.id.tv_mine_product).clicked(this);

        getData();

        aq.id(R.id.btn_service_release).text("发布招商需求").clicked(this);
    }

    @Override
    public void onAction(View view) {
        super.onAction(view);
        if (view.getId() == R.id.content_right_img) {
            IntentManager.getInstance().setIntentTo(mContext, ProductListActivity.class);
        }
    }

    /**
     * Builds the four pages in a fixed order, so a page's list index equals its type: type 0 sits
     * at index 0 and type 3 at index 3. onActivityResult relies on this when it indexes fragments
     * with the returned type.
     */
    private void getData() {
        mTab = new ArrayList<>();
        fragments = new ArrayList<>();

        mTab.add("　待审核　");
        mTab.add("　已发布　");
        mTab.add("未审核通过");
        mTab.add("　已关闭　");
        RequireFragment requireFragment1 = new RequireFragment();
        requireFragment1.setType(0);
        RequireFragment requireFragment2 = new RequireFragment();
        requireFragment2.setType(1);
        RequireFragment requireFragment3 = new RequireFragment();
        requireFragment3.setType(2);
        RequireFragment requireFragment4 = new RequireFragment();
        requireFragment4.setType(3);

        fragments.add(requireFragment1);
        fragments.add(requireFragment2);
        fragments.add(requireFragment3);
        fragments.add(requireFragment4);

        // The SlidingTabLayout takes its titles from this adapter, so the adapter must be set on
        // vp before tab.setViewPager.
        mAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTab);
        vp.setAdapter(mAdapter);
        tab.setViewPager(vp);
        // With no extra the second page (index 1) opens; otherwise the extra is parsed, so "2"
        // opens index 2, and text that is not a number throws NumberFormatException.
        if (intentTag == null) {
            vp.setCurrentItem(1);
        } else {
            vp.setCurrentItem(Integer.parseInt(intentTag));
        }

        setUpColorBar();
        // A limit of 4 on each side of the current page covers all four pages, so no fragment is
        // destroyed when the user swipes away from it.
        vp.setOffscreenPageLimit(tabs.length);
        // Links the ScrollIndicatorView to the same vp, with its own adapter over the same
        // fragments and the tabs labels.
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(tabRank, vp);
        indicatorViewPager.setAdapter(new PageIndicatorAdapter(getSupportFragmentManager(), fragments, tabs));
        // Selects the starting page again with the same rule, after the indicator has been
        // attached.
        vp.setCurrentItem(intentTag == null ? 1 : Integer.parseInt(intentTag));
    }

    /**
     * Styles the ScrollIndicatorView: text color and size shift between the two given pairs as
     * pages change, and a drawable bar at the bottom marks the selected tab.
     */
    private void setUpColorBar() {

        int normalColor = Color.parseColor("#333333");
        int selectedColor = Color.parseColor("#666666");
        // The override only calls super, so the listener behaves as setColor and setSize configure
        // it.
        tabRank.setOnTransitionListener(new OnTransitionTextListener() {
            @Override
            public void onTransition(View view, int position, float progress) {
                super.onTransition(view, position, progress);
            }
        }.setColor(normalColor, selectedColor).setSize(18, 14));
        // The bar ignores the tab's measured size: it is always 3dp high and 15dp wide, converted
        // to pixels for this screen.
        tabRank.setScrollBar(new DrawableBar(this, R.drawable.shape_radius100_406cf5, ScrollBar.Gravity.BOTTOM) {
            @Override
            public int getHeight(int tabHeight) {

                return DisplayUtil.dip2px(RequireListActivity.this, 3);
            }

            @Override
            public int getWidth(int tabWidth) {
                return DisplayUtil.dip2px(RequireListActivity.this, 15);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The publish screen opens only when draftStatus is set and is not 3; null or 3 shows the
        // prompt to complete the business card instead.
        if (v.getId() == R.id.btn_service_release) {
            if (MyApplication.getInstance().getUserInfo().draftStatus != null
                    && MyApplication.getInstance().getUserInfo().draftStatus.intValue() != 3) {

                // Request code 100 is the code onActivityResult checks, so changing it here stops
                // the list from refreshing on return.
                IntentManager.getInstance().setIntentTo(mContext, ReleaseRequireActivity.class, null, 100);
            } else {

                showTip();
            }
        } else if (v.getId() == R.id.tv_mine_product) {
            IntentManager.getInstance().setIntentTo(mContext, ProductListActivity.class);
        }
    }

    /**
     * Shows a centered custom dialog with two buttons: confirm dismisses it and opens
     * BusinessDetailActivity, cancel only dismisses it.
     */
    public void showTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is 70% of the window in integer math, for example 1080 px gives 1080 * 7 / 10 =
        // 756 px; the height follows the content.
        lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        // The window background is made transparent so that only the inflated layout's own shape
        // shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        tvMsg.setText("还未完善名片信息，是否立即完善");
        btnCommit.setText("立即完善");
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            BusinessDetailActivity.start(RequireListActivity.this);
        });
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful return from the publish screen (request 100) that carries
        // data; other results do nothing here.
        if (resultCode == RESULT_OK && requestCode == 100) {
            if (data != null) {
                // type defaults to 0 and serves as both the page index and the fragments index;
                // for example, type 1 switches to the second page and auto-refreshes its list. It
                // must be between 0 and 3.
                int type = data.getIntExtra("type", 0);
                vp.setCurrentItem(type);
                ((RequireFragment)fragments.get(type)).ptrlList.autoRefresh();
            }
        }
    }
}
