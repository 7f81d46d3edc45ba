/*
 * Shows a paged list of requirement posts that can be narrowed by a search keyword, a sort menu, a
 * service-type sheet, an area picker and a right-hand filter drawer, and reloads from page 1 when
 * any of these changes. Each filter keeps a draft list that its popup edits and a committed
 * ...OKList that getPageData turns into id lists for the request. Closing a popup without
 * confirming leaves the query as it was, except for the drawer's reset button, which clears the
 * committed lists at once. Option lists for departments, specs, attributes and categories are
 * fetched once in init. Service types and areas are cached on MyApplication and fetched only while
 * that cache is empty. onRefresh restarts at page 1 and onLoadMore appends pages of ten until a
 * short page turns load-more off.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.old.adapter.MyExpandableListAdapter2;
import com.ralvador.app.pairing.old.adapter.MyExpandableListAdapter5;
import com.ralvador.app.pairing.old.adapter.MyExpandableListAdapter6;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.AttributeInfo;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.bean.ProductSpecsInfo;
import com.ralvador.app.pairing.old.bean.RequireInterestInfo;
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
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;
import com.ralvador.app.pairing.old.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 发现需求
 */
public class FindRequireActivity extends BaseActivity implements View.OnClickListener, ExpandableListClickListener, OnPullRefreshListener {

    /**
     * Pull-to-refresh container around the result list. Its refresh and load-more events reach
     * onRefresh and onLoadMore through the listener set in init, and getPageData's callback ends
     * both spinners whatever the response.
     */
    private PullToRefreshLayout ptrlList;
    private RecyclerView recyclerView;
    /**
     * Adapter for the result rows. It is rebuilt from scratch whenever a page-1 response succeeds
     * and only appended to for later pages, so it stays null until the first successful page-1
     * response.
     */
    private RBaseAdapter<RequireInterestInfo> rBaseAdapter;

    /**
     * Expandable list inside the service-type sheet. It stays null until buildPopup first runs,
     * and getServiceTypes checks for that so a fetch started from init only fills the cache and
     * touches no views.
     */
    private ExpandableListView exTypeListView;
    /**
     * Service-type adapter, created anew in initData. The three activity-level click callbacks
     * call notifyDataSetChanged on it, so they rely on initData having run for the sheet that is
     * open.
     */
    private MyExpandableListAdapter2 adapter;
    //需求List
    private List<RequireInterestInfo> requireInfoList;


    /**
     * Shared by the filter drawer and the service-type sheet. Each build overwrites it, so the
     * confirm, cancel and outside-area handlers act on whichever of the two popups was built last.
     */
    private PopupWindow popupWindow;
    /**
     * Sort-order dropdown, built anew on each tap of the first menu header.
     */
    private PopupWindow popupWindow1;
    /**
     * Window width in pixels, read once in init. Each expandable list subtracts 150 dp from it to
     * place its group indicator.
     */
    private int width;

    /**
     * 1-based page index sent as pageNum. onRefresh resets it to 1, onLoadMore increments it, and
     * a null response rolls it back by one when it is above 1.
     */
    private int page = 1;

    //页面参数
    //服务类别
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    /**
     * Draft selection of third-level service items. The three click callbacks edit it while the
     * sheet is open, and it becomes the committed list only when the sheet's confirm button is
     * pressed.
     */
    private List<ChildrenInfo> resultList = new ArrayList<>();
    /**
     * Committed third-level service items. Their ids go out as serviceItemIds on every page
     * request, and initData re-marks the tree from them each time the sheet opens.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList<>();
    //菜单排序 1、综合排序 2、最新发布
    private int menu1 = 1;
    //搜索关键字
    private String searchKey = "";
    //地区
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    /**
     * Area sent as areaId. 0 means no area filter and is also the id of the synthetic 全部 entry
     * that getArea puts first.
     */
    private Integer areaId = 0;
    //商品ID
    private Integer productId;
    //产品种类 0、全部
    private Integer productCategory = 0;
    //科室
    private List<AreaInfo> departmentList = new ArrayList<>();
    /**
     * Draft department picks. buildDepartment sets it to a copy of the committed list, and
     * second-level clicks in the department tree change it.
     */
    private List<AreaInfo> departmentResultList = new ArrayList<>();
    /**
     * Committed department picks read by getPageData. Only the drawer's confirm and reset buttons
     * assign it.
     */
    private List<AreaInfo> departmentResultOKList = new ArrayList<>();
    //产品规格
    private List<ProductSpecsInfo> specsList = new ArrayList<>();
    /**
     * Draft picks for category-1 specs. The drawer's confirm button commits it only while
     * productCategory is 1.
     */
    private List<ProductSpecsInfo> specsResultList = new ArrayList<>();
    /**
     * Committed category-1 specs, sent as specsIds only when productCategory is 1. Confirming with
     * category 2 replaces it with an empty list.
     */
    private List<ProductSpecsInfo> specsResultOKList = new ArrayList<>();
    /**
     * Category-2 spec options filled by getProductSpecs(2). They are shown as a flat grid, so only
     * the top-level isChoose flags are used.
     */
    private List<ProductSpecsInfo> specs2List = new ArrayList<>();
    /**
     * Draft category-2 spec picks, toggled by the grid's text and item clicks.
     */
    private List<ProductSpecsInfo> specs2ResultList = new ArrayList<>();
    /**
     * Committed category-2 specs, sent as specsIds only when productCategory is 2.
     */
    private List<ProductSpecsInfo> specs2ResultOKList = new ArrayList<>();
    //产品属性
    private List<AttributeInfo> attributeList = new ArrayList<>();
    /**
     * Draft category-1 attribute picks, toggled in the first attribute grid.
     */
    private List<AttributeInfo> attributeResultList = new ArrayList<>();
    /**
     * Committed category-1 attributes, sent as productAttributeIds only when productCategory is 1.
     */
    private List<AttributeInfo> attributeResultOKList = new ArrayList<>();
    /**
     * Category-2 attribute options filled by getAttribute(2). Like specs2List, this is a flat grid
     * that uses top-level flags only.
     */
    private List<AttributeInfo> attribute2List = new ArrayList<>();
    /**
     * Draft category-2 attribute picks.
     */
    private List<AttributeInfo> attribute2ResultList = new ArrayList<>();
    /**
     * Committed category-2 attributes, sent as productAttributeIds only when productCategory is 2.
     */
    private List<AttributeInfo> attribute2ResultOKList = new ArrayList<>();

    //产品分类（药械）
    private List<AreaInfo> categoryList = new ArrayList<>();
    /**
     * Draft medicine-category picks, changed by second-level clicks in the category tree.
     */
    private List<AreaInfo> categoryResultList = new ArrayList<>();
    /**
     * Committed medicine categories, sent as medicineCategoryIds only when productCategory is 1.
     */
    private List<AreaInfo> categoryResultOKList = new ArrayList<>();

    //发布者身份 1、CBO 2、MAH
    private List<KVInfo> statusTypeList = new ArrayList<>();
    /**
     * Draft publisher identities picked in the drawer's identity grid.
     */
    private List<KVInfo> statusType = new ArrayList<>();
    /**
     * Committed publisher identities. When it is empty, getPageData sends an empty
     * publisherIdentityIds array.
     */
    private List<KVInfo> statusTypeOk = new ArrayList<>();

