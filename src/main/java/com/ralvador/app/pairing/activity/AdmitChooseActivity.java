/*
 * Lets the user pick one agreement from a paged, filterable server list and hand it back to the
 * screen that started this one. init wires up the category menu, the area menu, the submit button,
 * the search box and pull-to-refresh. Each filter change stores its value in a field and calls
 * ptrlList.autoRefresh(). onRefresh resets page to 1 and onLoadMore advances it, and both then
 * call getPageData, which sends the page, keyword, serviceTypeId and areaId. A page-1 response
 * builds a new adapter over its rows and later pages are appended. The row whose isChoose is set
 * is returned under the extra "agreement" with RESULT_OK.
 */
package com.ralvador.app.pairing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.AdmitChooseInfo;
import com.ralvador.app.pairing.bean.AreaInfo;
import com.ralvador.app.pairing.bean.ViewAgreementInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.ResUtils;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.SingleOptionsPicker;
import com.ralvador.app.pairing.view.pulltorefresh.OnPullRefreshListener;
import com.ralvador.app.pairing.view.pulltorefresh.PullToRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/*
 *  服务协议 选择页面
 */

public class AdmitChooseActivity extends BaseActivity implements View.OnClickListener, OnPullRefreshListener {

    /**
     * Source for the area picker: a synthetic "全部" entry first, then the cached area tree. It is
     * rebuilt each time the area menu opens.
     */
    private List<AreaInfo> areaInfoList = new ArrayList<>();
    /**
     * Sent as signupArea. It stays 0 until an area is picked, and 0 is also the id of the
     * synthetic "全部" entry.
     */
    private Integer areaId = 0;

    /**
     * The seven category rows built in buildData. Each pairs a service code and name with its tick
     * image and label inside chooseView.
     */
    private List<ViewAgreementInfo> viewAgreementList;
    /**
     * Created anew by every buildPopup call; the category click handlers dismiss whichever
     * instance is current.
     */
    private PopupWindow popupWindow;
    /**
     * Inflated once in buildData and reused as the content of every popup, so the highlight state
     * set on its views carries over.
     */
    private View chooseView;

    private RecyclerView recyclerView;
    /**
     * Sent as signupService; 0 is the code of the "所有" category.
     */
    private int serviceTypeId = 0;

    /**
     * Rows from the latest page-1 load. The submit button and the check listeners read and write
     * isChoose on these items.
     */
    private List<AdmitChooseInfo> agreementList;
    private RBaseAdapter<AdmitChooseInfo> rBaseAdapter;


    private PullToRefreshLayout ptrlList;
    /**
     * One-based page number. It is rolled back by one when a later page fails to load.
     */
    private int page = 1;
    /**
     * Set from the search box on the IME search action, and sent as keyword only when not empty.
     */
    private String searchKey;

    @Override
    public void init() {
        setContentView(R.layout.activity_admit_choose);

        aq.id(R.id.la_menu1).clicked(this);
        aq.id(R.id.la_menu2).clicked(this);
        aq.id(R.id.btn_service_release).clicked(this);


        buildData();


        recyclerView = findViewById(R.id.recycle_view);
        ptrlList = findViewById(R.id.ptrl_list);
        // Starts the first load as soon as the screen opens.
        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);

        // A one-column grid, so the rows lay out as a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));


        final EditText edit = aq.id(R.id.et_search).getEditText();

        // 服务方 需求方
        if (MyApplication.getInstance().userInfo.platformRole == 2) {
            edit.setHint("搜产品名/服务方名称");
        } else {
            edit.setHint("搜产品名/需求方名称");
        }
        edit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                delKeyboard(2);

