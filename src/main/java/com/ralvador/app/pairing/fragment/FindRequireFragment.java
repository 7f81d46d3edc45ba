/*
 * Drives a searchable, filterable and paged list of requirement entries under four header menus:
 * sort order, a service-type tree, an area picker and a filter drawer. Each confirmed choice ends
 * in ptrlList.autoRefresh, which leads through onRefresh to getPageData. The drawer filters each
 * keep three lists: the options fetched once in onCreateView, a working selection edited while the
 * drawer is open, and an applied selection that only the confirm button writes and getPageData
 * reads. The service-type tree follows the same working/applied split through resultList and
 * resultOKList. Opening a popup re-marks the isChoose flags on the shared option objects from the
 * applied lists, so edits that were not confirmed are dropped on the next open.
 */
package com.ralvador.app.pairing.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import com.ralvador.app.pairing.activity.RequireListDetailActivity;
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
import com.ralvador.app.pairing.bean.KVInfo;
import com.ralvador.app.pairing.bean.ProductSpecsInfo;
import com.ralvador.app.pairing.bean.RequireInterestInfo;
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
 * Serves as the click listener for the header menus and as the ExpandableListClickListener for the
 * service-type tree built in buildPopup. It is also the pull-to-refresh listener that reloads or
 * pages the list.
 */
public class FindRequireFragment extends BaseFragment implements View.OnClickListener, ExpandableListClickListener, OnPullRefreshListener {
    private RecyclerView recyclerView;
    private PullToRefreshLayout ptrlList;
    private List<RequireInterestInfo> requireInfoList;
    private RBaseAdapter<RequireInterestInfo> rBaseAdapter;
    /**
     * Page number sent as pageNum, starting at 1. onRefresh resets it to 1 and onLoadMore
     * increments it. A response with no JSON steps it back while it is above 1.
     */
    private int page = 1;
    private AQuery aq;
    private ExpandableListView exTypeListView;
    /**
     * Adapter for the service-type tree. Each initData call replaces it, and the three tree
     * callbacks redraw through it, so those callbacks depend on initData having run at least once.
     */
    private MyExpandableListAdapter2 adapter;
    /**
     * Three-level service-type tree. When it is taken from MyApplication's cache it is the same
     * list object, so isChoose flags set here also stay on the cached items.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    /**
     * Working leaf selection while the service-type popup is open. The tree callbacks only ever
     * add or remove third-level items here.
     */
    private List<ChildrenInfo> resultList = new ArrayList<>();
    /**
     * Applied service-type leaves. getPageData sends their ids as serviceItemIds, and initData
     * marks the tree from them.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList<>();
    /**
     * Holds whichever popup was built last, the service-type popup or the filter drawer. The
     * buttons inside each one dismiss through this field.
     */
    private PopupWindow popupWindow;
    private PopupWindow popupWindow1;
    /**
     * Sort value sent as sortValue. It starts at 1 and only the sort popup changes it, to 1 or 2.
     */
    private int menu1 = 1;
    /**
     * Keyword sent as keyWords. It starts empty and changes from the search box or from
     * setSearchKey.
     */
    private String searchKey = "";
    /**
     * Window width, read once in onCreateView and used to place the expand indicators of the
     * drawer's trees.
     */
    private int width;
    /**
     * Picker data for the area menu. getArea rebuilds it from the application cache on every open,
     * with one extra entry in front.
     */
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    /**
     * Area id sent with each request. It is 0 until an area is picked, and the picker's extra
     * first entry also carries 0.
     */
    private Integer areaId = 0;
    /**
     * Product type for the drawer filters: 0 for none, 1 or 2 from the drawer's two buttons. It
     * also decides which specs, attribute and category ids getPageData sends.
     */
    private Integer productCategory = 0;

    /**
     * From here, each drawer filter has an options list, a working list (ResultList) and an
     * applied list (ResultOKList). The names containing 2 hold the productType 2 variants fetched
     * by getProductSpecs(2) and getAttribute(2).
     */
    private List<AreaInfo> departmentList = new ArrayList<>();
    private List<AreaInfo> departmentResultList = new ArrayList<>();
    private List<AreaInfo> departmentResultOKList = new ArrayList<>();
    private List<ProductSpecsInfo> specsList = new ArrayList<>();
    private List<ProductSpecsInfo> specsResultList = new ArrayList<>();
    private List<ProductSpecsInfo> specsResultOKList = new ArrayList<>();
    private List<ProductSpecsInfo> specs2List = new ArrayList<>();
    private List<ProductSpecsInfo> specs2ResultList = new ArrayList<>();
    private List<ProductSpecsInfo> specs2ResultOKList = new ArrayList<>();
    private List<AttributeInfo> attributeList = new ArrayList<>();
    private List<AttributeInfo> attributeResultList = new ArrayList<>();
    private List<AttributeInfo> attributeResultOKList = new ArrayList<>();
    private List<AttributeInfo> attribute2List = new ArrayList<>();
    private List<AttributeInfo> attribute2ResultList = new ArrayList<>();
    private List<AttributeInfo> attribute2ResultOKList = new ArrayList<>();
    private List<AreaInfo> categoryList = new ArrayList<>();
    private List<AreaInfo> categoryResultList = new ArrayList<>();
    private List<AreaInfo> categoryResultOKList = new ArrayList<>();
    /**
     * Publisher-identity options, filled with two fixed entries in onCreateView. statusType is
     * their working selection and statusTypeOk the applied one.
     */
    private List<KVInfo> statusTypeList = new ArrayList<>();
    private List<KVInfo> statusType = new ArrayList<>();
    private List<KVInfo> statusTypeOk = new ArrayList<>();

