/*
 * Runs the account screen: it inflates a scrolling profile page, binds its buttons, and on every
 * resume fires a set of independent server requests whose replies fill the page in whatever order
 * they arrive. The `platformRole` of the current `UserInfo` decides which of two layouts is
 * visible, which recommendation endpoint and adapter the paged list uses, and which activity
 * several buttons open. `switchMode` posts the new role and then reruns the whole `resume()` load
 * chain. The progress dialog is opened by the shop-summary requests and closed by later replies
 * such as the sub-user or read-status ones. The `page` counter is shared by the pull-to-refresh
 * callbacks and the two list builders, and the builders roll it back when a load-more fails.
 */
package com.ralvador.app.pairing.old.fragment;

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
import com.ralvador.app.pairing.newest.ui.activity.SubUserListActivity;
import com.ralvador.app.pairing.old.activity.AdmitListActivity;
import com.ralvador.app.pairing.old.activity.AgreementListActivity;
import com.ralvador.app.pairing.old.activity.BusinessDetailActivity;
import com.ralvador.app.pairing.old.activity.CollectRequireActivity;
import com.ralvador.app.pairing.old.activity.CollectServiceActivity;
import com.ralvador.app.pairing.old.activity.ContractSignActivity;
import com.ralvador.app.pairing.old.activity.DownLoadActivity;
import com.ralvador.app.pairing.old.activity.EnableServiceActivity;
import com.ralvador.app.pairing.old.activity.FollowRequireActivity;
import com.ralvador.app.pairing.old.activity.FollowServiceActivity;
import com.ralvador.app.pairing.old.activity.LeavingRequireActivity;
import com.ralvador.app.pairing.old.activity.MessageActivity;
import com.ralvador.app.pairing.old.activity.ParkDetailActivity;
import com.ralvador.app.pairing.old.activity.ParkMainActivity;
import com.ralvador.app.pairing.old.activity.RequireListActivity;
import com.ralvador.app.pairing.old.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.old.activity.ServerDetailActivity;
import com.ralvador.app.pairing.old.activity.ServerListActivity;
import com.ralvador.app.pairing.old.activity.ServiceOrderActivity;
import com.ralvador.app.pairing.old.activity.ServicePersonalChannelActivity;
import com.ralvador.app.pairing.old.activity.SettingActivity;
import com.ralvador.app.pairing.old.activity.TransactionFlowMainActivity;
import com.ralvador.app.pairing.old.base.BaseFragment;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.ParkProgressInfo;
import com.ralvador.app.pairing.old.bean.QualificationsChangeInfo;
import com.ralvador.app.pairing.old.bean.ReadStatusInfo;
import com.ralvador.app.pairing.old.bean.RequireInterestInfo;
import com.ralvador.app.pairing.old.bean.ServerInterestInfo;
import com.ralvador.app.pairing.old.bean.ShopDetailOneInfo;
import com.ralvador.app.pairing.old.bean.ShopInfo;
import com.ralvador.app.pairing.old.bean.UserInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.model.EarningsInfo;
import com.ralvador.app.pairing.old.model.FlowList;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.FloatView;
import com.ralvador.app.pairing.old.view.activity.utils.ScreenUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;
import com.ralvador.app.pairing.old.view.pulltorefresh.PullToRefreshLayout;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements both the click and the pull-refresh listener, so this one instance handles every
 * registered button and the list's refresh and load-more gestures.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener, OnPullRefreshListener {

    /**
     * Bound to the inflated root in `onCreateView`. Every view lookup and every HTTP request goes
     * through it, so it must exist before `onResume` runs.
     */
    private AQuery aq;
    private NestedScrollView scrollView;
    /**
     * Re-read from `MyApplication` on each `onResume`. Its `platformRole` and `userType` are read
     * throughout, and `switchMode` writes `platformRole` on it before reloading.
     */
    private UserInfo userInfo;
    /**
     * 1-based page number sent as `pageNum`. `resume` and `onRefresh` reset it to 1, `onLoadMore`
     * increments it, and failed load-more replies step it back.
     */
    private int page = 1;
    private int totalPage;
    private PullToRefreshLayout ptrlList;
    private RecyclerView recycleView;
    /**
     * The list handed to the requirement adapter when page 1 arrives. The item click handler looks
     * up the tapped position in it.
     */
    private List<RequireInterestInfo> requireInterestInfoList;
    private RBaseAdapter<RequireInterestInfo> requireAdapter;
    private List<ServerInterestInfo> serverInterestInfoList;
    private RBaseAdapter<ServerInterestInfo> serviceAdapter;
    /**
     * Set by the park-progress reply and passed to `ParkDetailActivity` on click. It stays null
     * until that reply has arrived.
     */
    private ParkProgressInfo parkProgressInfo;
    private EarningsInfo earningsInfo;
    /**
     * Title bar whose alpha follows the scroll position, from transparent at the top to opaque
     * after `maxY` pixels.
     */
    private LinearLayout la_mine_title;
    private ArrayList<FlowList> resultList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_* attributes on the root of `frag_mine` are
        // not resolved against the container.
        View view = inflater.inflate(R.layout.frag_mine, null);
        aq = new AQuery(view);
        EditText tv_cboMain = view.findViewById(R.id.tv_cbo_main);
        // `TYPE_NULL` keeps the soft keyboard from opening when this `EditText` takes focus.
        tv_cboMain.setInputType(InputType.TYPE_NULL);
        // The status bar height in pixels becomes the height of the `tv_status` spacer, so the
        // page content starts below the system bar.
        int statusHeight = ScreenUtils.getStatusHeight(mContext);
        TextView tv_status = view.findViewById(R.id.tv_status);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = statusHeight;
        tv_status.setLayoutParams(params);

        ptrlList = view.findViewById(R.id.ptrl_list);
        recycleView = view.findViewById(R.id.recycle_view);
        scrollView = (NestedScrollView) aq.id(R.id.scroll_view).getView();
        la_mine_title = view.findViewById(R.id.la_mine_title);
        FloatView mFloatView = view.findViewById(R.id.fv_service);
        // Tapping the floating view passes the customer service number held in the app-wide enums
        // to `doPhone`.
        mFloatView.setOnClickViewListener(new FloatView.OnClickViewListener() {
            @Override
            public void onClickViewListener() {
                doPhone(MyApplication.getInstance().enumsInfo.customerServicePhone.val);
            }
        });
        // 140dp converted to pixels. This is the scroll distance over which the title bar fades in
        // and after which the icons switch.
        int maxY = DensityUtil.dip2px(mContext, 140);
        // `scrollY` is in pixels, so the 1400 threshold below is a raw pixel count and does not
        // scale with screen density.
        scrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            float alpha = 1;
            // The back-to-top button appears only after the page has scrolled more than 1400
            // pixels.
            if (scrollY > 1400) {
                aq.id(R.id.btn_top).visibility(View.VISIBLE);
            } else {
                aq.id(R.id.btn_top).visibility(View.GONE);
            }
            // At or past `maxY` the alpha stays 1 and the "_n" icon variants are used. Below it,
            // the alpha is `scrollY/maxY`: with `maxY` 420 and `scrollY` 105, the alpha is 0.25,
            // and at the top it is 0.
            if (scrollY >= maxY) {
                aq.id(R.id.ic_mine_set).image(R.mipmap.ic_mine_set_n);
                aq.id(R.id.img_mine_msg).image(R.mipmap.ic_mine_msg_n);
            } else {
                alpha = (float) scrollY / (float) maxY;
                aq.id(R.id.ic_mine_set).image(R.mipmap.ic_mine_set);
                aq.id(R.id.img_mine_msg).image(R.mipmap.ic_mine_msg);
            }
            la_mine_title.setAlpha(alpha);
        });
        // A grid with a span count of 1 lays items out as a single vertical column.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recycleView.setLayoutManager(layoutManager);
        ptrlList.setOnPullRefreshListener(this);
        // Each id registered here is routed to `onClick`. A new clickable view needs both a
        // registration here and a branch there.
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
        // Applied before the logged-in check, so the recommendation list and its heading follow
        // the `isRecommend` flag even when no user is loaded.
        if (MyApplication.getInstance().isRecommend) {
            recycleView.setVisibility(View.VISIBLE);
            aq.id(R.id.tv_recommend).visibility(View.VISIBLE);
        } else {
            recycleView.setVisibility(View.GONE);
            aq.id(R.id.tv_recommend).visibility(View.GONE);
        }
        // Read fresh on every resume so that changes made on other screens are picked up. With no
        // user, nothing is requested and the page keeps its previous content.
        userInfo = MyApplication.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        resume();
    }

    /**
     * Starts every load for the page. `changeModel` runs first so the layout for the current role
     * is already visible before the replies arrive.
     */
    private void resume() {
        changeModel();
        // Only `userType` 1 shows `tv_show` and queries park progress. For any other type, all
        // three park entry views are hidden and no request is made.
        if (userInfo.userType == 1) {
            aq.id(R.id.tv_show).visibility(View.VISIBLE);
            parkProgress();
        } else {
            aq.id(R.id.la_rz).visibility(View.GONE);
            aq.id(R.id.img_no_rz).visibility(View.GONE);
            aq.id(R.id.la_rz_ing).visibility(View.GONE);
        }
        // Reset to page 1 before loading, so the reply builds a new adapter instead of appending
        // to the old list.
        page = 1;
        getPageData();
        aq.id(R.id.tv_mine_type).text(userInfo.userType == 1 ? "CBO" : "MAH");
        // The switch button is offered when `userType` is 1 or the current `platformRole` is 1,
        // and hidden otherwise.
        aq.id(R.id.tv_mine_change).visibility((userInfo.userType == 1 || userInfo.platformRole == 1) ? View.VISIBLE : View.GONE);
        getReadStatus();
    }

    /**
     * Shows the red dot on the message icon when the reply's `readStatus` is below 1 and hides it
     * otherwise. It acts only when the result code is `SUCCESS` and the succeed flag is true. A
     * reply that fails to parse returns silently and leaves the dot unchanged.
     */
    private void getReadStatus() {
        Map<String, Object> params = new HashMap<>();
        AjaxCallback ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Closing the dialog here also closes one opened earlier by the shop-summary or
                // mode-switch requests.
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ReadStatusInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())
                            && result.getSucceed()) {
                        ReadStatusInfo readStatusInfo = (ReadStatusInfo) result.getData();
                        if (readStatusInfo.readStatus < 1) {
                            aq.id(R.id.point_msg_new).visibility(View.VISIBLE);
                        } else {
                            aq.id(R.id.point_msg_new).visibility(View.GONE);
                        }
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.getReadStatus, params, ajaxCallback);
    }

    private void queryProgress() {
        Map<String, Object> params = new HashMap<>();
        AjaxCallback ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ReadStatusInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())
                            && result.getSucceed()) {
                        ReadStatusInfo readStatusInfo = (ReadStatusInfo) result.getData();
                        if (readStatusInfo.readStatus < 1) {
                            aq.id(R.id.point_msg_new).visibility(View.VISIBLE);
                        } else {
                            aq.id(R.id.point_msg_new).visibility(View.GONE);
                        }
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.query_progress, params, ajaxCallback);
    }

    /**
     * Swaps between the two layouts according to `platformRole`: 1 shows the CBO order block and
     * service card, and any other value shows the MAH block and requirement card. Each branch then
     * requests the shop summary, which opens the progress dialog. The shop detail and
     * qualification requests are sent first and do not depend on the role.
     */
    private void changeModel() {
        getShopData();
        getQualificationData();
        if (userInfo.platformRole == 1) {
            aq.id(R.id.la_order_mah).visibility(View.GONE);
            aq.id(R.id.la_order_cbo).visibility(View.VISIBLE);
            aq.id(R.id.ic_service_bg).background(R.mipmap.ic_service_bg);
            aq.id(R.id.la_service_one).visibility(View.VISIBLE);
            aq.id(R.id.la_require_one).visibility(View.GONE);
            aq.id(R.id.tv_mine_change).text("我要招商 >");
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
     * Copies `taxesType` from the reply into the app-wide state for other screens. It checks only
     * the result code, not the succeed flag. A non-success code shows no message, unlike the other
     * requests here.
     */
    private void getQualificationData() {
        Map<String, Object> params = new HashMap<>();
        AjaxCallback ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (null != object) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(QualificationsChangeInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        QualificationsChangeInfo qualificationsInfo = (QualificationsChangeInfo) result.getData();
                        MyApplication.getInstance().taxesType = qualificationsInfo.taxesType;
                        // The `la_dkp` entry is touched only in role 1. There, `taxesType` 3 hides
                        // it and any other value shows it.
                        if (userInfo.platformRole == 1) {
                            if (MyApplication.getInstance().taxesType == 3) {
                                aq.id(R.id.la_dkp).visibility(View.GONE);
                            } else {
                                aq.id(R.id.la_dkp).visibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.qualification_get, params, ajaxCallback);
    }

    private void testApi() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("type", 2);
        AjaxCallback ajaxCallback;
        ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (!ResultCode.SUCCESS.equals(result.getResult())) {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.flexible_pers_detail, params, ajaxCallback);
    }

    /**
     * Settings is handled before the permission gate, so it opens even when `isEmpower` is set.
     * Every other click is replaced by `checkPermissions` while `isEmpower` is above 0.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ic_mine_set) {
            IntentManager.getInstance().setIntentTo(mContext, SettingActivity.class);
            return;
        }
        if (MyApplication.getInstance().isEmpower > 0) {
            checkPermissions();
            return;
        }
        if (v.getId() == R.id.tv_mine_change) {
            switchMode();
        } else if (v.getId() == R.id.btn_top) {
            // `fullScroll(FOCUS_UP)` jumps the scroll view back to its top edge.
            scrollView.fullScroll(View.FOCUS_UP);
        } else if (v.getId() == R.id.la_mine_service) {
            IntentManager.getInstance().setIntentTo(mContext, ServerListActivity.class);
        } else if (v.getId() == R.id.img_service_enable) {
            IntentManager.getInstance().setIntentTo(mContext, EnableServiceActivity.class);
        } else if (v.getId() == R.id.la_mine_employed) {
            //弹性用工
            if (MyApplication.getInstance().flexWorkStatus == 1) {
                // Chooses between two screens by the `flexWorkStatus` that `buildData` stored: 1
                // opens the personal channel, and any other value opens contract signing.
                IntentManager.getInstance().setIntentTo(mContext, ServicePersonalChannelActivity.class);
            } else {
                IntentManager.getInstance().setIntentTo(mContext, ContractSignActivity.class);
            }
        } else if (v.getId() == R.id.la_mine_follow) {
            // Role 1 opens followed requirements, and any other role opens followed services. The
            // collection branch below splits the same way.
            if (userInfo.platformRole == 1) {
                IntentManager.getInstance().setIntentTo(mContext, FollowRequireActivity.class);
            } else {
                IntentManager.getInstance().setIntentTo(mContext, FollowServiceActivity.class);
            }
        } else if (v.getId() == R.id.la_mine_collection) {
            if (userInfo.platformRole == 1) {
                IntentManager.getInstance().setIntentTo(mContext, CollectRequireActivity.class);
            } else {
                IntentManager.getInstance().setIntentTo(mContext, CollectServiceActivity.class);
            }
        } else if (v.getId() == R.id.la_mine_msg) {
            IntentManager.getInstance().setIntentTo(mContext, LeavingRequireActivity.class);
        } else if (v.getId() == R.id.la_mine_sub) {
            SubUserListActivity.start(getContext());
        } else if (v.getId() == R.id.la_require_one) {
            IntentManager.getInstance().setIntentTo(mContext, RequireListActivity.class);
        } else if (v.getId() == R.id.la_rz) {
            // Passes the stored park progress object, which is still null if the park reply has
            // not arrived yet.
            IntentManager.getInstance().setIntentTo(mContext, ParkDetailActivity.class, parkProgressInfo);
        } else if (v.getId() == R.id.img_no_rz) {
            IntentManager.getInstance().setIntentTo(mContext, ParkMainActivity.class);
        } else if (v.getId() == R.id.la_rz_ing) {
            IntentManager.getInstance().setIntentTo(mContext, ParkDetailActivity.class, parkProgressInfo);
        } else if (v.getId() == R.id.la_ic_jxz) {
            // The int picks the initial tab of `ServiceOrderActivity`: 0 for all orders, or 1, 2
            // or 3. Entries from the two role layouts map onto the same indices, for example
            // `la_ic_jxz` and `la_ic_djd` both open tab 1.
            ServiceOrderActivity.start(mContext, 1);
        } else if (v.getId() == R.id.la_ic_dys) {
            ServiceOrderActivity.start(mContext, 2);
        } else if (v.getId() == R.id.la_ic_fyjs) {
            TransactionFlowMainActivity.start(getContext(), 0, 0);
        } else if (v.getId() == R.id.la_all_order) {
            ServiceOrderActivity.start(mContext, 0);
        } else if (v.getId() == R.id.la_ic_djd) {
            ServiceOrderActivity.start(mContext, 1);
        } else if (v.getId() == R.id.la_ic_jxz_cbo) {
            ServiceOrderActivity.start(mContext, 2);
        } else if (v.getId() == R.id.la_ic_dkp) {
            ServiceOrderActivity.start(mContext, 3);
        } else if (v.getId() == R.id.la_all_order_cbo) {
            ServiceOrderActivity.start(mContext, 0);
        } else if (v.getId() == R.id.la_zr_all) {
            // `AdmitListActivity` receives 0 for the full list and 1 for the entry with the
            // pending badge.
            IntentManager.getInstance().setIntentTo(mContext, AdmitListActivity.class, 0);
        } else if (v.getId() == R.id.la_zr_dqr) {
            IntentManager.getInstance().setIntentTo(mContext, AdmitListActivity.class, 1);
        } else if (v.getId() == R.id.la_qy_dqs) {
            // Both agreement entries send tag 0. Only this one adds status 1, so the other opens
            // without a status filter.
            Bundle bundle = new Bundle();
            bundle.putInt("tag", 0);
            bundle.putInt("status", 1);
            IntentManager.getInstance().setIntentTo(mContext, AgreementListActivity.class, bundle);
        } else if (v.getId() == R.id.la_qy_all) {
            Bundle bundle = new Bundle();
            bundle.putInt("tag", 0);
            IntentManager.getInstance().setIntentTo(mContext, AgreementListActivity.class, bundle);
        } else if (v.getId() == R.id.tv_shop_name || v.getId() == R.id.ic_mine_tx) {
            // The shop name and the avatar both open the business detail screen.
            BusinessDetailActivity.start(mContext);
        } else if (v.getId() == R.id.ic_mine_set) {
            IntentManager.getInstance().setIntentTo(mContext, SettingActivity.class);
        } else if (v.getId() == R.id.ic_mine_msg) {
            IntentManager.getInstance().setIntentTo(mContext, MessageActivity.class);
        } else if (v.getId() == R.id.tv_download) {
            IntentManager.getInstance().setIntentTo(mContext, DownLoadActivity.class, 2);
        }
    }

    /**
     * Asks the server to flip platformRole. On success, the progress dialog shown here is
     * dismissed by a later reply in the reload chain, not by this callback.
     */
    private void switchMode() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        // Toggles between the two roles: 1 becomes 2, and any other value becomes 1.
        int role = userInfo.platformRole == 1 ? 2 : 1;
        params.put("platformRole", role);
        AjaxCallback ajaxCallback;
        ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (null != object) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        // The new role is written to `userInfo` before `resume()` so that
                        // `changeModel` and `getPageData` pick the matching layout and endpoint.
                        userInfo.platformRole = role;
                        // Registers the push alias as role, underscore, user code; for role 2 and
                        // user code "A1" this gives "2_A1", with alias type "user". A failed
                        // registration shows its message but does not undo the switch.
                        PushAgent.getInstance(mContext).setAlias(role + "_" + MyApplication.getInstance().getUserInfo().userCode, "user", (success, message) -> {
                            Log.i("umadd", message);
                            if (!success) {
                                showMsg(message);
                            }
                        });
                        // Reruns the full load chain for the new role. The dialog opened above
                        // stays up until one of those replies closes it.
                        resume();
                    } else {
                        dismissProgressDialog();
                        showMsg(result.getInfo());
                    }
                } else {
                    dismissProgressDialog();
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.switch_mode, params, ajaxCallback);
    }

    /**
     * Loads the shop summary for the MAH layout and renders it through `buildData`. The dialog
     * opened here is not closed on success; the sub-user request that `buildData` starts closes
     * it.
     */
    private void requireShop() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback ajaxCallback;
        ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (null != object) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ShopInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        ShopInfo shopInfo = (ShopInfo) result.getData();
                        buildData(shopInfo);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.shop_mine_get, params, ajaxCallback);
    }

    /**
     * Same request and rendering as `requireShop`, but called for the role-1 layout.
     */
    private void serviceShop() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (null != object) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ShopInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        ShopInfo shopInfo = (ShopInfo) result.getData();
                        buildData(shopInfo);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.shop_mine_get, params, ajaxCallback);
    }

    /**
     * Copies the avatar, draft status and sub-user type from the reply into the app-wide user,
     * then re-reads `userInfo`. It loads the avatar rounded, with a placeholder chosen by role.
     * The dialog is closed only when a reply body arrived.
     */
    private void subUserInformation() {
        Map<String, Object> params = new HashMap<>();
        AjaxCallback ajaxCallback;
        ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (null != object) {
                    dismissProgressDialog();
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(UserInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        UserInfo shopInfo = (UserInfo) result.getData();
                        MyApplication.getInstance().getUserInfo().headImage = shopInfo.headImage;
                        MyApplication.getInstance().getUserInfo().draftStatus = shopInfo.draftStatus;
                        MyApplication.getInstance().getUserInfo().subUserType = shopInfo.subUserType;
                        userInfo = MyApplication.getInstance().getUserInfo();
                        ImageLoadHelper.getInstance().loadWihtRound(aq.id(R.id.ic_mine_tx).getImageView(), shopInfo.headImage, userInfo.platformRole == 1 ? R.mipmap.ic_head_cbo : R.mipmap.ic_head_mah);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.subUser_information, params, ajaxCallback);
    }

    /**
     * Stores the park progress both here and app-wide, then shows exactly one of three entries.
     * Status 4 shows `la_rz`, status 0 shows the not-yet-entered image, and any other status shows
     * the in-progress entry with the step name plus " >", for example "X >".
     */
    private void parkProgress() {
        Map<String, Object> params = new HashMap<>();
        AjaxCallback ajaxCallback;
        ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (null != object) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ParkProgressInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        parkProgressInfo = (ParkProgressInfo) result.getData();
                        MyApplication.getInstance().parkProgressInfo = parkProgressInfo;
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
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.park_progress, params, ajaxCallback);
    }


    /**
     * Renders the shop summary counters and the role-specific badges. It first fires the sub-user
     * request, which runs asynchronously. The `subUserType` checked below is therefore the value
     * `userInfo` held before that reply arrives.
     */
    private void buildData(ShopInfo shopInfo) {
        subUserInformation();
        // An empty or missing shop name is replaced by a placeholder label.
        if (StringUtils.isNotEmpty(shopInfo.shopName))
            aq.id(R.id.tv_shop_name).text(shopInfo.shopName);
        else aq.id(R.id.tv_shop_name).text("名片未设置");
        aq.id(R.id.tv_mine_follow).text(shopInfo.focusOnStoreNum + "");
        aq.id(R.id.tv_mine_collection).text(shopInfo.collectionServiceNum + "");
        aq.id(R.id.tv_mine_msg).text(shopInfo.receiveLeaveMessageNum + "");
        // The red dot beside the message count appears only when there is at least one received
        // message.
        if (shopInfo.receiveLeaveMessageNum > 0) {
            aq.id(R.id.point_msg_new1).visibility(View.VISIBLE);
        } else {
            aq.id(R.id.point_msg_new1).visibility(View.GONE);
        }
        // `subUserType` 2 hides the sub-account entry. For any other value, the entry is shown
        // with its count.
        if (userInfo.subUserType == 2) {
            aq.id(R.id.la_mine_sub).visibility(View.GONE);
        } else {
            aq.id(R.id.la_mine_sub).visibility(View.VISIBLE);
            aq.id(R.id.tv_mine_sub).text(shopInfo.subUserNum + "");
        }
        // In role 1 the service count fills `tv_num_service`, and `flexWorkStatus` is saved
        // app-wide for the routing in `onClick`.
        if (userInfo.platformRole == 1) {
            aq.id(R.id.tv_num_service).text(shopInfo.serviceNum + "");
            MyApplication.getInstance().flexWorkStatus = shopInfo.flexWorkStatus;
            //弹性用工(0未签约 1已签约 2未完成 9不显示)
            if (shopInfo.flexWorkStatus != 9) {
                aq.id(R.id.la_mine_employed).visibility(View.VISIBLE);
                aq.id(R.id.tv_mine_employed_line).visibility(View.VISIBLE);
                // Codes outside 0, 1, 2 and 9 keep the entry visible but leave whatever label text
                // it had before.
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
            } else {
                aq.id(R.id.la_mine_employed).visibility(View.GONE);
                aq.id(R.id.tv_mine_employed_line).visibility(View.GONE);
            }
            //订单数量角标 CBO
            if (shopInfo.ongoingOrderNum != null && shopInfo.ongoingOrderNum > 0)
                aq.id(R.id.tv_ic_jxz_cbo).visibility(View.VISIBLE).text(StringUtils.buildCountThan100(shopInfo.ongoingOrderNum));
            else aq.id(R.id.tv_ic_jxz_cbo).visibility(View.GONE);
            // The count fields are boxed `Integer`s, so a null count and a zero count both hide
            // the badge. A positive count is formatted by `buildCountThan100`.
            if (shopInfo.confirmedOrderNum != null && shopInfo.confirmedOrderNum > 0)
                aq.id(R.id.tv_ic_djd).visibility(View.VISIBLE).text(StringUtils.buildCountThan100(shopInfo.confirmedOrderNum));
            else aq.id(R.id.tv_ic_djd).visibility(View.GONE);
            if (shopInfo.obligationsOrderNum != null && shopInfo.obligationsOrderNum > 0)
                aq.id(R.id.tv_ic_dkp).visibility(View.VISIBLE).text(StringUtils.buildCountThan100(shopInfo.obligationsOrderNum));
            else aq.id(R.id.tv_ic_dkp).visibility(View.GONE);
        } else {
            // The other role shows the same `serviceNum` field under its requirement counter.
            aq.id(R.id.tv_num_require).text(shopInfo.serviceNum + "");
            //订单数量角标 MAH
            if (shopInfo.followUpOrderNum != null && shopInfo.followUpOrderNum > 0)
                aq.id(R.id.tv_ic_dys).visibility(View.VISIBLE).text(StringUtils.buildCountThan100(shopInfo.followUpOrderNum));
            else aq.id(R.id.tv_ic_dys).visibility(View.GONE);
        }
        // The agreement and contract badges are set in both roles, after the role-specific block.
        if (shopInfo.confirmedAgreementNum != null && shopInfo.confirmedAgreementNum > 0)
            aq.id(R.id.tv_zr_dqr).visibility(View.VISIBLE).text(StringUtils.buildCountThan100(shopInfo.confirmedAgreementNum));
        else aq.id(R.id.tv_zr_dqr).visibility(View.GONE);
        if (shopInfo.confirmedContractNum != null && shopInfo.confirmedContractNum > 0)
            aq.id(R.id.tv_qy_dqs).visibility(View.VISIBLE).text(StringUtils.buildCountThan100(shopInfo.confirmedContractNum));
        else aq.id(R.id.tv_qy_dqs).visibility(View.GONE);
    }


    /**
     * Returning to page 1 makes the list builder replace the adapter instead of appending.
     */
    @Override
    public void onRefresh() {
        page = 1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        // The page is incremented before the request. Every failure path decrements it, so a retry
        // asks for the same page again: if page 3 fails, the counter goes back to 2 and the next
        // load-more requests 3.
        page++;
        getPageData();
    }

    /**
     * Picks the endpoint by the role at request time and asks for 10 items per page. The reply
     * callback checks the role again to pick the parser.
     */
    private void getPageData() {
        String url = userInfo.platformRole == 1 ? Api.require_recommend : Api.server_recommend;
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        params.put("numPerPage", 10);
        AjaxCallback ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Both finish calls are made whichever gesture started the request, so neither
                // spinner is left running.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (null != object) {
                    if (userInfo.platformRole == 1) {
                        buildRequireData(object);
                    } else {
                        buildServerData(object);
                    }
                } else {
                    // A missing reply rolls back only load-more pages. Page 1 is never decremented
                    // below 1.
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, url, params, ajaxCallback);
    }

    /**
     * Page 1 builds a new adapter around the received list and installs it; later pages are
     * appended with `addData`. A result that fails to parse rolls the page back without any
     * message.
     */
    private void buildServerData(JSONObject object) {
        BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<ServerInterestInfo>>() {
        }, StringUtils.toString(object));
        if (result == null) {
            if (page > 1) page--;
            return;
        }
        if (ResultCode.SUCCESS.equals(result.getResult())
                && result.getSucceed()) {
            List<ServerInterestInfo> mList = (List<ServerInterestInfo>) result.getData();
            if (page == 1) {
                serverInterestInfoList = mList;
                (serviceAdapter = new RBaseAdapter<ServerInterestInfo>(R.layout.item_server_interest, mList) {
                    @Override
                    protected void convert(BaseViewHolder helper, ServerInterestInfo item) {
                        ImageLoadHelper.getInstance().loadImageWithCreateShow(helper.getView(R.id.img_item_interest), item.coverImage);
                        helper.setText(R.id.tv_item_title, item.serviceName);
                        // The two tag views are shown according to whether `productCategoryNames`
                        // contains the respective label.
                        helper.getView(R.id.tv_item_medicine).setVisibility((item.productCategoryNames.contains("药品")) ? View.VISIBLE : View.GONE);
                        helper.getView(R.id.tv_item_apparatus).setVisibility((item.productCategoryNames.contains("医械")) ? View.VISIBLE : View.GONE);
                        if (item.areaNames != null && item.areaNames.size() > 0) {
                            // Shows the first area, followed by "..." and the total count when
                            // there is more than one: ["A","B","C"] gives "A...3", and ["A"] gives
                            // "A". The same rule formats the department names below.
                            String area = item.areaNames.size() > 1 ? item.areaNames.get(0) + "..." + item.areaNames.size() : item.areaNames.get(0);
                            helper.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                            helper.setText(R.id.tv_item_area, area);
                        } else helper.getView(R.id.tv_item_area).setVisibility(View.GONE);
                        if (item.productDepartmentNames != null && item.productDepartmentNames.size() > 0) {
                            String Department = item.productDepartmentNames.size() > 1 ? item.productDepartmentNames.get(0) + "..." + item.productDepartmentNames.size() : (item.productDepartmentNames.get(0));
                            helper.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                            helper.setText(R.id.tv_item_type, Department);
                        } else helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                        helper.setText(R.id.tv_item_name, item.shopName);
                        helper.setText(R.id.tv_item_count, String.valueOf(item.serviceTimes));
                    }
                }).setOnItemClickListener((adapter, view, position) -> {
                    // Item taps pass through the same permission gate as the buttons in `onClick`.
                    if (MyApplication.getInstance().isEmpower > 0) {
                        checkPermissions();
                        return;
                    }
                    ServerInterestInfo mData = serverInterestInfoList.get(position);
                    IntentManager.getInstance().setIntentTo(mContext, ServerDetailActivity.class, mData.serviceId);
                });
                setAdapter(recycleView, serviceAdapter, 1);
            } else {
                serviceAdapter.addData(mList);
            }
            // Fewer than 10 items marks the end of the list and turns off load-more. For example,
            // 7 items ends paging. A last page of exactly 10 leaves load-more enabled, and the
            // next, shorter page then turns it off.
            if (mList.size() < 10) {
                ptrlList.setCanLoadMore(false);
                getFoot(false);
            } else {
                ptrlList.setCanLoadMore(true);
                getFoot(true);
            }
        } else {
            if (page > 1) page--;
            showMsg(result.getInfo());
        }
    }

    /**
     * Works the same way as `buildServerData` (paging, adapter replacement, rollback), but for
     * requirement items and their detail screen.
     */
    private void buildRequireData(JSONObject object) {
        BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<RequireInterestInfo>>() {
        }, StringUtils.toString(object));
        if (result == null) {
            if (page > 1) page--;
            return;
        }
        if (ResultCode.SUCCESS.equals(result.getResult())
                && result.getSucceed()) {
            List<RequireInterestInfo> mList = (List<RequireInterestInfo>) result.getData();
            if (page == 1) {
                requireInterestInfoList = mList;
                (requireAdapter = new RBaseAdapter<RequireInterestInfo>(R.layout.item_require_interest, mList) {
                    @Override
                    protected void convert(BaseViewHolder helper, RequireInterestInfo item) {
                        ImageLoadHelper.getInstance().loadImageWithCreateShow(helper.getView(R.id.img_item_interest), item.coverImage);
                        helper.setText(R.id.tv_item_title, item.productName);
                        // Shows up to two product attributes, and a third slot with "···" when
                        // there are more. Three attributes give the first, the second and "···";
                        // one attribute hides both extra slots.
                        if (item.productAttributeNames != null && item.productAttributeNames.size() > 0) {
                            int size = item.productAttributeNames.size();
                            helper.getView(R.id.tv_item_medicine1).setVisibility(View.VISIBLE);
                            helper.setText(R.id.tv_item_medicine1, item.productAttributeNames.get(0));
                            if (size > 1) {
                                helper.getView(R.id.tv_item_medicine2).setVisibility(View.VISIBLE);
                                helper.setText(R.id.tv_item_medicine2, item.productAttributeNames.get(1));
                            } else {
                                helper.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                            }
                            if (size > 2) {
                                helper.getView(R.id.tv_item_medicine3).setVisibility(View.VISIBLE);
                                helper.setText(R.id.tv_item_medicine3, "···");
                            } else helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.tv_item_medicine1).setVisibility(View.GONE);
                            helper.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                            helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                        }
                        // Shows the first service category, and puts "···" in the second slot only
                        // when there are two or more.
                        if (item.serviceCategoryNames != null && item.serviceCategoryNames.size() > 0) {
                            helper.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                            helper.setText(R.id.tv_item_area, item.serviceCategoryNames.get(0));
                            if (item.serviceCategoryNames.size() > 1) {
                                helper.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                                helper.setText(R.id.tv_item_type, "···");
                            } else {
                                helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                            }
                        } else {
                            helper.getView(R.id.tv_item_area).setVisibility(View.GONE);
                            helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                        }
                        helper.setText(R.id.tv_item_name, item.manufactor);
                        helper.setText(R.id.tv_item_manufactor, item.shopName);
                        // The release time is shown with a fixed suffix appended.
                        helper.setText(R.id.tv_item_date, item.releaseTime + "发布");
                    }
                }).setOnItemClickListener((adapter, view, position) -> {
                    if (MyApplication.getInstance().isEmpower > 0) {
                        checkPermissions();
                        return;
                    }
                    RequireInterestInfo mData = requireInterestInfoList.get(position);
                    IntentManager.getInstance().setIntentTo(mContext, RequireListDetailActivity.class, mData.requirementId);
                });
                setAdapter(recycleView, requireAdapter, 1);
            } else {
                requireAdapter.addData(mList);
            }
            if (mList.size() < 10) {
                ptrlList.setCanLoadMore(false);
                getFoot(false);
            } else {
                ptrlList.setCanLoadMore(true);
                getFoot(true);
            }
        } else {
            if (page > 1) page--;
            showMsg(result.getInfo());
        }
    }

    /**
     * Requests the shop detail with status 0 and type 1. It stores the shop id and name app-wide
     * for other screens and changes no view on this page.
     */
    private void getShopData() {
        Map<String, Object> in = new HashMap<>();
        in.put("status", 0);
        in.put("type", 1);
        AjaxCallback ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (null != object) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJSonDataResult(ShopDetailOneInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        ShopDetailOneInfo sinfo = (ShopDetailOneInfo) result.getData();
                        MyApplication.getInstance().myShopId = sinfo.shopId;
                        MyApplication.getInstance().myShopName = sinfo.shopName;
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.shop_detail, in, ajaxCallback);
    }
}
