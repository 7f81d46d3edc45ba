/*
 * Shows a paged shop list and lets the user narrow it with a sort menu, a three-level service-type
 * tree, an area picker and a side panel of tax-type, staff-size, qualification and
 * establishment-time grids. Each filter keeps a pending value that its popup edits and a confirmed
 * value that only that popup's confirm button copies in. getPageData sends confirmed values only,
 * and reopening a popup rebuilds its pending state from them. Each confirmed change calls
 * ptrlList.autoRefresh; onRefresh and onLoadMore set page before calling getPageData, whose
 * callback builds a new adapter for page 1 and appends later pages. Service types and areas come
 * from caches on MyApplication when those are filled, otherwise from the network, which then fills
 * the cache.
 */
package com.ralvador.app.pairing.old.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.EnumsInfo;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.bean.ServiceFollowInfo;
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
 * 类说明： 为我推荐
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener, OnPullRefreshListener, ExpandableListClickListener {

    /**
     * popupWindow is reused by both the filter side panel (buildPopup4) and the service-type sheet
     * (buildPopup), so it refers to whichever of the two was built last; popupWindow1 holds only
     * the sort menu.
     */
    private PopupWindow popupWindow, popupWindow1;
    private RecyclerView recyclerView;
    private RBaseAdapter<ServiceFollowInfo> rBaseAdapter;
    /**
     * Rows of the first page; replaced on each page-1 load and read by the item click listener to
     * find the tapped shop by position.
     */
    private List<ServiceFollowInfo> serviceFollowInfoList;
    private PullToRefreshLayout ptrlList;
    /**
     * 1-based page number sent as pageNum; onRefresh resets it to 1, onLoadMore raises it before
     * the request, and a failed request above page 1 lowers it back.
     */
    private int page = 1;
    private MyExpandableListAdapter2 adapter;
    /**
     * Three-level service-type tree whose isChoose flags drive the sheet's check marks. When taken
     * from MyApplication it is the cached list itself, so flags set here stay on those shared
     * objects until onClick clears them.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    /**
     * Pending leaf-level service selection edited inside the sheet; the tree callbacks add only
     * third-level nodes to it, never first- or second-level ones.
     */
    private List<ChildrenInfo> resultList = new ArrayList<>();
    /**
     * Confirmed service selection whose ids are sent as shopServiceIds; it starts from the intent
     * extra and is replaced only by the sheet's two buttons.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList<>();
    private ExpandableListView exTypeListView;
    /**
     * Sort choice from 1 to 5, sent as sortValue and used by buildPopup1 to highlight the current
     * row.
     */
    private int menu1 = 1;
    /**
     * Sent as part: the 同时满足 button sets it to 0 and the 单项满足 button sets it to 1, which is also
     * the starting value.
     */
    private int part = 1;
    /**
     * Pending single choices of the filter panel; buildGrid2 and buildGrid4 copy the confirmed
     * values into them each time the panel opens, and the sure button copies them back.
     */
    private KVInfo staffSize;
    private KVInfo establishTime;
    /**
     * Keyword sent with every page; it changes only when the search action key is pressed.
     */
    private String searchKey = "";
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    /**
     * Area id sent as areaId; 0 matches the 全部 entry placed in front of the area tree.
     */
    private Integer areaId = 0;
    private List<KVInfo> taxesTypeList = new ArrayList<>();//纳税类型
    /**
     * Pending and confirmed tax types: the grid edits the pending list, the sure button copies it
     * into the confirmed one, and only confirmed ids reach the request.
     */
    private List<KVInfo> taxesTypeResultList = new ArrayList<>();
    private List<KVInfo> taxesTypeResultOKList = new ArrayList<>();
    private List<KVInfo> staffSizeList = new ArrayList<>();//人员规模
    /**
     * Confirmed staff size; id 0 matches the 不限 entry inserted at the top of staffSizeList, so by
     * default that row is highlighted.
     */
    private KVInfo staffSizeOk = new KVInfo(0, "不限");
    private List<KVInfo> establishTimes = new ArrayList<>();//成立时间
    private KVInfo establishTimeOk = new KVInfo(0, "不限");
    /**
     * Filled asynchronously by getQualification; if the panel opens before that response arrives,
     * the qualification grid is built from this empty list.
     */
    private List<KVInfo> qualificationList = new ArrayList<>();
    private List<KVInfo> qualificationResultList = new ArrayList<>();
    private List<KVInfo> qualificationResultOKList = new ArrayList<>();

    @Override
    public void init() {
        // The layout has to be set before any aq lookup or findViewById below can find its views.
        setContentView(R.layout.activity_recommend);
        setTitleValue("为我推荐");
        // Starts the qualification request without waiting for it; nothing else in init depends on
        // its result.
        getQualification();
        aq.id(R.id.la_menu1).clicked(this);
        aq.id(R.id.la_menu2).clicked(this);
        aq.id(R.id.la_menu3).clicked(this);
        aq.id(R.id.la_menu4).clicked(this);
        EnumsInfo enumsInfo = MyApplication.getInstance().enumsInfo;
        // Enum lists from the app-wide EnumsInfo are mapped into new KVInfo objects, so the
        // isChoose flags the grids set belong to this screen only.
        taxesTypeList = enumsInfo.taxesType.stream().map(e -> new KVInfo(e.val, e.title)).collect(Collectors.toList());
        staffSizeList = enumsInfo.staffSize.stream().map(e -> new KVInfo(e.val, e.title)).collect(Collectors.toList());
        establishTimes = enumsInfo.establishTime.stream().map(e -> new KVInfo(e.val, e.title)).collect(Collectors.toList());
        // A 不限 entry with id 0 goes first in both single-choice lists so the default confirmed
        // value (id 0) has a matching row; tax types get none because that grid is multi-choice
        // and may simply be left empty.
        staffSizeList.add(0, new KVInfo(0, "不限"));
        establishTimes.add(0, new KVInfo(0, "不限"));

        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        ptrlList = (PullToRefreshLayout) findViewById(R.id.ptrl_list);
        ptrlList.setOnPullRefreshListener(this);
        // A span count of 1 lays the shops out in a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // The search action hides the keyboard, stores the field's text as searchKey and starts a
        // refresh; returning true consumes it, and any other action id returns false so default
        // handling proceeds.
        aq.id(R.id.et_search).getEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                delKeyboard(2);
                searchKey = aq.id(R.id.et_search).getText().toString();
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });

        // Service types the caller passes under the key info become the confirmed selection, so
        // the first load already filters by them.
        resultOKList = (List<ChildrenInfo>) getIntentFrom("info");
        // Starts the first load through the pull-to-refresh layout.
        ptrlList.autoRefresh();

    }

    @Override
    public void onClick(View view) {
        // Each tab first turns its label to the main color and its arrow up; refreshView reverts
        // this when the opened popup or picker closes.
        if (view.getId() == R.id.la_menu1) {
            aq.id(R.id.tv_menu1).textColorId(R.color.color_main);
            aq.id(R.id.img_menu1).image(R.mipmap.ic_arrow_up1);
            buildPopup1();
        } else if (view.getId() == R.id.la_menu2) {
            aq.id(R.id.tv_menu2).textColorId(R.color.color_main);
            aq.id(R.id.img_menu2).image(R.mipmap.ic_arrow_up1);
            // buildPopup has to run before initData, because initData attaches its adapter to the
            // ExpandableListView that buildPopup inflates.
            buildPopup();
            // The tree comes from the app-wide cache when it has entries, otherwise from the
            // network; getServiceTypes calls initData itself once the data arrives.
            if (MyApplication.getInstance().serviceTypeList == null || MyApplication.getInstance().serviceTypeList.isEmpty()) {
                getServiceTypes();
            } else {
                serviceTypeList = MyApplication.getInstance().serviceTypeList;
                // Cached nodes still carry marks from any earlier visit, so every level is cleared
                // before initData re-marks them from resultOKList.
                serviceTypeList.forEach(e -> {
                    e.isChoose = false;
                    e.getChildren().forEach(ee -> {
                        ee.isChoose = false;
                        ee.getChildren().forEach(eee -> eee.isChoose = false);
                    });
                });
                initData();
            }
        } else if (view.getId() == R.id.la_menu3) {
            aq.id(R.id.tv_menu3).textColorId(R.color.color_main);
            aq.id(R.id.img_menu3).image(R.mipmap.ic_arrow_up1);
            // The area picker is built from the cached tree or after loading it; see getArea.
            getArea();
        } else if (view.getId() == R.id.la_menu4) {
            // The filter tab opens its panel without changing its own header color or arrow,
            // unlike the other three tabs.
            buildPopup4();
        }
    }

    private void buildPopup4() {
        // Inflates the right-side filter panel holding the four option grids.
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_choose_recommend, null);
        // Tapping this view dismisses the panel without applying anything; pending edits are
        // dropped because the next opening rebuilds them from the confirmed values.
        view.findViewById(R.id.popup_goods_noview).setOnClickListener(v -> popupWindow.dismiss());
        GridView gridView7 = (GridView) view.findViewById(R.id.MyGridView7);
        GridView gridView8 = (GridView) view.findViewById(R.id.MyGridView8);
        GridView gridView9 = (GridView) view.findViewById(R.id.MyGridView9);
        GridView gridView10 = (GridView) view.findViewById(R.id.MyGridView10);

        // Each buildGrid call resets its pending value from the confirmed one, so edits abandoned
        // on an earlier opening do not come back.
        buildGrid1(gridView7);
        buildGrid2(gridView8);
        buildGrid3(gridView9);
        buildGrid4(gridView10);

        TextView resetView = (TextView) view.findViewById(R.id.filter_reset);
        TextView sureView = (TextView) view.findViewById(R.id.filter_sure);
        // Confirming copies every pending value into its confirmed field and reloads. For the two
        // lists this shares the pending list object, which buildGrid1 and buildGrid3 replace with
        // a fresh copy on the next opening.
        sureView.setOnClickListener(v -> {
            taxesTypeResultOKList = taxesTypeResultList;
            staffSizeOk = staffSize;
            establishTimeOk = establishTime;
            qualificationResultOKList = qualificationResultList;
            ptrlList.autoRefresh();
            popupWindow.dismiss();
        });
        // Reset clears pending and confirmed values alike and rebuilds all four grids, leaving
        // only the two 不限 rows highlighted; the shop list is reloaded only when the sure button is
        // pressed.
        resetView.setOnClickListener(v -> {
            taxesTypeResultList = new ArrayList<>();
            taxesTypeResultOKList = new ArrayList<>();
            buildGrid1(gridView7);

            staffSizeOk = new KVInfo(0, "不限");
            staffSize = new KVInfo(0, "不限");
            buildGrid2(gridView8);

            qualificationResultList = new ArrayList<>();
            qualificationResultOKList = new ArrayList<>();
            buildGrid3(gridView9);

            establishTimeOk = new KVInfo(0, "不限");
            establishTime = new KVInfo(0, "不限");
            buildGrid4(gridView10);
        });

        // Full width, with the height wrapping the panel's content.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable so a tap outside or back closes it; PopupWindow needs a
        // background drawable on older platform levels for outside taps to dismiss it.
        popupWindow.setFocusable(true);// 取得焦点
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimRight);

        popupWindow.showAtLocation(view, Gravity.RIGHT, 0, 0);
        // Dims the activity while the panel is open; the dismiss listener restores full opacity
        // and resets the tab headers.
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            refreshView();
        });
    }

    /**
     * Multi-choice tax-type grid: clears every mark, marks the items whose id is in the confirmed
     * list, then copies that list into pending. Example: confirmed ids [2] over items 1, 2, 3
     * marks only item 2 and makes pending [2]; tapping 3 gives [2, 3], and tapping 2 again filters
     * it out by id, leaving [3].
     */
    private void buildGrid1(GridView gridView7) {
        taxesTypeList.forEach(e -> e.isChoose = false);
        if (!taxesTypeResultOKList.isEmpty()) {
            taxesTypeList.forEach(ee -> {
                if (taxesTypeResultOKList.stream().filter(eee -> eee.id.equals(ee.id)).collect(Collectors.toList()).size() > 0) {
                    ee.isChoose = true;
                }
            });
        }
        taxesTypeResultList = new ArrayList<>(taxesTypeResultOKList);

        gridView7.setAdapter(new BaseListAdapter<KVInfo>(mContext, taxesTypeList, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int i, List<KVInfo> itemList, KVInfo info) {
                // Selected rows get main-color text and stroke on white; the others get black text
                // on the title background with a stroke of the same color, so no border shows.
                RoundTextView textView = holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, info.name);
                RoundViewDelegate delegate = textView.getDelegate();
                if (info.isChoose) {
                    textView.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    textView.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }
                // The listener looks the item up by the bound position i in taxesTypeList, the
                // same list the adapter draws from.
                textView.setOnClickListener(view -> {
                    if (taxesTypeList.get(i).isChoose) {
                        taxesTypeList.get(i).isChoose = false;
                        taxesTypeResultList = taxesTypeResultList.stream().filter(childrenInfo -> !childrenInfo.id.equals(taxesTypeList.get(i).id)).collect(Collectors.toList());
                    } else {
                        taxesTypeList.get(i).isChoose = true;
                        taxesTypeResultList.add(taxesTypeList.get(i));
                    }
                    // Each toggle hands the list to notityAdapter so the row colors follow the
                    // changed flag.
                    notityAdapter(taxesTypeList);
                });
            }
        });
    }

    /**
     * Single-choice staff-size grid: only the row whose id equals the confirmed id is marked, and
     * pending staffSize starts as the confirmed object. With the default id 0 the 不限 row is the
     * highlighted one.
     */
    private void buildGrid2(GridView gridView) {
        staffSizeList.forEach(e -> e.isChoose = false);
        staffSizeList.stream().filter(e -> e.id.equals(staffSizeOk.id)).forEach(ee -> ee.isChoose = true);
        staffSize = staffSizeOk;
        gridView.setAdapter(new BaseListAdapter<KVInfo>(mContext, staffSizeList, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int i, List<KVInfo> itemList, KVInfo info) {
                RoundTextView textView = holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, info.name);
                RoundViewDelegate delegate = textView.getDelegate();
                if (info.isChoose) {
                    textView.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    textView.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }
                // A tap clears every mark and marks the tapped row, so exactly one row stays
                // selected; tapping the already selected row keeps it selected.
                textView.setOnClickListener(view -> {
                    staffSizeList.forEach(childrenInfo -> childrenInfo.isChoose = false);
                    staffSizeList.get(i).isChoose = true;
                    staffSize = staffSizeList.get(i);
                    notityAdapter(staffSizeList);
                });
            }
        });
    }

    /**
     * Same multi-choice scheme as buildGrid1, over the qualification list loaded by
     * getQualification and its own pending and confirmed lists.
     */
    private void buildGrid3(GridView gridView) {
        qualificationList.forEach(e -> e.isChoose = false);
        if (!qualificationResultOKList.isEmpty()) {
            qualificationList.forEach(ee -> {
                if (qualificationResultOKList.stream().filter(eee -> eee.id.equals(ee.id)).collect(Collectors.toList()).size() > 0) {
                    ee.isChoose = true;
                }
            });
        }
        qualificationResultList = new ArrayList<>(qualificationResultOKList);

        gridView.setAdapter(new BaseListAdapter<KVInfo>(mContext, qualificationList, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int i, List<KVInfo> itemList, KVInfo info) {
                RoundTextView textView = holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, info.name);
                RoundViewDelegate delegate = textView.getDelegate();
                if (info.isChoose) {
                    textView.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    textView.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }
                textView.setOnClickListener(view -> {
                    if (qualificationList.get(i).isChoose) {
                        qualificationList.get(i).isChoose = false;
                        // Deselection matches by id and builds a new pending list, as in the
                        // tax-type grid.
                        qualificationResultList = qualificationResultList.stream().filter(childrenInfo -> !childrenInfo.id.equals(qualificationList.get(i).id)).collect(Collectors.toList());
                    } else {
                        qualificationList.get(i).isChoose = true;
                        qualificationResultList.add(qualificationList.get(i));
                    }
                    notityAdapter(qualificationList);
                });
            }
        });
    }

    /**
     * Same single-choice scheme as buildGrid2, for establishment time; the default confirmed id 0
     * selects the 不限 row.
     */
    private void buildGrid4(GridView gridView) {
        establishTimes.forEach(e -> e.isChoose = false);
        establishTimes.stream().filter(e -> e.id.equals(establishTimeOk.id)).forEach(ee -> ee.isChoose = true);
        establishTime = establishTimeOk;
        gridView.setAdapter(new BaseListAdapter<KVInfo>(mContext, establishTimes, R.layout.item_text) {
            @Override
            public void getView(BaseViewHolder holder, int i, List<KVInfo> itemList, KVInfo info) {
                RoundTextView textView = holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, info.name);
                RoundViewDelegate delegate = textView.getDelegate();
                if (info.isChoose) {
                    textView.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main));
                } else {
                    textView.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }
                textView.setOnClickListener(view -> {
                    establishTimes.forEach(childrenInfo -> childrenInfo.isChoose = false);
                    establishTimes.get(i).isChoose = true;
                    establishTime = establishTimes.get(i);
                    notityAdapter(establishTimes);
                });
            }
        });
    }

    /**
     * Puts all four tabs back to the idle look, down arrow and gray label, whichever tab was open;
     * it is the close action of every popup and of the area picker.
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
     * Sort menu of five rows, shown below the first tab.
     */
    private void buildPopup1() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.listview_item4, null);
        TextView tvChoose1 = (TextView) view.findViewById(R.id.tv_choose1);
        TextView tvChoose2 = (TextView) view.findViewById(R.id.tv_choose2);
        TextView tvChoose3 = (TextView) view.findViewById(R.id.tv_choose3);
        TextView tvChoose4 = (TextView) view.findViewById(R.id.tv_choose4);
        TextView tvChoose5 = (TextView) view.findViewById(R.id.tv_choose5);
        ImageView imgChoose1 = (ImageView) view.findViewById(R.id.img_choose1);
        ImageView imgChoose2 = (ImageView) view.findViewById(R.id.img_choose2);
        ImageView imgChoose3 = (ImageView) view.findViewById(R.id.img_choose3);
        ImageView imgChoose4 = (ImageView) view.findViewById(R.id.img_choose4);
        ImageView imgChoose5 = (ImageView) view.findViewById(R.id.img_choose5);
        // Highlights the row for menu1 by graying the rows above it and showing its check.
        // Example: menu1 = 3 grays rows 1 and 2, hides their checks and shows row 3's check in the
        // main color, while rows 4 and 5 keep their inflated look. With menu1 = 1 no branch runs
        // and the layout's own styling stands.
        if (menu1 > 1) {
            tvChoose1.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
            imgChoose1.setVisibility(View.GONE);
            if (menu1 > 2) {
                tvChoose2.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
                imgChoose2.setVisibility(View.GONE);
                if (menu1 > 3) {
                    tvChoose3.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
                    imgChoose3.setVisibility(View.GONE);
                    if (menu1 > 4) {
                        tvChoose4.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
                        imgChoose4.setVisibility(View.GONE);
                        tvChoose5.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                        imgChoose5.setVisibility(View.VISIBLE);
                    } else {
                        tvChoose4.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                        imgChoose4.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvChoose3.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    imgChoose3.setVisibility(View.VISIBLE);
                }
            } else {
                tvChoose2.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                imgChoose2.setVisibility(View.VISIBLE);
            }
        }
        // Each row stores its sort value from 1 to 5, writes its label into the tab, reloads and
        // closes the menu; the highlight is rebuilt from menu1 on the next opening.
        tvChoose1.setOnClickListener(v -> {
            menu1 = 1;
            aq.id(R.id.tv_menu1).text("综合排序");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });
        tvChoose2.setOnClickListener(v -> {
            menu1 = 2;
            aq.id(R.id.tv_menu1).text("历史服务降序");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });
        tvChoose3.setOnClickListener(v -> {
            menu1 = 3;
            aq.id(R.id.tv_menu1).text("好评率降序");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });
        tvChoose4.setOnClickListener(v -> {
            menu1 = 4;
            aq.id(R.id.tv_menu1).text("综合评分降序");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });
        tvChoose5.setOnClickListener(v -> {
            menu1 = 5;
            aq.id(R.id.tv_menu1).text("经营年限降序");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });

        popupWindow1 = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow1.setFocusable(true);// 取得焦点
        popupWindow1.setOutsideTouchable(true);
        popupWindow1.setBackgroundDrawable(new BitmapDrawable());

        // Anchored below the first tab rather than at a screen edge like the other two popups.
        popupWindow1.showAsDropDown(aq.id(R.id.la_menu1).getView());
        backgroundAlpha(0.5f);
        popupWindow1.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            refreshView();
        });


    }

    /**
     * Loads the qualification options with no parameters and no progress dialog. On success the
     * list replaces qualificationList; a server error shows its message, no response shows the
     * msg_http string, and an unparsable body is ignored silently.
     */
    private void getQualification() {
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<KVInfo>>() {
                    }, StringUtils.toString(json));
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        // Replacing the list object means a grid already built keeps drawing the
                        // old list; the next opening of the filter panel uses the new one.
                        qualificationList = (List<KVInfo>) baseJSonResult.getData();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.shop_qualification, params, callback);

    }

    /**
     * Fetches the area tree behind a progress dialog, caches it in MyApplication for later getArea
     * calls, then builds the local list with a leading 全部 entry and opens the picker.
     */
    private void getAreaTree() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The dialog is dismissed before anything else so it closes on every outcome,
                // including the early return.
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(json));
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        MyApplication.getInstance().areaInfoList = (List<AreaInfo>) baseJSonResult.getData();
                        areaInfoList = new ArrayList<>();
                        // The 全部 entry has id 0 and lists itself as its only child, so the
                        // picker's second column has one row for it and choosing it yields areaId
                        // 0.
                        AreaInfo areaInfo = new AreaInfo();
                        areaInfo.id = 0;
                        areaInfo.name = "全部";
                        List<AreaInfo> children = new ArrayList<>();
                        children.add(areaInfo);
                        areaInfo.children = children;
                        areaInfoList.add(areaInfo);
                        // The cached nodes are added as they are, so the local list shares them
                        // with MyApplication.
                        areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
                        buildArea();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.area_tree, params, callback);
    }

    /**
     * Uses the cached tree when it has entries, otherwise loads it; both paths build the same
     * list, 全部 first, before calling buildArea.
     */
    private void getArea() {
        if (MyApplication.getInstance().areaInfoList == null || MyApplication.getInstance().areaInfoList.isEmpty()) {
            getAreaTree();
        } else {
            areaInfoList = new ArrayList<>();
            AreaInfo areaInfo = new AreaInfo();
            areaInfo.id = 0;
            areaInfo.name = "全部";
            List<AreaInfo> children = new ArrayList<>();
            children.add(areaInfo);
            areaInfo.children = children;
            areaInfoList.add(areaInfo);
            areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
            buildArea();
        }
    }

    private void buildArea() {
        // p holds first-level names and c holds, for each of them in the same order, its
        // children's names, so c lines up with p index by index.
        List<String> p = areaInfoList.stream().map(e -> e.name).collect(Collectors.toList());
        List<List<String>> c = areaInfoList.stream().map(e -> {
            return e.getChildren().stream().map(ee -> ee.name).collect(Collectors.toList());
        }).collect(Collectors.toList());
        // The selection callback maps the two picked indexes back into areaInfoList. Example:
        // option1 = 0 and option2 = 0 pick the 全部 node, whose only child is itself, so the tab
        // shows 全部 and areaId becomes 0. option3 and extendInfo are unused, and the second
        // callback only resets the tabs.
        SingleOptionsPicker<String> pickerView = new SingleOptionsPicker<>(this, 0, 0, p, c, (option1, option2, option3, extendInfo) -> {
            aq.id(R.id.tv_menu3).text(areaInfoList.get(option1).getChildren().get(option2).name);
            areaId = areaInfoList.get(option1).getChildren().get(option2).id;
            refreshView();
            ptrlList.autoRefresh();
        }, this::refreshView);
        pickerView.show();
    }


    /**
     * 服务类型
     */
    private void getServiceTypes() {
        // Unlike the cached path in onClick, fresh data from the server needs no flag clearing; it
        // is cached in MyApplication and handed to initData.
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, StringUtils.toString(json));
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) baseJSonResult.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                        initData();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_type, params, callback);
    }

    private void buildPopup() {
        // Bottom sheet for the service-type tree; its list stays empty until initData sets the
        // adapter.
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        exTypeListView = (ExpandableListView) view.findViewById(R.id.exlistview);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView btnOk = (TextView) view.findViewById(R.id.btn_ok);
        // Both buttons confirm the pending selection and reload, differing only in part: 0 for
        // 同时满足 and 1 for 单项满足. Pending is then emptied, and the next initData copies the confirmed
        // list back into it.
        btnOk.setText("同时满足");
        btnCancel.setText("单项满足");
        btnOk.setOnClickListener(v -> {
            part = 0;
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);
            resultList = new ArrayList<>();
            ptrlList.autoRefresh();
            popupWindow.dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            part = 1;
            resultOKList = new ArrayList<>();
            resultOKList.addAll(resultList);
            resultList = new ArrayList<>();
            ptrlList.autoRefresh();
            popupWindow.dismiss();
        });

        // The height is four fifths of DensityUtil's window height, multiplied before dividing:
        // 2000 gives 1600, and 1999 gives 7996 / 5 = 1599 after truncation.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) * 4 / 5);
        popupWindow.setFocusable(true);// 取得焦点
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimBottom);

        // Closing by an outside tap or back leaves resultOKList and part unchanged, so the list is
        // not reloaded.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            refreshView();
        });
    }

    /**
     * Rebuilds the tree's check marks from the confirmed leaf ids, because the tree objects may
     * still carry marks from an earlier visit. A second-level node is marked only when every one
     * of its leaves is in resultOKList, and a top-level node only when all its second-level nodes
     * are marked. For example, a node with 3 leaves of which 2 are confirmed gets those 2 leaves
     * marked but is not marked itself. A node with no leaves stays unmarked.
     */
    private void initData() {
        if (!resultOKList.isEmpty()) {
            serviceTypeList.forEach(e -> {
                e.getChildren().forEach(ee -> {
                    ee.isChoose = !ee.getChildren().isEmpty() && ee.getChildren().stream().filter(eee -> resultOKList.stream().filter(eeee -> eeee.id.equals(eee.id)).collect(Collectors.toList()).size() > 0)
                            .peek(eee -> eee.isChoose = true).collect(Collectors.toList()).size() == ee.getChildren().size();
                    ee.isFirst = true;
                });
                e.isChoose = e.getChildren().stream().filter(ee -> ee.isChoose).collect(Collectors.toList()).size() == e.getChildren().size();
            });
        }
        // Pending selection starts as a copy of the confirmed one, so reopening the popup shows
        // what was last applied.
        resultList = new ArrayList<>(resultOKList);

        // A new adapter is made on each call and given this activity as its listener for the three
        // tap callbacks below.
        adapter = new MyExpandableListAdapter2(mContext, this);
        adapter.setData(serviceTypeList);
        exTypeListView.setAdapter(adapter);
        // With nothing confirmed only the first group is expanded; otherwise every group holding a
        // marked second- or third-level node is opened.
        if (resultOKList.isEmpty()) {
            exTypeListView.expandGroup(0);
        } else {
            // The AtomicBoolean serves as a flag the lambdas can write, and it is reset after each
            // expanded group. Example: with three groups and marks only under group 2, only group
            // 2 expands.
            AtomicBoolean ab = new AtomicBoolean(false);
            for (int i = 0; i < serviceTypeList.size(); i++) {
                serviceTypeList.get(i).getChildren().forEach(e -> {
                    if (e.isChoose) {
                        ab.set(true);
                    }
                    e.getChildren().forEach(ee -> {
                        if (ee.isChoose) {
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
    public void parentCallBack(int pPosition) {
        // Toggles a whole top-level group. Unmarking clears every descendant and removes the
        // marked leaves from pending; marking sets every descendant and adds the leaves not yet
        // marked. Example: a group with 3 + 2 leaves, one already marked, adds 4 leaves.
        ChildrenInfo childrenInfo = serviceTypeList.get(pPosition);
        List<ChildrenInfo> childrenInfo1 = childrenInfo.getChildren();
        if (childrenInfo.isChoose) {
            childrenInfo.isChoose = false;
            for (ChildrenInfo children1 : childrenInfo1) {
                if (children1.isChoose) {
                    children1.isChoose = false;
                }
                for (ChildrenInfo children2 : children1.getChildren()) {
                    if (children2.isChoose) {
                        // Only marked leaves are removed and only unmarked leaves are added, so
                        // this method never puts the same leaf into resultList twice.
                        resultList.remove(children2);
                        children2.isChoose = false;
                    }
                }
            }
        } else {
            childrenInfo.isChoose = true;
            for (ChildrenInfo children1 : childrenInfo1) {
                if (!children1.isChoose) {
                    children1.isChoose = true;
                }
                for (ChildrenInfo children2 : children1.getChildren()) {
                    if (!children2.isChoose) {
                        resultList.add(children2);
                        children2.isChoose = true;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void secondCallBack(int pPosition, int secPosition) {
        // Toggles a second-level node with all its leaves. Unmarking also unmarks the group, since
        // it is no longer fully chosen; marking adds the unmarked leaves and marks the group once
        // every sibling is marked. Example: nodes A and B with B marked; tapping A marks A, its
        // leaves and then the group.
        ChildrenInfo childrenInfo = serviceTypeList.get(pPosition);
        List<ChildrenInfo> childrenInfo1 = childrenInfo.getChildren();
        ChildrenInfo childrenInfoSec = childrenInfo1.get(secPosition);
        List<ChildrenInfo> secChildrenInfo = childrenInfoSec.getChildren();
        if (childrenInfoSec.isChoose) {
            if (childrenInfo.isChoose) {
                childrenInfo.isChoose = false;
            }
            childrenInfoSec.isChoose = false;
            for (ChildrenInfo secChildren : secChildrenInfo) {
                if (secChildren.isChoose) {
                    resultList.remove(secChildren);
                    secChildren.isChoose = false;
                }
            }
        } else {
            childrenInfoSec.isChoose = true;
            for (ChildrenInfo secChildren : secChildrenInfo) {
                if (!secChildren.isChoose) {
                    secChildren.isChoose = true;
                    resultList.add(secChildren);
                }
            }
            if (childrenInfo1.stream().filter(e -> e.isChoose).collect(Collectors.toList()).size() == childrenInfo1.size()) {
                childrenInfo.isChoose = true;
            }
        }
        childrenInfoSec.isFirst = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void thirdCallBack(int pPosition, int secPosition, int thirdPosition) {
        // Toggles one leaf and keeps both ancestors consistent: unmarking clears both their marks,
        // and marking rolls upward. Example: leaves x and y with y marked; tapping x marks x, then
        // the second-level node since 2 of 2 are marked, then the group if all its second-level
        // nodes are now marked.
        ChildrenInfo childrenInfo = serviceTypeList.get(pPosition);
        List<ChildrenInfo> childrenInfo1 = childrenInfo.getChildren();
        ChildrenInfo childrenInfo2 = childrenInfo1.get(secPosition);
        List<ChildrenInfo> thirdChildrenInfo = childrenInfo2.getChildren();
        ChildrenInfo thirdChildren = thirdChildrenInfo.get(thirdPosition);
        if (thirdChildren.isChoose) {
            if (childrenInfo.isChoose) {
                childrenInfo.isChoose = false;
                // In this method notifyDataSetChanged is called only when the top-level mark
                // changes.
                adapter.notifyDataSetChanged();
            }
            if (childrenInfo2.isChoose) {
                childrenInfo2.isChoose = false;
            }
            resultList.remove(thirdChildren);
            thirdChildren.isChoose = false;
        } else {
            thirdChildren.isChoose = true;
            resultList.add(thirdChildren);
            if (thirdChildrenInfo.stream().filter(e -> e.isChoose).collect(Collectors.toList()).size() == thirdChildrenInfo.size()) {
                childrenInfo2.isChoose = true;
                if (childrenInfo1.stream().filter(e -> e.isChoose).collect(Collectors.toList()).size() == childrenInfo1.size()) {
                    childrenInfo.isChoose = true;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 店铺列表
     */
    private void getPageData() {
        // Builds the request from confirmed filter values only; pending popup edits never reach
        // it.
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        // Page size 10 is also the threshold below which the callback treats a page as the last.
        params.put("numPerPage", 10);
        params.put("publisherIdentityId", 0);
        params.put("keywords", searchKey);
        // The role comes from the logged-in user when there is one, otherwise from the
        // application's platform role.
        params.put("platformRole", MyApplication.getInstance().getUserInfo() == null ? MyApplication.getInstance().getPlatformRole() : MyApplication.getInstance().getUserInfo().platformRole);
        params.put("staffSize", staffSizeOk.id);
        params.put("establishTime", establishTimeOk.id);
        params.put("sortValue", menu1);
        params.put("areaId", areaId);
        // Each multi-choice filter goes out as a list of ids, empty when nothing is confirmed.
        params.put("shopServiceIds", resultOKList.stream().map(e -> e.id).collect(Collectors.toList()));
        params.put("part", part);
        params.put("taxesType", taxesTypeResultOKList.stream().map(e -> e.id).collect(Collectors.toList()));
        params.put("serviceQualificationIds", qualificationResultOKList.stream().map(e -> e.id).collect(Collectors.toList()));

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Both refresh and load-more indicators are stopped first, so they end on any
                // outcome, including the early return.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<ServiceFollowInfo>>() {
                    }, StringUtils.toString(json));
                    if (baseJSonResult == null) {
                        // Any failure past the first page lowers page again so the next load-more
                        // asks for the same page. Example: loading page 3 fails, page returns to
                        // 2, and the next onLoadMore requests 3 again; page 1 is never lowered.
                        if (page > 1) page--;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        List<ServiceFollowInfo> list = (List<ServiceFollowInfo>) baseJSonResult.getData();
                        // Page 1 gets a new adapter over the fetched list with a click listener
                        // that opens the tapped shop by its shopId; later pages are appended with
                        // addData.
                        if (page == 1) {
                            serviceFollowInfoList = list;
                            rBaseAdapter = new RBaseAdapter<ServiceFollowInfo>(R.layout.item_shop_list, serviceFollowInfoList) {
                                @Override
                                protected void convert(com.chad.library.adapter.base.viewholder.BaseViewHolder helper, ServiceFollowInfo item) {
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow(helper.getView(R.id.img_item_shop), item.coverImage);
                                    helper.setText(R.id.tv_shop_name, item.shopName);
                                    // The area is shown as province·city.
                                    helper.setText(R.id.tv_shop_area, item.provinceName + "·" + item.cityName);
                                    // Run time is shown only when positive; otherwise the view is cleared.
                                    if (item.runTime != null && item.runTime > 0) {
                                        helper.setText(R.id.tv_run_time, item.runTime + "");
                                    } else {
                                        helper.setText(R.id.tv_run_time, "");
                                    }
                                    helper.setText(R.id.tv_count_requirement, item.serviceTimes + "");
                                    helper.setText(R.id.tv_count_signup, item.signupTimes + "");
                                    helper.setText(R.id.tv_count_service, item.praiseRate + "%");
                                    helper.setText(R.id.tv_count_accept, item.shopScore + "");
                                    // Only the first label is displayed; with no labels this code
                                    // leaves the view's text unchanged.
                                    if (item.shopLabelNames != null && !item.shopLabelNames.isEmpty()) {
                                        helper.setText(R.id.tv_item_area, item.shopLabelNames.get(0));
                                    }
                                    // tv_item_type shows the first qualification type, and
                                    // tv_item_type1 is made visible only when there are two or
                                    // more; its text is not set here.
                                    if (item.serviceQualificationType != null && !item.serviceQualificationType.isEmpty()) {
                                        helper.setGone(R.id.tv_item_type, false);
                                        helper.setText(R.id.tv_item_type, item.serviceQualificationType.get(0));
                                        if (item.serviceQualificationType.size() > 1) {
                                            helper.setGone(R.id.tv_item_type1, false);
                                        } else {
                                            helper.setGone(R.id.tv_item_type1, true);
                                        }
                                    } else {
                                        helper.setGone(R.id.tv_item_type, true);
                                        helper.setGone(R.id.tv_item_type1, true);
                                    }
                                }
                            };
                            rBaseAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
                                ServiceFollowInfo item = serviceFollowInfoList.get(i);
                                IntentManager.getInstance().setIntentToShop(mContext, item.shopId);
                            });
                            setAdapter(recyclerView, rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(list);
                        }
                        // Fewer than 10 rows marks the last page and turns load-more off. Example:
                        // 7 rows ends paging, while a final page of exactly 10 leaves it on, and
                        // the next request's shorter result turns it off.
                        if (list.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            // getFoot receives whether more pages may follow.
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
        HttpHelper.getInstance().httpRequest(aq, Api.shop_list, params, callback);
    }

    @Override
    public void onRefresh() {
        // Restarts from the first page, so getPageData's callback replaces the adapter instead of
        // appending.
        page = 1;
        getPageData();

    }

    @Override
    public void onLoadMore() {
        // Raised before the request; the callback lowers it again if the request fails.
        page++;
        getPageData();
    }
}
