/*
 * Shows a preview of the user's own service shop in a header and three tabs: a service list, the
 * shop description and appraisals. init starts the shop preview request and finds the views; when
 * the response succeeds, the callback stores info and buildData fills the header, the
 * qualification tags and the pager. Buttons that would act on the shop only refuse, except the
 * files button, which opens the archives screen once info has loaded.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.MyPageAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.ShopCardShowInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.fragment.MyServiceSummaryFragment;
import com.ralvador.app.pairing.old.fragment.ServiceAppraiseFragment;
import com.ralvador.app.pairing.old.fragment.ServiceListFragment;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyShopServiceDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shop data from the last successful response; it stays null until then, which the files click
     * checks.
     */
    private ShopCardShowInfo info;
    private ArrayList<Fragment> fragments;
    private MyPageAdapter mAdapter;
    protected SlidingTabLayout tab;
    protected ViewPager vp;
    private List<String> mTab;
    private RoundViewDelegate delegate;
    private RoundTextView roundTextView;

    @Override
    public void init() {
        setContentView(R.layout.activity_shop_detail);
        setTitleValue("预览");
        // The request starts before tab and vp are assigned below, so buildData depends on the
        // response arriving after init returns.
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
        HashMap<String, Object> map = new HashMap<>();

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // The dialog is closed before any check, so it closes on every failure path.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<ShopCardShowInfo> result = ECJSon2BeanUtils.toJsonBaseJSonResult(ShopCardShowInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    // Success depends only on the result code.
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        info = result.getData();
                        buildData();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.shop_info_preview, map, ajaxCallback);
    }

    private void buildData() {
        // The follow button is hidden, because the shop being shown is the user's own.
        aq.id(R.id.tv_follow).visibility(View.INVISIBLE);
        ImageLoadHelper.getInstance().loadImageWithCreateShow(aq.id(R.id.img_item_shop).getImageView(), info.coverImage);
        aq.id(R.id.tv_shop_name).text(info.shopName);
        aq.id(R.id.tv_shop_area).text(info.provinceName + "·" + info.cityName);
        // Run time is set only when it is non-null and above 0, so 0 or null leaves the layout's
        // default.
        if (info.runTime != null && info.runTime > 0) {
            aq.id(R.id.tv_run_time).text(info.runTime + "");
        }
        // The shared count views show service figures in this screen: service count, sign-ups,
        // praise rate with a percent sign, and shop score.
        aq.id(R.id.tv_count_requirement).text(info.serviceTimes + "");
        aq.id(R.id.tv_count_signup).text(info.signupTimes + "");
        aq.id(R.id.tv_count_service).text(info.praiseRate + "%");
        aq.id(R.id.tv_count_accept).text(info.shopScore + "");

        if (info.shopLabels != null && !info.shopLabels.isEmpty()) {
            aq.id(R.id.tv_item_area).text(info.shopLabels.get(0));
        }
        // The first qualification name fills tv_item_type. tv_item_type1 only has its visibility
        // changed: it is shown when there are two or more names and gone when there is one. A null
        // or empty list changes neither view.
        if (info.serviceQualificationNames != null && !info.serviceQualificationNames.isEmpty()) {
            aq.id(R.id.tv_item_type).text(info.serviceQualificationNames.get(0)).visibility(View.VISIBLE);
            if (info.serviceQualificationNames.size() > 1) {
                aq.id(R.id.tv_item_type1).visibility(View.VISIBLE);
            } else {
                aq.id(R.id.tv_item_type1).visibility(View.GONE);
            }

        }
        // Tab titles and fragments must stay in the same order, because the adapter pairs them by
        // index.
        mTab = new ArrayList<>();
        fragments = new ArrayList<>();
        mTab.add("服务项目");
        mTab.add("服务商介绍");
        mTab.add("服务评价");

        ServiceListFragment frContent = new ServiceListFragment();
        frContent.setShopId(info.shopId);
        frContent.setClick(false);
        MyServiceSummaryFragment frAsk = new MyServiceSummaryFragment();
        frAsk.setShopDesc(info.shopDesc);
        frAsk.setShopImages(info.shopImages);
        // The appraise tab needs both the shop id and the appraise label from the response.
        ServiceAppraiseFragment frServie = new ServiceAppraiseFragment();
        frServie.setShopId(info.shopId);
        frServie.setAppraiseLabel(info.appraiseLabel);

        fragments.add(frContent);
        fragments.add(frAsk);
        fragments.add(frServie);
        mAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTab);
        vp.setAdapter(mAdapter);
        tab.setViewPager(vp);
        vp.setCurrentItem(0);
        // A limit of 3 covers all three pages, so no fragment is recreated while swiping.
        vp.setOffscreenPageLimit(3);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_follow) {
            showMsg("不能关注自己");
        } else if (v.getId() == R.id.btn_save) {
            showMsg("不能给自己发送消息");
        } else if (v.getId() == R.id.btn_release) {
            showMsg("不能跟自己签约");
        } else if (v.getId() == R.id.tv_files && info != null) {
            IntentManager.getInstance().setIntentTo(mContext, ArchivesActivity.class, info.shopId);
        }
    }
}
