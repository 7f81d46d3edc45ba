/*
 * Runs the home screen fragment, which has four parts. A header fades as the page scrolls. A row
 * of counters is filled from a statistics request. A paged list of recommended services is driven
 * by pull-to-refresh. A bottom popup lets the user pick service types from a three-level tree.
 * onResume rereads shared MyApplication state (logged-in user, recommend flag, cached service
 * tree) and fires the network requests each time the fragment comes back into view. In the popup,
 * ticks are first collected in resultList and only copied to resultOKList when OK is pressed;
 * initData rebuilds the tree's isChoose flags from resultOKList, and the three click callbacks
 * keep parent flags in step with their children. Every click except the login button first passes
 * an isEmpower check in onClick, and the later branches also need a logged-in user.
 */
package com.ralvador.app.pairing.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.activity.AdmitListActivity;
import com.ralvador.app.pairing.activity.AgreementListActivity;
import com.ralvador.app.pairing.activity.FnDevelopActivity;
import com.ralvador.app.pairing.activity.FnJobTrainActivity;
import com.ralvador.app.pairing.activity.FnLearningActivity;
import com.ralvador.app.pairing.activity.FnTaxActivity;
import com.ralvador.app.pairing.activity.IndexActivity;
import com.ralvador.app.pairing.activity.MessageActivity;
import com.ralvador.app.pairing.activity.OrderRequireActivity;
import com.ralvador.app.pairing.activity.ParkMainActivity;
import com.ralvador.app.pairing.activity.RecommendActivity;
import com.ralvador.app.pairing.activity.ReleaseRequireActivity;
import com.ralvador.app.pairing.activity.SearchServiceActivity;
import com.ralvador.app.pairing.activity.ServerDetailActivity;
import com.ralvador.app.pairing.activity.ShopDetailInfoActivity;
import com.ralvador.app.pairing.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.adapter.MyExpandableListAdapter2;
import com.ralvador.app.pairing.base.BaseFragment;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.ChildrenInfo;
import com.ralvador.app.pairing.bean.DemanderIndexInfo;
import com.ralvador.app.pairing.bean.ReadStatusInfo;
import com.ralvador.app.pairing.bean.ServerInterestInfo;
import com.ralvador.app.pairing.bean.UserInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.activity.utils.ScreenUtils;
import com.ralvador.app.pairing.view.pulltorefresh.OnPullRefreshListener;
import com.ralvador.app.pairing.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 首页
 */
