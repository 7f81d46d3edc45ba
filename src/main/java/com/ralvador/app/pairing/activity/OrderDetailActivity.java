package com.ralvador.app.pairing.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.OrderDetailInfo;
import com.ralvador.app.pairing.bean.OrderDetailItemInfo;
import com.ralvador.app.pairing.bean.OrderInfo;
import com.ralvador.app.pairing.bean.WebInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The order from the last successful detail request, null until then. It is replaced as a
     * whole on each reload, and the row adapters read its orderStatus and orderId through
     * OrderDetailActivity.this.info.
     */
    private OrderInfo info;
    /**
     * One list per category section, in the same order as adapter1 to adapter6. Each is looked up
     * only when buildView meets a detail with the matching serviceCategoryId, so refreshGD may
     * only run for a category that buildView has already filled.
     */
    private ListView listView1, listView2, listView3, listView4, listView5, listView6;
    /**
     * Chooses what a tap on the right-corner control does: -1 ignores it, 0 opens the popup menu,
     * 1 edits, 2 copies and 3 asks to delete (see rightMenuService). It starts at 0, and buildView
     * overwrites it for most statuses. A popup choice leaves its own number behind, so after
     * choosing delete and cancelling the dialog, the next tap goes straight to the delete dialog
     * instead of the menu.
     */
    private int rightMenu = 0;
    /**
     * Set by save to 1 when at least one checked row has acceptStatus 2, otherwise 0. The submit
     * callback reads it to pick between the failure screen and the acceptance screen.
     */
    private int acceptStatus = 0;

    /**
     * Builds the static parts of the screen and starts the first load. Role 1 shows the
     * service-price row and its divider; any other role hides them. The text set on
     * tv_order_other_title matches the name buildView later puts in tv_order_other,
     * requirementShopName for role 1 and serviceShopName otherwise. The four click targets
     * registered here lead to onClick, which reads info, so they depend on getData's callback
     * having stored an order. getData runs last so the layout exists before buildView writes into
     * it.
     */
    @Override
    public void init() {
        setImgTransparent(this);
        setContentView(R.layout.activity_order_detail);
        aq.id(R.id.la_title_apply).background(R.color.color_main);
        setTitleValue("订单详情");
        aq.id(R.id.tv_order_agreement_detail).clicked(this);
        aq.id(R.id.tv_mine_product).clicked(this);
        aq.id(R.id.la_appraise).clicked(this);
        aq.id(R.id.la_relation_xy).clicked(this);
        if (MyApplication.getInstance().userInfo.platformRole == 1) {
            aq.id(R.id.la_order_service_price).visibility(View.VISIBLE);
            aq.id(R.id.la_order_service_price_line).visibility(View.VISIBLE);
            aq.id(R.id.tv_order_other_title).text("需求方");
        } else {
            aq.id(R.id.la_order_service_price).visibility(View.GONE);
            aq.id(R.id.la_order_service_price_line).visibility(View.GONE);
            aq.id(R.id.tv_order_other_title).text("服务方");
        }
        getData();
    }

    /**
     * Lets BaseActivity handle the tap first, then handles only content_right_img. A positive
     * rightMenu runs the stored action at once, 0 opens the popup menu, and -1 or any other
     * negative value ignores the tap.
     */
    @Override
    public void onAction(View v) {
        super.onAction(v);
        if (v.getId() == R.id.content_right_img) {
            if (rightMenu > 0) {
                rightMenuService();
            } else if (rightMenu == 0) {
                buildPopupMenu();
            }
        }
    }

    /**
     * Runs the action stored in rightMenu. 1 opens OrderCreateActivity with the loaded order and
     * closes this screen. 2 does the same after setting info.orderId to 0 on this activity's own
     * object, so the create screen gets the order with orderId 0. 3 opens the delete confirmation,
     * which calls buildCancel only if confirmed. Any other value does nothing.
     */
    private void rightMenuService() {
        switch (rightMenu) {
            case 1:
                IntentManager.getInstance().setIntentTo(mContext, OrderCreateActivity.class, info);
                finish();
                break;
            case 2:
                info.orderId = 0;
                IntentManager.getInstance().setIntentTo(mContext, OrderCreateActivity.class, info);
                finish();
                break;
            case 3:
                showTip();
                break;
        }
    }

    /**
     * Shows the edit, copy and delete dropdown. Each item first stores its number in rightMenu and
     * then calls rightMenuService, so the choice runs now and also becomes the right-corner
     * action. Role 2 never sees the copy item or its divider. A new popup is inflated on every
     * call.
     */
    private void buildPopupMenu() {

        View menuLayout = LayoutInflater.from(mContext).inflate(R.layout.popup_menu_layout, null);

        menuLayout.findViewById(R.id.tv_edit).setOnClickListener(v -> {
            rightMenu = 1;
            rightMenuService();
        });

        menuLayout.findViewById(R.id.tv_copy).setOnClickListener(v -> {
            rightMenu = 2;
            rightMenuService();
        });

        menuLayout.findViewById(R.id.tv_del).setOnClickListener(v -> {
            rightMenu = 3;
            rightMenuService();
        });

        if (MyApplication.getInstance().userInfo.platformRole == 2) {
            menuLayout.findViewById(R.id.tv_copy).setVisibility(View.GONE);
            menuLayout.findViewById(R.id.tv_copy_line).setVisibility(View.GONE);
        }

        // The popup wraps its content. On Android, being focusable and outside-touchable with a
        // background set lets a touch outside close it; the empty BitmapDrawable supplies that
        // background.
        PopupWindow popupWindow = new PopupWindow(menuLayout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchored under btn_right_ico with no offset, although the tap that opens it is the one
        // on content_right_img.
        popupWindow.showAsDropDown(aq.id(R.id.btn_right_ico).getImageView(), 0, 0);
    }

    /**
     * Applies the loaded order to the screen. The switch on orderStatus picks the header colour
     * and label, shows the buttons the current role may use and sets rightMenu. A status outside 1
     * to 10 skips the switch, so only the shared fields below are filled and rightMenu keeps its
     * old value.
     */
    private void buildView() {
        switch (info.orderStatus) {
            // Status 1: role 2 gets both buttons with their own labels and no right-corner action.
            // Any other role gets the right image through setRightImg, and rightMenu keeps its
            // current value, which on the first load is 0, so a tap opens the popup menu.
            case 1:
                aq.id(R.id.la_title_apply).background(R.color.color_main);
                aq.id(R.id.tv_status_bar).background(R.color.color_main);
                aq.id(R.id.tv_title_bar).text("待确认");

                if (MyApplication.getInstance().userInfo.platformRole == 2) {
                    aq.id(R.id.btn_no).text("放弃订单").visibility(View.VISIBLE).clicked(this);
                    aq.id(R.id.btn_yes).text("确认订单").visibility(View.VISIBLE).clicked(this);
                    rightMenu = -1;
                } else {
                    setRightImg();
                }
                break;
            // Status 2: role 1 gets both buttons, with the text already in the layout, and a copy
            // action in the right corner; other roles get the right image with rightMenu
            // unchanged. At this status btn_yes leads to showNewTip and btn_no to
            // OrderRefuseActivity, because onClick takes the confirm and cancel paths only for
            // status 1.
            case 2:
                aq.id(R.id.la_title_apply).background(R.color.color_main);
                aq.id(R.id.tv_status_bar).background(R.color.color_main);
                aq.id(R.id.tv_title_bar).text("待接单");

                if (MyApplication.getInstance().userInfo.platformRole == 1) {
                    aq.id(R.id.btn_no).visibility(View.VISIBLE).clicked(this);
                    aq.id(R.id.btn_yes).visibility(View.VISIBLE).clicked(this);
                    rightMenu = 2;
                    setRightText("复制");
                } else {
                    setRightImg();
                }
                break;
            // Status 3 uses the red header. Role 1 may only copy; other roles get the right image
            // with rightMenu unchanged.
            case 3:
                aq.id(R.id.la_title_apply).background(R.color.gallery_red_f5);
                aq.id(R.id.tv_status_bar).background(R.color.gallery_red_f5);
                aq.id(R.id.tv_title_bar).text("被拒单");

                if (MyApplication.getInstance().userInfo.platformRole == 1) {
                    rightMenu = 2;
                    setRightText("复制");
                } else {
                    setRightImg();
                }
                break;
            // Status 4: the invoice row appears, with one label when invoiceStatus is null or 0
            // and the other for any other value. Role 1 gets btn_commit, which goes to
            // modifyResult because the status is not 6, plus a copy action; role 2 stays at -1
            // with no right-corner action.
            case 4:
                aq.id(R.id.la_title_apply).background(R.color.color_main);
                aq.id(R.id.tv_status_bar).background(R.color.color_main);
                aq.id(R.id.tv_title_bar).text("进行中");
                aq.id(R.id.la_appraise).visibility(View.VISIBLE);
                aq.id(R.id.la_appraise_line).visibility(View.VISIBLE);

                if (info.invoiceStatus == null || info.invoiceStatus == 0)
                    aq.id(R.id.tv_appraise).text("未开票");
                else
                    aq.id(R.id.tv_appraise).text("已开票");

                rightMenu = -1;
                if (MyApplication.getInstance().userInfo.platformRole == 1) {
                    aq.id(R.id.btn_yes).visibility(View.GONE);
                    aq.id(R.id.btn_no).visibility(View.GONE);
                    aq.id(R.id.btn_commit).text("确认提交成果").visibility(View.VISIBLE).clicked(this);
                    rightMenu = 2;
                    setRightText("复制");
                }
                break;
            // Status 5: red header and no right-corner action, except for role 1, which gets the
            // image with rightMenu 0 so a tap opens the popup menu.
            case 5:
                aq.id(R.id.la_title_apply).background(R.color.gallery_red_f5);
                aq.id(R.id.tv_status_bar).background(R.color.gallery_red_f5);
                aq.id(R.id.tv_title_bar).text("未确认通过");
                rightMenu = -1;
                if (MyApplication.getInstance().userInfo.platformRole == 1) {
                    rightMenu = 0;
                    setRightImg();
                }
                break;
            // Status 6: invoice row as in status 4. Role 2 gets btn_commit, which leads to save
            // because the status is 6; role 1 gets copy instead. The row adapter also hides each
            // item's check row for role 1 at this status.
            case 6:
                aq.id(R.id.la_title_apply).background(R.color.color_main);
                aq.id(R.id.tv_status_bar).background(R.color.color_main);
                aq.id(R.id.tv_title_bar).text("待验收");
                aq.id(R.id.la_appraise).visibility(View.VISIBLE);
                aq.id(R.id.la_appraise_line).visibility(View.VISIBLE);

                if (info.invoiceStatus == null || info.invoiceStatus == 0)
                    aq.id(R.id.tv_appraise).text("未开票");
                else
                    aq.id(R.id.tv_appraise).text("已开票");

                if (MyApplication.getInstance().userInfo.platformRole == 2) {
                    aq.id(R.id.btn_commit).text("提交验收结果").visibility(View.VISIBLE).clicked(this);
                    rightMenu = -1;
                } else {
                    rightMenu = 2;
                    setRightText("复制");
                }
                break;
            // Status 7: red header with the invoice row. Role 1 gets btn_commit with the same
            // label as at status 4, which again goes to modifyResult, plus copy; role 2 gets no
            // right-corner action.
            case 7:
                aq.id(R.id.la_title_apply).background(R.color.gallery_red_f5);
                aq.id(R.id.tv_status_bar).background(R.color.gallery_red_f5);
                aq.id(R.id.tv_title_bar).text("验收未通过");
                aq.id(R.id.la_appraise).visibility(View.VISIBLE);
                aq.id(R.id.la_appraise_line).visibility(View.VISIBLE);
                if (info.invoiceStatus == null || info.invoiceStatus == 0)
                    aq.id(R.id.tv_appraise).text("未开票");
                else
                    aq.id(R.id.tv_appraise).text("已开票");

                rightMenu = -1;
                if (MyApplication.getInstance().userInfo.platformRole == 1) {
                    aq.id(R.id.btn_commit).text("确认提交成果").visibility(View.VISIBLE).clicked(this);
                    rightMenu = 2;
                    setRightText("复制");
                }
                break;
            // Status 8: invoice row shown; only role 1 gets an action, copy.
            case 8:
                aq.id(R.id.la_title_apply).background(R.color.color_main);
                aq.id(R.id.tv_status_bar).background(R.color.color_main);
                aq.id(R.id.tv_title_bar).text("验收通过");
                aq.id(R.id.la_appraise).visibility(View.VISIBLE);
                aq.id(R.id.la_appraise_line).visibility(View.VISIBLE);
                if (info.invoiceStatus == null || info.invoiceStatus == 0)
                    aq.id(R.id.tv_appraise).text("未开票");
                else
                    aq.id(R.id.tv_appraise).text("已开票");
                rightMenu = -1;
                if (MyApplication.getInstance().userInfo.platformRole == 1) {
                    rightMenu = 2;
                    setRightText("复制");
                }
                break;
            // Status 9: the invoice row is not turned on here, and only role 1 gets the copy
            // action.
            case 9:
                aq.id(R.id.la_title_apply).background(R.color.color_main);
                aq.id(R.id.tv_status_bar).background(R.color.color_main);
                aq.id(R.id.tv_title_bar).text("已取消");
                rightMenu = -1;
                if (MyApplication.getInstance().userInfo.platformRole == 1) {
                    rightMenu = 2;
                    setRightText("复制");
                }
                break;
            // Status 10 has no role check: every user gets the edit action, which opens
            // OrderCreateActivity with the order's orderId kept.
            case 10:
                aq.id(R.id.la_title_apply).background(R.color.color_main);
                aq.id(R.id.tv_status_bar).background(R.color.color_main);
                aq.id(R.id.tv_title_bar).text("草稿");
                setRightText("编辑");
                rightMenu = 1;
                break;
        }

        // Fields shared by all statuses. Amounts pass through StringUtils.divideDecimalStrings
        // before display. tv_order_other shows requirementShopName for role 1 and serviceShopName
        // for any other role, and invoiceType 1 gets one label while every other value gets the
        // second.
        aq.id(R.id.tv_order_no).text(info.orderNo);
        aq.id(R.id.tv_order_price).text(StringUtils.divideDecimalStrings(info.orderAmount));
        aq.id(R.id.tv_order_service_price).text(StringUtils.divideDecimalStrings(info.serviceCharge));
        aq.id(R.id.tv_order_date).text(info.createTime);
        aq.id(R.id.tv_order_agreement_no).text(info.agreementNo);
        aq.id(R.id.tv_order_product).text(info.productName);
        aq.id(R.id.tv_order_other).text(MyApplication.getInstance().userInfo.platformRole == 1 ? info.requirementShopName : info.serviceShopName);
        aq.id(R.id.tv_order_invoice).text(info.invoiceType == 1 ? "普票" : "专票");

        // An empty taxServiceName shows a fixed fallback text instead of a blank field.
        aq.id(R.id.et_order_tax).text(StringUtils.isEmpty(info.taxServiceName) ? "无特殊要求" : info.taxServiceName);

        // With no details the category sections stay as the layout defines them. Details whose
        // item list is null or empty are skipped as well, so such a category never becomes
        // visible.
        if (info.orderDetail == null || info.orderDetail.isEmpty())
            return;
        for (OrderDetailInfo detail : info.orderDetail) {
            if (detail.orderDetailItem == null || detail.orderDetailItem.isEmpty())
                continue;

            // Each of the six blocks below handles one serviceCategoryId and writes only to its
            // own numbered views, list and adapter. Ids are compared exactly, so a detail with any
            // other id shows nothing. Tool buttons appear only for role 1 at status 4 or 7 when
            // tools exist, and only the first three tools get one. The first button just gets its
            // text and listener; the second and third are also made visible, each only when the
            // list is long enough. Example: two tools fill tv_type1_1 and tv_type1_2 and leave
            // tv_type1_3 as the layout has it.
            if (detail.serviceCategoryId == 100000) {
                aq.id(R.id.la_order_type1).visibility(View.VISIBLE);
                aq.id(R.id.tv_order_type1).visibility(View.VISIBLE);
                if (MyApplication.getInstance().userInfo.platformRole == 1 && (info.orderStatus == 4 || info.orderStatus == 7) && detail.efficiencyTools != null && !detail.efficiencyTools.isEmpty()) {
                    aq.id(R.id.la_tool1).visibility(View.VISIBLE);
                    // The lambdas capture detail once per loop pass, so each button requests the tool
                    // of its own category.
                    aq.id(R.id.tv_type1_1).text(detail.efficiencyTools.get(0).toolName).clicked(v -> onToolClick(detail.efficiencyTools.get(0).toolId));
                    if (detail.efficiencyTools.size() > 1)
                        aq.id(R.id.tv_type1_2).visibility(View.VISIBLE).text(detail.efficiencyTools.get(1).toolName).clicked(v -> onToolClick(detail.efficiencyTools.get(1).toolId));
                    if (detail.efficiencyTools.size() > 2)
                        aq.id(R.id.tv_type1_3).visibility(View.VISIBLE).text(detail.efficiencyTools.get(2).toolName).clicked(v -> onToolClick(detail.efficiencyTools.get(2).toolId));
                }
                // This category's price, formatted like the order amounts.
                aq.id(R.id.et_type1_price).text(StringUtils.divideDecimalStrings(detail.price));
                // A new adapter is created on every buildView call and given the detail's own item
                // list. refreshGD then passes the items to it and calls
                // setListViewHeightBasedOnChildren on this list.
                listView1 = findViewById(R.id.list_add_view1);
                if (detail.orderDetailItem == null || detail.orderDetailItem.isEmpty()) {
                    listView1.setVisibility(View.GONE);
                } else {
                    adapter1 = getBaseAdapter(detail);
                    listView1.setAdapter(adapter1);
                    refreshGD(detail);
                }
            }
            if (detail.serviceCategoryId == 200000) {
                aq.id(R.id.la_order_type2).visibility(View.VISIBLE);
                aq.id(R.id.tv_order_type2).visibility(View.VISIBLE);
                if (MyApplication.getInstance().userInfo.platformRole == 1 && (info.orderStatus == 4 || info.orderStatus == 7) && detail.efficiencyTools != null && !detail.efficiencyTools.isEmpty()) {
                    aq.id(R.id.la_tool2).visibility(View.VISIBLE);
                    aq.id(R.id.tv_type2_1).text(detail.efficiencyTools.get(0).toolName).clicked(v -> onToolClick(detail.efficiencyTools.get(0).toolId));
                    if (detail.efficiencyTools.size() > 1)
                        aq.id(R.id.tv_type2_2).visibility(View.VISIBLE).text(detail.efficiencyTools.get(1).toolName).clicked(v -> onToolClick(detail.efficiencyTools.get(1).toolId));
                    if (detail.efficiencyTools.size() > 2)
                        aq.id(R.id.tv_type2_3).visibility(View.VISIBLE).text(detail.efficiencyTools.get(2).toolName).clicked(v -> onToolClick(detail.efficiencyTools.get(2).toolId));
                }
                aq.id(R.id.et_type2_price).text(StringUtils.divideDecimalStrings(detail.price));
                listView2 = findViewById(R.id.list_add_view2);
                if (detail.orderDetailItem == null || detail.orderDetailItem.isEmpty()) {
                    listView2.setVisibility(View.GONE);
                } else {
                    adapter2 = getBaseAdapter(detail);
                    listView2.setAdapter(adapter2);
                    refreshGD(detail);
                }
            }
            if (detail.serviceCategoryId == 300000) {
                aq.id(R.id.la_order_type3).visibility(View.VISIBLE);
                aq.id(R.id.tv_order_type3).visibility(View.VISIBLE);
                if (MyApplication.getInstance().userInfo.platformRole == 1 && (info.orderStatus == 4 || info.orderStatus == 7) && detail.efficiencyTools != null && !detail.efficiencyTools.isEmpty()) {
                    aq.id(R.id.la_tool3).visibility(View.VISIBLE);
                    aq.id(R.id.tv_type3_1).text(detail.efficiencyTools.get(0).toolName).clicked(v -> onToolClick(detail.efficiencyTools.get(0).toolId));
                    if (detail.efficiencyTools.size() > 1)
                        aq.id(R.id.tv_type3_2).visibility(View.VISIBLE).text(detail.efficiencyTools.get(1).toolName).clicked(v -> onToolClick(detail.efficiencyTools.get(1).toolId));
                    if (detail.efficiencyTools.size() > 2)
                        aq.id(R.id.tv_type3_3).visibility(View.VISIBLE).text(detail.efficiencyTools.get(2).toolName).clicked(v -> onToolClick(detail.efficiencyTools.get(2).toolId));
                }
                aq.id(R.id.et_type3_price).text(StringUtils.divideDecimalStrings(detail.price));
                listView3 = findViewById(R.id.list_add_view3);
                if (detail.orderDetailItem == null || detail.orderDetailItem.isEmpty()) {
                    listView3.setVisibility(View.GONE);
                } else {
                    adapter3 = getBaseAdapter(detail);
                    listView3.setAdapter(adapter3);
                    refreshGD(detail);
                }

            }
            if (detail.serviceCategoryId == 400000) {
                aq.id(R.id.la_order_type4).visibility(View.VISIBLE);
                aq.id(R.id.tv_order_type4).visibility(View.VISIBLE);
                if (MyApplication.getInstance().userInfo.platformRole == 1 && (info.orderStatus == 4 || info.orderStatus == 7) && detail.efficiencyTools != null && !detail.efficiencyTools.isEmpty()) {
                    aq.id(R.id.la_tool4).visibility(View.VISIBLE);
                    aq.id(R.id.tv_type4_1).text(detail.efficiencyTools.get(0).toolName).clicked(v -> onToolClick(detail.efficiencyTools.get(0).toolId));
                    if (detail.efficiencyTools.size() > 1)
                        aq.id(R.id.tv_type4_2).visibility(View.VISIBLE).text(detail.efficiencyTools.get(1).toolName).clicked(v -> onToolClick(detail.efficiencyTools.get(1).toolId));
                    if (detail.efficiencyTools.size() > 2)
                        aq.id(R.id.tv_type4_3).visibility(View.VISIBLE).text(detail.efficiencyTools.get(2).toolName).clicked(v -> onToolClick(detail.efficiencyTools.get(2).toolId));
                }
                aq.id(R.id.et_type4_price).text(StringUtils.divideDecimalStrings(detail.price));
                listView4 = findViewById(R.id.list_add_view4);
                if (detail.orderDetailItem == null || detail.orderDetailItem.isEmpty()) {
                    listView4.setVisibility(View.GONE);
                } else {
                    adapter4 = getBaseAdapter(detail);
                    listView4.setAdapter(adapter4);
                    refreshGD(detail);
                }

            }
            if (detail.serviceCategoryId == 500000) {
                aq.id(R.id.la_order_type5).visibility(View.VISIBLE);
                aq.id(R.id.tv_order_type5).visibility(View.VISIBLE);
                if (MyApplication.getInstance().userInfo.platformRole == 1 && (info.orderStatus == 4 || info.orderStatus == 7) && detail.efficiencyTools != null && !detail.efficiencyTools.isEmpty()) {
                    aq.id(R.id.la_tool5).visibility(View.VISIBLE);
                    aq.id(R.id.tv_type5_1).text(detail.efficiencyTools.get(0).toolName).clicked(v -> onToolClick(detail.efficiencyTools.get(0).toolId));
                    if (detail.efficiencyTools.size() > 1)
                        aq.id(R.id.tv_type5_2).visibility(View.VISIBLE).text(detail.efficiencyTools.get(1).toolName).clicked(v -> onToolClick(detail.efficiencyTools.get(1).toolId));
                    if (detail.efficiencyTools.size() > 2)
                        aq.id(R.id.tv_type5_3).visibility(View.VISIBLE).text(detail.efficiencyTools.get(2).toolName).clicked(v -> onToolClick(detail.efficiencyTools.get(2).toolId));
                }
                aq.id(R.id.et_type5_price).text(StringUtils.divideDecimalStrings(detail.price));
                listView5 = findViewById(R.id.list_add_view5);
                if (detail.orderDetailItem == null || detail.orderDetailItem.isEmpty()) {
                    listView5.setVisibility(View.GONE);
                } else {
                    adapter5 = getBaseAdapter(detail);
                    listView5.setAdapter(adapter5);
                    refreshGD(detail);
                }

            }
            // Last category block. If the detail list holds two entries with the same id, both
            // fill the same views and the later entry's text and adapter remain.
            if (detail.serviceCategoryId == 600000) {
                aq.id(R.id.la_order_type6).visibility(View.VISIBLE);
                aq.id(R.id.tv_order_type6).visibility(View.VISIBLE);
                if (MyApplication.getInstance().userInfo.platformRole == 1 && (info.orderStatus == 4 || info.orderStatus == 7) && detail.efficiencyTools != null && !detail.efficiencyTools.isEmpty()) {
                    aq.id(R.id.la_tool6).visibility(View.VISIBLE);
                    aq.id(R.id.tv_type6_1).text(detail.efficiencyTools.get(0).toolName).clicked(v -> onToolClick(detail.efficiencyTools.get(0).toolId));
                    if (detail.efficiencyTools.size() > 1)
                        aq.id(R.id.tv_type6_2).visibility(View.VISIBLE).text(detail.efficiencyTools.get(1).toolName).clicked(v -> onToolClick(detail.efficiencyTools.get(1).toolId));
                    if (detail.efficiencyTools.size() > 2)
                        aq.id(R.id.tv_type6_3).visibility(View.VISIBLE).text(detail.efficiencyTools.get(2).toolName).clicked(v -> onToolClick(detail.efficiencyTools.get(2).toolId));
                }
                aq.id(R.id.et_type6_price).text(StringUtils.divideDecimalStrings(detail.price));
                listView6 = findViewById(R.id.list_add_view6);
                if (detail.orderDetailItem == null || detail.orderDetailItem.isEmpty()) {
                    listView6.setVisibility(View.GONE);
                } else {
                    adapter6 = getBaseAdapter(detail);
                    listView6.setAdapter(adapter6);
                    refreshGD(detail);
                }
            }
        }
    }

    /**
     * Asks the server for a link to one efficiency tool, sending orderId and toolId. The reply is
     * parsed with toJsonBaseJSonUrlResult instead of the class-taking parser the other requests
     * use, and its data is cast to String. On success that string and a fixed title are wrapped in
     * a WebInfo and WebAllActivity opens. Inside the callback the local info is that WebInfo and
     * hides the order field.
     */
    private void onToolClick(Integer id) {

        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", info.orderId);
        params.put("toolId", id);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(json));
                    if (baseJSonResult == null)
                        return;
                    if (!ResultCode.SUCCESS.equals(baseJSonResult.getResult()) || !baseJSonResult.getSucceed()) {
                        showMsg(baseJSonResult.getInfo());
                    } else {
                        String data = (String) baseJSonResult.getData();
                        WebInfo info = new WebInfo("线上效率工具", data);
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, info);
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/efficiency/tool/get-url", params, ajaxCallback);

    }

    /**
     * Routes taps on the views registered in init and buildView. The agreement row opens
     * AdmitDetailActivity with agreementId, the product row opens ServiceProgressActivity with
     * orderId, and the relation row opens AgreementListActivity with a bundle holding tag 1,
     * orderId and the whole order. Every branch reads info, so it needs a loaded order.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_order_agreement_detail) {
            IntentManager.getInstance().setIntentTo(mContext, AdmitDetailActivity.class, info.agreementId);
        } else if (view.getId() == R.id.tv_mine_product) {
            IntentManager.getInstance().setIntentTo(mContext, ServiceProgressActivity.class, info.orderId);
        } else if (view.getId() == R.id.la_relation_xy) {
            Bundle bundle = new Bundle();
            bundle.putInt("tag", 1);
            bundle.putInt("orderId", info.orderId);
            bundle.putSerializable("info", info);
            IntentManager.getInstance().setIntentTo(mContext, AgreementListActivity.class, bundle);
        } else if (view.getId() == R.id.la_appraise) {

            // Role 2 can only open an existing invoice, and only when invoiceStatus is 1; other
            // values do nothing. Role 1 creates an invoice when the status is 0 or null and edits it
            // otherwise. Role 1 uses request code 100, so onActivityResult reloads the order.
            if (MyApplication.getInstance().userInfo.platformRole == 2) {
                if (info.invoiceStatus != null && info.invoiceStatus == 1)
                    IntentManager.getInstance().setIntentTo(mContext, InvoiceDetailActivity.class, info.orderId);
            } else {
                if (info.invoiceStatus == null || info.invoiceStatus == 0)
                    IntentManager.getInstance().setIntentTo(mContext, InvoiceCreateActivity.class, info.orderId, 100);
                else
                    IntentManager.getInstance().setIntentTo(mContext, InvoiceEditActivity.class, info.orderId, 100);
            }
        } else if (view.getId() == R.id.btn_no) {
            // btn_no at status 1 opens OrderCancelActivity, and at any other status
            // OrderRefuseActivity; both get a bundle holding only orderId.
            Bundle bundle = new Bundle();
            bundle.putInt("orderId", info.orderId);
            if (info.orderStatus == 1)
                IntentManager.getInstance().setIntentTo(mContext, OrderCancelActivity.class, bundle);
            else
                IntentManager.getInstance().setIntentTo(mContext, OrderRefuseActivity.class, bundle);
        } else if (view.getId() == R.id.btn_yes) {
            // btn_yes at status 1 confirms at once through buildConfirm. At other statuses
            // showNewTip asks first, and its confirm button calls buildAgree. Both send status 1
            // to the same endpoint and differ only in what follows success.
            if (info.orderStatus == 1)
                buildConfirm();
            else
                showNewTip();
        } else if (view.getId() == R.id.btn_commit) {
            // btn_commit is shown at status 6 for role 2 and at statuses 4 and 7 for role 1.
            // Status 6 submits the acceptance through save; statuses 4 and 7 go to modifyResult,
            // which sends the result attachments.
            if (info.orderStatus == 6)
                save();
            else
                modifyResult();
        }
    }

    /**
     * Sends the result attachments of every item in every detail that has items. Each item is
     * copied into a new OrderDetailItemInfo holding only orderDetailItemId and
     * serviceResultAttachment, so no other row field is sent. The request carries saveStatus 1 and
     * orderId. Success shows a message and closes the screen; failure keeps it open with the
     * server's message. The lambda's local info is the new item and hides the order field, while
     * info.orderId further down is the order again.
     */
    private void modifyResult() {
        List<OrderDetailItemInfo> orderDetailItem = new ArrayList<>();

        info.orderDetail.stream().filter(detailInfo -> detailInfo.orderDetailItem != null).forEach(detailInfo -> detailInfo.orderDetailItem.forEach(item -> {
            OrderDetailItemInfo info = new OrderDetailItemInfo();
            info.orderDetailItemId = item.orderDetailItemId;
            info.serviceResultAttachment = item.serviceResultAttachment;
            orderDetailItem.add(info);
        }));

        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("saveStatus", 1);
        params.put("orderId", info.orderId);
        params.put("orderDetailItem", orderDetailItem);

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (baseJSonResult == null)
                        return;
                    if (!ResultCode.SUCCESS.equals(baseJSonResult.getResult()) || !baseJSonResult.getSucceed()) {
                        showMsg(baseJSonResult.getInfo());
                    } else {
                        showMsg("操作成功");
                        finish();
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/service/order/modify-service-result", params, ajaxCallback);

    }

    /**
     * Sends status 1 for this order after the showNewTip dialog is confirmed. On success it shows
     * a message and calls getData, so the screen redraws from the server's copy of the order
     * instead of closing.
     */
    private void buildAgree() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", info.orderId);
        params.put("status", 1);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (baseJSonResult == null)
                        return;
                    if (!ResultCode.SUCCESS.equals(baseJSonResult.getResult()) || !baseJSonResult.getSucceed()) {
                        showMsg(baseJSonResult.getInfo());
                    } else {
                        showMsg("接单成功");
                        getData();
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/service/order/modify-order-status", params, ajaxCallback);
    }

    /**
     * Sends the same request as buildAgree and is used at status 1. On success it opens
     * OrderConfirmResultActivity with the value 2 and closes this screen, so no reload happens.
     */
    private void buildConfirm() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", info.orderId);
        params.put("status", 1);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (baseJSonResult == null)
                        return;
                    if (!ResultCode.SUCCESS.equals(baseJSonResult.getResult()) || !baseJSonResult.getSucceed()) {
                        showMsg(baseJSonResult.getInfo());
                    } else {
                        IntentManager.getInstance().setIntentTo(mContext, OrderConfirmResultActivity.class, 2);
                        finish();
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/service/order/modify-order-status", params, ajaxCallback);
    }


    /**
     * Acts only on RESULT_OK. Codes 100, used for invoice create and edit, and 400 reload the
     * whole order. Codes 200 and 300 patch one row in memory: bundle "b" returns the category id
     * and row index that getBaseAdapter sent out, and getDetailById finds the detail with that
     * serviceCategoryId. 200 replaces the row's serviceResultAttachment with the returned list,
     * and 300 replaces its acceptStatus; refreshGD then redraws that category. Example: id 300000
     * and index 1 update the second row of list_add_view3. modifyResult later sends the attachment
     * lists, and save checks the acceptStatus values.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK)
            return;

        if (requestCode == 100 || requestCode == 400) {
            getData();
        } else if (requestCode == 200) {
            Bundle bundle = data.getBundleExtra("b");
            Integer id = bundle.getInt("id");
            int index = bundle.getInt("index");
            OrderDetailInfo info = getDetailById(id);
            info.orderDetailItem.get(index).serviceResultAttachment = (List) bundle.getSerializable("list");
            refreshGD(info);
        } else if (requestCode == 300) {
            Bundle bundle = data.getBundleExtra("b");
            Integer id = bundle.getInt("id");
            int index = bundle.getInt("index");
            OrderDetailInfo info = getDetailById(id);
            info.orderDetailItem.get(index).acceptStatus = bundle.getInt("acceptStatus");
            refreshGD(info);
        }
    }

    /**
     * Returns the first detail whose serviceCategoryId equals id; Integer.equals compares values,
     * so boxed ids match. If no detail has that id, get(0) on the empty result list throws
     * IndexOutOfBoundsException.
     */
    private OrderDetailInfo getDetailById(Integer id) {
        return info.orderDetail.stream().filter(info -> info.serviceCategoryId.equals(id)).collect(Collectors.toList()).get(0);
    }

    /**
     * Redraws one category: passes the detail's current item list to that category's adapter
     * through notityAdapter, then calls setListViewHeightBasedOnChildren on the matching list. A
     * null or empty item list returns early, matching buildView, which creates no adapter for it.
     * Also called by a row's expand toggle and after onActivityResult patches a row.
     */
    private void refreshGD(OrderDetailInfo detail) {
        if (detail.orderDetailItem == null || detail.orderDetailItem.isEmpty())
            return;
        if (detail.serviceCategoryId == 100000) {
            adapter1.notityAdapter(detail.orderDetailItem);
            setListViewHeightBasedOnChildren(listView1);
        }
        if (detail.serviceCategoryId == 200000) {
            adapter2.notityAdapter(detail.orderDetailItem);
            setListViewHeightBasedOnChildren(listView2);
        }
        if (detail.serviceCategoryId == 300000) {
            adapter3.notityAdapter(detail.orderDetailItem);
            setListViewHeightBasedOnChildren(listView3);
        }
        if (detail.serviceCategoryId == 400000) {
            adapter4.notityAdapter(detail.orderDetailItem);
            setListViewHeightBasedOnChildren(listView4);
        }
        if (detail.serviceCategoryId == 500000) {
            adapter5.notityAdapter(detail.orderDetailItem);
            setListViewHeightBasedOnChildren(listView5);
        }
        if (detail.serviceCategoryId == 600000) {
            adapter6.notityAdapter(detail.orderDetailItem);
            setListViewHeightBasedOnChildren(listView6);
        }
    }

    /**
     * Loads the order whose id came with the launching intent, read by getIntentFrom under the key
     * "int" and cast to Integer. On success the parsed OrderInfo replaces info and buildView
     * redraws; on any failure info keeps its previous value. Called from init, after buildAgree
     * succeeds, and for request codes 100 and 400.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", (Integer) getIntentFrom("int"));
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(OrderInfo.class, StringUtils.toString(json));
                    if (baseJSonResult == null)
                        return;
                    if (!ResultCode.SUCCESS.equals(baseJSonResult.getResult()) || !baseJSonResult.getSucceed()) {
                        showMsg(baseJSonResult.getInfo());
                    } else {
                        info = (OrderInfo) baseJSonResult.getData();
                        buildView();
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/service/order/detail", params, ajaxCallback);
    }

    /**
     * Submits the acceptance at status 6. First every detail with items is scanned. In each
     * detail, the first item whose acceptStatus is null or 0 ends that detail's scan with a
     * message naming its category and item. A later detail can overwrite that message, so the one
     * shown belongs to the last detail with an unchecked item. Example: A [1, 2] and B [0] set
     * acceptStatus to 1 and a message for B, so nothing is sent; A [2, 1] sends and opens the
     * failure screen; all items at 1 open OrderAcceptActivity.
     */
    private void save() {
        String msg = "";
        acceptStatus = 0;
        for (OrderDetailInfo detail : info.orderDetail) {
            if (detail.orderDetailItem == null)
                continue;
            for (int j = 0; j < detail.orderDetailItem.size(); j++) {
                // This local info is the row item and hides the order field only inside the loop;
                // the orderId lines below read the order again.
                OrderDetailItemInfo info = detail.orderDetailItem.get(j);
                if (info.acceptStatus == null || info.acceptStatus == 0) {
                    msg = detail.serviceCategoryName + "的" + info.serviceItemName + "还未验收";
                    break;
                } else if (info.acceptStatus == 2) {
                    // acceptStatus is reset to 0 before the checks and set to 1 here. After a successful submit,
                    // its value decides which result screen opens.
                    acceptStatus = 1;
                }
            }
        }

        if (StringUtils.isNotEmpty(msg)) {
            showMsg(msg);
            return;
        }

        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        // A null orderId is sent as 0, and content is always an empty string.
        params.put("orderId", info.orderId == null ? 0 : info.orderId);
        params.put("content", "");

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (baseJSonResult == null)
                        return;
                    if (!ResultCode.SUCCESS.equals(baseJSonResult.getResult()) || !baseJSonResult.getSucceed()) {
                        showMsg(baseJSonResult.getInfo());
                    } else {
                        // Uses the acceptStatus value save computed before the request; the
                        // success screen receives the order's orderId.
                        if (acceptStatus == 1)
                            IntentManager.getInstance().setIntentTo(mContext, OrderAcceptFailActivity.class);
                        else
                            IntentManager.getInstance().setIntentTo(mContext, OrderAcceptActivity.class, info.orderId);
                        finish();
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/service/order/submit-accept", params, ajaxCallback);
    }

    /**
     * One adapter per category section, matching listView1 to listView6. Each stays null until
     * buildView finds items for its category.
     */
    private BaseListAdapter<OrderDetailItemInfo> adapter1, adapter2, adapter3, adapter4, adapter5, adapter6;

    /**
     * Builds the row adapter for one category. detail is captured so the row handlers can pass its
     * category id back through onActivityResult. Inside getView, info is the row item and the
     * order is read as OrderDetailActivity.this.info.
     */
    private BaseListAdapter<OrderDetailItemInfo> getBaseAdapter(OrderDetailInfo detail) {
        // The adapter starts from the detail's own item list. Each row's state, such as
        // isVisibility, acceptStatus and the attachment lists, is read from those item objects, so
        // changes made in onActivityResult or by the expand toggle appear after refreshGD.
        return new BaseListAdapter<OrderDetailItemInfo>(mContext, detail.orderDetailItem, R.layout.item_product_show) {
            @Override
            public void getView(BaseViewHolder helper, int position, List<OrderDetailItemInfo> datas, OrderDetailItemInfo info) {

                // Only the first row hides the divider above it.
                if (position > 0) {
                    helper.isVisible(R.id.tv_line, true);
                } else {
                    helper.isVisible(R.id.tv_line, false);
                }

                helper.setText(R.id.tv_product_name, info.serviceItemName);
                helper.setText(R.id.et_content, info.serviceResult);
                // Tapping the result or requirement text opens showTipOk with the full text, and
                // does nothing when the text is empty.
                helper.getView(R.id.et_content).setOnClickListener(v -> {
                    if (StringUtils.isNotEmpty(info.serviceResult))
                        showTipOk("服务内容", info.serviceResult);
                });
                helper.setText(R.id.et_require, info.serviceRequirement);
                helper.getView(R.id.et_require).setOnClickListener(v -> {
                    if (StringUtils.isNotEmpty(info.serviceRequirement))
                        showTipOk("服务要求", info.serviceRequirement);
                });

                // An attachment label shows a fixed text when the list is null or empty; otherwise
                // it shows the count followed by a fixed suffix, for example 3 for three files.
                if (info.serviceRequirementAttachment == null || info.serviceRequirementAttachment.isEmpty()) {
                    helper.setText(R.id.tv_product_file, "未上传");
                } else {
                    helper.setText(R.id.tv_product_file, info.serviceRequirementAttachment.size() + "个附件");
                }
                // The result-attachment row is shown at status 4 and at every status above 5 (6 to
                // 10), and hidden at 1, 2, 3 and 5.
                if (OrderDetailActivity.this.info.orderStatus == 4 || OrderDetailActivity.this.info.orderStatus > 5) {

                    helper.isVisible(R.id.la_product_file_result_line, true);
                    helper.isVisible(R.id.la_product_file_result, true);
                    if (info.serviceResultAttachment == null || info.serviceResultAttachment.isEmpty()) {
                        helper.setText(R.id.tv_product_file_result, "未上传");
                    } else {
                        helper.setText(R.id.tv_product_file_result, info.serviceResultAttachment.size() + "个附件");
                    }
                } else {
                    helper.isVisible(R.id.la_product_file_result_line, false);
                    helper.isVisible(R.id.la_product_file_result, false);
                }
                // The check row appears only for statuses 6, 7 and 8, and is then hidden again for
                // role 1 at status 6, so role 1 first sees check results at status 7. A null
                // acceptStatus is shown as 0, and values other than 0, 1 and 2 leave the text and
                // colour unchanged.
                if (OrderDetailActivity.this.info.orderStatus > 5 && OrderDetailActivity.this.info.orderStatus < 9) {
                    helper.isVisible(R.id.la_product_check_line, true);
                    helper.isVisible(R.id.la_product_check, true);
                    if (MyApplication.getInstance().userInfo.platformRole == 1 && OrderDetailActivity.this.info.orderStatus == 6) {
                        helper.isVisible(R.id.la_product_check_line, false);
                        helper.isVisible(R.id.la_product_check, false);
                    }
                    switch (info.acceptStatus == null ? 0 : info.acceptStatus) {
                        case 0:
                            helper.setText(R.id.tv_product_check, "待验收");
                            ((TextView) helper.getView(R.id.tv_product_check)).setTextColor(OrderDetailActivity.this.getResources().getColor(R.color.text_gray9));
                            break;
                        case 1:
                            helper.setText(R.id.tv_product_check, "验收通过");
                            ((TextView) helper.getView(R.id.tv_product_check)).setTextColor(OrderDetailActivity.this.getResources().getColor(R.color.color_main));
                            break;
                        case 2:
                            helper.setText(R.id.tv_product_check, "验收不通过");
                            ((TextView) helper.getView(R.id.tv_product_check)).setTextColor(OrderDetailActivity.this.getResources().getColor(R.color.gallery_red_f5));
                            break;
                    }
                } else {
                    helper.isVisible(R.id.la_product_check_line, false);
                    helper.isVisible(R.id.la_product_check, false);
                }

                // The requirement attachments always open read-only in FileDownloadActivity, or a
                // message appears when there are none.
                helper.getView(R.id.la_product_file).setOnClickListener(v -> {
                    if (info.serviceRequirementAttachment == null || info.serviceRequirementAttachment.isEmpty()) {
                        showMsg("未上传附件");
                        return;
                    }
                    IntentManager.getInstance().setIntentTo(mContext, FileDownloadActivity.class, info.serviceRequirementAttachment);
                });

                // Opens the result attachments read-only when the user is role 2, when the item
                // has acceptStatus 1, or when the order is at status 6, 8 or 9. Otherwise
                // FileAchievementActivity opens under request code 200 with the category id, row
                // position and current list that onActivityResult uses. Example: role 1, status 7,
                // acceptStatus 2 opens the editable screen; the same row at status 8 only views.
                helper.getView(R.id.la_product_file_result).setOnClickListener(v -> {
                    if (MyApplication.getInstance().userInfo.platformRole == 2 || info.acceptStatus == 1 || OrderDetailActivity.this.info.orderStatus == 6 || OrderDetailActivity.this.info.orderStatus == 8 || OrderDetailActivity.this.info.orderStatus == 9) {
                        if (info.serviceResultAttachment == null || info.serviceResultAttachment.isEmpty()) {
                            showMsg("未上传附件");
                            return;
                        }
                        IntentManager.getInstance().setIntentTo(mContext, FileDownloadActivity.class, info.serviceResultAttachment);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", detail.serviceCategoryId);
                        bundle.putInt("index", position);
                        bundle.putSerializable("list", (Serializable) info.serviceResultAttachment);
                        IntentManager.getInstance().setIntentTo(mContext, FileAchievementActivity.class, bundle, 200);
                    }
                });

                // Role 1 sees the check history in OrderCheckRecordActivity with no result
                // expected. Any other role opens OrderCheckActivity under request code 300 with
                // the category id and row position, so the returned acceptStatus can be written
                // back to this row.
                helper.getView(R.id.la_product_check).setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    if (MyApplication.getInstance().userInfo.platformRole == 1) {
                        bundle.putInt("orderId", OrderDetailActivity.this.info.orderId);
                        bundle.putInt("orderDetailItemId", info.orderDetailItemId);
                        IntentManager.getInstance().setIntentTo(mContext, OrderCheckRecordActivity.class, bundle);
                    } else {
                        bundle.putInt("id", detail.serviceCategoryId);
                        bundle.putInt("orderId", OrderDetailActivity.this.info.orderId);
                        bundle.putInt("orderDetailItemId", info.orderDetailItemId);
                        bundle.putInt("index", position);
                        IntentManager.getInstance().setIntentTo(mContext, OrderCheckActivity.class, bundle, 300);
                    }
                });


                // isVisibility comes from the item object and changes only through the toggle
                // below; it decides whether the row's detail block and its divider show.
                if (info.isVisibility) {
                    helper.isVisible(R.id.la_content, true);
                    helper.isVisible(R.id.la_visibility_line, true);
                    helper.setText(R.id.tv_visibility, "收起");
                    helper.setImageView(R.id.img_visibility, R.mipmap.ic_arrow_up1);
                } else {
                    helper.isVisible(R.id.la_content, false);
                    helper.isVisible(R.id.la_visibility_line, false);
                    helper.setText(R.id.tv_visibility, "展开");
                    helper.setImageView(R.id.img_visibility, R.mipmap.ic_arrow_down1);

                    // When a row is collapsed at statuses 6 to 8, the check divider is hidden and
                    // the visibility divider shown in its place, except for role 1 at status 6,
                    // where both stay hidden.
                    if (OrderDetailActivity.this.info.orderStatus > 5 && OrderDetailActivity.this.info.orderStatus < 9) {
                        helper.isVisible(R.id.la_product_check_line, false);
                        helper.isVisible(R.id.la_visibility_line, true);
                        if (MyApplication.getInstance().userInfo.platformRole == 1 && OrderDetailActivity.this.info.orderStatus == 6) {
                            helper.isVisible(R.id.la_visibility_line, false);
                        }
                    }
                }

                // The toggle flips the flag on the item object and redraws the whole category
                // through refreshGD, which also runs setListViewHeightBasedOnChildren again for
                // the changed row height.
                helper.getView(R.id.la_visibility).setOnClickListener(v -> {
                    info.isVisibility = !info.isVisibility;
                    refreshGD(detail);
                });
            }

        };
    }


    private int getTextViewHeight(TextView textView) {
        int height = (textView.getLayout().getLineTop(textView.getLineCount()) + textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom());
        return height;
    }

    /**
     * Sends the order id to the cancel endpoint once the delete dialog is confirmed. Success shows
     * a message and closes the screen, and failure keeps it open.
     */
    private void buildCancel() {

        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", info.orderId);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (baseJSonResult == null)
                        return;
                    if (!ResultCode.SUCCESS.equals(baseJSonResult.getResult()) || !baseJSonResult.getSucceed()) {
                        showMsg(baseJSonResult.getInfo());
                    } else {
                        showMsg("操作成功");
                        finish();
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/service/order/cancel", params, ajaxCallback);


    }

    /**
     * Shows a one-button dialog with a title and text, used for a row's full service content or
     * requirement. Its width is the window width times 7/10 in integer arithmetic, so 1080 gives
     * 756, and its height wraps the content. The transparent window background leaves only the
     * inflated layout visible.
     */
    public void showTipOk(String title, String msg) {
        View customView = LayoutInflater.from(this).inflate(R.layout.tip_layout_ok, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, customView, Gravity.CENTER).show();
        // 设置dialog的显示大小
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = (TextView) customView.findViewById(R.id.tv_msg);
        TextView tvTitle = (TextView) customView.findViewById(R.id.tv_title);
        TextView btnCommit = (TextView) customView.findViewById(R.id.btn_commit);

        tvTitle.setText(title);
        tvMsg.setText(msg);

        btnCommit.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Asks before deleting: both buttons dismiss the dialog first, and only confirm calls
     * buildCancel. The dialog is sized as in showTipOk.
     */
    public void showTip() {
        View customView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, customView, Gravity.CENTER).show();
        // 设置dialog的显示大小
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = (TextView) customView.findViewById(R.id.tv_msg);
        TextView btnCommit = (TextView) customView.findViewById(R.id.btn_commit);
        TextView btnCancel = (TextView) customView.findViewById(R.id.btn_cancel);

        tvMsg.setText("您确定删除订单吗？");

        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            buildCancel();
        });

        btnCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Asks before buildAgree and shows recent totals around this order. Confirm dismisses and
     * calls buildAgree; cancel and the close image only dismiss. The dialog is sized as in
     * showTipOk.
     */
    public void showNewTip() {
        View customView = LayoutInflater.from(this).inflate(R.layout.tip_jd_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, customView, Gravity.CENTER).show();
        // 设置dialog的显示大小
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsgFe = customView.findViewById(R.id.tv_month_fe);
        TextView tvMsgBe = customView.findViewById(R.id.tv_month_be);
        TextView tvYearFe = customView.findViewById(R.id.tv_year_fe);
        TextView tvYearBe = customView.findViewById(R.id.tv_year_be);
        TextView btnCommit = customView.findViewById(R.id.btn_commit);
        TextView btnCancel = customView.findViewById(R.id.btn_cancel);

        // The Fe fields get recentMonthTotalAmount and recentYearTotalAmount as they are, and the
        // Be fields get each of them + orderAmount, all formatted by divideDecimalStringsNew.
        tvMsgFe.setText(StringUtils.divideDecimalStringsNew(info.recentMonthTotalAmount));
        tvYearFe.setText(StringUtils.divideDecimalStringsNew(info.recentYearTotalAmount));
        tvMsgBe.setText(StringUtils.divideDecimalStringsNew(info.recentMonthTotalAmount + info.orderAmount));
        tvYearBe.setText(StringUtils.divideDecimalStringsNew(info.recentYearTotalAmount + info.orderAmount));

        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            buildAgree();
        });

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        customView.findViewById(R.id.img_close).setOnClickListener(v -> dialog.dismiss());
    }
}
