/*
 * Shows one shop's detail page. On start it fetches the shop record by the id passed in the intent
 * and stores it in `info`. It then fills the header views and a three-tab pager from that record.
 * `info` is shared state: it stays null until the fetch succeeds, and the share, follow, chat and
 * apply actions check it before acting. The follow button sends a request and redraws its own
 * label, while the chat and apply buttons need a logged-in user whose profile passes status
 * checks; otherwise they open one of several prompt dialogs that all reuse the same tip layout.
 */
package com.ralvador.app.pairing.old.activity;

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
import com.ralvador.app.pairing.newest.manager.IMManger;
import com.ralvador.app.pairing.old.adapter.MyPageAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ApplyInfo;
import com.ralvador.app.pairing.old.bean.IntentInfo;
import com.ralvador.app.pairing.old.bean.RequireInterestInfo;
import com.ralvador.app.pairing.old.bean.ServiceFollowInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.fragment.ServiceAppraiseFragment;
import com.ralvador.app.pairing.old.fragment.ServiceListFragment;
import com.ralvador.app.pairing.old.fragment.ServiceSummaryFragment;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShopListDetailActivity extends BaseActivity implements View.OnClickListener {


    protected SlidingTabLayout tab;
    protected ViewPager vp;
    private MyPageAdapter mAdapter;
    /**
     * Tab titles handed to the pager adapter; their order must match `fragments` index for index.
     */
    private List<String> mTab;
    private ArrayList<Fragment> fragments;
    /**
     * Shop id taken from the launching intent; it is used for requests and child fragments even
     * before `info` arrives.
     */
    private Integer shopId;
    private RoundTextView roundTextView;
    /**
     * Kept from the round text view so `buildTextView` can recolour the border as well as the
     * text; changing only the text colour would leave the old stroke colour.
     */
    private RoundViewDelegate delegate;
    /**
     * Loaded shop record; null until `getData` succeeds, and mutated in place when following is
     * toggled.
     */
    private ServiceFollowInfo info;


    @Override
    public void init() {
        setContentView(R.layout.activity_shop_detail);
        setTitleValue("详情");
        setRightShare();
        // Reads the extra stored under the key "int"; if that extra holds a non-Integer value the
        // cast throws.
        shopId = (Integer) getIntentFrom("int");
        getData();
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        // All four views route taps to `onClick` below.
        aq.id(R.id.tv_follow).clicked(this);
        aq.id(R.id.tv_files).clicked(this);
        aq.id(R.id.btn_save).clicked(this);
        aq.id(R.id.btn_release).clicked(this);
        roundTextView = (RoundTextView) findViewById(R.id.tv_follow);
        delegate = roundTextView.getDelegate();
    }

    @Override
    public void onAction(View v) {
        super.onAction(v);
        // Taps on the share icon before the shop record has loaded are ignored, because the share
        // needs the shop's name and id.
        if (v.getId() == R.id.content_right_img && info != null) {
            //分享
            getShare(8, info.shopName, info.shopId);
        }
    }

    /**
     * Prompt shown when the loaded shop's `reviewStatus` is 0; its confirm button opens
     * `BusinessDetailActivity`. This no-argument version is distinct from `showTip2(String)`,
     * which opens a different screen.
     */
    public void showTip2() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // The dialog takes 70% of the window width, using integer math, so a 1080 px window gives
        // 1080 * 7 / 10 = 756 px.
        attributes.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
        // Clears the window background so that only the inflated layout's own background is
        // visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        TextView btnCommit = (TextView) view.findViewById(R.id.btn_commit);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        tvMsg.setText("商家名片信息还未审核");
        btnCommit.setText("继续浏览");
        btnCancel.setText("返回");
        btnCommit.setOnClickListener((View v) -> {
            dialog.dismiss();
            BusinessDetailActivity.start(this);
        });
        btnCancel.setOnClickListener((View v) -> {
            dialog.dismiss();
        });
    }

    /**
     * Loads the shop record; on success it stores it in `info` and calls `buildData`, and on any
     * failure the page keeps its layout defaults.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        // Sent as a string here, but as an Integer in followShop and apply. A null shopId
        // becomes the text "null".
        map.put("shopId", shopId + "");
        AjaxCallback ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Dismissed before parsing so the spinner clears on every path, including the
                // silent return below.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<ServiceFollowInfo> result = ECJSon2BeanUtils.toJsonBaseJSonResult(ServiceFollowInfo.class, StringUtils.toString(object));
                    // An unparseable response returns without any message, leaving `info` null.
                    if (result == null) {
                        return;
                    }
                    // Success needs both the result code to equal `ResultCode.SUCCESS` and the
                    // `succeed` flag to be true; otherwise the server's info text is shown.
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
        HttpHelper.getInstance().httpRequest(aq, Api.shop_list_detail, map, ajaxCallback);
    }

    /**
     * Draws the follow button from `info.hasFollow`, grey for followed and the main colour for not
     * followed; it needs `info` to be non-null.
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
     * Fills the header from `info` and then builds the pager.
     */
    private void buildData() {
        buildTextView();
        ImageLoadHelper.getInstance().loadImageWithCreateShow(aq.id(R.id.img_item_shop).getImageView(), info.ossCoverImage);
        aq.id(R.id.tv_shop_name).text(info.shopName);
        aq.id(R.id.tv_shop_area).text(info.provinceName + "·" + info.cityName);
        // Run time is written only when it is positive; a null or zero value leaves whatever text
        // the layout already has.
        if (info.runTime != null && info.runTime > 0)
            aq.id(R.id.tv_run_time).text(info.runTime + "");
        // A null service count shows "0" instead of the text "null".
        aq.id(R.id.tv_count_requirement).text(info.serviceTimes == null ? "0" : "" + info.serviceTimes);
        aq.id(R.id.tv_count_signup).text(info.signupTimes + "");
        aq.id(R.id.tv_count_service).text(info.praiseRate + "%");
        aq.id(R.id.tv_count_accept).text(info.shopScore + "");
        // Only the first shop label is shown; any further labels are not displayed.
        if (info.shopLabel != null && !info.shopLabel.isEmpty()) {
            aq.id(R.id.tv_item_area).text(info.shopLabel.get(0).name);
        }
        // With two or more qualification names, the first fills `tv_item_type` and `tv_item_type1`
        // is only made visible, without its text being set here. With exactly one name, the second
        // view is hidden. A null or empty list leaves both views as they were.
        if (info.serviceQualificationNames != null && !info.serviceQualificationNames.isEmpty()) {
            aq.id(R.id.tv_item_type).text(info.serviceQualificationNames.get(0)).visibility(View.VISIBLE);
            if (info.serviceQualificationNames.size() > 1) {
                aq.id(R.id.tv_item_type1).visibility(View.VISIBLE);
            } else {
                aq.id(R.id.tv_item_type1).visibility(View.GONE);
            }
        }
        // Builds fresh lists and a fresh adapter on each call.
        mTab = new ArrayList<>();
        fragments = new ArrayList<>();
        mTab.add("服务项目");
        mTab.add("服务商介绍");
        mTab.add("服务评价");


        // The list and appraisal fragments fetch by `shopId`, while the summary fragment receives
        // its text and images straight from `info`.
        ServiceListFragment serviceListFragment = new ServiceListFragment();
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
        // A limit of 3 is at least the number of pages, so all three fragments are kept alive and
        // not recreated on swipe.
        vp.setOffscreenPageLimit(3);
    }

    /**
     * Toggles the follow state; it does nothing until the shop record has loaded.
     */
    private void followShop() {
        if (info == null)
            return;
        showProgressDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("shopId", shopId);
        // Sends the current state, not the target state. For example, if `hasFollow` is true the
        // request carries 1, and on success the flag flips to false and the button redraws as not
        // followed.
        map.put("collectStatus", info.hasFollow ? 1 : 0);
        AjaxCallback ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // The local flag changes only after the server confirms, so a failed
                        // request leaves the button unchanged.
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
        HttpHelper.getInstance().httpRequest(aq, Api.collect_shop, map, ajaxCallback);
    }


    @Override
    public void onClick(View v) {
        // The follow, chat and apply taps all require a logged-in user first, while the files tap
        // does not.
        if (v.getId() == R.id.tv_follow) {
            if (MyApplication.getInstance().getUserInfo() == null) {
                showLoginTip();
                return;
            }
            followShop();
        } else if (v.getId() == R.id.tv_files) {
            // Opens the archives screen with the intent's `shopId`, so it works even before `info`
            // has loaded.
            IntentManager.getInstance().setIntentTo(mContext, ArchivesActivity.class, shopId);
        } else if (v.getId() == R.id.btn_save) {
            if (MyApplication.getInstance().getUserInfo() == null) {
                showLoginTip();
                return;
            }
            if (info == null)
                return;
            // A shop whose `reviewStatus` is 0 stops both chat and apply and shows the no-argument
            // `showTip2`.
            if (info.reviewStatus == 0) {
                showTip2();
                return;
            }
            // Chat opens only when the user's `draftStatus` is non-null and not 3; a null value or
            // 3 shows the profile prompt instead.
            if (MyApplication.getInstance().getUserInfo().draftStatus != null && MyApplication.getInstance().getUserInfo().draftStatus != 3) {
                // The chat uses the shop id from the loaded record, not the intent's `shopId`.
                IMManger.getInstance().startChat(this, info.shopId, 0);
            } else {
                showTip1("还未完善名片信息，是否立即完善");
            }
        } else if (v.getId() == R.id.btn_release) {
            if (MyApplication.getInstance().getUserInfo() == null) {
                showLoginTip();
                return;
            }
            if (info == null)
                return;
            if (info.reviewStatus == 0) {
                showTip2();
                return;
            }
            if (MyApplication.getInstance().getUserInfo().draftStatus != null && MyApplication.getInstance().getUserInfo().draftStatus != 3) {
                apply();
            } else {
                showTip1("还未完善名片信息，是否立即完善");
            }
        }
    }


    private void oneShortServer() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("shopId", info.shopId);
        map.put("requirementId", 0);
        AjaxCallback ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<RequireInterestInfo> result = ECJSon2BeanUtils.toJsonBaseJSonResult(RequireInterestInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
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
        HttpHelper.getInstance().httpRequest(aq, Api.one_short_server, map, ajaxCallback);
    }

    /**
     * Sends an apply request for this shop with `requirementId` 0, then routes the response to a
     * screen or a dialog.
     */
    private void apply() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        // The request uses the intent's `shopId`, while the success screen below uses
        // `info.shopId`; `onClick` calls this only after `info` has loaded.
        map.put("shopId", shopId);
        map.put("requirementId", 0);
        AjaxCallback ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<ApplyInfo> result = ECJSon2BeanUtils.toJsonBaseJSonResult(ApplyInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // Passes the shop id and 0 to `ApplyContractActivity` as an `IntentInfo`.
                        IntentInfo intentInfo = new IntentInfo(info.shopId, 0);
                        IntentManager.getInstance().setIntentTo(mContext, ApplyContractActivity.class, intentInfo);
                    } else if (result.getResult() == 105007) {
                        showTip1(result.getInfo());
                    } else if (result.getResult() == 103002) {
                        showTip(result.getInfo());
                    } else if (result.getResult() == 104003) {
                        showTip2(result.getInfo());
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.agreement_apply, map, ajaxCallback);
    }


    /**
     * Dialog with a caller-supplied message whose confirm button opens `BusinessDetailActivity`.
     * The cancel text is not set, so the layout's default label is shown.
     */
    public void showTip1(String value) {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        TextView btnCommit = (TextView) view.findViewById(R.id.btn_commit);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        tvMsg.setText(value);
        btnCommit.setText("立即完善");
        btnCommit.setOnClickListener((View v) -> {
            dialog.dismiss();
            BusinessDetailActivity.start(this);
        });
        btnCancel.setOnClickListener((View v) -> {
            dialog.dismiss();
        });
    }

    /**
     * Dialog with a server message whose confirm button opens `ReleaseRequireActivity`; the cancel
     * label keeps the layout default.
     */
    public void showTip(String value) {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        TextView btnCommit = (TextView) view.findViewById(R.id.btn_commit);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        btnCommit.setText("发布需求");
        tvMsg.setText(value);
        btnCommit.setOnClickListener((View v) -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ReleaseRequireActivity.class);
        });
        btnCancel.setOnClickListener((View v) -> {
            dialog.dismiss();
        });
    }

    /**
     * Dialog with a server message whose confirm button opens `AdmitListActivity`, unlike the
     * no-argument `showTip2`, which opens the business detail screen.
     */
    public void showTip2(String value) {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        TextView btnCommit = (TextView) view.findViewById(R.id.btn_commit);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        btnCommit.setText("立即查看");
        tvMsg.setText(value);
        btnCommit.setOnClickListener((View v) -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, AdmitListActivity.class);
        });
        btnCancel.setOnClickListener((View v) -> {
            dialog.dismiss();
        });
    }

    /**
     * Login prompt shown when no user info is stored; both buttons close the dialog, and only the
     * confirm button navigates.
     */
    public void showLoginTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        TextView btnCommit = (TextView) view.findViewById(R.id.btn_commit);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        tvMsg.setText("该功能仅登录用户可使用");
        btnCommit.setText("前往登录");
        btnCancel.setText("继续浏览");
        btnCommit.setOnClickListener((View v) -> {
            dialog.dismiss();
            // Opens `LoginActivity` through `IntentManager`, passing the value "1" and the number
            // 100 along with the target class.
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1",
                    100);
        });
        btnCancel.setOnClickListener((View v) -> {
            dialog.dismiss();
        });
    }
}