public class IndexFragment extends BaseFragment implements OnPullRefreshListener, View.OnClickListener, ExpandableListClickListener {
    public String TAG = "MyExpandableList";
    /**
     * Wraps the inflated root view, so every aq.id(...) lookup in this class resolves inside that
     * view; it is null until onCreateView has run.
     */
    private AQuery aq;
    private MyExpandableListAdapter2 adapter;
    private PopupWindow popupWindow;
    private ExpandableListView exListView;
    /**
     * The three-level service tree shown in the popup. After either load path it is the same list
     * object as MyApplication's serviceTypeList, so isChoose flags written here also change the
     * shared cache.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    /**
     * Working set of third-level nodes ticked while the popup is open. It is replaced by an empty
     * list on any dismissal, on cancel and after OK.
     */
    private List<ChildrenInfo> resultList = new ArrayList<>();
    /**
     * Selection confirmed by the last OK press. initData restores ticks from it, and the recommend
     * button passes it on.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList<>();
    private UserInfo userInfo;
    private NestedScrollView scrollView;
    private PullToRefreshLayout ptrlList;
    /**
     * 1-based page number for getPageData. It is raised before a load-more request and lowered
     * again when that request fails, so the next try asks for the same page.
     */
    private int page = 1;
    private RecyclerView recycleView;
    /**
     * The list handed to rBaseAdapter when page 1 loads; item clicks index into it by position.
     */
    private List<ServerInterestInfo> serverInterestInfoList;
    private RBaseAdapter<ServerInterestInfo> rBaseAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_main, null);
        aq = new AQuery(view);
        ptrlList = view.findViewById(R.id.ptrl_list);
        recycleView = view.findViewById(R.id.recycle_view);
        scrollView = (NestedScrollView) aq.id(R.id.scroll_view).getView();
        // Scroll distance in pixels, 140dp converted, over which the header fades from its
        // starting color to its scrolled color.
        int scrollHeight = DensityUtil.dip2px(mContext, 140);

        EditText editText = view.findViewById(R.id.tv_cbo_main);
        // TYPE_NULL keeps the soft keyboard from opening for this field. Below, its height is set
        // to the status bar height so it spans exactly that band at the top.
        editText.setInputType(InputType.TYPE_NULL);
        int statusBarHeight = ScreenUtils.getStatusHeight(mContext);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        //修改布局高度为状态栏高度
        linearParams.height = statusBarHeight;
        editText.setLayoutParams(linearParams);
        //顶部布局
        LinearLayout topLinearLayout = view.findViewById(R.id.la_cbo_main);
        // The scroll listener drives the back-to-top button and the header colors. Below
        // scrollHeight, space = scrollY / scrollHeight lies in [0, 1). Example: with scrollHeight
        // 420 px and scrollY 105, space is 0.25, which falls in the lower half.
        scrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // The back-to-top button appears only after more than 1400 px of scroll.
            if (scrollY > 1400) {
                aq.id(R.id.btn_top).visibility(View.VISIBLE);
            } else {
                aq.id(R.id.btn_top).visibility(View.GONE);
            }
            // From scrollHeight onward the header holds fixed gray colors and switches to the dark
            // icon and text variants.
            if (scrollY >= scrollHeight) {
                editText.setBackgroundColor(Color.argb(102, 0x19, 0x19, 0x19));
                topLinearLayout.setBackgroundColor(Color.argb(255, 0xE6, 0xE6, 0xE6));
                aq.id(R.id.img_mine_msg).image(R.mipmap.ic_mine_msg_n);
                aq.id(R.id.img_search).image(R.mipmap.search_news);
                aq.id(R.id.tv_mine_msg).textColorId(R.color.text_black);
                aq.id(R.id.tv_search).textColorId(R.color.text_gray9);
            } else {
                float space = (scrollY * 1.0f / scrollHeight);
                // Past the halfway point the colors grow toward the scrolled gray values by
                // scaling them with space; space 0.75 gives 0xE6 * 0.75 = 172 per channel. This
                // branch does not switch icons or text colors, so they keep whatever the last
                // branch set.
                if (space > .5) {
                    editText.setBackgroundColor(Color.argb(102, (int) (0x19 * (space)), (int) (0x19 * (space)), (int) (0x19 * (space))));
                    topLinearLayout.setBackgroundColor(Color.argb(255, (int) (0xE6 * (space)), (int) (0xE6 * (space)), (int) (0xE6 * (space))));
                } else {
                    // In the lower half the starting color is scaled by (1 - space), so scrollY 0
                    // gives it exactly. With space 0.25: red 0x11*0.75 = 12, green 0x8D*0.75 =
                    // 105, blue 0xF0*0.75 = 180. This branch also restores the light icons and
                    // white text.
                    editText.setBackgroundColor(Color.argb(255, (int) (0x11 * (1 - space)), (int) (0x8D * (1 - space)), (int) (0xF0 * (1 - space))));
                    topLinearLayout.setBackgroundColor(Color.argb(255, (int) (0x11 * (1 - space)), (int) (0x8D * (1 - space)), (int) (0xF0 * (1 - space))));
                    aq.id(R.id.img_mine_msg).image(R.mipmap.ic_mine_msg);
                    aq.id(R.id.img_search).image(R.mipmap.search);
                    aq.id(R.id.tv_mine_msg).textColorId(R.color.white);
                    aq.id(R.id.tv_search).textColorId(R.color.white);
                }
            }
        });
        // A one-column grid, so the recommended services lay out as a vertical list.
        recycleView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // A pull-down gesture calls onRefresh and a pull-up calls onLoadMore on this fragment.
        ptrlList.setOnPullRefreshListener(this);
        // Each view registered here routes to onClick, which dispatches on the view id.
        aq.id(R.id.la_search).clicked(this);//搜索
        aq.id(R.id.la_menu_mah).clicked(this);//企业服务
        aq.id(R.id.img_main_xsfn).clicked(this);//学税赋能
        aq.id(R.id.img_main_sspj).clicked(this);//税商评价
        aq.id(R.id.tv_main_zsfb).clicked(this);//找商发布
        aq.id(R.id.tv_main_recommend).clicked(this);//推荐方案
        aq.id(R.id.la_msg_new).clicked(this);//消息
        aq.id(R.id.btn_top).clicked(this);//回到顶部
        aq.id(R.id.la_main_choose).clicked(this);//选择服务类型
        aq.id(R.id.la_cbo_xsfn).clicked(this);//学税赋能
        aq.id(R.id.la_cbo_stcy).clicked(this);//税通产园
        aq.id(R.id.la_cbo_csfw).clicked(this);//财税服务
        aq.id(R.id.la_cbo_hypx).clicked(this);//会员培训
        //待签订、待执行、待验收、待评价
        aq.id(R.id.la_dqt).clicked(this);
        aq.id(R.id.la_dqy).clicked(this);
        aq.id(R.id.la_dqr).clicked(this);
        aq.id(R.id.la_dys).clicked(this);
        aq.id(R.id.img_lxkf).clicked(this);
        // Html.fromHtml turns the font tag into a colored span and the br tag into a line break.
        aq.id(R.id.tv_main_summary).text(Html.fromHtml("<font color='#FF6749'>1分钟</font>智能发布招商信息<br>挑选最合适的服务商"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The recommend flag only toggles visibility of the list and its title. The list can still
        // be loaded below while it is hidden.
        if (MyApplication.getInstance().isRecommend) {
            recycleView.setVisibility(View.VISIBLE);
            aq.id(R.id.tv_recommend).visibility(View.VISIBLE);
        } else {
            recycleView.setVisibility(View.GONE);
            aq.id(R.id.tv_recommend).visibility(View.GONE);
        }
        userInfo = MyApplication.getInstance().userInfo;
        // A logged-out user sees the login prompt and always gets the list reloaded from page 1. A
        // logged-in user gets the unread-dot request, and the list only when platformRole is 2;
        // otherwise the list keeps what was loaded before.
        if (userInfo == null) {
            aq.id(R.id.la_no_login).visibility(View.VISIBLE);
            aq.id(R.id.btn_main_login).clicked(this);
            page = 1;
            getPageData();
        } else {
            aq.id(R.id.la_no_login).visibility(View.GONE);
            getReadStatus();
            if (userInfo.platformRole == 2) {
                page = 1;
                getPageData();
            }
        }
        // The counters are requested whether or not a user is logged in. The enterprise-service
        // block is then shown when no user is logged in or userType is not 1, and the other block
        // otherwise.
        getMainData();
        //是否企业服务
        isMah(MyApplication.getInstance().userInfo == null || MyApplication.getInstance().userInfo.userType != 1);
    }

    /**
     * 需求方首页统计
     */
    public void getMainData() {
        // Sent with an empty parameter map.
        Map<String, Object> map = new HashMap<String, Object>();
        // A null object means no JSON arrived and shows the generic network message. A result that
        // fails to parse returns silently. Success needs both the SUCCESS result code and the
        // succeed flag; any other result shows the server's info text.
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object,
                                 AjaxStatus status) {
                if (object != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils
                            .toJsonBaseJSonResult(DemanderIndexInfo.class, StringUtils.toString(object));
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())
                            && baseJSonResult.getSucceed()) {
                        DemanderIndexInfo demanderIndexInfo = (DemanderIndexInfo) baseJSonResult
                                .getData();
                        // String concatenation turns each count into text for the four counter
                        // views.
                        aq.id(R.id.tv_main_dqt).text(demanderIndexInfo.signedNum + "");
                        aq.id(R.id.tv_main_dqy).text(demanderIndexInfo.contractNum + "");
                        aq.id(R.id.tv_main_dqr).text(demanderIndexInfo.checkNum + "");
                        aq.id(R.id.tv_main_dys).text(demanderIndexInfo.appraiseNum + "");
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/require/demander-index", map, cb);
    }

    /**
     * 获取消息阅读状态
     */
    private void getReadStatus() {
        Map<String, Object> map = new HashMap<String, Object>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object,
                                 AjaxStatus status) {
                if (object != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils
                            .toJsonBaseJSonResult(ReadStatusInfo.class, StringUtils.toString(object));
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())
                            && baseJSonResult.getSucceed()) {
                        ReadStatusInfo statusInfo = (ReadStatusInfo) baseJSonResult.getData();
                        // A readStatus below 1 shows the unread-message dot; any other value hides
                        // it.
                        if (statusInfo.readStatus < 1) {
                            aq.id(R.id.point_msg_new).visibility(View.VISIBLE);
                        } else {
                            aq.id(R.id.point_msg_new).visibility(View.GONE);
                        }
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/getReadStatus", map, cb);
    }

    /**
     * 获取服务类型
     */
    private void getServiceTypes() {
        // The progress dialog is dismissed first thing in the callback, so it closes on every
        // outcome, including parse failures.
        showProgressDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object,
                                 AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils
                            .toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                            }, StringUtils.toString(object));
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())
                            && baseJSonResult.getSucceed()) {
                        // Caching the parsed tree on MyApplication lets later popup openings skip
                        // this request; the local field then points at the same list.
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) baseJSonResult.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                        // initData uses exListView, which onClick creates through buildPopup
                        // before this request is sent.
                        initData();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/service-type", map, cb);
    }

    // 构建Popupwindow 方法
    private void buildPopup() {
        // 加载popupWindow的布局文件
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // This layout holds the expandable list and the OK and cancel buttons, and both buttons
        // report to onClick.
        View view = inflater.inflate(R.layout.popup_layout, null);

        exListView = (ExpandableListView) view.findViewById(R.id.exlistview);
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The popup fills the width and 4/5 of the window height; a 2000 px window gives 1600 px.
        int height = DensityUtil.getWindowHeight(Objects.requireNonNull(getActivity())) * 4 / 5;
        popupWindow = new PopupWindow(view, width, height);
        // Being focusable and outside-touchable with a background drawable set lets a touch
        // outside the popup dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        // Anchored to the activity's decor view at the bottom, so it covers the whole screen, not
        // just this fragment.
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);// 设置layout在PopupWindow中显示的位置
        // Dims the whole activity window to half opacity while the popup is open; the dismiss
        // listener restores full opacity.
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(() -> {
            // Every dismissal, including an outside touch, discards the working ticks.
            // resultOKList is left alone, so the last confirmed choice survives.
            resultList = new ArrayList<>();
            backgroundAlpha(1.0f);
        });
    }

    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0 完全透明,1.0完全不透明
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Builds the popup's adapter from serviceTypeList, restores ticks from resultOKList and picks
     * which groups to expand. It expects exListView to exist and the tree's flags to have been
     * cleared first.
     */
    private void initData() {
        //选中状态判断
        if (!resultOKList.isEmpty()) {

            // For each first-level node, the second-level flags are set first. The node is then
            // ticked when every second-level node under it is ticked. With no second-level nodes
            // the count 0 equals the size 0, so it ends up ticked.
            serviceTypeList.forEach(ChildrenInfo ->
                    {
                        ChildrenInfo.children.forEach(ChildrenInfoA ->
                        {
                            // A second-level node is ticked only when it has children and every
                            // child's id appears in resultOKList. peek ticks each matching child
                            // as a side effect, which runs because collect ends the stream.
                            // Example: with children A, B, C and A and C confirmed, A and C are
                            // ticked but 2 ≠ 3, so the node stays unticked.
                            ChildrenInfoA.isChoose = !ChildrenInfoA.children.isEmpty() && ChildrenInfoA.children.stream()
                                    //过滤出已选中数据
                                    .filter(ChildrenInfoB ->
                                            //再次过滤出是否包含在结果数据中
                                            (resultOKList.stream().filter(ChildrenInfoC -> ChildrenInfoC.id.equals(ChildrenInfoB.id))
                                                    .collect(Collectors.toList())).size() > 0)
                                    .peek(ChildrenInfoD -> ChildrenInfoD.isChoose = true)
                                    .collect(Collectors.toList()).size() == ChildrenInfoA.children.size();
                            // isFirst is set on every second-level node here; what it changes is
                            // up to the adapter.
                            ChildrenInfoA.isFirst = true;
                        });
                        //判断一级列表是否全部选中
                        ChildrenInfo.isChoose = ChildrenInfo.children.stream().filter(ChildrenInfoA -> ChildrenInfoA.isChoose).collect(Collectors.toList()).size() == ChildrenInfo.children.size();
                    }
            );
            // From here, resultList is a copy of resultOKList. Edits in the popup do not reach the
            // confirmed list until OK copies them back.
            resultList = new ArrayList<>(resultOKList);
        }
        // A new adapter is built on each call, with this fragment as the listener for clicks at
        // all three levels.
        adapter = new MyExpandableListAdapter2(mContext, this);
        adapter.setData(serviceTypeList);
        exListView.setAdapter(adapter);
        //判断是否展开二级列表
        if (resultOKList.isEmpty()) {
            // With nothing confirmed, only the first group starts expanded.
            exListView.expandGroup(0);
        } else {
            // An AtomicBoolean serves as a mutable flag because lambdas can only capture
            // effectively final locals. Group i is expanded when any second- or third-level node
            // under it is ticked, and the flag is reset before the next group.
            AtomicBoolean ab = new AtomicBoolean(false);
            for (int i = 0; i < serviceTypeList.size(); i++) {
                serviceTypeList.get(i).children.forEach(ChildrenInfo ->
                {
                    if (ChildrenInfo.isChoose) {
                        ab.set(true);
                    }
                    ChildrenInfo.children.forEach(
                            ChildrenInfoA -> {
                                if (ChildrenInfoA.isChoose) {
                                    ab.set(true);
                                }
                            }
                    );
                });
                if (ab.get()) {
                    exListView.expandGroup(i);
                    ab.set(false);
                }
            }
        }
    }

    /**
     * 一级点击事件
     */
    @Override
    public void parentCallBack(int group) {
        // Toggles a whole first-level group. Unticking clears every flag below it and removes the
        // ticked third-level items from resultList. Ticking sets every flag and adds only items
        // that were not already ticked, so this path adds no duplicates. Example: a group with 5
        // leaves, 2 already ticked, adds 3 entries.
        ChildrenInfo childrenInfo = serviceTypeList.get(group);
        List<ChildrenInfo> children = childrenInfo.children;
        if (childrenInfo.isChoose) {
            childrenInfo.isChoose = false;
            for (ChildrenInfo ChildrenInfo : children) {
                if (ChildrenInfo.isChoose) {
                    ChildrenInfo.isChoose = false;
                }
                for (ChildrenInfo item : ChildrenInfo.children) {
                    if (item.isChoose) {
                        item.isChoose = false;
                        resultList.remove(item);
                    }
                }
            }
        } else {
            childrenInfo.isChoose = true;
            for (ChildrenInfo ChildrenInfo : children) {
                if (!ChildrenInfo.isChoose) {
                    ChildrenInfo.isChoose = true;
                }
                for (ChildrenInfo item : ChildrenInfo.children) {
                    if (!item.isChoose) {
                        item.isChoose = true;
                        resultList.add(item);
                    }
                }
            }
        }
        // One repaint after the whole subtree has changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * 二级点击事件
     */
    @Override
    public void secondCallBack(int group, int item) {
        // Toggles a second-level node together with all of its third-level children. Unticking
        // also unticks the group. Ticking ticks the group once all sibling nodes are ticked; with
        // three siblings and two already ticked, ticking the third makes 3 == 3.
        ChildrenInfo childrenInfo = serviceTypeList.get(group);
        List<ChildrenInfo> children = childrenInfo.children;
        ChildrenInfo childNode = children.get(item);
        List<ChildrenInfo> childs = childNode.children;
        if (childNode.isChoose) {
            if (childrenInfo.isChoose) {
                childrenInfo.isChoose = false;
            }
            childNode.isChoose = false;
            // Only leaves that were ticked are removed, so resultList loses exactly the entries
            // this node had added or restored.
            for (ChildrenInfo e : childs) {
                if (e.isChoose) {
                    e.isChoose = false;
                    resultList.remove(e);
                }
            }
        } else {
            childNode.isChoose = true;
            for (ChildrenInfo e : childs) {
                if (!e.isChoose) {
                    e.isChoose = true;
                    resultList.add(e);
                }
            }
            //判断一级是否全部选中
            if ((children.stream().filter(ChildrenInfo -> ChildrenInfo.isChoose).collect(Collectors.toList())).size() == children.size()) {
                childrenInfo.isChoose = true;
            }
        }
        // isFirst is set on the toggled node whether it was ticked or unticked.
        childNode.isFirst = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * 三级点击事件
     */
    @Override
    public void thirdCallBack(int one, int group, int two) {
        // Toggles one leaf. Unticking clears the second-level and first-level flags above it.
        // Ticking ticks the second-level node once all its leaves are ticked, then the group once
        // all second-level nodes are ticked. Here the adapter is refreshed only when the
        // first-level flag changes.
        ChildrenInfo childrenInfo = serviceTypeList.get(one);
        List<ChildrenInfo> children = childrenInfo.children;
        ChildrenInfo childNode = children.get(group);
        List<ChildrenInfo> childs = childNode.children;
        ChildrenInfo thirdNode = childs.get(two);
        if (thirdNode.isChoose) {
            if (childrenInfo.isChoose) {
                childrenInfo.isChoose = false;
                adapter.notifyDataSetChanged();
            }
            if (childNode.isChoose) {
                childNode.isChoose = false;
            }
            thirdNode.isChoose = false;
            // remove drops the first entry in resultList that equals this leaf.
            resultList.remove(thirdNode);
        } else {
            thirdNode.isChoose = true;
            resultList.add(thirdNode);
            //判断二级是否全部选中
            if ((childs.stream().filter(ChildrenInfo -> ChildrenInfo.isChoose).collect(Collectors.toList())).size() == childs.size()) {
                childNode.isChoose = true;
                //判断一级是否全部选中
                if ((children.stream().filter(ChildrenInfo -> ChildrenInfo.isChoose).collect(Collectors.toList())).size() == children.size()) {
                    childrenInfo.isChoose = true;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 是否企业服务
     */
    public void isMah(boolean isMah) {
        // aq stays null until onCreateView runs, so a call before then does nothing.
        if (aq != null) {
            if (isMah) {
                // The enterprise-service block and the other block are shown one at a time.
                aq.id(R.id.la_mah_show).visibility(View.VISIBLE);
                aq.id(R.id.la_cbo_show).visibility(View.GONE);
            } else {
                aq.id(R.id.la_mah_show).visibility(View.GONE);
                aq.id(R.id.la_cbo_show).visibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRefresh() {
        //下拉刷新的时候
        page = 1;
        // A pull-down reloads page 1, and the response replaces the adapter entirely.
        getPageData();
    }

    @Override
    public void onLoadMore() {
        //上拉加载的时候
        page = page + 1;
        // The page is raised before the request, and getPageData lowers it again if the request
        // fails.
        getPageData();
    }

    /**
     * 推荐服务列表
     */
    private void getPageData() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Asks for 10 items per page; the check on the response size below relies on this same 10.
        map.put("pageNum", page);
        map.put("numPerPage", 10);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object,
                                 AjaxStatus status) {
                // Both indicators are stopped on every response, whichever gesture started the
                // request.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (object != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils
                            .toJsonListBaseJSonResult(new TypeToken<Collection<ServerInterestInfo>>() {
                            }, StringUtils.toString(object));
                    if (baseJSonResult == null) {
                        // On any failure page steps back when above 1, so a retried load-more asks
                        // for the same page; page 1 stays at 1.
                        if (page > 1) page--;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())
                            && baseJSonResult.getSucceed()) {
                        List<ServerInterestInfo> dataList = (List<ServerInterestInfo>) baseJSonResult.getData();
                        // Page 1 builds a fresh adapter over the new list; later pages append to
                        // the existing adapter.
                        if (page == 1) {
                            serverInterestInfoList = dataList;
                            //设置适配器
                            rBaseAdapter = new RBaseAdapter<ServerInterestInfo>(R.layout.item_server_interest, serverInterestInfoList) {
                                @Override
                                protected void convert(BaseViewHolder helper, ServerInterestInfo item) {
                                    ImageView imageView = helper.getView(R.id.img_item_interest);
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow(imageView, item.coverImage);
                                    helper.setText(R.id.tv_item_title, item.serviceName);
                                    // Each tag shows only when productCategoryNames contains the
                                    // matching name.
                                    helper.getView(R.id.tv_item_medicine).setVisibility(item.productCategoryNames.contains("药品") ? View.VISIBLE : View.GONE);
                                    helper.getView(R.id.tv_item_apparatus).setVisibility(item.productCategoryNames.contains("医械") ? View.VISIBLE : View.GONE);
                                    //地区
                                    if (item.areaNames != null && item.areaNames.size() > 0) {
                                        String area;
                                        // One area name is shown as is. Several show the first
                                        // name, "..." and the total count: ["A", "B", "C"] gives
                                        // "A...3".
                                        if (item.areaNames.size() > 1) {
                                            area = item.areaNames.get(0) + "..." + item.areaNames.size();
                                        } else {
                                            area = item.areaNames.get(0);
                                        }
                                        helper.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                                        helper.setText(R.id.tv_item_area, area);
                                    } else {
                                        helper.getView(R.id.tv_item_area).setVisibility(View.GONE);
                                    }
                                    // Department names use the same one-or-first-plus-count
                                    // format.
                                    if (item.productDepartmentNames != null && item.productDepartmentNames.size() > 0) {
                                        String area;
                                        if (item.productDepartmentNames.size() > 1) {
                                            area = item.productDepartmentNames.get(0) + "..." + item.productDepartmentNames.size();
                                        } else {
                                            area = item.productDepartmentNames.get(0);
                                        }
                                        helper.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                                        helper.setText(R.id.tv_item_type, area);
                                    } else {
                                        helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                    }
                                    helper.setText(R.id.tv_item_name, item.shopName);
                                    helper.setText(R.id.tv_item_count, String.valueOf(item.serviceTimes));
                                }
                            };
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                // When isEmpower is above 0, the click runs checkPermissions
                                // instead of opening the detail screen.
                                if (MyApplication.getInstance().isEmpower > 0) {
                                    checkPermissions();
                                    return;
                                }
                                ServerInterestInfo serverInterestInfo = serverInterestInfoList.get(position);
                                IntentManager.getInstance().setIntentTo(mContext, ServerDetailActivity.class, serverInterestInfo.serviceId);
                            });
                            setAdapter(recycleView, rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(dataList);
                        }
                        // A page shorter than 10 is treated as the last one: load-more is turned
                        // off and getFoot(false) is called. A last page of exactly 10 keeps
                        // load-more on, and the next, empty page then turns it off.
                        if (dataList.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        if (page > 1) page--;
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/server/recommend", map, cb);
    }

    @Override
    public void onClick(View v) {
        // Order matters here: the login button goes first, then the isEmpower check, then dispatch
        // by id. Branches after back-to-top also need a logged-in user; without one they show the
        // login tip with 200.
        if (v.getId() == R.id.btn_main_login) {
            ((IndexActivity) mContext).showLoginTip();
            return;
        } else if (MyApplication.getInstance().isEmpower > 0) {
            checkPermissions();
            return;
        }
        if (v.getId() == R.id.btn_main_login) {
            ((IndexActivity) mContext).showLoginTip();
        } else if (v.getId() == R.id.btn_ok) {
            //选择OK键
            if (resultList.isEmpty()) {
                // OK with nothing ticked clears the label but leaves resultOKList unchanged, so
                // recommend still uses the earlier selection.
                aq.id(R.id.tv_main_type).text("");
                popupWindow.dismiss();
            } else {
                // OK copies the working list into a new confirmed list. The label joins names with
                // commas and drops the trailing one: "A", "B" build "A,B," and show "A,B".
                resultOKList = new ArrayList<>();
                resultOKList.addAll(resultList);
                StringBuilder stringBuilder = new StringBuilder();
                for (ChildrenInfo info : resultOKList) {
                    stringBuilder.append(info.name + ",");
                }
                aq.id(R.id.tv_main_type).text(stringBuilder.subSequence(0, stringBuilder.length() - 1));
                resultList = new ArrayList<>();
                popupWindow.dismiss();
            }
        } else if (v.getId() == R.id.btn_cancel) {
            //选择取消
            resultList = new ArrayList<>();
            // Cancel drops the working ticks and keeps the confirmed list.
            popupWindow.dismiss();
        } else if (v.getId() == R.id.tv_main_recommend) {
            //推荐方案
            if (resultOKList == null || resultOKList.isEmpty()) {
                // Recommend needs at least one confirmed service type.
                showMsg("请选择服务类型");
                return;
            }
            //将所有已选项标记为选中
            resultOKList.forEach(ChildrenInfo -> ChildrenInfo.isChoose = true);
            // Each confirmed item is marked chosen before the list is passed to the next screen.
            IntentManager.getInstance().setIntentTo(mContext, RecommendActivity.class, resultOKList);
        } else if (v.getId() == R.id.la_menu_mah) {
            //  企业服务
            IntentManager.getInstance().setIntentTo(mContext, ParkMainActivity.class);
        } else if (v.getId() == R.id.img_main_xsfn) {
            //   学税赋能
            IntentManager.getInstance().setIntentTo(mContext, FnLearningActivity.class);
        } else if (v.getId() == R.id.img_main_sspj) {
            //  税商评价
            IntentManager.getInstance().setIntentTo(mContext, FnDevelopActivity.class);
        } else if (v.getId() == R.id.la_cbo_xsfn) {
            //  绿色通道 学税赋能
            IntentManager.getInstance().setIntentTo(mContext, FnLearningActivity.class);
        } else if (v.getId() == R.id.la_cbo_stcy) {
            //  绿色通道 税通产园
            IntentManager.getInstance().setIntentTo(mContext, ParkMainActivity.class);
        } else if (v.getId() == R.id.la_cbo_csfw) {
            //  绿色通道 财税服务
            IntentManager.getInstance().setIntentTo(mContext, FnTaxActivity.class);
        } else if (v.getId() == R.id.la_cbo_hypx) {
            //  绿色通道 会员培训
            IntentManager.getInstance().setIntentTo(mContext, FnJobTrainActivity.class);
        } else if (v.getId() == R.id.la_main_choose) {
            //    选择服务类型
            buildPopup();
            // A cached tree is reused after clearing isChoose at all three levels, because flags
            // from the last popup session stay on the shared list; initData then restores the
            // confirmed ticks.
            if (MyApplication.getInstance().serviceTypeList != null && !MyApplication.getInstance().serviceTypeList.isEmpty()) {
                serviceTypeList = MyApplication.getInstance().serviceTypeList;
                //初始化选中状态
                serviceTypeList.forEach(
                        ChildrenInfo ->
                        {
                            ChildrenInfo.isChoose = false;
                            ChildrenInfo.children.forEach(
                                    ChildrenInfoA -> {
                                        ChildrenInfoA.isChoose = false;
                                        ChildrenInfoA.children.forEach(
                                                ChildrenInfoB -> {
                                                    ChildrenInfoB.isChoose = false;
                                                }
                                        );
                                    }
                            );
                        }
                );
                initData();
            } else {
                // When the cache is empty, getServiceTypes loads the tree and calls initData
                // itself.
                getServiceTypes();
            }
        } else if (v.getId() == R.id.la_search) {
            //  搜索功能
            IntentManager.getInstance().setIntentTo(mContext, SearchServiceActivity.class, Integer.valueOf(1), 300);
        } else if (v.getId() == R.id.img_lxkf) {
            //  绿色通道 联系客服
            doPhone(MyApplication.getInstance().enumsInfo.customerServicePhone.val);
        } else if (v.getId() == R.id.btn_top) {
            //  回到顶部
            scrollView.fullScroll(View.FOCUS_UP);
        } else if (this.userInfo == null) {
            ((IndexActivity) mContext).showLoginTip(200);
        } else if (v.getId() == R.id.tv_main_zsfb) {
            //  招商发布
            if (MyApplication.getInstance().userInfo.draftStatus != null && MyApplication.getInstance().userInfo.draftStatus != 3) {
                // The release screen opens only when draftStatus is set and is not 3; otherwise
                // showTip offers to complete the card first.
                IntentManager.getInstance().setIntentTo(mContext, ReleaseRequireActivity.class);
            } else {
                showTip();
            }
        } else if (v.getId() == R.id.la_msg_new) {
            //  消息
            IntentManager.getInstance().setIntentTo(mContext, MessageActivity.class);
        } else if (v.getId() == R.id.la_dqt) {
            //  待签订
            IntentManager.getInstance().setIntentTo(mContext, AdmitListActivity.class, Integer.valueOf(1));

        } else if (v.getId() == R.id.la_dqy) {
            //  待执行 value = 1
            Bundle bundle = new Bundle();
            // The agreement list opens with tag 0 and status 1.
            bundle.putInt("tag", 0);
            bundle.putInt("status", 1);
            IntentManager.getInstance().setIntentTo(mContext, AgreementListActivity.class, bundle);

        } else if (v.getId() == R.id.la_dqr) {
            //  待验收 value = 2
            IntentManager.getInstance().setIntentTo(mContext, OrderRequireActivity.class, Integer.valueOf(2));

        } else if (v.getId() == R.id.la_dys) {
            //  待评价 value = 3
            IntentManager.getInstance().setIntentTo(mContext, OrderRequireActivity.class, Integer.valueOf(3));
        }
    }

    /**
     * 显示名片提示
     */
    public void showTip() {
        // Shows a centered custom alert asking the user to complete their card information.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(getActivity(), dialogView, Gravity.CENTER).show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog is 70% of the window width; a 1080 px window gives 756 px.
        lp.width = DensityUtil.getWindowWidth(Objects.requireNonNull(getActivity())) * 7 / 10;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        // A transparent window background lets the inflated layout's own shape show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = dialogView.findViewById(R.id.tv_msg);
        TextView btn_commit = dialogView.findViewById(R.id.btn_commit);
        TextView btn_cancel = dialogView.findViewById(R.id.btn_cancel);
        tv_msg.setText("还未完善名片信息，是否立即完善");
        btn_commit.setText("立即完善");
        btn_commit.setOnClickListener((v) -> {
            // The dialog closes first, so it goes away even when the isEmpower check diverts to
            // checkPermissions.
            dialog.dismiss();
            if (MyApplication.getInstance().isEmpower > 0) {
                checkPermissions();
                return;
            }
            IntentManager.getInstance().setIntentTo(mContext, ShopDetailInfoActivity.class);
        });
        btn_cancel.setOnClickListener((v) -> {
            // Cancel only closes the dialog.
            dialog.dismiss();
        });

    }

}
