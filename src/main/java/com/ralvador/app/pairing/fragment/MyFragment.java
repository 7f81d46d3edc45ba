/*
 * Builds the personal-center screen. It inflates the layout, fades the header as the page scrolls,
 * routes taps to other screens, and on every resume reloads the user's data through HttpHelper
 * with AQuery callbacks. onResume takes the shared UserInfo from MyApplication and, only when it
 * exists, resume() starts several requests: shop id, shop counters and qualification through
 * changeModel, certification progress, the first recommendation page and the unread-message dot.
 * platformRole chooses between two order panels, two recommendation endpoints and two list
 * adapters, and userType decides whether certification views appear. Callbacks write results such
 * as flexWorkStatus and parkProgressInfo back into MyApplication, and onClick later reads them to
 * pick a target screen.
 */
package com.ralvador.app.pairing.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.activity.AdmitListActivity;
import com.ralvador.app.pairing.activity.AgreementListActivity;
import com.ralvador.app.pairing.activity.CollectRequireActivity;
import com.ralvador.app.pairing.activity.CollectServiceActivity;
import com.ralvador.app.pairing.activity.ContractSignActivity;
import com.ralvador.app.pairing.activity.DownLoadActivity;
import com.ralvador.app.pairing.activity.FollowRequireActivity;
import com.ralvador.app.pairing.activity.FollowServiceActivity;
import com.ralvador.app.pairing.activity.IndexActivity;
import com.ralvador.app.pairing.activity.LeavingRequireActivity;
import com.ralvador.app.pairing.activity.MessageActivity;
import com.ralvador.app.pairing.activity.OrderRequireActivity;
import com.ralvador.app.pairing.activity.OrderServiceActivity;
import com.ralvador.app.pairing.activity.ParkDetailActivity;
import com.ralvador.app.pairing.activity.ParkMainActivity;
import com.ralvador.app.pairing.activity.RequireListActivity;
import com.ralvador.app.pairing.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.activity.ServerDetailActivity;
import com.ralvador.app.pairing.activity.ServerListActivity;
import com.ralvador.app.pairing.activity.ServiceEnableActivity;
import com.ralvador.app.pairing.activity.ServicePersonalChannelActivity;
import com.ralvador.app.pairing.activity.SettingActivity;
import com.ralvador.app.pairing.activity.SettlementActivity;
import com.ralvador.app.pairing.activity.ShopDetailInfoActivity;
import com.ralvador.app.pairing.activity.SubListActivity;
import com.ralvador.app.pairing.base.BaseFragment;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.ParkProgressInfo;
import com.ralvador.app.pairing.bean.QualificationsChangeInfo;
import com.ralvador.app.pairing.bean.ReadStatusInfo;
import com.ralvador.app.pairing.bean.RequireInterestInfo;
import com.ralvador.app.pairing.bean.ServerInterestInfo;
import com.ralvador.app.pairing.bean.ShopDetailOneInfo;
import com.ralvador.app.pairing.bean.ShopInfo;
import com.ralvador.app.pairing.bean.UserInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.model.EarningsInfo;
import com.ralvador.app.pairing.model.FlowList;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.activity.utils.ScreenUtils;
import com.ralvador.app.pairing.view.pulltorefresh.OnPullRefreshListener;
import com.ralvador.app.pairing.view.pulltorefresh.PullToRefreshLayout;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人中心
 */

public class MyFragment extends BaseFragment implements View.OnClickListener, OnPullRefreshListener {

    /**
     * AQuery bound to the inflated root view. Every view lookup and every HttpHelper request in
     * this class goes through it, so it must be set in onCreateView before any request is sent.
     */
    private AQuery aq;
    /**
     * Filled by the parkProgress callback and passed to ParkDetailActivity from the certification
     * views. It stays null until that request succeeds.
     */
    private ParkProgressInfo parkProgressInfo;
    private LinearLayout la_mine_title;
    private NestedScrollView scrollView;
    /**
     * Same object as MyApplication's userInfo, re-read on each onResume. Methods below dereference
     * it without a null check, so they must only run after onResume has found it non-null.
     */
    private UserInfo userInfo;
    private EarningsInfo earningsInfo;
    /**
     * One-based page number sent as pageNum. It is reset to 1 on resume and pull-to-refresh and
     * incremented by load-more. Every failed load steps it back when above 1, so the next
     * load-more asks for the same page again.
     */
    private int page = 1;
    private RecyclerView recycleView;
    /**
     * Adapter for the recommendation list shown when platformRole is not 1. It is rebuilt on each
     * page-1 load and appended to on later pages.
     */
    private RBaseAdapter<ServerInterestInfo> serviceAdapter;
    /**
     * The list handed to serviceAdapter on page 1. The item click handler looks items up in it by
     * adapter position.
     */
    private List<ServerInterestInfo> serverInterestInfoList;
    private List<RequireInterestInfo> requireInterestInfoList;
    /**
     * Counterpart of serviceAdapter, used when platformRole is 1.
     */
    private RBaseAdapter<RequireInterestInfo> requireAdapter;
    private PullToRefreshLayout ptrlList;
    private ArrayList<FlowList> resultList;
    private int totalPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The scroll listener, click registrations and the returned view all hang off this
        // inflated layout.
        View view = inflater.inflate(R.layout.frag_mine, null);
        aq = new AQuery(view);

        EditText editText = view.findViewById(R.id.tv_cbo_main);
        // TYPE_NULL stops the soft keyboard from opening when this field is tapped, so it acts
        // only as a display and click target.
        editText.setInputType(InputType.TYPE_NULL);

