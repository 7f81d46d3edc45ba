/*
 * Lets the user pick one agreement from a paged server list and hands it back to the launching
 * screen as the "agreement" extra with RESULT_OK. init builds the category popup, wires the search
 * box and starts a load. getPageData reads the shared filter fields (searchKey, serviceTypeId,
 * areaId, invoiceTime) and the page counter. The category popup, the area picker and the search
 * action each change one filter and call ptrlList.autoRefresh() to reload. The area picker list
 * comes from a cache on MyApplication, or from getAreaTree when that cache is empty, and gets a
 * synthetic "全部" entry in front.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.ralvador.app.pairing.old.bean.AdmitChooseInfo;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.ViewAgreementInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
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

public class AdmitChooseActivity extends BaseActivity implements View.OnClickListener, OnPullRefreshListener {
    /**
     * Holds the list from the latest page-1 response and is handed to the adapter as its data; the
     * checkbox listener keeps the isChoose flags on these items, and btn_ok reads them.
     */
    private List<AdmitChooseInfo> agreementList;
    private View chooseView;
    private PopupWindow popupWindow;
    private List<ViewAgreementInfo> viewAgreementList;
    private RecyclerView recyclerView;
    private PullToRefreshLayout ptrlList;
    private RBaseAdapter<AdmitChooseInfo> rBaseAdapter;
    /**
     * Read once from the launching intent and sent unchanged as the invoiceTime parameter of every
     * page request.
     */
    private String invoiceTime;

    /**
     * Source of the two-column area picker; index 0 is always the synthetic "全部" entry added by
     * getArea or getAreaTree.
     */
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    /**
     * Sent as signupArea; 0 is the id of the synthetic "全部" entry, so it is also the default.
     */
    private Integer areaId = 0;
    /**
     * Stays null until the first search; getPageData only adds a keyword parameter when this is
     * non-empty.
     */
    private String searchKey;

    @Override
    public void init() {
        setStatusBarColor(R.color.white, 2);
        setContentView(R.layout.activity_admit_choose);

        aq.id(R.id.la_menu1).clicked(this);
        aq.id(R.id.la_menu2).clicked(this);

        aq.id(R.id.btn_ok).clicked(this).text("确认选择");

        // The "string" extra is cast to String, so a different type under that key would throw
        // here.
        invoiceTime = (String) getIntentFrom("string");

        // Must run before any tap on la_menu1, because buildPopup iterates viewAgreementList and
        // uses chooseView, both created here.
        buildData();

        recyclerView = findViewById(R.id.recycle_view);
        ptrlList = findViewById(R.id.ptrl_list);
        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);
        // A span count of 1 makes the grid a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(AdmitChooseActivity.this, 1)); //创建布局管理

        EditText editText = aq.id(R.id.et_search).getEditText();
        // Role 2 is prompted to search by service-side name and every other role by demand-side
        // name; the row binding below decides the shown party with a separate role == 1 check.
        if (MyApplication.getInstance().getUserInfo().platformRole == 2) {
            editText.setHint("搜产品名/服务方名称");
        } else {
            editText.setHint("搜产品名/需求方名称");
        }
        // Only the keyboard's search action is consumed (returns true); any other action returns
        // false so the default handling still runs.
        editText.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                delKeyboard(2);
                // 点击搜索要做的操作
                searchKey = aq.id(R.id.et_search).getText().toString();
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.la_menu1) {
            buildPopup();
        } else if (view.getId() == R.id.la_menu2) {
            getArea();
        } else if (view.getId() == R.id.btn_ok) {
            // agreementList is null until the first successful page-1 response, so a tap before
            // that does nothing.
            if (null == agreementList) {
                return;
            }
            // The checkbox listener clears every other flag when one box changes, so normally at
            // most one item is chosen; the first chosen one is returned.
            List<AdmitChooseInfo> list = agreementList.stream().filter(e -> e.isChoose).collect(Collectors.toList());
            if (list.isEmpty()) {
                showMsg("请选择一个协议");
                return;
            }

            // Reuses the launching intent, so its original extras go back to the caller along with
            // "agreement".
            Intent intent = getIntent();
            intent.putExtra("agreement", list.get(0));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Fetches the area tree, stores it in MyApplication.areaInfoList for later calls to getArea,
     * then builds the picker list and shows it; the progress dialog is dismissed first in every
     * callback path.
     */
    private void getAreaTree() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject o, AjaxStatus status) {
                dismissProgressDialog();
                if (null != o) {
                    // A response that cannot be parsed gives null, and the method returns without
                    // a message.
                    BaseJSonResult<List<AreaInfo>> baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(o));
                    if (null == baseJSonResult) {
                        return;
                    }
                    // Both the result code and the succeed flag must indicate success before the
                    // data is used.
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        MyApplication.getInstance().areaInfoList = baseJSonResult.getData();
                        areaInfoList = new ArrayList<>();
                        // The synthetic entry lists itself as its only child, so the second column
                        // shows one "全部" option; choosing it traces to options1 = 0, option2 = 0
                        // and sets areaId to 0.
                        AreaInfo cities = new AreaInfo();
                        cities.id = 0;
                        cities.name = "全部";
                        List<AreaInfo> children = new ArrayList<>();
                        children.add(cities);
                        cities.children = children;
                        areaInfoList.add(cities);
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
        HttpHelper.getInstance().httpRequest(aq, Api.area_tree, params, ajaxCallback);
    }

    /**
     * Rebuilds areaInfoList from scratch on every call, so repeated opens never stack extra "全部"
     * entries; only an empty or null cache costs a network request.
     */
    private void getArea() {
        if (MyApplication.getInstance().areaInfoList == null || MyApplication.getInstance().areaInfoList.isEmpty()) {
            getAreaTree();
        } else {
            areaInfoList = new ArrayList<>();
            AreaInfo cities = new AreaInfo();
            cities.id = 0;
            cities.name = "全部";
            List<AreaInfo> children = new ArrayList<>();
            children.add(cities);
            cities.children = children;
            areaInfoList.add(cities);
            areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
            buildArea();
        }
    }

    /**
     * upList holds the top-level names and downList the child names for each top-level entry, in
     * the same order as areaInfoList, so the picker's indexes map straight back to it. For
     * example, options1 = 2 and option2 = 1 take the second child of the third entry, using its
     * name for tv_menu2 and its id as areaId.
     */
    private void buildArea() {
        List<String> upList = areaInfoList.stream().map(e -> e.name).collect(Collectors.toList());
        List<List<String>> downList = areaInfoList.stream().map(e -> e.getChildren().stream().map(f -> f.name).collect(Collectors.toList())).collect(Collectors.toList());
        SingleOptionsPicker singlePickerView = new SingleOptionsPicker(this, 0, 0, upList, downList, (options1, option2, options3, v) -> {
            aq.id(R.id.tv_menu2).text(areaInfoList.get(options1).getChildren().get(option2).name);
            areaId = areaInfoList.get(options1).getChildren().get(option2).id;
            refreshView();
            ptrlList.autoRefresh();
        }, () -> {
            refreshView();
        });
        singlePickerView.show();
    }


    /**
     * Highlights the entry whose id equals serviceTypeId. A new PopupWindow is built each time around
     * the same chooseView.
     */
    private void buildPopup() {
        // Recolours all seven entries each time the popup opens, so only the entry matching the
        // current serviceTypeId is shown highlighted and shows its image.
        viewAgreementList.forEach(e -> {
            if (serviceTypeId == e.id) {
                e.tv.setTextColor(ResUtils.getResColor(mContext, R.color.color_main_new));
                e.img.setVisibility(View.VISIBLE);
            } else {
                e.tv.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
                e.img.setVisibility(View.GONE);
            }
        });
        // Full width and content height; because chooseView is reused, the same views and click
        // listeners serve every popup.
        popupWindow = new PopupWindow(chooseView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable together with a background drawable let a touch outside
        // the popup dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(aq.id(R.id.la_menu1).getView()); //指定pop的显示位置
        // Dims the window while the popup is open; the dismiss listener restores alpha 1, whether
        // the popup closes from an entry click or an outside touch.
        backgroundAlpha(0.5f);
        // 当popupWindow消失时将背景设置回来
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
            refreshView();
        });
    }

    /**
     * Set by a popup entry click; it drives both the highlight in buildPopup and the signupService
     * request parameter.
     */
    private int serviceTypeId = 0;

    /**
     * Inflates the popup content once and pairs each of its seven text and image views with a
     * category id and label; the ids are the values sent to the server as signupService.
     */
    private void buildData() {
        chooseView = LayoutInflater.from(mContext).inflate(R.layout.listview_item10, null);
        viewAgreementList = new ArrayList<>();

        TextView tv1 = (TextView) chooseView.findViewById(R.id.tv_choose1);
        TextView tv2 = (TextView) chooseView.findViewById(R.id.tv_choose2);
        TextView tv3 = (TextView) chooseView.findViewById(R.id.tv_choose3);
        TextView tv4 = (TextView) chooseView.findViewById(R.id.tv_choose4);
        TextView tv5 = (TextView) chooseView.findViewById(R.id.tv_choose5);
        TextView tv6 = (TextView) chooseView.findViewById(R.id.tv_choose6);
        TextView tv7 = (TextView) chooseView.findViewById(R.id.tv_choose7);

        ImageView img1 = (ImageView) chooseView.findViewById(R.id.img_choose1);
        ImageView img2 = (ImageView) chooseView.findViewById(R.id.img_choose2);
        ImageView img3 = (ImageView) chooseView.findViewById(R.id.img_choose3);
        ImageView img4 = (ImageView) chooseView.findViewById(R.id.img_choose4);
        ImageView img5 = (ImageView) chooseView.findViewById(R.id.img_choose5);
        ImageView img6 = (ImageView) chooseView.findViewById(R.id.img_choose6);
        ImageView img7 = (ImageView) chooseView.findViewById(R.id.img_choose7);

        ViewAgreementInfo viewAgreementInfo1 = new ViewAgreementInfo(0, "所有", img1, tv1);
        ViewAgreementInfo viewAgreementInfo2 = new ViewAgreementInfo(100000, "市场准入", img2, tv2);
        ViewAgreementInfo viewAgreementInfo3 = new ViewAgreementInfo(200000, "商业管理", img3, tv3);
        ViewAgreementInfo viewAgreementInfo4 = new ViewAgreementInfo(300000, "学术推广与技术支持", img4, tv4);
        ViewAgreementInfo viewAgreementInfo5 = new ViewAgreementInfo(400000, "上市后评价", img5, tv5);
        ViewAgreementInfo viewAgreementInfo6 = new ViewAgreementInfo(500000, "药物警戒", img6, tv6);
        ViewAgreementInfo viewAgreementInfo7 = new ViewAgreementInfo(600000, "其他", img7, tv7);

        viewAgreementList.add(viewAgreementInfo1);
        viewAgreementList.add(viewAgreementInfo2);
        viewAgreementList.add(viewAgreementInfo3);
        viewAgreementList.add(viewAgreementInfo4);
        viewAgreementList.add(viewAgreementInfo5);
        viewAgreementList.add(viewAgreementInfo6);
        viewAgreementList.add(viewAgreementInfo7);
        viewAgreementList.forEach(e -> {
            // These views are only visible inside the popup, so popupWindow has been created by
            // the time one is clicked.
            e.tv.setOnClickListener(view -> {
                serviceTypeId = e.id;
                aq.id(R.id.tv_menu1).text(e.name);
                popupWindow.dismiss();
                ptrlList.autoRefresh();
            });
        });
    }

    /**
     * 1-based index of the page last requested; onRefresh resets it and onLoadMore advances it
     * before the request is sent.
     */
    private int page = 1;


    private void refreshView() {

    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the callback replace the list and rebuild the adapter instead of
        // appending.
        page = 1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; each failure path in the callback decrements it, so a
        // failed load of page 3 goes back to 2 and the next load-more asks for page 3 again.
        page++;
        getPageData();
    }

    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        // The page size of 10 is also the threshold the callback uses to decide whether more pages
        // exist.
        params.put("numPerPage", 10);
        if (StringUtils.isNotEmpty(searchKey)) {
            params.put("keyword", searchKey);
        }
        // serviceTypeId is the category id picked in the popup; 0 is the "所有" entry.
        params.put("signupService", serviceTypeId);
        params.put("signupArea", areaId);
        // Every request asks for status 2 only.
        params.put("status", 2);

        params.put("invoiceTime", invoiceTime);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject o, AjaxStatus status) {
                // Both indicators are stopped, since the same callback serves both refresh and
                // load-more.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (null != o) {
                    BaseJSonResult<List<AdmitChooseInfo>> baseJSonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<AdmitChooseInfo>>() {
                    }, StringUtils.toString(o));
                    if (null == baseJSonResult) {
                        // The page > 1 guard keeps the counter at 1 or above when page 1 itself
                        // fails.
                        if (page > 1) page--;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        List<AdmitChooseInfo> list = baseJSonResult.getData();
                        // Page 1 replaces agreementList and builds a new adapter, which drops any
                        // earlier selection; later pages are appended to the existing adapter.
                        if (page == 1) {
                            agreementList = list;
                            rBaseAdapter = new RBaseAdapter<AdmitChooseInfo>(R.layout.item_admit_choose, agreementList) {
                                @Override
                                protected void convert(BaseViewHolder helper, AdmitChooseInfo item) {
                                    helper.setText(R.id.tv_product, item.productName);
                                    helper.setText(R.id.tv_amount_month, StringUtils.autoDivideDecimalStrings(item.recentMonthTotalAmount));
                                    helper.setText(R.id.tv_amount_year, StringUtils.autoDivideDecimalStrings(item.recentYearTotalAmount));
                                    // Joins the service names with "、" and then drops the trailing
                                    // separator, so ["A", "B"] shows "A、B" and an empty list shows
                                    // "".
                                    StringBuilder signupServiceNames = new StringBuilder();
                                    for (String signupServiceName : item.signupServiceNames) {
                                        signupServiceNames.append(signupServiceName).append("、");
                                    }
                                    // 去掉末尾的分隔符
                                    helper.setText(R.id.tv_type_name, signupServiceNames.length() > 0
                                            ? signupServiceNames.subSequence(0, signupServiceNames.length() - 1) : "");
                                    if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
                                        helper.setText(R.id.tv_title, "需求方");
                                        helper.setText(R.id.tv_name, item.requirementShopName);
                                    } else {
                                        helper.setText(R.id.tv_title, "服务方(乙方) ");
                                        helper.setText(R.id.tv_name, item.serviceShopName);
                                    }
                                    CheckBox view = helper.getView(R.id.cb_choose);
                                    // The listener is cleared before setChecked so that binding a
                                    // recycled row does not fire the listener left from the item
                                    // it showed before.
                                    view.setOnCheckedChangeListener(null);
                                    view.setChecked(item.isChoose);
                                    // Any change, including unchecking, clears every flag and
                                    // marks this item, so after the redraw this row is the only
                                    // checked one and a checked box cannot be turned off by
                                    // tapping it.
                                    view.setOnCheckedChangeListener((buttonView, isChecked) -> {
                                        agreementList.forEach(e -> e.isChoose = false);
                                        item.isChoose = true;
                                        rBaseAdapter.notifyDataSetChanged();
                                    });
                                }
                            };
                            // A row tap opens the detail screen for that agreementId and does not
                            // change the selection.
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                AdmitChooseInfo item = agreementList.get(position);
                                // 点击协议列表到详情
                                IntentManager.getInstance().setIntentTo(mContext, AdmitDetailActivity.class, item.agreementId);
                            });
                            setAdapter(recyclerView, rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(list);
                        }
                        // A page shorter than the page size is taken as the last one: with 7 items
                        // load-more is turned off, and with exactly 10 it stays on, so one more
                        // request may return an empty page.
                        if (list.size() < 10) {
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
        HttpHelper.getInstance().httpRequest(aq, Api.order_select_agreement, params, ajaxCallback);
    }
}
