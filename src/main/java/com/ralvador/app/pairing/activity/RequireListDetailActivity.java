/*
 * Displays the detail screen for one investment requirement, loaded by the id the screen is opened
 * with, and lets the user share, collect, call, negotiate, apply or close it. init wires every
 * tappable row to onClick and calls getData. Its callback stores the parsed requirement in info,
 * syncs the collect button and fills the page through initView, which uses buildAreaData,
 * buildFlowLayout and isScaleShow. Every network action follows the same sequence: show progress,
 * send the request through HttpHelper, dismiss progress in the callback, then act on success, show
 * the server message, or show the generic network message. Most clicks do nothing until info has
 * loaded, and the contact, collect, negotiate and apply actions first require a logged-in user.
 */
package com.ralvador.app.pairing.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.ShowExpandableListAdapter2;
import com.ralvador.app.pairing.adapter.ShowExpandableListAdapter3;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.ApplyInfo;
import com.ralvador.app.pairing.bean.ChildrenInfo;
import com.ralvador.app.pairing.bean.IntentInfo;
import com.ralvador.app.pairing.bean.KVInfo;
import com.ralvador.app.pairing.bean.MyRequireInfo;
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
import com.ralvador.app.pairing.view.FlowLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 招商详情
 */

public class RequireListDetailActivity extends BaseActivity implements OnClickListener {
    /**
     * Kept as fields so each popup's OK button can dismiss the window it belongs to.
     */
    private PopupWindow areaPopupWindow, typePopupWindow;
    /**
     * Service-type tree shown in the type popup. It starts as the application-wide cache, and
     * buildPopup may replace it with a filtered deep copy.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    private FlowLayout flowLayout;
    private Dialog tipDialog;
    /**
     * Requirement returned by getData. It stays null until the first successful load, and onClick
     * uses that null to block most actions.
     */
    private MyRequireInfo info;
    private Integer requirementId;
    /**
     * The requirement's own services, flattened to id and name by initView. buildPopup matches
     * tree entries against these ids.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList<>();

    /**
     * Order matters: the layout must be inflated before the aq lookups, and the click handlers are
     * bound before getData so a late response lands on a fully wired screen.
     */
    @Override
    public void init() {
        setContentView(R.layout.activity_require_list_detail);
        setTitleValue("招商信息");
        setRightShare();
        // The requirement id comes from the launching intent under the key "int" and is sent by
        // getData, oneShortServer, apply and close.
        requirementId = (Integer) getIntentFrom("int");
        flowLayout = (FlowLayout) aq.id(R.id.flow_layout).getView();
        aq.id(R.id.la_choose_fwlb).clicked(this);
        aq.id(R.id.la_choose_fwxm).clicked(this);
        aq.id(R.id.la_choose_area).clicked(this);
        aq.id(R.id.tv_share).clicked(this);
        aq.id(R.id.tv_edit).clicked(this);
        aq.id(R.id.tv_close).clicked(this);
        aq.id(R.id.la_shop).clicked(this);
        aq.id(R.id.la_require).clicked(this);
        aq.id(R.id.la_phone).clicked(this);
        aq.id(R.id.la_collection).clicked(this);
        aq.id(R.id.tv_park_look).clicked(this);
        aq.id(R.id.tv_park_apply).clicked(this);
        getData();
    }

    /**
     * The title bar's share icon works only after the detail has loaded, so a tap before then is
     * ignored.
     */
    @Override
    public void onAction(View view) {
        super.onAction(view);
        if (view.getId() == R.id.content_right_img && info != null) {
            getShare(7, info.productName, info.requirementId);
        }
    }

    // 收藏
    private boolean hasCollection = false;

