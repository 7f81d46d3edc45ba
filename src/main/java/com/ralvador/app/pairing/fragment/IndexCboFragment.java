/*
 * Drives the home screen for a logged-in or anonymous user. It builds a scroll page whose header
 * fades between two colour schemes, a row of four counters, an auto-advancing horizontal banner
 * and a paged list of recommended requirements. onResume starts all loading: getMainData fills the
 * counters and calls buildImages, which may start the banner timer. getPageData fills or extends
 * the list, and getReadStatus toggles the unread dot. The shared page field is moved by refresh
 * and load-more and rolled back on failed responses. Clicks go through onClick, where the
 * isEmpower flag and the login state decide whether a screen opens.
 */
package com.ralvador.app.pairing.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.ralvador.app.pairing.activity.FnJobTrainActivity;
import com.ralvador.app.pairing.activity.FnLearningActivity;
import com.ralvador.app.pairing.activity.FnTaxActivity;
import com.ralvador.app.pairing.activity.IndexActivity;
import com.ralvador.app.pairing.activity.MessageActivity;
import com.ralvador.app.pairing.activity.OrderServiceActivity;
import com.ralvador.app.pairing.activity.ParkMainActivity;
import com.ralvador.app.pairing.activity.RecommendRequireActivity;
import com.ralvador.app.pairing.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.activity.SearchServiceActivity;
import com.ralvador.app.pairing.adapter.HorizontalListViewAdapter;
import com.ralvador.app.pairing.base.BaseFragment;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.EnterpriseInfo;
import com.ralvador.app.pairing.bean.ProviderIndexInfo;
import com.ralvador.app.pairing.bean.ReadStatusInfo;
import com.ralvador.app.pairing.bean.RequireInterestInfo;
import com.ralvador.app.pairing.bean.UserInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.DeviceUtils;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.HorizontalListView;
import com.ralvador.app.pairing.view.activity.utils.ScreenUtils;
import com.ralvador.app.pairing.view.pulltorefresh.OnPullRefreshListener;
import com.ralvador.app.pairing.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener and as the single click listener for every clickable
 * view wired in onCreateView.
 */
public class IndexCboFragment extends BaseFragment implements OnPullRefreshListener, View.OnClickListener {