    /**
     * Sets up the screen. The content view must be set before any findViewById or aq lookup below.
     * The option fetches start here, and a drawer opened before a response arrives builds from the
     * empty lists that the fields start with.
     */
    @Override
    public void init() {
        setContentView(R.layout.activity_find_servcice);
        setTitleValue("需求中心");

        // Product id handed in by the caller. It is sent unchanged as productId on every page
        // request.
        productId = (Integer) getIntentFrom("int");

        // Measured once for the indicator bounds. On a 1080 px wide screen where dip2px turns 150
        // dp into 450 px, the left bound comes out as 630 px.
        width = DensityUtil.getWindowWidth((Activity) mContext);

        // All four headers route to onClick, which tells them apart by view id.
        aq.id(R.id.la_menu1).clicked(this);
        aq.id(R.id.la_menu2).clicked(this);
        aq.id(R.id.la_menu3).clicked(this);
        aq.id(R.id.la_menu4).clicked(this);

        // Publisher identity options are built locally rather than fetched. Ids 1 and 2 are the
        // values that publisherIdentityIds carries.
        statusTypeList =  new ArrayList<>();
        statusTypeList.add(new KVInfo(1, "CBO"));
        statusTypeList.add(new KVInfo(2, "MAH"));

        //获取科室
        getDepartment();
        //产品规格 类型1
        getProductSpecs(1);
        //产品规格 类型2
        getProductSpecs(2);
        //产品属性 类型1
        getAttribute(1);
        //产品属性 类型2
        getAttribute(2);
        //分类标签
        getCategory();
        //获得所有服务类别
        getServiceTypes();

        recyclerView = findViewById(R.id.recycle_view);
        ptrlList = findViewById(R.id.ptrl_list);
        // Starts the first load. Every filter change later reuses autoRefresh to reload, and the
        // listener registered next is this activity's onRefresh, which resets page to 1.
        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);

        // A span count of 1 makes the grid a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(FindRequireActivity.this, 1));

