/*
 * Shows a paged, filterable list of recommended requirement entries fetched from the shop_list
 * endpoint, with pull-to-refresh and load-more. Three header menus set the filter state: sort
 * order in menu1, publisher identity in menu2 and area in areaId. The search box sets searchKey.
 * Each change ends in ptrlList.autoRefresh() on the pull layout this activity listens to, and
 * onRefresh resets page to 1 before getPageData sends the current filters. Load-more advances page
 * first, and the reply callback steps it back on failure. Area options come from a tree cached on
 * MyApplication, which getAreaTree fetches only when the cache is empty.
 */
package com.ralvador.app.pairing.old.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.IntentInfo;
import com.ralvador.app.pairing.old.bean.RequireInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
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
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 为我推荐，需求列表页面
 */
public class RecommendRequireActivity extends BaseActivity implements View.OnClickListener, OnPullRefreshListener {

    private RecyclerView recyclerView;
    private RBaseAdapter<RequireInfo> rBaseAdapter;
    /**
     * The first page's list is handed to the adapter, and the item click handler indexes this
     * field by adapter position.
     */
    private List<RequireInfo> serviceFollowInfoList;
    private PullToRefreshLayout ptrlList;
    /**
     * 1-based page number sent as pageNum. onRefresh resets it to 1 and onLoadMore advances it
     * before requesting, while failed loads step it back so the next load-more asks for the same
     * page again.
     */
    private int page = 1;