                // The text is read at search time; an empty box clears the keyword because
                // getPageData skips empty values.
                searchKey = aq.id(R.id.et_search).getText().toString();
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });

    }

    @Override
    public void onClick(View v) {
        // Highlights the category menu while its popup is open; refreshView restores the idle
        // style when the popup is dismissed.
        if (v.getId() == R.id.la_menu1) {
            aq.id(R.id.tv_menu1).textColorId(R.color.color_main);
            aq.id(R.id.img_menu1).image(R.mipmap.ic_arrow_up1);
            buildPopup();


        } else if (v.getId() == R.id.la_menu2) {
            getArea();

        } else if (v.getId() == R.id.btn_service_release) {
            // Filters the chosen rows, or uses an empty list when no page has loaded yet so the
            // message below is shown instead.
            List<AdmitChooseInfo> list = agreementList == null ? new ArrayList<>() : agreementList.stream().filter(item -> item.isChoose).collect(Collectors.toList());
            if (list.isEmpty()) {
                showMsg("请选择一个协议");
                return;
            }
            // The launching intent is reused as the result, so the caller gets back its own extras
            // plus "agreement".
            Intent intent = getIntent();
            // Only the first chosen row is sent; the check listener keeps at most one row marked.
            // The cast requires AdmitChooseInfo to be Serializable.
            intent.putExtra("agreement", (Serializable) list.get(0));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Fetches the area tree and caches it in MyApplication, so later getArea calls skip the
     * request. It then prepends "全部" and opens the picker.
     */
    private void getAreaTree() {
        showProgressDialog();

        Map<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();

                if (object != null) {

                    @SuppressWarnings("unchecked")
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<AreaInfo>>() {
                    }, StringUtils.toString(object));
                    // An unparsable body ends here silently; the progress dialog is already
                    // dismissed.
                    if (result == null)
                        return;

                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        MyApplication.getInstance().areaInfoList = (List<AreaInfo>) result.getData();
                        areaInfoList = new ArrayList<>();

                        // "全部" is given itself as its only child, so the picker's second column
                        // shows "全部" and picking it yields id 0.
                        AreaInfo areaInfo = new AreaInfo();
                        areaInfo.id = 0;
                        areaInfo.name = "全部";
                        List<AreaInfo> infoList = new ArrayList<>();
                        infoList.add(areaInfo);
                        areaInfo.children = infoList;

                        areaInfoList.add(areaInfo);
                        areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
                        buildArea();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/common/area/tree", map, ajaxCallback);
    }

    private void getArea() {
        // The cache is used only when it holds at least one area; a null or empty cache triggers a
        // fresh request.
        if (MyApplication.getInstance().areaInfoList == null || MyApplication.getInstance().areaInfoList.isEmpty()) {
            getAreaTree();
        } else {
            areaInfoList = new ArrayList<>();

            AreaInfo areaInfo = new AreaInfo();
            areaInfo.id = 0;
            areaInfo.name = "全部";
            List<AreaInfo> infoList = new ArrayList<>();
            infoList.add(areaInfo);
            areaInfo.children = infoList;

            areaInfoList.add(areaInfo);
            areaInfoList.addAll(MyApplication.getInstance().areaInfoList);
            buildArea();
        }
    }

    private void buildArea() {


        // First picker column: one name per entry in areaInfoList, in the same order, so the first
        // index maps back directly.
        List<String> cities = areaInfoList.stream().map(item -> item.name).collect(Collectors.toList());

        // Second picker column: for each first-column entry, its children's names. Every entry
        // must therefore have a non-null children list.
        List<List<String>> areas = areaInfoList.stream()
                .map(item -> item.children.stream().map(chlid -> chlid.name).collect(Collectors.toList()))
                .collect(Collectors.toList());

        // The picker opens at position 0,0. On confirm, options1 indexes areaInfoList and option2
        // indexes that entry's children; for example, 0,0 selects "全部" and sets areaId to 0.
        // refreshView is passed as the second callback.
        new SingleOptionsPicker<>(this, 0, 0, cities, areas, (options1, option2, options3, v) -> {
            aq.id(R.id.tv_menu2).text(areaInfoList.get(options1).children.get(option2).name);
            areaId = areaInfoList.get(options1).children.get(option2).id;

            refreshView();
            ptrlList.autoRefresh();
        }, this::refreshView).show();
    }

    /**
     * This highlights the category that matches serviceTypeId, then wraps the one inflated chooseView
     * in a new PopupWindow each time.
     */
    private void buildPopup() {

        // Ticks only the row whose code equals serviceTypeId and greys the others, so reopening
        // the popup shows the current choice.
        viewAgreementList.forEach(info -> {
            if (serviceTypeId == info.id) {
                info.tv.setTextColor(ResUtils.getResColor(mContext, R.color.color_main));
                info.img.setVisibility(View.VISIBLE);
            } else {
                info.tv.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
                info.img.setVisibility(View.GONE);
            }
        });


        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(chooseView, width, height);

        // Focusable and outside-touchable with a background drawable, so a tap outside the popup
        // closes it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(aq.id(R.id.la_menu1).getView());
        // Dims the screen behind the popup; the dismiss listener restores full opacity and the
        // idle menu style.
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1);
            refreshView();
        });
    }

    /**
     * Puts both filter menus back in their idle look: down arrows and grey labels. The menu texts
     * chosen by the user are kept.
     */
    private void refreshView() {
        aq.id(R.id.img_menu1).image(R.mipmap.ic_arrow_down1);
        aq.id(R.id.img_menu2).image(R.mipmap.ic_arrow_down1);
        aq.id(R.id.tv_menu1).textColorId(R.color.text_gray6);
        aq.id(R.id.tv_menu2).textColorId(R.color.text_gray6);
    }

    private void buildData() {
        // Inflated once, so every popup shows the same view instances and the click handlers below
        // stay attached.
        chooseView = LayoutInflater.from(mContext).inflate(R.layout.listview_item10, null);
        viewAgreementList = new ArrayList<>();

        TextView tv1 = chooseView.findViewById(R.id.tv_choose1);
        TextView tv2 = chooseView.findViewById(R.id.tv_choose2);
        TextView tv3 = chooseView.findViewById(R.id.tv_choose3);
        TextView tv4 = chooseView.findViewById(R.id.tv_choose4);
        TextView tv5 = chooseView.findViewById(R.id.tv_choose5);
        TextView tv6 = chooseView.findViewById(R.id.tv_choose6);
        TextView tv7 = chooseView.findViewById(R.id.tv_choose7);

        ImageView img1 = chooseView.findViewById(R.id.img_choose1);
        ImageView img2 = chooseView.findViewById(R.id.img_choose2);
        ImageView img3 = chooseView.findViewById(R.id.img_choose3);
        ImageView img4 = chooseView.findViewById(R.id.img_choose4);
        ImageView img5 = chooseView.findViewById(R.id.img_choose5);
        ImageView img6 = chooseView.findViewById(R.id.img_choose6);
        ImageView img7 = chooseView.findViewById(R.id.img_choose7);

        // The first constructor argument is the code sent as signupService; the second is the
        // label copied into the menu.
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


        viewAgreementList.forEach(info -> {
            // Tapping a category stores its code, shows its name in the menu, closes the popup and
            // reloads from page 1. These views are only reachable while popupWindow is showing.
            info.tv.setOnClickListener(v -> {
                serviceTypeId = info.id;
                aq.id(R.id.tv_menu1).text(info.name);

                // Dismissing runs the listener set in buildPopup, which restores the background
                // and resets the menu styling before the reload starts.
                popupWindow.dismiss();

                ptrlList.autoRefresh();
            });
        });

    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from the first page, which makes getPageData replace the list
        // rather than append.
        page = 1;
        getPageData();

    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; on failure, getPageData moves it back by one.
        page++;
        getPageData();

    }

    private void getPageData() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", page);
        // Page size 10, which is also the threshold used below to decide whether another page may
        // exist.
        map.put("numPerPage", 10);
        if (StringUtils.isNotEmpty(searchKey)) {
            map.put("keyword", searchKey);
        }
        map.put("signupService", serviceTypeId);
        map.put("signupArea", areaId);

        // A fixed status value of 2 is sent with every request.
        map.put("status", 2);


        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Both are finished because this callback serves refresh and load-more alike.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (object != null) {

                    @SuppressWarnings("unchecked")
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<AdmitChooseInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null) {
                        // Rolls back a failed later page so the next load-more asks for it again.
                        // For example, a failed page 3 sets page back to 2, and the next
                        // onLoadMore requests 3 again. Page 1 never drops to 0.
                        if (page > 1) page--;
                        return;
                    }

                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<AdmitChooseInfo> list = (List<AdmitChooseInfo>) result.getData();
                        // A page-1 result gets a new adapter bound to the new list, discarding
                        // earlier rows and their selection.
                        if (page == 1) {
                            agreementList = list;
                            rBaseAdapter = new RBaseAdapter<AdmitChooseInfo>(R.layout.item_admit_choose, agreementList) {
                                @Override
                                protected void convert(BaseViewHolder helper, AdmitChooseInfo item) {
                                    helper.setText(R.id.tv_product, item.productName);

                                    StringBuilder sb = new StringBuilder();
                                    // Joins the service names with "、" and then drops the last
                                    // one, so ["A","B"] becomes "A、B、" and then "A、B". An empty
                                    // list shows an empty label.
                                    for (String name : item.signupServiceNames) {
                                        sb.append(name);
                                        sb.append("、");
                                    }
                                    // drop the trailing separator
                                    helper.setText(R.id.tv_type_name, sb.length() > 0 ? sb.subSequence(0, sb.length() - 1) : sb);

                                    // Role 1 sees the demand-side shop name, and any other role
                                    // sees the service-side shop name.
                                    if (MyApplication.getInstance().userInfo.platformRole == 1) {
                                        helper.setText(R.id.tv_title, "需求方");
                                        helper.setText(R.id.tv_name, item.requirementShopName);
                                    } else {
                                        helper.setText(R.id.tv_title, "服务方");
                                        helper.setText(R.id.tv_name, item.serviceShopName);
                                    }

                                    CheckBox checkBox = helper.getView(R.id.cb_choose);
                                    // The listener is cleared before setChecked so that binding a
                                    // recycled holder does not fire the listener left by a
                                    // previous item.
                                    checkBox.setOnCheckedChangeListener(null);
                                    checkBox.setChecked(item.isChoose);
                                    // Any change, even unchecking, clears every row and marks this
                                    // one. Tapping an already-checked box therefore leaves it
                                    // checked once the list rebinds.
                                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                                        agreementList.forEach(info -> info.isChoose = false);
                                        item.isChoose = true;
                                        rBaseAdapter.notifyDataSetChanged();
                                    });
                                }
                            };
                            // Tapping the row, rather than its checkbox, opens the agreement's
                            // detail screen with its agreementId.
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                AdmitChooseInfo item = agreementList.get(position);
                                IntentManager.getInstance().setIntentTo(mContext, AdmitDetailActivity.class, item.agreementId);
                            });
                            setAdapter(recyclerView, rBaseAdapter, 1);

                        } else {
                            // Later pages are appended to the existing adapter.
                            rBaseAdapter.addData(list);
                        }

                        // Fewer than 10 rows marks the last page and stops load-more. A final page
                        // of exactly 10 rows costs one extra request that returns no rows and then
                        // stops.
                        if (list.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // A failure reported by the server rolls back the page in the same way as
                        // a parse failure, and also shows the server's message.
                        if (page > 1) page--;
                        showMsg(result.getInfo());

                    }
                } else {
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));

                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/agreement/select-agreement", map, ajaxCallback);
    }
}
