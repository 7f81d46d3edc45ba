/*
 * Drives a home screen fragment that tints its top bar as the page scrolls, shows summary counts
 * and an unread-message dot fetched from the server, and pages a list of recommended services with
 * pull-to-refresh and load-more. It also lets the user tick service types in a three-level tree
 * shown in a bottom popup; the tree lives on MyApplication once fetched and is reused on later
 * openings. The three tick callbacks keep each node's isChoose flag in step with its parents and
 * children while collecting ticked leaves in resultList. OK copies them into resultOKList, which
 * seeds the next opening and is handed to the recommend screen. Each time the fragment resumes,
 * onResume refetches the counts, plus the read status and first recommendation page depending on
 * login state and role.
 */
package com.ralvador.app.pairing.old.fragment;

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
import com.ralvador.app.pairing.old.activity.AdmitListActivity;
import com.ralvador.app.pairing.old.activity.AgreementListActivity;
import com.ralvador.app.pairing.old.activity.BusinessDetailActivity;
import com.ralvador.app.pairing.old.activity.FnDevelopActivity;
import com.ralvador.app.pairing.old.activity.FnJobTrainActivity;
import com.ralvador.app.pairing.old.activity.FnLearningActivity;
import com.ralvador.app.pairing.old.activity.FnTaxActivity;
import com.ralvador.app.pairing.old.activity.IndexActivity;
import com.ralvador.app.pairing.old.activity.MessageActivity;
import com.ralvador.app.pairing.old.activity.ParkMainActivity;
import com.ralvador.app.pairing.old.activity.RecommendActivity;
import com.ralvador.app.pairing.old.activity.ReleaseRequireActivity;
import com.ralvador.app.pairing.old.activity.SearchServiceActivity;
import com.ralvador.app.pairing.old.activity.ServerDetailActivity;
import com.ralvador.app.pairing.old.activity.ServiceOrderActivity;
import com.ralvador.app.pairing.old.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.old.adapter.MyExpandableListAdapter2;
import com.ralvador.app.pairing.old.base.BaseFragment;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.DemanderIndexInfo;
import com.ralvador.app.pairing.old.bean.ReadStatusInfo;
import com.ralvador.app.pairing.old.bean.ServerInterestInfo;
import com.ralvador.app.pairing.old.bean.UserInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.event.ServiceEvent;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.FloatView;
import com.ralvador.app.pairing.old.view.activity.utils.ScreenUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;
import com.ralvador.app.pairing.old.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Description:首页
 */
public class IndexFragment extends BaseFragment implements OnPullRefreshListener, View.OnClickListener, ExpandableListClickListener {
    public String TAG = "MyExpandableList";
    /**
     * AQuery bound to the inflated root view, so every aq.id(...) lookup below searches that view;
     * it stays null until onCreateView runs, which is why isMah checks it.
     */
    private AQuery aq;
    /**
     * Replaced by each initData call; the tick callbacks call notifyDataSetChanged on it, so they
     * depend on initData having run for the popup that is open.
     */
    private MyExpandableListAdapter2 adapter;
    //数据源
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    // 所有选中的服务
    private List<ChildrenInfo> resultList = new ArrayList<>();
    // 确定选择过后
    private List<ChildrenInfo> resultOKList = new ArrayList<>();

    /**
     * Found again inside each popup that buildPopup inflates; initData sets its adapter, so
     * buildPopup has to run before initData, as the la_main_choose branch of onClick does.
     */
    private ExpandableListView exListView;
    //弹出框
    private PopupWindow popupWindow;
    /**
     * Pull-to-refresh container whose refresh and load-more gestures arrive at onRefresh and
     * onLoadMore; the getPageData handler stops both of its spinners on every response.
     */
    private PullToRefreshLayout ptrlList;
    /**
     * Recommended services, laid out in one column; onResume hides it when the app-wide
     * isRecommend flag is off.
     */
    private RecyclerView recycleView;
    /**
     * Outer scroller whose vertical offset drives the top-bar colours and the back-to-top button.
     */
    private NestedScrollView scrollView;

    //推荐数据源
    private List<ServerInterestInfo> serverInterestInfoList;
    /**
     * Built when a page-1 response arrives; responses for later pages append to this same
     * instance.
     */
    private RBaseAdapter<ServerInterestInfo> rBaseAdapter;
    //分页
    private int page = 1;
    /**
     * Snapshot of the logged-in user taken in onResume; null means logged out, and onClick uses
     * that to send the protected buttons to the login prompt.
     */
    private UserInfo userInfo;

