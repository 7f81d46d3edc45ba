/*
 * Shows a paged, pull-to-refresh list of requirement entries and lets the user narrow it with a
 * sort choice, a three-level service-type tree, an area picker and a side panel of department,
 * specification, attribute, category and publisher filters. On creation it starts background
 * requests for every filter's options, and each popup rebuilds its widgets from those lists
 * whenever it opens. Most filters keep an option list whose items carry an isChoose flag, a
 * working selection edited while a popup is open, and a committed selection copied over when the
 * popup's confirm button is pressed. Each refresh or load-more runs getPageData, which turns the
 * committed selections, search text, sort value and area id into request parameters, then replaces
 * the adapter on page 1 or appends later pages.
 */
package com.ralvador.app.pairing.old.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.RequireListDetailActivity;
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
 * Acts as the click listener for the four header menus, as the ExpandableListClickListener for the
 * service-type tree adapter built in initData, and as the pull-to-refresh listener whose onRefresh
 * and onLoadMore both end in getPageData.
 */
public class FindRequireFragment extends BaseFragment implements View.OnClickListener,
        ExpandableListClickListener, OnPullRefreshListener {
    /**
     * Bound to the inflated root view, so every aq.id lookup resolves inside this fragment's
     * layout; the same instance is passed to HttpHelper with each request.
     */
    private AQuery aq;
    private PullToRefreshLayout ptrlList;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new adapter when page 1 arrives and only appended to for later pages, so it is
     * null until the first successful page-1 response.
     */
    private RBaseAdapter<RequireInterestInfo> rBaseAdapter;
    /**
     * The page-1 result list handed to the adapter; item clicks read from it by position, and
     * later pages reach it through rBaseAdapter.addData.
     */
    private List<RequireInterestInfo> requireInfoList;
    /**
     * One-based page number sent as pageNum: onRefresh resets it to 1, onLoadMore increments it
     * before requesting, and a null response on a later page steps it back by one.
     */
    private int page = 1;
    /**
     * After a successful fetch this points at the same list object as MyApplication's
     * serviceTypeList, so isChoose flags set here are also set on the application-wide cached
     * tree.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    private MyExpandableListAdapter2 adapter;
    private PopupWindow popupWindow, popupWindow1;
    /**
     * resultList is the working set of chosen third-level service items while the bottom popup is
     * open; resultOKList is the committed set that getPageData sends as serviceItemIds.
     */
    private List<ChildrenInfo> resultList = new ArrayList<>(), resultOKList = new ArrayList<>();
    /**
     * Null until buildPopup first runs; getServiceTypes checks it before calling initData, which
     * needs a list view to attach its adapter to.
     */
    private ExpandableListView exTypeListView;
    /**
     * Sent as sortValue; the two options in buildPopup1 set it to 1 or 2, and a value above 1
     * makes that popup highlight its second option.
     */
    private int menu1 = 1;//综合排序
    /**
     * Sent as keyWords; it changes only through setSearchKey or the keyboard search action, both
     * of which then trigger a refresh.
     */
    private String searchKey = "";
    /**
     * The cached area tree with a leading "全部" entry prepended; getArea rebuilds it as a new list
     * on each use so the cache itself never gains that entry.
     */
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    /**
     * areaId 0 matches the id given to the "全部" entry in getArea, so picking it sends the same
     * value as never having picked an area.
     */
    private Integer areaId = 0, productCategory = 0;// 0全部 1医疗器械 2药械组合
    /**
     * Window width in pixels, used to place the expand indicator of each expandable list 150dp
     * from the right edge.
     */
    private int width;
    /**
     * Same triple pattern as the other filters: departmentList holds the fetched options,
     * departmentResultList the selection being edited in the side panel, and
     * departmentResultOKList the selection committed by its Ok button.
     */
    private List<AreaInfo> departmentList = new ArrayList<>(),
            departmentResultList = new ArrayList<>(), departmentResultOKList = new ArrayList<>();
    /**
     * specs* are the medical-device specification options (productType 1) and specs2* the
     * drug-device combination ones (productType 2), each with working and committed selections.
     */
    private List<ProductSpecsInfo> specsList = new ArrayList<>(), specsResultList = new ArrayList<>(), specsResultOKList = new ArrayList<>(),
            specs2List = new ArrayList<>(), specs2ResultList = new ArrayList<>(), specs2ResultOKList = new ArrayList<>();
    /**
     * attribute* and attribute2* split product attributes by productType 1 and 2 in the same way
     * as the specification lists.
     */
    private List<AttributeInfo> attributeList = new ArrayList<>(), attributeResultList = new ArrayList<>(), attributeResultOKList = new ArrayList<>(),
            attribute2List = new ArrayList<>(), attribute2ResultList = new ArrayList<>(), attribute2ResultOKList = new ArrayList<>();
    /**
     * categoryList is a two-level tree fetched once, shown only when productCategory is 1, and its
     * committed ids are sent as medicineCategoryIds.
     */
    private List<AreaInfo> categoryList = new ArrayList<>(), categoryResultList = new ArrayList<>(), categoryResultOKList = new ArrayList<>();
    /**
     * statusTypeList holds the two fixed publisher options built in onCreateView; statusType is
     * the working selection and statusTypeOk the committed one sent as publisherIdentityIds.
     */
    private List<KVInfo> statusTypeList = new ArrayList<>(), statusType = new ArrayList<>(), statusTypeOk = new ArrayList<>();


    /**
     * Requires onCreateView to have run, since both aq and ptrlList are created there; it mirrors
     * the text into the search box and starts a refresh that reads searchKey.
     */
    public void setSearchKey(String search) {
        searchKey = search;
        aq.id(R.id.et_search).text(search);
        ptrlList.autoRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied from
        // a container here.
        View view = inflater.inflate(R.layout.frag_find_servcice, null);
        aq = new AQuery(view);
        // The cast requires mContext to be an Activity; the width is read once and reused by every
        // expandable list built later.
        width = DensityUtil.getWindowWidth((Activity) mContext);
        TextView textView = view.findViewById(R.id.tv_status);
        // Sizes the tv_status view to the status-bar height so the content below starts beneath
        // the status bar.
        int statusHeight = ScreenUtils.getStatusHeight(mContext);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.height = statusHeight;
        textView.setLayoutParams(layoutParams1);

        // All four header menus route to onClick, which branches on the view id.
        aq.id(R.id.la_menu1).clicked(this);
        aq.id(R.id.la_menu2).clicked(this);
        aq.id(R.id.la_menu3).clicked(this);
        aq.id(R.id.la_menu4).clicked(this);

        // The publisher options are fixed locally with ids 1 and 2 instead of being fetched; their
        // ids are what getPageData sends as publisherIdentityIds.
        statusTypeList = new ArrayList<>();
        statusTypeList.add(new KVInfo(1, "CBO"));
        statusTypeList.add(new KVInfo(2, "MAH"));

        // These requests run in the background and only replace the option lists on success, so a
        // side panel opened before they return shows the initial empty lists.
        getDepartment();
        getProductSpecs(1);
        getProductSpecs(2);
        getAttribute(1);
        getAttribute(2);
        getCategory();

        // Unlike the fetches above, this one shows a progress dialog; its callback stores the tree
        // in MyApplication for reuse by later menu taps.
        getServiceTypes();

        recyclerView = view.findViewById(R.id.recycle_view);
        ptrlList = view.findViewById(R.id.ptrl_list);
        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);
        // A GridLayoutManager with a span count of 1 lays the items out in a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        aq.id(R.id.et_search).getEditText().setHint("搜产品/药械上市许可持有人");
        // Only the IME search action is consumed: it reads the typed text into searchKey and
        // refreshes; other actions return false so default handling continues.
        aq.id(R.id.et_search).getEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                delKeyboard(2);
                searchKey = aq.id(R.id.et_search).getText().toString();
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });

        return view;
    }

    /**
     * Only viewType 2 has any effect; toggleSoftInput flips the keyboard state, so it runs only
     * when the input method reports itself active or the window's soft input mode is
     * SOFT_INPUT_STATE_VISIBLE.
     */
    public void delKeyboard(int viewType) {
        if (viewType == 2) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean isOpen = inputmanger.isActive();
            boolean isOpenIng = getActivity().getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
            if (isOpen || isOpenIng) {
                inputmanger.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
    }

    /**
     * Each menu highlights its own label and arrow before opening its chooser; refreshView, run
     * when a popup is dismissed or the area picker closes, sets all four back to the default look.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.la_menu1) {
            aq.id(R.id.tv_menu1).textColorId(R.color.color_main);
            aq.id(R.id.img_menu1).image(R.mipmap.ic_arrow_up1);
            buildPopup1();
        } else if (view.getId() == R.id.la_menu2) {
            aq.id(R.id.tv_menu2).textColorId(R.color.color_main);
            aq.id(R.id.img_menu2).image(R.mipmap.ic_arrow_up1);
            // buildPopup must run first because it assigns exTypeListView, which initData and the
            // getServiceTypes callback both need.
            buildPopup();
            //更新所有
            if (MyApplication.getInstance().serviceTypeList != null && !MyApplication.getInstance().serviceTypeList.isEmpty()) {
                serviceTypeList = MyApplication.getInstance().serviceTypeList;
                // Clears every flag on the cached three-level tree so initData can rebuild the
                // checkmarks purely from the committed resultOKList.
                serviceTypeList.forEach(item -> {
                    item.isChoose = false;
                    item.getChildren().forEach(item2 -> {
                        item2.isChoose = false;
                        item2.getChildren().forEach(item3 -> item3.isChoose = false);
                    });
                });
                initData();
            } else {
                // With no cached tree, the fetch's callback calls initData once data arrives,
                // since exTypeListView was just set by buildPopup.
                getServiceTypes();
            }

        } else if (view.getId() == R.id.la_menu3) {
            aq.id(R.id.tv_menu3).textColorId(R.color.color_main);
            aq.id(R.id.img_menu3).image(R.mipmap.ic_arrow_up1);
            // If the area tree is not cached yet, getArea only fetches and stores it; the picker
            // opens on a later tap once the cache is filled.
            getArea();
        } else if (view.getId() == R.id.la_menu4) {
            buildPopup4();
        }
    }

    /**
     * Builds the sort dropdown under la_menu1; each option sets menu1, updates the header text,
     * refreshes the list and closes the popup.
     */
    private void buildPopup1() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.listview_item3, null);
        TextView tvTime, tvScore;
        ImageView scoreIcon, timeIcon;
        tvTime = contentView.findViewById(R.id.tv_choose1);
        tvScore = contentView.findViewById(R.id.tv_choose2);
        scoreIcon = contentView.findViewById(R.id.img_choose1);
        timeIcon = contentView.findViewById(R.id.img_choose2);
        // When menu1 is 2 the second option is shown as selected: tv_choose1 turns grey,
        // tv_choose2 takes the main colour, img_choose1 is hidden and img_choose2 shown; otherwise
        // the layout's own defaults stand.
        if (menu1 > 1) {
            tvTime.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
            tvScore.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
            scoreIcon.setVisibility(View.GONE);
            timeIcon.setVisibility(View.VISIBLE);
        }
        tvTime.setOnClickListener(v -> {
            menu1 = 1;
            aq.id(R.id.tv_menu1).text("综合排序");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });
        tvScore.setOnClickListener(v -> {
            menu1 = 2;
            aq.id(R.id.tv_menu1).text("最新发布");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });

        // Kept in its own field, separate from popupWindow, so the sort option handlers can
        // dismiss this dropdown.
        popupWindow1 = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow1.setFocusable(true);
        popupWindow1.setOutsideTouchable(true);
        // A background drawable is set together with setOutsideTouchable so a touch outside the
        // dropdown can dismiss it, which then restores the window alpha.
        popupWindow1.setBackgroundDrawable(new BitmapDrawable());
        popupWindow1.showAsDropDown(aq.id(R.id.la_menu1).getView());
        // Dims the host window to half opacity while the dropdown is open; the dismiss listener
        // puts it back to fully opaque.
        backgroundAlpha(0.5f);
        popupWindow1.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            //恢复
            refreshView();
        });
    }

    /**
     * Builds the right-side filter panel; each section is rebuilt from its option list and
     * committed selection, and the two category buttons switch between the device sections and the
     * combination sections.
     */
    private void buildPopup4() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_choose_require, null);
        contentView.findViewById(R.id.popup_goods_noview).setOnClickListener(v -> popupWindow.dismiss()); // 透明区域点击关闭

        // 所属科室
        ExpandableListView exListView1 = contentView.findViewById(R.id.exlistview1);
        // Departments are shown whatever product category is chosen, so this section has no
        // visibility switching.
        buildDepartment(exListView1);

        LinearLayout layout_exListView2 = contentView.findViewById(R.id.la_exlistview2);//产品规格-医疗器械父布局
        LinearLayout layout_exListView3 = contentView.findViewById(R.id.la_exlistview3);//产品规格-药品器械父布局
        LinearLayout layout_grid_view1 = contentView.findViewById(R.id.la_MyGridView1);//产品属性-医疗器械父布局
        // 产品规格-医疗器械
        ExpandableListView exListView2 = contentView.findViewById(R.id.exlistview2);
        // The device sections (this list, the attribute grid and the category list) are visible
        // only for productCategory 1.
        buildProductSpecsPopup(exListView2);

        // 产品属性-医疗器械
        GridView gridView = contentView.findViewById(R.id.MyGridView1);
        buildAttributePopup(gridView);

        // 产品规格-药品器械
        ExpandableListView exListView3 = contentView.findViewById(R.id.exlistview3);
        buildCategoryPopup(exListView3);

        // 以下为组合药械筛选
        LinearLayout layout_grid_view2 = contentView.findViewById(R.id.la_MyGridView2);//规格型号-药械组合父布局
        LinearLayout layout_grid_view3 = contentView.findViewById(R.id.la_MyGridView3);//产品属性-药械组合父布局
        // 规格型号-药械组合
        GridView gridView2 = contentView.findViewById(R.id.MyGridView2);
        // The combination sections (specs2 and attribute2 grids) are visible only for
        // productCategory 2.
        buildSpecs2Popup(gridView2);

        // 产品属性-药械组合
        GridView gridView3 = contentView.findViewById(R.id.MyGridView3);
        buildAttribute2Popup(gridView3);

        // 状态类型
        GridView gridView1 = contentView.findViewById(R.id.MyGridView7);
        // The publisher grid is always shown and is committed and sent independently of
        // productCategory.
        buildGrid1(gridView1);

        // 最后一行两个文本按钮
        RoundTextView tv_1, tv_2;
        tv_1 = contentView.findViewById(R.id.tv_1);
        tv_2 = contentView.findViewById(R.id.tv_2);
        RoundViewDelegate delegate1, delegate2;
        delegate1 = tv_1.getDelegate();
        delegate2 = tv_2.getDelegate();

        // productCategory changes as soon as a button is tapped, not on Ok, so closing the panel
        // without Ok still leaves the new category for the next opening and the next refresh.
        tv_1.setOnClickListener(v -> {
            exListView2.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.VISIBLE);
            exListView3.setVisibility(View.VISIBLE);

            layout_exListView2.setVisibility(View.VISIBLE);
            layout_exListView3.setVisibility(View.VISIBLE);
            layout_grid_view1.setVisibility(View.VISIBLE);

            layout_grid_view2.setVisibility(View.GONE);
            layout_grid_view3.setVisibility(View.GONE);
            gridView2.setVisibility(View.GONE);
            gridView3.setVisibility(View.GONE);

            productCategory = 1;
            tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
            delegate1.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
            delegate1.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));

            tv_2.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            delegate2.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            delegate2.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
        });
        tv_2.setOnClickListener(v -> {
            exListView2.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            exListView3.setVisibility(View.GONE);

            layout_exListView2.setVisibility(View.GONE);
            layout_exListView3.setVisibility(View.GONE);
            layout_grid_view1.setVisibility(View.GONE);

            layout_grid_view2.setVisibility(View.VISIBLE);
            layout_grid_view3.setVisibility(View.VISIBLE);
            gridView2.setVisibility(View.VISIBLE);
            gridView3.setVisibility(View.VISIBLE);

            productCategory = 2;
            tv_2.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
            delegate2.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
            delegate2.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));

            tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            delegate1.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            delegate1.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
        });
        // Restores the visibility and button styles from the current productCategory: 0 hides both
        // families and styles both buttons as unselected, 1 shows the device sections, any other
        // value the combination sections.
        if (productCategory == 0) {
            // 都不显示，也不选中
            exListView2.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            exListView3.setVisibility(View.GONE);

            layout_exListView2.setVisibility(View.GONE);
            layout_exListView3.setVisibility(View.GONE);
            layout_grid_view1.setVisibility(View.GONE);

            layout_grid_view2.setVisibility(View.GONE);
            layout_grid_view3.setVisibility(View.GONE);
            gridView2.setVisibility(View.GONE);
            gridView3.setVisibility(View.GONE);
        } else if (productCategory == 1) {
            // 选中医疗器械
            exListView2.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.VISIBLE);
            exListView3.setVisibility(View.VISIBLE);

            layout_exListView2.setVisibility(View.VISIBLE);
            layout_exListView3.setVisibility(View.VISIBLE);
            layout_grid_view1.setVisibility(View.VISIBLE);

            layout_grid_view2.setVisibility(View.GONE);
            layout_grid_view3.setVisibility(View.GONE);
            gridView2.setVisibility(View.GONE);
            gridView3.setVisibility(View.GONE);

            tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
            delegate1.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
            delegate1.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));

            tv_2.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            delegate2.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            delegate2.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
        } else {
            // 药械组合
            exListView2.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            exListView3.setVisibility(View.GONE);

            layout_exListView2.setVisibility(View.GONE);
            layout_exListView3.setVisibility(View.GONE);
            layout_grid_view1.setVisibility(View.GONE);

            layout_grid_view2.setVisibility(View.VISIBLE);
            layout_grid_view3.setVisibility(View.VISIBLE);
            gridView2.setVisibility(View.VISIBLE);
            gridView3.setVisibility(View.VISIBLE);

            tv_2.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
            delegate2.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
            delegate2.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));

            tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            delegate1.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            delegate1.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
        }

        TextView reset, ok;
        reset = contentView.findViewById(R.id.filter_reset);
        ok = contentView.findViewById(R.id.filter_sure);
        // Commits the working selections; departments and publishers are copied for any category,
        // while for category 1 the combination selections are emptied and for category 2 the
        // device selections are emptied. With category 0 the product-specific committed lists are
        // left untouched, but getPageData does not send them in that case.
        ok.setOnClickListener(v -> {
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
        // Resets the panel to its initial state without closing it: both buttons are unselected,
        // all product sections hidden and productCategory set to 0.
        reset.setOnClickListener(v -> {
            tv_1.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            delegate1.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            delegate1.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));

            tv_2.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
            delegate2.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            delegate2.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));

            exListView2.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            exListView3.setVisibility(View.GONE);

            layout_exListView2.setVisibility(View.GONE);
            layout_exListView3.setVisibility(View.GONE);
            layout_grid_view1.setVisibility(View.GONE);

            layout_grid_view2.setVisibility(View.GONE);
            layout_grid_view3.setVisibility(View.GONE);
            gridView2.setVisibility(View.GONE);
            gridView3.setVisibility(View.GONE);

            productCategory = 0;


            // Each committed list is cleared before its section is rebuilt, so the rebuild
            // unchecks every option and copies an empty list into the working selection.
            departmentResultOKList = new ArrayList<>();
            buildDepartment(exListView1);

            specsResultOKList = new ArrayList<>();
            buildProductSpecsPopup(exListView2);

            specs2ResultOKList = new ArrayList<>();
            buildSpecs2Popup(gridView2);

            attributeResultOKList = new ArrayList<>();
            buildAttributePopup(gridView);

            attribute2ResultOKList = new ArrayList<>();
            buildAttribute2Popup(gridView3);

            categoryResultOKList = new ArrayList<>();
            buildCategoryPopup(exListView3);

            statusTypeOk = new ArrayList<>();
            buildGrid1(gridView1);

            // 不能删，清空
            departmentResultList = new ArrayList<>();
            // Because the committed lists are already cleared, any later refresh sends no extra
            // filters even if the panel is closed without pressing Ok.
            statusType = new ArrayList<>();
            specsResultList = new ArrayList<>();
            specs2ResultList = new ArrayList<>();
            attributeResultList = new ArrayList<>();
            attribute2ResultList = new ArrayList<>();
            categoryResultList = new ArrayList<>();
        });

        // Shares the popupWindow field with the service-type popup; whichever of the two was built
        // most recently is the one the Ok and close handlers dismiss.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        popupWindow.setOutsideTouchable(true); // 设置PopupWindow可触摸补充
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimRight);
        // Anchored to the right edge with a slide-in animation; the dismiss listener restores
        // window opacity and resets the header menus.
        popupWindow.showAtLocation(contentView, Gravity.RIGHT, 0, 0);
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            refreshView();
        });
    }

    /**
     * Clears every department flag, re-marks those whose id appears in the committed list, copies
     * that list into the working selection, and attaches a fresh adapter whose child taps edit
     * only the working selection.
     */
    private void buildDepartment(ExpandableListView exListView) {
        departmentList.forEach(item -> {
            item.isChoose = false;
            item.getChildren().stream().filter(item2 -> item2.isChoose).forEach(item2 -> item2.isChoose = false);
        });
        // 选中
        if (!departmentResultOKList.isEmpty()) {
            departmentList.forEach(item -> {
                // Matching is by id at both levels: with committed ids [5, 9], a group whose id is
                // 5 is flagged and any child whose id is 9 is flagged, whichever group it belongs
                // to.
                if (departmentResultOKList.stream().filter(item2 -> item2.id.equals(item.id)).collect(Collectors.toList()).size() > 0) {
                    item.isChoose = true;
                }
                item.getChildren().stream().filter(item2 -> departmentResultOKList.stream().filter(item3 -> item3.id.equals(item2.id)).collect(Collectors.toList()).size() > 0).forEach(item2 -> item2.isChoose = true);
            });
        }
        // A copy is taken so that edits in the open panel do not reach the committed list unless
        // Ok copies them back.
        departmentResultList = new ArrayList<>(departmentResultOKList);
        MyExpandableListAdapter5 adapter1 = new MyExpandableListAdapter5(mContext);
        adapter1.setData(departmentList);
        exListView.setAdapter(adapter1);
        // Places the group indicator starting 150dp from the right edge; on a 1080-pixel window
        // where dip2px gives 450, the left bound is 630 and the right bound is passed as 0.
        exListView.setIndicatorBounds(width - DensityUtil.dip2px(mContext, 150), 0);
        adapter1.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int groupPosition) {

            }

            @Override
            public void secondCallBack(int groupPosition, int childPosition) {
                // Only second-level taps change the selection; group and third-level callbacks are
                // empty, so whole groups cannot be selected from this list.
                AreaInfo secondInfo = departmentList.get(groupPosition).getChildren().get(childPosition);
                if (secondInfo.isChoose) {
                    secondInfo.isChoose = false;
                    // Deselection filters by id into a new list, so a committed copy holding an
                    // equal id but a different object is still removed.
                    departmentResultList = departmentResultList.stream().filter(item -> !item.id.equals(secondInfo.id)).collect(Collectors.toList());
                } else {
                    secondInfo.isChoose = true;
                    departmentResultList.add(secondInfo);
                }
                adapter1.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int groupPosition, int childPosition, int thirdPosition) {

            }
        });
    }

    /**
     * Same rebuild sequence as buildDepartment, applied to the device specification tree fetched
     * with productType 1 and shown with the adapter class MyExpandableListAdapter6.
     */
    private void buildProductSpecsPopup(ExpandableListView exListView) {
        specsList.forEach(item -> {
            item.isChoose = false;
            item.getChildren().stream().filter(item2 -> item2.isChoose).forEach(item2 -> item2.isChoose = false);
        });
        // 选中
        if (!specsResultOKList.isEmpty()) {
            specsList.forEach(item -> {
                if (specsResultOKList.stream().filter(item2 -> item2.id.equals(item.id)).collect(Collectors.toList()).size() > 0) {
                    item.isChoose = true;
                }
                item.getChildren().stream().filter(item2 -> specsResultOKList.stream().filter(item3 -> item3.id.equals(item2.id)).collect(Collectors.toList()).size() > 0).forEach(item2 -> item2.isChoose = true);
            });
        }
        specsResultList = new ArrayList<>(specsResultOKList);
        MyExpandableListAdapter6 adapter1 = new MyExpandableListAdapter6(mContext);
        adapter1.setData(specsList);
        exListView.setAdapter(adapter1);
        exListView.setIndicatorBounds(width - DensityUtil.dip2px(mContext, 150), 0);
        adapter1.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int groupPosition) {

            }

            @Override
            public void secondCallBack(int groupPosition, int childPosition) {
                ProductSpecsInfo secondInfo = specsList.get(groupPosition).getChildren().get(childPosition);
                if (secondInfo.isChoose) {
                    secondInfo.isChoose = false;
                    // This removal goes through List.remove with the item itself, while the other
                    // sections filter by id.
                    specsResultList.remove(secondInfo);
                } else {
                    secondInfo.isChoose = true;
                    specsResultList.add(secondInfo);
                }
                adapter1.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int groupPosition, int childPosition, int thirdPosition) {

            }
        });
    }

    /**
     * Builds the device attribute grid: flags are cleared, re-marked from the committed ids, and
     * the committed list is copied into the working one before the adapter is created.
     */
    private void buildAttributePopup(GridView gridView) {
        attributeList.forEach(item -> item.isChoose = false);
        // 选中
        if (!attributeResultOKList.isEmpty()) {
            attributeList.forEach(item -> {
                if (attributeResultOKList.stream().filter(item2 -> item2.id.equals(item.id)).collect(Collectors.toList()).size() > 0) {
                    item.isChoose = true;
                }
            });
        }
        attributeResultList = new ArrayList<>(attributeResultOKList);
        BaseListAdapter<AttributeInfo> grid1Adapter = new BaseListAdapter<AttributeInfo>(mContext, attributeList, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<AttributeInfo> list, AttributeInfo attributeInfo) {
                RoundTextView textView = (RoundTextView) holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, attributeInfo.name);
                RoundViewDelegate delegate = textView.getDelegate();
                // Chosen items get main-colour text and stroke on white, unchosen items black text
                // on the title_bg colour, matching the category buttons' selected and unselected
                // styles.
                if (attributeInfo.isChoose) {
                    textView.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    textView.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                // The toggle is attached to the text view on each getView call and reads the item
                // through position, so it always acts on the item currently shown in that cell.
                textView.setOnClickListener(v -> {
                    if (attributeList.get(position).isChoose) {
                        attributeList.get(position).isChoose = false;
                        attributeResultList = attributeResultList.stream().filter(item -> !item.id.equals(attributeList.get(position).id)).collect(Collectors.toList());
                    } else {
                        attributeList.get(position).isChoose = true;
                        attributeResultList.add(attributeList.get(position));
                    }
                    // notityAdapter is given the same attributeList instance so the grid redraws
                    // with the updated isChoose flags.
                    notityAdapter(attributeList);
                });
            }
        };
        gridView.setAdapter(grid1Adapter);
    }

    /**
     * Rebuilds the medicine category tree shown for productCategory 1; like departments, only
     * second-level taps toggle, and deselection filters the working list by id.
     */
    private void buildCategoryPopup(ExpandableListView exListView) {
        categoryList.forEach(item -> {
            item.isChoose = false;
            item.getChildren().stream().filter(item2 -> item2.isChoose).forEach(item2 -> item2.isChoose = false);
        });
        // 选中
        if (!categoryResultOKList.isEmpty()) {
            categoryList.forEach(item -> {
                if (categoryResultOKList.stream().filter(item2 -> item2.id.equals(item.id)).collect(Collectors.toList()).size() > 0) {
                    item.isChoose = true;
                }
                item.getChildren().stream().filter(item2 -> categoryResultOKList.stream().filter(item3 -> item3.id.equals(item2.id))
                        .collect(Collectors.toList()).size() > 0).forEach(item2 -> item2.isChoose = true);
            });
        }
        categoryResultList = new ArrayList<>(categoryResultOKList);
        MyExpandableListAdapter5 adapter1 = new MyExpandableListAdapter5(mContext);
        adapter1.setData(categoryList);
        exListView.setAdapter(adapter1);
        exListView.setIndicatorBounds(width - DensityUtil.dip2px(mContext, 150), 0);
        adapter1.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int groupPosition) {

            }

            @Override
            public void secondCallBack(int groupPosition, int childPosition) {
                AreaInfo secondInfo = categoryList.get(groupPosition).getChildren().get(childPosition);
                if (secondInfo.isChoose) {
                    secondInfo.isChoose = false;
                    categoryResultList = categoryResultList.stream().filter(item -> !item.id.equals(secondInfo.id)).collect(Collectors.toList());
                } else {
                    secondInfo.isChoose = true;
                    categoryResultList.add(secondInfo);
                }
                adapter1.notifyDataSetChanged();
            }

            @Override
            public void thirdCallBack(int groupPosition, int childPosition, int thirdPosition) {

            }
        });
    }

    /**
     * Rebuilds the combination specification grid from specs2List; the toggle code appears both on
     * the text view and on the grid's item click listener, and both act on the same working list.
     */
    private void buildSpecs2Popup(GridView gridView) {
        specs2List.forEach(item -> item.isChoose = false);
        // 选中
        if (!specs2ResultOKList.isEmpty()) {
            specs2List.forEach(item -> {
                if (specs2ResultOKList.stream().filter(item2 -> item2.id.equals(item.id)).collect(Collectors.toList()).size() > 0) {
                    item.isChoose = true;
                }
            });
        }
        specs2ResultList = new ArrayList<>(specs2ResultOKList);
        BaseListAdapter<ProductSpecsInfo> grid1Adapter = new BaseListAdapter<ProductSpecsInfo>(mContext, specs2List, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<ProductSpecsInfo> list, ProductSpecsInfo attributeInfo) {
                RoundTextView textView = (RoundTextView) holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, attributeInfo.name);
                RoundViewDelegate delegate = textView.getDelegate();
                if (attributeInfo.isChoose) {
                    textView.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    textView.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                textView.setOnClickListener(v -> {
                    if (specs2List.get(position).isChoose) {
                        specs2List.get(position).isChoose = false;
                        specs2ResultList = specs2ResultList.stream().filter(item -> !item.id.equals(specs2List.get(position).id)).collect(Collectors.toList());
                    } else {
                        specs2List.get(position).isChoose = true;
                        specs2ResultList.add(specs2List.get(position));
                    }
                    notityAdapter(specs2List);
                });
            }
        };
        gridView.setAdapter(grid1Adapter);
        // A grid item click performs the same toggle as the text view's listener and refreshes
        // through grid1Adapter.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (specs2List.get(position).isChoose) {
                specs2List.get(position).isChoose = false;
                specs2ResultList = specs2ResultList.stream().filter(item -> !item.id.equals(specs2List.get(position).id)).collect(Collectors.toList());
            } else {
                specs2List.get(position).isChoose = true;
                specs2ResultList.add(specs2List.get(position));
            }
            grid1Adapter.notityAdapter(specs2List);
        });
    }

    /**
     * Rebuilds the combination attribute grid from attribute2List with the same flag reset,
     * re-mark, copy and double toggle handling as buildSpecs2Popup.
     */
    private void buildAttribute2Popup(GridView gridView) {
        attribute2List.forEach(item -> item.isChoose = false);
        // 选中
        if (!attribute2ResultOKList.isEmpty()) {
            attribute2List.forEach(item -> {
                if (attribute2ResultOKList.stream().filter(item2 -> item2.id.equals(item.id)).collect(Collectors.toList()).size() > 0) {
                    item.isChoose = true;
                }
            });
        }
        attribute2ResultList = new ArrayList<>(attribute2ResultOKList);
        BaseListAdapter<AttributeInfo> grid1Adapter = new BaseListAdapter<AttributeInfo>(mContext, attribute2List, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<AttributeInfo> list, AttributeInfo attributeInfo) {
                RoundTextView textView = (RoundTextView) holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, attributeInfo.name);
                RoundViewDelegate delegate = textView.getDelegate();
                if (attributeInfo.isChoose) {
                    textView.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    textView.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                textView.setOnClickListener(v -> {
                    if (attribute2List.get(position).isChoose) {
                        attribute2List.get(position).isChoose = false;
                        attribute2ResultList = attribute2ResultList.stream().filter(item -> !item.id.equals(attribute2List.get(position).id)).collect(Collectors.toList());
                    } else {
                        attribute2List.get(position).isChoose = true;
                        attribute2ResultList.add(attribute2List.get(position));
                    }
                    notityAdapter(attribute2List);
                });
            }
        };
        gridView.setAdapter(grid1Adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (attribute2List.get(position).isChoose) {
                attribute2List.get(position).isChoose = false;
                attribute2ResultList = attribute2ResultList.stream().filter(item -> !item.id.equals(attribute2List.get(position).id)).collect(Collectors.toList());
            } else {
                attribute2List.get(position).isChoose = true;
                attribute2ResultList.add(attribute2List.get(position));
            }
            grid1Adapter.notityAdapter(attribute2List);
        });
    }

    /**
     * Rebuilds the publisher grid from the two fixed options; ids in statusTypeOk mark the
     * matching options and the copy in statusType receives the edits.
     */
    private void buildGrid1(GridView gridView) {
        statusTypeList.forEach(item -> item.isChoose = false);
        // 选中
        if (!statusTypeOk.isEmpty()) {
            statusTypeList.forEach(item -> {
                if (statusTypeOk.stream().filter(item2 -> item2.id.equals(item.id)).collect(Collectors.toList()).size() > 0) {
                    item.isChoose = true;
                }
            });
        }
        statusType = new ArrayList<>(statusTypeOk);
        BaseListAdapter<KVInfo> grid1Adapter = new BaseListAdapter<KVInfo>(mContext, statusTypeList, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<KVInfo> list, KVInfo kvInfo) {
                RoundTextView textView = (RoundTextView) holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, kvInfo.name);
                RoundViewDelegate delegate = textView.getDelegate();
                if (kvInfo.isChoose) {
                    textView.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    textView.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }

                textView.setOnClickListener(v -> {
                    if (statusTypeList.get(position).isChoose) {
                        statusTypeList.get(position).isChoose = false;
                        statusType = statusType.stream().filter(item -> !item.id.equals(statusTypeList.get(position).id)).collect(Collectors.toList());
                    } else {
                        statusTypeList.get(position).isChoose = true;
                        statusType.add(statusTypeList.get(position));
                    }
                    notityAdapter(statusTypeList);
                });
            }
        };
        gridView.setAdapter(grid1Adapter);
    }

    /**
     * Resets only arrows and label colours; label texts such as the chosen sort or area name are
     * left as they are.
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
     * Fetches the area tree and stores it in MyApplication on success; it does not open the picker
     * or touch areaInfoList.
     */
    private void getAreaTree() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // A null parse result ends the callback silently; a parsed result with a
                    // failure code shows the server's info message instead.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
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
        HttpHelper.getInstance().httpRequest(aq, Api.area_tree, params, cb);
    }

    /**
     * Builds a fresh list each time: a "全部" group with id 0 whose only child is itself, followed
     * by the cached areas, so the picker's first column starts with an all option.
     */
    private void getArea() {
        if (MyApplication.getInstance().areaInfoList != null && !MyApplication.getInstance().areaInfoList.isEmpty()) {
            areaInfoList = new ArrayList<>();
            AreaInfo all = new AreaInfo();
            all.id = 0;
            all.name = "全部";
            List<AreaInfo> children = new ArrayList<>();
            children.add(all);
            all.children = children;
            areaInfoList.add(all);
            areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
            buildArea();
        } else {
            getAreaTree();
        }
    }

    /**
     * The picker gets one column of group names and, per group, a list of child names, so op1
     * indexes areaInfoList and op2 indexes that group's children.
     */
    private void buildArea() {
        List<String> areaNames = areaInfoList.stream().map(item -> item.name).collect(Collectors.toList());
        List<List<String>> cityNames = areaInfoList.stream().map(item -> item.getChildren().stream().map(item2 -> item2.name).collect(Collectors.toList())).collect(Collectors.toList());
        // Picking op1 = 0, op2 = 0 selects the "全部" child, so the header shows that name and
        // areaId becomes 0; the second callback, passed as this::refreshView, resets the headers
        // when the picker closes without a choice.
        SingleOptionsPicker singleOptionsPicker = new SingleOptionsPicker(getActivity(), 0, 0, areaNames, cityNames, (op1, op2, op3, op4) -> {
            aq.id(R.id.tv_menu3).text(areaInfoList.get(op1).getChildren().get(op2).name);
            areaId = areaInfoList.get(op1).getChildren().get(op2).id;
            refreshView();
            ptrlList.autoRefresh();
        }, this::refreshView);
        singleOptionsPicker.show();
    }

    /**
     * Fetches the three-level service-type tree, caches it in MyApplication and points
     * serviceTypeList at it; initData runs only if the popup list view already exists.
     */
    private void getServiceTypes() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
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
        HttpHelper.getInstance().httpRequest(aq, Api.service_type, params, cb);
    }

    /**
     * Builds the bottom service-type popup; its list content is filled by initData, called either
     * from onClick or from the fetch callback.
     */
    private void buildPopup() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        exTypeListView = contentView.findViewById(R.id.exlistview);
        TextView cancel, ok;
        cancel = contentView.findViewById(R.id.btn_cancel);
        ok = contentView.findViewById(R.id.btn_ok);
        // Commits by copying the working selection into a new resultOKList and clearing the
        // working one, then refreshes and closes.
        ok.setOnClickListener(v -> {
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);
            resultList = new ArrayList<>();
            ptrlList.autoRefresh();
            popupWindow.dismiss();
        });
        // Discards the working selection only; the flags are rebuilt from resultOKList the next
        // time the popup opens.
        cancel.setOnClickListener(v -> {
            resultList = new ArrayList<>();
            popupWindow.dismiss();
        });
        // The popup takes four fifths of the window height, for example 1600 pixels on a
        // 2000-pixel window, with integer division after the multiplication.
        int height = DensityUtil.getWindowHeight(Objects.requireNonNull(getActivity())) * 4 / 5;
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height);
        popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        popupWindow.setOutsideTouchable(true); // 设置PopupWindow可触摸补充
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
     * Changing the window's alpha attribute dims or restores the whole activity window; popups
     * call it with 0.5 when shown and 1 when dismissed.
     */
    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Re-marks the tree from resultOKList, copies that list into resultList, attaches a new
     * adapter and expands groups. With no committed selection it skips re-marking and expands only
     * group 0.
     */
    private void initData() {
        if (!resultOKList.isEmpty()) {
            serviceTypeList.forEach(item -> {
                item.getChildren().forEach(item2 -> {
                    // peek flags each third-level item whose id is committed while the stream
                    // counts them; a child is flagged only when it has children and all of them
                    // matched, so two of three matched leaves flag those two leaves but not the
                    // child.
                    if (!item2.getChildren().isEmpty() && item2.getChildren().stream().filter(item3 -> resultOKList.stream().filter(item4 -> item4.id.equals(item3.id)).collect(Collectors.toList()).size() > 0).peek(item3 -> item3.isChoose = true).collect(Collectors.toList()).size() == item2.getChildren().size()) {
                        item2.isChoose = true;
                    } else {
                        item2.isChoose = false;
                    }
                    item2.isFirst = true;
                });
                // A group is flagged only when every child is flagged; a group with no children
                // gives a count of 0 equal to its size of 0 and is flagged too.
                if (item.getChildren().stream().filter(item2 -> item2.isChoose).collect(Collectors.toList()).size() == item.getChildren().size()) {
                    item.isChoose = true;
                } else {
                    item.isChoose = false;
                }
            });
        }
        // The working selection starts as a copy so edits in the popup leave resultOKList
        // unchanged until Ok.
        resultList = new ArrayList<>(resultOKList);
        adapter = new MyExpandableListAdapter2(mContext, FindRequireFragment.this);
        adapter.setData(serviceTypeList);
        exTypeListView.setAdapter(adapter);
        // 选中展开
        if (resultOKList.isEmpty()) {
            exTypeListView.expandGroup(0);
        } else {
            // An AtomicBoolean is used as a mutable flag the lambdas can set; it is cleared after
            // each expanded group so the check is made per group.
            AtomicBoolean b = new AtomicBoolean(false);
            for (int i = 0; i < serviceTypeList.size(); i++) {
                serviceTypeList.get(i).getChildren().forEach(item -> {
                    if (item.isChoose) {
                        b.set(true);
                    }
                    item.getChildren().forEach(item2 -> {
                        if (item2.isChoose) {
                            b.set(true);
                        }
                    });
                });
                if (b.get()) {
                    exTypeListView.expandGroup(i);
                    b.set(false);
                }
            }
        }

    }

    /**
     * Toggling a group cascades to all its children and their leaves; only third-level leaves are
     * added to or removed from resultList, and only those whose flag actually changes.
     */
    @Override
    public void parentCallBack(int groupPosition) {
        ChildrenInfo parent = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> childrenInfoList = parent.getChildren();
        if (parent.isChoose) {
            parent.isChoose = false;
            for (ChildrenInfo child : childrenInfoList) {
                if (child.isChoose) {
                    child.isChoose = false;
                }
                for (ChildrenInfo thirdInfo : child.getChildren()) {
                    if (thirdInfo.isChoose) {
                        thirdInfo.isChoose = false;
                        // Removal happens inside the flag check so leaves that were not chosen are
                        // not looked up.
                        resultList.remove(thirdInfo);
                    }
                }
            }
        } else {
            parent.isChoose = true;
            for (ChildrenInfo child : childrenInfoList) {
                if (!child.isChoose) {
                    child.isChoose = true;
                }
                for (ChildrenInfo thirdInfo : child.getChildren()) {
                    if (!thirdInfo.isChoose) {
                        thirdInfo.isChoose = true;
                        // Checking the flag first keeps a leaf from being added to resultList
                        // twice when its group is selected after some leaves were already chosen.
                        resultList.add(thirdInfo);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Toggles a second-level item and all its leaves; deselecting also clears the group flag,
     * while selecting sets it once every sibling is chosen.
     */
    @Override
    public void secondCallBack(int groupPosition, int childPosition) {
        ChildrenInfo parent = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> childrenInfoList = parent.getChildren();
        ChildrenInfo child = childrenInfoList.get(childPosition);
        List<ChildrenInfo> thirdInfoList = child.getChildren();
        if (child.isChoose) {
            if (parent.isChoose) {
                parent.isChoose = false;
            }
            child.isChoose = false;
            for (ChildrenInfo thirdInfo : thirdInfoList) {
                if (thirdInfo.isChoose) {
                    thirdInfo.isChoose = false;
                    resultList.remove(thirdInfo);
                }
            }
        } else {
            child.isChoose = true;
            for (ChildrenInfo thirdInfo : thirdInfoList) {
                if (!thirdInfo.isChoose) {
                    thirdInfo.isChoose = true;
                    resultList.add(thirdInfo);
                }
            }
            // Example: with three children of which two were already chosen, selecting the third
            // makes the count 3 equal the size 3, so the group is flagged.
            if (childrenInfoList.stream().filter(item -> item.isChoose).collect(Collectors.toList()).size() == childrenInfoList.size()) {
                parent.isChoose = true;
            }
        }
        child.isFirst = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * Toggles one leaf; deselecting clears the child and group flags, while selecting flags the
     * child when all its leaves are chosen and then the group when all children are chosen.
     */
    @Override
    public void thirdCallBack(int groupPosition, int childPosition, int thirdPosition) {
        ChildrenInfo parent = serviceTypeList.get(groupPosition);
        List<ChildrenInfo> childrenInfoList = parent.getChildren();
        ChildrenInfo child = childrenInfoList.get(childPosition);
        List<ChildrenInfo> thirdInfoList = child.getChildren();
        ChildrenInfo thirdInfo = thirdInfoList.get(thirdPosition);
        if (thirdInfo.isChoose) {
            if (parent.isChoose) {
                parent.isChoose = false;
                adapter.notifyDataSetChanged();
            }
            if (child.isChoose) {
                child.isChoose = false;
            }
            thirdInfo.isChoose = false;
            resultList.remove(thirdInfo);
        } else {
            thirdInfo.isChoose = true;
            resultList.add(thirdInfo);
            if (thirdInfoList.stream().filter(item -> item.isChoose).collect(Collectors.toList()).size() == thirdInfoList.size()) {
                child.isChoose = true;
                if (childrenInfoList.stream().filter(item -> item.isChoose).collect(Collectors.toList()).size() == childrenInfoList.size()) {
                    parent.isChoose = true;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Replaces departmentList on success; the new list is picked up the next time the side panel
     * is built.
     */
    private void getDepartment() {
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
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
        HttpHelper.getInstance().httpRequest(aq, Api.hospital_department, params, cb);
    }

    /**
     * The same endpoint serves both product types through the productType parameter; type 1 fills
     * specsList and any other value specs2List.
     */
    private void getProductSpecs(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("productType", type);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ProductSpecsInfo>>() {
                    }, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        if (type == 1) {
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
        HttpHelper.getInstance().httpRequest(aq, Api.product_specs, params, cb);
    }

    /**
     * Fetches product attributes for one product type; type 1 fills attributeList and any other
     * value attribute2List.
     */
    private void getAttribute(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("productType", type);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AttributeInfo>>() {
                    }, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        if (type == 1) {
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
        HttpHelper.getInstance().httpRequest(aq, Api.product_attribute, params, cb);
    }

    /**
     * Fetches the medicine category tree into categoryList; it is requested without parameters.
     */
    private void getCategory() {
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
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
        HttpHelper.getInstance().httpRequest(aq, Api.medicine_category, params, cb);
    }

    /**
     * Builds the list request from the committed state only: page, a fixed page size of 10, search
     * text, sort, area, category and the id lists of each committed filter.
     */
    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        params.put("numPerPage", 10);
        params.put("keyWords", searchKey);
        params.put("sortValue", menu1);
        params.put("areaId", areaId);

        params.put("productCategory", productCategory);
        // Only third-level leaf ids end up here, because the tree callbacks add only leaves to the
        // working list that Ok copies into resultOKList.
        params.put("serviceItemIds", resultOKList.stream().map(item -> item.id).collect(Collectors.toList()));

        // 科室
        params.put("hospitalDepartmentIds", departmentResultOKList.stream().map(item -> item.id).collect(Collectors.toList()));
        // The product-specific id lists are sent only for category 1 or 2, and category 2 sends no
        // medicineCategoryIds; with category 0 none of them is sent.
        if (productCategory == 1) {
            // 规格型号
            params.put("specsIds", specsResultOKList.stream().map(item -> item.id).collect(Collectors.toList()));
            // 产品属性
            params.put("productAttributeIds", attributeResultOKList.stream().map(item -> item.id).collect(Collectors.toList()));
            // 产品规格
            params.put("medicineCategoryIds", categoryResultOKList.stream().map(item -> item.id).collect(Collectors.toList()));
        } else if (productCategory == 2) {
            params.put("specsIds", specs2ResultOKList.stream().map(item -> item.id).collect(Collectors.toList()));
            params.put("productAttributeIds", attribute2ResultOKList.stream().map(item -> item.id).collect(Collectors.toList()));
        }
        // 状态类型
        if (statusTypeOk.isEmpty()) {
            // Either branch sends a list, so the parameter is present even when no publisher type
            // is committed.
            params.put("publisherIdentityIds", new ArrayList<>());
        } else {
            params.put("publisherIdentityIds", statusTypeOk.stream().map(item -> item.id).collect(Collectors.toList()));
        }
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Both loading indicators are stopped first, so they end whether the response is
                // missing, unparsable or a failure.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<RequireInterestInfo>>() {
                    }, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<RequireInterestInfo> list = (List<RequireInterestInfo>) result.getData();
                        // Page 1 builds a new adapter around the returned list, so a refresh
                        // replaces earlier results instead of appending to them.
                        if (page == 1) {
                            requireInfoList = list;
                            rBaseAdapter = new RBaseAdapter<RequireInterestInfo>(R.layout.item_require_interest, requireInfoList) {
                                @Override
                                protected void convert(com.chad.library.adapter.base.viewholder.BaseViewHolder helper, RequireInterestInfo item) {
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow(helper.getView(R.id.img_item_interest), item.coverImage);
                                    helper.setText(R.id.tv_item_title, item.productName);
                                    // At most two attribute names are shown, with a third tag
                                    // showing "···" when there are more; with three names the
                                    // first two appear plus the ellipsis tag.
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
                                    // Only the first service category name is shown, and a second
                                    // tag shows "···" when the list has more than one entry.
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
                                    helper.setText(R.id.tv_count, String.valueOf(item.browseQuantity));
                                }
                            };
                            // When MyApplication.isEmpower is above zero the tap calls
                            // checkPermissions and does not open the detail screen; otherwise the
                            // entry's requirementId is passed to RequireListDetailActivity.
                            rBaseAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
                                if (MyApplication.getInstance().isEmpower > 0) {
                                    checkPermissions();
                                    return;
                                }
                                RequireInterestInfo info = requireInfoList.get(position);
                                IntentManager.getInstance().setIntentTo(mContext, RequireListDetailActivity.class, info.requirementId);
                            });
                            setAdapter(recyclerView, rBaseAdapter, 1);
                        } else {
                            // Later pages are appended to the adapter's data.
                            rBaseAdapter.addData(list);
                        }
                        // A page shorter than the page size of 10 is treated as the last one: 7
                        // items disable load-more, while exactly 10 keep it enabled for another
                        // request.
                        if (list.size() < 10) {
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
                    // On a null response the page number is stepped back, so after a failed load
                    // of page 3 the next load-more asks for page 3 again; page 1 is never
                    // decremented.
                    if (page > 1) {
                        page--;
                    }
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.require_list, params, cb);
    }

    /**
     * Resets to the first page so the response handler rebuilds the adapter.
     */
    @Override
    public void onRefresh() {
        page = 1;
        getPageData();
    }

    /**
     * The page is incremented before the request, and the response handler appends the result or,
     * on a null response, rolls the number back.
     */
    @Override
    public void onLoadMore() {
        page++;
        getPageData();
    }
}
