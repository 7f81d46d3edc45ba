/*
 * Shows a paged, pull-to-refresh list of service offers and lets the user narrow it with a sort
 * menu, a three-level service-type tree, an area picker and a side panel of grouped filters.
 * onCreateView fires one asynchronous request per filter source, and each callback replaces its
 * field list, so a popup shows whatever has arrived by the time it opens. Every multi-choice
 * filter keeps a working list, edited while its popup is open, and a confirmed list that changes
 * only on confirm or reset. getPageData sends only confirmed state. onRefresh resets the page to 1
 * and onLoadMore advances it.
 */
package com.ralvador.app.pairing.old.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.ServerDetailActivity;
import com.ralvador.app.pairing.old.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.old.adapter.MyExpandableListAdapter2;
import com.ralvador.app.pairing.old.adapter.MyExpandableListAdapter5;
import com.ralvador.app.pairing.old.adapter.MyExpandableListAdapter6;
import com.ralvador.app.pairing.old.base.BaseFragment;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.AttributeInfo;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.EnumsInfo;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.bean.ProductSpecsInfo;
import com.ralvador.app.pairing.old.bean.ServerInterestInfo;
import com.ralvador.app.pairing.old.bean.VTInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.SingleOptionsPicker;
import com.ralvador.app.pairing.old.view.activity.utils.ScreenUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;
import com.ralvador.app.pairing.old.view.pulltorefresh.PullToRefreshLayout;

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
 * Acts as its own click listener for the four menu headers, as the ExpandableListClickListener for
 * the service-type adapter built in initData, and as the pull-to-refresh listener that drives
 * getPageData.
 */
public class FindServiceFragment extends BaseFragment implements View.OnClickListener, ExpandableListClickListener, OnPullRefreshListener {
    /**
     * Bound to the inflated root in onCreateView. Every aq.id lookup and every HttpHelper request
     * goes through it, so no method that uses it may run before onCreateView.
     */
    private AQuery aq;
    private ExpandableListView exTypeListView;
    /**
     * Service-type tree adapter, created anew on each initData call. The three tree callbacks at
     * the end of the class call notifyDataSetChanged on it, so they rely on initData having run.
     */
    private MyExpandableListAdapter2 adapter;
    private PullToRefreshLayout ptrlList;
    /**
     * Holds whichever of the service-type sheet or the side filter panel was built most recently.
     * The buttons inside each popup call dismiss on this field at click time.
     */
    private PopupWindow popupWindow;
    /**
     * The sort dropdown under the first header. buildPopup1 replaces it on every open.
     */
    private PopupWindow popupWindow1;
    private RecyclerView recyclerView;
/**
 * Created anew by getPageData for page 1 and appended to for later pages, so a load-more reply
 * expects a successful first page before it.
 */
private RBaseAdapter<ServerInterestInfo> rBaseAdapter;
    /**
     * One-based page number, sent as pageNum. onLoadMore increments it before the request, and a
     * reply with no response object steps it back, but never below 1.
     */
    private int page = 1;
    /**
     * Once the tree is loaded, this points at the same list as MyApplication's cached service-type
     * tree. The isChoose flags set through it are therefore also the cache's flags, and onClick
     * clears them before each reuse.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    // 临时选择
    private List<ChildrenInfo> resultList = new ArrayList<>();
    // 已经确定
    private List<ChildrenInfo> resultOKList = new ArrayList<>();
    /**
     * The first page's result list. It is handed to the adapter, and the item click reads rows
     * from it by position.
     */
    private List<ServerInterestInfo> serverInterestInfoList;
    /**
     * Sent as sortValue. buildPopup1 treats any value above 1 as the second option when it
     * highlights the current choice.
     */
    private int menu1 = 1; // 1.综合排序,2.最新发布
    /**
     * Window width in pixels, read once in onCreateView. The expandable filter lists place their
     * group indicator 150dp in from this right edge.
     */
    private int width;
    /**
     * Sent as keyWords. It starts empty and is replaced only by setSearchKey or by the keyboard
     * search action.
     */
    private String searchKey="";

    /**
     * getArea rebuilds this on each open as a synthetic id-0 entry followed by the cached area
     * tree. buildArea maps the picker's chosen indices back into it.
     */
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    /**
     * Starts at 0, the same id as the synthetic leading entry in getArea. It is set from the
     * picked second-level node and sent as areaId.
     */
    private Integer areaId = 0;
    /**
     * 0 means no product tab is chosen. 1 shows the first product group (specsList, attributeList,
     * categoryList) and 2 shows the second (specs2List, attribute2List). The panel's tabs and its
     * reset change this at once, not on confirm. getPageData adds spec, attribute and category ids
     * only for 1 or 2.
     */
    private Integer productCategory = 0;
    //1.科室,2.规格,3.产品属性,4.分类
    private List<AreaInfo> departmentList = new ArrayList<>();
    /**
     * Working department choices while the side panel is open. buildDepartment seeds this list as
     * a copy of the confirmed list.
     */
    private List<AreaInfo> departmentResultList = new ArrayList<>();
    /**
     * Confirmed department choices, sent as hospitalDepartmentIds. buildDepartment marks both
     * groups and children whose id appears here.
     */
    private List<AreaInfo> departmentResultOKList = new ArrayList<>();
    /**
     * specsList is the first group's spec tree and specs2List the second group's flat spec grid.
     * Each has a working and a confirmed list below it, following the same pattern as the
     * department lists.
     */
    private List<ProductSpecsInfo> specsList = new ArrayList<>();
    private List<ProductSpecsInfo> specsResultList = new ArrayList<>();
    private List<ProductSpecsInfo> specsResultOKList = new ArrayList<>();
    private List<ProductSpecsInfo> specs2List = new ArrayList<>();
    private List<ProductSpecsInfo> specs2ResultList = new ArrayList<>();
    private List<ProductSpecsInfo> specs2ResultOKList = new ArrayList<>();
    /**
     * attributeList feeds the first group's attribute grid and attribute2List the second group's.
     * Each has its own working and confirmed pair.
     */
    private List<AttributeInfo> attributeList = new ArrayList<>();
    private List<AttributeInfo> attributeResultList = new ArrayList<>();
    private List<AttributeInfo> attributeResultOKList = new ArrayList<>();
    private List<AttributeInfo> attribute2List = new ArrayList<>();
    private List<AttributeInfo> attribute2ResultList = new ArrayList<>();
    private List<AttributeInfo> attribute2ResultOKList = new ArrayList<>();
    /**
     * The category tree, confirmed into categoryResultOKList. It is shown and sent only when
     * productCategory is 1.
     */
    private List<AreaInfo> categoryList = new ArrayList<>();
    private List<AreaInfo> categoryResultList = new ArrayList<>();
    private List<AreaInfo> categoryResultOKList = new ArrayList<>();
    //3.税务
    private List<KVInfo> taxesTypeList = new ArrayList<>();
    /**
     * Working tax-type choices. Unlike staff size and establish time, tax type gets no id-0 entry
     * in getEnums, so an empty confirmed list simply sends no tax ids.
     */
    private List<KVInfo> taxesTypeResultList = new ArrayList<>();
    private List<KVInfo> taxesTypeResultOKList = new ArrayList<>();
    //4.企业规模
    private List<KVInfo> staffSizeList = new ArrayList<>();
    /**
     * The single working staff-size choice. buildGrid2 sets it to the confirmed value and each tap
     * replaces it, so it is null only until the side panel is first built.
     */
    private KVInfo staffSize;
    /**
     * The confirmed staff-size choice. Its id is always sent as staffSize, so the id-0 default is
     * what a request carries when nothing has been picked.
     */
    private KVInfo staffSizeOk = new KVInfo(0,"不限");
    //5.年成立时长
    private List<KVInfo> establishTimes = new ArrayList<>();
    /**
     * Working establish-time choice. It follows the same single-choice rules as staffSize, through
     * buildGrid4.
     */
    private KVInfo establishTime;
    /**
     * Confirmed establish-time choice. Its id is always sent as establishTime, with 0 by default.
     */
    private KVInfo establishTimeOk = new KVInfo(0,"不限");
    //6.资质
    private List<KVInfo> qualificationList = new ArrayList<>();
    /**
     * Working qualification choices. This list is seeded from the confirmed list by buildGrid3.
     */
    private List<KVInfo> qualificationResultList = new ArrayList<>();
    /**
     * Confirmed qualification choices, sent as serviceQualificationIds.
     */
    private List<KVInfo> qualificationResultOKList = new ArrayList<>();