    /**
     * Inflates the layout, wires scroll-driven styling, the recycler's layout manager, the refresh
     * listener and every click target to this fragment, and returns the root; data is loaded in
     * onResume, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_main, null);
        aq = new AQuery(view);
        ptrlList = view.findViewById(R.id.ptrl_list);
        recycleView = view.findViewById(R.id.recycle_view);
        scrollView = (NestedScrollView) aq.id(R.id.scroll_view).getView();
        // Fade distance: 140dp converted to pixels, over which the top bar blends from its
        // starting colour toward grey; beyond it the colours are fixed.
        int height = DensityUtil.dip2px(mContext, 140);
        EditText tvCbo = view.findViewById(R.id.tv_cbo_main);
        // TYPE_NULL keeps the soft keyboard from opening when this field is touched; the field is
        // used as a coloured strip rather than for input.
        tvCbo.setInputType(InputType.TYPE_NULL);
        int sH = ScreenUtils.getStatusHeight(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Strip height is set to the status bar height reported by ScreenUtils, so it matches the
        // system bar on each device.
        lp.height = sH;
        tvCbo.setLayoutParams(lp);
        LinearLayout linearCbo = view.findViewById(R.id.la_cbo_main);
        // Fires on every scroll change of the NestedScrollView; only scrollY is used.
        scrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            //回到顶部按钮
            if (scrollY > 1400) {
                aq.id(R.id.btn_top).visibility(View.VISIBLE);
            } else {
                aq.id(R.id.btn_top).visibility(View.GONE);
            }
            // 超过设定高度
            if (scrollY >= height) {
                // At or beyond the fade distance the strip and bar take fixed dark-translucent and
                // light-grey colours and the icons and labels switch to their dark set.
                tvCbo.setBackgroundColor(Color.argb(102, 25, 25, 25));
                linearCbo.setBackgroundColor(Color.argb(255, 230, 230, 230));
                aq.id(R.id.img_mine_msg).image(R.mipmap.ic_mine_msg_n);
                aq.id(R.id.img_search).image(R.mipmap.search_news);
                aq.id(R.id.tv_mine_msg).textColorId(R.color.text_black);
                aq.id(R.id.tv_search).textColorId(R.color.text_gray9);
            } else {
                // Fraction of the fade distance scrolled, from 0 at the top toward 1 near the end;
                // e.g. with a 420px distance and scrollY 105, alpha is 0.25.
                float alpha = scrollY / (height * 1.0f);
                // Past halfway the channels scale up toward the final grey, and the icons keep
                // whichever set was applied last, so they only change in the other two branches.
                if (alpha > 0.5) {
                    tvCbo.setBackgroundColor(Color.argb(102, (int) (alpha * 25), (int) (alpha * 25), (int) (alpha * 25)));
                    linearCbo.setBackgroundColor(Color.argb(255, (int) (alpha * 230), (int) (alpha * 230), (int) (alpha * 230)));
                } else {
                    // Below halfway each channel of the base colour (17, 141, 240) is scaled by 1
                    // - alpha; at alpha 0.25 that gives (12, 105, 180) after int truncation,
                    // darkening as the user scrolls.
                    tvCbo.setBackgroundColor(Color.argb(255, (int) ((1 - alpha) * 17),
                            (int) ((1 - alpha) * 141), (int) ((1 - alpha) * 240)));
                    linearCbo.setBackgroundColor(Color.argb(255, (int) ((1 - alpha) * 17),
                            (int) ((1 - alpha) * 141), (int) ((1 - alpha) * 240)));
                    aq.id(R.id.img_mine_msg).image(R.mipmap.ic_mine_msg);
                    aq.id(R.id.img_search).image(R.mipmap.search);
                    aq.id(R.id.tv_mine_msg).textColorId(R.color.white);
                    aq.id(R.id.tv_search).textColorId(R.color.white);
                }
            }

        });
        // One span makes the grid behave as a vertical list.
        recycleView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        ptrlList.setOnPullRefreshListener(this);

        // Each of these views routes to onClick, which switches on the view id.
        aq.id(R.id.la_search).clicked(this);
        aq.id(R.id.la_menu_mah).clicked(this);
        aq.id(R.id.img_main_xsfn).clicked(this);
        aq.id(R.id.img_main_sspj).clicked(this);
        aq.id(R.id.tv_main_zsfb).clicked(this);
        aq.id(R.id.tv_main_recommend).clicked(this);
        aq.id(R.id.la_msg_new).clicked(this);
        aq.id(R.id.btn_top).clicked(this);
        aq.id(R.id.la_main_choose).clicked(this);

        aq.id(R.id.la_cbo_xsfn).clicked(this);
        aq.id(R.id.la_cbo_stcy).clicked(this);
        aq.id(R.id.la_cbo_csfw).clicked(this);
        aq.id(R.id.la_cbo_hypx).clicked(this);

        // Four count tiles whose numbers come from getMainData; each opens a matching order or
        // agreement list.
        aq.id(R.id.la_dqt).clicked(this);
        aq.id(R.id.la_dqy).clicked(this);
        aq.id(R.id.la_dqr).clicked(this);
        aq.id(R.id.la_dys).clicked(this);

        // Built from an HTML fragment so that its first phrase is drawn in a different colour from
        // the rest.
        aq.id(R.id.tv_main_summary).text(Html.fromHtml("<font color='#FF6749'>1分钟</font>智能发布招商信息<br>挑选最合适的服务商"));

        FloatView fvService = view.findViewById(R.id.fv_service);
        // The floating button only posts a ServiceEvent on the default EventBus; any subscriber
        // there handles it.
        fvService.setOnClickViewListener(new FloatView.OnClickViewListener() {
            @Override
            public void onClickViewListener() {
                //发送事件
                EventBus.getDefault().post(new ServiceEvent());
            }
        });
        return view;
    }

    /**
     * Reapplies visibility and refetches data on every resume, so changes made on other screens
     * show up when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        //是否显示推荐
        boolean isRecommend = MyApplication.getInstance().isRecommend;
        // 隐藏和显示
        if (isRecommend) {
            // Recommendation list and its heading are shown or hidden together.
            recycleView.setVisibility(View.VISIBLE);
            aq.id(R.id.tv_recommend).visibility(View.VISIBLE);
        } else {
            recycleView.setVisibility(View.GONE);
            aq.id(R.id.tv_recommend).visibility(View.GONE);
        }
        // Reread on each resume, so onClick sees the login state as of the last resume.
        userInfo = MyApplication.getInstance().getUserInfo();
        // 未登录时显示登录布局
        if (userInfo == null) {
            // The login button is only wired in the logged-out branch; onClick handles it ahead of
            // the permission gate.
            aq.id(R.id.la_no_login).visibility(View.VISIBLE);
            aq.id(R.id.btn_main_login).clicked(this);
            // 分页
            page = 1;
            // Logged-out visitors get the first recommendation page; among logged-in users only
            // platformRole 2 triggers it here.
            getPageData();
        } else {
            // 已登录
            aq.id(R.id.la_no_login).visibility(View.GONE);
            // The unread dot is only requested for a logged-in user.
            getReadStatus();
            if (userInfo.platformRole == 2) {
                // 分页
                page = 1;
                getPageData();
            }
        }

        // Counts are requested whatever the login state.
        getMainData();

        // Shows la_mah_show for logged-out users and any userType other than 1, and la_cbo_show
        // for userType 1.
        isMah(MyApplication.getInstance().getUserInfo() == null
                || MyApplication.getInstance().getUserInfo().userType != 1);
    }

    // 需求企业用户 数据统计
    public void getMainData() {
        Map<String, Object> params = new HashMap<>();
        // Parses the body as a DemanderIndexInfo and writes its four counters as text; a failed
        // result shows the server's message, a null body a generic network message, and a body
        // that fails to parse is ignored silently.
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                if (jsonObject != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(DemanderIndexInfo.class, StringUtils.toString(jsonObject));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        DemanderIndexInfo info = (DemanderIndexInfo) result.getData();
                        aq.id(R.id.tv_main_dqt).text(info.signedNum + "");
                        aq.id(R.id.tv_main_dqy).text(info.contractNum + "");
                        aq.id(R.id.tv_main_dqr).text(info.checkNum + "");
                        aq.id(R.id.tv_main_dys).text(info.appraiseNum + "");
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        // Sent with no parameters; the callback above receives the response.
        HttpHelper.getInstance().httpRequest(aq, Api.demander_index, params, callback);
    }

    // 消息阅读状态
    private void getReadStatus() {
        Map<String, Object> params = new HashMap<>();
        // Same parsing and error handling as getMainData, but the payload is a ReadStatusInfo.
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                if (jsonObject != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ReadStatusInfo.class, StringUtils.toString(jsonObject));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        ReadStatusInfo readStatusInfo = (ReadStatusInfo) result.getData();
                        // A readStatus below 1 shows the dot on the message entry, e.g. 0 shows it
                        // and 1 hides it.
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
        HttpHelper.getInstance().httpRequest(aq, Api.getReadStatus, params, callback);
    }

    // 获取服务类型数据
    private void getServiceTypes() {
        // The progress dialog stays up until the response arrives; the callback dismisses it
        // before anything else, on every path.
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();
                if (jsonObject != null) {
                    // Parsed as a collection of ChildrenInfo nodes, which form the top level of
                    // the service-type tree.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, StringUtils.toString(jsonObject));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // Stored on MyApplication so the next opening of the popup reuses it
                        // instead of fetching; the fragment's field then points at that same list.
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) result.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                        // Fills the popup that buildPopup already put on screen before this
                        // request started.
                        initData();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_type, params, callback);
    }

    /**
     * 初始化弹出框
     **/
    private void buildPopup() {
        // Builds and shows a new bottom popup each time it runs; no earlier popup instance is
        // reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        exListView = view.findViewById(R.id.exlistview);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        // OK and cancel both land in onClick.
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        // Popup height is four fifths of the window height, e.g. 1600px for a 2000px window.
        int height = DensityUtil.getWindowHeight(getActivity()) * 4 / 5;
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Focusable and outside-touchable with a background drawable set, so a tap outside or the
        // back key dismisses the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        // Anchored to the activity's decor view at the bottom edge, with a bottom animation style.
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Dims the activity window while the popup is open; the dismiss listener restores full
        // opacity.
        backgroundAlpha(0.5f);
        // Every dismissal, whether by OK, cancel or an outside tap, drops unconfirmed picks by
        // replacing resultList; OK has already copied them into resultOKList by then.
        popupWindow.setOnDismissListener(() -> {
            resultList = new ArrayList<>();
            backgroundAlpha(1.0f);
        });
    }

