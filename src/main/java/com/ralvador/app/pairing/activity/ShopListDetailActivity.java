/*
 * Shows one service shop's detail page. It reads a shop id passed in by the launching screen,
 * fetches that shop from the server, and fills the header views and a three-tab pager from the
 * reply. The fetched ServiceFollowInfo held in info is the shared state: the follow button, the
 * share action and both request buttons read it, and each of them returns early until it has
 * arrived. Every request shows a progress dialog, posts a parameter map through HttpHelper, and
 * handles the reply in an AjaxCallback that closes the dialog first, then checks the result code
 * together with the succeed flag. Actions that need an account check the application's userInfo
 * first, and several outcomes open one of a family of centred tip dialogs that lead to another
 * screen.
 */
package com.ralvador.app.pairing.activity;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ralvador.app.pairing.fragment.ServiceAppraiseFragment;
import com.ralvador.app.pairing.fragment.ServiceListFragment;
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

/**
 * Implements View.OnClickListener so that the four views registered in init share one dispatcher,
 * onClick, which branches on the view id. Title-bar clicks arrive through onAction instead.
 */
public class ShopListDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The follow button. buildTextView restyles it, first after the detail loads and again after
     * each confirmed follow change.
     */
    private RoundTextView roundTextView;

    protected SlidingTabLayout tab;
    protected ViewPager vp;
    private MyPageAdapter mAdapter;
    /**
     * Draws the follow button's rounded outline. Its stroke colour is always set together with the
     * text colour so that the two match.
     */
    private RoundViewDelegate delegate;
    private List<String> mTab;
    private ArrayList<Fragment> fragments;

    /**
     * Read from the intent extra. It is sent with the detail, follow and apply requests, given to
     * the list and appraise fragments, and passed on to the archives screen.
     */
    private Integer shopId;
    /**
     * Stays null until a detail request succeeds. Most actions test it before doing anything. Only
     * hasFollow is changed locally, and only after the server confirms a follow request.
     */
    private ServiceFollowInfo info;


    @Override
    public void init() {
        setContentView(R.layout.activity_shop_detail);
        setTitleValue("详情");
        setRightShare();
        shopId = (Integer) getIntentFrom("int");
        // The detail request is issued before the views are looked up. buildData uses tab, vp,
        // roundTextView and delegate, so those fields must be set by the time the callback runs.
        getData();

        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        // Routes these four views' clicks to onClick in this class.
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
        // The share button on the title bar. The null check is needed because sharing uses the
        // shop name and id from the loaded detail.
        if (v.getId() == R.id.content_right_img && info != null) {
            getShare(8, info.shopName, info.shopId);
        }
    }

    /**
     * Shown when the loaded shop has reviewStatus 0. This no-argument version sets its own message
     * and both button labels, and its confirm button opens ShopDetailInfoActivity.
     */
    public void showTip2() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        //设置属性
        final Dialog dialog = DialogUIUtils.showCustomAlert(this, dialogView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        // The dialog is sized to 70% of the window width using integer arithmetic. For example, a
        // 1080 px window gives 1080 * 7 / 10 = 756 px.
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        // A transparent window background lets only the inflated layout's own drawable show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView contentTxt = dialogView.findViewById(R.id.tv_msg);
        TextView btnCommit = dialogView.findViewById(R.id.btn_commit);
        TextView btnCancel = dialogView.findViewById(R.id.btn_cancel);
        contentTxt.setText("商家名片信息还未审核");
        btnCommit.setText("继续浏览");
        btnCancel.setText("返回");
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ShopDetailInfoActivity.class);
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * 获取数据
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        // Here the id is sent as a string, while the follow and apply requests put the Integer
        // value itself into the map.
        params.put("shopId", "" + shopId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<ServiceFollowInfo> result = ECJSon2BeanUtils
                            .toJsonBaseJSonResult(ServiceFollowInfo.class, StringUtils.toString(json));
                    // A reply that cannot be parsed ends here with no message. The progress dialog
                    // has already been closed above.
                    if (result == null)
                        return;
                    // A request counts as successful only when the result code equals
                    // ResultCode.SUCCESS and the succeed flag is also true. Any other reply shows
                    // the server's info text.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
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
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/shop/detail", params, cb);
    }

    /**
     * Needs info to be non-null. It switches the follow button between two looks: gray with the
     * "followed" label, or the main colour with the "follow" label.
     */
    private void buildTextView() {
        if (info.hasFollow) {
            roundTextView.setText("已关注");
            roundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
            delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.text_gray9));
        } else {
            roundTextView.setText("关注");
            roundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
            delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
        }
    }

    /**
     * Runs once per successful detail reply and fills every header view from info. It then builds
     * the tab pager, which is why the pager fragments only exist after the data arrives.
     */
    private void buildData() {
        buildTextView();
        ImageLoadHelper.getInstance().loadImageWithCreateShow(aq.id(R.id.img_item_shop).getImageView(), info.ossCoverImage);
        aq.id(R.id.tv_shop_name).text(info.shopName);
        aq.id(R.id.tv_shop_area).text(info.provinceName + "·" + info.cityName);
        // The run time is written only when it is present and positive. Otherwise the text already
        // in the layout stays as it is.
        if (info.runTime != null && info.runTime > 0) {
            aq.id(R.id.tv_run_time).text("" + info.runTime);
        }
        // A null serviceTimes is shown as "0". Likewise, praiseRate below gets a percent sign
        // appended, so 98 is shown as "98%".
        aq.id(R.id.tv_count_requirement).text(info.serviceTimes == null ? "0" : ("" + info.serviceTimes));
        aq.id(R.id.tv_count_signup).text("" + info.signupTimes);
        aq.id(R.id.tv_count_service).text(info.praiseRate + "%");
        aq.id(R.id.tv_count_accept).text("" + info.shopScore);
        // Only the first shop label is shown, and nothing is written when the list is null or
        // empty.
        if (info.shopLabel != null && !info.shopLabel.isEmpty()) {
            aq.id(R.id.tv_item_area).text(info.shopLabel.get(0).name);
        }
        if (info.serviceQualificationNames != null && !info.serviceQualificationNames.isEmpty()) {
            // The first qualification name fills the first type view. The second type view is only
            // made visible or hidden here, and its text is not set. When the list is null or
            // empty, neither view is touched.
            aq.id(R.id.tv_item_type).text(info.serviceQualificationNames.get(0)).visibility(View.VISIBLE);
            if (info.serviceQualificationNames.size() > 1) {
                aq.id(R.id.tv_item_type1).visibility(View.VISIBLE);
            } else {
                aq.id(R.id.tv_item_type1).visibility(View.GONE);
            }
        }
        //初始化数据
        mTab = new ArrayList<>();
        // Titles and fragments are added in the same order because MyPageAdapter receives both
        // lists, so tab titles line up with pages by position.
        fragments = new ArrayList<>();
        mTab.add("服务项目");
        mTab.add("服务商介绍");
        mTab.add("服务评价");
        ServiceListFragment serviceListFragment = new ServiceListFragment();
        // The list and appraise fragments get the shop id from the intent. The summary fragment
        // gets the description and images taken straight from the loaded detail.
        serviceListFragment.setShopId(shopId);
        ServiceSummaryFragment serviceSummaryFragment = new ServiceSummaryFragment();
        serviceSummaryFragment.setShopDesc(info.shopDesc);
        serviceSummaryFragment.setShopImages(info.shopImages);
        ServiceAppraiseFragment serviceAppraiseFragment = new ServiceAppraiseFragment();
        serviceAppraiseFragment.setShopId(shopId);
        serviceAppraiseFragment.setAppraiseLabel(info.appraiseLabel);
        fragments.add(serviceListFragment);
        fragments.add(serviceSummaryFragment);
        fragments.add(serviceAppraiseFragment);
        mAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTab);
        vp.setAdapter(mAdapter);
        tab.setViewPager(vp);
        vp.setCurrentItem(0);
        // A limit of 3 covers both neighbours of every page, so all three fragments stay alive
        // while the user swipes between tabs.
        vp.setOffscreenPageLimit(3);
    }


    /**
     * 关注
     */
    private void followShop() {
        // Does nothing before the detail has loaded, because the request depends on the current
        // follow state.
        if (info == null)
            return;
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("shopId", shopId);
        // Sends the state before the change: 1 when the shop is currently followed, 0 when it is
        // not.
        params.put("collectStatus", info.hasFollow ? 1 : 0);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<Void> result = ECJSon2BeanUtils
                            .toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // The local flag is flipped only after the server confirms. The message is
                        // then chosen from the new state, and the button is redrawn to match it.
                        info.hasFollow = !info.hasFollow;
                        if (info.hasFollow) {
                            showMsg("关注成功");
                        } else {
                            showMsg("取消关注");
                        }
                        buildTextView();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/service/cancel-or-collect-shop", params, cb);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_follow) {
            // The follow action is blocked for a user who is not logged in, and a login prompt is
            // shown instead.
            if (MyApplication.getInstance().userInfo == null) {
                showLoginTip();
                return;
            }
            followShop();
        } else if (v.getId() == R.id.tv_files) {
            IntentManager.getInstance().setIntentTo(mContext, ArchivesActivity.class, shopId);
        } else if (v.getId() == R.id.btn_save) {
            // The save and release buttons run the same checks in this order: the detail must be
            // loaded, the user must be logged in, the shop's reviewStatus must not be 0, and the
            // user's draftStatus must be set to something other than 3.
            if (info == null)
                return;
            if (MyApplication.getInstance().userInfo == null) {
                showLoginTip();
                return;
            }
            if (info.reviewStatus == 0) {
                showTip2();
                return;
            }
            // A null draftStatus and a draftStatus of 3 both lead to the prompt for completing the
            // card, not to the request.
            if (MyApplication.getInstance().userInfo.draftStatus != null && MyApplication.getInstance().userInfo.draftStatus != 3) {
                oneShortServer();
            } else {
                showTip1("还未完善名片信息，是否立即完善");
            }
        } else if (v.getId() == R.id.btn_release) {
            if (info == null)
                return;
            if (MyApplication.getInstance().userInfo == null) {
                showLoginTip();
                return;
            }
            if (info.reviewStatus == 0) {
                showTip2();
                return;
            }
            if (MyApplication.getInstance().userInfo.draftStatus != null && MyApplication.getInstance().userInfo.draftStatus != 3) {
                apply();
            } else {
                showTip1("还未完善名片信息，是否立即完善");
            }
        }
    }

    /**
     * Posts the shop id from the loaded detail together with requirementId 0. On success it opens
     * NegotiateActivity for that shop.
     */
    private void oneShortServer() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("shopId", info.shopId);
        params.put("requirementId", 0);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<RequireInterestInfo> result = ECJSon2BeanUtils
                            .toJsonBaseJSonResult(RequireInterestInfo.class, StringUtils.toString(json));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        IntentManager.getInstance().setIntentTo(mContext, NegotiateActivity.class, info.shopId);
                    } else if (result.getResult() == 105007) {
                        showTip1(result.getInfo());
                    } else if (result.getResult() == 103002) {
                        showTip(result.getInfo());
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/server/one-short-server", params, cb);
    }

    /**
     * Posts the intent's shop id with requirementId 0. On success it opens ApplyContractActivity
     * with an IntentInfo built from the loaded shop id and 0.
     */
    private void apply() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("shopId", shopId);
        params.put("requirementId", 0);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<ApplyInfo> result = ECJSon2BeanUtils
                            .toJsonBaseJSonResult(ApplyInfo.class, StringUtils.toString(json));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        IntentInfo intentInfo = new IntentInfo(info.shopId, 0);
                        IntentManager.getInstance().setIntentTo(mContext, ApplyContractActivity.class, intentInfo);
                    } else if (result.getResult() == 105007) {
                        showTip1(result.getInfo());
                    } else if (result.getResult() == 103002) {
                        showTip(result.getInfo());
                    } else if (result.getResult() == 104003) {
                        // This calls the String overload of showTip2, which leads to
                        // AdmitListActivity, not the no-argument version used for unreviewed
                        // shops.
                        showTip2(result.getInfo());
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/agreement/apply", params, cb);
    }

    /**
     * Shows the given message with a confirm button that opens ShopDetailInfoActivity. The cancel
     * label is not set here, so it keeps whatever text the layout has.
     */
    public void showTip1(String str) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        //设置属性
        final Dialog dialog = DialogUIUtils.showCustomAlert(this, dialogView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView contentTxt = dialogView.findViewById(R.id.tv_msg);
        TextView btnCommit = dialogView.findViewById(R.id.btn_commit);
        TextView btnCancel = dialogView.findViewById(R.id.btn_cancel);
        contentTxt.setText(str);
        btnCommit.setText("立即完善");
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ShopDetailInfoActivity.class);
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());
    }


    /**
     * Shows the server's message with a confirm button that opens ReleaseRequireActivity. Cancel
     * only closes the dialog.
     */
    public void showTip(String str) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        //设置属性
        final Dialog dialog = DialogUIUtils.showCustomAlert(this, dialogView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView contentTxt = dialogView.findViewById(R.id.tv_msg);
        TextView btnCommit = dialogView.findViewById(R.id.btn_commit);
        TextView btnCancel = dialogView.findViewById(R.id.btn_cancel);
        btnCommit.setText("发布需求");
        contentTxt.setText(str);
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ReleaseRequireActivity.class);
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Shows the server's message with a confirm button that opens AdmitListActivity. It is reached
     * from the apply reply with result code 104003.
     */
    public void showTip2(String str) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        //设置属性
        final Dialog dialog = DialogUIUtils.showCustomAlert(this, dialogView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView contentTxt = dialogView.findViewById(R.id.tv_msg);
        TextView btnCommit = dialogView.findViewById(R.id.btn_commit);
        TextView btnCancel = dialogView.findViewById(R.id.btn_cancel);
        btnCommit.setText("立即查看");
        contentTxt.setText(str);
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, AdmitListActivity.class);
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * 登录
     */
    public void showLoginTip() {
        // Uses the same inflate, size and transparent-background steps as the other tip dialogs.
        // Only the texts and the confirm target differ.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        //设置属性
        final Dialog dialog = DialogUIUtils.showCustomAlert(this, dialogView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView contentTxt = dialogView.findViewById(R.id.tv_msg);
        TextView btnCommit = dialogView.findViewById(R.id.btn_commit);
        TextView btnCancel = dialogView.findViewById(R.id.btn_cancel);
        contentTxt.setText("该功能仅登录用户可使用");
        btnCommit.setText("前往登录");
        btnCancel.setText("继续浏览");
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            // Opens LoginActivity with the extra "1" and the value 100, which are passed as given
            // to IntentManager. Cancel keeps the user on this page.
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", 100);
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());
    }
}