        // The status-bar height in pixels becomes the height of tv_status, so content below it
        // starts under the system bar. For example, a 72 px bar gives a 72 px spacer.
        int statusHeight = ScreenUtils.getStatusHeight(mContext);
        TextView tv_status = view.findViewById(R.id.tv_status);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = statusHeight;
        tv_status.setLayoutParams(layoutParams);

        ptrlList = view.findViewById(R.id.ptrl_list);
        recycleView = view.findViewById(R.id.recycle_view);
        scrollView = (NestedScrollView) aq.id(R.id.scroll_view).getView();

        la_mine_title = view.findViewById(R.id.la_mine_title);
        // Scroll distance over which the header fades in, converted from 140 dp to pixels. At
        // density 3.0 this is 420 px.
        int tHeight = DensityUtil.dip2px(mContext, 140);
        // The cast selects View's setOnScrollChangeListener overload instead of NestedScrollView's
        // own listener type.
        scrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            //滚动到一定距离显示置顶按钮
            if (scrollY > 1400) {
                aq.id(R.id.btn_top).visibility(View.VISIBLE);
            } else {
                aq.id(R.id.btn_top).visibility(View.GONE);
            }
            //设置头部透明度渐变
            float alpha;
            // Once scrolled past tHeight the header is fully opaque and the settings and message
            // icons switch to their alternate images. Below that, the original icons come back.
            if((scrollY >= tHeight)){
                alpha = 1f;
                aq.id(R.id.ic_mine_set).image(R.mipmap.ic_mine_set_n);
                aq.id(R.id.img_mine_msg).image(R.mipmap.ic_mine_msg_n);
            }else {
                // The float cast avoids integer division, which would give 0 for every scrollY
                // below tHeight. With tHeight 420 and scrollY 210, alpha is 0.5.
                alpha = scrollY / (float) tHeight;
                aq.id(R.id.ic_mine_set).image(R.mipmap.ic_mine_set);
                aq.id(R.id.img_mine_msg).image(R.mipmap.ic_mine_msg);
            }
            la_mine_title.setAlpha(alpha);
        });
        // A grid with a span count of 1 lays the recommendation items out as a single column.
        recycleView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // Pull-down calls onRefresh and pull-up calls onLoadMore on this fragment.
        ptrlList.setOnPullRefreshListener(this);

        // Every registered view sends its taps to the single onClick below, which dispatches on
        // the view id.
        aq.id(R.id.tv_mine_change).clicked(this);
        aq.id(R.id.la_mine_service).clicked(this);
        aq.id(R.id.la_mine_employed).clicked(this);
        aq.id(R.id.btn_login_out).clicked(this);
        aq.id(R.id.la_mine_follow).clicked(this);
        aq.id(R.id.la_mine_collection).clicked(this);
        aq.id(R.id.la_mine_msg).clicked(this);
        aq.id(R.id.la_mine_sub).clicked(this);
        aq.id(R.id.la_require_one).clicked(this);
        aq.id(R.id.la_rz).clicked(this);
        aq.id(R.id.img_no_rz).clicked(this);
        aq.id(R.id.la_rz_ing).clicked(this);
        aq.id(R.id.la_ic_jxz).clicked(this);
        aq.id(R.id.la_ic_djd).clicked(this);
        aq.id(R.id.la_ic_dys).clicked(this);
        aq.id(R.id.la_ic_fyjs).clicked(this);
        aq.id(R.id.la_ic_jxz_cbo).clicked(this);
        aq.id(R.id.la_ic_dkp).clicked(this);
        aq.id(R.id.la_all_order_cbo).clicked(this);
        aq.id(R.id.la_zr_dqr).clicked(this);
        aq.id(R.id.ic_mine_set).clicked(this);
        aq.id(R.id.ic_mine_msg).clicked(this);
        aq.id(R.id.btn_top).clicked(this);
        aq.id(R.id.tv_shop_name).clicked(this);
        aq.id(R.id.ic_mine_tx).clicked(this);
        aq.id(R.id.img_lxkf).clicked(this);
        aq.id(R.id.la_zr_all).clicked(this);
        aq.id(R.id.la_qy_all).clicked(this);
        aq.id(R.id.la_qy_dqs).clicked(this);
        aq.id(R.id.la_all_order).clicked(this);
        aq.id(R.id.tv_download).clicked(this);
        aq.id(R.id.img_service_enable).clicked(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recommendation visibility is set before the user check, so it follows the application
        // flag even when no user is loaded.
        if(MyApplication.getInstance().isRecommend){
            recycleView.setVisibility(View.VISIBLE);
            aq.id(R.id.tv_recommend).visibility(View.VISIBLE);
        }else {
            recycleView.setVisibility(View.GONE);
            aq.id(R.id.tv_recommend).visibility(View.GONE);
        }

        userInfo = MyApplication.getInstance().userInfo;
        // With no user nothing is requested, because resume() and everything it calls read
        // userInfo fields directly.
        if (userInfo == null) return;

        resume();
    }

    /**
     * Refreshes the whole screen for the current user and mode. switchMode calls it directly after
     * a successful role change, and onResume calls it each time the fragment returns. The requests
     * it starts run in parallel, and their callbacks fill in separate parts of the screen.
     */
    private void resume(){
        //切换成功后刷新主页
        if(MyApplication.getInstance().isSwitchMode){
            // Assumes the hosting activity is IndexActivity; any other host makes this cast throw
            // ClassCastException. The new platformRole is passed so the activity can rebuild for
            // the switched mode.
            IndexActivity activity = (IndexActivity) mContext;
            activity.refreshFragment(userInfo.platformRole);
        }
        changeModel();
        // Only userType 1 asks for certification progress. For other types all three certification
        // views are hidden, so none of them can be tapped.
        if(userInfo.userType == 1){
            aq.id(R.id.tv_show).visibility(View.VISIBLE);
            parkProgress();
        }else {
            aq.id(R.id.la_rz).visibility(View.GONE);
            aq.id(R.id.img_no_rz).visibility(View.GONE);
            aq.id(R.id.la_rz_ing).visibility(View.GONE);
        }

        // Setting page back to 1 makes the page callbacks build a fresh adapter instead of
        // appending to the old list.
        page = 1;
        getPageData();

        //设置用户类型
        aq.id(R.id.tv_mine_type).text(userInfo.userType == 1 ? "CBO" : "MAH");
        //设置切换模式
        aq.id(R.id.tv_mine_change).visibility(userInfo.userType == 1 || userInfo.platformRole == 1 ? View.VISIBLE : View.GONE);
        //查看消息状态，设置点状态
        getReadStatus();

        // Cleared only after the refresh above, so a later onResume does not ask IndexActivity to
        // refresh again. switchMode sets this flag just before calling resume().
        MyApplication.getInstance().isSwitchMode = false;
    }

    /**
     * Requests the unread state with no parameters. The callback dismisses the progress dialog
     * first and then shows point_msg_new when readStatus is below 1, for example 0, and hides it
     * when readStatus is 1 or more.
     */
    private void getReadStatus(){
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ReadStatusInfo.class, StringUtils.toString(json));
                    // An unparseable body returns silently. A non-success result or a null
                    // response shows a message instead.
                    if (jsonResult == null) return;
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()) {
                        ReadStatusInfo info = (ReadStatusInfo) jsonResult.getData();
                        if (info.readStatus < 1) {
                            aq.id(R.id.point_msg_new).visibility(View.VISIBLE);
                        } else {
                            aq.id(R.id.point_msg_new).visibility(View.GONE);
                        }
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/common/getReadStatus", map, ajaxCallback);
    }

    /**
     * Sends an empty request to the progress endpoint but parses the reply as ReadStatusInfo. Its
     * callback updates the same message dot, in the same way as getReadStatus.
     */
    private void queryProgress(){
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ReadStatusInfo.class, StringUtils.toString(json));
                    if (jsonResult == null) return;
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()) {
                        ReadStatusInfo info = (ReadStatusInfo) jsonResult.getData();
                        if (info.readStatus < 1) {
                            aq.id(R.id.point_msg_new).visibility(View.VISIBLE);
                        } else {
                            aq.id(R.id.point_msg_new).visibility(View.GONE);
                        }
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/park/query-progress", map, ajaxCallback);
    }

    /**
     * Switches the order panel, background image, requirement/service entry and mode-button text
     * between the two platformRole layouts. getShopData runs first in both branches.
     */
    private void changeModel(){
        //获取店铺id
        getShopData();

        if (userInfo.platformRole == 1) {
            aq.id(R.id.la_order_mah).visibility(View.GONE);
            aq.id(R.id.la_order_cbo).visibility(View.VISIBLE);
            aq.id(R.id.ic_service_bg).background(R.mipmap.ic_service_bg);
            aq.id(R.id.la_service_one).visibility(View.VISIBLE);
            aq.id(R.id.la_require_one).visibility(View.GONE);
            aq.id(R.id.tv_mine_change).text("我要招商 >");
            //获取是否需要缴税
            getQualificationData();
            serviceShop();
        } else {
            aq.id(R.id.la_order_mah).visibility(View.VISIBLE);
            aq.id(R.id.la_order_cbo).visibility(View.GONE);
            aq.id(R.id.ic_service_bg).background(R.mipmap.ic_mah_bg);
            aq.id(R.id.la_service_one).visibility(View.GONE);
            aq.id(R.id.la_require_one).visibility(View.VISIBLE);
            aq.id(R.id.tv_mine_change).text("返回默认模式 >");
            requireShop();
        }
    }

    /**
     * Checks only the result code, not getSucceed. The taxesType it receives is stored in
     * MyApplication as well as used here.
     */
    private void getQualificationData(){
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(QualificationsChangeInfo.class, StringUtils.toString(json));
                    if (jsonResult == null) return;
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        QualificationsChangeInfo taxes = (QualificationsChangeInfo) jsonResult.getData();
                        MyApplication.getInstance().taxesType = taxes.taxesType;
                        // taxesType 3 hides la_dkp, and any other value shows it. la_dkp is the
                        // container for the la_ic_dkp order entry.
                        if(MyApplication.getInstance().taxesType == 3){
                            aq.id(R.id.la_dkp).visibility(View.GONE);
                        }else {
                            aq.id(R.id.la_dkp).visibility(View.VISIBLE);
                        }
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/shop/qualification/get", map, ajaxCallback);
    }

    /**
     * Shows the progress dialog and posts type 2. The response is parsed only to report a
     * non-success result; a successful reply changes nothing on screen.
     */
    private void testApi(){
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("type", 2);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(json));
                    if (jsonResult == null) return;
                    if (!ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/flexible/pers-register-detail", map, ajaxCallback);
    }

    @Override
    public void onClick(View v) {
        // The settings icon is handled before the isEmpower check, so settings stay reachable
        // while every other tap is redirected.
        if (v.getId() == R.id.ic_mine_set) {
            IntentManager.getInstance().setIntentTo(mContext, SettingActivity.class);
            return;
        }

        // While isEmpower is above 0, every other tap goes to checkPermissions and nothing else
        // runs.
        if(MyApplication.getInstance().isEmpower > 0){
            checkPermissions();
            return;
        }
        if (v.getId() == R.id.tv_mine_change) {
            switchMode();
        } else if (v.getId() == R.id.btn_top) {
            // fullScroll with FOCUS_UP scrolls the NestedScrollView back to its top. The button is
            // shown only past 1400 px of scroll.
            scrollView.fullScroll(View.FOCUS_UP);
        }else if (v.getId() == R.id.la_mine_service) {//服务管理
            IntentManager.getInstance().setIntentTo(mContext, ServerListActivity.class);
        }else if (v.getId() == R.id.img_service_enable) {//服务能力
            IntentManager.getInstance().setIntentTo(mContext, ServiceEnableActivity.class);
        } else if (v.getId() == R.id.la_mine_employed) {
            // flexWorkStatus is copied into MyApplication by buildData for platformRole 1. Only
            // the value 1 opens the personal channel; any other value, including a not-yet-loaded
            // one, opens contract signing.
            if(MyApplication.getInstance().flexWorkStatus == 1){
                IntentManager.getInstance().setIntentTo(mContext, ServicePersonalChannelActivity.class);
            }else {
                IntentManager.getInstance().setIntentTo(mContext, ContractSignActivity.class);
            }
        } else if (v.getId() == R.id.la_mine_follow) {
            // Follow and collection open the requirement lists in platformRole 1 mode and the
            // service lists otherwise.
            if(userInfo.platformRole == 1) {//需求关注
                IntentManager.getInstance().setIntentTo(mContext, FollowRequireActivity.class);
            }else {
                IntentManager.getInstance().setIntentTo(mContext, FollowServiceActivity.class);
            }
        } else if (v.getId() == R.id.la_mine_collection) {
            if(userInfo.platformRole == 1) {//需求收藏
                IntentManager.getInstance().setIntentTo(mContext, CollectRequireActivity.class);
            }else {
                IntentManager.getInstance().setIntentTo(mContext, CollectServiceActivity.class);
            }
        } else if (v.getId() == R.id.la_mine_msg) {
            IntentManager.getInstance().setIntentTo(mContext, LeavingRequireActivity.class);
        } else if (v.getId() == R.id.la_mine_sub) {
            IntentManager.getInstance().setIntentTo(mContext, SubListActivity.class);
        } else if (v.getId() == R.id.la_require_one) {//启动我的需求界面
            IntentManager.getInstance().setIntentTo(mContext, RequireListActivity.class);
        } else if (v.getId() == R.id.la_rz) {//启动认证界面
            // Passes the cached progress object. It is still null if parkProgress has not yet
            // succeeded.
            IntentManager.getInstance().setIntentTo(mContext, ParkDetailActivity.class, parkProgressInfo);
        } else if (v.getId() == R.id.img_no_rz) {//启动认证界面
            IntentManager.getInstance().setIntentTo(mContext, ParkMainActivity.class);
        } else if (v.getId() == R.id.la_rz_ing) {//启动认证界面
            IntentManager.getInstance().setIntentTo(mContext, ParkDetailActivity.class, parkProgressInfo);
        } else if (v.getId() == R.id.img_lxkf) {//联系客服
            // Reads the phone number through enumsInfo without a null check, so enumsInfo must
            // already be loaded in MyApplication.
            doPhone(MyApplication.getInstance().enumsInfo.customerServicePhone.val);
        } else if (v.getId() == R.id.la_ic_jxz) {//进行中
            // The order screens receive an integer extra that selects which list they open.
            // OrderRequireActivity uses 0, 1 and 2 for the platformRole-2 panel, and
            // OrderServiceActivity uses 0 to 3 for the platformRole-1 panel.
            IntentManager.getInstance().setIntentTo(mContext, OrderRequireActivity.class, 1);
        } else if (v.getId() == R.id.la_ic_dys) {//待验收
            IntentManager.getInstance().setIntentTo(mContext, OrderRequireActivity.class, 2);
        } else if (v.getId() == R.id.la_ic_fyjs) {//费用结算
            IntentManager.getInstance().setIntentTo(mContext, SettlementActivity.class);
        } else if (v.getId() == R.id.la_all_order) {//全部订单
            IntentManager.getInstance().setIntentTo(mContext, OrderRequireActivity.class, 0);
        } else if (v.getId() == R.id.la_ic_djd) {//待接单
            IntentManager.getInstance().setIntentTo(mContext, OrderServiceActivity.class, 1);
        } else if (v.getId() == R.id.la_ic_jxz_cbo) {//进行中
            IntentManager.getInstance().setIntentTo(mContext, OrderServiceActivity.class, 2);
        } else if (v.getId() == R.id.la_ic_dkp) {//待开票
            IntentManager.getInstance().setIntentTo(mContext, OrderServiceActivity.class, 3);
        } else if (v.getId() == R.id.la_all_order_cbo) {//全部订单
            IntentManager.getInstance().setIntentTo(mContext, OrderServiceActivity.class, 0);
        } else if (v.getId() == R.id.la_zr_all) {//所有入驻
            IntentManager.getInstance().setIntentTo(mContext, AdmitListActivity.class, 0);
        } else if (v.getId() == R.id.la_zr_dqr) {//待确认
            IntentManager.getInstance().setIntentTo(mContext, AdmitListActivity.class, 1);
        } else if (v.getId() == R.id.la_qy_dqs) {//待签署
            // The agreement list gets tag 0 and status 1 for this entry. The all-agreements entry
            // below sends the same tag without a status key.
            Bundle bundle = new Bundle();
            bundle.putInt("tag", 0);
            bundle.putInt("status", 1);
            IntentManager.getInstance().setIntentTo(mContext, AgreementListActivity.class, bundle);
        } else if (v.getId() == R.id.la_qy_all) {//全部
            Bundle bundle = new Bundle();
            bundle.putInt("tag", 0);
            IntentManager.getInstance().setIntentTo(mContext, AgreementListActivity.class, bundle);
        } else if (v.getId() == R.id.tv_shop_name || v.getId() == R.id.ic_mine_tx) {
            // The shop name and the avatar open the same shop-detail screen.
            IntentManager.getInstance().setIntentTo(mContext, ShopDetailInfoActivity.class);
        }else if (v.getId() == R.id.ic_mine_set) {
            IntentManager.getInstance().setIntentTo(mContext, SettingActivity.class);
        }else if (v.getId() == R.id.ic_mine_msg) {
            IntentManager.getInstance().setIntentTo(mContext, MessageActivity.class);
        }else if (v.getId() == R.id.tv_download) {
            IntentManager.getInstance().setIntentTo(mContext, DownLoadActivity.class, 2);
        }
    }

    //切换模式
    private void switchMode(){
        // Toggles the mode: platformRole 1 requests role 2, and any other value requests role 1.
        // For example, a user currently in role 2 sends platformRole 1.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        int role = userInfo.platformRole == 1 ? 2 : 1;
        map.put("platformRole", role);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // On success, this callback does not dismiss the dialog shown above. resume()
                // leads to calls whose own callbacks (read status, user information) dismiss it.
                if (json != null) {
                    // Void.class is used because only the result code matters here; the response
                    // carries no data to read.
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (jsonResult == null) return;
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        // The local role and the flag are set only after the server confirms.
                        // resume() then sees the new role and asks IndexActivity to refresh.
                        MyApplication.getInstance().isSwitchMode = true;
                        // userInfo is the same object held by MyApplication, so this change is
                        // visible to every reader of the shared user.
                        userInfo.platformRole = role;
                        // Re-registers the push alias as role, an underscore and the user code,
                        // for example 2_ followed by the code, under the user alias type. The
                        // alias result arrives separately, and only a failure shows its message.
                        PushAgent.getInstance(mContext).setAlias(role + "_" + MyApplication.getInstance().userInfo.userCode, "user", (b, s) -> {
                            Log.i("umadd",s);
                            if(!b){
                                showMsg(s);
                            }
                        });
                        // Reloads the whole screen in the new mode, including the recommendation
                        // endpoint and the order panel.
                        resume();
                    } else {
                        dismissProgressDialog();
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    dismissProgressDialog();
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/notice/switch-mode", map, ajaxCallback);
    }

    /**
     * Shows the progress dialog and fetches the user's shop for platformRole-2 mode. A successful
     * response is rendered by buildData.
     */
    private void requireShop(){
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ShopInfo.class, StringUtils.toString(json));
                    if (jsonResult == null) return;
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        ShopInfo shopInfo = (ShopInfo) jsonResult.getData();
                        buildData(shopInfo);
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/shop/mine/get", map, ajaxCallback);
    }

    /**
     * Sends the same request as requireShop and also hands the result to buildData. changeModel
     * calls this one in platformRole 1 mode.
     */
    private void serviceShop(){
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ShopInfo.class, StringUtils.toString(json));
                    if (jsonResult == null) return;
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        ShopInfo shopInfo = (ShopInfo) jsonResult.getData();
                        buildData(shopInfo);
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/shop/mine/get", map, ajaxCallback);
    }

    /**
     * Refreshes three fields of the shared user: avatar, draft status and sub-user type. It then
     * reloads the round avatar, using the placeholder that matches platformRole.
     */
    private void subUserInformation() {
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    // The dialog is dismissed before parsing, so it closes even when the body
                    // cannot be parsed.
                    dismissProgressDialog();
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(UserInfo.class, StringUtils.toString(json));
                    if (jsonResult == null) return;
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        UserInfo info = (UserInfo) jsonResult.getData();
                        MyApplication.getInstance().userInfo.headImage = info.headImage;
                        MyApplication.getInstance().userInfo.draftStatus = info.draftStatus;
                        MyApplication.getInstance().userInfo.subUserType = info.subUserType;
                        // Re-reads the shared user so the field points at the object just updated.
                        userInfo = MyApplication.getInstance().userInfo;
                        ImageLoadHelper.getInstance().loadWihtRound(aq.id(R.id.ic_mine_tx).getImageView(), info.headImage, userInfo.platformRole == 1 ? R.mipmap.ic_head_cbo : R.mipmap.ic_head_mah);
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/user/subUser-information", map, ajaxCallback);
    }

    /**
     * Loads certification progress, caches it on this fragment and in MyApplication, and makes
     * exactly one of the three certification views visible.
     */
    private void parkProgress() {
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ParkProgressInfo.class, StringUtils.toString(json));
                    if (jsonResult == null) return;
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        parkProgressInfo = (ParkProgressInfo) jsonResult.getData();
                        MyApplication.getInstance().parkProgressInfo = parkProgressInfo;
                        // status 4 shows la_rz and status 0 shows img_no_rz. Every other status
                        // shows la_rz_ing with the step name followed by " >".
                        if (parkProgressInfo.status == 4) {
                            aq.id(R.id.la_rz).visibility(View.VISIBLE);
                            aq.id(R.id.img_no_rz).visibility(View.GONE);
                            aq.id(R.id.la_rz_ing).visibility(View.GONE);
                        } else if (parkProgressInfo.status == 0) {
                            aq.id(R.id.la_rz).visibility(View.GONE);
                            aq.id(R.id.img_no_rz).visibility(View.VISIBLE);
                            aq.id(R.id.la_rz_ing).visibility(View.GONE);
                        } else {
                            aq.id(R.id.la_rz).visibility(View.GONE);
                            aq.id(R.id.img_no_rz).visibility(View.GONE);
                            aq.id(R.id.la_rz_ing).visibility(View.VISIBLE);
                            aq.id(R.id.tv_rz_name).text(parkProgressInfo.stepName + " >");
                        }
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/park/query-progress", map, ajaxCallback);
    }

    /**
     * Fills the shop header, counters and badges from the shop response. The sub-user request is
     * started first so the avatar loads alongside this rendering.
     */
    private void buildData(ShopInfo shopInfo) {
        subUserInformation();
        // An empty or missing shop name shows the fixed placeholder text instead.
        if (StringUtils.isNotEmpty(shopInfo.shopName)) {
            aq.id(R.id.tv_shop_name).text(shopInfo.shopName);
        } else {
            aq.id(R.id.tv_shop_name).text("名片未设置");
        }

        // Appending an empty string turns each counter into text for AQuery.
        aq.id(R.id.tv_mine_follow).text(shopInfo.focusOnStoreNum + "");
        aq.id(R.id.tv_mine_collection).text(shopInfo.collectionServiceNum + "");
        aq.id(R.id.tv_mine_msg).text(shopInfo.receiveLeaveMessageNum+"");

        // point_msg_new1 appears only when the received-message count is above 0.
        if(shopInfo.receiveLeaveMessageNum > 0) {
            aq.id(R.id.point_msg_new1).visibility(View.VISIBLE);
        }else {
            aq.id(R.id.point_msg_new1).visibility(View.GONE);
        }
        //子账号展示
        if(userInfo.subUserType == 2){
            aq.id(R.id.la_mine_sub).visibility(View.GONE);
        }else {
            aq.id(R.id.la_mine_sub).visibility(View.VISIBLE);
            aq.id(R.id.tv_mine_sub).text(shopInfo.subUserNum +"");
        }

        //合作统计
        if (userInfo.platformRole == 1) {
            // In platformRole 1 mode serviceNum goes to tv_num_service, and the else branch puts
            // the same field into tv_num_require.
            aq.id(R.id.tv_num_service).text(shopInfo.serviceNum + "");
            //根据灵活用工状态显示相应状态和文字
            MyApplication.getInstance().flexWorkStatus = shopInfo.flexWorkStatus;
            // Status 9 hides the row and its divider line. Statuses 0, 1 and 2 set the status
            // label and its colour. Any other value leaves the label as it was.
            if(shopInfo.flexWorkStatus == 9){
                aq.id(R.id.la_mine_employed).visibility(View.GONE);
                aq.id(R.id.tv_mine_employed_line).visibility(View.GONE);
            }else {
                aq.id(R.id.la_mine_employed).visibility(View.VISIBLE);
                aq.id(R.id.tv_mine_employed_line).visibility(View.VISIBLE);
                switch (shopInfo.flexWorkStatus) {
                    case 0:
                        aq.id(R.id.tv_status_employed).text("未签约").textColorId(R.color.gallery_red_fc);
                        break;
                    case 1:
                        aq.id(R.id.tv_status_employed).text("已签约").textColorId(R.color.text_gray9);
                        break;
                    case 2:
                        aq.id(R.id.tv_status_employed).text("未完成").textColorId(R.color.gallery_red_fc);
                        break;
                }
            }

            // The counters are nullable Integers, so null is tested before the comparison to avoid
            // an unboxing NullPointerException. A badge is shown only for a positive count and
            // hidden for null or 0.
            if (shopInfo.ongoingOrderNum != null && shopInfo.ongoingOrderNum > 0) {
                aq.id(R.id.tv_ic_jxz_cbo).visibility(View.VISIBLE).text(StringUtils.buildCountThan100(shopInfo.ongoingOrderNum));
            } else {
                aq.id(R.id.tv_ic_jxz_cbo).visibility(View.GONE);
            }
            if (shopInfo.confirmedOrderNum != null && shopInfo.confirmedOrderNum > 0) {
                aq.id(R.id.tv_ic_djd).visibility(View.VISIBLE).text(StringUtils.buildCountThan100(shopInfo.confirmedOrderNum));
            } else {
                aq.id(R.id.tv_ic_djd).visibility(View.GONE);
            }
            if (shopInfo.obligationsOrderNum != null && shopInfo.obligationsOrderNum > 0) {
                aq.id(R.id.tv_ic_dkp).visibility(View.VISIBLE).text(StringUtils.buildCountThan100(shopInfo.obligationsOrderNum));
            } else {
                aq.id(R.id.tv_ic_dkp).visibility(View.GONE);
            }
        } else {
            aq.id(R.id.tv_num_require).text(shopInfo.serviceNum + "");
            // The platformRole-2 panel uses ongoing, follow-up and obligations counts. The
            // platformRole-1 panel above uses ongoing, confirmed and obligations.
            if (shopInfo.ongoingOrderNum != null && shopInfo.ongoingOrderNum > 0) {
                aq.id(R.id.tv_ic_jxz).visibility(View.VISIBLE).text(StringUtils.buildCountThan100(shopInfo.ongoingOrderNum));
            } else {
                aq.id(R.id.tv_ic_jxz).visibility(View.GONE);
            }
            if (shopInfo.followUpOrderNum != null && shopInfo.followUpOrderNum > 0) {
                aq.id(R.id.tv_ic_dys).visibility(View.VISIBLE).text(StringUtils.buildCountThan100(shopInfo.followUpOrderNum));
            } else {
                aq.id(R.id.tv_ic_dys).visibility(View.GONE);
            }
            if (shopInfo.obligationsOrderNum != null && shopInfo.obligationsOrderNum > 0) {
                aq.id(R.id.tv_ic_fyjs).visibility(View.VISIBLE).text(StringUtils.buildCountThan100(shopInfo.obligationsOrderNum));
            } else {
                aq.id(R.id.tv_ic_fyjs).visibility(View.GONE);
            }
        }

        // The agreement and contract badges are set for both roles, using the same
        // null-and-positive rule.
        if (shopInfo.confirmedAgreementNum != null && shopInfo.confirmedAgreementNum > 0) {
            aq.id(R.id.tv_zr_dqr).visibility(View.VISIBLE).text(StringUtils.buildCountThan100(shopInfo.confirmedAgreementNum));
        } else {
            aq.id(R.id.tv_zr_dqr).visibility(View.GONE);
        }
        if (shopInfo.confirmedContractNum != null && shopInfo.confirmedContractNum > 0) {
            aq.id(R.id.tv_qy_dqs).visibility(View.VISIBLE).text(StringUtils.buildCountThan100(shopInfo.confirmedContractNum));
        } else {
            aq.id(R.id.tv_qy_dqs).visibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh starts again from page 1, so the response replaces the adapter.
        page = 1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request. Failure paths step it back, so pages are not
        // skipped.
        page++;
        getPageData();
    }

    /**
     * Loads one page of 10 recommendations. platformRole 1 uses the requirement endpoint and
     * parses with buildRequireData; other roles use the service endpoint and buildServerData.
     */
    private void getPageData(){
        String url;
        if(userInfo.platformRole == 1){
            url = "https://api.backend.example/pairing/require/recommend";
        }else {
            url = "https://api.backend.example/pairing/server/recommend";
        }
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", page);
        map.put("numPerPage", 10);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Both indicators are finished whichever gesture started the load, before the body
                // is checked.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (json != null) {
                    // platformRole is read again when the response arrives, and this choice
                    // decides which parser and adapter handle it.
                    if (userInfo.platformRole == 1) {
                        buildRequireData(json);
                    } else {
                        buildServerData(json);
                    }
                } else {
                    // On a network failure the page is stepped back. For example, load-more from
                    // page 2 to 3 returns to 2.
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, url, map, ajaxCallback);
    }

    /**
     * Parses a page of service recommendations into the service adapter. Page 1 creates a new
     * adapter and later pages append to it.
     */
    private void buildServerData(JSONObject json) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson can build
        // ServerInterestInfo items.
        BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<ServerInterestInfo>>() {
        }, StringUtils.toString(json));
        // An unparseable body steps the page back with no message. The indicators were already
        // finished by the caller.
        if (baseJSonResult == null) {
            if (page > 1) page--;
            return;
        }

        if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
            List<ServerInterestInfo> list = (List<ServerInterestInfo>) baseJSonResult.getData();
            // Page 1 keeps the returned list for click lookups and installs a brand-new adapter in
            // place of any earlier one.
            if (page == 1) {
                serverInterestInfoList = list;
                serviceAdapter = new RBaseAdapter<ServerInterestInfo>(R.layout.item_server_interest, list) {
                    @Override
                    protected void convert(BaseViewHolder helper, ServerInterestInfo info) {
                        ImageLoadHelper.getInstance().loadImageWithCreateShow(helper.getView(R.id.img_item_interest), info.coverImage);
                        helper.setText(R.id.tv_item_title, info.serviceName);
                        helper.getView(R.id.tv_item_medicine).setVisibility(info.productCategoryNames.contains("药品") ? View.VISIBLE : View.GONE);
                        helper.getView(R.id.tv_item_apparatus).setVisibility(info.productCategoryNames.contains("医械") ? View.VISIBLE : View.GONE);
                        if (info.areaNames != null && info.areaNames.size() > 0) {
                            // With several areas the label is the first name, three dots and the
                            // total count, so ["A","B","C"] shows "A...3". A single area shows
                            // just that name.
                            String area = info.areaNames.size() > 1 ? info.areaNames.get(0) + "..." + info.areaNames.size() : info.areaNames.get(0);
                            helper.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                            helper.setText(R.id.tv_item_area, area);
                        } else {
                            helper.getView(R.id.tv_item_area).setVisibility(View.GONE);
                        }
                        if (info.productDepartmentNames != null && info.productDepartmentNames.size() > 0) {
                            // Departments use the same first-name-plus-count format as the areas.
                            String department = info.productDepartmentNames.size() > 1 ? info.productDepartmentNames.get(0) + "..." + info.productDepartmentNames.size() : info.productDepartmentNames.get(0);
                            helper.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                            helper.setText(R.id.tv_item_type, department);
                        } else {
                            helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                        }
                        helper.setText(R.id.tv_item_name, info.shopName);
                        helper.setText(R.id.tv_item_count, String.valueOf(info.serviceTimes));
                    }
                };
                // Item taps obey the same isEmpower check as onClick before opening the detail
                // screen with the item's serviceId.
                serviceAdapter.setOnItemClickListener((adapter, view, position) -> {
                    if(MyApplication.getInstance().isEmpower > 0){
                        checkPermissions();
                        return;
                    }
                    ServerInterestInfo info = serverInterestInfoList.get(position);
                    IntentManager.getInstance().setIntentTo(mContext, ServerDetailActivity.class, info.serviceId);
                });
                setAdapter(recycleView, serviceAdapter, 1);
            } else {
                // Later pages are appended to the adapter created for page 1.
                serviceAdapter.addData(list);
            }

            // A page with fewer than 10 items is taken as the last page, so load-more and the
            // footer are switched off. For 25 results the pages hold 10, 10 and 5, and the third
            // turns load-more off. An exactly full final page leaves it on, so one more request is
            // needed to find the end.
            if (list.size() < 10) {
                ptrlList.setCanLoadMore(false);
                getFoot(false);
            }else {
                ptrlList.setCanLoadMore(true);
                getFoot(true);
            }
        } else {
            // A non-success result steps the page back and shows the server's info text.
            if (page > 1) page--;
            showMsg(baseJSonResult.getInfo());
        }
    }

    /**
     * Same paging, adapter and end-of-list rules as buildServerData, applied to requirement items
     * for platformRole 1.
     */
    private void buildRequireData(JSONObject json) {
        BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<RequireInterestInfo>>() {
        }, StringUtils.toString(json));
        if (baseJSonResult == null) {
            if (page > 1) page--;
            return;
        }

        if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
            List<RequireInterestInfo> list = (List<RequireInterestInfo>) baseJSonResult.getData();
            if (page == 1) {
                requireInterestInfoList = list;
                requireAdapter = new RBaseAdapter<RequireInterestInfo>(R.layout.item_require_interest, list) {
                    @Override
                    protected void convert(BaseViewHolder helper, RequireInterestInfo info) {
                        ImageLoadHelper.getInstance().loadImageWithCreateShow(helper.getView(R.id.img_item_interest), info.coverImage);
                        helper.setText(R.id.tv_item_title, info.productName);

                        // Shows at most two attribute names. The third slot holds a dot-ellipsis
                        // marker only when there are more than two, so three attributes show the
                        // first two names and the marker.
                        if (info.productAttributeNames != null && info.productAttributeNames.size() > 0) {
                            int size = info.productAttributeNames.size();
                            helper.getView(R.id.tv_item_medicine1).setVisibility(View.VISIBLE);
                            helper.setText(R.id.tv_item_medicine1, info.productAttributeNames.get(0));
                            if (size > 1) {
                                helper.getView(R.id.tv_item_medicine2).setVisibility(View.VISIBLE);
                                helper.setText(R.id.tv_item_medicine2, info.productAttributeNames.get(1));
                            } else {
                                // With exactly one attribute, both the second and third slots are
                                // hidden.
                                helper.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                            }
                            if (size > 2) {
                                helper.getView(R.id.tv_item_medicine3).setVisibility(View.VISIBLE);
                                helper.setText(R.id.tv_item_medicine3, "···");
                            } else {
                                helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                            }
                        } else {
                            helper.getView(R.id.tv_item_medicine1).setVisibility(View.GONE);
                            helper.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                            helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                        }

                        // Shows only the first service category. tv_item_type is reused as a
                        // dot-ellipsis marker when there is more than one.
                        if (info.serviceCategoryNames != null && info.serviceCategoryNames.size() > 0) {
                            helper.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                            helper.setText(R.id.tv_item_area, info.serviceCategoryNames.get(0));
                            if (info.serviceCategoryNames.size() > 1) {
                                helper.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                                helper.setText(R.id.tv_item_type, "···");
                            } else {
                                helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                            }
                        } else {
                            helper.getView(R.id.tv_item_area).setVisibility(View.GONE);
                            helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                        }

                        helper.setText(R.id.tv_item_name, info.manufactor);
                        helper.setText(R.id.tv_item_manufactor, info.shopName);
                        // releaseTime is shown as received, followed by a fixed suffix.
                        helper.setText(R.id.tv_item_date, info.releaseTime + "发布");
                    }
                };
                requireAdapter.setOnItemClickListener((adapter, view, position) -> {
                    if(MyApplication.getInstance().isEmpower > 0){
                        checkPermissions();
                        return;
                    }
                    // The tapped requirement's requirementId is passed to the detail screen.
                    RequireInterestInfo info = requireInterestInfoList.get(position);
                    IntentManager.getInstance().setIntentTo(mContext, RequireListDetailActivity.class, info.requirementId);
                });
                setAdapter(recycleView, requireAdapter, 1);
            } else {
                requireAdapter.addData(list);
            }

            if (list.size() < 10) {
                ptrlList.setCanLoadMore(false);
                getFoot(false);
            }else {
                ptrlList.setCanLoadMore(true);
                getFoot(true);
            }
        } else {
            if (page > 1) page--;
            showMsg(baseJSonResult.getInfo());
        }
    }

    /**
     * 获取店铺信息
     */
    private void getShopData(){
        // Requests shop detail with status 0 and type 1. This endpoint is parsed with
        // toJSonDataResult instead of the base parser used by the other calls. The shop id and
        // name are stored only in MyApplication, because nothing on this screen shows them.
        Map<String, Object> map = new HashMap<>();
        map.put("status", 0);
        map.put("type", 1);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJSonDataResult(ShopDetailOneInfo.class, StringUtils.toString(json));
                    if (jsonResult == null) return;
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        ShopDetailOneInfo info = (ShopDetailOneInfo) jsonResult.getData();
                        MyApplication.getInstance().myShopId = info.shopId;
                        MyApplication.getInstance().myShopName = info.shopName;
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/shop/get-shop-detail", map, ajaxCallback);
    }
}
