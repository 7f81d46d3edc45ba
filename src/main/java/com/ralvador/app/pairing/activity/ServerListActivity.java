/*
 * Shows the user's service postings in five pager tabs and lets the user post a new one. Each tab
 * is a ServerFragment whose type runs from 0 to 4. init reads the start tab, builds the pager
 * through getData and wires the release button. That button either shows the profile prompt or
 * starts ReleaseServiceActivity with request code 100. onActivityResult maps the returned "type"
 * to a tab instead of using it as an index.
 */
package com.ralvador.app.pairing.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.MyPageAdapter;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.fragment.ServerFragment;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class ServerListActivity extends BaseActivity implements View.OnClickListener {
    private List<String> mTab;
    protected SlidingTabLayout tab;
    protected ViewPager vp;
    private MyPageAdapter mAdapter;
    private ArrayList<Fragment> fragments;
    /**
     * Start tab as a decimal string read from the "string" extra; null opens tab 1.
     */
    private String intentTag = null;

    @Override
    public void init() {
        setContentView(R.layout.activity_server_list);
        setTitleValue("服务能力");
        tab = findViewById(R.id.tab);
        vp = (ViewPager) findViewById(R.id.vp);
        intentTag = (String) getIntentFrom("string");
        getData();
        // This screen shares activity_server_list with the requirement list, so the product link
        // is hidden here.
        aq.id(R.id.tv_mine_product).visibility(View.GONE);
        aq.id(R.id.btn_service_release).clicked(this);
    }

    private void getData() {
        mTab = new ArrayList<String>();
        fragments = new ArrayList<Fragment>();
        mTab.add("　待审核　");
        mTab.add("　已发布　");
        mTab.add("未审核通过");
        mTab.add("　已关闭　");
        // The fifth title pairs with the type 4 fragment; titles and fragments must keep the same
        // length and order.
        mTab.add("　草　稿　");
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
        mAdapter = new MyPageAdapter(getSupportFragmentManager(),
                fragments,
                mTab);
        vp.setAdapter(mAdapter);
        tab.setViewPager(vp);
        // A numeric tag must be 0 to 4, and non-numeric text makes parseInt throw
        // NumberFormatException.
        if (intentTag == null)
            vp.setCurrentItem(1);
        else
            vp.setCurrentItem(Integer.parseInt(intentTag));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_service_release) {
            // A draftStatus of null or 3 blocks posting and offers the profile screen instead.
            if(MyApplication.getInstance().userInfo.draftStatus==null||MyApplication.getInstance().userInfo.draftStatus==3)
                showTip();
            else
                IntentManager.getInstance().setIntentTo(mContext, ReleaseServiceActivity.class, null, 100);
        }
    }

    public void showTip() {
        View loadingView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, loadingView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Dialog width is 70% of the window width with integer division; for example 720 px gives
        // 504.
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = (TextView) loadingView.findViewById(R.id.tv_msg);
        TextView btn_commit = (TextView) loadingView.findViewById(R.id.btn_commit);
        TextView btn_cancel = (TextView) loadingView.findViewById(R.id.btn_cancel);
        tv_msg.setText("还未完善名片信息，是否立即完善");
        btn_commit.setText("立即完善");
        // The dialog is dismissed before navigating, so it does not remain over the profile
        // screen.
        btn_commit.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ShopDetailInfoActivity.class);
        });
        btn_cancel.setOnClickListener(v -> dialog.dismiss());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 100 && data != null) {
            int type = data.getIntExtra("type", 0);
            // A returned type above 1 selects and refreshes tab 0, while type 0, type 1 or a
            // missing extra (default 0) selects and refreshes tab 4; for example type 2 goes to
            // tab 0.
            if (type > 1) {
                vp.setCurrentItem(0);
                ServerFragment serverFragment = (ServerFragment) fragments.get(0);
                serverFragment.onRefresh();
            }else{
                vp.setCurrentItem(4);
                ServerFragment serverFragment = (ServerFragment) fragments.get(4);
                serverFragment.onRefresh();
            }
        }
    }
}
