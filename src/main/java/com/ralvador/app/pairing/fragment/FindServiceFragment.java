/*
 * Shows a paged list of services from a backend, filtered by keyword, sort order, area, a
 * three-level service-type tree and a side drawer of product and shop filters. onCreateView wires
 * the tabs and search box, starts independent requests whose callbacks fill the option lists, and
 * asks the pull-to-refresh layout to refresh; onRefresh and onLoadMore then call getPageData. Most
 * multi-select filters keep three pieces of state: the option list with isChoose flags, a working
 * list edited while a popup is open, and a saved "OK" list written only on confirm. Each popup
 * rebuilds the flags from the saved list when it opens, and getPageData reads only the saved state
 * plus menu1, areaId, productCategory and searchKey. The service-type and area trees are cached in
 * MyApplication and reused on later taps.
 */
package com.ralvador.app.pairing.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.activity.ServerDetailActivity;
import com.ralvador.app.pairing.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.adapter.MyExpandableListAdapter2;
import com.ralvador.app.pairing.adapter.MyExpandableListAdapter5;
import com.ralvador.app.pairing.adapter.MyExpandableListAdapter6;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseFragment;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.AreaInfo;
import com.ralvador.app.pairing.bean.AttributeInfo;
import com.ralvador.app.pairing.bean.ChildrenInfo;
import com.ralvador.app.pairing.bean.EnumsInfo;
import com.ralvador.app.pairing.bean.KVInfo;
import com.ralvador.app.pairing.bean.ProductSpecsInfo;
import com.ralvador.app.pairing.bean.ServerInterestInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.ResUtils;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.SingleOptionsPicker;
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
 * 发现服务
 */
public class FindServiceFragment extends BaseFragment implements View.OnClickListener, ExpandableListClickListener, OnPullRefreshListener {
    /**
     * AQuery bound to the inflated root; it is used for view lookups and is passed as the first
     * argument of every HttpHelper request.
     */
    private AQuery aq;
    private RecyclerView recyclerView;
    private PullToRefreshLayout ptrlList;
    /**
     * One-based page number: onRefresh resets it to 1, onLoadMore increments it, and a null
     * response on a later page steps it back.
     */
    private int page = 1;
    private RBaseAdapter<ServerInterestInfo> rBaseAdapter;
    /**
     * Holds the first page's list; the item click handler reads the tapped entry from it by
     * position.
     */
    private List<ServerInterestInfo> serverInterestInfoList;
    /**
     * Three-level tree (root, group, leaf) of service types; once loaded it refers to the list
     * cached in MyApplication, so isChoose flags written here land on the cached objects, which
     * onClick clears before each reuse.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList();
    private ExpandableListView exTypeListView;
    /**
     * popupWindow is shared by the filter drawer and the service-type popup, and each build
     * replaces it; popupWindow1 holds the sort popup.
     */
    private PopupWindow popupWindow, popupWindow1;
    /**
     * Service-type tree adapter, recreated by initData; the three tree callbacks call
     * notifyDataSetChanged on it after changing flags.
     */
    private MyExpandableListAdapter2 adapter;
    /**
     * Working leaf selection for the service-type popup; it is seeded from resultOKList in
     * initData and emptied again on OK or cancel.
     */
    private List<ChildrenInfo> resultList = new ArrayList();
    /**
     * Confirmed service-type leaf selection; getPageData sends its ids as serviceItemIds.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList();
    /**
     * Window width in pixels, used to place the expand indicator of the drawer's expandable lists.
     */
    private int width;

    /**
     * Sort mode sent as sortValue: 1 labels the tab "综合排序", 2 labels it "最新发布"; any value above 1
     * highlights the second row in the sort popup.
     */
    private int menu1 = 1;
    /**
     * Keyword sent as keyWords; it starts empty and is set from the search box or setSearchKey.
     */
    private String searchKey = "";

    /**
     * Area picker data rebuilt by getArea: a synthetic "全部" entry with id 0 at index 0, followed
     * by the cached area tree.
     */
    private List<AreaInfo> areaInfoList = new ArrayList<>();//地区

    public FindServiceFragment() {

    }

    /**
     * Lets a caller search from outside the fragment; it writes the key into the search box and
     * refreshes, so it needs onCreateView to have set aq and ptrlList first.
     */
    public void setSearchKey(String key) {
        searchKey = key;
        aq.id(R.id.et_search).text(key);
        ptrlList.autoRefresh();
    }

