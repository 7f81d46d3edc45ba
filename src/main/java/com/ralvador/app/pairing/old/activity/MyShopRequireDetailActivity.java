/*
 * Shows a preview of the user's own shop, fetched from the shop preview endpoint. The data is
 * shown in a header and in two tabs, a require list and a shop description. init starts the
 * request and finds the views; when the response succeeds, getData's callback stores info and
 * calls buildData, which fills the header and builds the pager. Buttons that would act on the shop
 * only show a refusal message, because the shop being shown is the user's own.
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
import com.ralvador.app.pairing.old.fragment.RequireListFragment;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Extends BaseActivity and handles clicks on the header buttons.
 */
public class MyShopRequireDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shop data from the last successful response; it stays null until then.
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
        setContentView(R.layout.activity_shop_detail_service);
        setTitleValue("预览");
        // The request starts before tab and vp are found below, so buildData depends on the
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
        // No parameters are added, so the request sends an empty map.
        HashMap<String, Object> map = new HashMap<>();

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // The progress dialog is dismissed first, so it also closes on every failure path.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<ShopCardShowInfo> result = ECJSon2BeanUtils.toJsonBaseJSonResult(ShopCardShowInfo.class, StringUtils.toString(object));
                    // If the response cannot be parsed, the method returns without showing any
                    // message.
                    if (result == null) {
                        return;
                    }
                    // Only the result code is checked here; the succeed flag is not read.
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
        // The follow button is hidden, because a user cannot follow their own shop.
        aq.id(R.id.tv_follow).visibility(View.INVISIBLE);
        ImageLoadHelper.getInstance().loadImageWithCreateShow(aq.id(R.id.img_item_shop).getImageView(), info.coverImage);
        aq.id(R.id.tv_shop_name).text(info.shopName);
        // The area is shown as the province name, a middle dot, then the city name.
        aq.id(R.id.tv_shop_area).text(info.provinceName + "·" + info.cityName);
        // Run time is shown only when it is present and positive, so null or 0 leaves the layout's
        // default text.
        if (info.runTime != null && info.runTime > 0) {
            aq.id(R.id.tv_run_time).text(info.runTime + "");
        }
        aq.id(R.id.tv_count_requirement).text(info.requireTimes + "");
        aq.id(R.id.tv_count_signup).text(info.signupTimes + "");
        aq.id(R.id.tv_count_service).text(info.serviceTimes + "次");
        aq.id(R.id.tv_count_accept).text(info.acceptTimes + "");

        // Only the first label is shown, and an empty or null label list leaves the field
        // untouched.
        if (info.shopLabels != null && !info.shopLabels.isEmpty()) {
            aq.id(R.id.tv_item_area).text(info.shopLabels.get(0));
        }
        // Tab titles and fragments are matched by index, so both lists must be added to in the
        // same order.
        mTab = new ArrayList<>();
        fragments = new ArrayList<>();
        mTab.add("招商信息");
        mTab.add("企业介绍");

        RequireListFragment frContent = new RequireListFragment();
        frContent.setShopId(info.shopId);
        // The require list is built with clicks turned off for this preview.
        frContent.setClick(false);
        MyServiceSummaryFragment frAsk = new MyServiceSummaryFragment();
        frAsk.setShopDesc(info.shopDesc);
        frAsk.setShopImages(info.shopImages);

        fragments.add(frContent);
        fragments.add(frAsk);
        mAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTab);
        vp.setAdapter(mAdapter);
        tab.setViewPager(vp);
        vp.setCurrentItem(0);
        // With a limit of 3 and only two pages, both fragments are kept alive while the user
        // swipes between them.
        vp.setOffscreenPageLimit(3);
    }

    @Override
    public void onClick(View v) {
        // Each branch only shows a message refusing an action on the user's own shop. A tap on
        // tv_files matches none of the branches and does nothing.
        if (v.getId() == R.id.tv_follow) {
            showMsg("不能关注自己");
        } else if (v.getId() == R.id.btn_save) {
            showMsg("不能给自己发送消息");
        } else if (v.getId() == R.id.btn_release) {
            showMsg("不能跟自己签约");
        }
    }
}
