/*
 * Shows a shop's detail page. init reads the shop and requirement ids from the launching intent
 * and requests the shop detail, and the response fills the header, the follow button and a
 * two-page tab pager. The follow, message and contract buttons each need a logged-in user and
 * loaded detail. Message and contract then resolve a requirement id, pass review and draft checks,
 * and call their endpoint. The dialogs all use one tip layout: confirm navigates and cancel
 * dismisses. info and requirementId are shared between the response callbacks and the click
 * handlers.
 */
package com.ralvador.app.pairing.activity;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.MyPageAdapter;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.ApplyInfo;
import com.ralvador.app.pairing.bean.IntentInfo;
import com.ralvador.app.pairing.bean.RequireInterestInfo;
import com.ralvador.app.pairing.bean.ServiceFollowInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.fragment.RequireListFragment;
import com.ralvador.app.pairing.fragment.ServiceSummaryFragment;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.ResUtils;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShopServiceDetailActivity extends BaseActivity implements View.OnClickListener{
    protected SlidingTabLayout tab;
    protected ViewPager vp;
    private List<String> mTab;
    private ArrayList<Fragment> fragments;

    /**
     * Ids come from the IntentInfo passed under "info". requirementId may be 0 on entry, and is
     * then filled from the requirement list page on the first message or contract click.
     */
    private Integer shopId;
    private Integer requirementId;

    /**
     * Shop detail from the last successful detail response. It stays null until then, and each
     * click handler that needs it returns early while it is null.
     */
    private ServiceFollowInfo info;
    private RoundTextView roundTextView;
    /**
     * Outline delegate of the follow button, kept so buildTextView can recolour the stroke
     * together with the text.
     */
    private RoundViewDelegate delegate;
    private MyPageAdapter mAdapter;

    @Override
    public void init() {
        setContentView(R.layout.activity_shop_detail_service);
        setTitleValue("详情");
        setRightShare();

        // The cast expects the caller to have put an IntentInfo under "info". The ids are copied
        // before getData so the request map carries the shop id.
        IntentInfo intentInfo = (IntentInfo) getIntentFrom("info");
        shopId = intentInfo.shopId;
        requirementId = intentInfo.requirementId;

        // getData only sends the request. buildData runs from the response callback and uses tab,
        // vp, roundTextView and delegate, so the lookups below must be bound before a response is
        // handled.
        getData();
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        aq.id(R.id.tv_follow).clicked(this);
        aq.id(R.id.tv_files).clicked(this);
        aq.id(R.id.btn_save).clicked(this);
        aq.id(R.id.btn_release).clicked(this);
        roundTextView = findViewById(R.id.tv_follow);
        delegate = roundTextView.getDelegate();

    }

    @Override
    public void onAction(View v) {
        super.onAction(v);
        // Share icon in the title bar. It is ignored until the detail has loaded, because the
        // share call reads the shop name and id from info.
        if (v.getId() == R.id.content_right_img && info != null){
            getShare(6,
                    info.shopName,
                    info.shopId);
        }
    }

    /**
     * Dialog for a shop whose card is not yet reviewed: confirm dismisses and opens
     * ShopDetailInfoActivity, cancel only dismisses.
     */
    public void showTip2(){
        View view = LayoutInflater.from(ShopServiceDetailActivity.this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(ShopServiceDetailActivity.this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width is 70% of the window, multiplied before the integer division; for example, a 1080
        // px window gives 1080 * 7 / 10 = 756 px. Height wraps the content.
        params.width = DensityUtil.getWindowWidth(ShopServiceDetailActivity.this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        // A transparent window background means only the inflated tip layout is drawn, without the
        // default dialog frame behind it.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = view.findViewById(R.id.tv_msg);
        TextView comfirm = view.findViewById(R.id.btn_commit);
        TextView cancel = view.findViewById(R.id.btn_cancel);

        msg.setText("商家名片信息还未审核");
        comfirm.setText("继续浏览");
        cancel.setText("返回");
        comfirm.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext,ShopDetailInfoActivity.class);
        });
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * Fetches the shop detail by shopId. A null JSON object shows the network message, and a
     * result that fails to parse is dropped with no message. Success stores info and builds the
     * page; any other result shows the server's info text.
     */
    private void getData(){
        showProgressDialog();
        Map<String,Object> params = new HashMap<>();
        params.put("shopId", shopId);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult jResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ServiceFollowInfo.class,
                            StringUtils.toString(object));
                    if(jResult == null) {
                        return;
                    }
                    // Both checks must pass: a SUCCESS code with the succeed flag false still
                    // takes the error branch.
                    if (ResultCode.SUCCESS.equals(jResult.getResult()) && jResult.getSucceed() == true) {
                        info = (ServiceFollowInfo) jResult.getData();
                        buildData();
                    } else {
                        showMsg(jResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/shop/detail",params, cb);
    }

    /**
     * Login prompt used by the guarded buttons: confirm opens LoginActivity with the extra "1" and
     * code 100, cancel keeps the user on this page.
     */
    public void showLoginTip() {
        final View view = LayoutInflater.from(ShopServiceDetailActivity.this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(ShopServiceDetailActivity.this,view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(ShopServiceDetailActivity.this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = view.findViewById(R.id.tv_msg);
        TextView comfirm = view.findViewById(R.id.btn_commit);
        TextView cancel = view.findViewById(R.id.btn_cancel);
        msg.setText("该功能仅登录用户可使用");
        comfirm.setText("前往登录");
        cancel.setText("继续浏览");
        comfirm.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext,LoginActivity.class,"1", 100);
        });
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * Matches the follow button to info.hasFollow: text and outline use gray9 when already
     * following and the main colour when not. Called on first build and after each confirmed
     * toggle.
     */
    private void buildTextView(){
        if( info.hasFollow ){
            roundTextView.setText("已关注");
            roundTextView.setTextColor(ResUtils.getResColor(mContext,R.color.text_gray9));
            delegate.setStrokeColor(ResUtils.getResColor(mContext,R.color.text_gray9));
        } else {
            roundTextView.setText("关注");
            roundTextView.setTextColor(ResUtils.getResColor(mContext,R.color.color_main));
            delegate.setStrokeColor(ResUtils.getResColor(mContext,R.color.color_main));
        }
    }

    /**
     * Fills the header from info and creates the pager. It needs a non-null info and the views
     * bound in init.
     */
    private void buildData(){
        buildTextView();
        ImageLoadHelper.getInstance().loadImageWithCreateShow(aq.id(R.id.img_item_shop).getImageView(),info.ossCoverImage);
        aq.id(R.id.tv_shop_name).text(info.shopName);
        aq.id(R.id.tv_shop_area).text(info.provinceName+"·"+info.cityName);
        // Run time is written only when it is positive; otherwise the layout's own text stays.
        if(info.runTime != null && info.runTime > 0) {
            aq.id(R.id.tv_run_time).text("" + info.runTime);
        }
        // A null requirement count is shown as "0".
        aq.id(R.id.tv_count_requirement).text(info.requireTimes == null ? "0" : "" + info.requireTimes);
        aq.id(R.id.tv_count_signup).text("" + info.signupTimes);
        aq.id(R.id.tv_count_service).text(info.serviceTimes+"次");
        aq.id(R.id.tv_count_accept).text(""+info.acceptTimes);
        // Only the first label is shown; a null or empty list leaves the field unchanged.
        if( info.shopLabel != null && !info.shopLabel.isEmpty()) {
            aq.id(R.id.tv_item_area).text(info.shopLabel.get(0).name);
        }

        // Titles and fragments are parallel lists. Index 0 is this shop's requirement list and
        // index 1 is the summary with description and images; onClick casts index 0 to
        // RequireListFragment.
        mTab = new ArrayList<>();
        fragments = new ArrayList<>();
        mTab.add("招商信息");
        mTab.add("企业介绍");

        RequireListFragment requireListFragment = new RequireListFragment();
        requireListFragment.setShopId(shopId);
        ServiceSummaryFragment summaryFragment = new ServiceSummaryFragment();
        summaryFragment.setShopDesc(info.shopDesc);
        summaryFragment.setShopImages(info.shopImages);
        fragments.add(requireListFragment);
        fragments.add(summaryFragment);

        mAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTab);
        vp.setAdapter(mAdapter);
        tab.setViewPager(vp);
        vp.setCurrentItem(0);
        // The limit of 3 exceeds the two pages, so both fragments stay alive while switching tabs.
        vp.setOffscreenPageLimit(3);
    }

    /**
     * 关注或取消关注
     */
    private void collectArticles(){
        showProgressDialog();
        Map<String,Object> params = new HashMap<>();
        params.put("shopId",shopId);
        // collectStatus carries the current state, not the target: 1 when already following, 0
        // when not. For example, hasFollow true sends 1, and on success it flips to false and
        // shows the unfollow message.
        params.put("collectStatus", info.hasFollow == true ? 1 : 0);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult jResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if(jResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(jResult.getResult()) && jResult.getSucceed() == true) {
                        // The flag flips only after the server confirms, so a failed request
                        // leaves the button as it was before buildTextView redraws it.
                        info.hasFollow = !info.hasFollow;
                        if( info.hasFollow ){
                            showMsg("关注成功");
                        } else {
                            showMsg("取消关注");
                        }
                        buildTextView();
                    } else {
                        showMsg(jResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq,"https://api.example/pairing/service/cancel-or-collect-shop",params, cb);

    }


    /**
     * Dispatches the four buttons. The archives button opens ArchivesActivity with the shop id and
     * needs neither login nor loaded detail.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_follow) {
            if( MyApplication.getInstance().userInfo == null ){
                showLoginTip();
                return;
            }
            if (info == null) {
                return;
            }
            collectArticles();
        } else if (v.getId() == R.id.tv_files ){
            IntentManager.getInstance().setIntentTo(mContext, ArchivesActivity.class,shopId);
        } else if (v.getId() == R.id.btn_save){
            //留言
            if( MyApplication.getInstance().userInfo == null ){
                showLoginTip();
                return;
            }
            if (info == null) {
                return;
            }
            // With no requirement id from the intent, take the id known to the requirement list
            // page; if that is also 0, no message can be sent. A non-null info means buildData has
            // run, so fragments exists here.
            if( requirementId == 0) {
                requirementId = ((RequireListFragment) fragments.get(0)).getRequirementId();
                if( requirementId == 0){
                    showMsg("对方未发布需求，无法发送留言");
                    return;
                }
            }
            // The checks run in order. An unreviewed shop gets showTip2. Next, a null draftStatus
            // or a draftStatus of 3 on the current user gets the completion prompt. Only then is
            // oneShortServer called.
            if(info.reviewStatus == 0){
                //未审核
                showTip2();
            }else {
                if (MyApplication.getInstance().userInfo.draftStatus == null || MyApplication.getInstance().userInfo.draftStatus.intValue() == 3) {
                    showTip1("还未完善名片信息，是否立即完善");
                } else {
                    oneShortServer();
                }
            }
        } else if (v.getId() == R.id.btn_release){
            //发起签约
            if( MyApplication.getInstance().userInfo == null ){
                showLoginTip();
                return;
            }
            if (info == null) {
                return;
            }
            // Same requirement-id fallback as the message button, with its own message when no
            // requirement exists.
            if( requirementId == 0){
                requirementId = ((RequireListFragment)fragments.get(0)).getRequirementId();
                if(requirementId == 0){
                    showMsg("对方未发布需求，无法发起签约");
                    return;
                }
            }
            // Same review and draft checks as the message button, ending in apply instead of
            // oneShortServer.
            if(info.reviewStatus == 0){
                //未审核
                showTip2();
            }else {
                if (MyApplication.getInstance().userInfo.draftStatus == null || MyApplication.getInstance().userInfo.draftStatus.intValue() == 3) {
                    showTip1("还未完善名片信息，是否立即完善");
                } else {
                    apply();
                }
            }
        }
    }


    /**
     * Dialog with caller text: confirm opens AdmitListActivity, cancel keeps the layout's default
     * label and only dismisses. apply uses it for result code 104003.
     */
    public void showTip3(String msg){
        View view = LayoutInflater.from(ShopServiceDetailActivity.this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(ShopServiceDetailActivity.this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(ShopServiceDetailActivity.this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg_t = view.findViewById(R.id.tv_msg);
        TextView comfirm = view.findViewById(R.id.btn_commit);
        TextView cancel = view.findViewById(R.id.btn_cancel);

        comfirm.setText("立即查看");
        msg_t.setText(msg);
        comfirm.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext,AdmitListActivity.class);
        });
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * Completion prompt with caller text; confirm opens ShopDetailInfoActivity. It serves the
     * draft-status check in onClick and result code 105007 in oneShortServer and apply.
     */
    public void showTip1(String msg){
        View view = LayoutInflater.from(ShopServiceDetailActivity.this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(ShopServiceDetailActivity.this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(ShopServiceDetailActivity.this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg_t = view.findViewById(R.id.tv_msg);
        TextView comfirm = view.findViewById(R.id.btn_commit);
        TextView cancel = view.findViewById(R.id.btn_cancel);

        msg_t.setText(msg);
        comfirm.setText("立即完善");
        comfirm.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext,ShopDetailInfoActivity.class);
        });
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * Sends the resolved requirementId, and on success opens NegotiateServiceActivity with the
     * same id. Result code 105007 puts the server text into showTip1's dialog; any other failure
     * shows it as a short message.
     */
    private void oneShortServer(){
        showProgressDialog();
        Map<String,Object> params = new HashMap<>();
        params.put("requirementId",requirementId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult jResult = ECJSon2BeanUtils.toJsonBaseJSonResult(RequireInterestInfo.class, StringUtils.toString(object));
                    if(jResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(jResult.getResult()) && jResult.getSucceed() == true) {
                        IntentManager.getInstance().setIntentTo(mContext, NegotiateServiceActivity.class,requirementId);
                    } else {
                        if(jResult.getResult().intValue() == 105007){
                            showTip1(jResult.getInfo());
                        } else {
                            showMsg(jResult.getInfo());
                        }
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq,"https://api.example/pairing/require/one-short-requirement",params, cb);
    }

    /**
     * Sends the contract request for this shop. Success opens ApplyContractActivity with an
     * IntentInfo holding the shop id and 0. Code 105007 goes to showTip1, 104003 to showTip3, and
     * anything else to a short message.
     */
    private void apply(){
        showProgressDialog();
        Map<String,Object> params = new HashMap<>();
        params.put("shopId",shopId);
        params.put("requirementId",0);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult jResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ApplyInfo.class, StringUtils.toString(object));
                    if(jResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(jResult.getResult()) && jResult.getSucceed() == true) {
                        IntentInfo intentInfo = new IntentInfo(info.shopId,0);
                        IntentManager.getInstance().setIntentTo(mContext, ApplyContractActivity.class,intentInfo);
                    } else {
                        if(jResult.getResult().intValue() == 105007){
                            showTip1(jResult.getInfo());
                        } else if(jResult.getResult().intValue() == 104003){
                            showTip3(jResult.getInfo());
                        } else {
                            showMsg(jResult.getInfo());
                        }

                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq,"https://api.example/pairing/agreement/apply",params, cb);
    }

    /**
     * Dialog with caller text whose confirm button opens ReleaseServiceActivity; cancel only
     * dismisses.
     */
    public void showTip(String msg){
        View view = LayoutInflater.from(ShopServiceDetailActivity.this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(ShopServiceDetailActivity.this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(ShopServiceDetailActivity.this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg_t = view.findViewById(R.id.tv_msg);
        TextView comfirm = view.findViewById(R.id.btn_commit);
        TextView cancel = view.findViewById(R.id.btn_cancel);

        comfirm.setText("发布服务");
        msg_t.setText(msg);
        comfirm.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext,ReleaseServiceActivity.class);
        });
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }
}