    /**
     * 设置窗口的透明度
     *
     * @param bgAlpha 透明度
     */
    @Override
    public void backgroundAlpha(float bgAlpha) {
        // Window alpha applies to the whole activity window, so 0.5 dims everything behind the
        // popup and 1.0 undoes it.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Attaches the current tree to a fresh adapter and expands groups; when picks have been
     * confirmed it first re-ticks the tree from them by id, since the tree may hold different node
     * objects from the confirmed ones.
     */
    private void initData() {
        if (!resultOKList.isEmpty()) {
            serviceTypeList.forEach(info -> {
                info.getChildren().forEach(info1 -> {
                    // A second-level node is checked only when every third-level child matches a
                    // confirmed id. The peek marks each matching child as it passes, and the
                    // collect forces that to happen. A node with no children stays unchecked.
                    // Every second-level node is flagged isFirst here.
                    info1.isChoose = !info1.getChildren().isEmpty() && info1.getChildren().stream().filter(info2 -> resultOKList.stream().filter(info3 -> info3.id.equals(info2.id)).collect(Collectors.toList()).size() > 0).peek(info2 -> info2.isChoose = true).collect(Collectors.toList()).size() == info1.getChildren().size();
                    info1.isFirst = true;
                });
                // A top-level node is ticked only when all its second-level nodes are; one with no
                // second-level nodes counts as ticked because 0 equals 0.
                info.isChoose = info.getChildren().stream().filter(info1 -> info1.isChoose).collect(Collectors.toList()).size() == info.getChildren().size();
            });
            // From here resultList is a copy of resultOKList, so adds and removes made by the tick
            // callbacks reach resultOKList only when OK copies them back.
            resultList = new ArrayList<>(resultOKList);
        }
        // A new adapter per call, with this fragment as its listener so ticks arrive at
        // parentCallBack, secondCallBack and thirdCallBack.
        adapter = new MyExpandableListAdapter2(mContext, this);
        adapter.setData(serviceTypeList);
        exListView.setAdapter(adapter);
        // 展开数据
        if (resultOKList.isEmpty()) {
            // With nothing confirmed only the first group opens, which needs the list to hold at
            // least one group.
            exListView.expandGroup(0);
        } else {
            // AtomicBoolean lets the lambdas below set a flag that a plain local could not; it is
            // reset after each expanded group, so each group is judged on its own nodes.
            AtomicBoolean choice = new AtomicBoolean(false);
            // A group opens when any of its second-level nodes or their leaves is ticked, e.g. one
            // ticked leaf deep in group 2 expands group 2 only.
            for (int i = 0; i < serviceTypeList.size(); i++) {
                serviceTypeList.get(i).getChildren().forEach(info -> {
                    if (info.isChoose) {
                        choice.set(true);
                    }
                    info.getChildren().forEach(info1 -> {
                        if (info1.isChoose) {
                            choice.set(true);
                        }
                    });
                });
                if (choice.get()) {
                    exListView.expandGroup(i);
                    choice.set(false);
                }
            }
        }
    }

    // 第一层列表点击回调
    @Override
    public void parentCallBack(int pos) {
        // Toggles a whole top-level group: ticking sets every second- and third-level node and
        // adds each newly ticked leaf to resultList, while unticking clears them and removes each
        // leaf that was ticked.
        ChildrenInfo childrenInfo = serviceTypeList.get(pos);
        List<ChildrenInfo> children = childrenInfo.getChildren();
        // 如果已选中
        if (childrenInfo.isChoose) {
            // 更改选中状态
            childrenInfo.isChoose = false;
            for (ChildrenInfo secondNode : children) {
                if (secondNode.isChoose) {
                    secondNode.isChoose = false;
                }
                for (ChildrenInfo thirdNode : secondNode.getChildren()) {
                    if (thirdNode.isChoose) {
                        thirdNode.isChoose = false;
                        // Only leaves that were ticked are removed, and only unticked ones are
                        // added on the other branch, so ticking a group never adds a leaf that is
                        // already in resultList.
                        resultList.remove(thirdNode);
                    }
                }
            }
            //原未选中
        } else {
            childrenInfo.isChoose = true;
            for (ChildrenInfo secondNode : children) {
                if (!secondNode.isChoose) {
                    secondNode.isChoose = true;
                }
                for (ChildrenInfo thirdNode : secondNode.getChildren()) {
                    if (!thirdNode.isChoose) {
                        thirdNode.isChoose = true;
                        resultList.add(thirdNode);
                    }
                }
            }
        }
        // One refresh after the whole group has been updated.
        adapter.notifyDataSetChanged();
    }

    // 第二层列表点击回调
    @Override
    public void secondCallBack(int groupPos, int childPos) {
        // Toggles one second-level node and all of its leaves; unticking also clears the top-level
        // tick, while ticking restores it when every sibling is now ticked.
        ChildrenInfo childrenInfo = serviceTypeList.get(groupPos);
        List<ChildrenInfo> children = childrenInfo.getChildren();
        ChildrenInfo childNode = children.get(childPos);
        // 获取二级下的 第三级列表数据
        List<ChildrenInfo> childs = childNode.getChildren();
        //如果已选中
        if (childNode.isChoose) {
            if (childrenInfo.isChoose) {
                childrenInfo.isChoose = false;
            }
            // The leaves under this node follow its new state, and resultList gains or loses the
            // ones that actually changed.
            childNode.isChoose = false;
            for (ChildrenInfo child : childs) {
                if (child.isChoose) {
                    child.isChoose = false;
                    resultList.remove(child);
                }
            }
        } else {
            childNode.isChoose = true;
            for (ChildrenInfo child : childs) {
                if (!child.isChoose) {
                    child.isChoose = true;
                    resultList.add(child);
                }
            }
            // 如果二级菜单全部选中，一级菜单也设置选中
            List<ChildrenInfo> collect = children.stream().filter(item -> item.isChoose).collect(Collectors.toList());
            // e.g. with three second-level nodes under a group, the group is ticked only when this
            // click makes the count of ticked ones reach three.
            if (collect.size() == children.size()) {
                childrenInfo.isChoose = true;
            }
        }
        // 此处代表二级菜单展开
        childNode.isFirst = true;
        // A single refresh covers the node, its leaves and any top-level change.
        adapter.notifyDataSetChanged();
    }

    // 第三层列表点击回调
    @Override
    public void thirdCallBack(int groupPos, int childPos, int thirdPos) {
        // Toggles one leaf and updates its ancestors: unticking clears both ancestor ticks, and
        // ticking sets the second-level tick once all sibling leaves are ticked and then the
        // top-level tick once all second-level nodes are.
        ChildrenInfo childrenInfo = serviceTypeList.get(groupPos);
        List<ChildrenInfo> children = childrenInfo.getChildren();
        ChildrenInfo childNode = children.get(childPos);
        List<ChildrenInfo> childs = childNode.getChildren();
        ChildrenInfo thirdNode = childs.get(thirdPos);
        if (thirdNode.isChoose) {
            // 点击取消的时候判断一级菜单的选中状态，如果父级为选中状态就将父级菜单状态修改为取消状态
            if (childrenInfo.isChoose) {
                childrenInfo.isChoose = false;
                // This method calls notifyDataSetChanged only when the top-level tick changes; a
                // leaf or second-level change on its own makes no call here.
                adapter.notifyDataSetChanged();
            }
            // 点击取消的时候判断之前的选中状态，如果之前为选中状态就将其状态修改为取消状态
            if (childNode.isChoose) {
                childNode.isChoose = false;
            }
            thirdNode.isChoose = false;
            // Takes the leaf out of the pending selection for this popup.
            resultList.remove(thirdNode);
        } else {
            thirdNode.isChoose = true;
            resultList.add(thirdNode);
            // 判断子级是否都处于选中状态，如果是将其修改为选中状态
            List<ChildrenInfo> collect = childs.stream().filter(item -> item.isChoose).collect(Collectors.toList());
            // e.g. with four leaves under a node, ticking the fourth makes the filtered count 4
            // equal the leaf count 4, so the node is ticked too.
            if (collect.size() == childs.size()) {
                childNode.isChoose = true;
                // 判断父级是否都处于选中状态，如果是将其修改为选中状态
                List<ChildrenInfo> collect1 = children.stream().filter(item -> item.isChoose).collect(Collectors.toList());
                if (collect1.size() == children.size()) {
                    childrenInfo.isChoose = true;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    // 判断是不是药企管家账号
    public void isMah(boolean isOne) {
        // Does nothing until onCreateView has created aq; the two sections are always shown one at
        // a time.
        if (aq != null) {
            if (isOne) {
                aq.id(R.id.la_mah_show).visibility(View.VISIBLE);
                aq.id(R.id.la_cbo_show).visibility(View.GONE);
            } else {
                aq.id(R.id.la_mah_show).visibility(View.GONE);
                aq.id(R.id.la_cbo_show).visibility(View.VISIBLE);
            }
        }
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // 分页
        page = 1;
        // Back to page 1 so the response replaces the list and builds a new adapter.
        getPageData();
    }

    @Override
    public void onLoadMore() {
        // 分页
        page = page + 1;
        // The page is advanced before the request; each failure path in getPageData steps it back
        // so the next load-more asks for the same page.
        getPageData();
    }

    // 推荐服务
    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        // Ten items per page; page is read again when the response arrives, not captured here, so
        // the reply is placed by the current value of the field.
        params.put("pageNum", page);
        params.put("numPerPage", 10);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                // Both spinners are stopped on every response, before any parsing.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (jsonObject != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<ServerInterestInfo>>() {
                    }, StringUtils.toString(jsonObject));
                    if (result == null) {
                        // A body that fails to parse rolls back later pages; page 1 stays at 1.
                        if (page > 1) page--;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<ServerInterestInfo> data = (List<ServerInterestInfo>) result.getData();
                        if (page == 1) {
                            // Page 1 replaces the list object and builds a new adapter whose item
                            // click reads from serverInterestInfoList.
                            serverInterestInfoList = data;
                            rBaseAdapter = new RBaseAdapter<ServerInterestInfo>(R.layout.item_server_interest, serverInterestInfoList) {
                                @Override
                                protected void convert(BaseViewHolder helper, ServerInterestInfo item) {
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) helper.getView(R.id.img_item_interest), item.coverImage);
                                    helper.setText(R.id.tv_item_title, item.serviceName);
                                    // Each category tag shows only when productCategoryNames
                                    // contains that exact string.
                                    helper.getView(R.id.tv_item_medicine).setVisibility(item.productCategoryNames.contains("药品") ? View.VISIBLE : View.GONE);
                                    helper.getView(R.id.tv_item_apparatus).setVisibility(item.productCategoryNames.contains("医械") ? View.VISIBLE : View.GONE);
                                    if (item.areaNames != null && item.areaNames.size() > 0) {
                                        // Several areas show as the first name, an ellipsis and
                                        // the total count, e.g. three areas starting with Shanghai
                                        // give "Shanghai...3"; a single area shows alone, and none
                                        // hides the label.
                                        String area = item.areaNames.size() > 1
                                                ? (item.areaNames.get(0) + "..." + item.areaNames.size())
                                                : item.areaNames.get(0);
                                        helper.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                                        helper.setText(R.id.tv_item_area, area);
                                    } else {
                                        helper.getView(R.id.tv_item_area).setVisibility(View.GONE);
                                    }
                                    if (item.productDepartmentNames != null && item.productDepartmentNames.size() > 0) {
                                        // Departments use the same first-name-plus-count format,
                                        // and the label hides when there are none.
                                        String dept = item.productDepartmentNames.size() > 1
                                                ? (item.productDepartmentNames.get(0) + "..." + item.productDepartmentNames.size())
                                                : item.productDepartmentNames.get(0);
                                        helper.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                                        helper.setText(R.id.tv_item_type, dept);
                                    } else {
                                        helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                    }
                                    helper.setText(R.id.tv_item_name, item.shopName);
                                    helper.setText(R.id.tv_item_count, String.valueOf(item.serviceTimes));
                                }
                            };
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                // When isEmpower is above zero a tap goes to checkPermissions
                                // instead of opening the detail page.
                                if (MyApplication.getInstance().isEmpower > 0) {
                                    checkPermissions();
                                    return;
                                }
                                ServerInterestInfo interestInfo = serverInterestInfoList.get(position);
                                IntentManager.getInstance().setIntentTo(mContext, ServerDetailActivity.class, interestInfo.serviceId);
                            });
                            setAdapter(recycleView, rBaseAdapter, 1);
                        } else {
                            // Later pages are appended to the adapter built for page 1.
                            rBaseAdapter.addData(data);
                        }
                        // A page shorter than ten items is taken as the last: load-more is turned
                        // off and the footer switched; e.g. 7 items on page 3 ends paging, while
                        // exactly 10 keeps it on even if no more follow.
                        if (data.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // A server-reported failure steps the page back as above and shows the
                        // server's message.
                        if (page > 1) page--;
                        showMsg(result.getInfo());
                    }
                } else {
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.server_recommend, params, callback);
    }

    @Override
    public void onClick(View v) {
        // The login button is handled before the permission gate, so a logged-out user reaches the
        // login prompt.
        if (v.getId() == R.id.btn_main_login) {
            ((IndexActivity) mContext).showLoginTip();
            return;
        }
        // With isEmpower above zero every other click goes to checkPermissions and nothing else in
        // this method runs.
        if (MyApplication.getInstance().isEmpower > 0) {
            checkPermissions();
            return;
        }
        if (v.getId() == R.id.btn_main_login) {
            ((IndexActivity) mContext).showLoginTip();
        } else if (v.getId() == R.id.btn_ok) {
            // Confirming an empty pick clears the shown text and closes the popup but leaves
            // resultOKList unchanged.
            if (resultList.isEmpty()) {
                //置空服务显示
                aq.id(R.id.tv_main_type).text("");
                popupWindow.dismiss();
                return;
            }
            // 添加并显示
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);
            StringBuilder builder = new StringBuilder();
            for (ChildrenInfo info : resultOKList) {
                builder.append(info.name).append(",");
            }
            // Names are joined with commas and the trailing one dropped, e.g. picks A and B give
            // "A,B"; resultList is non-empty here, so at least one comma exists to drop.
            aq.id(R.id.tv_main_type).text(builder.subSequence(0, builder.length() - 1));
            // 完成后清空列表
            resultList = new ArrayList<>();
            popupWindow.dismiss();
        } else if (v.getId() == R.id.btn_cancel) {
            // 清空列表,关闭popupWindow
            resultList = new ArrayList<>();
            popupWindow.dismiss();
        } else if (v.getId() == R.id.tv_main_recommend) {
            // The recommend screen needs at least one confirmed pick.
            if (resultOKList == null || resultOKList.isEmpty()) {
                showMsg("请选择服务类型");
                return;
            }
            //重组ChildrenInfo 选中
            resultOKList.forEach(item -> item.isChoose = true);
            // Leaves are marked ticked just before the list is passed to the recommend screen.
            IntentManager.getInstance().setIntentTo(mContext, RecommendActivity.class, resultOKList);
        } else if (v.getId() == R.id.la_menu_mah) {
            //药企管家
            IntentManager.getInstance().setIntentTo(mContext, ParkMainActivity.class);
        } else if (v.getId() == R.id.img_main_xsfn) {
            // 需求企业
            IntentManager.getInstance().setIntentTo(mContext, FnLearningActivity.class);
        } else if (v.getId() == R.id.img_main_sspj) {
            // 需求企业
            IntentManager.getInstance().setIntentTo(mContext, FnDevelopActivity.class);
        } else if (v.getId() == R.id.la_cbo_xsfn) {
            // 需求企业
            IntentManager.getInstance().setIntentTo(mContext, FnLearningActivity.class);
        } else if (v.getId() == R.id.la_cbo_stcy) {
            //药企管家
            IntentManager.getInstance().setIntentTo(mContext, ParkMainActivity.class);
        } else if (v.getId() == R.id.la_cbo_csfw) {
            // Opens its screen directly, with no login check, like the other branches above the
            // userInfo test.
            IntentManager.getInstance().setIntentTo(mContext, FnTaxActivity.class);
        } else if (v.getId() == R.id.la_cbo_hypx) {
            IntentManager.getInstance().setIntentTo(mContext, FnJobTrainActivity.class);
        } else if (v.getId() == R.id.la_main_choose) {
            //查询服务类型
            buildPopup();
            // A cached tree is reused after every tick is cleared, then initData re-ticks it from
            // resultOKList; with no cache, getServiceTypes fetches it and calls initData when it
            // arrives.
            if (MyApplication.getInstance().serviceTypeList != null && !MyApplication.getInstance().serviceTypeList.isEmpty()) {
                serviceTypeList = MyApplication.getInstance().serviceTypeList;
                // 清空选中状态
                serviceTypeList.forEach(item -> {
                    item.isChoose = false;
                    item.getChildren().forEach(item1 -> {
                        item1.isChoose = false;
                        item1.getChildren().forEach(item2 -> item2.isChoose = false);
                    });
                });
                initData();
            } else {
                getServiceTypes();
            }
        } else if (v.getId() == R.id.la_search) {
            IntentManager.getInstance().setIntentTo(mContext, SearchServiceActivity.class, Integer.valueOf(1), 300);
        } else if (v.getId() == R.id.btn_top) {
            // Scrolls the outer view to its top edge.
            scrollView.fullScroll(NestedScrollView.FOCUS_UP);
        } else if (userInfo == null) {
            ((IndexActivity) mContext).showLoginTip(200);
        } else if (v.getId() == R.id.tv_main_zsfb) {
            // Branches from here on need a logged-in user; logged-out users get the login prompt
            // with 200 instead. A null draftStatus or a value of 3 shows the card prompt rather
            // than opening the release screen.
            if (MyApplication.getInstance().getUserInfo().draftStatus == null || MyApplication.getInstance().getUserInfo().draftStatus == 3)
                showTip();
            else
                IntentManager.getInstance().setIntentTo(mContext, ReleaseRequireActivity.class);
        } else if (v.getId() == R.id.la_msg_new) {
            IntentManager.getInstance().setIntentTo(mContext, MessageActivity.class);
        } else if (v.getId() == R.id.la_dqt) {
            // 签约服务商列表
            IntentManager.getInstance().setIntentTo(mContext, AdmitListActivity.class, Integer.valueOf(1));
        } else if (v.getId() == R.id.la_dqy) {
            // 签约服务商列表待运营
            Bundle bundle = new Bundle();
            // Opens the agreement list with tag 0 and status 1 passed in a Bundle.
            bundle.putInt("tag", 0);
            bundle.putInt("status", 1);
            IntentManager.getInstance().setIntentTo(mContext, AgreementListActivity.class, bundle);
        } else if (v.getId() == R.id.la_dqr) {
            // 我的服务列表 待验收
            ServiceOrderActivity.start(getContext(), "待验收");
        } else if (v.getId() == R.id.la_dys) {
            // 我的服务列表 进行中
            ServiceOrderActivity.start(getContext(), "进行中");
        }
    }

    public void showTip() {
        // Builds a centred custom dialog from tip_layout; its text and both button labels are set
        // here rather than in the layout.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tip_layout, null);
        final Dialog mDialog = DialogUIUtils.showCustomAlert(getActivity(), view, Gravity.CENTER).show();
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // Dialog width is seven tenths of the window width, e.g. 756px for a 1080px window, with
        // height fitting the content.
        lp.width = DensityUtil.getWindowWidth(getActivity()) * 7 / 10;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(lp);
        // A transparent window background leaves only the inflated layout drawn.
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        TextView tv_commit = view.findViewById(R.id.btn_commit);
        TextView tv_cancel = view.findViewById(R.id.btn_cancel);
        tv_msg.setText("还未完善名片信息，是否立即完善");
        tv_commit.setText("立即完善");
        // Confirm closes the dialog first, then applies the same isEmpower gate as onClick before
        // opening the business detail screen.
        tv_commit.setOnClickListener(v -> {
            mDialog.dismiss();
            if (MyApplication.getInstance().isEmpower > 0) {
                checkPermissions();
                return;
            }
            BusinessDetailActivity.start(getContext());
        });
        tv_cancel.setOnClickListener(v -> mDialog.dismiss());
    }
}