    private String TAG = "IndexCboFragment";
    private AQuery aq;
    private HorizontalListViewAdapter horizontalListViewAdapter;
    private RBaseAdapter<RequireInterestInfo> rBaseAdapter;
    private List<RequireInterestInfo> requireInterestInfoList;
    private PullToRefreshLayout ptrlList;
    private RecyclerView recycleView;
    /**
     * One-based page number sent as pageNum. onLoadMore raises it before the request, and the
     * failure paths in getPageData lower it again, so the next load-more asks for the same page.
     */
    private int page = 1;
    private HorizontalListView imageAutoScroll;
    private UserInfo userInfo;
    private NestedScrollView scrollView;
    private ProviderIndexInfo providerIndexInfo;
    /**
     * Banner data: either the server list itself when it has fewer than 4 entries, or 100
     * concatenated copies of it that the timer runnable consumes from the front.
     */
    private List<EnterpriseInfo> enterpriseInfoList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_main_cbo, null);
        aq = new AQuery(view);
        imageAutoScroll = view.findViewById(R.id.horizontal_ScrollView);
        recycleView = view.findViewById(R.id.recycle_view);
        scrollView = (NestedScrollView) aq.id(R.id.scroll_view).getView();
        // Scroll distance in pixels, from 140dp, at which the header reaches its fully solid light
        // scheme; it is captured by the scroll listener below.
        int height = DensityUtil.dip2px(mContext, 140);

        EditText editText = view.findViewById(R.id.tv_cbo_main);
        // With TYPE_NULL the soft keyboard does not open for this EditText; its height is then set
        // to the status bar height so it acts as a coloured strip behind the status bar.
        editText.setInputType(InputType.TYPE_NULL);

        int mStatusHeight = ScreenUtils.getStatusHeight(mContext);
        LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llayoutParams.height = mStatusHeight;
        editText.setLayoutParams(llayoutParams);
        LinearLayout linearLayout = view.findViewById(R.id.la_cbo_main);
        scrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Fixed 1400 px threshold, not scaled by density, for showing the back-to-top button.
            if (scrollY > 1400) {
                aq.id(R.id.btn_top).visibility(View.VISIBLE);
            } else {
                aq.id(R.id.btn_top).visibility(View.GONE);
            }
            // Past the threshold the header is solid and switches to dark icons and text so they
            // stay readable on the light background.
            if (scrollY >= height) {
                editText.setBackgroundColor(Color.argb(102, 25, 25, 25));//value色号 255 透明度、后面的 是 rgb 或#
                linearLayout.setBackgroundColor(Color.argb(255, 230, 230, 230));
                aq.id(R.id.img_mine_msg).image(R.mipmap.ic_mine_msg_n);
                aq.id(R.id.img_search).image(R.mipmap.search_news);
                aq.id(R.id.tv_mine_msg).textColorId(R.color.text_black);
                aq.id(R.id.tv_search).textColorId(R.color.text_gray9);
            } else {
                // Scroll progress from 0 to just below 1. Example: height 420 px and scrollY 315
                // gives 0.75, so the strip becomes argb(102,18,18,18) and the bar becomes
                // argb(255,172,172,172).
                float distances = scrollY / (height * 1.0f);
                if (distances > 0.5f) {
                    int alphaDistance = (int) (25 * distances);

                    editText.setBackgroundColor(Color.argb(102, alphaDistance, alphaDistance, alphaDistance));//value色号 255 透明度、后面的 是 rgb 或#

                    int alphaDistance1 = (int) (230 * distances);
                    linearLayout.setBackgroundColor(Color.argb(255, alphaDistance1, alphaDistance1, alphaDistance1));
                } else {
                    // In the first half the ratio is inverted, so the colour fades from
                    // (17,141,240) at scrollY 0 to about (8,70,120) at the midpoint. The icons are
                    // only reset here and in the solid branch, so between half and full height
                    // they keep whichever set was applied last.
                    distances = 1 - distances;
                    int distance1 = (int) (17 * distances);
                    int distance2 = (int) (141 * distances);
                    int distance3 = (int) (240 * distances);
                    //value色号 255 透明度、后面的 是 rgb 或#
                    editText.setBackgroundColor(Color.argb(255, distance1, distance2, distance3));
                    linearLayout.setBackgroundColor(Color.argb(255, distance1, distance2, distance3));
                    aq.id(R.id.img_mine_msg).image(R.mipmap.ic_mine_msg);
                    aq.id(R.id.img_search).image(R.mipmap.search);
                    aq.id(R.id.tv_mine_msg).textColorId(R.color.white);
                    aq.id(R.id.tv_search).textColorId(R.color.white);
                }
            }
        });

        // A one-column grid, so the list lays out vertically like a plain list.
        GridLayoutManager layoutmanager = new GridLayoutManager(getActivity(), 1);
        recycleView.setLayoutManager(layoutmanager);

        ptrlList = view.findViewById(R.id.ptrl_list);
        ptrlList.setOnPullRefreshListener(this);

        aq.id(R.id.la_main_choose).clicked(this);
        aq.id(R.id.la_search).clicked(this);
        aq.id(R.id.tv_main_recommend).clicked(this);
        aq.id(R.id.btn_top).clicked(this);
        aq.id(R.id.la_main_msg).clicked(this);
        aq.id(R.id.la_cbo_xsfn).clicked(this);
        aq.id(R.id.la_cbo_stcy).clicked(this);
        aq.id(R.id.la_cbo_csfw).clicked(this);
        aq.id(R.id.la_cbo_hypx).clicked(this);
        aq.id(R.id.la_dqt).clicked(this);
        aq.id(R.id.la_dqy).clicked(this);
        aq.id(R.id.la_djd).clicked(this);
        aq.id(R.id.la_jxz).clicked(this);
        aq.id(R.id.img_lxkf).clicked(this);
        aq.id(R.id.tv_more).clicked(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The app-wide isRecommend flag hides or shows the list and its title. The list data is
        // still requested below whatever the flag says.
        if (MyApplication.getInstance().isRecommend) {
            recycleView.setVisibility(View.VISIBLE);
            aq.id(R.id.tv_recommend).visibility(View.VISIBLE);
        } else {
            recycleView.setVisibility(View.GONE);
            aq.id(R.id.tv_recommend).visibility(View.GONE);
        }

        // userInfo is re-read on every resume so that a login or logout made elsewhere is picked
        // up here.
        userInfo = MyApplication.getInstance().userInfo;
        if (userInfo == null) {
            aq.id(R.id.la_no_login).visibility(View.VISIBLE);
            // The login button is only wired while logged out; onClick handles it before the
            // isEmpower gate.
            aq.id(R.id.btn_main_login).clicked(this);
            page = 1;
            getPageData();
        } else {
            aq.id(R.id.la_no_login).visibility(View.GONE);
            getReadStatus();
            // Logged-in users only reload the list when platformRole is 1; for other roles the
            // list keeps whatever it showed before.
            if (userInfo.platformRole == 1) {
                page = 1;
                getPageData();
            }
        }
        // Runs on every resume, so each resume rebuilds the banner from fresh data.
        getMainData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner ticks while the fragment is not visible; buildImages restarts them
        // after the next successful getMainData.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(runnable);
    }

    /**
     * Expects providerIndexInfo and its list to be set; it is only called from the getMainData
     * success path.
     */
    private void buildImages() {
        enterpriseInfoList = new ArrayList<>();
        // Clears any pending tick first, so repeated calls (one per resume) never stack several
        // timers.
        handler.removeCallbacks(runnable);
        // With fewer than 4 entries the banner is static and enterpriseInfoList is the very same
        // list object as providerIndexInfo.list.
        if (providerIndexInfo.list.size() < 4) {
            enterpriseInfoList = providerIndexInfo.list;
        } else {
            // Otherwise 100 copies are appended (5 entries give 500 items), and the first tick is
            // scheduled 3 seconds later.
            for (int i = 0; i < 100; i++) {
                enterpriseInfoList.addAll(providerIndexInfo.list);
            }
            handler.postDelayed(runnable, 3000);
        }

        // Each banner item is one screen width, so one entry fills the view at a time.
        int imageWidth = DeviceUtils.getScreenWidth(mContext);// 每次显示的宽度为屏幕宽度
        horizontalListViewAdapter = new HorizontalListViewAdapter(mContext, imageWidth);
        horizontalListViewAdapter.setData(enterpriseInfoList);
        imageAutoScroll.setAdapter(horizontalListViewAdapter);
        imageAutoScroll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While isEmpower is above 0, a tap runs checkPermissions instead of opening the
                // link.
                if (MyApplication.getInstance().isEmpower > 0) {
                    checkPermissions();
                    return;
                }
                // The position indexes enterpriseInfoList, the same list handed to the adapter, so
                // it matches the tapped item.
                IntentManager.getInstance().buildInIntent(mContext, enterpriseInfoList.get(position).url);
            }
        });
    }

    /**
     * 处理消息队列
     */
    protected Handler handler = new Handler();
    //定时任务
    protected Runnable runnable = new Runnable() {
        // Each tick drops the head item so the banner advances by one entry, re-sets the data,
        // tops the list up with 100 more copies once it falls below 100 items, and reschedules
        // itself after 3 seconds. Example: 5 entries start at 500 items; after 401 ticks there are
        // 99, which becomes 599.
        @Override
        public void run() {
            enterpriseInfoList.remove(0);
            horizontalListViewAdapter.setData(enterpriseInfoList);
            if (enterpriseInfoList.size() < 100) {
                for (int i = 0; i < 100; i++) {
                    enterpriseInfoList.addAll(providerIndexInfo.list);
                }
            }
            handler.postDelayed(this, 3000);
        }
    };

    /**
     * Sends no parameters. On success it writes the four counters and rebuilds the banner;
     * otherwise it shows the server message or a generic network message.
     */
    public void getMainData() {
        Map<String, Object> params = new HashMap<String, Object>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // Runs first on every response, so a progress dialog never outlives the request.
                dismissProgressDialog();
                if (jo != null) {
                    BaseJSonResult returnEntity = ECJSon2BeanUtils.toJsonBaseJSonResult(ProviderIndexInfo.class,
                            StringUtils.toString(jo));
                    // A body that cannot be parsed is dropped without any message.
                    if (returnEntity == null) {
                        return;
                    }
                    // Both the SUCCESS result code and the succeed flag must hold; every other
                    // case shows getInfo.
                    if (ResultCode.SUCCESS.equals(returnEntity.getResult()) && returnEntity.getSucceed()) {
                        providerIndexInfo = (ProviderIndexInfo) returnEntity.getData();
                        aq.id(R.id.tv_main_dqt).text(providerIndexInfo.signedNum + "");
                        aq.id(R.id.tv_main_dqy).text(providerIndexInfo.contractNum + "");
                        aq.id(R.id.tv_main_dqr).text(providerIndexInfo.receivedNum + "");
                        aq.id(R.id.tv_main_dys).text(providerIndexInfo.progressNum + "");
                        buildImages();
                    } else {
                        showMsg(returnEntity.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/service/provider-index", params, cb);
    }

    /**
     * Asks for the user's read status; it is only called when userInfo is set.
     */
    private void getReadStatus() {
        Map<String, Object> params = new HashMap<String, Object>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                if (jo != null) {
                    BaseJSonResult returnEntity = ECJSon2BeanUtils.toJsonBaseJSonResult(ReadStatusInfo.class,
                            StringUtils.toString(jo));
                    if (returnEntity == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(returnEntity.getResult()) && returnEntity.getSucceed()) {
                        ReadStatusInfo readStatusInfo = (ReadStatusInfo) returnEntity.getData();
                        // A readStatus below 1 shows the new-message dot; 1 or above hides it.
                        if (readStatusInfo.readStatus < 1) {
                            aq.id(R.id.point_msg_new).visibility(View.VISIBLE);
                        } else {
                            aq.id(R.id.point_msg_new).visibility(View.GONE);
                        }
                    } else {
                        showMsg(returnEntity.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/getReadStatus", params, cb);
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1, and the callback replaces the adapter.
        page = 1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request; getPageData's failure paths undo it.
        page += 1;
        getPageData();
    }

    /**
     * Requests 10 items per page. Page 1 builds a fresh adapter; later pages append to the
     * existing one.
     */
    private void getPageData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageNum", page);
        params.put("numPerPage", 10);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // Both indicators are finished on every response, whichever gesture started the
                // request.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (jo != null) {
                    BaseJSonResult returnEntity = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<RequireInterestInfo>>() {
                            },
                            StringUtils.toString(jo));
                    if (returnEntity == null) {
                        // Unparsable data rolls the page back (never below 1) so load-more can
                        // retry it.
                        if (page > 1) page -= 1;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(returnEntity.getResult()) && returnEntity.getSucceed()) {
                        List<RequireInterestInfo> jobTrainInfoList = (List<RequireInterestInfo>) returnEntity.getData();
                        // For page 1, both the adapter data and the requireInterestInfoList field,
                        // which the click handler indexes, come from this response.
                        if (page == 1) {
                            requireInterestInfoList = jobTrainInfoList;

                            rBaseAdapter = new RBaseAdapter<RequireInterestInfo>(R.layout.item_require_interest, requireInterestInfoList) {
                                @Override
                                protected void convert(BaseViewHolder helper, RequireInterestInfo item) {
                                    ImageView imageView = helper.getView(R.id.img_item_interest);
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow(imageView, item.coverImage);
                                    helper.setText(R.id.tv_item_title, item.productName);
                                    // Up to two attribute tags are shown, and a third slot shows
                                    // an ellipsis when more exist. Example: three names show
                                    // names[0], names[1] and "···"; one name shows only the first
                                    // tag.
                                    if (item.productAttributeNames != null && item.productAttributeNames.size() > 0) {
                                        int sum = item.productAttributeNames.size();
                                        helper.getView(R.id.tv_item_medicine1).setVisibility(View.VISIBLE);
                                        helper.setText(R.id.tv_item_medicine1, item.productAttributeNames.get(0));
                                        if (sum > 1) {
                                            helper.getView(R.id.tv_item_medicine2).setVisibility(View.VISIBLE);
                                            helper.setText(R.id.tv_item_medicine2, item.productAttributeNames.get(1));
                                        } else {
                                            helper.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                            helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                        }
                                        if (sum > 2) {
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
                                    // Only the first service category is shown, followed by an
                                    // ellipsis tag when there are more.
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
                                    helper.setText(R.id.tv_item_date, item.releaseTime + "发布");
                                }
                            };
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                // While isEmpower is above 0, tapping a row runs checkPermissions
                                // instead of opening the detail screen.
                                if (MyApplication.getInstance().isEmpower > 0) {
                                    checkPermissions();
                                    return;
                                }
                                RequireInterestInfo requireInterestInfo = requireInterestInfoList.get(position);
                                // Opens the detail screen for the tapped row's requirementId,
                                // looked up by position in requireInterestInfoList.
                                IntentManager.getInstance().setIntentTo(mContext, RequireListDetailActivity.class, requireInterestInfo.requirementId);
                            });
                            setAdapter(recycleView, rBaseAdapter, 1);
                        } else {
                            // Later pages are appended to the adapter built for page 1; this
                            // assumes that page 1 succeeded first.
                            rBaseAdapter.addData(jobTrainInfoList);
                        }
                        // A page shorter than 10 items is taken as the last one. Example: 7 items
                        // disable load-more and switch the footer to its end state; exactly 10
                        // leave load-more on.
                        if (jobTrainInfoList.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // Server-side failure also rolls the page back before showing the message.
                        if (page > 1) page -= 1;
                        showMsg(returnEntity.getInfo());
                    }
                } else {
                    if (page > 1) page -= 1;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/require/recommend", params, cb);
    }

    @Override
    public void onClick(View v) {
        // The login button is checked before the isEmpower gate, so logging in stays reachable
        // while every other action is blocked.
        if (v.getId() == R.id.btn_main_login) {
            ((IndexActivity) mContext).showLoginTip();
        } else {
            // While isEmpower is above 0, every other click only runs checkPermissions.
            if (MyApplication.getInstance().isEmpower > 0) {
                checkPermissions();
            } else {
                if (v.getId() == R.id.btn_main_login) {
                    ((IndexActivity) mContext).showLoginTip();
                } else if (v.getId() == R.id.btn_top) {
                    // Jumps the scroll view to the top, which in turn hides this button through
                    // the scroll listener.
                    scrollView.fullScroll(NestedScrollView.FOCUS_UP);
                } else if (v.getId() == R.id.la_cbo_xsfn) {
                    IntentManager.getInstance().setIntentTo(mContext, FnLearningActivity.class);
                } else if (v.getId() == R.id.la_cbo_stcy) {
                    IntentManager.getInstance().setIntentTo(mContext, ParkMainActivity.class);
                } else if (v.getId() == R.id.la_cbo_csfw) {
                    IntentManager.getInstance().setIntentTo(mContext, FnTaxActivity.class);
                } else if (v.getId() == R.id.la_cbo_hypx) {
                    IntentManager.getInstance().setIntentTo(mContext, FnJobTrainActivity.class);
                } else if (v.getId() == R.id.img_lxkf) {
                    // Dials the customer service number held in the app-wide enumsInfo.
                    doPhone(MyApplication.getInstance().enumsInfo.customerServicePhone.val);
                } else if (v.getId() == R.id.la_search) {
                    IntentManager.getInstance().setIntentTo(mContext, SearchServiceActivity.class, 2, 400);
                } else if (v.getId() == R.id.tv_more) {
                    IntentManager.getInstance().setIntentTo(mContext, RecommendRequireActivity.class);
                } else if (userInfo == null) {
                    ((IndexActivity) mContext).showLoginTip(200);
                } else {
                    // Reached only when logged in; anonymous taps on these entries and the
                    // counters show the login tip instead. The ids checked above this point need
                    // no login.
                    if (v.getId() == R.id.la_main_msg) {
                        IntentManager.getInstance().setIntentTo(mContext, MessageActivity.class);
                    } else if (v.getId() == R.id.la_dqt) {
                        IntentManager.getInstance().setIntentTo(mContext, AdmitListActivity.class, 1);
                    } else if (v.getId() == R.id.la_dqy) {
                        // Opens the agreement list with tag 0 and status 1 passed in a Bundle.
                        Bundle bundle = new Bundle();
                        bundle.putInt("tag", 0);
                        bundle.putInt("status", 1);
                        IntentManager.getInstance().setIntentTo(mContext, AgreementListActivity.class, bundle);
                    } else if (v.getId() == R.id.la_djd) {
                        // la_djd and la_jxz open the same order screen and differ only in the int
                        // argument, 1 or 2.
                        IntentManager.getInstance().setIntentTo(mContext, OrderServiceActivity.class, 1);
                    } else if (v.getId() == R.id.la_jxz) {
                        IntentManager.getInstance().setIntentTo(mContext, OrderServiceActivity.class, 2);
                    }
                }
            }
        }
    }
}
