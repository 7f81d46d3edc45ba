/*
 * Runs a home screen fragment with four parts: a header that changes color as the page scrolls, a
 * carousel of enterprise entries, four counters, and a paged list of recommended requirements with
 * pull-to-refresh. onCreateView wires the views and listeners. onResume decides what is visible
 * from the recommend flag and the login state, then starts the read-status and page requests and
 * always calls getMainData. When getMainData succeeds it fills the counters and calls buildImages.
 * buildImages starts a Runnable on the shared handler that drops the first carousel entry every 3
 * seconds, and onPause and onDestroyView remove it. Clicks are first checked against isEmpower and
 * then, for some targets, against login.
 */
package com.ralvador.app.pairing.old.fragment;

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
import com.ralvador.app.pairing.old.activity.AdmitListActivity;
import com.ralvador.app.pairing.old.activity.AgreementListActivity;
import com.ralvador.app.pairing.old.activity.FnJobTrainActivity;
import com.ralvador.app.pairing.old.activity.FnLearningActivity;
import com.ralvador.app.pairing.old.activity.FnTaxActivity;
import com.ralvador.app.pairing.old.activity.IndexActivity;
import com.ralvador.app.pairing.old.activity.MessageActivity;
import com.ralvador.app.pairing.old.activity.ParkMainActivity;
import com.ralvador.app.pairing.old.activity.RecommendRequireActivity;
import com.ralvador.app.pairing.old.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.old.activity.SearchServiceActivity;
import com.ralvador.app.pairing.old.activity.ServiceOrderActivity;
import com.ralvador.app.pairing.old.adapter.HorizontalListViewAdapter;
import com.ralvador.app.pairing.old.base.BaseFragment;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.EnterpriseInfo;
import com.ralvador.app.pairing.old.bean.ProviderIndexInfo;
import com.ralvador.app.pairing.old.bean.ReadStatusInfo;
import com.ralvador.app.pairing.old.bean.RequireInterestInfo;
import com.ralvador.app.pairing.old.bean.UserInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.event.ServiceEvent;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.DeviceUtils;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.FloatView;
import com.ralvador.app.pairing.old.view.HorizontalListView;
import com.ralvador.app.pairing.old.view.activity.utils.ScreenUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;
import com.ralvador.app.pairing.old.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * A fragment that acts as its own pull-to-refresh listener and click listener, so every clickable
 * id registered in onCreateView is routed to onClick.
 */
public class IndexCboFragment extends BaseFragment implements OnPullRefreshListener,View.OnClickListener {

    private HorizontalListView imageAutoScroll;
    private HorizontalListViewAdapter horizontalListViewAdapter;
    /**
     * Carousel data: either the server list object itself when it has fewer than 4 entries, or a
     * new list holding 100 copies of it that the runnable consumes from the front.
     */
    private List<EnterpriseInfo> enterpriseInfoList;
    private AQuery aq;
    /**
     * Set only by a successful getMainData response; the runnable reads its list to refill the
     * carousel.
     */
    private ProviderIndexInfo providerIndexInfo;
    private String TAG = "IndexCboFragment";
    private RecyclerView recycleView;
    private List<RequireInterestInfo> requireInterestInfoList;
    private RBaseAdapter<RequireInterestInfo> rBaseAdapter;
    private PullToRefreshLayout ptrlList;
    /**
     * One-based page index sent as pageNum; raised before a load-more request and lowered again
     * when that request fails.
     */
    private int page = 1;
    /**
     * Refreshed on each onResume; null means no login, and onClick uses it to decide which targets
     * need the login prompt.
     */
    private UserInfo userInfo;
    private NestedScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's own layout_ attributes are not applied
        // against the container.
        View rootView = inflater.inflate(R.layout.frag_main_cbo, null);
        aq = new AQuery(rootView);
        imageAutoScroll = (HorizontalListView) rootView.findViewById(R.id.horizontal_ScrollView);
        recycleView = rootView.findViewById(R.id.recycle_view);
        scrollView = (NestedScrollView) aq.id(R.id.scroll_view).getView();

        // Scroll threshold from DensityUtil.dip2px for 140; offsets at or beyond it switch the
        // header to its fully scrolled style, and offsets below it are blended by their ratio to
        // it.
        int delAlmostInDp = DensityUtil.dip2px(mContext, 140.0F);