    /**
     * Fetches the requirement detail. On success it saves info, copies its collected flag into
     * hasCollection, then updates the collect button and the rest of the page.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("requirementId", requirementId);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The dialog is dismissed before any branch so a parse failure or server error
                // never leaves the spinner up.
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult base = ECJSon2BeanUtils.toJsonBaseJSonResult(MyRequireInfo.class,
                            StringUtils.toString(json));
                    // If the body cannot be parsed into a result wrapper, the callback returns
                    // silently without showing a message.
                    if (base == null) {
                        return;
                    }
                    // Success needs both the result code to equal ResultCode.SUCCESS and the
                    // succeed flag to be true. Any other combination shows the server's info text.
                    if (ResultCode.SUCCESS.equals(base.getResult()) && base.getSucceed()) {
                        info = (MyRequireInfo) base.getData();
                        hasCollection = info.hasCollection;
                        buildCollect();
                        initView(info);
                    } else {
                        showMsg(base.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/require/detail", map, callback);
    }

    /**
     * Shows the filled icon and the collected label when hasCollection is true, otherwise the
     * outline icon and the plain label. It is called after load and after each successful toggle.
     */
    private void buildCollect() {
        if (hasCollection) {
            aq.id(R.id.img_collect).image(R.mipmap.ic_collection_fill);
            aq.id(R.id.tv_collect).text("已收藏");
        } else {
            aq.id(R.id.img_collect).image(R.mipmap.ic_collection);
            aq.id(R.id.tv_collect).text("收藏");
        }
    }

    /**
     * Summarises the requirement's areas in two formats. The list must hold at least one entry,
     * because the first entry picks the format: if it has no child list the data is flat,
     * otherwise it is a nested province, city and hospital tree.
     */
    private void buildAreaData(List<KVInfo> list) {
        List<KVInfo> a_list = list.get(0).child;
        if (a_list == null || a_list.isEmpty()) {
            // Flat format: a single first entry with id 0 means nationwide. Otherwise the label is
            // the count of entries, so three flat entries show "3个地区". The hospital label is left
            // untouched in this branch.
            if(list.get(0).id == 0){
                aq.id(R.id.tv_choose_area).text("全国");
            }else{
                aq.id(R.id.tv_choose_area).text(list.size() + "个地区");
            }
        } else {
            // Nested format: gives every second-level entry a non-null third-level list. Each
            // top-level entry without a child list is skipped.
            list.stream().filter(info -> info.child != null).forEach(info -> {
                info.child.forEach(info1 -> {
                    if (info1.child == null) info1.child = new ArrayList<>();
                });
            });
            // Counts second-level entries as areas and sums their third-level lists as hospitals.
            // Example: two provinces with 2 and 1 cities holding 3, 0 and 2 hospitals give 3 areas
            // and 5 hospitals.
            int areaCount = 0, hospital = 0;
            String areaStr = "全国";
            for (KVInfo vo : list) {
                if (vo.child != null) {
                    for (KVInfo vo1 : vo.child) {
                        areaCount++;
                        if (vo1.child != null) {
                            hospital += vo1.child.size();
                        }
                    }
                }
            }
            // A zero area count keeps the nationwide label instead of showing "0个地区".
            areaStr = areaCount != 0 ? areaCount + "个地区" : areaStr;
            aq.id(R.id.tv_choose_area).text(areaStr);
            // A zero hospital count clears the hospital label rather than printing a count of
            // zero.
            areaStr = hospital == 0 ? "" : hospital + "家医院";
            aq.id(R.id.tv_choose_hospital).text(areaStr);
        }
    }

    /**
     * Set by initView when the taxes-type list contains id 1 or id 2. isScaleShow reads them to
     * show or hide the staff-size and operating-years rows.
     */
    private boolean rb_req_1 = false, rb_req_2 = false;

