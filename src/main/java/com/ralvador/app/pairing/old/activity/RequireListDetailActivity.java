/*
 * Shows one requirement record fetched by id, filling product, area, hospital grade, tax type,
 * qualification and shop sections, and lets the user act on it. init binds the click targets and
 * then calls getData, whose callback stores the parsed record in info. Most later actions read
 * info, so onClick ignores taps until it is set, except the service-item row. The service-item and
 * area rows open read-only bottom popups built from a three-level service tree cached on
 * MyApplication and from info.requirementArea. Collect, chat, apply and close each send a request
 * whose callback updates the screen, opens another screen, or finishes with RESULT_OK and a "type"
 * extra.
 */
package com.ralvador.app.pairing.old.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.manager.IMManger;
import com.ralvador.app.pairing.old.adapter.ShowExpandableListAdapter2;
import com.ralvador.app.pairing.old.adapter.ShowExpandableListAdapter3;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ApplyInfo;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.IntentInfo;
import com.ralvador.app.pairing.old.bean.KVInfo;
import com.ralvador.app.pairing.old.bean.MyRequireInfo;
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
import com.ralvador.app.pairing.old.view.FlowLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Every view registered with clicked(this) in init is handled in onClick; the title-bar share
 * button is handled in onAction instead.
 */
public class RequireListDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null until the detail request succeeds; popups, shop links and every request except the
     * service-type fetch read from it.
     */
    private MyRequireInfo info;
    /**
     * Key for this record; sent as requirementId by the detail, chat, apply and close paths.
     */
    private Integer requirementId;
    /**
     * Either the MyApplication cache itself or, once buildPopup filters it, copies holding only
     * chosen branches; isChoose flags set before filtering land on the cached nodes.
     */
    private List<ChildrenInfo> serviceTypeList = new ArrayList<>();
    /**
     * Rebuilt in initView from info.requirementService with id and name only; buildPopup matches
     * leaf ids against it.
     */
    private List<ChildrenInfo> resultOKList = new ArrayList<>(); // 选中的提交使用
    /**
     * Kept as a field so the popup's OK-button lambda can dismiss the window that is created later
     * in the same method.
     */
    private PopupWindow typePopupWindow;
    /**
     * Shared by both area popups; whichever was built last is the one the OK button dismisses.
     */
    private PopupWindow areaPopupWindow;
    /**
     * Set to true in initView when taxesType holds id 1 or id 2 respectively; isScaleShow shows
     * the staff-size and operating-year rows if either is set.
     */
    private boolean rb_req_1 = false;
    private boolean rb_req_2 = false;
    /**
     * Seeded from the detail response and flipped only after a collect request succeeds;
     * buildCollect renders it.
     */
    private boolean hasCollection = false; // 是否收藏
    /**
     * Receives one tag TextView per qualification entry from buildFlowLayout.
     */
    private FlowLayout flowLayout;


    @Override
    public void init() {
        // The content view must be set first, because the aq lookups below search it.
        setContentView(R.layout.activity_require_list_detail);
        setTitleValue("招商信息");
        setRightShare();
        // Cast to Integer; this id keys every later request for this record.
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
        // The fetch runs last, so every click target is bound before the callback can fill views.
        getData();
    }

    @Override
    public void onAction(View v) {
        super.onAction(v);
        // Sharing needs the product name and requirement id from info, so the tap does nothing
        // until the detail has loaded.
        if(v.getId()==R.id.content_right_img && info != null){
            getShare(7,info.productName,info.requirementId);
        }
    }

    // 请求招商详情
    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("requirementId", requirementId);
        // Null json shows the generic network message; an unparsable body (null result) returns
        // with no message; a parsed failure shows the server's info text.
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();

                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(MyRequireInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // info is assigned before buildCollect and initView, so later clicks pass
                        // the null guard in onClick; hasCollection is copied out so the collect
                        // toggle keeps its own state.
                        info = (MyRequireInfo) result.getData();
                        hasCollection = info.hasCollection;
                        buildCollect();
                        initView(info);

                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.require_detail, map, cb);
    }

    /**
     * Draws hasCollection as the filled or outline icon with "已收藏" or "收藏"; runs after the load
     * and after each successful toggle.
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
     * Expects a non-empty list, since only the first entry decides the format. A flat list (first
     * entry without children) shows "全国" when that entry's id is 0, otherwise the entry count; a
     * nested list counts second-level entries as areas and third-level entries as hospitals.
     */
    private void buildAreaData(List<KVInfo> areas) {
        int areaCount = 0;
        int hospitalCount = 0;
        if (areas.get(0).child == null || areas.get(0).child.isEmpty()) {
            if (areas.get(0).id.intValue() == 0) {
                aq.id(R.id.tv_choose_area).text("全国");
            } else {
                aq.id(R.id.tv_choose_area).text(areas.size() + "个地区");
            }

            return;
        }

        // Replaces null third-level lists with empty ones; this changes info.requirementArea in
        // place, and buildAreaPopup later passes that same list to its adapter.
        areas.stream().filter(e -> e.child != null).forEach(e -> e.child.forEach(e1 -> {
            if (e1.child == null) {
                e1.child = new ArrayList<>();
            }
        }));

        // Example: [P1 → [C1 with 3 children, C2 with none]] gives areaCount 2 and hospitalCount
        // 3, so the labels read "2个地区" and "3家医院"; a top entry without children adds nothing.
        for (KVInfo v1 : areas) {
            if(v1.child == null){
                continue;
            }
            for (KVInfo v2 : v1.child) {
                areaCount++;
                if(v2.child == null){
                    continue;
                }
                hospitalCount += v2.child.size();

            }
        }

        aq.id(R.id.tv_choose_area).text(areaCount == 0 ? "全国" : areaCount + "个地区");
        // With no hospitals the label is set to an empty string rather than "0家医院".
        aq.id(R.id.tv_choose_hospital).text(hospitalCount == 0 ? "" : hospitalCount + "家医院");

    }

    /**
     * 默认数据展示
     *
     * @param info
     */
    private void initView(MyRequireInfo info) {
        // 默认带入提交表单中的搜索，默认使用resultOKList
        resultOKList = info.requirementService.stream().map(e -> {
            // Only id and name are copied into new ChildrenInfo objects, so the list in the detail
            // record is left as it was.
            ChildrenInfo c = new ChildrenInfo();
            c.id = e.id;
            c.name = e.name;
            return c;
        }).collect(Collectors.toList());

        aq.id(R.id.tv_choose_fwxm).text(StringUtils.join(info.requirementServiceNames, ","));

        aq.id(R.id.tv_product_name).text(info.productName);
        aq.id(R.id.tv_product_manufactor).text(info.manufactor);
        buildAreaData(info.requirementArea);

        // Each grade name is appended with a comma and the last character is then trimmed; names
        // 三级 and 二级 build "三级,二级," and show "三级,二级". An empty list leaves an empty builder, which
        // is shown as is.
        StringBuilder sb = new StringBuilder();
        for (KVInfo bean : info.requirementHospitalGrade) {
            sb.append(bean.name).append(",");
        }
        aq.id(R.id.tv_choose_department).text(sb.length() > 0 ? sb.subSequence(0, sb.length() - 1) : sb);

        sb = new StringBuilder();
        // Joins tax-type names the same way while setting the flags for ids 1 and 2; isScaleShow
        // reads them, so it must run after this loop.
        for (KVInfo bean : info.taxesType) {
            if (bean.id.intValue() == 1) {
                rb_req_1 = true;
            }
            if (bean.id.intValue() == 2) {
                rb_req_2 = true;
            }
            sb.append(bean.name).append(",");
        }

        aq.id(R.id.tv_choose_type).text(sb.length() > 0 ? sb.subSequence(0, sb.length() - 1) : sb);
        isScaleShow();
        // When the staff-size or operating-year name is empty, the label keeps its layout text.
        if (StringUtils.isNotEmpty(info.staffSizeName))
            aq.id(R.id.tv_req_scale).text(info.staffSizeName);
        if (StringUtils.isNotEmpty(info.operateYearName))
            aq.id(R.id.tv_run_time_show).text(info.operateYearName);

        buildFlowLayout(info.serviceQualification);


        // An empty description is shown as "无".
        aq.id(R.id.et_service_fwjs).text(StringUtils.isEmpty(info.requiremenDesc) ? "无" : info.requiremenDesc);

        // 商户信息
        ImageLoadHelper.getInstance().loadImageWithCreateShow(aq.id(R.id.img_item_shop).getImageView(), this.info.shop.coverImage);
        aq.id(R.id.tv_shop_name).text(this.info.shop.shopName);
        // The shop area is shown as province and city joined by a middle dot.
        aq.id(R.id.tv_shop_area).text(this.info.shop.provinceName + "·" + this.info.shop.cityName);
        // Run time is written only when it is present and positive; otherwise the label keeps its
        // layout text.
        if (this.info.shop.runTime != null && this.info.shop.runTime > 0) {
            aq.id(R.id.tv_run_time).text(this.info.shop.runTime + "");
        }
    }

    /**
     * Null does nothing. A single entry with id 0 shows the tv_show label in place of tags;
     * otherwise tv_show is hidden and each entry becomes a padded tag added to flowLayout.
     */
    private void buildFlowLayout(List<KVInfo> qualification) {
        if (qualification == null)
            return;
        if(qualification.size() == 1 && qualification.get(0).id==0){
            aq.id(R.id.tv_show).visibility(View.VISIBLE);
        }else{
            aq.id(R.id.tv_show).visibility(View.GONE);
            qualification.forEach(bean->{
                TextView textView = new TextView(this);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(14);
                textView.setTextColor(ResUtils.getResColor(mContext,R.color.text_gray_4d));
                textView.setBackgroundColor(ResUtils.getResColor(mContext,R.color.title_bg));
                // id为1时在文字右侧展示帮助图标，点击进入说明页
                if(bean.id == 1){
                    Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.ic_help);
                    // Throws a NullPointerException at once if the help icon cannot be loaded,
                    // before setBounds is called on it.
                    Objects.requireNonNull(drawable);
                    // setCompoundDrawables draws nothing unless bounds are set, so the icon is
                    // first sized to its minimum width and height.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    textView.setCompoundDrawables(null, null, drawable, null);
                    textView.setOnClickListener(v -> {
                        IntentManager.getInstance().setIntentTo(mContext,FnJobTrainActivity.class);
                    });
                }

                // The 10dp horizontal padding is reused as the gap between the text and the help
                // icon; vertical padding is 5dp.
                int hPadding = DensityUtil.dip2px(mContext,10);
                int vPadding = DensityUtil.dip2px(mContext,5);
                textView.setCompoundDrawablePadding(hPadding);
                textView.setPadding(hPadding,vPadding,hPadding,vPadding);

                textView.setText(bean.name);
                flowLayout.addView(textView);
            });

        }
    }

    /**
     * Shows or hides the staff-size and operating-year rows and their divider lines together,
     * based on the tax-type flags.
     */
    private void isScaleShow() {
        if (rb_req_1 || rb_req_2) {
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
     * Fetches the whole service tree with no parameters, caches it on MyApplication so that later
     * taps on the service row skip the network, and then builds the popup.
     */
    private void getServiceTypes() {
        showProgressDialog();

        HashMap<String, Object> map = new HashMap<>();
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
                        // The cache and serviceTypeList point to the same list, so the flags
                        // buildPopup sets are also written into the cached nodes.
                        MyApplication.getInstance().serviceTypeList = (List<ChildrenInfo>) result.getData();
                        serviceTypeList = MyApplication.getInstance().serviceTypeList;
                        buildPopup();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_type, map, cb);
    }


    @Override
    public void onClick(View v) {
        // Before the detail loads only the service row works; its popup then sees an empty
        // resultOKList and shows the tree unfiltered.
        if (info == null && v.getId() != R.id.la_choose_fwxm) return;

        if (v.getId() == R.id.la_choose_fwlb) { // 产品详情
            IntentManager.getInstance().setIntentTo(mContext, ProductDetail1Activity.class, info);

        } else if (v.getId() == R.id.la_choose_fwxm) { // 服务类别和服务项目
            // Reuses the cached tree when it is present; otherwise getServiceTypes fetches it and
            // builds the popup itself.
            if (MyApplication.getInstance().serviceTypeList != null && !MyApplication.getInstance().serviceTypeList.isEmpty()) {
                //清空选中，显示全部数据
                serviceTypeList = MyApplication.getInstance().serviceTypeList;
                // Clears isChoose at all three levels, because buildPopup writes flags into these
                // shared cached nodes and marks from an earlier showing would otherwise remain.
                // Assumes getChildren() returns a list on every node.
                serviceTypeList.forEach(e1 -> {
                    e1.isChoose = false;
                    e1.getChildren().forEach(e2 -> {
                        e2.isChoose = false;
                        e2.getChildren().forEach(e3 -> {
                            e3.isChoose = false;
                        });
                    });
                });
                buildPopup();
            } else {
                getServiceTypes();
            }

        } else if (v.getId() == R.id.la_choose_area) { // 地区

            // Opens a popup only when the first area id is positive; id 0 is the case labelled
            // "全国" and gets no popup. Flat lists use the plain list popup, nested ones the
            // expandable tree.
            if (info.requirementArea.get(0).id > 0) {
                if (info.requirementArea.get(0).child == null || info.requirementArea.get(0).child.isEmpty()) {

                    buildAreaPopupOld();
                } else {
                    buildAreaPopup();
                }
            }

        } else if (v.getId() == R.id.la_shop ||
                v.getId() == R.id.la_require) { // 商户/招商信息
            // The shop row and the requirement row both open the shop screen with the shop id and
            // this requirement id.
            IntentInfo intentInfo = new IntentInfo(info.shop.shopId, info.requirementId);
            IntentManager.getInstance().setIntentToShop(mContext, intentInfo);

        } else if (v.getId() == R.id.la_phone) { // 联系电话
            // Phone and collect both need a logged-in user; otherwise showLoginTip offers the
            // login screen.
            if (MyApplication.getInstance().getUserInfo() == null) {
                showLoginTip();
                return;
            }
            doPhone(info.contactPhone);
        } else if (v.getId() == R.id.la_collection) { // 收藏
            if (MyApplication.getInstance().getUserInfo() == null) {
                showLoginTip();
                return;
            }
            collectRequirement();
        } else if (v.getId() == R.id.tv_park_look) { // 对接园区
            if (MyApplication.getInstance().getUserInfo() == null) {
                showLoginTip();
                return;
            }
            // Chat and apply pass the same three checks in this order: logged in, the record's
            // reviewStatus not 0, then the user's draftStatus neither null nor 3. The login check
            // comes first because the draft check reads getUserInfo().
            if (info.reviewStatus == 0) {
                showTip2();
                return;
            }
            if (MyApplication.getInstance().getUserInfo().draftStatus == null || MyApplication.getInstance().getUserInfo().draftStatus == 3) {
                showTip1("还未完善名片信息，是否立即完善");
                return;
            }
            IMManger.getInstance().startChat(this, 0, requirementId);

        } else if (v.getId() == R.id.tv_park_apply) { // 立即申请
            if (MyApplication.getInstance().getUserInfo() == null) {
                showLoginTip();
                return;
            }
            if (info.reviewStatus == 0) {
                showTip2();
                return;
            }
            if (MyApplication.getInstance().getUserInfo().draftStatus == null || MyApplication.getInstance().getUserInfo().draftStatus == 3) {
                showTip1("还未完善名片信息，是否立即完善");
                return;
            }
            apply();
        } else if (v.getId() == R.id.tv_close) { // 关闭
            // Closing asks for confirmation through showTip; the close request is sent only from
            // its commit button.
            showTip();
        }
    }

    // 选择服务地区
    private void buildAreaPopup() {

        // Shows info.requirementArea read-only in an expandable list; cancel is hidden and OK only
        // dismisses.
        View popContent = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView expandListView = popContent.findViewById(R.id.exlistview);
        popContent.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        popContent.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            areaPopupWindow.dismiss();
        });

        ShowExpandableListAdapter3 expandableListAdapter = new ShowExpandableListAdapter3(mContext);
        expandableListAdapter.setData(info.requirementArea);
        expandListView.setAdapter(expandableListAdapter);
        // Expands every group so the whole tree is visible without tapping.
        for(int i=0;i<info.requirementArea.size();i++){
            expandListView.expandGroup(i);
        }

        // Width -1 is MATCH_PARENT; the height is four fifths of the window, so a 2000px window
        // gives 1600px.
        areaPopupWindow = new PopupWindow(popContent, -1, DensityUtil.getWindowHeight(this) * 4 / 5);
        areaPopupWindow.setFocusable(true);
        areaPopupWindow.setOutsideTouchable(true);
        // A background drawable is set so that, with outside touch enabled, touching outside the
        // popup dismisses it.
        areaPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        areaPopupWindow.setAnimationStyle(R.style.AnimBottom);
        areaPopupWindow.showAtLocation(popContent, Gravity.BOTTOM, 0, 0);
        // Dims the activity while the popup is open; the dismiss listener restores full opacity.
        backgroundAlpha(0.5f);
        areaPopupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });
    }

    // 选择服务地区，老版本
    private void buildAreaPopupOld() {

        // Flat variant: lists each top-level area name in a single-level list and uses the same
        // window setup as the tree popup.
        View popContent = LayoutInflater.from(mContext).inflate(R.layout.popup_list_layout, null);
        ListView listView = popContent.findViewById(R.id.list_view);

        popContent.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        popContent.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            areaPopupWindow.dismiss();
        });

        listView.setAdapter(new BaseListAdapter<KVInfo>(mContext, info.requirementArea, R.layout.list_text) {

            @Override
            public void getView(BaseViewHolder holder, int position, List<KVInfo> data, KVInfo childrenInfo) {
                holder.setText(R.id.tv, childrenInfo.name);
            }

        });
        areaPopupWindow = new PopupWindow(popContent, -1, DensityUtil.getWindowHeight(this) * 4 / 5);
        areaPopupWindow.setFocusable(true);
        areaPopupWindow.setOutsideTouchable(true);
        areaPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        areaPopupWindow.setAnimationStyle(R.style.AnimBottom);
        areaPopupWindow.showAtLocation(popContent, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        areaPopupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });
    }


    @SuppressLint("NewApi")
    public void showTip2() {
        // Prompt shown when the record's reviewStatus is 0; "继续浏览" dismisses and opens
        // BusinessDetailActivity, "返回" only dismisses.
        View popupView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, popupView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is seven tenths of the window, so 1080px gives 756px; the height wraps its
        // content and the window background is made transparent.
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = popupView.findViewById(R.id.tv_msg);
        TextView tv_commit = popupView.findViewById(R.id.btn_commit);
        TextView tv_cancel = popupView.findViewById(R.id.btn_cancel);

        tv_msg.setText("商家名片信息还未审核");
        tv_commit.setText("继续浏览");
        tv_cancel.setText("返回");

        tv_commit.setOnClickListener(v -> {
            dialog.dismiss();
            BusinessDetailActivity.start(this);
        });

        tv_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    @SuppressLint("NewApi")
    public void showTip1(String msg) {
        // Same dialog shell with a message from the caller; used for the draftStatus check and for
        // code 105007 from apply. The commit button opens BusinessDetailActivity, and the cancel
        // button keeps its layout text.
        View popupView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, popupView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = popupView.findViewById(R.id.tv_msg);
        TextView tv_commit = popupView.findViewById(R.id.btn_commit);
        TextView tv_cancel = popupView.findViewById(R.id.btn_cancel);
        tv_msg.setText(msg);
        tv_commit.setText("立即完善");
        tv_commit.setOnClickListener(v -> {
            dialog.dismiss();
            BusinessDetailActivity.start(this);
        });

        tv_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    @SuppressLint("NewApi")
    public void showTip3() {
        // Shown for code 104003 from apply; the commit button opens AdmitListActivity.
        View popupView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, popupView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = popupView.findViewById(R.id.tv_msg);
        TextView tv_commit = popupView.findViewById(R.id.btn_commit);
        TextView tv_cancel = popupView.findViewById(R.id.btn_cancel);
        tv_msg.setText("已在对方准入列表");
        tv_commit.setText("立即查看");
        tv_commit.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, AdmitListActivity.class);
        });

        tv_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    private void oneShortServer() {
        showProgressDialog();

        Map<String, Object> map = new HashMap<>();
        map.put("requirementId", requirementId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json == null) {
                    showMsg(getString(R.string.msg_http));
                    return;
                }
                BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(RequireInterestInfo.class, StringUtils.toString(json));
                if (result == null) {
                    return;
                }
                if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                    IntentManager.getInstance().setIntentTo(mContext, NegotiateServiceActivity.class, requirementId);
                } else if (result.getResult() == 105007) {
                    showTip1(result.getInfo());
                } else {
                    showMsg(result.getInfo());
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.one_short_requirement, map, cb);
    }

    // 发起申请
    private void apply() {
        // Sends the shop id and the requirement id; on success ApplyContractActivity opens with
        // both ids wrapped in an IntentInfo.
        showProgressDialog();

        Map<String, Object> map = new HashMap<>();
        map.put("shopId", info.shop.shopId);
        map.put("requirementId", requirementId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json == null) {
                    showMsg(getString(R.string.msg_http));
                    return;
                }
                BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ApplyInfo.class, StringUtils.toString(json));
                if (result == null) {
                    return;
                }
                if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {

                    IntentInfo intentInfo = new IntentInfo(info.shop.shopId, requirementId);
                    IntentManager.getInstance().setIntentTo(mContext, ApplyContractActivity.class, intentInfo);
                } else if (result.getResult() == 105007) {
                    showTip1(result.getInfo());
                } else if (result.getResult() == 104003) {
                    showTip3(); // 已准入，提示查看准入列表
                } else {
                    showMsg(result.getInfo());
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.agreement_apply, map, cb);
    }

    // 普通客户名片需要提示
    public void showTip(String msg) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(RequireListDetailActivity.this, popupView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(RequireListDetailActivity.this) * 7 / 10;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = popupView.findViewById(R.id.tv_msg);
        TextView tv_commit = popupView.findViewById(R.id.btn_commit);
        TextView tv_cancel = popupView.findViewById(R.id.btn_cancel);
        tv_commit.setText("发布服务");
        tv_msg.setText(msg);
        tv_commit.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ReleaseServiceActivity.class);
        });

        tv_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    private void collectRequirement() {
        showProgressDialog();

        Map<String, Object> map = new HashMap<>();
        map.put("requirementId", info.requirementId);
        // Sends the current state, not the target one: while hasCollection is false it sends 0.
        // For example false → sends 0 → success → true → "收藏成功".
        map.put("collectStatus", hasCollection ? 1 : 0);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // The flag flips only after the server confirms, so a failed request
                        // leaves the icon unchanged.
                        hasCollection = !hasCollection;
                        buildCollect();
                        showMsg(hasCollection ? "收藏成功" : "取消成功");
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.collect_requirement, map, cb);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the number showLoginTip passes when it opens LoginActivity; after a successful
        // login this screen returns RESULT_OK with type 0 to its caller and finishes instead of
        // reloading.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            Intent intent = getIntent();
            intent.putExtra("type", 0);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }


    /**
     * The current close-confirmation dialog; kept so its button listeners, and a repeated call,
     * can dismiss it.
     */
    private Dialog tipDialog;

    private void showTip() {
        // Dismisses any earlier confirmation so that only one is open at a time.
        Dialog dialog = tipDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        View popupView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        TextView tv_msg = popupView.findViewById(R.id.tv_msg);
        tv_msg.setText("此操作不可逆，是否继续");
        // The listeners read tipDialog only when clicked; the field is assigned below before the
        // dialog can be tapped.
        popupView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                close();
            }
        });

        popupView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog = DialogUIUtils.showCustomAlert(this, popupView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = tipDialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(RequireListDetailActivity.this) * 7 / 10;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(params);
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Sends the close request; on success shows "操作成功", returns RESULT_OK with type 3 and
     * finishes, while a failure leaves the screen open with the server's message.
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
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        showMsg("操作成功");

                        Intent intent = getIntent();
                        intent.putExtra("type", 3);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.colse_require, map, cb);
    }

    /**
     * With an empty resultOKList the full tree is shown unfiltered; otherwise flags are set from
     * it and then the tree is filtered.
     */
    private void buildPopup() {
        if (!resultOKList.isEmpty()) {
            // 判断数据是否可以被选中，需要前两位有对应，最后一位被选中的状态
            serviceTypeList.forEach(e1 -> {
                e1.getChildren().forEach(e2 -> {
                    // A middle node is chosen when any of its leaves' ids is in resultOKList, and
                    // peek marks each matching leaf as the collect pulls it through. Example:
                    // resultOKList {5, 9}, top A with middle B (leaves 5, 6) and middle C (leaf
                    // 7): leaf 5 and B are marked, C is not.
                    e2.isChoose =  e2.getChildren().stream().filter(e3->{
                        return resultOKList.stream().filter(res->res.id.equals(e3.id)).collect(Collectors.toList()).size()>0;
                    }).peek(e3->{
                        e3.isChoose = true;
                    }).collect(Collectors.toList()).size()>0;

                });

                // A top node is chosen when any middle child is; in the example above, A is
                // chosen.
                e1.isChoose = e1.getChildren().stream().filter(e2->e2.isChoose).collect(Collectors.toList()).size()>0;
            });
            // Keeps only the selected nodes at each level, in copies that leave the cached tree whole.
            // For example, if resultOKList holds id 5 and leaf 5 sits under middle B under top A, the
            // popup shows only A > B > 5.
            serviceTypeList = ChildrenInfo.chosenBranches(serviceTypeList);
        }
        View popContent = LayoutInflater.from(mContext).inflate(R.layout.popup_layout, null);
        ExpandableListView expandListView = popContent.findViewById(R.id.exlistview);
        popContent.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        popContent.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            typePopupWindow.dismiss();
        });

        ShowExpandableListAdapter2 expandableListAdapter = new ShowExpandableListAdapter2(mContext);
        expandableListAdapter.setData(serviceTypeList);
        expandListView.setAdapter(expandableListAdapter);

        // Expands every top group so that the shown branches are visible without tapping.
        for(int i=0;i<serviceTypeList.size();i++){
            expandListView.expandGroup(i);
        }

        // Same full-width, four-fifths-height bottom window as the area popups, dimming the
        // activity until it is dismissed.
        typePopupWindow = new PopupWindow(popContent, -1, DensityUtil.getWindowHeight(this) * 4 / 5);
        typePopupWindow.setFocusable(true);
        typePopupWindow.setOutsideTouchable(true);
        typePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        typePopupWindow.setAnimationStyle(R.style.AnimBottom);
        typePopupWindow.showAtLocation(popContent, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        typePopupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });
    }


    /**
     * Gate for actions that need a user; "前往登录" opens LoginActivity, "继续浏览" only dismisses.
     */
    public void showLoginTip() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, popupView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = popupView.findViewById(R.id.tv_msg);
        TextView tv_commit = popupView.findViewById(R.id.btn_commit);
        TextView tv_cancel = popupView.findViewById(R.id.btn_cancel);
        tv_msg.setText("该功能仅登录用户可使用");
        tv_commit.setText("前往登录");
        tv_cancel.setText("继续浏览");

        // LoginActivity is opened with "1" and 100; onActivityResult checks for that 100 together
        // with RESULT_OK.
        tv_commit.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", 100);
        });

        tv_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }
}