    /**
     * Selected area id sent as areaId; it is 0 until the picker is used, and picking the "全部"
     * entry sets it back to 0.
     */
    private Integer areaId = 0;//地区
    /**
     * Besides the values in its comment, 0 means no product type is picked; it decides which
     * drawer sections are visible and which specs, attribute and category ids getPageData sends.
     */
    private Integer productCategory = 0;//商品类目-1-药品；2-医械
    /**
     * Two-level option tree replaced by the getDepartment callback; until the response arrives it
     * is empty and the drawer shows no departments. The two lists after it follow the working and
     * saved pattern used by the other filters.
     */
    private List<AreaInfo> departmentList = new ArrayList<>();//医院科目
    private List<AreaInfo> departmentResultList = new ArrayList<>();//医院科目-选择后数据
    /**
     * Saved department selection; getPageData sends its ids as hospitalDepartmentIds.
     */
    private List<AreaInfo> departmentResultOKList = new ArrayList<>();//医院科目-选择后数据-保存结果
    /**
     * Drug specs tree, filled by getProductSpecs(1); the device specs list below is filled by
     * getProductSpecs(2) and is shown as a flat grid.
     */
    private List<ProductSpecsInfo> specsList = new ArrayList<>();//规格分类-药品
    private List<ProductSpecsInfo> specsResultList = new ArrayList<>();//规格分类-药品-选择后数据
    private List<ProductSpecsInfo> specsResultOKList = new ArrayList<>();//规格分类-药品-选择后数据-保存结果
    private List<ProductSpecsInfo> specs2List = new ArrayList<>();//规格分类-医械
    private List<ProductSpecsInfo> specs2ResultList = new ArrayList<>();//规格分类-医械-选择后数据
    private List<ProductSpecsInfo> specs2ResultOKList = new ArrayList<>();//规格分类-医械-选择后数据-保存结果
    /**
     * Drug attributes, filled by getAttribute(1); the device attributes list below comes from
     * getAttribute(2). Both are flat lists shown in grids.
     */
    private List<AttributeInfo> attributeList = new ArrayList<>();//商品属性-药品
    private List<AttributeInfo> attributeResultList = new ArrayList<>();//商品属性-药品-选择后数据
    private List<AttributeInfo> attributeResultOKList = new ArrayList<>();//商品属性-药品-选择后数据-保存结果
    private List<AttributeInfo> attribute2List = new ArrayList<>();//商品属性-医械
    private List<AttributeInfo> attribute2ResultList = new ArrayList<>();//商品属性-医械-选择后数据
    private List<AttributeInfo> attribute2ResultOKList = new ArrayList<>();//商品属性-医械-选择后数据-保存结果
    private List<AreaInfo> categoryList = new ArrayList<>();//药品类目
    private List<AreaInfo> categoryResultList = new ArrayList<>();//药品类目-选择后数据
    private List<AreaInfo> categoryResultOKList = new ArrayList<>();//药品类目-选择后数据-保存结果
    /**
     * Built by getEnums from EnumsInfo.taxesType; unlike the two single-choice lists below, it
     * gets no "不限" entry, and picking nothing sends an empty id list.
     */
    private List<KVInfo> taxesTypeList = new ArrayList<>();//经营品类（纳税类型）
    private List<KVInfo> taxesTypeResultList = new ArrayList<>();//经营品类（纳税类型）-选择后数据
    private List<KVInfo> taxesTypeResultOKList = new ArrayList<>();//经营品类（纳税类型）-选择后数据-保存结果
    private List<KVInfo> staffSizeList = new ArrayList<>();//人员规模
    /**
     * Single-choice working value; buildGrid2 sets it to the saved value each time the drawer
     * opens, so it is null only before the first drawer.
     */
    private KVInfo staffSize;//人员规模-选择后数据
    /**
     * Saved staff size; its id 0 matches the "不限" entry getEnums inserts at index 0, so that entry
     * is highlighted until the user picks another. getPageData sends its id as staffSize.
     */
    private KVInfo staffSizeOk = new KVInfo(0, "不限");//人员规模-选择后数据-保存结果
    private List<KVInfo> establishTimes = new ArrayList<>();//开店时间
    private KVInfo establishTime;//开店时间-选择后数据
    /**
     * Saved establish time, handled like staffSizeOk: id 0 matches the inserted "不限" entry, and
     * getPageData sends its id as establishTime.
     */
    private KVInfo establishTimeOk = new KVInfo(0, "不限");//开店时间-选择后数据-保存结果
    /**
     * Filled by getQualification; the saved list's ids are sent as serviceQualificationIds.
     */
    private List<KVInfo> qualificationList = new ArrayList<>();//服务资质
    private List<KVInfo> qualificationResultList = new ArrayList<>();//服务资质-选择后数据
    private List<KVInfo> qualificationResultOKList = new ArrayList<>();//服务资质-选择后数据-保存结果

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so layout_* attributes on its root are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.frag_find_servcice, null);
        aq = new AQuery(view);

        // The cast needs mContext to be an Activity; the width is read once here and not updated
        // later.
        width = com.ralvador.app.pairing.tools.DensityUtil.getWindowWidth((Activity) mContext);
        // The status bar spacer: tv_status is given exactly the status bar height so the rest of
        // the layout starts below it.
        int statusHeight = ScreenUtils.getStatusHeight(mContext);
        TextView tvStatus = view.findViewById(R.id.tv_status);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.height = statusHeight;
        tvStatus.setLayoutParams(linearParams);

        // All four tab containers route to onClick, which tells them apart by view id.
        aq.id(R.id.la_menu1).clicked(this);
        aq.id(R.id.la_menu2).clicked(this);
        aq.id(R.id.la_menu3).clicked(this);
        aq.id(R.id.la_menu4).clicked(this);

        // These requests run independently with no ordering between them, and each callback
        // replaces its option list. A popup opened before a response arrives shows whatever the
        // field holds at that moment, initially an empty list.
        getDepartment();//获取医院科目
        getQualification();//获取服务资质
        getProductSpecs(1);//获取药品规格列表
        getProductSpecs(2);//获取医械规格列表
        getAttribute(1);//获取药品商品属性列表
        getAttribute(2);//获取医械商品属性列表
        getCategory();//获取药品类目
        getEnums();//经营品类（纳税类型）、人员规模、开店时间
        getAreaTree();//地区

        recyclerView = view.findViewById(R.id.recycle_view);
        ptrlList = view.findViewById(R.id.ptrl_list);
        // Requests the first load; the actual page request is made in onRefresh through
        // getPageData.
        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);
        // A grid layout with a span count of 1 lays the items out as a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        // Only the IME search action is handled: it hides the keyboard, copies the box's text into
        // searchKey and refreshes. Returning false for other actions leaves them to the default
        // handling.
        aq.id(R.id.et_search).getEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ((BaseActivity) Objects.requireNonNull(getActivity())).delKeyboard(2);
                searchKey = aq.id(R.id.et_search).getText().toString();
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });

        return view;
    }

    /**
     * 获取enums（经营品类（纳税类型）、人员规模、开店时间）
     */
    private void getEnums() {
        // The enums endpoint takes no parameters, so the map stays empty.
        Map<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (null != json) {
                    Log.i("enums", "enums: " + json);
                    // Parses the whole body into an EnumsInfo; a null parse result ends the
                    // callback without any message.
                    BaseJSonResult oJson = ECJSon2BeanUtils.toJsonBaseJSonResult(EnumsInfo.class, StringUtils.toString(json));
                    if (oJson == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(oJson.getResult())) {
                        // The enums are stored on the application object so other screens can
                        // reuse them, and the local reads go through that stored copy.
                        MyApplication.getInstance().enumsInfo = (EnumsInfo) oJson.getData();
                        EnumsInfo enumsInfo = MyApplication.getInstance().enumsInfo;
                        //经营品类（纳税类型）
                        taxesTypeList = enumsInfo.taxesType.stream().map(e -> new KVInfo(e.val, e.title)).collect(Collectors.toList());
                        //人员规模
                        staffSizeList = enumsInfo.staffSize.stream().map(e -> new KVInfo(e.val, e.title)).collect(Collectors.toList());
                        // Inserting the "不限" entry with id 0 at index 0 makes it match the default
                        // staffSizeOk, so buildGrid2 highlights it until something else is chosen.
                        staffSizeList.add(0, new KVInfo(0, "不限"));
                        //开店时间
                        establishTimes = enumsInfo.establishTime.stream().map(e -> new KVInfo(e.val, e.title)).collect(Collectors.toList());
                        // Same as staff size: the inserted id-0 entry matches the default
                        // establishTimeOk.
                        establishTimes.add(0, new KVInfo(0, "不限"));
                    } else {
                        // A non-success result code shows the server's info message and leaves the
                        // lists unchanged.
                        showMsg(oJson.getInfo());
                    }
                } else {
                    // A null JSON object is treated as a network failure and shows the generic
                    // HTTP message.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        // The callback runs later, and the lists above are replaced only then, so popups built
        // earlier keep the old lists.
        HttpHelper.getInstance().httpRequest(aq, "https://backend.example/pairing/common/enums", map, ajaxCallback);
    }

    @Override
    public void onClick(View v) {
        // Each tab first highlights its label and flips its arrow up; refreshView flips them all
        // back when the popup or picker closes.
        if (v.getId() == R.id.la_menu1) {
            //综合排序
            aq.id(R.id.tv_menu1).textColorId(R.color.color_main);
            aq.id(R.id.img_menu1).image(R.mipmap.ic_arrow_up1);
            // Sort popup; its row clicks set menu1 and refresh.
            buildPopup1();
        } else if (v.getId() == R.id.la_menu2) {
            //服务分类
            aq.id(R.id.tv_menu2).textColorId(R.color.color_main);
            aq.id(R.id.img_menu2).image(R.mipmap.ic_arrow_up1);
            // The popup is built before any data so exTypeListView exists; both initData and the
            // getServiceTypes callback depend on it to attach the adapter.
            buildPopup();
            // Fetches the tree on first use; otherwise it reuses the cached tree after clearing
            // its flags.
            if (MyApplication.getInstance().serviceTypeList == null || MyApplication.getInstance().serviceTypeList.isEmpty()) {
                getServiceTypes();//获取服务模块列表
            } else {
                serviceTypeList = MyApplication.getInstance().serviceTypeList;
                // Clears every flag on all three levels of the cached tree so initData can rebuild
                // them solely from resultOKList; flags from an earlier cancelled edit would
                // otherwise remain.
                serviceTypeList.forEach(parent -> {
                    parent.isChoose = false;
                    parent.children.forEach(child -> {
                        child.isChoose = false;
                        child.children.forEach(grandChild -> grandChild.isChoose = false);
                    });
                });
                initData();
            }
        } else if (v.getId() == R.id.la_menu3) {
            //地区-列表
            aq.id(R.id.tv_menu3).textColorId(R.color.color_main);
            aq.id(R.id.img_menu3).image(R.mipmap.ic_arrow_up1);
            // Opens the area picker, or fetches the area tree first when it is not cached yet.
            getArea();
        } else if (v.getId() == R.id.la_menu4) {
            //筛选-popup
            buildPopup4();
        }
    }

    //综合排序
    private void buildPopup1() {
        // Inflated fresh on each tap, so the highlight is recomputed from menu1 every time.
        View view = LayoutInflater.from(mContext).inflate(R.layout.listview_item3, null);

        TextView tv_english_subject1 = (TextView) view.findViewById(R.id.tv_choose1);
        TextView tv_english_subject2 = (TextView) view.findViewById(R.id.tv_choose2);
        ImageView img_english_subject1 = (ImageView) view.findViewById(R.id.img_choose1);
        ImageView img_english_subject2 = (ImageView) view.findViewById(R.id.img_choose2);

        // With menu1 at 2, the second row is shown in the main colour with its check icon and the
        // first row is greyed; at 1 the layout's own styling is left as is.
        if (menu1 > 1) {
            tv_english_subject1.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
            tv_english_subject2.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
            img_english_subject1.setVisibility(View.GONE);
            img_english_subject2.setVisibility(View.VISIBLE);
        }

        // Choosing a row sets menu1 and the tab label, refreshes the list, then dismisses; the
        // dismiss listener resets the tab styling.
        tv_english_subject1.setOnClickListener(v -> {
            menu1 = 1;
            aq.id(R.id.tv_menu1).text("综合排序");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });
        tv_english_subject2.setOnClickListener(v -> {
            menu1 = 2;
            aq.id(R.id.tv_menu1).text("最新发布");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });

        // Focusable, outside-touchable and given a background drawable, so taps outside the popup
        // dismiss it.
        popupWindow1 = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow1.setFocusable(true);
        popupWindow1.setOutsideTouchable(true);
        popupWindow1.setBackgroundDrawable(new BitmapDrawable());
        // Anchored directly below the first tab.
        popupWindow1.showAsDropDown(aq.id(R.id.la_menu1).getView());
        //设置背景透明度
        backgroundAlpha(0.5f);
        // Undoes the dimming and resets all tab arrows and colours whatever row was picked.
        popupWindow1.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            refreshView();
        });
    }

    //筛选
    private void buildPopup4() {
        // Filter drawer, rebuilt on every open. Each build* call below re-derives flags from its
        // saved list and copies that list into a fresh working list, so closing the drawer without
        // confirming drops the edits to the lists.
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_choose, null);

        // Tapping the empty area dismisses without copying working lists to saved ones, so that
        // path behaves like cancel for the lists.
        view.findViewById(R.id.popup_goods_noview).setOnClickListener(v -> popupWindow.dismiss());
        ExpandableListView exlistview1 = view.findViewById(R.id.exlistview1);//医院科目
        // The department section is visible regardless of product type.
        buildDepartment(exlistview1);
        //药品
        LinearLayout la_exlistview2 = view.findViewById(R.id.la_exlistview2);
        LinearLayout la_exlistview3 = view.findViewById(R.id.la_exlistview3);
        LinearLayout la_MyGridView1 = view.findViewById(R.id.la_MyGridView1);
        ExpandableListView exlistview2 = view.findViewById(R.id.exlistview2);//规格
        buildProductSpecsPopup(exlistview2);
        GridView MyGridView1 = view.findViewById(R.id.MyGridView1);//属性
        buildAttributePopup(MyGridView1);
        ExpandableListView exlistview3 = view.findViewById(R.id.exlistview3);//药品类目
        buildCategoryPopup(exlistview3);
        //医械
        LinearLayout la_MyGridView2 = view.findViewById(R.id.la_MyGridView2);
        LinearLayout la_MyGridView3 = view.findViewById(R.id.la_MyGridView3);
        GridView MyGridView2 = view.findViewById(R.id.MyGridView2);//规格
        buildSpecs2Popup(MyGridView2);
        GridView MyGridView3 = view.findViewById(R.id.MyGridView3);//属性
        buildAttribute2Popup(MyGridView3);
        GridView MyGridView7 = view.findViewById(R.id.MyGridView7);//经营品类（纳税类型）
        GridView MyGridView8 = view.findViewById(R.id.MyGridView8);//人员规模
        GridView MyGridView9 = view.findViewById(R.id.MyGridView9);//服务资质
        GridView MyGridView10 = view.findViewById(R.id.MyGridView10);//开店时间
        buildGrid1(MyGridView7);
        buildGrid2(MyGridView8);
        buildGrid3(MyGridView9);
        buildGrid4(MyGridView10);

        RoundTextView tv_1 = view.findViewById(R.id.tv_1);
        RoundTextView tv_2 = view.findViewById(R.id.tv_2);
        RoundViewDelegate delegate1 = tv_1.getDelegate();
        RoundViewDelegate delegate2 = tv_2.getDelegate();

        // Picks drugs: shows the drug specs, attribute and category sections, hides the device
        // ones and restyles both buttons. productCategory changes at once, not on confirm, so a
        // later request uses it even if the drawer is dismissed.
        tv_1.setOnClickListener(view1 -> {
            //药品
            exlistview2.setVisibility(View.VISIBLE);
            MyGridView1.setVisibility(View.VISIBLE);
            exlistview3.setVisibility(View.VISIBLE);
            la_exlistview2.setVisibility(View.VISIBLE);
            la_MyGridView1.setVisibility(View.VISIBLE);
            la_exlistview3.setVisibility(View.VISIBLE);
            //医械
            la_MyGridView2.setVisibility(View.GONE);
            la_MyGridView3.setVisibility(View.GONE);
            MyGridView2.setVisibility(View.GONE);
            MyGridView3.setVisibility(View.GONE);

            productCategory = 1;
            tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
            delegate1.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
            delegate1.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
            tv_2.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            delegate2.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            delegate2.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
        });
        // Picks devices: the mirror of the drug button, hiding the drug sections and showing the
        // device specs and attribute grids.
        tv_2.setOnClickListener(view1 -> {
            //药品
            exlistview2.setVisibility(View.GONE);
            MyGridView1.setVisibility(View.GONE);
            exlistview3.setVisibility(View.GONE);
            la_exlistview2.setVisibility(View.GONE);
            la_MyGridView1.setVisibility(View.GONE);
            la_exlistview3.setVisibility(View.GONE);
            //医械
            la_MyGridView2.setVisibility(View.VISIBLE);
            la_MyGridView3.setVisibility(View.VISIBLE);
            MyGridView2.setVisibility(View.VISIBLE);
            MyGridView3.setVisibility(View.VISIBLE);

            productCategory = 2;
            tv_2.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
            delegate2.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
            delegate2.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
            tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            delegate1.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            delegate1.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
        });

        // Initial visibility follows the current productCategory: 0 hides both product sections, 1
        // shows drug sections, and any other value shows device sections.
        if (productCategory == 0) {
            //药品
            exlistview2.setVisibility(View.GONE);
            MyGridView1.setVisibility(View.GONE);
            exlistview3.setVisibility(View.GONE);
            la_exlistview2.setVisibility(View.GONE);
            la_MyGridView1.setVisibility(View.GONE);
            la_exlistview3.setVisibility(View.GONE);
            //医械
            la_MyGridView2.setVisibility(View.GONE);
            la_MyGridView3.setVisibility(View.GONE);
            MyGridView2.setVisibility(View.GONE);
            MyGridView3.setVisibility(View.GONE);
        } else if (productCategory == 1) {
            //药品
            exlistview2.setVisibility(View.VISIBLE);
            MyGridView1.setVisibility(View.VISIBLE);
            exlistview3.setVisibility(View.VISIBLE);
            la_exlistview2.setVisibility(View.VISIBLE);
            la_MyGridView1.setVisibility(View.VISIBLE);
            la_exlistview3.setVisibility(View.VISIBLE);
            //医械
            la_MyGridView2.setVisibility(View.GONE);
            la_MyGridView3.setVisibility(View.GONE);
            MyGridView2.setVisibility(View.GONE);
            MyGridView3.setVisibility(View.GONE);

            tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
            delegate1.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
            delegate1.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
            tv_2.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            delegate2.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            delegate2.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
        } else {
            //药品
            exlistview2.setVisibility(View.GONE);
            MyGridView1.setVisibility(View.GONE);
            exlistview3.setVisibility(View.GONE);
            la_exlistview2.setVisibility(View.GONE);
            la_MyGridView1.setVisibility(View.GONE);
            la_exlistview3.setVisibility(View.GONE);
            //医械
            la_MyGridView2.setVisibility(View.VISIBLE);
            la_MyGridView3.setVisibility(View.VISIBLE);
            MyGridView2.setVisibility(View.VISIBLE);
            MyGridView3.setVisibility(View.VISIBLE);

            tv_2.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
            delegate2.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
            delegate2.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
            tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            delegate1.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            delegate1.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
        }

        TextView filter_reset = (TextView) view.findViewById(R.id.filter_reset);
        TextView filter_sure = (TextView) view.findViewById(R.id.filter_sure);
        // Confirm copies each working list into its saved list by reference; the next build* call
        // replaces the working list with a new copy, so later edits do not touch the saved one.
        filter_sure.setOnClickListener(v -> {
            departmentResultOKList = departmentResultList;
            taxesTypeResultOKList = taxesTypeResultList;
            staffSizeOk = staffSize;
            establishTimeOk = establishTime;
            qualificationResultOKList = qualificationResultList;
            // For drugs, the drug selections are kept and the device specs and attributes are
            // cleared, so only one product type's ids reach the request.
            if (productCategory == 1) {
                specsResultOKList = specsResultList;
                categoryResultOKList = categoryResultList;
                attributeResultOKList = attributeResultList;
                attribute2ResultOKList = new ArrayList<>();
                specs2ResultOKList = new ArrayList<>();
            }
            // For devices, the drug specs, category and attributes are cleared instead; with
            // productCategory 0 none of the product-specific saved lists change.
            if (productCategory == 2) {
                attribute2ResultOKList = attribute2ResultList;
                specs2ResultOKList = specs2ResultList;
                specsResultOKList = new ArrayList<>();
                categoryResultOKList = new ArrayList<>();
                attributeResultOKList = new ArrayList<>();
            }
            // Refreshes with the new saved state; the dismiss listener then restores the window
            // alpha and resets the tabs.
            ptrlList.autoRefresh();
            popupWindow.dismiss();
        });
        // Reset clears the saved state directly rather than on confirm. Each saved list is emptied
        // before its build* call, so each section is redrawn with no flags, and the single-choice
        // values return to their id-0 defaults. It does not refresh the list itself.
        filter_reset.setOnClickListener(v -> {
            productCategory = 0;
            tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            delegate1.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            delegate1.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
            tv_2.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            delegate2.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            delegate2.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
            //药品
            exlistview2.setVisibility(View.GONE);
            MyGridView1.setVisibility(View.GONE);
            exlistview3.setVisibility(View.GONE);
            la_exlistview2.setVisibility(View.GONE);
            la_MyGridView1.setVisibility(View.GONE);
            la_exlistview3.setVisibility(View.GONE);
            //医械
            la_MyGridView2.setVisibility(View.GONE);
            la_MyGridView3.setVisibility(View.GONE);
            MyGridView2.setVisibility(View.GONE);
            MyGridView3.setVisibility(View.GONE);

            departmentResultOKList = new ArrayList<>();
            buildDepartment(exlistview1);//医院科目
            specsResultOKList = new ArrayList<>();
            buildProductSpecsPopup(exlistview2);//规格-药品
            specs2ResultOKList = new ArrayList<>();
            buildSpecs2Popup(MyGridView2);//规格-医械
            attributeResultOKList = new ArrayList<>();
            buildAttributePopup(MyGridView1);//属性-药品
            attribute2ResultOKList = new ArrayList<>();
            buildAttribute2Popup(MyGridView3);//属性-医械
            categoryResultOKList = new ArrayList<>();
            buildCategoryPopup(exlistview3);//药品类目
            taxesTypeResultOKList = new ArrayList<>();
            buildGrid1(MyGridView7);//经营品类（纳税类型）
            staffSizeOk = new KVInfo(0, "不限");
            buildGrid2(MyGridView8);//人员规模
            qualificationResultOKList = new ArrayList<>();
            buildGrid3(MyGridView9);//服务资质
            establishTimeOk = new KVInfo(0, "不限");
            buildGrid4(MyGridView10);//开店时间

            // Fresh working lists; the build* calls above have already copied the now-empty saved
            // lists, so these start empty either way.
            departmentResultList = new ArrayList<>();
            taxesTypeResultList = new ArrayList<>();
            qualificationResultList = new ArrayList<>();
            specsResultList = new ArrayList<>();
            specs2ResultList = new ArrayList<>();
            attributeResultList = new ArrayList<>();
            attribute2ResultList = new ArrayList<>();
            categoryResultList = new ArrayList<>();
        });

        // Full-width drawer placed at the right edge with the right-slide animation, dimming the
        // window while it is open.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimRight);
        popupWindow.showAtLocation(view, Gravity.RIGHT, 0, 0);
        //设置背景透明度
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            refreshView();
        });
    }

    /**
     * 科目
     */
    private void buildDepartment(ExpandableListView exlistview1) {
        // Clears the flags on both levels first so selections from an earlier opening do not
        // linger on the shared option objects.
        departmentList.forEach(e -> {
            e.isChoose = false;
            e.children.stream().filter(f -> f.isChoose).forEach(f -> f.isChoose = false);
        });
        // Re-flags entries whose id appears in the saved list; a parent is flagged only when its
        // own id is in the list, independently of its children.
        if (!departmentResultOKList.isEmpty()) {
            departmentList.forEach(e -> {
                if (departmentResultOKList.stream().filter(f -> f.id.equals(e.id)).collect(Collectors.toList()).size() > 0) {
                    e.isChoose = true;
                }
                e.children.stream().filter(f -> departmentResultOKList.stream().filter(i -> i.id.equals(f.id)).collect(Collectors.toList()).size() > 0).forEach(f -> f.isChoose = true);
            });
        }
        // The working list starts as a copy of the saved selection.
        departmentResultList = new ArrayList<>(departmentResultOKList);
        // A new adapter is built over the shared departmentList on each open, so flags set here
        // are what it draws.
        MyExpandableListAdapter5 adapter = new MyExpandableListAdapter5(mContext);
        adapter.setData(departmentList);
        exlistview1.setAdapter(adapter);
        // The indicator's left bound is the window width minus 150 dp in pixels; with a width of
        // 1080 and dip2px returning 450, it starts at 630 with a right bound of 0.
        exlistview1.setIndicatorBounds(width - com.ralvador.app.pairing.tools.DensityUtil.dip2px(mContext, 150), 0);

        // Only second-level taps change the selection; taps on parents and third-level entries do
        // nothing.
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int groupPosition) {
            }

            @Override
            public void secondCallBack(int firstPosition, int secondPosition) {
                // Toggles one child: deselecting removes every working entry with the same id into
                // a new list, and selecting appends the child object.
                AreaInfo secondInfo = departmentList.get(firstPosition).children.get(secondPosition);
                if (secondInfo.isChoose) {
                    secondInfo.isChoose = false;
                    departmentResultList = departmentResultList.stream().filter(f -> !f.id.equals(secondInfo.id)).collect(Collectors.toList());
                } else {
                    secondInfo.isChoose = true;
                    departmentResultList.add(secondInfo);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int firstPosition, int secondPosition, int thirdPosition) {
            }
        });
    }

    /**
     * 规格-药品
     */
    private void buildProductSpecsPopup(ExpandableListView exlistview2) {
        specsList.forEach(e -> {
            e.isChoose = false;
            e.children.stream().filter(f -> f.isChoose).forEach(f -> f.isChoose = false);
        });
        // Same re-flagging by id as departments, applied to the two-level drug specs tree.
        if (!specsResultOKList.isEmpty()) {
            specsList.forEach(e -> {
                if (specsResultOKList.stream().filter(f -> f.id.equals(e.id)).collect(Collectors.toList()).size() > 0) {
                    e.isChoose = true;
                }
                e.children.stream().filter(f -> specsResultOKList.stream().filter(i -> i.id.equals(f.id)).collect(Collectors.toList()).size() > 0).forEach(f -> f.isChoose = true);
            });
        }
        specsResultList = new ArrayList<>(specsResultOKList);
        MyExpandableListAdapter6 adapter = new MyExpandableListAdapter6(mContext);
        adapter.setData(specsList);
        exlistview2.setAdapter(adapter);
        exlistview2.setIndicatorBounds(width - com.ralvador.app.pairing.tools.DensityUtil.dip2px(mContext, 150), 0);

        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int groupPosition) {
            }

            @Override
            public void secondCallBack(int firstPosition, int secondPosition) {
                ProductSpecsInfo secondInfo = specsList.get(firstPosition).children.get(secondPosition);
                if (secondInfo.isChoose) {
                    secondInfo.isChoose = false;
                    // Unlike the id filter used by the other sections, removal here goes through
                    // equals(), so it removes the first working entry that compares equal to the
                    // tapped object.
                    specsResultList.remove(secondInfo);
                } else {
                    secondInfo.isChoose = true;
                    specsResultList.add(secondInfo);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int firstPosition, int secondPosition, int thirdPosition) {
            }
        });
    }

    /**
     * 属性-药品
     */
    private void buildAttributePopup(GridView MyGridView1) {
        // Flat list: only one level of flags to clear and re-derive from the saved list.
        attributeList.forEach(e -> e.isChoose = false);
        if (!attributeResultOKList.isEmpty()) {
            attributeList.forEach(e -> {
                if (attributeResultOKList.stream().filter(f -> f.id.equals(e.id)).collect(Collectors.toList()).size() > 0) {
                    e.isChoose = true;
                }
            });
        }
        attributeResultList = new ArrayList<>(attributeResultOKList);
        // The grid adapter wraps attributeList itself, so toggling isChoose and calling
        // notityAdapter redraws the chip colours directly.
        BaseListAdapter adapter = new BaseListAdapter<AttributeInfo>(mContext, attributeList, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<AttributeInfo> list, AttributeInfo root) {
                RoundTextView tv_1 = (RoundTextView) holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, root.name);

                RoundViewDelegate delegate = tv_1.getDelegate();
                // Selected chips show main-colour text and stroke on white; unselected chips use
                // black text on the title background colour.
                if (root.isChoose) {
                    tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                // Toggles the chip at its position: deselecting filters the working list by id,
                // and selecting appends the option object.
                tv_1.setOnClickListener(view -> {
                    if (attributeList.get(position).isChoose) {
                        attributeList.get(position).isChoose = false;
                        attributeResultList = attributeResultList.stream().filter(f -> !f.id.equals(attributeList.get(position).id)).collect(Collectors.toList());
                    } else {
                        attributeList.get(position).isChoose = true;
                        attributeResultList.add(attributeList.get(position));
                    }
                    notityAdapter(attributeList);
                });
            }
        };
        MyGridView1.setAdapter(adapter);
    }

    /**
     * 种类-药品
     */
    private void buildCategoryPopup(ExpandableListView exlistview3) {
        // Same two-level re-flagging as departments, applied to the drug category tree.
        categoryList.forEach(e -> {
            e.isChoose = false;
            e.children.stream().filter(f -> f.isChoose).forEach(f -> f.isChoose = false);
        });
        if (!categoryResultOKList.isEmpty()) {
            categoryList.forEach(e -> {
                if (categoryResultOKList.stream().filter(f -> f.id.equals(e.id)).collect(Collectors.toList()).size() > 0) {
                    e.isChoose = true;
                }
                e.children.stream().filter(f -> categoryResultOKList.stream().filter(i -> i.id.equals(f.id)).collect(Collectors.toList()).size() > 0).forEach(f -> f.isChoose = true);
            });
        }
        categoryResultList = new ArrayList<>(categoryResultOKList);
        MyExpandableListAdapter5 adapter = new MyExpandableListAdapter5(mContext);
        adapter.setData(categoryList);
        exlistview3.setAdapter(adapter);
        exlistview3.setIndicatorBounds(width - com.ralvador.app.pairing.tools.DensityUtil.dip2px(mContext, 150), 0);

        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int groupPosition) {
            }

            @Override
            public void secondCallBack(int firstPosition, int secondPosition) {
                // Category children toggle exactly like department children, updating
                // categoryResultList by id.
                AreaInfo secondInfo = categoryList.get(firstPosition).children.get(secondPosition);
                if (secondInfo.isChoose) {
                    secondInfo.isChoose = false;
                    categoryResultList = categoryResultList.stream().filter(f -> !f.id.equals(secondInfo.id)).collect(Collectors.toList());
                } else {
                    secondInfo.isChoose = true;
                    categoryResultList.add(secondInfo);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int firstPosition, int secondPosition, int thirdPosition) {
            }
        });
    }

    /**
     * 规格-医械
     */
    private void buildSpecs2Popup(GridView MyGridView2) {
        // Device specs are flat, so they are drawn as a grid of chips rather than an expandable
        // list.
        specs2List.forEach(e -> e.isChoose = false);
        if (!specs2ResultOKList.isEmpty()) {
            specs2List.forEach(e -> {
                if (specs2ResultOKList.stream().filter(f -> f.id.equals(e.id)).collect(Collectors.toList()).size() > 0) {
                    e.isChoose = true;
                }
            });
        }
        specs2ResultList = new ArrayList<>(specs2ResultOKList);
        BaseListAdapter adapter2 = new BaseListAdapter<ProductSpecsInfo>(mContext, specs2List, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<ProductSpecsInfo> list, ProductSpecsInfo root) {
                RoundTextView tv_1 = (RoundTextView) holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, root.name);

                RoundViewDelegate delegate = tv_1.getDelegate();
                if (root.isChoose) {
                    tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                // The chip click and the grid item click below run the same toggle; a tap handled
                // by the chip view may never reach the grid listener.
                tv_1.setOnClickListener(view -> {
                    if (specs2List.get(position).isChoose) {
                        specs2List.get(position).isChoose = false;
                        specs2ResultList = specs2ResultList.stream().filter(f -> !f.id.equals(specs2List.get(position).id)).collect(Collectors.toList());
                    } else {
                        specs2List.get(position).isChoose = true;
                        specs2ResultList.add(specs2List.get(position));
                    }
                    notityAdapter(specs2List);
                });
            }
        };
        MyGridView2.setAdapter(adapter2);
        // Grid-level click path with the same toggle-by-position logic, redrawing through the same
        // adapter.
        MyGridView2.setOnItemClickListener((parent, view, position, id) -> {
            if (specs2List.get(position).isChoose) {
                specs2List.get(position).isChoose = false;
                specs2ResultList = specs2ResultList.stream().filter(f -> !f.id.equals(specs2List.get(position).id)).collect(Collectors.toList());
            } else {
                specs2List.get(position).isChoose = true;
                specs2ResultList.add(specs2List.get(position));
            }
            adapter2.notityAdapter(specs2List);
        });
    }

    /**
     * 属性-医械
     */
    private void buildAttribute2Popup(GridView MyGridView3) {
        // Flat device attributes use the same clear-then-re-flag pattern as the drug attributes.
        attribute2List.forEach(e -> e.isChoose = false);
        if (!attribute2ResultOKList.isEmpty()) {
            attribute2List.forEach(e -> {
                if (attribute2ResultOKList.stream().filter(f -> f.id.equals(e.id)).collect(Collectors.toList()).size() > 0) {
                    e.isChoose = true;
                }
            });
        }
        // Here the working list is replaced by a copy of the saved items.
        attribute2ResultList = new ArrayList<>(attribute2ResultOKList);
        BaseListAdapter adapter3 = new BaseListAdapter<AttributeInfo>(mContext, attribute2List, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<AttributeInfo> list, AttributeInfo root) {
                RoundTextView tv_1 = (RoundTextView) holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, root.name);

                RoundViewDelegate delegate = tv_1.getDelegate();
                if (root.isChoose) {
                    tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                // Toggles a device attribute: deselecting filters attribute2ResultList by id, and
                // selecting appends the option.
                tv_1.setOnClickListener(view -> {
                    if (attribute2List.get(position).isChoose) {
                        attribute2List.get(position).isChoose = false;
                        attribute2ResultList = attribute2ResultList.stream().filter(f -> !f.id.equals(attribute2List.get(position).id)).collect(Collectors.toList());
                    } else {
                        attribute2List.get(position).isChoose = true;
                        attribute2ResultList.add(attribute2List.get(position));
                    }
                    notityAdapter(attribute2List);
                });
            }
        };
        MyGridView3.setAdapter(adapter3);
        // Grid item clicks repeat the chip toggle so both click paths update attribute2ResultList.
        MyGridView3.setOnItemClickListener((parent, view, position, id) -> {
            if (attribute2List.get(position).isChoose) {
                attribute2List.get(position).isChoose = false;
                attribute2ResultList = attribute2ResultList.stream().filter(f -> !f.id.equals(attribute2List.get(position).id)).collect(Collectors.toList());
            } else {
                attribute2List.get(position).isChoose = true;
                attribute2ResultList.add(attribute2List.get(position));
            }
            adapter3.notityAdapter(attribute2List);
        });
    }

    /**
     * 经营品类（纳税类型）
     */
    private void buildGrid1(GridView MyGridView7) {
        // Multi-select taxes types: flags are cleared, then set for ids in the saved list; an
        // empty saved list leaves every chip unselected.
        taxesTypeList.forEach(e -> e.isChoose = false);
        if (!taxesTypeResultOKList.isEmpty()) {
            taxesTypeList.forEach(e -> {
                if (taxesTypeResultOKList.stream().filter(f -> f.id.equals(e.id)).collect(Collectors.toList()).size() > 0) {
                    e.isChoose = true;
                }
            });
        }
        taxesTypeResultList = new ArrayList<>(taxesTypeResultOKList);
        BaseListAdapter adapter1 = new BaseListAdapter<KVInfo>(mContext, taxesTypeList, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<KVInfo> list, KVInfo root) {
                RoundTextView tv_1 = (RoundTextView) holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, root.name);

                RoundViewDelegate delegate = tv_1.getDelegate();
                if (root.isChoose) {
                    tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                // Toggles a taxes-type chip; the working list gains the object or loses every
                // entry with its id.
                tv_1.setOnClickListener(view -> {
                    if (taxesTypeList.get(position).isChoose) {
                        taxesTypeList.get(position).isChoose = false;
                        taxesTypeResultList = taxesTypeResultList.stream().filter(f -> !f.id.equals(taxesTypeList.get(position).id)).collect(Collectors.toList());
                    } else {
                        taxesTypeList.get(position).isChoose = true;
                        taxesTypeResultList.add(taxesTypeList.get(position));
                    }
                    notityAdapter(taxesTypeList);
                });
            }
        };
        MyGridView7.setAdapter(adapter1);
    }

    /**
     * 人员规模
     */
    private void buildGrid2(GridView MyGridView8) {
        // Single choice: every flag is cleared and only the entry whose id equals the saved id is
        // flagged. If the list has not loaded yet nothing is flagged, and staffSize still starts
        // as the saved value.
        staffSizeList.forEach(e -> e.isChoose = false);
        staffSizeList.stream().filter(f -> f.id.equals(staffSizeOk.id)).forEach(f -> f.isChoose = true);
        staffSize = staffSizeOk;
        BaseListAdapter adapter2 = new BaseListAdapter<KVInfo>(mContext, staffSizeList, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<KVInfo> list, KVInfo root) {
                RoundTextView tv_1 = (RoundTextView) holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, root.name);

                RoundViewDelegate delegate = tv_1.getDelegate();
                if (root.isChoose) {
                    tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                // A tap clears all flags, flags the tapped entry and makes it the working choice;
                // it becomes the saved choice only on confirm.
                tv_1.setOnClickListener(view -> {
                    staffSizeList.forEach(f -> f.isChoose = false);
                    staffSizeList.get(position).isChoose = true;
                    staffSize = staffSizeList.get(position);
                    notityAdapter(staffSizeList);
                });
            }
        };
        MyGridView8.setAdapter(adapter2);
    }

    /**
     * 服务资质
     */
    private void buildGrid3(GridView MyGridView9) {
        // Multi-select qualifications follow the same re-flag-from-saved pattern as taxes types.
        qualificationList.forEach(e -> e.isChoose = false);
        if (!qualificationResultOKList.isEmpty()) {
            qualificationList.forEach(e -> {
                if (qualificationResultOKList.stream().filter(f -> f.id.equals(e.id)).collect(Collectors.toList()).size() > 0) {
                    e.isChoose = true;
                }
            });
        }
        qualificationResultList = new ArrayList<>(qualificationResultOKList);
        BaseListAdapter adapter3 = new BaseListAdapter<KVInfo>(mContext, qualificationList, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<KVInfo> list, KVInfo root) {
                RoundTextView tv_1 = (RoundTextView) holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, root.name);

                RoundViewDelegate delegate = tv_1.getDelegate();
                if (root.isChoose) {
                    tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                // Toggles a qualification chip, adding the object or filtering out its id.
                tv_1.setOnClickListener(view -> {
                    if (qualificationList.get(position).isChoose) {
                        qualificationList.get(position).isChoose = false;
                        qualificationResultList = qualificationResultList.stream().filter(f -> !f.id.equals(qualificationList.get(position).id)).collect(Collectors.toList());
                    } else {
                        qualificationList.get(position).isChoose = true;
                        qualificationResultList.add(qualificationList.get(position));
                    }
                    notityAdapter(qualificationList);
                });
            }
        };
        MyGridView9.setAdapter(adapter3);
    }

    /**
     * 开店时间
     */
    private void buildGrid4(GridView MyGridView10) {
        // Single choice like staff size: only the entry matching the saved id is flagged, and the
        // working value starts as the saved one.
        establishTimes.forEach(e -> e.isChoose = false);
        establishTimes.stream().filter(f -> f.id.equals(establishTimeOk.id)).forEach(f -> f.isChoose = true);
        establishTime = establishTimeOk;
        BaseListAdapter adapter4 = new BaseListAdapter<KVInfo>(mContext, establishTimes, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<KVInfo> list, KVInfo root) {
                RoundTextView tv_1 = (RoundTextView) holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, root.name);

                RoundViewDelegate delegate = tv_1.getDelegate();
                if (root.isChoose) {
                    tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                // A tap makes the tapped entry the only flagged one and the working establish
                // time.
                tv_1.setOnClickListener(view -> {
                    establishTimes.forEach(f -> f.isChoose = false);
                    establishTimes.get(position).isChoose = true;
                    establishTime = establishTimes.get(position);
                    notityAdapter(establishTimes);
                });
            }
        };
        MyGridView10.setAdapter(adapter4);
    }

    //恢复默认状态
    private void refreshView() {
        // Resets every tab, not only the one that was opened, so any popup or picker can call it
        // on close.
        aq.id(R.id.img_menu1).image(R.mipmap.ic_arrow_down1);
        aq.id(R.id.img_menu2).image(R.mipmap.ic_arrow_down1);
        aq.id(R.id.img_menu3).image(R.mipmap.ic_arrow_down1);
        aq.id(R.id.img_menu4).image(R.mipmap.ic_arrow_down1);
        aq.id(R.id.tv_menu1).textColorId(R.color.text_gray6);
        aq.id(R.id.tv_menu2).textColorId(R.color.text_gray6);
        aq.id(R.id.tv_menu3).textColorId(R.color.text_gray6);
        aq.id(R.id.tv_menu4).textColorId(R.color.text_gray6);
    }

    //获取地区tree
    private void getAreaTree() {
        // A progress dialog is shown here and dismissed at the start of the callback, so it closes
        // even when the response is null or unparsable.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (null != json) {
                    Log.i("getAreaTree", StringUtils.toString(json));
                    BaseJSonResult<Collection<AreaInfo>> oJson = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(json));
                    if (oJson == null) {
                        return;
                    }
                    // Success needs both the result code and the succeed flag; only then is the
                    // tree cached.
                    if (ResultCode.SUCCESS.equals(oJson.getResult()) && oJson.getSucceed()) {
                        // Only caches the tree; the picker is not opened from this callback.
                        MyApplication.getInstance().areaInfoList = (List<AreaInfo>) oJson.getData();

                    } else {
                        showMsg(oJson.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://backend.example/pairing/common/area/tree", map, ajaxCallback);
    }

    //地区选择器
    private void getArea() {
        // With no cached tree, this tap only starts the fetch, and the picker opens on a later tap
        // once the tree is cached.
        if (MyApplication.getInstance().areaInfoList == null || MyApplication.getInstance().areaInfoList.isEmpty()) {
            getAreaTree();
        } else {
            // Rebuilt on every open. The "全部" entry is its own only child, so picking it in the
            // second column gives the name "全部" and id 0.
            areaInfoList = new ArrayList<>();
            AreaInfo allInfo = new AreaInfo();
            allInfo.id = 0;
            allInfo.name = "全部";
            List<AreaInfo> children = new ArrayList<>();
            children.add(allInfo);
            allInfo.children = children;
            areaInfoList.add(allInfo);
            areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
            buildArea();
        }
    }

    private void buildArea() {
        // The two label lists mirror areaInfoList by index, so options1 and options2 index
        // straight back into areaInfoList and its children. Only two levels are offered.
        List<String> one = areaInfoList.stream().map(e -> e.name).collect(Collectors.toList());
        List<List<String>> two = areaInfoList.stream().map(e -> e.children.stream().map(f -> f.name).collect(Collectors.toList())).collect(Collectors.toList());
        SingleOptionsPicker singleOperationDialog = new SingleOptionsPicker(getActivity(), 0, 0, one, two, (options1, options2, options3, v) -> {
            // Choosing row 0 column 0 shows "全部" and sets areaId to 0; the tab label takes the
            // child's name, not the parent's.
            aq.id(R.id.tv_menu3).text(areaInfoList.get(options1).children.get(options2).name);
            areaId = areaInfoList.get(options1).children.get(options2).id;
            refreshView();
            ptrlList.autoRefresh();
        }, () -> refreshView());
        singleOperationDialog.show();
    }

    //获取服务模块列表
    private void getServiceTypes() {
        // The progress dialog is closed first thing in the callback, whatever the outcome.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback3 = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (null != json) {
                    BaseJSonResult<Collection<ChildrenInfo>> oJson = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, StringUtils.toString(json));
                    if (oJson == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(oJson.getResult()) && oJson.getSucceed()) {
                        // The tree is cached, then initData attaches it to exTypeListView, which
                        // buildPopup created before this request was sent.
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) oJson.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                        initData();
                    } else {
                        showMsg(oJson.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://backend.example/pairing/common/service-type", map, ajaxCallback3);
    }

    /**
     * Service-type popup, a bottom sheet; its adapter is attached later by initData.
     */
    private void buildPopup() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);

        exTypeListView = (ExpandableListView) view.findViewById(R.id.exlistview);
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
        // OK copies the working selection into a new saved list, so later changes to resultList do
        // not touch it, then empties the working list and refreshes.
        btn_ok.setOnClickListener(v -> {
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);
            resultList = new ArrayList<>();
            ptrlList.autoRefresh();
            popupWindow.dismiss();
        });
        // Cancel empties only the working list; the saved selection stays, and the next open
        // re-derives flags from it.
        btn_cancel.setOnClickListener(v -> {
            resultList = new ArrayList<>();
            popupWindow.dismiss();
        });

        // Integer arithmetic: the window height is multiplied by 4 before dividing by 5, so a 2000
        // px height gives 1600 px.
        int height = com.ralvador.app.pairing.tools.DensityUtil.getWindowHeight(Objects.requireNonNull(getActivity())) * 4 / 5;
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        // Shown at the bottom of the window with the bottom slide animation, while the window
        // behind is dimmed.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        //设置背景透明度
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            refreshView();
        });
    }

    @Override
    public void backgroundAlpha(float bgAlpha) {
        // Dims or restores the host activity's whole window by setting its alpha attribute; it
        // needs the fragment to be attached, since getActivity() is used unchecked.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    private void initData() {
        // With nothing saved, the flags cleared in onClick are left as they are.
        if (!resultOKList.isEmpty()) {
            serviceTypeList.forEach(e -> e.children.forEach(f -> {
                // Saved leaves are marked by id match. The peek runs because collect consumes the
                // stream. A second-level entry is checked only when every one of its children
                // matched. Example: a group of 3 with 2 saved ids gets 2 leaves checked and stays
                // unchecked. A group with no children stays unchecked.
                f.isChoose = !f.children.isEmpty() && f.children.stream().filter(k -> resultOKList.stream().filter(m -> m.id.equals(k.id)).collect(Collectors.toList()).size() > 0).peek(k -> k.isChoose = true).collect(Collectors.toList()).size() == f.children.size();
                // Set on every second-level entry here; secondCallBack sets it on a tapped group
                // as well.
                f.isFirst = true;
            }));
            // A root is flagged when all of its groups are flagged; a root with no groups counts
            // as flagged, since 0 equals 0.
            serviceTypeList.forEach(e -> e.isChoose = e.children.stream().filter(f -> f.isChoose).collect(Collectors.toList()).size() == e.children.size());
        }
        // The working selection starts as a copy, so edits before OK do not change the saved list.
        resultList = new ArrayList<>(resultOKList);
        // The fragment is passed as the click listener, so tree taps arrive in parentCallBack,
        // secondCallBack and thirdCallBack below.
        adapter = new MyExpandableListAdapter2(mContext, this);
        adapter.setData(serviceTypeList);
        exTypeListView.setAdapter(adapter);
        // With no saved selection, only the first root is expanded.
        if (resultOKList.isEmpty()) {
            exTypeListView.expandGroup(0);
        } else {
            // expand every group that has a selected entry
            AtomicBoolean ab = new AtomicBoolean(false);
            // A lambda cannot assign a local variable, so an AtomicBoolean carries the "has a
            // selection" result out of the forEach; it is reset after each root that gets
            // expanded.
            for (int i = 0; i < serviceTypeList.size(); i++) {
                serviceTypeList.get(i).children.forEach(m -> {
                    if (m.isChoose) {
                        ab.set(true);
                    }
                    m.children.forEach(f -> {
                        if (f.isChoose) {
                            ab.set(true);
                        }
                    });
                });
                if (ab.get()) {
                    exTypeListView.expandGroup(i);
                    ab.set(false);
                }
            }
        }
    }

    @Override
    public void parentCallBack(int groupPosition) {
        // Toggles a whole root, cascading to all its groups and leaves. Selecting adds only leaves
        // not already flagged, so resultList gets no duplicates; with two groups of 3 leaves and
        // one leaf already chosen, 5 are added.
        ChildrenInfo rootInfo = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> children = rootInfo.children;
        // Deselecting removes only the leaves that were flagged, matching what the selecting
        // branch added.
        if (rootInfo.isChoose) {//取消选择
            rootInfo.isChoose = false;
            for (ChildrenInfo groupInfo : children) {
                if (groupInfo.isChoose) {
                    groupInfo.isChoose = false;
                }
                for (ChildrenInfo childInfo : groupInfo.children) {
                    if (childInfo.isChoose) {
                        childInfo.isChoose = false;
                        resultList.remove(childInfo);
                    }
                }
            }
        } else {//点击选择
            rootInfo.isChoose = true;
            for (ChildrenInfo groupInfo : children) {
                if (!groupInfo.isChoose) {
                    groupInfo.isChoose = true;
                }
                for (ChildrenInfo childInfo :
                        groupInfo.children) {
                    if (!childInfo.isChoose) {
                        childInfo.isChoose = true;
                        resultList.add(childInfo);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void secondCallBack(int firstPosition, int secondPosition) {
        // Toggles a group and its leaves, then keeps the root flag consistent with its groups.
        ChildrenInfo rootInfo = serviceTypeList.get(firstPosition);
        List<ChildrenInfo> children = rootInfo.children;
        ChildrenInfo groupInfo = children.get(secondPosition);
        List<ChildrenInfo> childInfoList = groupInfo.children;
        // Deselecting a group also unflags its root, since the root can no longer be fully
        // selected.
        if (groupInfo.isChoose) {//取消选择
            if (rootInfo.isChoose) {
                rootInfo.isChoose = false;
            }
            groupInfo.isChoose = false;
            for (ChildrenInfo childInfo : childInfoList) {
                if (childInfo.isChoose) {
                    childInfo.isChoose = false;
                    resultList.remove(childInfo);
                }
            }
        } else {//点击选择
            groupInfo.isChoose = true;
            for (ChildrenInfo childInfo : childInfoList) {
                if (!childInfo.isChoose) {
                    childInfo.isChoose = true;
                    resultList.add(childInfo);
                }
            }
            // After selecting, the root is flagged when every group is now flagged.
            if (children.stream().filter(f -> f.isChoose).collect(Collectors.toList()).size() == children.size()) {
                rootInfo.isChoose = true;
            }
        }
        groupInfo.isFirst = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void thirdCallBack(int firstPosition, int secondPosition, int thirdPosition) {
        // Toggles one leaf and propagates upward: a deselection unflags the group and root, and a
        // selection flags the group when all its leaves are flagged, then the root when all its
        // groups are.
        ChildrenInfo rootInfo = serviceTypeList.get(firstPosition);
        List<ChildrenInfo> children = rootInfo.children;
        ChildrenInfo groupInfo = children.get(secondPosition);
        List<ChildrenInfo> childInfoList = groupInfo.children;
        ChildrenInfo childInfo = childInfoList.get(thirdPosition);
        if (childInfo.isChoose) {//取消选择
            if (rootInfo.isChoose) {
                rootInfo.isChoose = false;
                // In this method the adapter is notified only when the root flag changes.
                adapter.notifyDataSetChanged();
            }
            if (groupInfo.isChoose) {
                groupInfo.isChoose = false;
            }
            childInfo.isChoose = false;
            resultList.remove(childInfo);
        } else {//点击选择
            childInfo.isChoose = true;
            resultList.add(childInfo);
            // Example: a group of 3 leaves with 2 flagged gains its third, so the group is
            // flagged, and if every sibling group is flagged too, the root follows.
            if (childInfoList.stream().filter(f -> f.isChoose).collect(Collectors.toList()).size() == childInfoList.size()) {
                groupInfo.isChoose = true;
                if (children.stream().filter(f -> f.isChoose).collect(Collectors.toList()).size() == children.size()) {
                    rootInfo.isChoose = true;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 获取医院科目tree
     */
    private void getDepartment() {
        // No parameters; the response replaces departmentList, which the drawer reads the next
        // time it opens.
        Map<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (null != json) {
                    BaseJSonResult<Collection<AreaInfo>> oJson = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(json));
                    if (oJson == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(oJson.getResult()) && oJson.getSucceed()) {
                        // Replacing the list means flags from an earlier drawer are not carried
                        // over; buildDepartment re-derives them from the saved ids on the next
                        // open.
                        departmentList = (List<AreaInfo>) oJson.getData();
                    } else {
                        showMsg(oJson.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://backend.example/pairing/common/hospital/department", map, ajaxCallback);
    }

    /**
     * 获取服务资质
     */
    private void getQualification() {
        // Qualifications come from a shop endpoint rather than the common one, but are parsed the
        // same way into KVInfo.
        Map<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (null != json) {
                    BaseJSonResult<Collection<KVInfo>> oJson = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<KVInfo>>() {
                    }, StringUtils.toString(json));
                    if (oJson == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(oJson.getResult()) && oJson.getSucceed()) {
                        // Replaces qualificationList, which buildGrid3 reads on the next drawer
                        // open.
                        qualificationList = (List<KVInfo>) oJson.getData();
                    } else {
                        showMsg(oJson.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://backend.example/pairing/shop/qualification", map, ajaxCallback);
    }

    /**
     * 获取 规格
     */
    private void getProductSpecs(int productType) {
        // Called once per product type, and both calls share one endpoint; each callback writes
        // the list chosen by its own captured productType, so the order in which responses arrive
        // does not matter.
        Map<String, Object> map = new HashMap<>();
        map.put("productType", productType);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @SuppressWarnings("unchecked")
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (null != json) {
                    BaseJSonResult<Collection<ProductSpecsInfo>> oJson = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ProductSpecsInfo>>() {
                    }, StringUtils.toString(json));
                    if (oJson == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(oJson.getResult()) && oJson.getSucceed()) {
                        // 1 fills the drug specs tree and any other value fills the device specs
                        // list.
                        if (productType == 1) {
                            specsList = (List<ProductSpecsInfo>) oJson.getData();
                        } else {
                            specs2List = (List<ProductSpecsInfo>) oJson.getData();
                        }
                    } else {
                        showMsg(oJson.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://backend.example/pairing/common/product-specs", map, ajaxCallback);
    }

    /**
     * 获取 属性
     */
    private void getAttribute(int productType) {
        // Like getProductSpecs: both product types use one endpoint, and the captured productType
        // picks the target list.
        Map<String, Object> map = new HashMap<>();
        map.put("productType", productType);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (null != json) {
                    BaseJSonResult<Collection<AttributeInfo>> oJson = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AttributeInfo>>() {
                    }, StringUtils.toString(json));
                    if (oJson == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(oJson.getResult()) && oJson.getSucceed()) {
                        if (productType == 1) {
                            attributeList = (List<AttributeInfo>) oJson.getData();
                        } else {
                            attribute2List = (List<AttributeInfo>) oJson.getData();
                        }
                    } else {
                        showMsg(oJson.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://backend.example/pairing/common/product-attribute", map, ajaxCallback);
    }

    /**
     * 获取 分类
     */
    private void getCategory() {
        // Only the drug category tree is fetched; devices have no category filter.
        Map<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @SuppressWarnings("unchecked")
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (null != json) {
                    BaseJSonResult<Collection<AreaInfo>> oJson = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(json));
                    if (oJson == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(oJson.getResult()) && oJson.getSucceed()) {
                        categoryList = (List<AreaInfo>) oJson.getData();
                    } else {
                        showMsg(oJson.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://backend.example/pairing/common/medicine-category", map, ajaxCallback);
    }

    /**
     * 获取分页列表数据
     */
    private void getPageData() {
        // Built entirely from saved state, so unconfirmed drawer or popup edits never reach the
        // request.
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", page);
        // The page size 10 is the same number the callback compares against to decide whether more
        // pages exist.
        map.put("numPerPage", 10);
        map.put("keyWords", searchKey);
        map.put("staffSize", staffSizeOk.id);
        map.put("establishTime", establishTimeOk.id);
        map.put("sortValue", menu1);
        //筛选条件
        map.put("areaId", areaId);//地区
        map.put("productCategory", productCategory);//商品类目-1-药品；2-医械
        // Only leaf ids are sent; root and group flags are not transmitted.
        map.put("serviceItemIds", resultOKList.stream().map(e -> e.id).collect(Collectors.toList()));
        map.put("hospitalDepartmentIds", departmentResultOKList.stream().map(e -> e.id).collect(Collectors.toList()));
        // With productCategory 0, no specs, attribute or category keys are sent at all.
        if (productCategory == 1) {
            map.put("specsIds", specsResultOKList.stream().map(e -> e.id).collect(Collectors.toList()));
            map.put("productAttributeIds", attributeResultOKList.stream().map(e -> e.id).collect(Collectors.toList()));
            map.put("medicineCategoryIds", categoryResultOKList.stream().map(e -> e.id).collect(Collectors.toList()));
        } else if (productCategory == 2) {
            map.put("specsIds", specs2ResultOKList.stream().map(e -> e.id).collect(Collectors.toList()));
            map.put("productAttributeIds", attribute2ResultOKList.stream().map(e -> e.id).collect(Collectors.toList()));
        }
        map.put("taxesType", taxesTypeResultOKList.stream().map(e -> e.id).collect(Collectors.toList()));
        // Always sent as an empty list.
        map.put("publisherIdentityIds", new ArrayList<>());//发布人身份
        map.put("serviceQualificationIds", qualificationResultOKList.stream().map(e -> e.id).collect(Collectors.toList()));//服务资质

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Both refresh and load-more indicators are stopped before the response is
                // examined, so they stop on failures too.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (null != json) {
                    BaseJSonResult<Collection<ServerInterestInfo>> oJson = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<ServerInterestInfo>>() {
                    }, StringUtils.toString(json));
                    if (oJson == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(oJson.getResult()) && oJson.getSucceed()) {
                        List<ServerInterestInfo> list = (List<ServerInterestInfo>) oJson.getData();

                        // Page 1 replaces the adapter and its list with new ones; later pages
                        // append through addData.
                        if (page == 1) {
                            serverInterestInfoList = list;
                            rBaseAdapter = new RBaseAdapter<ServerInterestInfo>(R.layout.item_server_interest, serverInterestInfoList) {
                                @Override
                                protected void convert(com.chad.library.adapter.base.viewholder.BaseViewHolder holder, final ServerInterestInfo root) {
                                    ImageView imageView = holder.getView(R.id.img_item_interest);
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow(imageView, root.coverImage);
                                    holder.setText(R.id.tv_item_title, root.serviceName);
                                    // The two product tags show when the item's category names
                                    // include the same strings used in the productCategory field
                                    // comment.
                                    holder.getView(R.id.tv_item_medicine).setVisibility(root.productCategoryNames.contains("药品") ? View.VISIBLE : View.GONE);
                                    holder.getView(R.id.tv_item_apparatus).setVisibility(root.productCategoryNames.contains("医械") ? View.VISIBLE : View.GONE);
                                    if (root.areaNames != null && root.areaNames.size() > 0) {
                                        // Several areas show the first name plus the total count,
                                        // so ["A","B","C"] becomes "A...3"; a single area shows
                                        // its name alone.
                                        String areaName = root.areaNames.size() > 1 ? root.areaNames.get(0) + "..." + root.areaNames.size() : root.areaNames.get(0);
                                        holder.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                                        holder.setText(R.id.tv_item_area, areaName);
                                    } else {
                                        holder.getView(R.id.tv_item_area).setVisibility(View.GONE);
                                    }
                                    if (root.productDepartmentNames != null && root.productDepartmentNames.size() > 0) {
                                        // The department label uses the same rule as the area
                                        // label: the first name, then "..." and the count when
                                        // there are several.
                                        String productDepartmentName = root.productDepartmentNames.size() > 1 ? root.productDepartmentNames.get(0) + "..." + root.productDepartmentNames.size() : root.productDepartmentNames.get(0);
                                        holder.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                                        holder.setText(R.id.tv_item_type, productDepartmentName);
                                    } else {
                                        holder.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                    }
                                    holder.setText(R.id.tv_item_name, root.shopName);
                                    holder.setText(R.id.tv_item_count, String.valueOf(root.serviceTimes));
                                }
                            };
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                // A positive isEmpower calls checkPermissions instead of opening
                                // the detail screen.
                                if (MyApplication.getInstance().isEmpower > 0) {
                                    checkPermissions();
                                    return;
                                }
                                ServerInterestInfo root = serverInterestInfoList.get(position);
                                // Opens the detail screen with the tapped item's serviceId.
                                IntentManager.getInstance().setIntentTo(mContext, ServerDetailActivity.class, root.serviceId);
                            });
                            setAdapter(recyclerView, rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(list);
                        }
                        // Fewer than 10 items ends paging; exactly 10 still enables load-more, so
                        // if that was the last page, the next request returns 0 items and turns it
                        // off.
                        if (list.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // A server-side failure shows its message without changing page.
                        showMsg(oJson.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                    // Only a null response steps page back, so the next load-more retries the same
                    // page.
                    if (page > 1) {
                        page--;
                    }
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://backend.example/pairing/server/server-list", map, ajaxCallback);
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the callback rebuild the adapter instead of appending.
        page = 1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; a null response decrements it again in the callback.
        page++;
        getPageData();
    }
}