    /**
     * Fills every section of the page from the loaded requirement. It also prepares resultOKList
     * and the taxes-type flags, which later clicks depend on.
     */
    private void initView(MyRequireInfo info) {
        // Each requirement service is rebuilt as a ChildrenInfo with only id and name. buildPopup
        // compares against these ids when it marks and filters the service tree.
        resultOKList = info.requirementService.stream().map(info1 -> {
            ChildrenInfo ci = new ChildrenInfo();
            ci.id = info1.id;
            ci.name = info1.name;
            return ci;
        }).collect(Collectors.toList());
        aq.id(R.id.tv_choose_fwxm).text(StringUtils.join(info.requirementServiceNames, ","));
        aq.id(R.id.tv_product_name).text(info.productName);
        aq.id(R.id.tv_product_manufactor).text(info.manufactor);
        buildAreaData(info.requirementArea);
        // Joins the grade names, then drops the trailing comma by cutting the last character. An
        // empty list leaves the text empty.
        StringBuilder s0 = new StringBuilder();
        for (KVInfo vo0 : info.requirementHospitalGrade) {
            s0.append(vo0.name).append(",");
        }
        aq.id(R.id.tv_choose_department).text(s0.length() > 0 ? s0.subSequence(0, s0.length() - 1) : s0);
        // 类型
        s0 = new StringBuilder();
        // While joining the type names, this loop also raises the two flags, so isScaleShow has to
        // run after it.
        for (KVInfo vo0 : info.taxesType) {
            if(vo0.id == 1){
                rb_req_1 = true;
            }
            if(vo0.id == 2){
                rb_req_2 = true;
            }
            s0.append(vo0.name).append(",");
        }
        aq.id(R.id.tv_choose_type).text(s0.length() > 0 ? s0.subSequence(0, s0.length() - 1) : s0);
        // Both optional rows are toggled together with their divider lines. Their text is set only
        // when the matching name is non-empty, so an empty name leaves the layout's default text.
        isScaleShow();
        if(StringUtils.isNotEmpty(info.staffSizeName)){
            aq.id(R.id.tv_req_scale).text(info.staffSizeName);
        }
        if(StringUtils.isNotEmpty(info.operateYearName)){
            aq.id(R.id.tv_run_time_show).text(info.operateYearName);
        }
        buildFlowLayout(info.serviceQualification);
        aq.id(R.id.et_service_fwjs).text(StringUtils.isEmpty(info.requiremenDesc) ? "无" : info.requiremenDesc);
        // The shop block reads from the field, not the parameter. The two are the same object when
        // initView is called from getData.
        ImageLoadHelper.getInstance().loadImageWithCreateShow(aq.id(R.id.img_item_shop).getImageView(), this.info.shop.coverImage);
        aq.id(R.id.tv_shop_name).text(this.info.shop.shopName);
        aq.id(R.id.tv_shop_area).text(this.info.shop.provinceName + "·" + this.info.shop.cityName);
        // The run time is written only when it is present and positive, so zero or null keeps the
        // layout's default.
        if (this.info.shop.runTime != null && this.info.shop.runTime > 0) {
            aq.id(R.id.tv_run_time).text(this.info.shop.runTime + "");
        }
    }

