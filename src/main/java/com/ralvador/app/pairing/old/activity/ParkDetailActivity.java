/*
 * Shows the state of a park entry application above three fixed tabs of detail fragments. init
 * uses a ParkProgressInfo passed under "info" when there is one, or else fetches it from
 * Api.park_progress; buildData then switches between the in-review and rejected panels and builds
 * the pager. In the rejected state a next button opens ParkEdit1Activity. Tapping the in-review
 * panel fetches the step names and opens ParkProgressActivity with them, and tapping the rejected
 * panel shows the stored reason. The radio group drives the pager, whose swiping is turned off.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.MyFragmentPagerAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.ParkProgressInfo;
import com.ralvador.app.pairing.old.bean.ParkStepNameInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.fragment.ParkDetail1Fragment;
import com.ralvador.app.pairing.old.fragment.ParkDetail2Fragment;
import com.ralvador.app.pairing.old.fragment.ParkDetail3Fragment;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.CustomViewPager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 入驻详情
 */
public class ParkDetailActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Created in buildData in this order, which fixes their pager positions at 0, 1 and 2.
     */
    private ParkDetail1Fragment parkDetail1Fragment;
    private ParkDetail2Fragment parkDetail2Fragment;
    private ParkDetail3Fragment parkDetail3Fragment;
    private RadioGroup mRadioGroup;
    private CustomViewPager mPager;//页卡内容
    private ArrayList<Fragment> fragments; // 一个tab页面对应一个Fragment
    /**
     * Either taken from the intent or filled by parkProgress. buildData and the rejected-panel
     * click both read it, so neither may run while it is null.
     */
    private ParkProgressInfo parkProgressInfo;

    @Override
    public void init() {

        this.setContentView(R.layout.activity_park_service_detail);
        this.setTitleValue("入驻详情");

        parkProgressInfo = (ParkProgressInfo) getIntentFrom("info");

        mRadioGroup = (RadioGroup) findViewById(R.id.rg_park);
        // Listeners are attached before the data arrives, but the pager gets its adapter only in
        // buildData.
        mRadioGroup.setOnCheckedChangeListener(this);
        mPager = (CustomViewPager) findViewById(R.id.viewpager);
        aq.id(R.id.la_park_audit_ing).clicked(this);
        aq.id(R.id.la_park_audit_no).clicked(this);

        // Skips the network call when the caller already supplied the progress record.
        if (parkProgressInfo == null) {
            parkProgress();
        } else {
            buildData();
        }


    }

    private void parkProgress() {
        this.showProgressDialog();
        HashMap<String, Object> map = new HashMap<String, Object>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ParkProgressInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    // Only the result code is checked; the succeed flag is not looked at here.
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        parkProgressInfo = (ParkProgressInfo) result.getData();
                        buildData();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.park_progress, map, callback);


    }


    private void buildData() {


        // Status 2 shows the rejected panel and the next button. Every other status, including
        // unknown ones, shows the in-review panel with stepName.
        if (parkProgressInfo.status == 2) {
            aq.id(R.id.la_park_audit_ing).visibility(View.GONE);
            aq.id(R.id.la_park_audit_no).visibility(View.VISIBLE);

            // The click listener is attached only in this branch, so btn_next reacts only in the
            // rejected state.
            aq.id(R.id.btn_next).visibility(View.VISIBLE).clicked(this);
        } else {
            aq.id(R.id.la_park_audit_ing).visibility(View.VISIBLE);
            aq.id(R.id.la_park_audit_no).visibility(View.GONE);
            aq.id(R.id.tv_park_status).text(parkProgressInfo.stepName);
        }


        // A fresh list and a fresh set of fragments are built on each call.
        fragments = new ArrayList<>();
        parkDetail1Fragment = new ParkDetail1Fragment();
        parkDetail2Fragment = new ParkDetail2Fragment();
        parkDetail3Fragment = new ParkDetail3Fragment();
        fragments.add(parkDetail1Fragment);
        fragments.add(parkDetail2Fragment);
        fragments.add(parkDetail3Fragment);

        MyFragmentPagerAdapter mFragmentAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mPager.setAdapter(mFragmentAdapter);
        // With swiping disabled, pages change only through onCheckedChanged.
        mPager.setPagingEnabled(false);
        mPager.setCurrentItem(0);//设置当前显示标签页为0
        // A limit of 3 covers all three pages, so every fragment is kept instead of being rebuilt
        // when the tab changes.
        mPager.setOffscreenPageLimit(3);//设置界面缓存数;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.la_park_audit_ing) {
            stepName();
        } else if (v.getId() == R.id.la_park_audit_no) {
            showAuditFailed(parkProgressInfo.reason);
        } else if (v.getId() == R.id.btn_next) {
            IntentManager.getInstance().setIntentTo(mContext, ParkEdit1Activity.class);
        }
    }


    private void stepName() {
        this.showProgressDialog();
        HashMap<String, Object> map = new HashMap<String, Object>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // Parsed as a collection of ParkStepNameInfo through a TypeToken so the
                    // element type survives erasure.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ParkStepNameInfo>>() {
                    }, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        List<ParkStepNameInfo> list = (List<ParkStepNameInfo>) result.getData();
                        // The whole list is handed to ParkProgressActivity, and nothing is stored
                        // on this screen.
                        IntentManager.getInstance().setIntentTo(mContext, ParkProgressActivity.class, list);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.step_name, map, callback);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps rb_park_1, rb_park_2 and rb_park_3 to pages 0, 1 and 2 in the order the fragments
        // were added; other ids are ignored.
        if (checkedId == R.id.rb_park_1) {
            mPager.setCurrentItem(0);
        } else if (checkedId == R.id.rb_park_2) {
            mPager.setCurrentItem(1);
        } else if (checkedId == R.id.rb_park_3) {
            mPager.setCurrentItem(2);
        }
    }

}
