/*
 * Shows the user's requirement postings in four pager tabs and lets the user start a new posting.
 * Each tab is a RequireFragment whose type runs from 0 to 3. init builds the pager through getData
 * and picks the start tab from the "string" extra. The release button either opens the profile
 * prompt from showTip or starts ReleaseRequireActivity with request code 100. onActivityResult
 * matches that code, then jumps to and refreshes the tab named by the returned "type".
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
import com.ralvador.app.pairing.fragment.RequireFragment;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class RequireListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab titles; index i must line up with fragments index i, since both lists go to
     * MyPageAdapter together.
     */
    private List<String> mTab;
    protected  SlidingTabLayout tab;
    protected ViewPager vp;
    private MyPageAdapter mAdapter;
    private ArrayList<Fragment> fragments;
    /**
     * Start tab index as a decimal string read from the "string" extra; null means the pager opens
     * on tab 1.
     */
    private String intentTag = null;
    @Override
    public void init() {
        setContentView(R.layout.activity_server_list);
        setTitleValue("我的需求");
        setRightText("我的产品");
        tab = findViewById(R.id.tab);
        vp = (ViewPager) findViewById(R.id.vp);
        intentTag= (String) getIntentFrom("string");
        aq.id(R.id.tv_mine_product).clicked(this);
        // getData must run after vp and tab are found and intentTag is read, since it binds the
        // pager and chooses the start page from them.
        getData();
        aq.id(R.id.btn_service_release).text("发布招商需求").clicked(this);

    }

    @Override
    public void onAction(View v) {
        super.onAction(v);
        // Opens the product list when the title bar's content_right_img view is tapped; other ids
        // are left to the base class.
        if (v.getId() == R.id.content_right_img) {
            IntentManager.getInstance().setIntentTo(mContext,ProductListActivity.class);
        }
    }

    private void getData() {
        mTab = new ArrayList<String>();
        fragments = new ArrayList<Fragment>();
        mTab.add("　待审核　");
        mTab.add("　已发布　");
        mTab.add("未审核通过");
        mTab.add("　已关闭　");
        RequireFragment requireFragment1 = new RequireFragment();
        // Each fragment's type equals its tab index, so onActivityResult can use a returned type
        // directly as the page index.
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
        mAdapter = new MyPageAdapter(getSupportFragmentManager(),
                fragments,
                mTab);
        vp.setAdapter(mAdapter);
        tab.setViewPager(vp);
        // A non-numeric tag makes Integer.parseInt throw NumberFormatException; for example "2"
        // opens the third tab.
        if(intentTag==null)
            vp.setCurrentItem(1);
        else
            vp.setCurrentItem(Integer.parseInt(intentTag));
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_service_release) {
            // Posting is blocked while draftStatus is null or 3, and the user is offered the
            // profile screen instead.
            if (MyApplication.getInstance().userInfo.draftStatus == null || MyApplication.getInstance().userInfo.draftStatus==3) {
                showTip();
            }else{
                // Request code 100 is what onActivityResult matches to refresh a tab after the
                // release screen returns.
                IntentManager.getInstance().setIntentTo(mContext, ReleaseRequireActivity.class,null,100);
            }

        }else if(v.getId() == R.id.tv_mine_product){
            IntentManager.getInstance().setIntentTo(mContext,ProductListActivity.class);
        }
    }

    public void showTip(){
        View loadingView = LayoutInflater.from(this ).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, loadingView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Dialog width is 70% of the window width with integer division; for example 1080 px gives
        // 756.
        params.width =  DensityUtil.getWindowWidth(this)*7/10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        // A transparent window background means only the inflated tip layout is drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = (TextView) loadingView.findViewById(R.id.tv_msg);
        TextView btn_commit = (TextView) loadingView.findViewById(R.id.btn_commit);
        TextView btn_cancel = (TextView) loadingView.findViewById(R.id.btn_cancel);
        tv_msg.setText("还未完善名片信息，是否立即完善");
        btn_commit.setText("立即完善");
        btn_commit.setOnClickListener(v -> {dialog.dismiss();
        IntentManager.getInstance().setIntentTo(mContext, ShopDetailInfoActivity.class);
        });
        btn_cancel.setOnClickListener(v ->dialog.dismiss());
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 100 that carries data is handled; a missing "type" extra
        // defaults to tab 0.
        if (resultCode == Activity.RESULT_OK && requestCode == 100 && data!=null) {
            int type=data.getIntExtra("type",0);
            vp.setCurrentItem(type);
            // type must be 0 to 3, or fragments.get throws IndexOutOfBoundsException; the
            // fragment's ptrlList must already exist for autoRefresh.
            RequireFragment requireFragment=(RequireFragment) fragments.get(type);
            requireFragment.ptrlList.autoRefresh();
        }
    }
}