    /**
     * Renders each service qualification as a tag in the flow layout. A null list adds nothing and
     * leaves the placeholder text's visibility unchanged.
     */
    private void buildFlowLayout(List<KVInfo> list) {
        if(list == null)return;
        // A single entry with id 0 means no qualification, so the placeholder text is shown
        // instead of any tags.
        if(list.size() == 1 && list.get(0).id == 0){
            aq.id(R.id.tv_show).visibility(View.VISIBLE);
            return;
        }else{
            aq.id(R.id.tv_show).visibility(View.GONE);
        }
        list.forEach(vo -> {
            TextView textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(14);
            //设置文字颜色
            textView.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray_4d));
            //设置背景
            textView.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
            // Only the tag with id 1 gets a trailing help icon and becomes clickable, opening
            // FnJobTrainActivity.
            if (vo.id == 1) {
                Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.ic_help);
                Objects.requireNonNull(drawable);
                // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set
                // to the icon's intrinsic minimum size first; without this the icon would not
                // show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, drawable, null);
                textView.setOnClickListener(view -> IntentManager.getInstance().setIntentTo(mContext, FnJobTrainActivity.class)); // 跳转到职业培训
            }
            // 10dp is used for the horizontal padding and the icon gap, and 5dp for the vertical
            // padding, each converted to pixels for the current screen density.
            int dp_1 = DensityUtil.dip2px(mContext, 10);
            int dp_2 = DensityUtil.dip2px(mContext, 5);
            textView.setCompoundDrawablePadding(dp_1);
            textView.setPadding(dp_1, dp_2, dp_1, dp_2);
            textView.setText(vo.name);
            flowLayout.addView(textView);
        });
    }

    /**
     * Shows the staff-size and operating-years rows, with their divider lines, when either
     * taxes-type flag is set, and hides all four views otherwise.
     */
    private void isScaleShow() {
        if ((rb_req_1 || rb_req_2)) {
            aq.id(R.id.la_req_scale).visibility(View.VISIBLE);
            aq.id(R.id.la_req_scale_line).visibility(View.VISIBLE);
            aq.id(R.id.la_run_time).visibility(View.VISIBLE);
            aq.id(R.id.la_run_time_line).visibility(View.VISIBLE);
        } else {
            aq.id(R.id.la_req_scale).visibility(View.GONE);
            aq.id(R.id.la_req_scale_line).visibility(View.GONE);
            aq.id(R.id.la_run_time).visibility(View.GONE);
            aq.id(R.id.la_run_time_line).visibility(View.GONE);
        }
    }

    /**
     * Fetches the service-type tree when the application cache is empty. It stores the tree in
     * MyApplication for later opens, then builds the type popup from it.
     */
    private void getServiceTypes() {
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult wrapper = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<ChildrenInfo>>() {
                    }, StringUtils.toString(json));
                    if (wrapper == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(wrapper.getResult()) && wrapper.getSucceed()) {
                        // Stores the tree in the shared cache first, so the next tap on the
                        // service row can skip this request.
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) wrapper.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                        buildPopup();
                    } else {
                        showMsg(wrapper.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/common/service-type", map, cb);
    }

    /**
     * Routes every click bound in init. Until info has loaded, only the service-row click is
     * handled and all others return immediately.
     */
    @Override
    public void onClick(View view) {
        // The service row is exempt because its popup needs the service-type tree rather than
        // info, although resultOKList stays empty until info loads.
        if (info == null && view.getId() != R.id.la_choose_fwxm) return;
        if (view.getId() == R.id.la_choose_fwlb) {
            IntentManager.getInstance().setIntentTo(mContext, ProductDetail1Activity.class, info);
        } else if (view.getId() == R.id.la_choose_fwxm) {
            // The service-type tree is cached in MyApplication. It is fetched again through
            // getServiceTypes only when the cache is null or empty.
            if (MyApplication.getInstance().serviceTypeList != null && !MyApplication.getInstance().serviceTypeList.isEmpty()) {
                serviceTypeList = MyApplication.getInstance().serviceTypeList;
                // Clears the choose flags on all three levels of the cached tree. buildPopup only
                // ever sets these flags to true, so flags left over from an earlier selection
                // would otherwise survive into the filtered copy.
                serviceTypeList.forEach(c -> {
                    c.isChoose = false;
                    c.children.forEach(c1->{
                        c1.isChoose = false;
                        c1.children.forEach(c2->{
                            c2.isChoose = false;
                        });
                    });
                });
                buildPopup();
            } else {
                getServiceTypes();
            }
        } else if (view.getId() == R.id.la_choose_area) {
            // The area popup opens only when the first area has a positive id. A nationwide
            // requirement with id 0 makes this tap do nothing.
            if (info.requirementArea.get(0).id > 0) { // 已设置地区
                if(info.requirementArea.get(0).child == null || info.requirementArea.get(0).child.isEmpty()){ // 兼容老数据
                    buildAreaPopupOld();
                }else{
                    buildAreaPopup();
                }
            }

        } else if (view.getId() == R.id.la_shop || view.getId() == R.id.la_require) {// 进入商家
            // Both the shop row and the requirement row open the shop page with the shop id and
            // this requirement's id.
            IntentInfo intent = new IntentInfo(info.shop.shopId, info.requirementId);
            IntentManager.getInstance().setIntentToShop(mContext, intent);
        } else if (view.getId() == R.id.la_phone) {// 一键致电
            if (MyApplication.getInstance().userInfo == null) {
                showLoginTip();
                return;
            }
            doPhone(info.contactPhone);
        } else if (view.getId() == R.id.la_collection) {
            if (MyApplication.getInstance().userInfo == null) {
                showLoginTip();
                return;
            }
            collectRequirement();
        } else if (view.getId() == R.id.tv_park_look) {
            if (MyApplication.getInstance().userInfo == null) {
                showLoginTip();
                return;
            }
            // Negotiation and application share the same gate: the user must be logged in and info
            // must have a nonzero review status. The user's draft status must also be non-null and
            // not 3, otherwise the profile-completion prompt is shown instead.
            if (info.reviewStatus == 0) {
                showTip2();
                return;
            } else {
                if (MyApplication.getInstance().userInfo.draftStatus != null && MyApplication.getInstance().userInfo.draftStatus != 3) {
                    oneShortServer();
                } else {
                    showTip1("还未完善名片信息，是否立即完善");
                }
            }
        } else if (view.getId() == R.id.tv_park_apply) {
            if (MyApplication.getInstance().userInfo == null) {
                showLoginTip();
                return;
            }
            if (info.reviewStatus == 0) {
                showTip2();
                return;
            } else {
                if (MyApplication.getInstance().userInfo.draftStatus != null && MyApplication.getInstance().userInfo.draftStatus != 3) {
                    apply();
                } else {
                    showTip1("还未完善名片信息，是否立即完善");
                }
            }
        } else if (view.getId() == R.id.tv_close) {
            showTip();
        }
    }

    /**
     * Shows the nested area tree read-only in a bottom popup. The cancel button is hidden, and OK
     * simply dismisses the popup.
     */
    private void buildAreaPopup() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        //实例化数据
        ExpandableListView exListView = view.findViewById(R.id.exlistview);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.GONE);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> areaPopupWindow.dismiss());
        // The adapter receives info.requirementArea directly, whose third-level lists
        // buildAreaData has already made non-null.
        ShowExpandableListAdapter3 cla = new ShowExpandableListAdapter3(mContext);
        cla.setData(info.requirementArea);
        exListView.setAdapter(cla);
        //默认全部展开
        for (int i = 0; i < info.requirementArea.size(); i++) {
            // Every group is expanded at once, so the user sees all cities without tapping each
            // province.
            exListView.expandGroup(i);
        }
        // The popup is full width and four fifths of the window height; for example, a 2000px-tall
        // window gives a 1600px popup.
        areaPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(RequireListDetailActivity.this) * 4 / 5);
        areaPopupWindow.setFocusable(true);
        areaPopupWindow.setOutsideTouchable(true);
        // Focus, outside touch and a background drawable are set together so a tap outside closes
        // the popup, which fires the dismiss listener.
        areaPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        areaPopupWindow.setAnimationStyle(R.style.AnimBottom);
        areaPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // Dims the activity while the popup is open. The dismiss listener restores full opacity
        // whichever way the popup closes.
        backgroundAlpha(0.5f);
        areaPopupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * Shows a flat area list in the same bottom popup used for the nested format. Each row
     * displays only the area name.
     */
    private void buildAreaPopupOld() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        //实例化数据
        ListView listView = view.findViewById(R.id.list_view);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.GONE);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> areaPopupWindow.dismiss());
        BaseListAdapter<KVInfo> cla = new BaseListAdapter<KVInfo>(mContext, info.requirementArea, R.layout.list_text) {
            @Override
            public void getView(BaseViewHolder holder, int pos, List<KVInfo> list, KVInfo vo) {
                holder.setText(R.id.tv, vo.name);
            }
        };
        listView.setAdapter(cla);
        areaPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(RequireListDetailActivity.this) * 4 / 5);
        areaPopupWindow.setFocusable(true);
        areaPopupWindow.setOutsideTouchable(true);
        areaPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        areaPopupWindow.setAnimationStyle(R.style.AnimBottom);
        areaPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        areaPopupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * 提示
     */
    public void showTip2() {
        // Shown when the requirement's review status is 0. The confirm button closes the dialog
        // and opens the shop detail page, while the other button only closes it.
        View v = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        // The dialog is shown before its window attributes are edited, because its window exists
        // once it is displayed. The width is seven tenths of the screen, so 1080px gives 756px.
        Dialog dialog = DialogUIUtils.showCustomAlert(this, v, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        // 高度可设置为内容的高度
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = v.findViewById(R.id.tv_msg);
        TextView btn_commit = v.findViewById(R.id.btn_commit);
        TextView btn_cancel = v.findViewById(R.id.btn_cancel);
        tv_msg.setText("商家名片信息还未审核");
        btn_commit.setText("继续浏览");
        btn_cancel.setText("返回");
        btn_commit.setOnClickListener(view -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ShopDetailInfoActivity.class);
        });
        btn_cancel.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * 提示
     */
    public void showTip1(String msg) {
        // Shows a prompt with the given text, such as the draft-status prompt or a server message.
        // Its confirm button opens the shop detail page so the profile can be completed.
        View v = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, v, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        // 高度可设置为内容的高度
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = v.findViewById(R.id.tv_msg);
        TextView btn_commit = v.findViewById(R.id.btn_commit);
        TextView btn_cancel = v.findViewById(R.id.btn_cancel);
        tv_msg.setText(msg);
        btn_commit.setText("立即完善");
        btn_commit.setOnClickListener(view -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ShopDetailInfoActivity.class);
        });
        btn_cancel.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * 提示
     */
    public void showTip3() {
        // Shown when apply gets result 104003. The confirm button opens the admission list.
        View v = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, v, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        // 高度可设置为内容的高度
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = v.findViewById(R.id.tv_msg);
        TextView btn_commit = v.findViewById(R.id.btn_commit);
        TextView btn_cancel = v.findViewById(R.id.btn_cancel);
        tv_msg.setText("已在对方准入列表");
        btn_commit.setText("立即查看");
        btn_commit.setOnClickListener(view -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, AdmitListActivity.class);
        });
        btn_cancel.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * 协商
     */
    private void oneShortServer() {
        // Starts a negotiation for this requirement. Success opens NegotiateServiceActivity with
        // the requirement id.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("requirementId", requirementId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult wrapper = ECJSon2BeanUtils.toJsonBaseJSonResult(RequireInterestInfo.class, StringUtils.toString(json));
                    if (wrapper == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(wrapper.getResult()) && wrapper.getSucceed()) {
                        IntentManager.getInstance().setIntentTo(mContext, NegotiateServiceActivity.class, requirementId);
                    } else if (wrapper.getResult() == 105007) {
                        showTip1(wrapper.getInfo());
                    } else {
                        showMsg(wrapper.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/require/one-short-requirement", map, cb);
    }

    /**
     * 申请
     */
    private void apply() {
        // Submits an application to this requirement's shop. Success opens the contract screen
        // with the shop id and the requirement id.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("shopId", info.shop.shopId);
        map.put("requirementId", requirementId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult wrapper = ECJSon2BeanUtils.toJsonBaseJSonResult(ApplyInfo.class, StringUtils.toString(json));
                    if (wrapper == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(wrapper.getResult()) && wrapper.getSucceed()) {
                        IntentInfo intent = new IntentInfo(info.shop.shopId, requirementId);
                        IntentManager.getInstance().setIntentTo(mContext, ApplyContractActivity.class, intent);
                    } else if (wrapper.getResult() == 105007) {
                        showTip1(wrapper.getInfo());
                    } else if (wrapper.getResult() == 104003) {
                        showTip3();
                    } else {
                        showMsg(wrapper.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/agreement/apply", map, cb);
    }

    /**
     * 提示
     */
    public void showTip(String msg) {
        // Same dialog layout as the other prompts, but the confirm button opens
        // ReleaseServiceActivity. The cancel text keeps the layout default.
        View v = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, v, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        // 高度可设置为内容的高度
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = v.findViewById(R.id.tv_msg);
        TextView btn_commit = v.findViewById(R.id.btn_commit);
        TextView btn_cancel = v.findViewById(R.id.btn_cancel);
        btn_commit.setText("发布服务");
        tv_msg.setText(msg);
        btn_commit.setOnClickListener(view -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ReleaseServiceActivity.class);
        });
        btn_cancel.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * 收藏
     */
    private void collectRequirement() {
        // Toggles the collected state on the server. The state in the request is the one before
        // the toggle.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("requirementId", info.requirementId);
        // The request sends 1 when the requirement is currently collected and 0 otherwise. For
        // example, true sends 1, and on success hasCollection becomes false and the un-collect
        // message is shown.
        map.put("collectStatus", hasCollection ? 1 : 0);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult wrapper = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (wrapper == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(wrapper.getResult()) && wrapper.getSucceed()) {
                        // The local flag flips only after the server confirms, so a failed request
                        // leaves the button unchanged.
                        hasCollection = !hasCollection;
                        buildCollect();
                        showMsg(hasCollection ? "收藏成功" : "取消成功");
                    } else {
                        showMsg(wrapper.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/requirement/cancel-or-collect-requirement", map, cb);
    }

    /**
     * Asks for confirmation before closing the requirement. Any dialog already open from this
     * method is dismissed first, so repeated taps never stack dialogs.
     */
    private void showTip() {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        View v = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        TextView tv_msg = v.findViewById(R.id.tv_msg);
        tv_msg.setText("此操作不可逆，是否继续");
        TextView btn_commit = v.findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listeners read tipDialog when tapped, by which time the field holds this
                // dialog, assigned further down.
                tipDialog.dismiss();
                close();
            }
        });
        TextView btn_cancel = v.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog = DialogUIUtils.showCustomAlert(this, v, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = tipDialog.getWindow().getAttributes();
        layoutParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        // 高度可设置为内容的高度
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(layoutParams);
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Closes the requirement on the server. On success it returns RESULT_OK with type 3 to the
     * caller and finishes this screen.
     */
    private void close() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("requirementId", requirementId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult wrapper = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (wrapper == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(wrapper.getResult()) && wrapper.getSucceed()) {
                        showMsg("操作成功");
                        // Hands the launching intent back as the result, with type 3 and RESULT_OK,
                        // so the caller can tell the requirement was closed.
                        Intent intent = getIntent();
                        intent.putExtra("type", 3);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showMsg(wrapper.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.backend.example/pairing/require/colse-require", map, cb);
    }

    /**
     * A successful login started from showLoginTip finishes this screen and returns RESULT_OK with
     * type 0 to its caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the value passed when showLoginTip opens LoginActivity. After a
        // login this screen finishes and hands type 0 back to its caller.
        if (resultCode == RESULT_OK && requestCode == 100) {
            Intent intent = getIntent();
            intent.putExtra("type", 0);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Builds and shows the service-type popup. When the requirement has services, the tree is
     * first narrowed to the requirement's own services; when it has none, the full tree is shown.
     */
    private void buildPopup() {
        if(!resultOKList.isEmpty()) {
            // A Gson round trip creates a deep copy, so the marking and pruning below never touch
            // the cached tree in MyApplication.
            serviceTypeList = new Gson().fromJson(new Gson().toJson(serviceTypeList), new TypeToken<List<ChildrenInfo>>() {
            }.getType());
            serviceTypeList.forEach(s -> {
                // A second-level entry is chosen when any of its third-level children has an id
                // found in resultOKList, and peek marks each matching child along the way.
                s.children.forEach(s1 -> s1.isChoose = s1.children.stream().
                        filter(s2 -> resultOKList.stream().filter(s3 -> s3.id.equals(s2.id)).collect(Collectors.toList()).size() > 0).
                        peek(s2 -> s2.isChoose = true).collect(Collectors.toList()).size() > 0);
                // A top-level entry is chosen when any of its second-level children is chosen.
                s.isChoose = s.children.stream().filter(s2 -> s2.isChoose).collect(Collectors.toList()).size() > 0;
            });
            // Keeps only chosen entries on all three levels. Example: with ids {7} and a tree
            // A→B→{7,8}, A→C→{9}, the result is A→B→{7}.
            serviceTypeList = serviceTypeList.stream().filter(s -> s.isChoose).
                    peek(s -> s.children = s.children.stream().filter(s1 -> s1.isChoose).
                            peek(s1 -> s1.children = s1.children.stream().filter(s2 -> s2.isChoose).
                                    collect(Collectors.toList())
                            ).collect(Collectors.toList())
                    ).collect(Collectors.toList());
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        //实例化数据
        ExpandableListView exListView = view.findViewById(R.id.exlistview);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.GONE);
        TextView btn_ok = view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> typePopupWindow.dismiss());
        ShowExpandableListAdapter2 cla = new ShowExpandableListAdapter2(mContext);
        cla.setData(serviceTypeList);
        exListView.setAdapter(cla);
        //默认全部展开
        for (int i = 0; i < serviceTypeList.size(); i++) {
            // Every top-level group is expanded so the selected services are visible without
            // tapping.
            exListView.expandGroup(i);
        }
        typePopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(RequireListDetailActivity.this) * 4 / 5);
        typePopupWindow.setFocusable(true);
        typePopupWindow.setOutsideTouchable(true);
        typePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        typePopupWindow.setAnimationStyle(R.style.AnimBottom);
        typePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        typePopupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * 提示
     */
    public void showLoginTip() {
        // Shown before any login-only action. The confirm button opens LoginActivity with request
        // code 100, and onActivityResult uses that code to recognise the return.
        View v = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, v, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        // 高度可设置为内容的高度
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = v.findViewById(R.id.tv_msg);
        TextView btn_commit = v.findViewById(R.id.btn_commit);
        TextView btn_cancel = v.findViewById(R.id.btn_cancel);
        tv_msg.setText("该功能仅登录用户可使用");
        btn_commit.setText("前往登录");
        btn_cancel.setText("继续浏览");
        btn_commit.setOnClickListener(view -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", 100);
        });
        btn_cancel.setOnClickListener(view -> dialog.dismiss());
    }
}