    /**
     * Sets up the layout, the menu headers and the single-column list, then triggers the first
     * load. The fourth menu is hidden, though refreshView still resets its arrow and color.
     */
    @Override
    public void init() {
        setContentView(R.layout.activity_recommend);
        setTitleValue("为我推荐");
        aq.id(R.id.la_menu1).clicked(this);
        aq.id(R.id.la_menu2).clicked(this);
        aq.id(R.id.la_menu3).clicked(this);

        aq.id(R.id.tv_menu2).text("发布人身份");
        aq.id(R.id.la_menu4).visibility(View.GONE);
        recyclerView = findViewById(R.id.recycle_view);
        ptrlList = findViewById(R.id.ptrl_list);
        ptrlList.setOnPullRefreshListener(this);
        GridLayoutManager recyclerViewLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        aq.id(R.id.tv_menu3).text("所在地区");

        aq.id(R.id.et_search).getEditText().setHint("搜产品/药械上市许可持有人");
        // Only the IME search action is handled: it hides the keyboard, stores the text as
        // searchKey and reloads from page 1. Other actions return false, so the editor handles
        // them normally.
        aq.id(R.id.et_search).getEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                delKeyboard(2);
                searchKey = aq.id(R.id.et_search).getText().toString();
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });

        // Initial load; the list is filled only through this refresh path and through load-more.
        ptrlList.autoRefresh();

    }

    /**
     * Highlights the tapped menu header and opens its chooser. Dismissing the chooser calls
     * refreshView, which undoes the highlight.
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
            buildPopup();
        } else if (v.getId() == R.id.la_menu3) {
            aq.id(R.id.tv_menu3).textColorId(R.color.color_main);
            aq.id(R.id.img_menu3).image(R.mipmap.ic_arrow_up1);
            // The area chooser is a picker rather than a popup, and it may first need a network
            // fetch.
            getArea();
        }
    }

    /**
     * Returns all four menu headers to the down arrow and gray text, whichever menu was opened.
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

    //发布人身份取值[0:全部/1:CBO/2:MAH]
    private int menu2 = 0;

    /**
     * Builds a fresh three-choice popup for publisher identity each time it opens. With menu2 at 0
     * the rows keep the layout's own styling. Otherwise the first row is grayed and the chosen row
     * is highlighted: for example, menu2 = 2 grays rows 1 and 2 and shows row 3's check. Each
     * choice stores its value in menu2, updates the header label, reloads the list and dismisses
     * the popup.
     */
    private void buildPopup() {
        @SuppressLint("InflateParams") View contentView = LayoutInflater.from(mContext).inflate(R.layout.listview_item6, null);
        TextView tvChoose1 = contentView.findViewById(R.id.tv_choose1);
        TextView tvChoose2 = contentView.findViewById(R.id.tv_choose2);
        TextView tvChoose3 = contentView.findViewById(R.id.tv_choose3);

        ImageView imgChoose1 = contentView.findViewById(R.id.img_choose1);
        ImageView imgChoose2 = contentView.findViewById(R.id.img_choose2);
        ImageView imgChoose3 = contentView.findViewById(R.id.img_choose3);

        if (menu2 > 0) {
            tvChoose1.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
            imgChoose1.setVisibility(View.GONE);
            if (menu2 > 1) {
                tvChoose2.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
                imgChoose2.setVisibility(View.GONE);
                tvChoose3.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                imgChoose3.setVisibility(View.VISIBLE);
            } else {
                tvChoose2.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                imgChoose2.setVisibility(View.VISIBLE);
            }
        }

        tvChoose1.setOnClickListener(v -> {
            menu2 = 0;
            aq.id(R.id.tv_menu2).text("全部");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });
        tvChoose2.setOnClickListener(v -> {
            menu2 = 1;
            aq.id(R.id.tv_menu2).text("CBO");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });
        tvChoose3.setOnClickListener(v -> {
            menu2 = 2;
            aq.id(R.id.tv_menu2).text("MAH");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });

        // Stored in popupWindow1, which the sort popup also uses. The choice listeners above
        // dismiss through this field, so it must be assigned before any choice can be tapped.
        popupWindow1 = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow1.setFocusable(true);
        // 设置点击窗口外边窗口消失
        popupWindow1.setOutsideTouchable(true);
        // A background drawable is set so that dismissal on outside touches takes effect.
        popupWindow1.setBackgroundDrawable(new BitmapDrawable());
        popupWindow1.showAsDropDown(aq.id(R.id.la_menu1).getView());
        // Dims the window while the popup is open. The dismiss listener restores full opacity and
        // resets the headers.
        backgroundAlpha(0.5f);
        popupWindow1.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            refreshView();
        });
    }

    /**
     * Holds the popup most recently built by either menu; it is reassigned on each open.
     */
    private PopupWindow popupWindow1;
    //排序方式[1:综合排序/2:最新发布/3:需求总数降序/4:采购服务降序]
    private int menu1 = 1;

    /**
     * Same pattern as buildPopup, with four sort choices. menu1 starts at 1, so only values 2 to 4
     * change the row styling: for example, menu1 = 3 grays rows 1 and 2 and highlights row 3. Each
     * choice stores a value from 1 to 4 in menu1, which getPageData sends as sortValue.
     */
    private void buildPopup1() {
        @SuppressLint("InflateParams") View contentView = LayoutInflater.from(mContext).inflate(R.layout.listview_item5, null);
        TextView tvChoose1 = contentView.findViewById(R.id.tv_choose1);
        TextView tvChoose2 = contentView.findViewById(R.id.tv_choose2);
        TextView tvChoose3 = contentView.findViewById(R.id.tv_choose3);
        TextView tvChoose4 = contentView.findViewById(R.id.tv_choose4);

        ImageView imgChoose1 = contentView.findViewById(R.id.img_choose1);
        ImageView imgChoose2 = contentView.findViewById(R.id.img_choose2);
        ImageView imgChoose3 = contentView.findViewById(R.id.img_choose3);
        ImageView imgChoose4 = contentView.findViewById(R.id.img_choose4);

        if (menu1 > 1) {
            tvChoose1.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
            imgChoose1.setVisibility(View.GONE);
            if (menu1 > 2) {
                tvChoose2.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
                imgChoose2.setVisibility(View.GONE);
                if (menu1 > 3) {
                    tvChoose3.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
                    imgChoose3.setVisibility(View.GONE);
                    tvChoose4.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    imgChoose4.setVisibility(View.VISIBLE);
                } else {
                    tvChoose3.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                    imgChoose3.setVisibility(View.VISIBLE);
                }
            } else {
                tvChoose2.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                imgChoose2.setVisibility(View.VISIBLE);
            }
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
        tvChoose3.setOnClickListener(v -> {
            menu1 = 3;
            aq.id(R.id.tv_menu1).text("需求总数降序");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });
        tvChoose4.setOnClickListener(v -> {
            menu1 = 4;
            aq.id(R.id.tv_menu1).text("采购服务降序");
            ptrlList.autoRefresh();
            popupWindow1.dismiss();
        });
        popupWindow1 = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow1.setFocusable(true);
        // 设置点击窗口外边窗口消失
        popupWindow1.setOutsideTouchable(true);
        popupWindow1.setBackgroundDrawable(new BitmapDrawable());
        popupWindow1.showAsDropDown(aq.id(R.id.la_menu1).getView());
        backgroundAlpha(0.5f);
        popupWindow1.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            refreshView();
        });
    }

    //所在地区
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    /**
     * Area filter sent as areaId. It starts at 0, the same id given to the synthetic 全部 entry
     * built in getArea and getAreaTree.
     */
    private Integer areaId = 0;

    //获取地区信息
    private void getAreaTree() {
        // Shows a progress dialog, which the callback dismisses first on every outcome.
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> areaListCallBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // Parses the response into a list of AreaInfo. A null result means parsing
                    // failed, and the picker is not shown.
                    BaseJSonResult<List<AreaInfo>> areaListBaseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
                            new TypeToken<Collection<AreaInfo>>() {
                            }, StringUtils.toString(json));
                    if (areaListBaseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(areaListBaseJSonResult.getResult())
                            && areaListBaseJSonResult.getSucceed()) {
                        // Caches the tree on the application object so that later opens of the
                        // area menu skip this request.
                        MyApplication.getInstance().areaInfoList = areaListBaseJSonResult.getData();
                        areaInfoList = new ArrayList<>();
                        // Prepends a 全部 entry with id 0 whose only child is itself. This gives the
                        // picker's second column a 全部 option too, and choosing it sets areaId back
                        // to 0.
                        AreaInfo areaAllInfo = new AreaInfo();
                        areaAllInfo.id = 0;
                        areaAllInfo.name = "全部";
                        List<AreaInfo> childList = new ArrayList<>();
                        childList.add(areaAllInfo);
                        areaAllInfo.children = childList;
                        areaInfoList.add(areaAllInfo);
                        areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
                        buildArea();
                    } else {
                        showMsg(areaListBaseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        // 发送请求
        HttpHelper.getInstance().httpRequest(aq, Api.area_tree, params, areaListCallBack);
    }

    /**
     * Uses the cached tree when it has entries, building the same list as getAreaTree with the 全部
     * entry first; otherwise it fetches the tree. The list is rebuilt on every open, so it always
     * reflects the current cache.
     */
    private void getArea() {
        if (MyApplication.getInstance().areaInfoList != null && !MyApplication.getInstance().areaInfoList.isEmpty()) {
            areaInfoList = new ArrayList<>();
            AreaInfo areaAllInfo = new AreaInfo();
            areaAllInfo.id = 0;
            areaAllInfo.name = "全部";
            List<AreaInfo> childList = new ArrayList<>();
            childList.add(areaAllInfo);
            areaAllInfo.children = childList;
            areaInfoList.add(areaAllInfo);
            areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
            buildArea();
        } else {
            getAreaTree();
        }
    }

    /**
     * Builds a two-column picker. The first column lists the top-level names, and the second lists
     * the children of each entry, in the same order as areaInfoList so that picker indexes map
     * straight back to it.
     */
    private void buildArea() {
        //选项1
        List<String> options1 = areaInfoList.stream().map(it -> it.name).collect(Collectors.toList());

        //选项2
        List<List<String>> options2 = areaInfoList.stream().map(it -> it.getChildren().stream().map(i -> i.name).collect(Collectors.toList())).collect(Collectors.toList());
        SingleOptionsPicker optionsPickerView = new SingleOptionsPicker<>(this, 0, 0, options1, options2, (options1Index, option2, options3, options12) -> {
            // The selected indexes are resolved back through areaInfoList: for example, picking
            // index 0 and child 0 yields the 全部 entry, which sets the label 全部 and areaId 0.
            aq.id(R.id.tv_menu3).text(areaInfoList.get(options1Index).getChildren().get(option2).name);
            areaId = areaInfoList.get(options1Index).getChildren().get(option2).id;
            refreshView();
            ptrlList.autoRefresh();
        }, () -> refreshView());
        optionsPickerView.show();
    }


    //搜关键词
    private String searchKey = "";


    /**
     * 列表items查询
     */
    private void getPageData() {
        // Sends one page request with the current filters and applies the reply to the list.
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        // Page size is 10, and the same constant decides below whether more pages exist.
        params.put("numPerPage", 10);
        params.put("publisherIdentityId", menu2);
        params.put("keywords", searchKey);
        // Uses the logged-in user's platform role when a user is present; otherwise it uses the
        // role stored on the application.
        params.put("platformRole", MyApplication.getInstance().getUserInfo() == null ? MyApplication.getInstance().getPlatformRole() : MyApplication.getInstance().getUserInfo().platformRole);
        params.put("sortValue", menu1);
        params.put("areaId", areaId);
        // Captures the page this request is for, so a reply that arrives after page has changed is
        // dropped.
        final int requestPage = page;
        AjaxCallback<JSONObject> orderCallBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // A stale reply is ignored, and the indicators are left to the newer request. For
                // example, a load-more reply for page 3 is dropped if it arrives after a refresh
                // has reset page to 1.
                if (requestPage != page) {
                    return;
                }
                // Both indicators are stopped on every current response, whichever gesture started
                // the request.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (json != null) {
                    BaseJSonResult<List<RequireInfo>> listBaseJSonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(
                            new TypeToken<Collection<RequireInfo>>() {
                            }, StringUtils.toString(json));
                    if (listBaseJSonResult == null) {
                        // On any failure, page steps back but never below 1, so the next load-more
                        // repeats the failed page. For example, if page 3 fails, page becomes 2,
                        // and the next onLoadMore asks for 3 again.
                        if (page > 1) page--;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(listBaseJSonResult.getResult())
                            && listBaseJSonResult.getSucceed()) {
                        List<RequireInfo> pageData = listBaseJSonResult.getData();
                        // Page 1 replaces the whole list with a new adapter, which is how filter
                        // and search changes take effect. Later pages append to the existing
                        // adapter.
                        if (page == 1) {
                            serviceFollowInfoList = pageData;
                            rBaseAdapter = new RBaseAdapter<RequireInfo>(R.layout.item_require, serviceFollowInfoList) {
                                // Fills one row from a RequireInfo. Rows are recycled, so each
                                // optional view is explicitly shown, hidden or cleared in every
                                // branch.
                                @Override
                                protected void convert(BaseViewHolder helper, RequireInfo item) {
                                    ImageLoadHelper.getInstance()
                                            .loadImageWithCreateShow((ImageView) helper.getView(R.id.img_item_shop), item.coverImage);
                                    helper.setText(R.id.tv_shop_name, item.shopName);
                                    helper.setText(R.id.tv_shop_area, item.provinceName + "·" + item.cityName);
                                    // runTime is shown only when it is positive; otherwise the
                                    // view is cleared so a recycled row does not keep an old
                                    // value.
                                    if (item.runTime != null && item.runTime > 0) {
                                        helper.setText(R.id.tv_run_time, item.runTime + "");
                                    } else {
                                        helper.setText(R.id.tv_run_time, "");
                                    }
                                    helper.setText(R.id.tv_count_requirement, item.requirementTimes + "");
                                    helper.setText(R.id.tv_count_signup, item.signupTimes + "");
                                    helper.setText(R.id.tv_count_service, item.serviceTimes + "");
                                    helper.setText(R.id.tv_count_accept, item.acceptTimes + "");
                                    String releaseTime = item.releaseTime;
                                    if (StringUtils.isEmpty(releaseTime)) {
                                        helper.setText(R.id.tv_item_date, "暂未发布需求");
                                    } else {
                                        // Keeps only the date part of a timestamp: a value shaped
                                        // like yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd.
                                        if (item.releaseTime.contains("T"))
                                            releaseTime = item.releaseTime.split("T")[0];
                                        helper.setText(R.id.tv_item_date, releaseTime + "发布需求");
                                    }
                                    // The product block appears only when the requirement names a
                                    // product; otherwise the whole la_product section is hidden.
                                    if (item.requirement != null && item.requirement.productId != null) {
                                        helper.setGone(R.id.la_product, false);
                                        ImageLoadHelper.getInstance()
                                                .loadImageWithCreateShow((ImageView) helper.getView(R.id.img_item_interest), item.requirement.coverImage);
                                        helper.setText(R.id.tv_item_title, item.requirement.productName);
                                        if (item.requirement.productAttributeNames != null && item.requirement.productAttributeNames.size() > 0) {
                                            // Shows up to two attribute names, plus a ··· marker
                                            // when there are more. A count of 1 shows one tag, 2
                                            // shows two tags, and 3 or more shows two tags and the
                                            // marker.
                                            int count = item.requirement.productAttributeNames.size();
                                            helper.getView(R.id.tv_item_medicine1).setVisibility(View.VISIBLE);
                                            helper.setText(R.id.tv_item_medicine1, item.requirement.productAttributeNames.get(0));
                                            if (count > 1) {
                                                helper.getView(R.id.tv_item_medicine2).setVisibility(View.VISIBLE);
                                                helper.setText(R.id.tv_item_medicine2, item.requirement.productAttributeNames.get(1));
                                            } else {
                                                helper.getView(R.id.tv_item_medicine2).setVisibility(View.GONE);
                                                helper.getView(R.id.tv_item_medicine3).setVisibility(View.GONE);
                                            }
                                            if (count > 2) {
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
                                        // Shows the first service category, plus a ··· marker when
                                        // there is more than one.
                                        if (item.requirement.serviceCategoryNames != null && item.requirement.serviceCategoryNames.size() > 0) {
                                            helper.getView(R.id.tv_item_area).setVisibility(View.VISIBLE);
                                            helper.setText(R.id.tv_item_area, item.requirement.serviceCategoryNames.get(0));
                                            if (item.requirement.serviceCategoryNames.size() > 1) {
                                                helper.getView(R.id.tv_item_type).setVisibility(View.VISIBLE);
                                                helper.setText(R.id.tv_item_type, "···");
                                            } else {
                                                helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                            }
                                        } else {
                                            helper.getView(R.id.tv_item_area).setVisibility(View.GONE);
                                            helper.getView(R.id.tv_item_type).setVisibility(View.GONE);
                                        }
                                        helper.setText(R.id.tv_item_name, item.requirement.manufactor);
                                    } else {
                                        helper.setGone(R.id.la_product, true);
                                    }
                                    // The cancel control in this item layout is hidden for every
                                    // row on this screen.
                                    helper.getView(R.id.tv_cancel).setVisibility(View.GONE);
                                }
                            };
                            // Resolves the tapped row through serviceFollowInfoList and opens the
                            // shop screen. A missing requirementId is sent as 0.
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                RequireInfo requireInfo = serviceFollowInfoList.get(position);
                                IntentManager.getInstance().setIntentToShop(mContext, new IntentInfo(requireInfo.shopId, requireInfo.requirementId == null ? 0 : requireInfo.requirementId));
                            });
                            // 设置适配器
                            setAdapter(recyclerView, rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(pageData);
                        }
                        // A page shorter than 10 rows is taken as the last one: load-more is
                        // turned off and the footer changes state. A full page of 10 turns
                        // load-more back on, so a last page of exactly 10 rows leaves load-more
                        // enabled.
                        if (pageData.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        if (page > 1) page--;
                        showMsg(listBaseJSonResult.getInfo());
                    }
                } else {
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        // 发送请求
        HttpHelper.getInstance().httpRequest(aq, Api.shop_list, params, orderCallBack);
    }

    /**
     * Restarts from page 1 with the current filters.
     */
    @Override
    public void onRefresh() {
        page = 1;
        getPageData();
    }

    /**
     * Advances page before requesting it. The callback undoes the increment if the request fails
     * or the reply cannot be parsed.
     */
    @Override
    public void onLoadMore() {
        page++;
        getPageData();
    }
}