        aq.id(R.id.et_search).getEditText().setHint("搜产品/药械上市许可持有人");
        aq.id(R.id.et_search).getEditText().setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action reloads. Other editor actions return false so
            // their default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //搜索功能
                delKeyboard(2);
                // The keyword is read only when search is pressed, so typing alone does not change
                // the query. An empty box sends an empty keyWords.
                searchKey = aq.id(R.id.et_search).getText().toString();
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });
    }

    /**
     * Each menu header except the filter one highlights itself and opens its picker. refreshView,
     * called from the popups' dismiss handlers and from the area picker, puts all four headers
     * back to the idle style.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.la_menu1) {
            aq.id(R.id.tv_menu1).textColorId(R.color.color_main);
            aq.id(R.id.img_menu1).image(R.mipmap.ic_arrow_up1);
            buildPopup1();

        } else if (v.getId() == R.id.la_menu2) {
            aq.id(R.id.tv_menu2).textColorId(R.color.color_main);
            aq.id(R.id.img_menu2).image(R.mipmap.ic_arrow_up1);
            // buildPopup must run before initData, because initData binds its adapter to
            // exTypeListView, which buildPopup creates.
            buildPopup();
            //数据源
            if (MyApplication.getInstance().serviceTypeList != null && !MyApplication.getInstance().serviceTypeList.isEmpty()) {
                // This assigns the cached list itself, not a copy, so the flag resets below also
                // change the MyApplication cache.
                serviceTypeList = MyApplication.getInstance().serviceTypeList;
                //初始化数据
                serviceTypeList.forEach((item) -> {
                    item.isChoose = false;
                    item.getChildren().forEach(child -> {
                        child.isChoose = false;
                        child.getChildren().forEach(child1 -> child1.isChoose = false);
                    });
                });
                //数据更新
                initData();
            } else {
                // With no cache yet the sheet opens empty. The fetch callback fills the list and
                // calls initData, because exTypeListView has just been set.
                getServiceTypes();
            }
        } else if (v.getId() == R.id.la_menu3) {
            aq.id(R.id.tv_menu3).textColorId(R.color.color_main);
            aq.id(R.id.img_menu3).image(R.mipmap.ic_arrow_up1);
            // getArea opens the picker only when the area cache is filled. Otherwise it starts a
            // fetch, and the picker appears on a later tap.
            getArea();
        } else if (v.getId() == R.id.la_menu4) {
            // The filter drawer opens without changing the header styling.
            buildPopup4();
        }
    }

    /**
     * Builds the sort dropdown under the first header. Colours and check marks are switched to the
     * second option only when menu1 is 2. For 1, the layout's own styling is left as it is.
     */
    private void buildPopup1() {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.listview_item3, null);
        TextView tvChoose1 = popupView.findViewById(R.id.tv_choose1);
        TextView tvChoose2 = popupView.findViewById(R.id.tv_choose2);
        ImageView imgChoose1 = popupView.findViewById(R.id.img_choose1);
        ImageView imgChoose2 = popupView.findViewById(R.id.img_choose2);

        if (menu1 > 1) {
            tvChoose1.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
            tvChoose2.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
            imgChoose1.setVisibility(View.GONE);
            imgChoose2.setVisibility(View.VISIBLE);
        }
        // Choosing either option stores the sort value, relabels the header, reloads and closes
        // the dropdown. The dismiss listener below then restores the header styling.
        tvChoose1.setOnClickListener(v -> {
            //综合排序
            menu1 = 1;
            aq.id(R.id.tv_menu1).text("综合排序");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });
        tvChoose2.setOnClickListener(v -> {
            //最新发布
            menu1 = 2;
            aq.id(R.id.tv_menu1).text("最新发布");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });

        // Focusable, with outside touch and a background drawable, so tapping outside or pressing
        // back closes it and fires the dismiss listener.
        popupWindow1 = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow1.setFocusable(true);
        popupWindow1.setOutsideTouchable(true);
        popupWindow1.setBackgroundDrawable(new BitmapDrawable());
        popupWindow1.showAsDropDown(aq.id(R.id.la_menu1).getView());

        // The window is dimmed while the dropdown is open and returned to full opacity on dismiss.
        backgroundAlpha(0.5f);
        popupWindow1.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            refreshView();
        });
    }

    /**
     * Builds the right-hand filter drawer. Every section is rebuilt from its committed list, so
     * picks made without confirming are dropped the next time it opens. The two product-category
     * buttons switch visible sections and set productCategory as soon as they are tapped, even if
     * the drawer is then closed without confirming. Which lists get committed is decided only by
     * the confirm button.
     */
    private void buildPopup4() {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.popup_choose_require, null);
        // Tapping the area outside the panel closes the drawer.
        popupView.findViewById(R.id.popup_goods_noview).setOnClickListener(v -> popupWindow.dismiss());

        //科室选择
        ExpandableListView exListView1 = popupView.findViewById(R.id.exlistview1);
        buildDepartment(exListView1);
        //产品规格
        LinearLayout laExListView2 = popupView.findViewById(R.id.la_exlistview2);
        LinearLayout laExListView3 = popupView.findViewById(R.id.la_exlistview3);
        LinearLayout laGridView1 = popupView.findViewById(R.id.la_MyGridView1);
        ExpandableListView exListView2 = popupView.findViewById(R.id.exlistview2);
        buildProductSpecsPopup(exListView2);
        //产品属性
        GridView gridView1 = popupView.findViewById(R.id.MyGridView1);
        buildAttributePopup(gridView1);
        //分类标签
        ExpandableListView exListView3 = popupView.findViewById(R.id.exlistview3);
        buildCategoryPopup(exListView3);

        LinearLayout laGridView2 = popupView.findViewById(R.id.la_MyGridView2);
        LinearLayout laGridView3 = popupView.findViewById(R.id.la_MyGridView3);
        GridView gridView2 = popupView.findViewById(R.id.MyGridView2);
        buildSpecs2Popup(gridView2);
        GridView gridView3 = popupView.findViewById(R.id.MyGridView3);
        buildAttribute2Popup(gridView3);

        GridView gridView7 = popupView.findViewById(R.id.MyGridView7);
        // The identity grid is filled from the fixed two-entry list built in init.
        buildGrid1(gridView7);

        //产品种类选项
        RoundTextView tvOption1 = popupView.findViewById(R.id.tv_1);
        RoundTextView tvOption2 = popupView.findViewById(R.id.tv_2);
        RoundViewDelegate option1Delegate = tvOption1.getDelegate();
        RoundViewDelegate option2Delegate = tvOption2.getDelegate();
        // Category 1 shows the specs tree, the attribute grid and the category tree, and hides the
        // two category-2 grids. tvOption2 does the opposite. Both write productCategory
        // immediately.
        tvOption1.setOnClickListener(v -> {
            exListView2.setVisibility(View.VISIBLE);
            gridView1.setVisibility(View.VISIBLE);
            exListView3.setVisibility(View.VISIBLE);
            laExListView2.setVisibility(View.VISIBLE);
            laGridView1.setVisibility(View.VISIBLE);
            laExListView3.setVisibility(View.VISIBLE);
            laGridView2.setVisibility(View.GONE);
            laGridView3.setVisibility(View.GONE);
            gridView2.setVisibility(View.GONE);
            gridView3.setVisibility(View.GONE);

            productCategory = 1;
            tvOption1.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
            option1Delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
            option1Delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));

            tvOption2.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            option2Delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            option2Delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
        });
        tvOption2.setOnClickListener(v -> {
            exListView2.setVisibility(View.GONE);
            gridView1.setVisibility(View.GONE);
            exListView3.setVisibility(View.GONE);
            laExListView2.setVisibility(View.GONE);
            laGridView1.setVisibility(View.GONE);
            laExListView3.setVisibility(View.GONE);
            laGridView2.setVisibility(View.VISIBLE);
            laGridView3.setVisibility(View.VISIBLE);
            gridView2.setVisibility(View.VISIBLE);
            gridView3.setVisibility(View.VISIBLE);

            productCategory = 2;
            tvOption2.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
            option2Delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
            option2Delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));

            tvOption1.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            option1Delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            option1Delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
        });

        //产品种类选择加载
        if (productCategory == 0){
            exListView2.setVisibility(View.GONE);
            gridView1.setVisibility(View.GONE);
            exListView3.setVisibility(View.GONE);
            laExListView2.setVisibility(View.GONE);
            laGridView1.setVisibility(View.GONE);
            laExListView3.setVisibility(View.GONE);
            laGridView2.setVisibility(View.GONE);
            laGridView3.setVisibility(View.GONE);
            gridView2.setVisibility(View.GONE);
            gridView3.setVisibility(View.GONE);
        }else {
            if (productCategory == 1){
                exListView2.setVisibility(View.VISIBLE);
                gridView1.setVisibility(View.VISIBLE);
                exListView3.setVisibility(View.VISIBLE);
                laExListView2.setVisibility(View.VISIBLE);
                laGridView1.setVisibility(View.VISIBLE);
                laExListView3.setVisibility(View.VISIBLE);
                laGridView2.setVisibility(View.GONE);
                laGridView3.setVisibility(View.GONE);
                gridView2.setVisibility(View.GONE);
                gridView3.setVisibility(View.GONE);

                tvOption1.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                option1Delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                option1Delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));

                tvOption2.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                option2Delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                option2Delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
            }else {
                exListView2.setVisibility(View.GONE);
                gridView1.setVisibility(View.GONE);
                exListView3.setVisibility(View.GONE);
                laExListView2.setVisibility(View.GONE);
                laGridView1.setVisibility(View.GONE);
                laExListView3.setVisibility(View.GONE);
                laGridView2.setVisibility(View.VISIBLE);
                laGridView3.setVisibility(View.VISIBLE);
                gridView2.setVisibility(View.VISIBLE);
                gridView3.setVisibility(View.VISIBLE);

                tvOption2.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                option2Delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                option2Delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));


                tvOption1.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                option1Delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                option1Delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
            }
        }

        //重置
        TextView resetText = popupView.findViewById(R.id.filter_reset);
        //确定
        TextView sureText = popupView.findViewById(R.id.filter_sure);

        // Confirm moves drafts into committed fields by reference, so each pair points at the same
        // list until the next build replaces the draft with a copy. Lists for the category not in
        // use are emptied. For example, confirming with category 2 clears the committed category-1
        // specs, categories and attributes. With category 0 the product lists keep their earlier
        // values, but getPageData sends them only for 1 or 2.
        sureText.setOnClickListener(v -> {

            departmentResultOKList = departmentResultList;

            statusTypeOk = statusType;

            if (productCategory == 1){
                specsResultOKList = specsResultList;
                categoryResultOKList = categoryResultList;
                attributeResultOKList = attributeResultList;
                attribute2ResultOKList =  new ArrayList<>();
                specs2ResultOKList =  new ArrayList<>();
            }

            if (productCategory == 2){
                attribute2ResultOKList = attribute2ResultList;
                specs2ResultOKList = specs2ResultList;
                specsResultOKList =  new ArrayList<>();
                categoryResultOKList =  new ArrayList<>();
                attributeResultOKList =  new ArrayList<>();
            }

            ptrlList.autoRefresh();
            popupWindow.dismiss();
        });
        // Reset clears the committed lists right away, without waiting for confirm, and rebuilds
        // each section so every flag is cleared. The drafts are set to new empty lists last, after
        // the builders have already copied the empty committed lists into them. No reload starts
        // here, so the result list shows the reset only on the next refresh.
        resetText.setOnClickListener(v -> {

            productCategory = 0;

            tvOption1.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            option1Delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            option1Delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));

            tvOption2.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            option2Delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            option2Delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));

            exListView2.setVisibility(View.GONE);
            gridView1.setVisibility(View.GONE);
            exListView3.setVisibility(View.GONE);
            laExListView2.setVisibility(View.GONE);
            laGridView1.setVisibility(View.GONE);
            laExListView3.setVisibility(View.GONE);
            laGridView2.setVisibility(View.GONE);
            laGridView3.setVisibility(View.GONE);
            gridView2.setVisibility(View.GONE);
            gridView3.setVisibility(View.GONE);

            //初始化数据
            departmentResultOKList =  new ArrayList<>();
            buildDepartment(exListView1);

            //初始化数据
            specsResultOKList =  new ArrayList<>();
            buildProductSpecsPopup(exListView2);

            //初始化数据
            specs2ResultOKList =  new ArrayList<>();
            buildSpecs2Popup(gridView2);

            //初始化数据
            attributeResultOKList =  new ArrayList<>();
            buildAttributePopup(gridView1);

            //初始化数据
            attribute2ResultOKList =  new ArrayList<>();
            buildAttribute2Popup(gridView3);

            //初始化数据
            categoryResultOKList =  new ArrayList<>();
            buildCategoryPopup(exListView3);

            statusTypeOk = new ArrayList<>();
            buildGrid1(gridView7);

            //List初始化
            departmentResultList =  new ArrayList<>();
            statusType = new ArrayList<>();
            specsResultList =  new ArrayList<>();
            specs2ResultList =  new ArrayList<>();
            attributeResultList =  new ArrayList<>();
            attribute2ResultList =  new ArrayList<>();
            categoryResultList =  new ArrayList<>();
        });

        // The drawer is full width with content height and slides in from the right edge. Its
        // dismiss handler undims the window and restores the headers.
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimRight);
        popupWindow.showAtLocation(popupView, Gravity.RIGHT, 0, 0);
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1.0f);
            refreshView();
        });
    }

    /**
     * 科室
     * @param exListView1
     */
    private void buildDepartment(ExpandableListView exListView1) {
        //初始化数据
        departmentList.forEach(item -> {
            // Flags on both levels are cleared before re-marking, so a department unticked without
            // confirming shows as unticked again.
            item.isChoose = false;
            item.getChildren().stream().filter(child -> child.isChoose).forEach(child -> child.isChoose = false);
        });

        // With an empty committed list, all flags stay cleared and the draft list starts
        // empty.
        if (!departmentResultOKList.isEmpty()) {
            departmentList.forEach(item -> {
                // Options are matched to committed entries by id with equals. If the committed
                // list holds id 7, the child with id 7 is ticked, and its parent is ticked only if
                // the parent's own id is also committed.
                List<AreaInfo> it = departmentResultOKList.stream().filter(c -> c.id.equals(item.id)).collect(Collectors.toList());
                if (it.size() > 0) {
                    item.isChoose = true;
                }
                item.getChildren().stream().filter(child -> {
                    List<AreaInfo> it1 = departmentResultOKList.stream().filter(c -> c.id.equals(child.id)).collect(Collectors.toList());
                    return it1.size() > 0;
                }).forEach(child -> child.isChoose = true);
            });
            // departmentResultList now starts as a copy of departmentResultOKList.
            departmentResultList = new ArrayList<>(departmentResultOKList);
        } else {
            departmentResultList = new ArrayList<>();
        }
        // A new adapter is made on each build and is given departmentList itself, so flag changes
        // on those objects appear after notifyDataSetChanged.
        MyExpandableListAdapter5 adapter = new MyExpandableListAdapter5(mContext);
        adapter.setData(departmentList);
        exListView1.setAdapter(adapter);
        exListView1.setIndicatorBounds(width - DensityUtil.dip2px(mContext, 150), 0);
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void secondCallBack(int parentPosition, int position) {
                // Only second-level rows are selectable here. The first-level and third-level
                // callbacks do nothing.
                AreaInfo serviceTypeInfo = departmentList.get(parentPosition);
                AreaInfo serviceTypeInfo1 = serviceTypeInfo.getChildren().get(position);
                if (serviceTypeInfo1.isChoose) {
                    serviceTypeInfo1.isChoose = false;
                    // Removal filters by id into a new list instead of removing the object, so an
                    // entry with an equal id that came from the committed copy is dropped too.
                    departmentResultList = departmentResultList.stream().filter(item -> !item.id.equals(serviceTypeInfo1.id)).collect(Collectors.toList());
                } else {
                    serviceTypeInfo1.isChoose = true;
                    departmentResultList.add(serviceTypeInfo1);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void parentCallBack(int position) {

            }

            @Override
            public void thirdCallBack(int parentPosition, int position, int childPosition) {

            }
        });
    }

    /**
     * 产品规格（种类1）
     *
     * @param exListView2
     */
    private void buildProductSpecsPopup(ExpandableListView exListView2) {
        //初始化数据
        specsList.forEach(item -> {
            item.isChoose = false;
            item.getChildren().stream().filter(child -> child.isChoose).forEach(child -> child.isChoose = false);
        });

        // Uses the same marking as the department tree. Unlike that builder, the draft below is
        // copied from the committed list even when the committed list is empty.
        if (!specsResultOKList.isEmpty()) {
            specsList.forEach(item -> {
                List<ProductSpecsInfo> it = specsResultOKList.stream().filter(c -> c.id.equals(item.id)).collect(Collectors.toList());
                if (it.size() > 0) {
                    item.isChoose = true;
                }
                item.getChildren().stream().filter(child -> {
                    List<ProductSpecsInfo> it1 = specsResultOKList.stream().filter(c -> c.id.equals(child.id)).collect(Collectors.toList());
                    return it1.size() > 0;
                }).forEach(child -> child.isChoose = true);
            });
        }
        specsResultList = new ArrayList<>(specsResultOKList);
        MyExpandableListAdapter6 adapter = new MyExpandableListAdapter6(mContext);
        adapter.setData(specsList);
        exListView2.setAdapter(adapter);
        exListView2.setIndicatorBounds(width - DensityUtil.dip2px(mContext, 150), 0);
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void secondCallBack(int parentPosition, int position) {
                ProductSpecsInfo serviceTypeInfo = specsList.get(parentPosition);
                ProductSpecsInfo serviceTypeInfo1 = serviceTypeInfo.getChildren().get(position);
                if (serviceTypeInfo1.isChoose) {
                    serviceTypeInfo1.isChoose = false;
                    // Here removal uses List.remove, which matches by equals and takes out the
                    // first equal entry rather than filtering by id.
                    specsResultList.remove(serviceTypeInfo1);
                } else {
                    serviceTypeInfo1.isChoose = true;
                    specsResultList.add(serviceTypeInfo1);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void parentCallBack(int position) {

            }

            @Override
            public void thirdCallBack(int parentPosition, int position, int childPosition) {

            }
        });
    }

    /**
     * 产品属性（种类1）
     *
     * @param gridView
     */
    private void buildAttributePopup(GridView gridView) {

        // A flat list, so only the top-level flags are reset and re-marked from the committed ids.
        attributeList.forEach(item -> item.isChoose = false);

        if (!attributeResultOKList.isEmpty()) {
            attributeList.forEach(item -> {
                List<AttributeInfo> list1 = attributeResultOKList.stream().filter(c -> c.id.equals(item.id)).collect(Collectors.toList());
                if (list1.size() > 0) {
                    item.isChoose = true;
                }
            });
        }
        attributeResultList = new ArrayList<>(attributeResultOKList);
        // The grid adapter gets attributeList itself, and each row's look is chosen from its
        // isChoose flag whenever it is drawn.
        gridView.setAdapter(new BaseListAdapter<AttributeInfo>(mContext, attributeList, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<AttributeInfo> list, AttributeInfo item) {
                RoundTextView tvChild = holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, item.name);
                RoundViewDelegate delegate = tvChild.getDelegate();
                if (item.isChoose) {
                    tvChild.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    tvChild.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                // Toggles the item at this row, adds it to the draft or filters it out by id, then
                // redraws the grid through the adapter's notityAdapter.
                tvChild.setOnClickListener(v -> {
                    if (attributeList.get(position).isChoose) {
                        attributeList.get(position).isChoose = false;
                        attributeResultList = attributeResultList.stream().filter(info -> !info.id.equals(attributeList.get(position).id)).collect(Collectors.toList());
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
     * 分类标签
     *
     * @param exListView3
     */
    private void buildCategoryPopup(ExpandableListView exListView3) {
        //初始化数据
        categoryList.forEach(item -> {
            item.isChoose = false;
            item.getChildren().stream().filter(child -> child.isChoose).forEach(child -> child.isChoose = false);
        });

        // Same two-level marking as departments, driven by the committed categories.
        if (!categoryResultOKList.isEmpty()) {
            categoryList.forEach(item -> {
                List<AreaInfo> it = categoryResultOKList.stream().filter(c -> c.id.equals(item.id)).collect(Collectors.toList());
                if (it.size() > 0) {
                    item.isChoose = true;
                }
                item.getChildren().stream().filter(child -> {
                    List<AreaInfo> it1 = categoryResultOKList.stream().filter(c -> c.id.equals(child.id)).collect(Collectors.toList());
                    return it1.size() > 0;
                }).forEach(child -> child.isChoose = true);
            });
        }
        categoryResultList = new ArrayList<>(categoryResultOKList);
        MyExpandableListAdapter5 adapter = new MyExpandableListAdapter5(mContext);
        adapter.setData(categoryList);
        exListView3.setAdapter(adapter);
        exListView3.setIndicatorBounds(width - DensityUtil.dip2px(mContext, 150), 0);
        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void secondCallBack(int parentPosition, int position) {
                AreaInfo serviceTypeInfo = categoryList.get(parentPosition);
                AreaInfo serviceTypeInfo1 = serviceTypeInfo.getChildren().get(position);
                if (serviceTypeInfo1.isChoose) {
                    serviceTypeInfo1.isChoose = false;
                    // Deselecting filters the draft by id, as the department tree does.
                    categoryResultList = categoryResultList.stream().filter(item -> !item.id.equals(serviceTypeInfo1.id)).collect(Collectors.toList());
                } else {
                    serviceTypeInfo1.isChoose = true;
                    categoryResultList.add(serviceTypeInfo1);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void parentCallBack(int position) {

            }

            @Override
            public void thirdCallBack(int parentPosition, int position, int childPosition) {

            }
        });
    }

    /**
     * 产品规格（种类2）
     *
     * @param gridView2
     */
    private void buildSpecs2Popup(GridView gridView2) {

        // Only top-level flags exist in this flat grid, so only they are reset before re-marking.
        specs2List.forEach(item -> item.isChoose = false);

        if (!specs2ResultOKList.isEmpty()) {
            specs2List.forEach(item -> {
                List<ProductSpecsInfo> list1 = specs2ResultOKList.stream().filter(c -> c.id.equals(item.id)).collect(Collectors.toList());
                if (list1.size() > 0) {
                    item.isChoose = true;
                }
            });
        }
        specs2ResultList = new ArrayList<>(specs2ResultOKList);

        BaseListAdapter adapter = new BaseListAdapter<ProductSpecsInfo>(mContext, specs2List, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<ProductSpecsInfo> list, ProductSpecsInfo item) {
                RoundTextView tvChild = holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, item.name);
                RoundViewDelegate delegate = tvChild.getDelegate();
                if (item.isChoose) {
                    tvChild.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    tvChild.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                // The text view has its own click listener, and the grid's item click listener
                // below makes the same toggle. Both paths update the draft and redraw.
                tvChild.setOnClickListener(v -> {
                    if (specs2List.get(position).isChoose) {
                        specs2List.get(position).isChoose = false;
                        specs2ResultList = specs2ResultList.stream().filter(info -> !info.id.equals(specs2List.get(position).id)).collect(Collectors.toList());
                    } else {
                        specs2List.get(position).isChoose = true;
                        specs2ResultList.add(specs2List.get(position));
                    }

                    notityAdapter(specs2List);
                });
            }
        };

        gridView2.setAdapter(adapter);
        // Mirrors the text view's listener: it toggles the flag, updates the draft by id and
        // redraws.
        gridView2.setOnItemClickListener((parent, view1, position, id) -> {
            if (specs2List.get(position).isChoose) {
                specs2List.get(position).isChoose = false;
                specs2ResultList = specs2ResultList.stream().filter(info -> !info.id.equals(specs2List.get(position).id)).collect(Collectors.toList());
            } else {
                specs2List.get(position).isChoose = true;
                specs2ResultList.add(specs2List.get(position));
            }

            adapter.notityAdapter(specs2List);
        });
    }

    /**
     * 产品属性（种类2）
     *
     * @param gridView3
     */
    private void buildAttribute2Popup(GridView gridView3) {

        // Flat grid again: top-level flags are reset, then re-marked from the committed ids.
        attribute2List.forEach(item -> item.isChoose = false);

        if (!attribute2ResultOKList.isEmpty()) {
            attribute2List.forEach(item -> {
                List<AttributeInfo> list1 = attribute2ResultOKList.stream().filter(c -> c.id.equals(item.id)).collect(Collectors.toList());
                if (list1.size() > 0) {
                    item.isChoose = true;
                }
            });
        }
        attribute2ResultList = new ArrayList<>(attribute2ResultOKList);

        BaseListAdapter adapter = new BaseListAdapter<AttributeInfo>(mContext, attribute2List, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<AttributeInfo> list, AttributeInfo item) {
                RoundTextView tvChild = holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, item.name);
                RoundViewDelegate delegate = tvChild.getDelegate();
                if (item.isChoose) {
                    tvChild.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    tvChild.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                // Toggles the attribute at this row and updates the category-2 draft by id.
                tvChild.setOnClickListener(v -> {
                    if (attribute2List.get(position).isChoose) {
                        attribute2List.get(position).isChoose = false;
                        attribute2ResultList = attribute2ResultList.stream().filter(info -> !info.id.equals(attribute2List.get(position).id)).collect(Collectors.toList());
                    } else {
                        attribute2List.get(position).isChoose = true;
                        attribute2ResultList.add(attribute2List.get(position));
                    }

                    notityAdapter(attribute2List);
                });
            }
        };

        gridView3.setAdapter(adapter);
        // Same toggle as the text view's listener, reached through the grid's item click.
        gridView3.setOnItemClickListener((parent, view1, position, id) -> {
            if (attribute2List.get(position).isChoose) {
                attribute2List.get(position).isChoose = false;
                attribute2ResultList = attribute2ResultList.stream().filter(info -> !info.id.equals(attribute2List.get(position).id)).collect(Collectors.toList());
            } else {
                attribute2List.get(position).isChoose = true;
                attribute2ResultList.add(attribute2List.get(position));
            }

            adapter.notityAdapter(attribute2List);
        });
    }

    /**
     * 发布者身份
     *
     * @param gridView7
     */
    private void buildGrid1(GridView gridView7) {

        // statusTypeList is assigned only in init, so this grid offers the same two identities
        // every time.
        statusTypeList.forEach(item -> item.isChoose = false);

        if (!statusTypeOk.isEmpty()) {
            statusTypeList.forEach(item -> {
                List<KVInfo> list1 = statusTypeOk.stream().filter(c -> c.id.equals(item.id)).collect(Collectors.toList());
                if (list1.size() > 0) {
                    item.isChoose = true;
                }
            });
        }
        // The draft starts as a copy of the committed identities, so unconfirmed taps do not reach
        // the request.
        statusType = new ArrayList<>(statusTypeOk);

        gridView7.setAdapter(new BaseListAdapter<KVInfo>(mContext, statusTypeList, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<KVInfo> list, KVInfo item) {
                RoundTextView tvChild = holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, item.name);
                RoundViewDelegate delegate = tvChild.getDelegate();
                if (item.isChoose) {
                    tvChild.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    tvChild.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                // Toggles the identity at this row, filters the draft by id on deselect, and
                // redraws.
                tvChild.setOnClickListener(v -> {
                    if (statusTypeList.get(position).isChoose) {
                        statusTypeList.get(position).isChoose = false;
                        statusType = statusType.stream().filter(info -> !info.id.equals(statusTypeList.get(position).id)).collect(Collectors.toList());
                    } else {
                        statusTypeList.get(position).isChoose = true;
                        statusType.add(statusTypeList.get(position));
                    }

                    notityAdapter(statusTypeList);
                });
            }
        });

    }

    /**
     * Puts all four menu headers back to the idle arrow and gray text. The popups' dismiss
     * handlers and the area picker's callbacks call it.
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
     * Fetches the area tree and only caches it on MyApplication. It does not open the picker, so
     * the user has to tap the area header again.
     */
    private void getAreaTree() {
        showProgressDialog();
        HashMap<String, Object> param = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                // A null object means no JSON came back and shows the generic network message. A
                // null parse result returns without any message.
                if (object != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(object));
                    if (null == baseJSonResult) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        // Cached app-wide, so later visits to this screen reuse it without another
                        // request.
                        MyApplication.getInstance().areaInfoList = (List<AreaInfo>) baseJSonResult.getData();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.area_tree, param, cb);
    }

    private void getArea() {
        if (MyApplication.getInstance().areaInfoList != null &&
                !MyApplication.getInstance().areaInfoList.isEmpty()) {
            // A fresh option list is built on every open so the synthetic entry is added only
            // once.
            areaInfoList = new ArrayList<>();
            AreaInfo areaInfo = new AreaInfo();
            areaInfo.id = 0;
            areaInfo.name = "全部";
            List<AreaInfo> childList = new ArrayList<>();
            childList.add(areaInfo);
            // The 全部 entry is its own only child, so the two-column picker shows 全部 in both
            // columns, and choosing it sets areaId back to 0.
            areaInfo.children = childList;
            areaInfoList.add(areaInfo);
            // Cached areas follow the synthetic entry, so cached index i becomes picker index i +
            // 1.
            areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
            buildArea();
        } else {
            getAreaTree();
        }
    }

    private void buildArea() {
        // list1 feeds the first picker column and list2, in the same order, the second. Choosing
        // index 2 in the first column and 0 in the second reads
        // areaInfoList.get(2).getChildren().get(0).
        List<String> list1 = areaInfoList.stream().map(info -> info.name).collect(Collectors.toList());
        List<List<String>> list2 = areaInfoList.stream().map(info -> info.getChildren().stream().map(c -> c.name).collect(Collectors.toList())).collect(Collectors.toList());
        SingleOptionsPicker optionsPickerView = new SingleOptionsPicker(this, 0, 0, list1, list2,
                (options1, option2, options3, v) -> {
                    // Only the second-level area's name and id are used. The first-level choice
                    // only decides which child list applies.
                    aq.id(R.id.tv_menu3).text(areaInfoList.get(options1).getChildren().get(option2).name);
                    areaId = areaInfoList.get(options1).getChildren().get(option2).id;
                    refreshView();
                    ptrlList.autoRefresh();
                }, this::refreshView);
        optionsPickerView.show();
    }

    /**
     * 获得所有服务类别
     */
    private void getServiceTypes() {
        // Fetches the service type tree, caches it on MyApplication, and, once the popup has been
        // built, applies the committed selection through initData.
        showProgressDialog();
        HashMap<String, Object> param = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, StringUtils.toString(object));
                    if (null == baseJSonResult) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) baseJSonResult.getData();
                        // The field points at the cached list itself, so later flag changes also
                        // land in the cache.
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                        // When the fetch comes from init the sheet has not been built yet, so the
                        // tree is only cached.
                        if (exTypeListView != null) {
                            initData();
                        }
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_type, param, cb);
    }

    /**
     * Builds the bottom sheet for service types at 4/5 of the window height, for example 1600 px
     * on a 2000 px tall window. Confirm commits the draft and reloads, and cancel drops it. In
     * both cases the tree's flags stay as they are until onClick clears them on the next open.
     */
    private void buildPopup() {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        exTypeListView = popupView.findViewById(R.id.exlistview);
        /**取消设置*/
        TextView cancelView = popupView.findViewById(R.id.btn_cancel);
        /**确定设置*/
        TextView sureView = popupView.findViewById(R.id.btn_ok);
        sureView.setOnClickListener(v -> {

            // A fresh committed list is built from the draft, so later edits to a draft cannot
            // change it. The draft is replaced only after the copy is made.
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);
            resultList = new ArrayList<>();
            ptrlList.autoRefresh();
            popupWindow.dismiss();
        });
        cancelView.setOnClickListener(v -> {
            // Cancelling discards only the draft picks, so resultOKList and the query stay as they
            // were. Closing by an outside tap skips this, but initData replaces the draft on the
            // next open anyway.
            resultList = new ArrayList<>();
            popupWindow.dismiss();
        });
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) * 4 / 5);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            refreshView();
        });
    }

    /**
     * Dims the whole activity window by setting its alpha: 0.5 while a popup is open, and 1 to
     * restore it.
     */
    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 数据更新
     */
    private void initData() {
        // With nothing committed, no flags are set here. On the onClick path every flag was
        // cleared just before this runs.
        if (!resultOKList.isEmpty()) {
            serviceTypeList.forEach(item -> {
                item.getChildren().forEach(infos -> {
                    // The peek marks every third-level child whose id is in resultOKList, and the
                    // number of matches decides the second-level flag. The peek only runs because
                    // collect ends the stream, so dropping collect would also drop the marking.
                    // Example: a second-level item with three children, two of them committed,
                    // gets two marked children and stays unchosen. With all three committed it
                    // becomes chosen. A second-level item with no children stays unchosen.
                    infos.isChoose = !infos.getChildren().isEmpty() && infos.getChildren().stream().filter(info -> {
                        List<ChildrenInfo> list2 = resultOKList.stream().filter(c -> c.id.equals(info.id)).collect(Collectors.toList());
                        return list2.size() > 0;
                    }).peek(info -> info.isChoose = true).collect(Collectors.toList()).size() == infos.getChildren().size();
                    // Every second-level item gets isFirst set, whether or not any of its children
                    // matched.
                    infos.isFirst = true;
                });
                // A first-level item is chosen only when every one of its second-level items is
                // chosen. With no second-level items, the match count 0 equals the size 0, so it
                // counts as chosen.
                item.isChoose = item.getChildren().stream().filter(infos -> infos.isChoose).collect(Collectors.toList()).size() == item.getChildren().size();
            });
        }
        // resultList starts as a copy of resultOKList.
        resultList = new ArrayList<>(resultOKList);
        // The adapter receives this activity, which implements ExpandableListClickListener. The
        // three callbacks below act on serviceTypeList and resultList.
        adapter = new MyExpandableListAdapter2(mContext, this);
        adapter.setData(serviceTypeList);
        exTypeListView.setAdapter(adapter);
        // With nothing committed the first group opens. Otherwise each group that holds a chosen
        // second- or third-level item opens, so picks only in group 3 open group 3 alone.
        if (resultOKList.isEmpty()) {
            exTypeListView.expandGroup(0);
        } else {
            // AtomicBoolean is used because the lambdas cannot assign a local boolean. It is reset
            // after each group so one group's picks do not open the next group.
            AtomicBoolean ab = new AtomicBoolean(false);
            for (int i = 0; i < serviceTypeList.size(); i++) {
                ChildrenInfo p = serviceTypeList.get(i);
                p.getChildren().forEach(item -> {
                    if (item.isChoose) {
                        ab.set(true);
                    }
                    item.getChildren().forEach(it -> {
                        if (it.isChoose) {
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

    /**
     * 一级菜单全选/取消
     *
     * @param groupPosition
     */
    @Override
    public void parentCallBack(int groupPosition) {
        // Toggles a whole first-level group. Second-level flags follow the group, and only
        // third-level items whose flag actually changes are added to or removed from the draft, so
        // nothing is added twice. A group of two rows with three items each, one already chosen,
        // adds five items when selected.
        ChildrenInfo serviceTypeInfo = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> list1 = serviceTypeInfo.getChildren();
        //切换选中状态
        if (serviceTypeInfo.isChoose) {
            serviceTypeInfo.isChoose = false;
            for (ChildrenInfo info1 : list1) {
                if (info1.isChoose) {
                    info1.isChoose = false;
                }
                List<ChildrenInfo> list2 = info1.getChildren();
                for (ChildrenInfo info2 : list2) {
                    if (info2.isChoose) {
                        info2.isChoose = false;
                        // List.remove matches with equals and takes out the first equal entry.
                        resultList.remove(info2);
                    }
                }
            }

        } else {
            serviceTypeInfo.isChoose = true;
            for (ChildrenInfo info1 : list1) {
                if (!info1.isChoose) {
                    info1.isChoose = true;
                }
                List<ChildrenInfo> list2 = info1.getChildren();
                for (ChildrenInfo info2 : list2) {
                    if (!info2.isChoose) {
                        info2.isChoose = true;
                        resultList.add(info2);
                    }
                }
            }

        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void secondCallBack(int groupPosition, int position) {
        // Toggles one second-level row and all of its third-level items. Deselecting also clears
        // the first-level flag. Selecting sets that flag only when every sibling row is now
        // chosen, for example when the last of three rows is picked.
        ChildrenInfo serviceTypeInfo = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> serviceTypeInfoList = serviceTypeInfo.getChildren();
        ChildrenInfo serviceTypeInfo1 = serviceTypeInfoList.get(position);
        List<ChildrenInfo> list1 = serviceTypeInfo1.getChildren();
        //切换选中状态
        if (serviceTypeInfo1.isChoose) {
            if (serviceTypeInfo.isChoose) {
                serviceTypeInfo.isChoose = false;
            }
            serviceTypeInfo1.isChoose = false;

            //取消当前二级下的全部三级项
            for (ChildrenInfo info1 : list1) {
                if (info1.isChoose) {
                    info1.isChoose = false;
                    resultList.remove(info1);
                }
            }
        } else {
            serviceTypeInfo1.isChoose = true;

            //全选当前二级下的三级项
            for (ChildrenInfo info1 : list1) {
                if (!info1.isChoose) {
                    info1.isChoose = true;
                    resultList.add(info1);
                }
            }
            // Counts chosen sibling rows, including the one just selected, to decide the group
            // flag.
            List<ChildrenInfo> list2 = serviceTypeInfoList.stream().filter(item -> item.isChoose).collect(Collectors.toList());
            if (list2.size() == serviceTypeInfoList.size()) {
                serviceTypeInfo.isChoose = true;
            }
        }

        serviceTypeInfo1.isFirst = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void thirdCallBack(int groupPosition, int position, int positionChild) {
        // Toggles one third-level item. Deselecting clears both parents. Selecting marks the
        // second-level parent when all its items are chosen, and then the first-level parent when
        // all of that group's rows are chosen.
        ChildrenInfo serviceTypeInfo = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> serviceTypeInfoList = serviceTypeInfo.getChildren();
        ChildrenInfo serviceTypeInfo1 = serviceTypeInfoList.get(position);
        List<ChildrenInfo> list1 = serviceTypeInfo1.getChildren();
        ChildrenInfo serviceTypeInfo2 = list1.get(positionChild);

        //切换选中状态
        if (serviceTypeInfo2.isChoose) {
            if (serviceTypeInfo.isChoose) {
                serviceTypeInfo.isChoose = false;
                // The adapter is redrawn here only when a first-level flag changes. Other toggles
                // in this callback call no notify method.
                adapter.notifyDataSetChanged();
            }
            if (serviceTypeInfo1.isChoose) {
                serviceTypeInfo1.isChoose = false;
            }

            serviceTypeInfo2.isChoose = false;
            resultList.remove(serviceTypeInfo2);
        } else {
            serviceTypeInfo2.isChoose = true;
            resultList.add(serviceTypeInfo2);

            // With three items in the row and two already chosen, picking the third makes the
            // count 3 and marks the row.
            List<ChildrenInfo> list2 = list1.stream().filter(item -> item.isChoose).collect(Collectors.toList());
            if (list2.size() == list1.size()) {
                serviceTypeInfo1.isChoose = true;
                List<ChildrenInfo> list3 = serviceTypeInfoList.stream().filter(item -> item.isChoose).collect(Collectors.toList());
                if (list3.size() == serviceTypeInfoList.size()) {
                    serviceTypeInfo.isChoose = true;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 获取科室
     */
    private void getDepartment() {
        // Shows no progress dialog. On failure a message is shown and departmentList keeps its
        // previous value, which starts as an empty list, so the drawer would show no departments.
        HashMap<String, Object> param = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (object != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(object));
                    if (null == baseJSonResult) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        // Replaces the field, so the new list appears the next time
                        // buildDepartment runs. An adapter that is already open keeps the list it
                        // was given.
                        departmentList = (List<AreaInfo>) baseJSonResult.getData();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.hospital_department, param, cb);
    }

    /**
     * 获取产品规格
     */
    private void getProductSpecs(int productType) {
        Map<String, Object> param = new HashMap<>();
        // productType selects which option set the server returns. The two calls from init run
        // independently, and each callback uses its own captured productType to choose the field.
        param.put("productType", productType);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (object != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ProductSpecsInfo>>() {
                    }, StringUtils.toString(object));
                    if (null == baseJSonResult) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        // Any type other than 1 fills specs2List.
                        if (productType == 1) {
                            specsList = (List<ProductSpecsInfo>) baseJSonResult.getData();
                        } else {
                            specs2List = (List<ProductSpecsInfo>) baseJSonResult.getData();
                        }
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.product_specs, param, cb);
    }

    /**
     * 获取产品属性
     */
    private void getAttribute(int productType) {
        Map<String, Object> param = new HashMap<>();
        // Same request shape as the spec fetch, sent to the attribute endpoint.
        param.put("productType", productType);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (object != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AttributeInfo>>() {
                    }, StringUtils.toString(object));
                    if (null == baseJSonResult) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        // Type 1 fills attributeList and any other type fills attribute2List.
                        if (productType == 1) {
                            attributeList = (List<AttributeInfo>) baseJSonResult.getData();
                        } else {
                            attribute2List = (List<AttributeInfo>) baseJSonResult.getData();
                        }
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.product_attribute, param, cb);
    }

    /**
     * 药械分类
     */
    private void getCategory() {
        // Runs without a progress dialog. The result replaces categoryList for the next drawer
        // build.
        HashMap<String, Object> param = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (object != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(object));
                    if (null == baseJSonResult) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        categoryList = (List<AreaInfo>) baseJSonResult.getData();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.medicine_category, param, cb);
    }

    /**
     * 获取需求列表
     */
    private void getPageData() {
        // Builds the query only from committed state, so draft picks in an open popup never reach
        // the request. Results come ten per page.
        Map param = new HashMap<>();
        param.put("pageNum", page);
        param.put("numPerPage", 10);

        param.put("keyWords", searchKey);

        param.put("sortValue", menu1);

        //地区、商品、产品种类
        param.put("areaId", areaId);
        param.put("productId", productId);
        param.put("productCategory", productCategory);
        //服务类别
        param.put("serviceItemIds", resultOKList.stream().map(info -> info.id).collect(Collectors.toList()));
        //科室
        param.put("hospitalDepartmentIds", departmentResultOKList.stream().map(info -> info.id).collect(Collectors.toList()));
        // productCategory decides the product filters. 1 sends specs, attributes and medicine
        // categories; 2 sends specs and attributes from the category-2 lists; 0 sends none of
        // these keys.
        if (productCategory == 1){
            //产品规格、属性、分类
            param.put("specsIds", specsResultOKList.stream().map(info -> info.id).collect(Collectors.toList()));
            param.put("productAttributeIds", attributeResultOKList.stream().map(info -> info.id).collect(Collectors.toList()));
            param.put("medicineCategoryIds", categoryResultOKList.stream().map(info -> info.id).collect(Collectors.toList()));
        }else if(productCategory == 2){
            //产品规格、属性
            param.put("specsIds", specs2ResultOKList.stream().map(info -> info.id).collect(Collectors.toList()));
            param.put("productAttributeIds", attribute2ResultOKList.stream().map(info -> info.id).collect(Collectors.toList()));
        }

        // Both branches send a list, so publisherIdentityIds is always present and is empty when
        // no identity is committed.
        if(statusTypeOk.isEmpty()){
            param.put("publisherIdentityIds", new ArrayList<>());
        }else{
            param.put("publisherIdentityIds", statusTypeOk.stream().map(info -> info.id).collect(Collectors.toList()));
        }

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Both spinners stop before anything else, so a failed or empty response does not
                // leave the layout refreshing.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (object != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<RequireInterestInfo>>() {
                    }, StringUtils.toString(object));
                    if (null == baseJSonResult) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        List<RequireInterestInfo> list1 = (List<RequireInterestInfo>) baseJSonResult.getData();
                        // Page 1 replaces the list and builds a new adapter with its click
                        // handler. Later pages are appended to the existing adapter.
                        if (page == 1) {
                            requireInfoList = list1;
                            rBaseAdapter = new RBaseAdapter<RequireInterestInfo>(R.layout.item_require_interest, requireInfoList) {
                                @Override
                                protected void convert(com.chad.library.adapter.base.viewholder.BaseViewHolder helper, RequireInterestInfo item) {
                                    //图片显示
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow(((ImageView) helper.getView(R.id.img_item_interest)), item.coverImage);
                                    //标题
                                    helper.setText(R.id.tv_item_title, item.productName);
                                    //产品属性
                                    if (item.productAttributeNames != null && item.productAttributeNames.size() > 0) {
                                        // Up to two attribute names show, and a third label shows
                                        // ··· when there are more than two. [A, B, C, D] shows A,
                                        // B and ···, while [A] shows A alone.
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
                                        } else {
                                            helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                        }
                                    } else {
                                        helper.getView(R.id.tv_item_medicine1).setVisibility(View.GONE);
                                        helper.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                        helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                    }

                                    //服务类别
                                    if (item.serviceCategoryNames != null && item.serviceCategoryNames.size() > 0) {
                                        // Only the first service category is shown, with ··· added
                                        // whenever there are more. [X, Y] shows X and ···.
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
                                    //生产厂家
                                    helper.setText(R.id.tv_item_name, item.manufactor);
                                    //店铺名称
                                    helper.setText(R.id.tv_item_manufactor, item.shopName);
                                    //发布时间
                                    helper.setText(R.id.tv_item_date, item.releaseTime + "发布");
                                    // String.valueOf passes the count as text. An int passed to a
                                    // text setter is commonly read as a string resource id.
                                    helper.setText(R.id.tv_count, String.valueOf(item.browseQuantity));
                                }
                            };
                            // The click reads requireInfoList by position and opens the detail
                            // screen with that requirement's id.
                            rBaseAdapter.setOnItemClickListener((rBaseAdapter, view, position) -> {
                                RequireInterestInfo requireInfo = requireInfoList.get(position);
                                //需求详情界面
                                IntentManager.getInstance().setIntentTo(mContext, RequireListDetailActivity.class, requireInfo.requirementId);
                            });
                            setAdapter(recyclerView, rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(list1);
                        }
                        // A page shorter than 10 ends paging. 23 results arrive as 10, 10 and 3,
                        // and the third page turns load-more off. A full last page leaves
                        // load-more on, so one more request returns an empty page.
                        if (list1.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                    // Only a missing response rolls page back, so the next load-more asks for the
                    // same page again. A server-side failure keeps the advanced page number.
                    if (page > 1) {
                        page--;
                    }
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.require_list, param, cb);
    }

    /**
     * Restarts from the first page. getPageData's page-1 branch then replaces the list and the
     * adapter.
     */
    @Override
    public void onRefresh() {
        page = 1;
        getPageData();
    }

    /**
     * Advances the page before requesting, so getPageData sends the new page number.
     */
    @Override
    public void onLoadMore() {
        page++;
        getPageData();
    }
}