        EditText editText = (EditText) rootView.findViewById(R.id.tv_cbo_main);
        // TYPE_NULL stops typing into this field; it is used only as a colored strip, and its
        // height is set to the status bar height below.
        editText.setInputType(InputType.TYPE_NULL);
        int statusHeight = ScreenUtils.getStatusHeight(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = statusHeight;
        editText.setLayoutParams(layoutParams);

        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.la_cbo_main);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int olsScrollX, int oldScrollY) {
                // The back-to-top button appears only after the page has scrolled more than 1400
                // pixels.
                if (scrollY > 1400) {
                    aq.id(R.id.btn_top).visibility(View.VISIBLE);
                } else {
                    aq.id(R.id.btn_top).visibility(View.GONE);
                }
                if (scrollY >= delAlmostInDp) {// 设置标题的背景颜色
                    editText.setBackgroundColor(Color.argb(102, 25, 25, 25));
                    linearLayout.setBackgroundColor(Color.argb(255, 230, 230, 230));
                    aq.id(R.id.img_mine_msg).image(R.mipmap.ic_mine_msg_n);
                    aq.id(R.id.img_search).image(R.mipmap.search_news);
                    aq.id(R.id.tv_mine_msg).textColorId(R.color.text_black);
                    aq.id(R.id.tv_search).textColorId(R.color.text_gray9);
                } else {
                    // scale is 0 at the top and approaches 1 near the threshold. For example, with
                    // a threshold of 420, scrollY 315 gives 0.75, so gray is 18 and light is 172;
                    // scrollY 105 gives 0.25, which takes the else branch.
                    float scale = (float) scrollY / delAlmostInDp;// 算出滚动距离与最小判定距离的百分比
                    // Above half of the threshold only the two backgrounds change; the icons and
                    // text colors keep whatever an earlier branch last set.
                    if(scale>0.5){
                        int gray = (int) (25 * scale);
                        editText.setBackgroundColor(Color.argb(102, gray, gray, gray));
                        int light = (int) (scale * 230);
                        linearLayout.setBackgroundColor(Color.argb(255, light, light, light));
                    }else {
                        // The tint starts at (17,141,240) at the top and darkens linearly. With
                        // scale 0.25, reverse is 0.75, giving (12,105,180) for both the strip and
                        // the header row.
                        float reverse = 1 - scale;
                        int red = (int) (17 * reverse);
                        int green = (int) (141 * reverse);
                        int blue = (int) (reverse * 240);
                        editText.setBackgroundColor(Color.argb(255, red, green, blue));
                        linearLayout.setBackgroundColor(Color.argb(255, red, green, blue));
                        aq.id(R.id.img_mine_msg).image(R.mipmap.ic_mine_msg);
                        aq.id(R.id.img_search).image(R.mipmap.search);
                        aq.id(R.id.tv_mine_msg).textColorId(R.color.white);
                        aq.id(R.id.tv_search).textColorId(R.color.white);
                    }

                }
            }
        });

        // A one-column grid, so the recommend list lays out as a single vertical column.
        recycleView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        ptrlList = (PullToRefreshLayout) rootView.findViewById(R.id.ptrl_list);
        // Pull and load-more gestures call back into onRefresh and onLoadMore below.
        ptrlList.setOnPullRefreshListener(this);

        // Every id registered here is dispatched by id inside onClick.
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
        aq.id(R.id.tv_more).clicked(this);

        // The floating view does not open a screen itself; it posts a ServiceEvent on the default
        // EventBus for whatever subscriber is registered.
        FloatView floatView = (FloatView) rootView.findViewById(R.id.fv_service);
        floatView.setOnClickViewListener(new FloatView.OnClickViewListener() {
            @Override
            public void onClickViewListener() {
                EventBus.getDefault().post(new ServiceEvent());
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The application-wide isRecommend flag shows or hides both the recommend list and its
        // title on every resume.
        if(MyApplication.getInstance().isRecommend){
            recycleView.setVisibility(View.VISIBLE);
            aq.id(R.id.tv_recommend).visibility(View.VISIBLE);
        }else {
            recycleView.setVisibility(View.GONE);
            aq.id(R.id.tv_recommend).visibility(View.GONE);
        }
        userInfo = MyApplication.getInstance().getUserInfo();
        // With no login, the login prompt is shown and the list always reloads from page 1.
        if (userInfo == null) {
            aq.id(R.id.la_no_login).visibility(View.VISIBLE);
            aq.id(R.id.btn_main_login).clicked(this);
            page = 1;
            getPageData();
        } else {
            aq.id(R.id.la_no_login).visibility(View.GONE);
            // With a login, the unread dot is refreshed, and the list reloads only when
            // platformRole is 1; for other roles the list is not reloaded here.
            getReadStatus();
            if(userInfo.platformRole == 1){
                page = 1;
                getPageData();
            }
        }
        // Runs on every resume whatever the login state, so the counters and carousel are rebuilt
        // each time the fragment returns.
        getMainData();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Stops the carousel while the fragment is paused; the next onResume restarts it through
        // getMainData and buildImages.
        handler.removeCallbacks(runnable);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(runnable);
    }

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the fragment.
     */
    protected Handler handler = new Handler();

    /**
     * 轮播：每次移除首项并刷新列表，数量不足时补充数据。
     */
    protected Runnable runnable = new Runnable() {
        // Each tick removes the head entry and hands the same list back to the adapter, so the
        // strip moves one entry. If the list falls below 100 entries, 100 more copies of the
        // server list are appended. For example, 5 server entries start at 500; after 401 ticks 99
        // remain, and the refill brings the list to 599.
        @Override
        public void run() {
            /*handler.post()方法会将这个runnnable添加到消息队列当中，并不是马上执行。*/
            enterpriseInfoList.remove(0);
            horizontalListViewAdapter.setData(enterpriseInfoList);
            if(enterpriseInfoList.size()<100){
                for (int i=0;i<100;i++){
                    enterpriseInfoList.addAll(providerIndexInfo.list);
                }
            }
            /*3秒后再发送自己*/
            handler.postDelayed(this, 3000);
        }
    };

    /**
     * Needs providerIndexInfo to have been set, which getMainData does just before calling this.
     */
    private void buildImages() {
        enterpriseInfoList = new ArrayList<>();
        // Removes any pending tick before rebuilding, so repeated getMainData calls never leave
        // two loops running on the handler.
        handler.removeCallbacks(runnable);
        // With fewer than 4 entries the server list is shown as-is and no tick is posted, so the
        // runnable never removes entries from providerIndexInfo.list.
        if (providerIndexInfo.list.size() < 4) {
            enterpriseInfoList = providerIndexInfo.list;
        } else {
            for (int i=0;i<100;i++){
                enterpriseInfoList.addAll(providerIndexInfo.list);
            }
            // The first shift happens 3 seconds after the carousel is built; each tick then
            // schedules the next one.
            handler.postDelayed(runnable,3000);
        }
        int screenWidth = DeviceUtils.getScreenWidth(mContext);
        horizontalListViewAdapter = new HorizontalListViewAdapter(mContext, screenWidth);
        horizontalListViewAdapter.setData(enterpriseInfoList);
        imageAutoScroll.setAdapter(horizontalListViewAdapter);
        imageAutoScroll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While isEmpower is above 0, every navigation on this screen is replaced by
                // checkPermissions; the same check guards list items and onClick.
                if (MyApplication.getInstance().isEmpower > 0) {
                    checkPermissions();
                    return;
                }
                // position indexes the current enterpriseInfoList, whose entries shift forward
                // after every tick, and the entry's url is passed to buildInIntent.
                IntentManager.getInstance().buildInIntent(mContext, enterpriseInfoList.get(position).url);
            }
        });
    }

    /**
     * Sends an empty parameter map to Api.provider_index; on success it fills the four counters
     * and rebuilds the carousel.
     */
    public void getMainData() {
        Map<String, Object> map = new HashMap<String, Object>();
        AjaxCallback<JSONObject> updateResult = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json,
                                 AjaxStatus status) {
                // The progress dialog is dismissed before any result checks, so it closes on
                // success, error and a null response alike.
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils
                            .toJsonBaseJSonResult(ProviderIndexInfo.class,
                                    StringUtils.toString(json));
                    // An unparsable body ends the callback silently, with no message and no
                    // carousel rebuild.
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())
                            && result.getSucceed()) {
                        providerIndexInfo = (ProviderIndexInfo) result.getData();
                        // Concatenating with an empty string turns each count into a String before
                        // it is set as the label text.
                        aq.id(R.id.tv_main_dqt).text("" + providerIndexInfo.signedNum);
                        aq.id(R.id.tv_main_dqy).text("" + providerIndexInfo.contractNum);
                        aq.id(R.id.tv_main_dqr).text("" + providerIndexInfo.receivedNum);
                        aq.id(R.id.tv_main_dys).text("" + providerIndexInfo.progressNum);
                        buildImages();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.provider_index, map,
                updateResult);
    }

    /**
     * 获取已读未读状态
     */
    private void getReadStatus() {
        // Sends an empty parameter map to Api.getReadStatus and only toggles the new-message dot.
        Map<String, Object> map = new HashMap<String, Object>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils
                            .toJsonBaseJSonResult(ReadStatusInfo.class,
                                    StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())
                            && result.getSucceed()) {
                        ReadStatusInfo readStatusInfo = (ReadStatusInfo) result.getData();
                        // A readStatus below 1, such as 0, shows the dot; 1 or more hides it.
                        if(readStatusInfo.readStatus<1){
                            aq.id(R.id.point_msg_new).visibility(View.VISIBLE);
                        }else {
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
        HttpHelper.getInstance().httpRequest(aq, Api.getReadStatus, map, callback);
    }


    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1, so its callback builds a new adapter instead of
        // appending.
        page = 1;
        getPageData();
    }


    @Override
    public void onLoadMore() {
        // The page is raised before the request; the callback lowers it again if the request
        // fails, so the next load-more asks for the same page.
        page++;
        getPageData();
    }

    private void getPageData() {
        Map<String, Object> map = new HashMap<>();
        // Asks for 10 items per page; the same 10 is the size checked below to detect the last
        // page.
        map.put("pageNum", page);
        map.put("numPerPage", 10);
        AjaxCallback<JSONObject> updateResult = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json,
                                 AjaxStatus status) {
                // Both indicators are finished on every response, whichever gesture started the
                // request.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils
                            .toJsonListBaseJSonResult(new TypeToken<Collection<RequireInterestInfo>>() {
                            }, StringUtils.toString(json));

                    if (result == null) {
                        // A failed parse lowers the page back, for example from 3 to 2, and never
                        // below 1.
                        if (page > 1) page -= 1;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())
                            && result.getSucceed()) {
                        List<RequireInterestInfo> list = (List<RequireInterestInfo>) result.getData();
                        // Page 1 replaces the list and builds a new adapter with its item binding
                        // and click handler; later pages are appended to the existing adapter.
                        if (page == 1) {
                            requireInterestInfoList = list;
                            rBaseAdapter = new RBaseAdapter<RequireInterestInfo>(R.layout.item_require_interest, requireInterestInfoList) {

                                @Override
                                protected void convert(BaseViewHolder helper, RequireInterestInfo bean) {
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) helper.getView(R.id.img_item_interest), bean.coverImage);
                                    helper.setText(R.id.tv_item_title, bean.productName);

                                    // Up to two attribute names are shown, and a third label shows
                                    // three middle dots when there are more. For example, 3 names
                                    // show the first two plus the dots, and 1 name hides both
                                    // other labels.
                                    if (bean.productAttributeNames != null && bean.productAttributeNames.size() > 0) {
                                        int size = bean.productAttributeNames.size();
                                        helper.getView(R.id.tv_item_medicine1).setVisibility(View.VISIBLE);
                                        helper.setText(R.id.tv_item_medicine1, bean.productAttributeNames.get(0));
                                        if (size > 1) {
                                            helper.getView(R.id.tv_item_medicine2).setVisibility(View.VISIBLE);
                                            helper.setText(R.id.tv_item_medicine2, bean.productAttributeNames.get(1));
                                        } else {
                                            helper.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                            helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                        }
                                        if (size > 2) {
                                            helper.getView(R.id.tv_item_medicine3).setVisibility(View.VISIBLE);
                                            helper.setText(R.id.tv_item_medicine3, "\u00B7\u00B7\u00B7");
                                        } else {
                                            helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                        }
                                    } else {
                                        helper.getView(R.id.tv_item_medicine1).setVisibility(View.GONE);
                                        helper.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                        helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                    }
                                    // Shows the first service category name and adds a dots label
                                    // only when there are two or more.
                                    if (bean.serviceCategoryNames != null && bean.serviceCategoryNames.size() > 0) {
                                        helper.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                                        helper.setText(R.id.tv_item_area, bean.serviceCategoryNames.get(0));
                                        if (bean.serviceCategoryNames.size() > 1) {
                                            helper.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                                            helper.setText(R.id.tv_item_type, "\u00B7\u00B7\u00B7");
                                        } else {
                                            helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                        }

                                    } else {
                                        helper.getView(R.id.tv_item_area).setVisibility(View.GONE);
                                        helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                    }
                                    helper.setText(R.id.tv_item_name, bean.manufactor);
                                    helper.setText(R.id.tv_item_manufactor, bean.shopName);
                                    // The release time is shown with the suffix meaning
                                    // "published".
                                    helper.setText(R.id.tv_item_date, bean.releaseTime + "发布");
                                }
                            };
                            // Item clicks use the same isEmpower check, then open the detail
                            // screen with the item's requirementId.
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                if (MyApplication.getInstance().isEmpower > 0) {
                                    checkPermissions();
                                    return;
                                }
                                RequireInterestInfo requireInterestInfo = requireInterestInfoList.get(position);
                                IntentManager.getInstance().setIntentTo(mContext, RequireListDetailActivity.class, requireInterestInfo.requirementId);
                            });

                            setAdapter(recycleView, rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(list);
                        }
                        // Fewer than 10 items, such as 7, marks the last page, so load-more is
                        // turned off and getFoot is called with false; exactly 10 keeps load-more
                        // on.
                        if (list.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // A failed server result lowers the page back before the message is shown,
                        // just like a parse failure.
                        if (page > 1) page -= 1;
                        showMsg(result.getInfo());
                    }
                } else {
                    // A null response, such as a network failure, lowers the page back and shows
                    // the generic HTTP message.
                    if (page > 1) page -= 1;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.require_recommend, map,
                updateResult);
    }
    @Override
    public void onClick(View v) {
        // The login button is handled before the isEmpower check, so it always reaches the login
        // prompt.
        if (v.getId() == R.id.btn_main_login) {
            ((IndexActivity) mContext).showLoginTip();
            return;
        }
        // Every other target is blocked by checkPermissions while isEmpower is above 0.
        if (MyApplication.getInstance().isEmpower > 0) {
            checkPermissions();
            return;
        }
        if (v.getId() == R.id.btn_main_login) {
            ((IndexActivity) mContext).showLoginTip();
        }
        else if (v.getId() == R.id.btn_top) {
            // Scrolls the NestedScrollView back to its top, which also hides this button through
            // the scroll listener.
            scrollView.fullScroll(View.FOCUS_UP);
        }
       else if (v.getId() == R.id.la_cbo_xsfn) {
            // The shortcut entries, search and more open without a login, because they are tested
            // before the userInfo null check.
            IntentManager.getInstance().setIntentTo(mContext, FnLearningActivity.class);
        }
       else if (v.getId() == R.id.la_cbo_stcy) {
            IntentManager.getInstance().setIntentTo(mContext, ParkMainActivity.class);
        }
        else if (v.getId() == R.id.la_cbo_csfw) {
            IntentManager.getInstance().setIntentTo(mContext,FnTaxActivity.class);
        }
        else if (v.getId() == R.id.la_cbo_hypx) {
            IntentManager.getInstance().setIntentTo(mContext,FnJobTrainActivity.class);
        }
       else if (v.getId() == R.id.la_search) {
            //搜索
            IntentManager.getInstance().setIntentTo(mContext,
                    SearchServiceActivity.class, 2, 400);
        }else if (v.getId() == R.id.tv_more){
            // Opens the full recommended requirement list.
            IntentManager.getInstance().setIntentTo(mContext, RecommendRequireActivity.class);
        }
        else if(userInfo==null){
            ((IndexActivity) mContext).showLoginTip(200);
        }
        else if (v.getId() == R.id.la_main_msg) {
            // Reached only with a login; the branch just above shows the login prompt with 200 for
            // this id and every one after it.
            IntentManager.getInstance().setIntentTo(mContext, MessageActivity.class);
        }
        else if (v.getId() == R.id.la_dqt) {
            // Opens the admit list with the extra value 1.
            IntentManager.getInstance().setIntentTo(mContext, AdmitListActivity.class, 1);
        } else if (v.getId() == R.id.la_dqy) {
            Bundle bundle = new Bundle();
            // The agreement list is opened with tag 0 and status 1 in a Bundle.
            bundle.putInt("tag", 0);
            bundle.putInt("status", 1);
            IntentManager.getInstance().setIntentTo(mContext, AgreementListActivity.class, bundle);
        }
        else if (v.getId() == R.id.la_djd) {
            // The order screen is opened on the status string meaning "awaiting acceptance"; the
            // next branch passes "in progress".
            ServiceOrderActivity.start(getContext(),"待接单");
        } else if (v.getId() == R.id.la_jxz) {

            ServiceOrderActivity.start(getContext(),"进行中");
        }
    }
}