    /**
     * Lets the host set the query from outside. The text field is updated to match and the
     * pull-to-refresh layout is asked to refresh. It dereferences aq and ptrlList, which exist
     * only after onCreateView.
     */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
        aq.id(R.id.et_search).text(searchKey);
        ptrlList.autoRefresh();
    }

    /**
     * Inflates the layout, sizes the status-bar spacer, wires the four menu headers and the search
     * action, and sends all nine filter-source requests before the list's first refresh. The
     * requests are not chained, so their replies may arrive in any order. Each popup reads
     * whatever has landed by the time it is opened.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contextView = inflater.inflate(R.layout.frag_find_servcice, null);
        aq = new AQuery(contextView);

        // The cast needs mContext to be an Activity. The resulting width feeds the indicator
        // bounds of the expandable filter lists.
        width = DensityUtil.getWindowWidth((Activity) mContext);
        // A spacer TextView is given exactly the status-bar height, so the header content starts
        // below the status bar. Its width stays MATCH_PARENT.
        int statusHeight = ScreenUtils.getStatusHeight(mContext);
        TextView tvStatus = contextView.findViewById(R.id.tv_status);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.height = statusHeight;
        tvStatus.setLayoutParams(linearParams);

        aq.id(R.id.la_menu1).clicked(this);
        aq.id(R.id.la_menu2).clicked(this);
        aq.id(R.id.la_menu3).clicked(this);
        aq.id(R.id.la_menu4).clicked(this);

        // 请求科室数据
        getDepartment();
        // 请求资质数据
        getQualification();
        // 请求药品规格数据
        getProductSpecs(1);
        // 请求耗材数据
        getProductSpecs(2);
        // 请求药品属性数据
        getAttribute(1);
        // 请求耗材属性数据
        getAttribute(2);
        // 请求药品分类数据
        getCategory();
        // 请求字典数据
        getEnums();
        // 请求地址数据
        getAreaTree();

        recyclerView = contextView.findViewById(R.id.recycle_view);
        ptrlList = contextView.findViewById(R.id.ptrl_list);
        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);
        // A one-column GridLayoutManager lays the results out as a plain vertical list.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(manager);

        // 编辑框键盘响应事件
        aq.id(R.id.et_search).getEditText().setOnEditorActionListener((v, actionId, event) -> {
            // IME_ACTION_SEARCH
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Hides the keyboard before reading the text. delKeyboard acts only for type 2.
                delKeyboard(2);
                // The typed text replaces searchKey only on the search action. Typing alone
                // changes nothing that is sent.
                searchKey = aq.id(R.id.et_search).getText().toString();
                // 刷新
                ptrlList.autoRefresh();
                // Returning true consumes the search action. Any other IME action returns false
                // and falls through unhandled.
                return true;
            }
            return false;
        });
        return contextView;
    }

    /**
     * Only type 2 does anything. It calls toggleSoftInput when the input manager reports active or
     * the window's soft-input mode is SOFT_INPUT_STATE_VISIBLE. toggleSoftInput flips the
     * keyboard's visibility rather than forcing it hidden.
     */
    public void delKeyboard(int type) {
        if (type == 2) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive() || getActivity().getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
    }

    /**
     * //业务类型:1.综合服务商(CBO),2.药械上市许可持有人(MAH),
     */
    private void getEnums() {
        // Stores the parsed EnumsInfo on the application object and overwrites its userType with
        // two fixed entries. It then maps taxesType, staffSize and establishTime into KVInfo lists
        // for the side-panel grids. A null response shows the network message, a null parse result
        // returns silently, and a non-success code shows the server's info. Unlike the other
        // loaders, success here is judged by the result code alone.
        HashMap<String, Object> params = new HashMap<String, Object>();
        AjaxCallback<JSONObject> mCallBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (object != null) {
                    Log.i("enums", "enums: " + object);
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(EnumsInfo.class, StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        MyApplication.getInstance().enumsInfo = (EnumsInfo) result.getData();
                        // 从这里赋值force数据
                        List<VTInfo> userType = new ArrayList<>();
                        userType.add(new VTInfo(1,"综合服务商（CBO）"));
                        userType.add(new VTInfo(2,"药械上市许可持有人（MAH）"));
                        // Whatever userType the server sent is discarded. Only these two entries
                        // remain on the shared EnumsInfo.
                        MyApplication.getInstance().enumsInfo.userType = userType;
                        EnumsInfo enumsInfo = MyApplication.getInstance().enumsInfo;
                        // Each mapping creates fresh KVInfo objects, so the isChoose flags the
                        // grids set live on these objects, not on the shared enums.
                        taxesTypeList = enumsInfo.taxesType.stream().map(child -> new KVInfo(child.val, child.title)).collect(Collectors.toList());
                        staffSizeList = enumsInfo.staffSize.stream().map(child -> new KVInfo(child.val, child.title)).collect(Collectors.toList());
                        // Index 0 gets the id-0 default that matches staffSizeOk's initial id, so
                        // buildGrid2 can mark it. For example, a server list of three sizes
                        // becomes four grid cells with the default first.
                        staffSizeList.add(0,new KVInfo(0,"不限"));
                        establishTimes = enumsInfo.establishTime.stream().map(child -> new KVInfo(child.val, child.title)).collect(Collectors.toList());
                        // Same id-0 default as for staff size, matching establishTimeOk's initial
                        // id so buildGrid4 can mark it.
                        establishTimes.add(0,new KVInfo(0,"不限"));
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.enums, params, mCallBack);
    }


    @Override
    public void onClick(View v) {
        // The first three headers are tinted and their arrows flipped up on open. refreshView puts
        // them back, run from each popup's dismiss listener and from the area picker.
        if (v.getId() == R.id.la_menu1) {
            aq.id(R.id.tv_menu1).textColorId(R.color.color_main);
            aq.id(R.id.img_menu1).image(R.mipmap.ic_arrow_up1);
            buildPopup1();
        } else if (v.getId() == R.id.la_menu2) {
            aq.id(R.id.tv_menu2).textColorId(R.color.color_main);
            aq.id(R.id.img_menu2).image(R.mipmap.ic_arrow_up1);
            // buildPopup runs before either branch below because it creates exTypeListView, which
            // initData fills.
            buildPopup();
            // A cached tree is reused after clearing every isChoose flag on all three levels, so
            // initData starts from a blank tree and re-marks it from resultOKList. Only when the
            // cache is null or empty is the tree requested again.
            if (MyApplication.getInstance().serviceTypeList != null && !MyApplication.getInstance().serviceTypeList.isEmpty()){
                serviceTypeList = MyApplication.getInstance().serviceTypeList;
                serviceTypeList.forEach(one ->{
                    one.isChoose = false;
                    one.getChildren().forEach(two ->{
                        two.isChoose = false;
                        two.getChildren().forEach(three ->{
                            three.isChoose = false;
                        });
                    });
                });
                initData();
            }else {
                // 请求服务类型数据
                getServiceTypes();
            }
        } else if (v.getId() == R.id.la_menu3) {
            aq.id(R.id.tv_menu3).textColorId(R.color.color_main);
            aq.id(R.id.img_menu3).image(R.mipmap.ic_arrow_up1);
            // The area picker is not a PopupWindow, so its own callbacks call refreshView instead
            // of a dismiss listener.
            getArea();
        } else if (v.getId() == R.id.la_menu4) {
            // The side-panel header is not tinted on open, but refreshView still resets it when
            // the panel is dismissed.
            buildPopup4();
        }
    }

    /**
     * Builds a new dropdown under the first header on every open. The layout starts with the first
     * option highlighted; when menu1 is above 1, the colours and check marks swap to the second.
     * Each option sets menu1, relabels the header, refreshes and dismisses, and the dismiss
     * listener restores the dim and the header's look.
     */
    private void buildPopup1() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.listview_item3, null);
        TextView tv_choose1 = view.findViewById(R.id.tv_choose1);
        TextView tv_choose2 = view.findViewById(R.id.tv_choose2);
        ImageView img_choose1 = view.findViewById(R.id.img_choose1);
        ImageView img_choose2 = view.findViewById(R.id.img_choose2);
        if (menu1 > 1) {
            tv_choose1.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
            tv_choose2.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
            img_choose1.setVisibility(View.GONE);
            img_choose2.setVisibility(View.VISIBLE);
        }
        tv_choose1.setOnClickListener(v -> {
            menu1 = 1;
            aq.id(R.id.tv_menu1).text("综合排序");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });
        tv_choose2.setOnClickListener(v -> {
            menu1 = 2;
            aq.id(R.id.tv_menu1).text("最新发布");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });

        // Focusable and outside-touchable, with a non-null background drawable, so a tap outside
        // the dropdown or the back key closes it.
        popupWindow1 = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow1.setFocusable(true);
        popupWindow1.setOutsideTouchable(true);
        popupWindow1.setBackgroundDrawable(new BitmapDrawable());

        popupWindow1.showAsDropDown(aq.id(R.id.la_menu1).getView());

        // Dims the activity window to half opacity while the dropdown shows. The dismiss listener
        // restores full opacity.
        backgroundAlpha(0.5f);
        popupWindow1.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            refreshView();
        });
    }


    /**
     * Builds the side filter panel anew each time it opens. Every section builder resets its
     * source list's flags, re-marks them from the confirmed list and copies the confirmed list
     * into the working list, so edits from a panel closed without confirming are dropped. The two
     * product tabs each show one group of sections. The starting visibility and tab colours follow
     * productCategory as the last tab tap or reset left it.
     */
    private void buildPopup4() {
        // 弹窗显示筛选
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_choose, null);
        // Tapping the area outside the panel content dismisses it, which leaves the working
        // choices unconfirmed.
        view.findViewById(R.id.popup_goods_noview).setOnClickListener(view1 -> popupWindow.dismiss());
        ExpandableListView exlistview1 = view.findViewById(R.id.exlistview1);
        buildDepartment(exlistview1);
        LinearLayout la_exlistview2 = view.findViewById(R.id.la_exlistview2);
        LinearLayout la_exlistview3 = view.findViewById(R.id.la_exlistview3);
        LinearLayout la_MyGridView1 = view.findViewById(R.id.la_MyGridView1);
        ExpandableListView exlistview2 = view.findViewById(R.id.exlistview2);
        buildProductSpecsPopup(exlistview2);
        GridView gridView1 = view.findViewById(R.id.MyGridView1);
        buildAttributePopup(gridView1);
        ExpandableListView exlistview3 = view.findViewById(R.id.exlistview3);
        buildCategoryPopup(exlistview3);
        LinearLayout la_MyGridView2 = view.findViewById(R.id.la_MyGridView2);
        LinearLayout la_MyGridView3 = view.findViewById(R.id.la_MyGridView3);
        GridView gridView2 = view.findViewById(R.id.MyGridView2);
        buildSpecs2Popup(gridView2);
        GridView gridView3 = view.findViewById(R.id.MyGridView3);
        buildAttribute2Popup(gridView3);
        GridView gridView7 = view.findViewById(R.id.MyGridView7);
        GridView gridView8 = view.findViewById(R.id.MyGridView8);
        GridView gridView9 = view.findViewById(R.id.MyGridView9);
        GridView gridView10 = view.findViewById(R.id.MyGridView10);
        buildGrid1(gridView7);
        buildGrid2(gridView8);
        buildGrid3(gridView9);
        buildGrid4(gridView10);

        RoundTextView tv_1 = view.findViewById(R.id.tv_1);
        RoundTextView tv_2 = view.findViewById(R.id.tv_2);
        RoundViewDelegate mDelegate = tv_1.getDelegate();
        RoundViewDelegate mDelegate2 = tv_2.getDelegate();

        tv_1.setOnClickListener(v -> {
            showProductCategory1Views(exlistview2, gridView1, exlistview3, la_exlistview2, la_MyGridView1, la_exlistview3, la_MyGridView2, la_MyGridView3, gridView2, gridView3, tv_1, mDelegate, tv_2, mDelegate2, v);
        });
        tv_2.setOnClickListener(v -> {
            showProductCategory2Views(exlistview2, gridView1, exlistview3, la_exlistview2, la_MyGridView1, la_exlistview3, la_MyGridView2, la_MyGridView3, gridView2, gridView3, tv_2, mDelegate2, tv_1, mDelegate, v);
        });

        // 0 hides both product groups and leaves the tabs in their inflated look. 1 and 2 match
        // showProductCategory1Views and showProductCategory2Views but do not touch
        // productCategory.
        if (productCategory == 0) {
            exlistview2.setVisibility(View.GONE);
            gridView1.setVisibility(View.GONE);
            exlistview3.setVisibility(View.GONE);
            la_exlistview2.setVisibility(View.GONE);
            la_MyGridView1.setVisibility(View.GONE);
            la_exlistview3.setVisibility(View.GONE);

            la_MyGridView2.setVisibility(View.GONE);
            la_MyGridView3.setVisibility(View.GONE);
            gridView2.setVisibility(View.GONE);
            gridView3.setVisibility(View.GONE);

        }else if (productCategory == 1){
            exlistview2.setVisibility(View.VISIBLE);
            gridView1.setVisibility(View.VISIBLE);
            exlistview3.setVisibility(View.VISIBLE);
            la_exlistview2.setVisibility(View.VISIBLE);
            la_MyGridView1.setVisibility(View.VISIBLE);
            la_exlistview3.setVisibility(View.VISIBLE);

            la_MyGridView2.setVisibility(View.GONE);
            la_MyGridView3.setVisibility(View.GONE);
            gridView2.setVisibility(View.GONE);
            gridView3.setVisibility(View.GONE);

            tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
            mDelegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
            mDelegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
            tv_2.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            mDelegate2.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            mDelegate2.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
        }else {
            exlistview2.setVisibility(View.GONE);
            gridView1.setVisibility(View.GONE);
            exlistview3.setVisibility(View.GONE);
            la_exlistview2.setVisibility(View.GONE);
            la_MyGridView1.setVisibility(View.GONE);
            la_exlistview3.setVisibility(View.GONE);

            la_MyGridView2.setVisibility(View.VISIBLE);
            la_MyGridView3.setVisibility(View.VISIBLE);
            gridView2.setVisibility(View.VISIBLE);
            gridView3.setVisibility(View.VISIBLE);

            tv_2.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
            mDelegate2.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
            mDelegate2.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
            tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            mDelegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            mDelegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
        }

        TextView tv_reset = view.findViewById(R.id.filter_reset);
        tv_reset.setOnClickListener(v -> {
            resetProductCategory(tv_1, mDelegate, tv_2, mDelegate2, exlistview2, gridView1, exlistview3, la_exlistview2, la_MyGridView1, la_exlistview3, la_MyGridView2, la_MyGridView3, gridView2, gridView3, exlistview1, gridView7, gridView8, gridView9, gridView10, v);
        });

        TextView tv_sure = view.findViewById(R.id.filter_sure);
        // Copies working choices into the confirmed fields by reference, so each confirmed list is
        // the same object as its working list until the next build copies it again. The five
        // sections that do not depend on the product tab are always confirmed.
        tv_sure.setOnClickListener(v -> {
            departmentResultOKList = departmentResultList;
            taxesTypeResultOKList = taxesTypeResultList;
            staffSizeOk = staffSize;
            establishTimeOk = establishTime;
            qualificationResultOKList = qualificationResultList;

            // For tab 1, the second group's confirmed lists are emptied, and tab 2 empties the
            // first group's. With productCategory 0, neither group's confirmed lists change.
            if (productCategory == 1){
                specsResultOKList = specsResultList;
                categoryResultOKList = categoryResultList;
                attributeResultOKList = attributeResultList;
                attribute2ResultOKList = new ArrayList<>();
                specs2ResultOKList = new ArrayList<>();
            }
            if (productCategory == 2){
                attribute2ResultOKList = attribute2ResultList;
                specs2ResultOKList = specs2ResultList;
                specsResultOKList = new ArrayList<>();
                categoryResultOKList = new ArrayList<>();
                attributeResultOKList = new ArrayList<>();
            }
            // Refresh is requested before dismiss. The dismiss listener only restores the dim and
            // the header look.
            ptrlList.autoRefresh();
            popupWindow.dismiss();
        });

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Anchored to the right edge at full width and content height, sliding in with the
        // AnimRight style.
        popupWindow.setAnimationStyle(R.style.AnimRight);
        popupWindow.showAtLocation(view, Gravity.RIGHT, 0, 0);

        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            refreshView();
        });
    }

    /**
     * Click targets of BuildPopup4Click8Listener, BuildPopup4Click9Listener and
     * BuildPopup4Click11Listener: the same work as the tv_1, tv_2 and reset lambdas in buildPopup4.
     */
    public void onBuildPopup4Click8(ExpandableListView exlistview2, GridView gridView1, ExpandableListView exlistview3, LinearLayout la_exlistview2, LinearLayout la_MyGridView1, LinearLayout la_exlistview3, LinearLayout la_MyGridView2, LinearLayout la_MyGridView3, GridView gridView2, GridView gridView3, RoundTextView tv_1, RoundViewDelegate mDelegate, RoundTextView tv_2, RoundViewDelegate mDelegate2, View v) {
        showProductCategory1Views(exlistview2, gridView1, exlistview3, la_exlistview2, la_MyGridView1, la_exlistview3, la_MyGridView2, la_MyGridView3, gridView2, gridView3, tv_1, mDelegate, tv_2, mDelegate2, v);
    }

    /**
     * Takes tv_2 and mDelegate2 first, which is the order showProductCategory2Views expects, so
     * callers pass the tab being selected before the other one.
     */
    public void onBuildPopup4Click9(ExpandableListView exlistview2, GridView gridView1, ExpandableListView exlistview3, LinearLayout la_exlistview2, LinearLayout la_MyGridView1, LinearLayout la_exlistview3, LinearLayout la_MyGridView2, LinearLayout la_MyGridView3, GridView gridView2, GridView gridView3, RoundTextView tv_2, RoundViewDelegate mDelegate2, RoundTextView tv_1, RoundViewDelegate mDelegate, View v) {
        showProductCategory2Views(exlistview2, gridView1, exlistview3, la_exlistview2, la_MyGridView1, la_exlistview3, la_MyGridView2, la_MyGridView3, gridView2, gridView3, tv_2, mDelegate2, tv_1, mDelegate, v);
    }

    public void onBuildPopup4Click11(RoundTextView tv_1, RoundViewDelegate mDelegate, RoundTextView tv_2, RoundViewDelegate mDelegate2, ExpandableListView exlistview2, GridView gridView1, ExpandableListView exlistview3, LinearLayout la_exlistview2, LinearLayout la_MyGridView1, LinearLayout la_exlistview3, LinearLayout la_MyGridView2, LinearLayout la_MyGridView3, GridView gridView2, GridView gridView3, ExpandableListView exlistview1, GridView gridView7, GridView gridView8, GridView gridView9, GridView gridView10, View v) {
        resetProductCategory(tv_1, mDelegate, tv_2, mDelegate2, exlistview2, gridView1, exlistview3, la_exlistview2, la_MyGridView1, la_exlistview3, la_MyGridView2, la_MyGridView3, gridView2, gridView3, exlistview1, gridView7, gridView8, gridView9, gridView10, v);
    }

    /**
     * Shows the first product group's three sections with their headers, hides the second group's
     * two, and styles tv_1 as selected and tv_2 as unselected. productCategory is set to 1 at
     * once, so closing the panel without confirming still leaves this tab for the next build and
     * for getPageData.
     */
    public void showProductCategory1Views(ExpandableListView exlistview2, GridView gridView1, ExpandableListView exlistview3, LinearLayout la_exlistview2, LinearLayout la_MyGridView1, LinearLayout la_exlistview3, LinearLayout la_MyGridView2, LinearLayout la_MyGridView3, GridView gridView2, GridView gridView3, RoundTextView tv_1, RoundViewDelegate mDelegate, RoundTextView tv_2, RoundViewDelegate mDelegate2, View v) {
        exlistview2.setVisibility(View.VISIBLE);
        gridView1.setVisibility(View.VISIBLE);
        exlistview3.setVisibility(View.VISIBLE);
        la_exlistview2.setVisibility(View.VISIBLE);
        la_MyGridView1.setVisibility(View.VISIBLE);
        la_exlistview3.setVisibility(View.VISIBLE);

        la_MyGridView2.setVisibility(View.GONE);
        la_MyGridView3.setVisibility(View.GONE);
        gridView2.setVisibility(View.GONE);
        gridView3.setVisibility(View.GONE);

        productCategory = 1;
        tv_1.setTextColor(ResUtils.getResColor(this.mContext, R.color.color_main));
        mDelegate.setBackgroundColor(ResUtils.getResColor(this.mContext, R.color.white));
        mDelegate.setStrokeColor(ResUtils.getResColor(this.mContext, R.color.color_main));
        tv_2.setTextColor(ResUtils.getResColor(this.mContext, R.color.text_black));
        mDelegate2.setBackgroundColor(ResUtils.getResColor(this.mContext, R.color.title_bg));
        mDelegate2.setStrokeColor(ResUtils.getResColor(this.mContext, R.color.title_bg));
    }
    /**
     * Counterpart of showProductCategory1Views for the second group. Its parameters list tv_2 and
     * mDelegate2 before tv_1 and mDelegate, and it sets productCategory to 2.
     */
    public void showProductCategory2Views(ExpandableListView exlistview2, GridView gridView1, ExpandableListView exlistview3, LinearLayout la_exlistview2, LinearLayout la_MyGridView1, LinearLayout la_exlistview3, LinearLayout la_MyGridView2, LinearLayout la_MyGridView3, GridView gridView2, GridView gridView3, RoundTextView tv_2, RoundViewDelegate mDelegate2, RoundTextView tv_1, RoundViewDelegate mDelegate, View v) {
        exlistview2.setVisibility(View.GONE);
        gridView1.setVisibility(View.GONE);
        exlistview3.setVisibility(View.GONE);
        la_exlistview2.setVisibility(View.GONE);
        la_MyGridView1.setVisibility(View.GONE);
        la_exlistview3.setVisibility(View.GONE);

        la_MyGridView2.setVisibility(View.VISIBLE);
        la_MyGridView3.setVisibility(View.VISIBLE);
        gridView2.setVisibility(View.VISIBLE);
        gridView3.setVisibility(View.VISIBLE);

        productCategory = 2;
        tv_2.setTextColor(ResUtils.getResColor(this.mContext, R.color.color_main));
        mDelegate2.setBackgroundColor(ResUtils.getResColor(this.mContext, R.color.white));
        mDelegate2.setStrokeColor(ResUtils.getResColor(this.mContext, R.color.color_main));
        tv_1.setTextColor(ResUtils.getResColor(this.mContext, R.color.text_black));
        mDelegate.setBackgroundColor(ResUtils.getResColor(this.mContext, R.color.title_bg));
        mDelegate.setStrokeColor(ResUtils.getResColor(this.mContext, R.color.title_bg));
    }
    /**
     * Clears every filter in the panel, confirmed and working, and hides both product groups. Each
     * confirmed list is emptied before its builder runs, because the builder re-marks flags from
     * it and seeds the working list from it. The single choices return to the id-0 default, which
     * buildGrid2 and buildGrid4 then mark. No refresh is started and the panel stays open, but the
     * next refresh from any menu sends none of these filters.
     */
    public void resetProductCategory(RoundTextView tv_1, RoundViewDelegate mDelegate, RoundTextView tv_2, RoundViewDelegate mDelegate2, ExpandableListView exlistview2, GridView gridView1, ExpandableListView exlistview3, LinearLayout la_exlistview2, LinearLayout la_MyGridView1, LinearLayout la_exlistview3, LinearLayout la_MyGridView2, LinearLayout la_MyGridView3, GridView gridView2, GridView gridView3, ExpandableListView exlistview1, GridView gridView7, GridView gridView8, GridView gridView9, GridView gridView10, View v) {
        productCategory = 0;
        tv_1.setTextColor(ResUtils.getResColor(this.mContext, R.color.text_black));
        mDelegate.setBackgroundColor(ResUtils.getResColor(this.mContext, R.color.title_bg));
        mDelegate.setStrokeColor(ResUtils.getResColor(this.mContext, R.color.title_bg));
        tv_2.setTextColor(ResUtils.getResColor(this.mContext, R.color.text_black));
        mDelegate2.setBackgroundColor(ResUtils.getResColor(this.mContext, R.color.title_bg));
        mDelegate2.setStrokeColor(ResUtils.getResColor(this.mContext, R.color.title_bg));

        exlistview2.setVisibility(View.GONE);
        gridView1.setVisibility(View.GONE);
        exlistview3.setVisibility(View.GONE);
        la_exlistview2.setVisibility(View.GONE);
        la_MyGridView1.setVisibility(View.GONE);
        la_exlistview3.setVisibility(View.GONE);
        la_MyGridView2.setVisibility(View.GONE);
        la_MyGridView3.setVisibility(View.GONE);
        gridView2.setVisibility(View.GONE);
        gridView3.setVisibility(View.GONE);

        departmentResultOKList = new ArrayList<>();
        buildDepartment(exlistview1);
        specsResultOKList = new ArrayList<>();
        buildProductSpecsPopup(exlistview2);
        specs2ResultOKList = new ArrayList<>();
        buildSpecs2Popup(gridView2);
        attributeResultOKList = new ArrayList<>();
        buildAttributePopup(gridView1);
        attribute2ResultOKList = new ArrayList<>();
        buildAttribute2Popup(gridView3);
        categoryResultOKList = new ArrayList<>();
        buildCategoryPopup(exlistview3);

        taxesTypeResultOKList = new ArrayList<>();
        buildGrid1(gridView7);
        staffSizeOk = new KVInfo(0,"不限");
        buildGrid2(gridView8);
        qualificationResultOKList = new ArrayList<>();
        buildGrid3(gridView9);
        establishTimeOk = new KVInfo(0,"不限");
        buildGrid4(gridView10);
        // Fresh empty working lists replace the copies the builders above just made from the
        // emptied confirmed lists.
        departmentResultList = new ArrayList<>();
        taxesTypeResultList = new ArrayList<>();
        qualificationResultList = new ArrayList<>();
        specsResultList = new ArrayList<>();
        specs2ResultList = new ArrayList<>();
        attributeResultList = new ArrayList<>();
        attribute2ResultList = new ArrayList<>();
        categoryResultList = new ArrayList<>();
    }

    // 1.科室,2.规格,3.产品属性,4.分类
    private void buildDepartment(ExpandableListView exlistview) {
        // Clears every group flag and any set child flag. Then, when there are confirmed choices,
        // it marks each group and child whose id appears in departmentResultOKList. Matching is by
        // id, so confirmed items from an earlier fetch still mark the current tree. Each lookup
        // scans the whole confirmed list.
        departmentList.stream().forEach(one ->{
            one.isChoose = false;
            one.getChildren().stream().filter(two -> two.isChoose).forEach(two ->{
                two.isChoose = false;
            });
        });
        if (!departmentResultOKList.isEmpty()){
            departmentList.stream().forEach(one ->{
                if (departmentResultOKList.stream().filter(ok -> ok.id.equals(one.id)).collect(Collectors.toList()).size() > 0)
                    one.isChoose = true;
                one.getChildren().stream().filter(two -> departmentResultOKList.stream().filter(ok -> ok.id.equals(two.id)).collect(Collectors.toList()).size() > 0).forEach(two ->{
                    two.isChoose = true;
                });
            });
        }
        // The working list starts as a copy, so taps edit the copy, and the confirmed list changes
        // only on confirm or reset.
        departmentResultList = new ArrayList<>(departmentResultOKList);


        // 科室弹窗选择
        MyExpandableListAdapter5 adapter = new MyExpandableListAdapter5(mContext);
        adapter.setData(departmentList);
        exlistview.setAdapter(adapter);
        // The indicator's left bound sits 150dp in from the window's right edge. For example, if
        // 150dp converts to 450px in a 1080px window, the left bound is 630px.
        exlistview.setIndicatorBounds(width - DensityUtil.dip2px(mContext, 150), 0);
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int groupPosition) {

            }

            @Override
            public void secondCallBack(int groupPosition, int childPosition) {
                // Only second-level taps change the selection; the group and third-level callbacks
                // here do nothing. A chosen child is removed from the working list by id, and an
                // unchosen one is appended, so a second tap undoes the first. Group flags are set
                // only by the re-marking at the top of this method.
                AreaInfo info1 = departmentList.get(groupPosition);
                AreaInfo info2 = info1.getChildren().get(childPosition);
                if (info2.isChoose) {
                    info2.isChoose = false;
                    // 遍历过滤掉
                    departmentResultList = departmentResultList.stream().filter(child -> !child.id.equals(info2.id)).collect(Collectors.toList());
                } else {
                    info2.isChoose = true;
                    departmentResultList.add(info2);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int groupPosition, int childPosition, int grandChildPosition) {

            }
        });
    }
    /**
     * Same reset, re-mark and copy steps as buildDepartment, applied to the first group's spec
     * tree and its working and confirmed lists.
     */
    private void buildProductSpecsPopup(ExpandableListView exlistview) {
        specsList.stream().forEach(one ->{
            one.isChoose = false;
            one.getChildren().stream().filter(two -> two.isChoose).forEach(two ->{
                two.isChoose = false;
            });
        });
        if (!specsResultOKList.isEmpty()){
            specsList.stream().forEach(one ->{
                if (specsResultOKList.stream().filter(ok -> ok.id.equals(one.id)).collect(Collectors.toList()).size() > 0)
                    one.isChoose = true;
                one.getChildren().stream().filter(two -> specsResultOKList.stream().filter(ok -> ok.id.equals(two.id)).collect(Collectors.toList()).size() > 0).forEach(two ->{
                    two.isChoose = true;
                });
            });
        }
        specsResultList = new ArrayList<>(specsResultOKList);


        // 规格弹窗选择
        MyExpandableListAdapter6 adapter = new MyExpandableListAdapter6(mContext);
        adapter.setData(specsList);
        exlistview.setAdapter(adapter);
        exlistview.setIndicatorBounds(width - DensityUtil.dip2px(mContext, 150), 0);
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int groupPosition) {

            }

            @Override
            public void secondCallBack(int groupPosition, int childPosition) {
                ProductSpecsInfo info1 = specsList.get(groupPosition);
                ProductSpecsInfo info2 = info1.getChildren().get(childPosition);
                if (info2.isChoose) {
                    info2.isChoose = false;
                    // Here removal goes through List.remove, which matches by equals. The
                    // department and grid handlers filter by id instead.
                    specsResultList.remove(info2);
                } else {
                    info2.isChoose = true;
                    specsResultList.add(info2);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int groupPosition, int childPosition, int grandChildPosition) {

            }
        });
    }
    /**
     * Flat version of the same steps. It clears flags, re-marks them from attributeResultOKList by
     * id, copies that list into attributeResultList, then binds a grid of tag cells over
     * attributeList.
     */
    private void buildAttributePopup(GridView gridView) {
        attributeList.stream().forEach(one ->{
            one.isChoose = false;
        });
        if (!attributeResultOKList.isEmpty()){
            attributeList.stream().forEach(one ->{
                if (attributeResultOKList.stream().filter(ok -> ok.id.equals(one.id)).collect(Collectors.toList()).size() > 0)
                    one.isChoose = true;
            });
        }
        attributeResultList = new ArrayList<>(attributeResultOKList);

        gridView.setAdapter(new BaseListAdapter<AttributeInfo>(mContext, attributeList, R.layout.item_text) {

            @Override
            public void getView(BaseViewHolder baseViewHolder, int position, List<AttributeInfo> list, AttributeInfo result) {
                RoundTextView mRoundTextView = baseViewHolder.getView(R.id.tv_child);
                baseViewHolder.setText(R.id.tv_child, result.name);
                RoundViewDelegate mDelegate = mRoundTextView.getDelegate();
                // The cell's selected or unselected colours come only from isChoose, so each
                // redraw reflects the flags the click handler below sets.
                if (result.isChoose) {
                    mRoundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    mDelegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    mDelegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    mRoundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    mDelegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    mDelegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                // Toggles the item at this position in attributeList. Unselecting removes it from
                // the working list by id and selecting appends it; then attributeList is passed to
                // notityAdapter so the grid redraws.
                mRoundTextView.setOnClickListener(v -> {
                    if (attributeList.get(position).isChoose) {
                        attributeList.get(position).isChoose = false;
                        attributeResultList = attributeResultList.stream().filter(one -> !one.id.equals(attributeList.get(position).id)).collect(Collectors.toList());
                    } else {
                        attributeList.get(position).isChoose = true;
                        attributeResultList.add(attributeList.get(position));
                    }
                    notityAdapter(attributeList);
                });
            }
        });
    }
    /**
     * Same steps as buildDepartment for the category tree. Its section is visible only on product
     * tab 1.
     */
    private void buildCategoryPopup(ExpandableListView exlistview) {
        categoryList.stream().forEach(one ->{
            one.isChoose = false;
            one.getChildren().stream().filter(two -> two.isChoose).forEach(two ->{
                two.isChoose = false;
            });
        });
        if (!categoryResultOKList.isEmpty()){
            categoryList.stream().forEach(one ->{
                if (categoryResultOKList.stream().filter(ok -> ok.id.equals(one.id)).collect(Collectors.toList()).size() > 0)
                    one.isChoose = true;
                one.getChildren().stream().filter(two -> categoryResultOKList.stream().filter(ok -> ok.id.equals(two.id)).collect(Collectors.toList()).size() > 0).forEach(two ->{
                    two.isChoose = true;
                });
            });
        }
        categoryResultList = new ArrayList<>(categoryResultOKList);


        // 分类弹窗选择
        MyExpandableListAdapter5 adapter = new MyExpandableListAdapter5(mContext);
        adapter.setData(categoryList);
        exlistview.setAdapter(adapter);
        exlistview.setIndicatorBounds(width - DensityUtil.dip2px(mContext, 150), 0);
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int groupPosition) {

            }

            @Override
            public void secondCallBack(int groupPosition, int childPosition) {
                AreaInfo info1 = categoryList.get(groupPosition);
                AreaInfo info2 = info1.getChildren().get(childPosition);
                if (info2.isChoose) {
                    info2.isChoose = false;
                    // 遍历过滤掉
                    categoryResultList = categoryResultList.stream().filter(child -> !child.id.equals(info2.id)).collect(Collectors.toList());
                } else {
                    info2.isChoose = true;
                    categoryResultList.add(info2);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int groupPosition, int childPosition, int grandChildPosition) {

            }
        });
    }
    /**
     * Flat grid for the second group's specs, with the same clear, re-mark and copy steps. The
     * toggle is set both on each cell's text view and as the grid's item click. Both flip the flag
     * at that position and update specs2ResultList by id or by appending.
     */
    private void buildSpecs2Popup(GridView gridView2) {
        specs2List.stream().forEach(one ->{
            one.isChoose = false;
        });
        if (!specs2ResultOKList.isEmpty()){
            specs2List.stream().forEach(one ->{
                if (specs2ResultOKList.stream().filter(ok -> ok.id.equals(one.id)).collect(Collectors.toList()).size() > 0)
                    one.isChoose = true;
            });
        }
        specs2ResultList = new ArrayList<>(specs2ResultOKList);

        BaseListAdapter adapter = new BaseListAdapter<ProductSpecsInfo>(mContext, specs2List, R.layout.item_text) {

            @Override
            public void getView(BaseViewHolder baseViewHolder, int position, List<ProductSpecsInfo> list, ProductSpecsInfo result) {
                RoundTextView mRoundTextView = baseViewHolder.getView(R.id.tv_child);
                baseViewHolder.setText(R.id.tv_child, result.name);
                RoundViewDelegate mDelegate = mRoundTextView.getDelegate();
                if (result.isChoose) {
                    mRoundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    mDelegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    mDelegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    mRoundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    mDelegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    mDelegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }
                mRoundTextView.setOnClickListener(view -> {
                    if (specs2List.get(position).isChoose) {
                        specs2List.get(position).isChoose = false;
                        specs2ResultList = specs2ResultList.stream().filter(one -> !one.id.equals(specs2List.get(position).id)).collect(Collectors.toList());
                    } else {
                        specs2List.get(position).isChoose = true;
                        specs2ResultList.add(specs2List.get(position));
                    }
                    notityAdapter(specs2List);
                });
            }
        };
        gridView2.setAdapter(adapter);
        gridView2.setOnItemClickListener((parent, view, position, id) -> {
            if (specs2List.get(position).isChoose) {
                specs2List.get(position).isChoose = false;
                specs2ResultList = specs2ResultList.stream().filter(one -> !one.id.equals(specs2List.get(position).id)).collect(Collectors.toList());
            } else {
                specs2List.get(position).isChoose = true;
                specs2ResultList.add(specs2List.get(position));
            }
            adapter.notityAdapter(specs2List);
        });
    }
    /**
     * Flat grid for the second group's attributes. It follows the same steps and has the same two
     * toggle handlers as buildSpecs2Popup, over attribute2List and attribute2ResultList.
     */
    private void buildAttribute2Popup(GridView gridView3) {
        attribute2List.stream().forEach(one ->{
            one.isChoose = false;
        });
        if (!attribute2ResultOKList.isEmpty()){
            attribute2List.stream().forEach(one ->{
                if (attribute2ResultOKList.stream().filter(ok -> ok.id.equals(one.id)).collect(Collectors.toList()).size() > 0)
                    one.isChoose = true;
            });
        }
        attribute2ResultList = new ArrayList<>(attribute2ResultOKList);

        BaseListAdapter adapter = new BaseListAdapter<AttributeInfo>(mContext, attribute2List, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder baseViewHolder, int position, List<AttributeInfo> list, AttributeInfo result) {
                RoundTextView mRoundTextView = baseViewHolder.getView(R.id.tv_child);
                baseViewHolder.setText(R.id.tv_child, result.name);
                RoundViewDelegate mDelegate = mRoundTextView.getDelegate();
                if (result.isChoose) {
                    mRoundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    mDelegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    mDelegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    mRoundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    mDelegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    mDelegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }
                mRoundTextView.setOnClickListener(view -> {
                    if (attribute2List.get(position).isChoose) {
                        attribute2List.get(position).isChoose = false;
                        attribute2ResultList = attribute2ResultList.stream().filter(one -> !one.id.equals(attribute2List.get(position).id)).collect(Collectors.toList());
                    } else {
                        attribute2List.get(position).isChoose = true;
                        attribute2ResultList.add(attribute2List.get(position));
                    }
                    notityAdapter(attribute2List);
                });
            }
        };
        gridView3.setAdapter(adapter);
        gridView3.setOnItemClickListener((parent, view, position, id) -> {
            if (attribute2List.get(position).isChoose) {
                attribute2List.get(position).isChoose = false;
                attribute2ResultList = attribute2ResultList.stream().filter(one -> !one.id.equals(attribute2List.get(position).id)).collect(Collectors.toList());
            } else {
                attribute2List.get(position).isChoose = true;
                attribute2ResultList.add(attribute2List.get(position));
            }
            adapter.notityAdapter(attribute2List);
        });
    }
    /**
     * Multi-choice tax-type grid over taxesTypeList from getEnums. It uses the same clear,
     * re-mark, copy and toggle steps as the attribute grid.
     */
    private void buildGrid1(GridView gridView1) {
        taxesTypeList.stream().forEach(one ->{
            one.isChoose = false;
        });
        if (!taxesTypeResultOKList.isEmpty()){
            taxesTypeList.stream().forEach(one ->{
                if (taxesTypeResultOKList.stream().filter(ok -> ok.id.equals(one.id)).collect(Collectors.toList()).size() > 0)
                    one.isChoose = true;
            });
        }
        taxesTypeResultList = new ArrayList<>(taxesTypeResultOKList);


        gridView1.setAdapter(new BaseListAdapter<KVInfo>(mContext, taxesTypeList, R.layout.item_text) {

            @Override
            public void getView(BaseViewHolder baseViewHolder, int position, List<KVInfo> list, KVInfo result) {
                RoundTextView mRoundTextView = baseViewHolder.getView(R.id.tv_child);
                baseViewHolder.setText(R.id.tv_child, result.name);
                RoundViewDelegate mDelegate = mRoundTextView.getDelegate();
                if (result.isChoose) {
                    mRoundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    mDelegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    mDelegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    mRoundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    mDelegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    mDelegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                mRoundTextView.setOnClickListener(v -> {
                    if (taxesTypeList.get(position).isChoose) {
                        taxesTypeList.get(position).isChoose = false;
                        taxesTypeResultList = taxesTypeResultList.stream().filter(one -> !one.id.equals(taxesTypeList.get(position).id)).collect(Collectors.toList());
                    } else {
                        taxesTypeList.get(position).isChoose = true;
                        taxesTypeResultList.add(taxesTypeList.get(position));
                    }
                    notityAdapter(taxesTypeList);
                });
            }
        });
    }

    /**
     * Single-choice staff-size grid. Flags are cleared, and the entry whose id equals
     * staffSizeOk.id is marked; with the default id 0, that is the leading entry getEnums added.
     * staffSize starts as the confirmed value, so confirming without a tap leaves the choice
     * unchanged.
     */
    private void buildGrid2(GridView gridView2) {
        staffSizeList.stream().forEach(one ->{
            one.isChoose = false;
        });
        // Matching uses Integer equals on the id. If no entry matches, no cell is marked, but
        // staffSize still holds the confirmed value.
        staffSizeList.stream().filter(one -> one.id.equals(staffSizeOk.id)).forEach(ok ->{
            ok.isChoose = true;
        });
        staffSize = staffSizeOk;

        gridView2.setAdapter(new BaseListAdapter<KVInfo>(mContext, staffSizeList, R.layout.item_text) {

            @Override
            public void getView(BaseViewHolder baseViewHolder, int position, List<KVInfo> list, KVInfo result) {
                RoundTextView mRoundTextView = baseViewHolder.getView(R.id.tv_child);
                baseViewHolder.setText(R.id.tv_child, result.name);
                RoundViewDelegate mDelegate = mRoundTextView.getDelegate();
                if (result.isChoose) {
                    mRoundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    mDelegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    mDelegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    mRoundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    mDelegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    mDelegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }
                // A tap clears all flags and marks only this position, so exactly one cell is
                // chosen after any tap. Tapping the chosen cell again keeps it chosen, so there is
                // no way to pick nothing.
                mRoundTextView.setOnClickListener(v -> {
                    staffSizeList.stream().forEach(one ->{
                        one.isChoose = false;
                    });
                    staffSizeList.get(position).isChoose = true;
                    staffSize = staffSizeList.get(position);
                    notityAdapter(staffSizeList);
                });
            }
        });
    }

    /**
     * Multi-choice qualification grid over qualificationList from getQualification, with the same
     * steps as the tax-type grid.
     */
    private void buildGrid3(GridView gridView3) {
        qualificationList.stream().forEach(one ->{
            one.isChoose = false;
        });
        if (!qualificationResultOKList.isEmpty()){
            qualificationList.stream().forEach(one ->{
                if (qualificationResultOKList.stream().filter(ok -> ok.id.equals(one.id)).collect(Collectors.toList()).size() > 0)
                    one.isChoose = true;
            });
        }
        qualificationResultList = new ArrayList<>(qualificationResultOKList);


        // 资质选择
        gridView3.setAdapter(new BaseListAdapter<KVInfo>(mContext, qualificationList, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder baseViewHolder, int position, List<KVInfo> list, KVInfo result) {
                RoundTextView mRoundTextView = baseViewHolder.getView(R.id.tv_child);
                baseViewHolder.setText(R.id.tv_child, result.name);
                RoundViewDelegate mDelegate = mRoundTextView.getDelegate();
                if (result.isChoose) {
                    mRoundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    mDelegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    mDelegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    mRoundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    mDelegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    mDelegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                mRoundTextView.setOnClickListener(v -> {
                    if (qualificationList.get(position).isChoose) {
                        qualificationList.get(position).isChoose = false;
                        qualificationResultList = qualificationResultList.stream().filter(one -> !one.id.equals(qualificationList.get(position).id)).collect(Collectors.toList());
                    } else {
                        qualificationList.get(position).isChoose = true;
                        qualificationResultList.add(qualificationList.get(position));
                    }
                    notityAdapter(qualificationList);
                });
            }
        });
    }
    /**
     * Single-choice establish-time grid. It works like buildGrid2, over establishTimes, with
     * establishTimeOk as the confirmed value.
     */
    private void buildGrid4(GridView gridView4) {
        establishTimes.stream().forEach(one ->{
            one.isChoose = false;
        });
        establishTimes.stream().filter(one -> one.id.equals(establishTimeOk.id)).forEach(ok ->{
            ok.isChoose = true;
        });
        establishTime = establishTimeOk;

        gridView4.setAdapter(new BaseListAdapter<KVInfo>(mContext, establishTimes, R.layout.item_text) {

            @Override
            public void getView(BaseViewHolder baseViewHolder, int position, List<KVInfo> list, KVInfo result) {
                RoundTextView mRoundTextView = baseViewHolder.getView(R.id.tv_child);
                baseViewHolder.setText(R.id.tv_child, result.name);
                RoundViewDelegate mDelegate = mRoundTextView.getDelegate();
                if (result.isChoose) {
                    mRoundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    mDelegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    mDelegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    mRoundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    mDelegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    mDelegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }
                mRoundTextView.setOnClickListener(v -> {
                    establishTimes.stream().forEach(one ->{
                        one.isChoose = false;
                    });
                    establishTimes.get(position).isChoose = true;
                    establishTime = establishTimes.get(position);
                    notityAdapter(establishTimes);
                });
            }
        });
    }


    /**
     * Returns all four headers to the down arrow and grey label, whichever menu was opened. The
     * popup dismiss listeners and the area picker's callbacks call it.
     */
    private void refreshView() {
        aq.id(R.id.img_menu1).image(R.mipmap.ic_arrow_down1);
        aq.id(R.id.img_menu2).image(R.mipmap.ic_arrow_down1);
        aq.id(R.id.img_menu3).image(R.mipmap.ic_arrow_down1);
        aq.id(R.id.img_menu4).image(R.mipmap.ic_arrow_down1);
        aq.id(R.id.tv_menu1).textColorId(R.color.text_gray6);
        aq.id(R.id.tv_menu2).textColorId(R.color.text_gray6);
        aq.id(R.id.tv_menu3).textColorId(R.color.text_gray6);
        aq.id(R.id.tv_menu4).textColorId(R.color.text_gray6);
    }


    /**
     * 请求地址树
     */
    private void getAreaTree() {
        // Shows a progress dialog, which the callback dismisses before any check. On success the
        // tree goes only into MyApplication's cache and nothing opens the picker. A tap on the
        // area header that triggered this request needs a second tap once the cache is filled.
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<String, Object>();
        AjaxCallback<JSONObject> mCallBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    Log.i("getAreaTree", StringUtils.toString(object));
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null)
                        return;
                    // Success needs both the SUCCESS code and getSucceed. If either fails, the
                    // server's info is shown.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // 数据返回
                        MyApplication.getInstance().areaInfoList = (List<AreaInfo>) result.getData();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.area_tree, params, mCallBack);
    }

    /**
     * Builds the picker data from the cache: a synthetic entry with id 0 whose only child is
     * itself, followed by the cached areas. The self-child gives the second column one item for
     * it, so picking it sets areaId back to 0. The cached AreaInfo objects are added as they are,
     * not copied.
     */
    private void getArea() {
        if (MyApplication.getInstance().areaInfoList == null || MyApplication.getInstance().areaInfoList.isEmpty()) {
            getAreaTree();
        } else {
            areaInfoList = new ArrayList<>();
            AreaInfo info0 = new AreaInfo();
            info0.id = 0;
            info0.name = "全部";
            List<AreaInfo> cs = new ArrayList<>();
            cs.add(info0);
            info0.children = cs;
            areaInfoList.add(info0);
            areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
            buildArea();
        }
    }

    /**
     * @Description :地址选择
     */
    private void buildArea() {
        // Converts the tree into the picker's two columns: the first-level names, and for each
        // first-level index the list of its children's names. The picker's returned indices go
        // straight back into areaInfoList, so the two columns must stay in step with it.
        List<String> oneList = areaInfoList.stream().map(one -> one.name).collect(Collectors.toList());
        List<List<String>> twoList = areaInfoList.stream().map(one -> one.getChildren().stream().map(two -> two.name).collect(Collectors.toList())).collect(Collectors.toList());

        // Opens with both columns at index 0, not at the current areaId. Besides the selection
        // callback, the picker is also given refreshView, so the headers are restored through that
        // path as well.
        new SingleOptionsPicker<>(getActivity(), 0, 0,
                oneList, twoList, (options1, options2, options3, v) -> {
            // For example, options1 0 and options2 0 pick the synthetic entry's self-child, so the
            // header shows its name and areaId becomes 0.
            aq.id(R.id.tv_menu3).text(areaInfoList.get(options1).getChildren().get(options2).name);
            // areaId
            areaId = areaInfoList.get(options1).getChildren().get(options2).id;
            refreshView();
            ptrlList.autoRefresh();
        }, this::refreshView).show();
    }

    /**
     * 请求服务类型数据
     */
    private void getServiceTypes() {
        // Fetches the service-type tree, stores it in MyApplication's cache and shares it with
        // serviceTypeList, then calls initData to fill the sheet that onClick has already opened.
        // The progress dialog is dismissed before any check.
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<String, Object>();
        AjaxCallback<JSONObject> mCallBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) result.getData();

                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                        initData();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_type, params, mCallBack);
    }


    /**
     * Builds the bottom sheet for the service-type tree. Confirm replaces resultOKList with a copy
     * of the working choices and clears the working list before refreshing; cancel only clears the
     * working list. Either way, the next initData rebuilds the working list from resultOKList.
     */
    private void buildPopup() {
        // 弹窗显示筛选
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        exTypeListView = view.findViewById(R.id.exlistview);
        TextView tv_cancel = view.findViewById(R.id.btn_cancel);
        TextView tv_ok = view.findViewById(R.id.btn_ok);

        tv_ok.setOnClickListener(v -> {
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);
            resultList = new ArrayList<>();

            ptrlList.autoRefresh();
            popupWindow.dismiss();
        });
        tv_cancel.setOnClickListener(v -> {
            resultList = new ArrayList<>();
            popupWindow.dismiss();
        });
        // 创建 这里的两个参数是宽、高
        int height = 4 * DensityUtil.getWindowHeight(Objects.requireNonNull(getActivity())) / 5;
        // The sheet's height is four fifths of the window height, in integer pixels; a 2000px
        // window gives 1600px. It opens from the bottom with the AnimBottom style.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            refreshView();
        });
    }


    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
     */
    @Override
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, so the dimming covers everything behind
        // the popup. Each popup sets 0.5 on open and 1 on dismiss.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Re-marks the cached service-type tree from the confirmed leaf ids. A third-level node is
     * marked when its id is in resultOKList. A second-level node is marked only when all of its
     * children are, and a first-level node only when all of its second-level nodes are. For
     * example, 3 of 4 leaves confirmed leaves the second-level node unmarked, even though those
     * three leaves show as chosen. A second-level node with no children stays unmarked.
     */
    private void initData() {
        // 1,初始值
        if (!resultOKList.isEmpty()) {
            // This pass only sets flags and never clears them. The cached-tree path in onClick
            // clears them beforehand.
            serviceTypeList.stream().forEach(one ->{
                one.getChildren().forEach(two ->{
                    // 三级全部选中时二级才算选中
                    List<ChildrenInfo> com = two.getChildren().stream().filter(three -> resultOKList.stream().filter(ok -> ok.id.equals(three.id)).collect(Collectors.toList()).size() > 0).peek(three ->{
                        three.isChoose = true;
                    }).collect(Collectors.toList());
                    two.isChoose = !two.getChildren().isEmpty() && com.size() == two.getChildren().size();
                    // Every second-level node gets isFirst set to true here, whatever its
                    // selection, as secondCallBack does for the node it is given.
                    two.isFirst = true;
                });
                // Compares the count of chosen second-level nodes with the total. For example, 2
                // of 3 leaves the group unmarked, while a group with no second-level nodes gives 0
                // equals 0 and is marked.
                one.isChoose = one.getChildren().stream().filter(two -> two.isChoose).collect(Collectors.toList()).size() == one.getChildren().size();
            });
        }
        // The working list starts as a copy of the confirmed leaves, so tree taps before confirm
        // never touch resultOKList.
        resultList = new ArrayList<>(resultOKList);

        // exTypeListView is assigned in buildPopup, so buildPopup has to run before this method;
        // onClick and the getServiceTypes callback both keep that order.
        adapter = new MyExpandableListAdapter2(mContext, this);
        adapter.setData(serviceTypeList);
        exTypeListView.setAdapter(adapter);
        // With nothing confirmed, only the first group is expanded. Otherwise each group holding a
        // chosen second- or third-level node is expanded, and flag is reset after each expansion
        // so one group's choice does not open the next.
        if (resultOKList.isEmpty()) {
            exTypeListView.expandGroup(0);
        } else {
            AtomicBoolean flag = new AtomicBoolean(false);
            for (int i = 0; i < serviceTypeList.size(); i++) {
                serviceTypeList.get(i).getChildren().stream().forEach(two ->{
                    if (two.isChoose) flag.set(true);
                    two.getChildren().stream().forEach(tree ->{
                        if (tree.isChoose) flag.set(true);
                    });
                });
                if (flag.get()) {
                    exTypeListView.expandGroup(i);
                    flag.set(false);
                }
            }
        }
    }

    @Override
    public void parentCallBack(final int groupPosition) {
        // A group tap sets or clears its whole subtree. Clearing removes each previously chosen
        // leaf from resultList, and setting adds only leaves that were not already chosen, so no
        // leaf is listed twice. For example, a group with second-level nodes of 3 and 2 leaves,
        // one of them already chosen, adds 4 entries. Second-level nodes never enter resultList.
        ChildrenInfo one = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> two = one.getChildren();
        if (one.isChoose) {
            one.isChoose = false;
            for (ChildrenInfo two_one : two) {
                if (two_one.isChoose)two_one.isChoose=false;
                for (ChildrenInfo three : two_one.getChildren()) {
                    if (three.isChoose) {
                        three.isChoose = false;
                        resultList.remove(three);
                    }
                }
            }
        } else {
            one.isChoose = true;
            for (ChildrenInfo two_one : two) {
                if (!two_one.isChoose)two_one.isChoose=true;
                for (ChildrenInfo three : two_one.getChildren()) {
                    if (!three.isChoose) {
                        three.isChoose = true;
                        resultList.add(three);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void secondCallBack(final int groupPosition, final int childPosition) {
        // A second-level tap toggles the node and all its leaves, with the same add-if-unset and
        // remove-if-set rule. Clearing also clears the group. Setting marks the group only when
        // every sibling is now chosen; for example, choosing the last of 3 siblings makes the
        // count 3 of 3.
        ChildrenInfo one = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> two = one.getChildren();
        ChildrenInfo two_one = two.get(childPosition);
        List<ChildrenInfo> three = two_one.getChildren();

        if (two_one.isChoose) {
            if (one.isChoose){
                one.isChoose=false;
            }
            two_one.isChoose=false;
            for (ChildrenInfo three_one : three) {
                if (three_one.isChoose) {
                    three_one.isChoose = false;
                    resultList.remove(three_one);
                }
            }
        } else {
            two_one.isChoose=true;
            for (ChildrenInfo three_one : three) {
                if (!three_one.isChoose) {
                    three_one.isChoose = true;
                    resultList.add(three_one);
                }
            }

            // 判断是否加满了
            List<ChildrenInfo> one1 = two.stream().filter(chooseA -> chooseA.isChoose).collect(Collectors.toList());
            if (one1.size() == two.size()){
                one.isChoose = true;
            }
        }
        two_one.isFirst = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void thirdCallBack(final int groupPosition, final int childPosition, final int grandChildPosition) {
        // A leaf tap toggles one entry in resultList. Clearing also clears its second-level parent
        // and its group. Setting marks the parent when all its leaves are chosen, and then the
        // group when all its second-level nodes are chosen.
        ChildrenInfo one = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> two = one.getChildren();
        ChildrenInfo two_one = two.get(childPosition);
        List<ChildrenInfo> three = two_one.getChildren();
        ChildrenInfo three_one = three.get(grandChildPosition);

        if (three_one.isChoose) {
            if (one.isChoose){
                one.isChoose=false;
                adapter.notifyDataSetChanged();
            }
            if (two_one.isChoose){
                two_one.isChoose=false;
            }
            three_one.isChoose=false;
            resultList.remove(three_one);
        } else {
            three_one.isChoose=true;
            resultList.add(three_one);

            // 判断是否加满了
            List<ChildrenInfo> two3 = three.stream().filter(chooseA -> chooseA.isChoose).collect(Collectors.toList());
            if (two3.size() == three.size()){
                two_one.isChoose = true;
                List<ChildrenInfo> one3 = two.stream().filter(chooseA -> chooseA.isChoose).collect(Collectors.toList());
                if (one3.size() == two.size()){
                    one.isChoose = true;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * 请求科室数据
     */
    private void getDepartment() {
        // Fills departmentList on success. Unlike the area and service-type trees, departments are
        // kept only on this fragment, not cached on the application object.
        HashMap<String, Object> params = new HashMap<String, Object>();
        AjaxCallback<JSONObject> mCallBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        departmentList = (List<AreaInfo>) result.getData();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.hospital_department, params, mCallBack);
    }
    /**
     * 请求资质数据
     */
    private void getQualification() {
        // Fills qualificationList on success, for buildGrid3. Failure paths match the other
        // loaders.
        HashMap<String, Object> params = new HashMap<String, Object>();
        AjaxCallback<JSONObject> mCallBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<KVInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        qualificationList = (List<KVInfo>) result.getData();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.shop_qualification, params, mCallBack);
    }

    /**
     * 请求产品规格数据 参数：1.药品规格,2.耗材规格
     */
    private void getProductSpecs(int productType) {
        // One endpoint serves both product groups. productType decides which field the reply
        // replaces: 1 replaces specsList and any other value replaces specs2List. The two calls
        // from onCreateView run concurrently, and each writes only its own field.
        Map<String, Object> params = new HashMap<>();
        params.put("productType", productType);
        AjaxCallback<JSONObject> mCallBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ProductSpecsInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        if (productType == 1) {
                            specsList = (List<ProductSpecsInfo>) result.getData();
                        } else {
                            specs2List = (List<ProductSpecsInfo>) result.getData();
                        }
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.product_specs, params, mCallBack);
    }

    /**
     * 请求产品属性数据 参数: 1.药品属性,2.耗材属性
     */
    private void getAttribute(int productType) {
        // Same shape as getProductSpecs. 1 replaces attributeList and any other value replaces
        // attribute2List.
        Map<String, Object> params = new HashMap<>();
        params.put("productType", productType);
        AjaxCallback<JSONObject> mCallBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AttributeInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        if (productType == 1) {
                            attributeList = (List<AttributeInfo>) result.getData();
                        } else {
                            attribute2List = (List<AttributeInfo>) result.getData();
                        }
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.product_attribute, params, mCallBack);
    }

    /**
     * 请求药品分类数据
     */
    private void getCategory() {
        // Fills categoryList on success. That tree is used only on product tab 1.
        HashMap<String, Object> params = new HashMap<String, Object>();
        AjaxCallback<JSONObject> mCallBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        categoryList = (List<AreaInfo>) result.getData();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.medicine_category, params, mCallBack);
    }


    /**
     * Builds the request from confirmed state only: the search key, the two single choices (always
     * present, 0 by default), sort, area, product tab, service leaf ids, department ids, tax ids
     * and qualification ids. Spec, attribute and category ids are added for tab 1, spec and
     * attribute ids for tab 2, and tab 0 omits those keys. publisherIdentityIds is always an empty
     * list.
     */
    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        // The page size of 10 is also the end-of-list test in the callback below.
        params.put("numPerPage", 10);

        params.put("keyWords", searchKey);
        params.put("staffSize", staffSizeOk.id); // 企业规模
        params.put("establishTime", establishTimeOk.id); // 年成立时长

        params.put("sortValue", menu1); // 排序: 1.综合,2.最新发布
        params.put("areaId", areaId); // 区域id
        params.put("productCategory", productCategory); // 产品分类
        params.put("serviceItemIds", resultOKList.stream().map(one -> one.id).collect(Collectors.toList())); // 服务项目id集合
        params.put("hospitalDepartmentIds", departmentResultOKList.stream().map(one -> one.id).collect(Collectors.toList())); // 科室id集合
        // 1.科室,2.规格,3.产品属性,4.分类
        if (productCategory == 1) {
            params.put("specsIds", specsResultOKList.stream().map(one -> one.id).collect(Collectors.toList())); // 规格ids
            params.put("productAttributeIds", attributeResultOKList.stream().map(one -> one.id).collect(Collectors.toList())); // 属性ids
            params.put("medicineCategoryIds", categoryResultOKList.stream().map(one -> one.id).collect(Collectors.toList())); // 分类ids
        }else if (productCategory == 2) {
            params.put("specsIds", specs2ResultOKList.stream().map(one -> one.id).collect(Collectors.toList())); // 规格ids
            params.put("productAttributeIds", attribute2ResultOKList.stream().map(one -> one.id).collect(Collectors.toList())); // 属性ids
        }
        // 3.税务
        params.put("taxesType", taxesTypeResultOKList.stream().map(one -> one.id).collect(Collectors.toList())); // 税务ids
        params.put("publisherIdentityIds", new ArrayList<>()); // 身份ids
        // 6.资质
        params.put("serviceQualificationIds", qualificationResultOKList.stream().map(one -> one.id).collect(Collectors.toList())); // 资质ids

        AjaxCallback<JSONObject> mCallBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Both the refresh and the load-more indicators are stopped on every reply, before
                // any check, so a failed request does not leave a spinner running.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<ServerInterestInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<ServerInterestInfo> data = (List<ServerInterestInfo>) result.getData();
                        // Page 1 builds a new adapter over the reply and binds it, replacing
                        // earlier results. Later pages append to the existing adapter.
                        if (page == 1) {
                            serverInterestInfoList = data;
                            rBaseAdapter = new RBaseAdapter<ServerInterestInfo>(R.layout.item_server_interest, serverInterestInfoList) {
                                @Override
                                protected void convert(com.chad.library.adapter.base.viewholder.BaseViewHolder baseViewHolder, ServerInterestInfo result) {
                                    // 加载图片
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) baseViewHolder.getView(R.id.img_item_interest), result.coverImage);

                                    baseViewHolder.setText(R.id.tv_item_title, result.serviceName);

                                    // productCategoryNames 包含文字药品时显示药品标签，包含文字医械时显示医械标签
                                    baseViewHolder.getView(R.id.tv_item_medicine).setVisibility(result.productCategoryNames.contains("药品")?View.VISIBLE:View.GONE);
                                    baseViewHolder.getView(R.id.tv_item_apparatus).setVisibility(result.productCategoryNames.contains("医械")?View.VISIBLE:View.GONE);

                                    // areaNames 只有一个时只展示一个，存在多个时展示第一个加三点，再加个数
                                    if (result.areaNames != null && result.areaNames.size() > 0){
                                        // Shows the first name alone, or the first name followed
                                        // by "..." and the total count when there are several. For
                                        // example, three areas A, B and C give A...3.
                                        String area = result.areaNames.size() > 1 ? result.areaNames.get(0) + "..." + result.areaNames.size() : result.areaNames.get(0);
                                        baseViewHolder.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                                        baseViewHolder.setText(R.id.tv_item_area, area);
                                    }else {
                                        baseViewHolder.getView(R.id.tv_item_area).setVisibility(View.GONE);
                                    }

                                    // productDepartmentNames 展示方式同上
                                    if (result.productDepartmentNames != null && result.productDepartmentNames.size() > 0){
                                        String s = result.productDepartmentNames.size() > 1 ? result.productDepartmentNames.get(0) + "..." + result.productDepartmentNames.size() : result.productDepartmentNames.get(0);
                                        baseViewHolder.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                                        baseViewHolder.setText(R.id.tv_item_type, s);
                                    }else {
                                        baseViewHolder.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                    }

                                    baseViewHolder.setText(R.id.tv_item_name, result.shopName);
                                    baseViewHolder.setText(R.id.tv_item_count, String.valueOf(result.serviceTimes));
                                    baseViewHolder.setText(R.id.tv_count, String.valueOf(result.browseQuantity));
                                }
                            };
                            rBaseAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
                                // When isEmpower is above 0, a tap runs checkPermissions instead
                                // of opening the detail screen.
                                if (MyApplication.getInstance().isEmpower > 0) {
                                    checkPermissions();
                                } else {
                                    // 跳转
                                    ServerInterestInfo one = serverInterestInfoList.get(i);
                                    // Looks up the tapped row in serverInterestInfoList by
                                    // position and opens the detail screen with its serviceId.
                                    IntentManager.getInstance().setIntentTo(mContext, ServerDetailActivity.class, one.serviceId);
                                }
                            });
                            // 构建adapter
                            setAdapter(recyclerView, rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(data);
                        }

                        // Fewer than 10 items marks the last page: load-more is disabled and
                        // getFoot(false) is called. A full page keeps load-more on, so a total
                        // that is an exact multiple of 10, such as 20, costs one more request that
                        // returns no items.
                        if (data.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                    // Only a reply with no response object undoes the page advance from
                    // onLoadMore. Page 1 is never lowered.
                    if (page > 1) {
                        page--;
                    }
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.server_list, params, mCallBack);
    }

    @Override
    public void onRefresh() {
        // Resets to the first page, so the callback rebuilds the adapter instead of appending.
        page = 1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        // Advances the page before requesting. getPageData steps it back if no response arrives.
        page++;
        getPageData();
    }
}
