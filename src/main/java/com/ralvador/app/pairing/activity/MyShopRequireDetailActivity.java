/*
 * Previews the current user's own shop from one request to the preview endpoint. The callback
 * stores the response in info, and buildData fills the header fields. buildData also builds two
 * pager pages: a non-clickable requirement list for the shop, and a summary with its description
 * and images. The follow, save and release clicks only show a fixed message and send no request.
 */
package com.ralvador.app.pairing.activity;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.MyPageAdapter;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.bean.ShopCardShowInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.fragment.MyServiceSummaryFragment;
import com.ralvador.app.pairing.fragment.RequireListFragment;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Description: 我的预览我的店铺
 */
public class MyShopRequireDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by the getData callback just before buildData reads it, and null until then.
     */
    private ShopCardShowInfo info;

    private MyPageAdapter mAdapter;
    private List<String> mTab;
    private ArrayList<Fragment> fragments;
    protected SlidingTabLayout tab;
    protected ViewPager vp;
    private RoundTextView roundTextView;
    private RoundViewDelegate delegate;

    @Override
    public void init() {

        setContentView(R.layout.activity_shop_detail_service);
        setTitleValue("预览");
        getData();

        tab = (SlidingTabLayout) findViewById(R.id.tab);
        vp = (ViewPager) findViewById(R.id.vp);
        aq.id(R.id.tv_follow).clicked(this);
        aq.id(R.id.tv_files).clicked(this);
        aq.id(R.id.btn_save).clicked(this);
        aq.id(R.id.btn_release).clicked(this);
        roundTextView = findViewById(R.id.tv_follow);
        delegate = roundTextView.getDelegate();
    }

    private void getData() {
        showProgressDialog();
        final HashMap<String, Object> param = new HashMap<>();
        final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<ShopCardShowInfo> baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ShopCardShowInfo.class, StringUtils.toString(json));
                    if (baseJSonResult == null) {
                        return;
                    }
                    // Success is judged by the result code alone here. The data then replaces info
                    // and the page is built from it.
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())) {
                        info = baseJSonResult.getData();
                        buildData();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/shop/info-preview/get", param, cb);
    }

    private void buildData() {
        // INVISIBLE rather than GONE hides the follow button in the preview while keeping its
        // space in the layout.
        aq.id(R.id.tv_follow).visibility(View.INVISIBLE);
        ImageLoadHelper.getInstance().loadImageWithCreateShow(aq.id(R.id.img_item_shop).getImageView(), info.coverImage);
        aq.id(R.id.tv_shop_name).text(info.shopName);
        aq.id(R.id.tv_shop_area).text(info.provinceName + "·" + info.cityName);
        // Run time is written only when it is present and positive. Otherwise the layout's own
        // text stays.
        if (info.runTime != null && info.runTime > 0) {
            aq.id(R.id.tv_run_time).text(info.runTime + "");
        }
        // Each count is joined with an empty string so the view gets text, and the int is not
        // taken as a string resource id.
        aq.id(R.id.tv_count_requirement).text(info.requireTimes + "");
        aq.id(R.id.tv_count_signup).text(info.signupTimes + "");
        aq.id(R.id.tv_count_service).text(info.serviceTimes + "次");
        aq.id(R.id.tv_count_accept).text(info.acceptTimes + "");
        // Only the first label is shown, and only when the list is non-null and non-empty.
        if (info.shopLabels != null && !info.shopLabels.isEmpty()) {
            aq.id(R.id.tv_item_area).text(info.shopLabels.get(0));
        }
        mTab = new ArrayList<>();
        // The lists are created fresh here, so each call builds a new pair of pages instead of
        // adding to old ones.
        fragments = new ArrayList<>();
        mTab.add("招商信息");
        mTab.add("企业介绍");
        RequireListFragment requireListFragment = new RequireListFragment();
        requireListFragment.setShopId(info.shopId);
        requireListFragment.setClick(false);
        MyServiceSummaryFragment summaryFragment = new MyServiceSummaryFragment();
        summaryFragment.setShopDesc(info.shopDesc);
        summaryFragment.setShopImages(info.shopImages);
        fragments.add(requireListFragment);
        fragments.add(summaryFragment);
        mAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTab);
        vp.setAdapter(mAdapter);
        tab.setViewPager(vp);
        vp.setCurrentItem(0);
        // A limit of 3 exceeds the two pages, so both fragments stay alive while the user switches
        // tabs.
        vp.setOffscreenPageLimit(3);
    }

    @Override
    public void onClick(View v) {
        // Each handled button only shows a fixed message. No request is sent from here.
        if (v.getId() == R.id.tv_follow) {
            showMsg("不能关注自己");
        } else if (v.getId() == R.id.btn_save) {
            showMsg("不能给自己留言");
        } else if (v.getId() == R.id.btn_release) {
            showMsg("不能跟自己签约");
        }
    }
}
