/*
 * Shows a progress record, taken from the launching intent or fetched from the server, as one of
 * two panels: a rejection panel with its reason and a button to start a new application, or an
 * in-progress panel whose tap loads and opens a step list. init wires the views and then either
 * requests the record or builds straight away, and buildData runs only once parkProgressInfo is
 * set. Three fixed fragments sit in a pager that cannot be swiped, so the radio group alone picks
 * the page.
 */
package com.ralvador.app.pairing.activity;

import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.MyFragmentPagerAdapter;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.bean.ParkProgressInfo;
import com.ralvador.app.pairing.bean.ParkStepNameInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.fragment.ParkDetail1Fragment;
import com.ralvador.app.pairing.fragment.ParkDetail2Fragment;
import com.ralvador.app.pairing.fragment.ParkDetail3Fragment;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.CustomViewPager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ParkDetailActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRadioGroup;
    private CustomViewPager mPager;

    /**
     * Set from the intent extra "info" in init, or later from the query-progress response;
     * buildData and the rejection click read it.
     */
    private ParkProgressInfo parkProgressInfo;

    @Override
    public void init() {
        setContentView(R.layout.activity_park_service_detail);
        setTitleValue("入驻详情");

        // A null extra is the signal to load the record over the network instead.
        parkProgressInfo = (ParkProgressInfo) getIntentFrom("info");

        mRadioGroup = (RadioGroup) findViewById(R.id.rg_park);
        mRadioGroup.setOnCheckedChangeListener(this);
        // The views must be found before buildData runs, because buildData sets the pager's
        // adapter and both click targets' visibility.
        mPager = (CustomViewPager) findViewById(R.id.viewpager);
        aq.id(R.id.la_park_audit_ing).clicked(this);
        aq.id(R.id.la_park_audit_no).clicked(this);
        if (parkProgressInfo == null) {
            parkProgress();
        } else {
            buildData();
        }
    }

    private void parkProgress() {

        showProgressDialog();

        // The request sends no parameters.
        HashMap<String, Object> maps = new HashMap<>();

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                // The dialog is closed first, so every path below, including the silent return on
                // an unparsable reply, leaves no spinner behind.
                dismissProgressDialog();

                if (object != null) {//解析数据
                    BaseJSonResult json = ECJSon2BeanUtils
                            .toJsonBaseJSonResult(ParkProgressInfo.class, StringUtils.toString(object));
                    // An unparsable reply ends here without any message to the user.
                    if (json == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(json.getResult())) {//请求成功

                        // The record is stored before buildData, which reads it at once.
                        parkProgressInfo = (ParkProgressInfo) json.getData();

                        buildData();

                    } else {
                        showMsg(json.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        // Runs asynchronously; buildData runs only from the callback, after a successful reply.
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/park/query-progress", maps, cb);
    }

    private ArrayList<Fragment> fragments;  //Fragment集合
    private ParkDetail1Fragment parkDetail1Fragment;
    private ParkDetail2Fragment parkDetail2Fragment;
    private ParkDetail3Fragment parkDetail3Fragment;


    private void buildData() {

        // Status 2 selects the rejection panel; every other status shows the in-progress panel
        // labelled with stepName. Only in this branch does btn_next get its click listener.
        if (parkProgressInfo.status == 2) {
            aq.id(R.id.la_park_audit_ing).visibility(View.GONE);
            aq.id(R.id.la_park_audit_no).visibility(View.VISIBLE);
            aq.id(R.id.btn_next).visibility(View.VISIBLE).clicked(this);
        } else {
            aq.id(R.id.la_park_audit_ing).visibility(View.VISIBLE);
            aq.id(R.id.la_park_audit_no).visibility(View.GONE);
            aq.id(R.id.tv_park_status).text(parkProgressInfo.stepName);
        }

        // Each call builds a fresh fragment list and adapter in place of any earlier ones.
        fragments = new ArrayList<>();
        parkDetail1Fragment = new ParkDetail1Fragment();
        parkDetail2Fragment = new ParkDetail2Fragment();
        parkDetail3Fragment = new ParkDetail3Fragment();
        fragments.add(parkDetail1Fragment);
        fragments.add(parkDetail2Fragment);
        fragments.add(parkDetail3Fragment);
        MyFragmentPagerAdapter mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mPager.setAdapter(mAdapter);
        // Swiping is turned off, so the page changes only through onCheckedChanged.
        mPager.setPagingEnabled(false);
        mPager.setCurrentItem(0);
        // With three pages, a limit of 3 keeps all of them alive at once, so switching tabs does
        // not rebuild a fragment.
        mPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.la_park_audit_ing) {//进度
            stepName();
        } else if (v.getId() == R.id.la_park_audit_no) {//失败原因
            // Shows the reason text held on the loaded record.
            showAuditFailed(parkProgressInfo.reason);
        } else if (v.getId() == R.id.btn_next) {//入驻申请
            // Reached only after a status-2 record, since btn_next gets its listener nowhere else.
            IntentManager.getInstance().setIntentTo(mContext, ParkEdit1Activity.class);
        }
    }

    private void stepName() {

        // Same flow as parkProgress, but the reply is parsed as a list of step names.
        showProgressDialog();

        HashMap<String, Object> maps = new HashMap<>();

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                dismissProgressDialog();

                if (object != null) {//解析数据
                    BaseJSonResult json = ECJSon2BeanUtils
                            .toJsonArrayBaseJSonResult(new TypeToken<Collection<ParkStepNameInfo>>() {
                            }, StringUtils.toString(object));
                    if (json == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(json.getResult())) {//请求成功
                        // The parsed step list is handed unchanged to ParkProgressActivity; this
                        // activity keeps no copy.
                        List<ParkStepNameInfo> list = (List<ParkStepNameInfo>) json.getData();
                        IntentManager.getInstance().setIntentTo(mContext, ParkProgressActivity.class, list);
                    } else {
                        showMsg(json.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/park/stepName", maps, cb);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the three radio buttons to pages 0, 1 and 2 in order; any other id leaves the page
        // as it is.
        if (checkedId == R.id.rb_park_1) {
            mPager.setCurrentItem(0);

        } else if (checkedId == R.id.rb_park_2) {
            mPager.setCurrentItem(1);
        } else if (checkedId == R.id.rb_park_3) {
            mPager.setCurrentItem(2);
        }
    }


}