    /**
     * Sets the keyword from outside the fragment, writes it into the search box and starts a
     * reload. It depends on aq and ptrlList, which are assigned only in onCreateView, so the view
     * must already have been created.
     */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
        aq.id(R.id.et_search).text(searchKey);
        ptrlList.autoRefresh();
    }

    /**
     * Builds the screen, starts the fetches for the drawer options and service types, and triggers
     * the first load. The fetches are not awaited. Each callback only replaces its list field, so
     * a drawer opened before a response arrives shows the lists as they were at that moment.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_find_servcice, null);
        // aq wraps rootView, so every aq.id lookup in this class searches this layout.
        aq = new AQuery(rootView);
        width = DensityUtil.getWindowWidth((Activity) mContext);

        // Gives the tv_status spacer the height of the status bar, so the content below it starts
        // under the bar.
        int statusHeight = ScreenUtils.getStatusHeight(mContext);
        TextView statusView = rootView.findViewById(R.id.tv_status);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = statusHeight;
        statusView.setLayoutParams(layoutParams);

        aq.id(R.id.la_menu1).clicked(this);
        aq.id(R.id.la_menu2).clicked(this);
        aq.id(R.id.la_menu3).clicked(this);
        aq.id(R.id.la_menu4).clicked(this);

        // The publisher-identity options are fixed here with ids 1 and 2 instead of being fetched.
        // buildGrid1 shows them, and the chosen ids go out as publisherIdentityIds.
        statusTypeList = new ArrayList<>();
        statusTypeList.add(new KVInfo(1, "CBO"));
        statusTypeList.add(new KVInfo(2, "MAH"));

        // Each call replaces one option list when its response succeeds. The calls with 1 and 2
        // fill the productType 1 and productType 2 lists respectively.
        getDepartment();
        getProductSpecs(1);
        getProductSpecs(2);
        getAttribute(1);
        getAttribute(2);
        getCategory();
        // Fills the application-wide service-type cache early. The callback skips initData at this
        // point because exTypeListView is still null until the service-type menu is opened.
        getServiceTypes();

        recyclerView = rootView.findViewById(R.id.recycle_view);
        ptrlList = rootView.findViewById(R.id.ptrl_list);

        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);
        // A grid layout with one column behaves as a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        aq.id(R.id.et_search).getEditText().setHint("搜产品/药械上市许可持有人");
        // The keyboard's search action hides the keyboard, copies the box into searchKey and
        // reloads from page 1. Any other editor action returns false, so the default handling
        // still runs.
        aq.id(R.id.et_search).getEditText().setOnEditorActionListener((v, action, event) -> {
            if (action == EditorInfo.IME_ACTION_SEARCH) {
                ((BaseActivity) Objects.requireNonNull(getActivity())).delKeyboard(2);
                searchKey = aq.id(R.id.et_search).getText().toString();
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });
        return rootView;
    }


    /**
     * Each header menu highlights its own title and arrow before opening. The popup's dismiss
     * listener, or the picker's callbacks, restore them through refreshView. The fourth menu opens
     * the drawer without changing its header.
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

            // buildPopup has to run first because it assigns exTypeListView, which initData fills,
            // and it sets popupWindow, which the OK and cancel buttons dismiss.
            buildPopup();

            // With the cache filled, every flag on all three levels is cleared before initData
            // re-marks them from resultOKList. The same objects may still carry flags from earlier
            // taps that were never confirmed.
            if (MyApplication.getInstance().serviceTypeList != null && !MyApplication.getInstance().serviceTypeList.isEmpty()) {
                serviceTypeList = MyApplication.getInstance().serviceTypeList;
                serviceTypeList.forEach(info -> {
                    info.isChoose = false;
                    info.children.forEach(info1 -> {
                        info1.isChoose = false;
                        info1.children.forEach(info2 -> {
                            info2.isChoose = false;
                        });
                    });
                });
                initData();
            } else {
                // Without a cache, the fetch callback calls initData itself once the data arrives,
                // because exTypeListView has now been set by buildPopup.
                getServiceTypes();
            }

        } else if (v.getId() == R.id.la_menu3) {
            aq.id(R.id.tv_menu3).textColorId(R.color.color_main);
            aq.id(R.id.img_menu3).image(R.mipmap.ic_arrow_up1);
            // Opens the picker only when the area cache is already filled; otherwise this tap just
            // fetches the tree.
            getArea();
        } else if (v.getId() == R.id.la_menu4) {
            buildPopup4();
        }

    }

    /**
     * Drops the two-choice sort menu below the first header item. The second choice is highlighted
     * when menu1 is above 1; for menu1 equal to 1 the layout's own initial look is left as it is.
     * Either choice stores the sort value, updates the header label, reloads the list and closes
     * the menu.
     */
    private void buildPopup1() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.listview_item3, null);
        TextView tvChoose1 = contentView.findViewById(R.id.tv_choose1);
        TextView tvChoose2 = contentView.findViewById(R.id.tv_choose2);
        ImageView imgChooes1 = contentView.findViewById(R.id.img_choose1);
        ImageView imgChooes2 = contentView.findViewById(R.id.img_choose2);

        if (menu1 > 1) {
            tvChoose1.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
            tvChoose2.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));

            imgChooes1.setVisibility(View.GONE);
            imgChooes2.setVisibility(View.VISIBLE);

        }
        tvChoose1.setOnClickListener(v -> {
            menu1 = 1;
            aq.id(R.id.tv_menu1).text("综合排序");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });
        tvChoose2.setOnClickListener(v -> {
            menu1 = 2;
            aq.id(R.id.tv_menu1).text("最新发布");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });
        // Focusable plus outside-touchable with a background drawable lets a tap outside the popup
        // or the Back key dismiss it.
        popupWindow1 = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow1.setFocusable(true);
        popupWindow1.setOutsideTouchable(true);
        popupWindow1.setBackgroundDrawable(new BitmapDrawable());
        popupWindow1.showAsDropDown(aq.id(R.id.la_menu1).getView());
        // The activity window is dimmed to half alpha while the popup is open. Any dismissal, by a
        // choice or by an outside tap, restores full alpha and the idle header look.
        backgroundAlpha(0.5f);
        popupWindow1.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            refreshView();
        });
    }

    /**
     * Builds the right-side filter drawer. Every section is rebuilt from its applied list, so
     * selections left unconfirmed last time are gone. Which sections show depends on
     * productCategory: 0 hides all product sections, 1 shows the specs tree, the attribute grid
     * and the category tree, and 2 shows the second specs and attribute grids.
     */
    private void buildPopup4() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_choose_require, null);

        // A tap on popup_goods_noview closes the drawer without applying the working selections.
        // The next open rebuilds them from the applied lists.
        contentView.findViewById(R.id.popup_goods_noview).setOnClickListener(v -> {
            popupWindow.dismiss();
        });
        ExpandableListView listView1 = contentView.findViewById(R.id.exlistview1);
        buildDepartment(listView1);

        // These local names are offset from their ids: la_exlistview1 holds la_exlistview2 and
        // la_exlistview2 holds la_exlistview3. Both toggle together with the productCategory 1
        // sections.
        LinearLayout la_exlistview1 = contentView.findViewById(R.id.la_exlistview2);
        LinearLayout la_exlistview2 = contentView.findViewById(R.id.la_exlistview3);

        LinearLayout la_MyGridView1 = contentView.findViewById(R.id.la_MyGridView1);

        ExpandableListView listView2 = contentView.findViewById(R.id.exlistview2);
        buildProductSpecsPopup(listView2);

        GridView myGridView1 = contentView.findViewById(R.id.MyGridView1);
        buildAttributePopup(myGridView1);

        ExpandableListView listView3 = contentView.findViewById(R.id.exlistview3);

        buildCategoryPopup(listView3);

        LinearLayout la_MyGridView2 = contentView.findViewById(R.id.la_MyGridView2);
        LinearLayout la_MyGridView3 = contentView.findViewById(R.id.la_MyGridView3);

        GridView myGridView2 = contentView.findViewById(R.id.MyGridView2);
        buildSpecs2Popup(myGridView2);

        GridView myGridView3 = contentView.findViewById(R.id.MyGridView3);
        buildAttribute2Popup(myGridView3);

        // The publisher-identity grid sits outside both product groups, so it shows for every
        // productCategory.
        GridView myGridView4 = contentView.findViewById(R.id.MyGridView7);

        buildGrid1(myGridView4);

        RoundTextView tv_1 = contentView.findViewById(R.id.tv_1);
        RoundTextView tv_2 = contentView.findViewById(R.id.tv_2);
        // The delegates give access to the fill and stroke colours of the rounded buttons, which
        // mark the chosen product type.
        RoundViewDelegate delegate = tv_1.getDelegate();
        RoundViewDelegate delegate2 = tv_2.getDelegate();

        // Choosing the first product type writes productCategory immediately, not into a working
        // copy. A later load uses it even if the drawer is dismissed without confirming. The
        // handler also swaps the visible sections and highlights tv_1.
        tv_1.setOnClickListener(v -> {
            listView2.setVisibility(View.VISIBLE);
            myGridView1.setVisibility(View.VISIBLE);
            listView3.setVisibility(View.VISIBLE);

            la_exlistview1.setVisibility(View.VISIBLE);
            la_MyGridView1.setVisibility(View.VISIBLE);
            la_exlistview2.setVisibility(View.VISIBLE);

            la_MyGridView2.setVisibility(View.GONE);
            la_MyGridView3.setVisibility(View.GONE);

            myGridView2.setVisibility(View.GONE);
            myGridView3.setVisibility(View.GONE);

            productCategory = 1;

            tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
            delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
            delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));

            tv_2.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            delegate2.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            delegate2.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
        });
        // Mirror of the first button for product type 2. productCategory is written immediately
        // here too, and the list-based sections are hidden in favour of the second grids.
        tv_2.setOnClickListener(v -> {

            listView2.setVisibility(View.GONE);
            myGridView1.setVisibility(View.GONE);
            listView3.setVisibility(View.GONE);

            la_exlistview1.setVisibility(View.GONE);
            la_MyGridView1.setVisibility(View.GONE);
            la_exlistview2.setVisibility(View.GONE);

            la_MyGridView2.setVisibility(View.VISIBLE);
            la_MyGridView3.setVisibility(View.VISIBLE);

            myGridView2.setVisibility(View.VISIBLE);
            myGridView3.setVisibility(View.VISIBLE);

            productCategory = 2;
            tv_2.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
            delegate2.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
            delegate2.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));

            tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
        });

        // Restores the section visibility and button highlight that match productCategory when the
        // drawer opens. Any value other than 0 or 1 is shown as product type 2.
        if (productCategory == 0) {
            listView2.setVisibility(View.GONE);
            myGridView1.setVisibility(View.GONE);
            listView3.setVisibility(View.GONE);

            la_exlistview1.setVisibility(View.GONE);
            la_MyGridView1.setVisibility(View.GONE);
            la_exlistview2.setVisibility(View.GONE);

            la_MyGridView2.setVisibility(View.GONE);
            la_MyGridView3.setVisibility(View.GONE);

            myGridView2.setVisibility(View.GONE);
            myGridView3.setVisibility(View.GONE);
        } else if (productCategory == 1) {
            listView2.setVisibility(View.VISIBLE);
            myGridView1.setVisibility(View.VISIBLE);
            listView3.setVisibility(View.VISIBLE);

            la_exlistview1.setVisibility(View.VISIBLE);
            la_MyGridView1.setVisibility(View.VISIBLE);
            la_exlistview2.setVisibility(View.VISIBLE);

            la_MyGridView2.setVisibility(View.GONE);
            la_MyGridView3.setVisibility(View.GONE);

            myGridView2.setVisibility(View.GONE);
            myGridView3.setVisibility(View.GONE);

            tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
            delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
            delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));

            tv_2.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            delegate2.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            delegate2.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
        } else {
            listView2.setVisibility(View.GONE);
            myGridView1.setVisibility(View.GONE);
            listView3.setVisibility(View.GONE);

            la_exlistview1.setVisibility(View.GONE);
            la_MyGridView1.setVisibility(View.GONE);
            la_exlistview2.setVisibility(View.GONE);

            la_MyGridView2.setVisibility(View.VISIBLE);
            la_MyGridView3.setVisibility(View.VISIBLE);

            myGridView2.setVisibility(View.VISIBLE);
            myGridView3.setVisibility(View.VISIBLE);

            tv_2.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
            delegate2.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
            delegate2.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));

            tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
        }
        TextView filter_reset = contentView.findViewById(R.id.filter_reset);
        TextView filter_sure = contentView.findViewById(R.id.filter_sure);

        // Confirm copies the working selections into the applied lists: department and publisher
        // picks as new lists, the rest by reference. The other product type's applied lists are
        // emptied, so only one type's ids can
        // be sent. With productCategory 0 those lists keep their previous contents, but
        // getPageData ignores them in that case.
        filter_sure.setOnClickListener(v -> {
            departmentResultOKList = new ArrayList<>(departmentResultList);

            statusTypeOk = new ArrayList<>(statusType);

            if (productCategory == 1) {
                specsResultOKList = specsResultList;
                categoryResultOKList = categoryResultList;
                attributeResultOKList = attributeResultList;
                attribute2ResultOKList = new ArrayList<>();
                specs2ResultOKList = new ArrayList<>();
            }
            if (productCategory == 2) {
                attribute2ResultOKList = attribute2ResultList;
                specs2ResultOKList = specs2ResultList;
                specsResultOKList = new ArrayList<>();
                categoryResultOKList = new ArrayList<>();
                attributeResultOKList = new ArrayList<>();
            }

            ptrlList.autoRefresh();
            popupWindow.dismiss();
        });
        // Reset clears productCategory and every applied selection, then rebuilds each section;
        // with empty applied lists every flag ends false. It does not reload. Because the applied
        // lists are emptied here, the next load runs without these filters even if confirm is
        // never pressed.
        filter_reset.setOnClickListener(v -> {
            productCategory = 0;

            tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));

            tv_2.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            delegate2.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            delegate2.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));

            listView2.setVisibility(View.GONE);
            myGridView1.setVisibility(View.GONE);
            listView3.setVisibility(View.GONE);

            la_exlistview1.setVisibility(View.GONE);
            la_MyGridView1.setVisibility(View.GONE);
            la_exlistview2.setVisibility(View.GONE);

            la_MyGridView2.setVisibility(View.GONE);
            la_MyGridView3.setVisibility(View.GONE);

            myGridView2.setVisibility(View.GONE);
            myGridView3.setVisibility(View.GONE);

            departmentResultOKList = new ArrayList<>();
            buildDepartment(listView1);

            specsResultOKList = new ArrayList<>();
            buildProductSpecsPopup(listView2);

            specs2ResultOKList = new ArrayList<>();
            buildSpecs2Popup(myGridView2);

            attributeResultOKList = new ArrayList<>();
            buildAttributePopup(myGridView1);
            attribute2ResultOKList = new ArrayList<>();
            buildAttribute2Popup(myGridView3);
            categoryResultOKList = new ArrayList<>();
            buildCategoryPopup(listView3);
            statusTypeOk = new ArrayList<>();
            buildGrid1(myGridView4);

            // Needed after the build calls: those replace the working list only
            // when the applied list is non-empty. With the applied lists now empty, the working
            // lists would otherwise keep the old picks.
            departmentResultList = new ArrayList<>();
            statusType = new ArrayList<>();
            specsResultList = new ArrayList<>();
            specs2ResultList = new ArrayList<>();
            attributeResultList = new ArrayList<>();
            attribute2ResultList = new ArrayList<>();
            categoryResultList = new ArrayList<>();
        });

        // Shown with the AnimRight style at the right edge, at full width and content height.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimRight);
        popupWindow.showAtLocation(contentView, Gravity.RIGHT, 0, 0);
        backgroundAlpha(0.5f);
        // Dismissal by any route restores the window alpha and the idle header look.
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            refreshView();
        });
    }

    /**
     * Two-level department tree. First every flag is cleared. Then each group and child whose id
     * appears in the applied list is marked, matching by id because the applied list may hold
     * objects from an earlier fetch. Afterwards the working list is a copy of the applied list.
     */
    private void buildDepartment(ExpandableListView listView1) {
        departmentList.forEach(info -> {
            info.isChoose = false;
            info.children.stream().filter(info1 -> info1.isChoose).forEach(info1 -> {
                info1.isChoose = false;
            });
        });
        if (!departmentResultOKList.isEmpty()) {
            departmentList.forEach(info -> {
                List<AreaInfo> list0 = departmentResultOKList.stream().filter(info1 -> info1.id.equals(info.id)).collect(Collectors.toList());
                if (list0.size() > 0) {
                    info.isChoose = true;
                }
                info.children.stream().filter(info2 -> {
                    List<AreaInfo> list2 = departmentResultOKList.stream().filter(info1 -> info1.id.equals(info2.id)).collect(Collectors.toList());
                    return list2.size() > 0;
                }).forEach(info2 -> info2.isChoose = true);
            });
        }
        // A copy rather than an alias, so toggles inside the drawer cannot change the applied list
        // before confirm.
        departmentResultList = new ArrayList<>(departmentResultOKList);
        MyExpandableListAdapter5 adapter1 = new MyExpandableListAdapter5(mContext);

        adapter1.setData(departmentList);
        listView1.setAdapter(adapter1);
        // The indicator's left bound is the window width minus 150 dp. For example, 1080 px at
        // density 3 gives 1080 − 450 = 630 px.
        listView1.setIndicatorBounds(width - DensityUtil.dip2px(mContext, 150), 0);
        adapter1.setExpandableListClickListener(new ExpandableListClickListener() {
            // Group taps do nothing, so only second-level rows can be toggled here, even though
            // this method also marks groups whose id is applied.
            @Override
            public void parentCallBack(int groupPostion) {
            }

            @Override
            public void secondCallBack(int groupPosition, int childPosition) {
                AreaInfo info1 = departmentList.get(groupPosition);
                AreaInfo info2 = info1.children.get(childPosition);

                // Deselecting filters the working list by id into a new list. An entry copied from
                // the applied list is therefore removed even if it is a different object with the
                // same id.
                if (info2.isChoose) {
                    info2.isChoose = false;
                    departmentResultList = departmentResultList.stream().filter(info -> !info.id.equals(info2.id)).collect(Collectors.toList());
                } else {
                    info2.isChoose = true;
                    departmentResultList.add(info2);
                }
                adapter1.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int groupPosition, int childPostion, int thirdIndex) {

            }
        });
    }

    /**
     * Same scheme as buildDepartment, applied to the productType 1 specs tree and shown with
     * MyExpandableListAdapter6.
     */
    private void buildProductSpecsPopup(ExpandableListView listView2) {
        specsList.forEach(info -> {
            info.isChoose = false;
            info.children.stream().filter(info1 -> info1.isChoose).forEach(info1 -> {
                info1.isChoose = false;
            });
        });
        if (!specsResultOKList.isEmpty()) {
            specsList.forEach(info -> {
                List<ProductSpecsInfo> list0 = specsResultOKList.stream().filter(info1 -> info1.id.equals(info.id)).collect(Collectors.toList());
                if (list0.size() > 0) {
                    info.isChoose = true;
                }
                info.children.stream().filter(info2 -> {
                    List<ProductSpecsInfo> list2 = specsResultOKList.stream().filter(info1 -> info1.id.equals(info2.id)).collect(Collectors.toList());
                    return list2.size() > 0;
                }).forEach(info2 -> info2.isChoose = true);
            });
        }
        // Working copy of the applied specs. Confirm hands this list to specsResultOKList by
        // reference when productCategory is 1.
        specsResultList = new ArrayList<>(specsResultOKList);
        MyExpandableListAdapter6 adapter1 = new MyExpandableListAdapter6(mContext);
        adapter1.setData(specsList);
        listView2.setAdapter(adapter1);
        listView2.setIndicatorBounds(width - DensityUtil.dip2px(mContext, 150), 0);
        adapter1.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int groupPostion) {

            }

            @Override
            public void secondCallBack(int groupPosition, int childPosition) {
                ProductSpecsInfo info1 = specsList.get(groupPosition);
                ProductSpecsInfo info2 = info1.children.get(childPosition);

                // Removal here uses List.remove(Object), which matches by equals, not by id as in
                // the department and category trees.
                if (info2.isChoose) {
                    info2.isChoose = false;
                    specsResultList.remove(info2);
                } else {
                    info2.isChoose = true;
                    specsResultList.add(info2);
                }
                adapter1.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int groupPosition, int childPostion, int thirdIndex) {

            }
        });
    }


    /**
     * Single-level chip grid for productType 1 attributes. Flags are cleared, re-marked by id from
     * the applied list, and the working list starts as a copy of the applied one.
     */
    private void buildAttributePopup(GridView myGridView1) {
        attributeList.forEach(info -> {
            info.isChoose = false;
        });
        if (!attributeResultOKList.isEmpty()) {
            attributeList.forEach(info -> {
                List<AttributeInfo> list = attributeResultOKList.stream().filter(info1 -> info1.id.equals(info.id)).collect(Collectors.toList());
                if (list.size() > 0) {
                    info.isChoose = true;
                }
            });
        }
        attributeResultList = new ArrayList<>(attributeResultOKList);

        // BaseListAdapter inflates item_text for each option. getView colours each chip from
        // isChoose: main-colour text and stroke on white when chosen, black text on title_bg when
        // not.
        BaseListAdapter adapter = new BaseListAdapter<AttributeInfo>(mContext, attributeList, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<AttributeInfo> list, AttributeInfo info) {
                RoundTextView tvChild = (RoundTextView) holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, info.name);
                RoundViewDelegate delegate = tvChild.getDelegate();

                if (info.isChoose) {
                    tvChild.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    tvChild.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                // The chip toggles by its position in attributeList. Deselecting removes entries
                // with that id from the working list; selecting appends the option. The same list
                // is then passed to notityAdapter after the flag change.
                tvChild.setOnClickListener(v -> {
                    if (attributeList.get(position).isChoose) {
                        attributeList.get(position).isChoose = false;

                        attributeResultList = attributeResultList.stream().filter(info2 -> !info2.id.equals(attributeList.get(position).id)).collect(Collectors.toList());
                    } else {
                        attributeList.get(position).isChoose = true;

                        attributeResultList.add(attributeList.get(position));
                    }
                    notityAdapter(attributeList);
                });
            }
        };
        myGridView1.setAdapter(adapter);
    }


    /**
     * Same scheme as buildDepartment, applied to the category tree. Its applied ids are only sent
     * while productCategory is 1.
     */
    private void buildCategoryPopup(ExpandableListView listView3) {
        categoryList.forEach(info -> {
            info.isChoose = false;
            info.children.stream().filter(info1 -> info1.isChoose).forEach(info1 -> {
                info1.isChoose = false;
            });
        });
        if (!categoryResultOKList.isEmpty()) {
            categoryList.forEach(info -> {
                List<AreaInfo> list0 = categoryResultOKList.stream().filter(info1 -> info1.id.equals(info.id)).collect(Collectors.toList());
                if (list0.size() > 0) {
                    info.isChoose = true;
                }
                info.children.stream().filter(info2 -> {
                    List<AreaInfo> list2 = categoryResultOKList.stream().filter(info1 -> info1.id.equals(info2.id)).collect(Collectors.toList());
                    return list2.size() > 0;
                }).forEach(info2 -> info2.isChoose = true);
            });
        }
        // The working list starts equal to the applied one, so confirming without any taps keeps
        // the previous category filter.
        categoryResultList = new ArrayList<>(categoryResultOKList);

        MyExpandableListAdapter5 adapter1 = new MyExpandableListAdapter5(mContext);
        adapter1.setData(categoryList);
        listView3.setAdapter(adapter1);
        listView3.setIndicatorBounds(width - DensityUtil.dip2px(mContext, 150), 0);
        adapter1.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int groupPostion) {
            }

            @Override
            public void secondCallBack(int groupPosition, int childPosition) {
                AreaInfo info1 = categoryList.get(groupPosition);
                AreaInfo info2 = info1.children.get(childPosition);

                if (info2.isChoose) {
                    info2.isChoose = false;
                    categoryResultList = categoryResultList.stream().filter(info -> !info.id.equals(info2.id)).collect(Collectors.toList());
                } else {
                    info2.isChoose = true;
                    categoryResultList.add(info2);
                }
                adapter1.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int groupPosition, int childPostion, int thirdIndex) {

            }
        });

    }


    /**
     * Chip grid for productType 2 specs, built on the same clear, re-mark and copy scheme as
     * buildAttributePopup.
     */
    private void buildSpecs2Popup(GridView myGridView2) {
        specs2List.forEach(info -> {
            info.isChoose = false;
        });
        if (!specs2ResultOKList.isEmpty()) {
            specs2List.forEach(info -> {
                List<ProductSpecsInfo> list = specs2ResultOKList.stream().filter(info1 -> info1.id.equals(info.id)).collect(Collectors.toList());
                if (list.size() > 0) {
                    info.isChoose = true;
                }
            });
        }
        specs2ResultList = new ArrayList<>(specs2ResultOKList);
        BaseListAdapter adapter = new BaseListAdapter<ProductSpecsInfo>(mContext, specs2List, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<ProductSpecsInfo> list, ProductSpecsInfo info) {
                RoundTextView tvChild = (RoundTextView) holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, info.name);
                RoundViewDelegate delegate = tvChild.getDelegate();

                if (info.isChoose) {
                    tvChild.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    tvChild.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                tvChild.setOnClickListener(v -> {
                    if (specs2List.get(position).isChoose) {
                        specs2List.get(position).isChoose = false;

                        specs2ResultList = specs2ResultList.stream().filter(info2 -> !info2.id.equals(specs2List.get(position).id)).collect(Collectors.toList());
                    } else {
                        specs2List.get(position).isChoose = true;

                        specs2ResultList.add(specs2List.get(position));
                    }
                    notityAdapter(specs2List);
                });
            }
        };
        myGridView2.setAdapter(adapter);
        // A second path to the same toggle, for taps that the grid reports as item clicks rather
        // than chip clicks.
        myGridView2.setOnItemClickListener((parent, view, position, id) -> {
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
     * Chip grid for productType 2 attributes. Both the chip listener and the grid item listener
     * run the same toggle.
     */
    private void buildAttribute2Popup(GridView myGridView3) {
        attribute2List.forEach(info -> {
            info.isChoose = false;
        });
        if (!attribute2ResultOKList.isEmpty()) {
            attribute2List.forEach(info -> {
                List<AttributeInfo> list = attribute2ResultOKList.stream().filter(info1 -> info1.id.equals(info.id)).collect(Collectors.toList());
                if (list.size() > 0) {
                    info.isChoose = true;
                }
            });
        }
        attribute2ResultList = new ArrayList<>(attribute2ResultOKList);
        BaseListAdapter adapter = new BaseListAdapter<AttributeInfo>(mContext, attribute2List, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<AttributeInfo> list, AttributeInfo info) {
                RoundTextView tvChild = (RoundTextView) holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, info.name);
                RoundViewDelegate delegate = tvChild.getDelegate();

                if (info.isChoose) {
                    tvChild.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    tvChild.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                tvChild.setOnClickListener(v -> {
                    if (attribute2List.get(position).isChoose) {
                        attribute2List.get(position).isChoose = false;

                        attribute2ResultList = attribute2ResultList.stream().filter(info2 -> !info2.id.equals(attribute2List.get(position).id)).collect(Collectors.toList());
                    } else {
                        attribute2List.get(position).isChoose = true;

                        attribute2ResultList.add(attribute2List.get(position));
                    }
                    notityAdapter(attribute2List);
                });
            }
        };
        myGridView3.setAdapter(adapter);
        // Same toggle as the chip listener above, reached through the grid's item click.
        myGridView3.setOnItemClickListener((parent, view, position, id) -> {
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
     * Grid for the two fixed publisher identities. For example, if statusTypeOk holds the id 2
     * entry, only the second chip is flagged and statusType starts as a one-entry copy.
     */
    private void buildGrid1(GridView myGridView4) {
        statusTypeList.forEach(info -> {
            info.isChoose = false;
        });
        if (!statusTypeOk.isEmpty()) {
            statusTypeList.forEach(info -> {
                List<KVInfo> list = statusTypeOk.stream().filter(info1 -> info1.id.equals(info.id)).collect(Collectors.toList());
                if (list.size() > 0) {
                    info.isChoose = true;
                }
            });
        }
        statusType = new ArrayList<>(statusTypeOk);
        BaseListAdapter adapter4 = new BaseListAdapter<KVInfo>(mContext, statusTypeList, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<KVInfo> list, KVInfo info) {
                RoundTextView tvChild = (RoundTextView) holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, info.name);
                RoundViewDelegate delegate = tvChild.getDelegate();

                if (info.isChoose) {
                    tvChild.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    tvChild.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                tvChild.setOnClickListener(v -> {
                    if (statusTypeList.get(position).isChoose) {
                        statusTypeList.get(position).isChoose = false;
                        // Deselecting filters out every entry with the tapped id, so the working
                        // list holds no stale copy after a toggle.
                        statusType = statusType.stream().filter(info2 -> !info2.id.equals(statusTypeList.get(position).id)).collect(Collectors.toList());
                    } else {
                        statusTypeList.get(position).isChoose = true;
                        statusType.add(statusTypeList.get(position));
                    }
                    notityAdapter(statusTypeList);
                });
            }
        };
        myGridView4.setAdapter(adapter4);
    }

    /**
     * Returns all four header arrows and titles to their idle look. Every popup's dismiss listener
     * and both area-picker callbacks call it, so at most one menu appears active.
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
     * Fetches the area tree behind a progress dialog and stores it only in MyApplication's cache.
     * It does not open the picker, so the picker appears on a later tap of the area menu.
     */
    private void getAreaTree() {
        showProgressDialog();

        Map map = new HashMap<String, Object>();

        AjaxCallback<JSONObject> pageCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();

                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(json));
                    // A null parse result ends the callback silently, without a message; the
                    // progress dialog is already gone at this point.
                    if (result == null) {
                        return; // 暂无数据
                    }
                    // Success needs both the SUCCESS result code and the succeed flag. Anything
                    // else shows the server's info text.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        MyApplication.getInstance().areaInfoList = (List<AreaInfo>) result.getData();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/area/tree", map, pageCallback);
    }

    /**
     * Builds the picker data from the cache with an extra first entry whose only child is itself,
     * both with id 0. Choosing it sets areaId back to 0, the starting value. Because areaInfoList
     * is rebuilt on each open, the extra entry is never added twice.
     */
    private void getArea() {
        if (MyApplication.getInstance().areaInfoList != null && !MyApplication.getInstance().areaInfoList.isEmpty()) {
            areaInfoList = new ArrayList<>();
            AreaInfo areaInfo = new AreaInfo();
            areaInfo.id = 0;
            areaInfo.name = "全部";

            List<AreaInfo> list = new ArrayList<>();
            list.add(areaInfo);

            areaInfo.children = list;

            areaInfoList.add(areaInfo);
            areaInfoList.addAll(MyApplication.getInstance().areaInfoList);

            buildArea();
        } else {
            getAreaTree();
        }
    }

    /**
     * Flattens areaInfoList into the names for two picker columns. The picker's returned indexes
     * map straight back into areaInfoList. For example, option1 0 and option2 0 pick the extra
     * entry and send areaId 0. Confirm and cancel both reset the header, but only confirm reloads.
     */
    private void buildArea() {
        List<String> list1 = areaInfoList.stream().map(info -> info.name).collect(Collectors.toList());
        List<List<String>> list2 = areaInfoList.stream().map(info -> {
            return info.children.stream().map(info1 -> info1.name).collect(Collectors.toList());
        }).collect(Collectors.toList());

        SingleOptionsPicker picker = new SingleOptionsPicker<>(getActivity(), 0, 0, list1, list2,
                (option1, option2, options3, v) -> {
                    aq.id(R.id.tv_menu3).text(areaInfoList.get(option1).children.get(option2).name);
                    areaId = areaInfoList.get(option1).children.get(option2).id;
                    refreshView();
                    ptrlList.autoRefresh();
                }, () -> {
            refreshView();
        });

        picker.show();
    }


    /**
     * Fetches the service-type tree behind a progress dialog. On success it replaces both the
     * application cache and serviceTypeList, and it fills the popup only when one has already been
     * built.
     */
    private void getServiceTypes() {
        showProgressDialog();

        Map map = new HashMap<String, Object>();

        AjaxCallback<JSONObject> pageCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();

                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, StringUtils.toString(json));
                    if (result == null) {
                        return; // 暂无数据
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // The fragment and the application then share one list, so flags set in
                        // this fragment stay on the cached items.
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) result.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                        if (exTypeListView != null) {
                            initData();
                        }
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/service-type", map, pageCallback);
    }

    /**
     * Builds the bottom service-type popup and assigns exTypeListView, which initData fills.
     * Because popupWindow is shared with the drawer, building this popup replaces any earlier
     * reference.
     */
    private void buildPopup() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        exTypeListView = (ExpandableListView) contentView.findViewById(R.id.exlistview);
        TextView btn_cancel = (TextView) contentView.findViewById(R.id.btn_cancel);
        TextView btn_ok = contentView.findViewById(R.id.btn_ok);
        // OK copies the working leaves into a new applied list, clears the working list and
        // reloads the list.
        btn_ok.setOnClickListener(v -> {
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);

            resultList = new ArrayList<>();
            ptrlList.autoRefresh();
            popupWindow.dismiss();
        });
        // Cancel only drops the working list. The tree flags stay as tapped until onClick clears
        // them on the next cached open.
        btn_cancel.setOnClickListener(v -> {
            resultList = new ArrayList<>();
            popupWindow.dismiss();
        });
        // The height is four fifths of the window height; a 2000 px window gives 1600 px.
        int height = DensityUtil.getWindowHeight(Objects.requireNonNull(getActivity())) * 4 / 5;
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            refreshView();
        });
    }

    /**
     * Dims or restores the whole activity window through its alpha attribute. getActivity is
     * dereferenced, so the fragment must be attached.
     */
    @Override
    public void backgroundAlpha(float v) {
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.alpha = v;
        getActivity().getWindow().setAttributes(layoutParams);
    }

    /**
     * Marks the tree from resultOKList and shows it. A leaf is marked when its id is applied. A
     * second-level item is marked only when it has leaves and all of them are applied, and a group
     * only when all its second-level items are marked. For example, an item with three leaves of
     * which two are applied gets two marked leaves and stays unmarked itself.
     */
    private void initData() {
        if (!resultOKList.isEmpty()) {
            serviceTypeList.forEach(info -> {
                info.children.forEach(info1 -> {
                    boolean result = !info1.children.isEmpty() && info1.children.stream().filter(info2 -> {
                        List<ChildrenInfo> result2 = resultOKList.stream().filter(info3 -> info3.id.equals(info2.id)).collect(Collectors.toList());
                        return result2.size() > 0;
                    }).peek(info2 -> info2.isChoose = true).collect(Collectors.toList()).size() == info1.children.size();
                    info1.isChoose = result;
                    info1.isFirst = true;
                });
                // A group with no second-level items counts as fully chosen here, since a count of
                // 0 equals a size of 0.
                boolean result = info.children.stream().filter(info2 -> info2.isChoose).collect(Collectors.toList()).size() == info.children.size();
                info.isChoose = result;
            });
        }
        // From here the working list starts as a copy of the applied list until OK or
        // cancel replaces the working list.
        resultList = new ArrayList<>(resultOKList);
        adapter = new MyExpandableListAdapter2(mContext, this);
        adapter.setData(serviceTypeList);
        exTypeListView.setAdapter(adapter);
        // With nothing applied, only the first group is expanded. Otherwise each group holding a
        // marked second-level item or leaf is expanded.
        if (resultOKList.isEmpty()) {
            exTypeListView.expandGroup(0);
        } else {
            // A lambda may only capture effectively final locals, so the found flag is an
            // AtomicBoolean that is reset after each group.
            AtomicBoolean isE = new AtomicBoolean(false);
            for (int i = 0; i < serviceTypeList.size(); i++) {
                serviceTypeList.get(i).children.forEach(info -> {
                    if (info.isChoose) {
                        isE.set(true);
                    }
                    info.children.forEach(ChildrenInfo -> {
                        if (ChildrenInfo.isChoose) {
                            isE.set(true);
                        }
                    });
                });
                if (isE.get()) {
                    exTypeListView.expandGroup(i);
                    isE.set(false);
                }

            }
        }
    }


    /**
     * Toggles a whole group, and every second-level item and leaf follows the group flag. Only
     * leaves whose flag actually changes enter or leave resultList, so none is added twice. For
     * example, in a group with leaves A and B where A is already chosen, selecting the group adds
     * only B.
     */
    @Override
    public void parentCallBack(int groupPostion) {
        ChildrenInfo item = serviceTypeList.get(groupPostion);

        List<ChildrenInfo> tempList = item.children;

        if (item.isChoose) {
            item.isChoose = false;
            for (ChildrenInfo childrenInfo : tempList) {
                if (childrenInfo.isChoose) {
                    childrenInfo.isChoose = false;
                }
                for (ChildrenInfo childrenInfo1 : childrenInfo.children) {
                    if (childrenInfo1.isChoose) {
                        childrenInfo1.isChoose = false;

                        resultList.remove(childrenInfo1);
                    }
                }
            }
        } else {
            item.isChoose = true;
            for (ChildrenInfo childrenInfo : tempList) {
                if (!childrenInfo.isChoose) {
                    childrenInfo.isChoose = true;
                }
                for (ChildrenInfo childrenInfo1 : childrenInfo.children) {
                    if (!childrenInfo1.isChoose) {
                        childrenInfo1.isChoose = true;

                        resultList.add(childrenInfo1);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Toggles a second-level item and all its leaves. Deselecting also clears the group flag;
     * selecting sets it only once every sibling is chosen. For example, in a group of two items
     * with one already chosen, choosing the other marks the group.
     */
    @Override
    public void secondCallBack(int groupPosition, int childPosition) {
        ChildrenInfo item = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> tempList = item.children;

        ChildrenInfo item1 = tempList.get(childPosition);
        List<ChildrenInfo> childrenInfoList = item1.children;
        if (item1.isChoose) {
            if (item.isChoose) {
                item.isChoose = false;
            }
            item1.isChoose = false;

            for (ChildrenInfo childrenInfo : childrenInfoList) {
                if (childrenInfo.isChoose) {
                    childrenInfo.isChoose = false;

                    resultList.remove(childrenInfo);
                }
            }
        } else {
            item1.isChoose = true;

            for (ChildrenInfo childrenInfo : childrenInfoList) {
                if (!childrenInfo.isChoose) {
                    childrenInfo.isChoose = true;

                    resultList.add(childrenInfo);
                }
            }
            List<ChildrenInfo> list = tempList.stream().filter(info -> info.isChoose).collect(Collectors.toList());
            if (list.size() == tempList.size()) {
                item.isChoose = true;
            }
        }
        // isFirst is set on the touched item, as initData does for every second-level item when
        // selections are applied.
        item1.isFirst = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * Toggles one leaf and cascades upward. Deselecting clears the flags of its parent item and
     * its group. Selecting sets the parent when all its leaves are chosen, and the group when all
     * the group's items are. notifyDataSetChanged runs only in the branches where the group flag
     * changes.
     */
    @Override
    public void thirdCallBack(int groupPosition, int childPosition, int itemPosition) {

        ChildrenInfo item = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> tempList = item.children;

        ChildrenInfo childrenInfo = tempList.get(childPosition);
        List<ChildrenInfo> childrenInfoList = childrenInfo.children;

        ChildrenInfo childrenInfo1 = childrenInfoList.get(itemPosition);

        if (childrenInfo1.isChoose) {
            if (item.isChoose) {
                item.isChoose = false;
                adapter.notifyDataSetChanged();
            }
            if (childrenInfo.isChoose) {
                childrenInfo.isChoose = false;
            }
            childrenInfo1.isChoose = false;
            resultList.remove(childrenInfo1);
        } else {
            childrenInfo1.isChoose = true;
            resultList.add(childrenInfo1);
            List<ChildrenInfo> list = childrenInfoList.stream().filter(info -> info.isChoose).collect(Collectors.toList());
            if (list.size() == childrenInfoList.size()) {
                childrenInfo.isChoose = true;

                List<ChildrenInfo> tempList2 = item.children;
                List<ChildrenInfo> list2 = tempList2.stream().filter(info -> info.isChoose).collect(Collectors.toList());
                if (list2.size() == tempList2.size()) {
                    item.isChoose = true;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Loads the department options without a progress dialog, and the next buildDepartment reads
     * them. A failure only shows a message and keeps the previous list, which is empty at first.
     */
    private void getDepartment() {
        Map map = new HashMap<String, Object>();
        AjaxCallback<JSONObject> pageCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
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
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/hospital/department", map, pageCallback);
    }

    /**
     * productType 1 fills specsList and any other value fills specs2List. The two calls from
     * onCreateView run independently and may finish in either order.
     */
    private void getProductSpecs(int productType) {
        Map<String, Object> params = new HashMap<>();
        params.put("productType", productType);
        AjaxCallback<JSONObject> pageCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ProductSpecsInfo>>() {
                    }, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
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
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/product-specs", params, pageCallback);
    }

    /**
     * Loads the attribute options for one product type. 1 fills attributeList and any other value
     * fills attribute2List, and the matching grid reads the list when the drawer opens.
     */
    private void getAttribute(int productType) {
        Map<String, Object> params = new HashMap<>();
        params.put("productType", productType);
        AjaxCallback<JSONObject> pageCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AttributeInfo>>() {
                    }, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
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
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/product-attribute", params, pageCallback);
    }

    /**
     * Loads the category tree that buildCategoryPopup shows. As with the other option fetches, a
     * failure leaves the previous list in place.
     */
    private void getCategory() {
        Map map = new HashMap<String, Object>();

        AjaxCallback<JSONObject> pageCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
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
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/medicine-category", map, pageCallback);
    }


    /**
     * Builds the list request from the applied filters and the current paging state. Service
     * items, departments, area, sort and publisher identities are always sent. Specs and attribute
     * ids depend on productCategory, and category ids go out only for 1. For example,
     * productCategory 2 with specs2 ids [4] sends specsIds [4], attribute ids from the attribute2
     * list, and no medicineCategoryIds.
     */
    private void getPageData() {
        Map map = new HashMap<String, Object>();
        map.put("pageNum", page);
        // The callback uses the same page size of 10 to decide whether another page may exist.
        map.put("numPerPage", 10);
        map.put("keyWords", searchKey);
        map.put("sortValue", menu1);//1-综合排序 2-最新发布
        map.put("areaId", areaId);
        map.put("productCategory", productCategory);//1-药械 2-设备
        List<Integer> list1 = resultOKList.stream().map(info -> info.id).collect(Collectors.toList());
        map.put("serviceItemIds", list1);//项目id集合
        List<Integer> list2 = departmentResultOKList.stream().map(info -> info.id).collect(Collectors.toList());
        map.put("hospitalDepartmentIds", list2);//医院科室id

        if (productCategory == 1) {
            List<Integer> list3 = specsResultOKList.stream().map(info -> info.id).collect(Collectors.toList());
            map.put("specsIds", list3);//规格id
            List<Integer> list4 = attributeResultOKList.stream().map(info -> info.id).collect(Collectors.toList());
            map.put("productAttributeIds", list4);//属性id
            List<Integer> list5 = categoryResultOKList.stream().map(info -> info.id).collect(Collectors.toList());
            map.put("medicineCategoryIds", list5);//药械分类id
        } else if (productCategory == 2) {
            List<Integer> list3 = specs2ResultOKList.stream().map(info -> info.id).collect(Collectors.toList());
            map.put("specsIds", list3);//规格id
            List<Integer> list4 = attribute2ResultOKList.stream().map(info -> info.id).collect(Collectors.toList());
            map.put("productAttributeIds", list4);//属性id
        }
        // Both branches send a list, so publisherIdentityIds is present in every request, empty
        // when nothing is applied.
        if (statusTypeOk.isEmpty()) {
            map.put("publisherIdentityIds", new ArrayList<>());
        } else {
            List<Integer> list6 = statusTypeOk.stream().map(info -> info.id).collect(Collectors.toList());
            map.put("publisherIdentityIds", list6);//发布人资质id
        }

        AjaxCallback<JSONObject> pageCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Both spinners are stopped on every response, before any check, so neither the
                // refresh nor the load-more indicator is left running.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<RequireInterestInfo>>() {
                    }, StringUtils.toString(json));
                    if (result == null) {
                        return; // 暂无数据
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<RequireInterestInfo> list = (List<RequireInterestInfo>) result.getData();

                        // Page 1 replaces the data with a new adapter. Later pages append through
                        // addData, which needs a page 1 response to have created rBaseAdapter
                        // first.
                        if (page == 1) {
                            requireInfoList = list;
                            rBaseAdapter = new RBaseAdapter<RequireInterestInfo>(R.layout.item_require_interest, requireInfoList) {
                                @Override
                                protected void convert(@NonNull com.chad.library.adapter.base.viewholder.BaseViewHolder helper, RequireInterestInfo item) {
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) helper.getView(R.id.img_item_interest), item.coverImage);
                                    helper.setText(R.id.tv_item_title, item.productName);

                                    // Up to two attribute names show as chips, and a third slot
                                    // shows an ellipsis when there are three or more. For example,
                                    // one name shows the first chip and hides the other two; four
                                    // names show two chips plus the ellipsis.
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
                                        } else {
                                            helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                        }
                                    } else {
                                        helper.getView(R.id.tv_item_medicine1).setVisibility(View.GONE);
                                        helper.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                        helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                    }

                                    // Only the first service category name is shown, followed by
                                    // an ellipsis when more exist.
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
                            // When MyApplication.isEmpower is above 0, a tap runs checkPermissions
                            // instead of opening the detail screen. Otherwise the row's
                            // requirementId is passed to RequireListDetailActivity.
                            rBaseAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
                                if (MyApplication.getInstance().isEmpower > 0) {
                                    checkPermissions();
                                    return;
                                }
                                RequireInterestInfo requireInterestInfo = requireInfoList.get(i);
                                IntentManager.getInstance().setIntentTo(mContext, RequireListDetailActivity.class, requireInterestInfo.requirementId);
                            });
                            setAdapter(recyclerView, rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(list);
                        }

                        // A page shorter than 10 rows ends paging. For example, 7 rows disable
                        // load-more and call getFoot(false). Exactly 10 rows keep load-more
                        // enabled, so one further request may come back short or empty.
                        if (list.size() < 10) { //没有数据了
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
                    // Only a response with no JSON rolls the page back, so the next load-more asks
                    // for the same page again. A parse miss or an error code keeps the incremented
                    // page.
                    if (page > 1) {
                        page--;
                    }
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/require/list", map, pageCallback);
    }


    /**
     * Restarts from page 1; the response for that page rebuilds the adapter with the current
     * filters.
     */
    @Override
    public void onRefresh() {
        page = 1;
        getPageData();
    }

    /**
     * Advances the page before the request, and getPageData steps it back again if no JSON
     * arrives.
     */
    @Override
    public void onLoadMore() {
        page++;
        getPageData();
    }
}
