/*
 * Shows the user's service listings in five pages, one ServerFragment per status type 0 to 4,
 * inside one ViewPager that is driven by both a SlidingTabLayout and a styled ScrollIndicatorView.
 * The start page comes from the "string" intent extra, with page 1 as the default. The release
 * button opens ReleaseServiceActivity for result with request code 100 when the user's draftStatus
 * is set and not 3; otherwise it shows a dialog that leads to BusinessDetailActivity. The result
 * picks page 0 or page 4 and refreshes that fragment.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.MyPageAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.fragment.ServerFragment;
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

public class ServerListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Second tab strip for the same pager; its colours and bar are set in setUpColorBar and it is
     * bound through IndicatorViewPager in getData.
     */
    ScrollIndicatorView tabRank;
    protected ViewPager vp;
    protected SlidingTabLayout tab;
    private MyPageAdapter mAdapter;
    private ArrayList<Fragment> fragments;
    private List<String> mTab;
    /**
     * Start page index as a decimal string; null means page 1, and text that is not a whole number
     * makes Integer.parseInt throw.
     */
    private String intentTag = null;
    /**
     * Labels for the indicator strip; its length of 5 also sets the pager's offscreen limit.
     */
    private final String[] tabs = {"待审核", "已发布", "未审核通过", "已关闭", "草　稿"};

    @Override
    public void init() {
        setContentView(R.layout.activity_server_list);
        setTitleValue("服务能力");
        tabRank = findViewById(R.id.tab_rank);
        tab = (SlidingTabLayout) findViewById(R.id.tab);
        vp = (ViewPager) findViewById(R.id.vp);
        // Has to be read before getData, which uses it to pick the first page.
        intentTag  = (String) getIntentFrom("string");
        getData();
        aq.id(R.id.tv_mine_product).visibility(View.GONE);
        aq.id(R.id.btn_service_release).clicked(this);
    }

    private void getData() {
        mTab = new ArrayList<>();
        fragments = new ArrayList<>();
        // These padded labels feed MyPageAdapter and the SlidingTabLayout, while the tabs array
        // feeds the indicator strip; both lists are in the same order.
        mTab.add("　待审核　");
        mTab.add("　已发布　");
        mTab.add("未审核通过");
        mTab.add("　已关闭　");
        mTab.add("　草　稿　");
        // Each fragment's type equals its position in the list, so an index from the intent or
        // from onActivityResult reaches the fragment of that type.
        ServerFragment serverFragment0 = new ServerFragment();
        serverFragment0.setType(0);
        ServerFragment serverFragment1 = new ServerFragment();
        serverFragment1.setType(1);
        ServerFragment serverFragment2 = new ServerFragment();
        serverFragment2.setType(2);
        ServerFragment serverFragment3 = new ServerFragment();
        serverFragment3.setType(3);
        ServerFragment serverFragment4 = new ServerFragment();
        serverFragment4.setType(4);

        fragments.add(serverFragment0);
        fragments.add(serverFragment1);
        fragments.add(serverFragment2);
        fragments.add(serverFragment3);
        fragments.add(serverFragment4);

        // The same fragments list is handed to both this adapter and the indicator adapter, and
        // onActivityResult reads from it by index.
        mAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTab);
        vp.setAdapter(mAdapter);
        tab.setViewPager(vp);
        // A null intentTag selects page 1; any other value is parsed as the page index.
        if (this.intentTag == null) {
            vp.setCurrentItem(1);
        } else {
            vp.setCurrentItem(Integer.parseInt(intentTag));
        }

        setUpColorBar();
        // A limit of 5 with five pages means no page is destroyed when swiped away, so each
        // fragment stays in place for the refresh calls made in onActivityResult.
        vp.setOffscreenPageLimit(tabs.length);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(tabRank, vp);
        indicatorViewPager.setAdapter(new PageIndicatorAdapter(getSupportFragmentManager(), fragments, tabs));

        // The start page is set again here, after the indicator adapter is attached.
        vp.setCurrentItem(this.intentTag == null ? 1 : Integer.parseInt(intentTag));
    }

    private void setUpColorBar() {
        // Selected tab text is darker than unselected text; setSize(18, 14) also draws the
        // selected label larger.
        int selectColor = Color.parseColor("#333333");
        int deselectColor = Color.parseColor("#666666");

        OnTransitionTextListener textListener = new OnTransitionTextListener() {
            @Override
            public void onTransition(View view, int position, float selectPercent) {
                super.onTransition(view, position, selectPercent);
            }
        }.setColor(selectColor, deselectColor).setSize(18, 14);
        tabRank.setOnTransitionListener(textListener);

        // The bar is drawn at the bottom with a fixed 15dp by 3dp size; the tab sizes passed into
        // getWidth and getHeight are ignored.
        tabRank.setScrollBar(new DrawableBar(this, R.drawable.shape_radius100_406cf5, ScrollBar.Gravity.BOTTOM) {
            @Override
            public int getHeight(int tabHeight) {
                return DisplayUtil.dip2px(ServerListActivity.this, 3);
            }

            @Override
            public int getWidth(int tabWidth) {
                return DisplayUtil.dip2px(ServerListActivity.this, 15);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_service_release) {
            // A null draftStatus and a value of 3 both lead to the tip dialog; request code 100 is
            // the one onActivityResult checks.
            if (MyApplication.getInstance().getUserInfo().draftStatus != null && MyApplication.getInstance().getUserInfo().draftStatus != 3) {
                IntentManager.getInstance().setIntentTo(mContext, ReleaseServiceActivity.class, null, 100);
            } else {
                showTip();
            }
        }
    }

    /**
     * The dialog is 70% of the window width, so a 1080 px window gives 756 px, with a transparent
     * background and height wrapped to content.
     */
    public void showTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog bottomDialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = bottomDialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        bottomDialog.getWindow().setAttributes(params);
        bottomDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        TextView btn_commit = view.findViewById(R.id.btn_commit);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        tv_msg.setText("还未完善名片信息，是否立即完善");
        btn_commit.setText("立即完善");
        btn_commit.setOnClickListener(v -> {
            bottomDialog.dismiss();
            // Confirming closes the dialog and opens BusinessDetailActivity; cancelling only
            // closes it.
            BusinessDetailActivity.start(this);
        });
        btn_cancel.setOnClickListener(v -> {
            bottomDialog.dismiss();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Only request 100 with result data is handled; a type above 1 selects and refreshes
            // page 0, and any other type, including a missing extra that defaults to 0, selects
            // and refreshes page 4.
            if (requestCode == 100 && data != null) {
                int type = data.getIntExtra("type", 0);
                if (type > 1) {
                    vp.setCurrentItem(0);
                    ((ServerFragment)(fragments.get(0))).onRefresh();
                } else {
                    vp.setCurrentItem(4);
                    ((ServerFragment)(fragments.get(4))).onRefresh();
                }
            }
        }
    }
}
