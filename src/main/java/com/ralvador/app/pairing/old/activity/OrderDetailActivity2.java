/*
 * Shows one order fetched from the server by the id passed in the intent, and offers actions that
 * depend on the user's platformRole and the order's status. init wires the click handlers and
 * calls getData. Its callback stores the parsed OrderInfo in info and calls buildView, which sets
 * row visibility and texts and fills up to six per-category item lists. info is the state every
 * handler reads, and several of them return early while it is still null. Request codes 200 and
 * 300 write child-screen results into info and redraw locally. Codes 100, 400 and 500, and an
 * OnOrderStatusChangedEvent, reload the whole order.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.OrderDetailInfo;
import com.ralvador.app.pairing.old.bean.OrderDetailItemInfo;
import com.ralvador.app.pairing.old.bean.OrderInfo;
import com.ralvador.app.pairing.old.bean.RelationToolInfo;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.delegate.OrderDelegate;
import com.ralvador.app.pairing.old.event.OnOrderStatusChangedEvent;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Serves as the View.OnClickListener for the rows registered with aq.clicked(this). The title-bar
 * button does not use it; that button arrives through onAction instead.
 */
public class OrderDetailActivity2 extends BaseActivity implements View.OnClickListener {
    /**
     * Each adapter is tied to a fixed serviceCategoryId: adapter1 to 100000, adapter2 to 200000,
     * and so on up to adapter6 for 600000. refreshGD uses the same mapping to pick one. Each stays
     * null until buildView meets a detail of that category that has items.
     */
    private BaseQuickAdapter<OrderDetailItemInfo, BaseViewHolder> adapter1,adapter2,adapter3,adapter4,adapter5,adapter6;
    /**
     * These are looked up again on every buildView pass, and each is shown next to its adapter's
     * section (list_add_view1 to list_add_view6).
     */
    private RecyclerView listView1,listView2,listView3,listView4,listView5,listView6;

    /**
     * This is the order from the last successful getData. It is null until the first response
     * arrives and is replaced as a whole on each reload. Adapters, click lambdas and
     * onActivityResult all read this field when they run, not a copy.
     */
    private OrderInfo info;
    /**
     * Holds the value for the rightMenuService switch: 1 is edit, 2 is copy and 3 is delete. Any
     * other value does nothing there. buildView sets it to 1 for drafts, and the popup entries set
     * it to 2 or 3 just before they dispatch.
     */
    private int rightMenu=0;
    /**
     * save recomputes this on every call. It becomes 1 when any scanned item has acceptStatus 2.
     * The submit callback then reads it to choose between the acceptance-failed screen and the
     * accepted screen.
     */
    private int acceptStatus=0;

    /**
     * Used here only to render the payment status text. It gets aq and the activity in init before
     * any view is built.
     */
    private OrderDelegate orderDelegate;

    @Override
    public void init() {
        orderDelegate=new OrderDelegate();
        orderDelegate.bindAQuery(aq);
        orderDelegate.setActivity(this);

        // The content view must be set before the aq.id(...) lookups below, because those find
        // views in this layout.
        setContentView(R.layout.activity_order_detail2);
        setTitleValue("订单详情");



        /******************************* 点击事件 ***************************************************/
        aq.id(R.id.tv_order_agreement_detail).clicked(this);
        // A tap on any of these rows goes to onClick. onClick ignores taps until info has loaded.
        aq.id(R.id.tv_mine_product).clicked(this);
        aq.id(R.id.la_relation_xy).clicked(this);
        aq.id(R.id.tv_order_product).clicked(this);

        // Role 1 sees the service-price row and has the counterpart labelled as the demand side.
        // Other roles have the row hidden and the counterpart labelled as the service side.
        // buildView later re-hides the service-price row for non-role-1 users in most statuses.
        if (MyApplication.getInstance().getUserInfo().platformRole==1){
            aq.id(R.id.la_order_service_price).visibility(View.VISIBLE);
            aq.id(R.id.tv_order_other_title).text("需求方");
        }else{
            aq.id(R.id.la_order_service_price).visibility(View.GONE);
            aq.id(R.id.tv_order_other_title).text("服务方");
        }
        /***************************************  数据加载  **********************************************/
        getData();
        // getData only starts an asynchronous request, so registering after it still comes before
        // its callback or any event can reach this activity. The matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // EventBus keeps a reference to each registered subscriber, so unregistering here stops
        // events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, which is needed because both branches
     * touch the activity. If the event asks for it the screen closes; otherwise the order is
     * reloaded and rebuilt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(OnOrderStatusChangedEvent event) {
        if (event.isFinishActivity){
            finish();
        }else{
            getData();
        }
    }

    @Override
    public void onAction(View v) {
        // The base class handles its own title-bar actions first. This method then only reacts to
        // the right image button.
        super.onAction(v);
        if (v.getId() == R.id.content_right_img) {
            // rightMenu stays 0 unless a draft (status 10) was shown to a non-role-1 user (or one of
            // the popup's entries set it). At 0 the right button opens the popup.
            if (rightMenu>0){
                // A positive rightMenu goes straight to its action with no popup. For example, on
                // a draft shown to role 2, rightMenu is 1 and the tap opens the edit screen.
                rightMenuService();
            }else if(rightMenu==0){
                buildPopupMenu();
            }
        }
    }

    /**
     * Runs the action chosen by rightMenu. Edit and copy hand the current info to
     * OrderCreateActivity and then close this screen. Delete only opens a confirmation dialog, and
     * buildCancel runs if the user confirms.
     */
    private void rightMenuService(){
        switch (rightMenu){
            case 1:
                ///编辑
                IntentManager.getInstance().setIntentTo(mContext, OrderCreateActivity.class,info);
                finish();
                break;
            case 2:
                //复制
                info.orderId=0;
                IntentManager.getInstance().setIntentTo(mContext, OrderCreateActivity.class,info);
                finish();
                break;
            case 3:
                ///删除订单
                showTip();
                break;
        }
    }
    /**
     * The popup is anchored under btn_right_ico. Its copy and delete entries run cases 2 and 3 of
     * rightMenuService.
     * Role 2 loses the copy entry and its divider line.
     */
    private void buildPopupMenu(){
        View view= LayoutInflater.from(mContext).inflate(R.layout.popup_menu_layout,null);
        view.findViewById(R.id.tv_copy).setOnClickListener(v -> {
            rightMenu=2;
            rightMenuService();
        });
        view.findViewById(R.id.tv_del).setOnClickListener(v -> {
            rightMenu=3;
            rightMenuService();
        });
        if (MyApplication.getInstance().getUserInfo().platformRole==2){
            view.findViewById(R.id.tv_copy).setVisibility(View.GONE);
            view.findViewById(R.id.tv_copy_line).setVisibility(View.GONE);
        }

        // WRAP_CONTENT sizes the popup to the inflated menu. With the copy entry gone for role 2,
        // the popup is only as tall as the delete entry.
        PopupWindow popupWindow=new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable, together with the background drawable set next, lets a
        // tap outside the popup or the back key close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

// 设置popWindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
// 在底部显示
        popupWindow.showAsDropDown(aq.id(R.id.btn_right_ico).getImageView(), 0, 0);

    }

    /**
     * buildView calls this first on each pass, so the two button bars start hidden. Only the
     * status branches that want them make them visible again.
     */
    private void initializeBtn() {
        aq.id(R.id.la_btn_two).visibility(View.GONE);
        aq.id(R.id.la_btn_new).visibility(View.GONE);
    }

    /**
     * Rebuilds the whole screen from info. It first resets shared rows, then applies
     * status-specific rows and general fields, then the tax rows and finally the category
     * sections. It does nothing when info is null. It stops before the category loop when the
     * order has no details.
     */
    private void buildView() {
        if (info==null){
            return;
        }
        ((FrameLayout)findViewById(R.id.fl_container)).removeAllViews();
        initializeBtn();
        orderDelegate.setServicePayStatus(info.paymentStatus,(TextView) findViewById(R.id.tv_pay_status));
        // isSeller is true only for role 1. It decides the order-amount row here and the final
        // state of the price row after the status switch.
        boolean isSeller = MyApplication.getInstance().getUserInfo().platformRole==1;

        aq.id(R.id.ll_order_amount).visibility(isSeller?  View.GONE : View.VISIBLE);

        // The pay-type row is shown only when a channel name exists. The arrow and the click
        // handler below add extra behaviour only for tradeChannel 1.
        aq.id(R.id.ll_pay_type).visibility(TextUtils.isEmpty(info.tradeChannelName)? View.GONE : View.VISIBLE);

        aq.id(R.id.tv_pay_type).text(info.tradeChannelName);

        // For status 8 the appraisal branch sets iv_arrow again, and that later call decides its
        // final visibility.
        aq.id(R.id.iv_arrow).visibility(info.tradeChannel==1? View.VISIBLE : View.GONE);
        // The listener reads the info field when the row is tapped, not when it was attached.
        // After a reload it therefore acts on the newest order, and it does nothing if info is
        // null.
        aq.id(R.id.ll_pay_type).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info == null){
                    return;
                }
                if (info.tradeChannel==1){
                    // Opens the transaction certificate screen for this order, passing 1 as the
                    // third argument.
                    TransationCertificateActivity.start(OrderDetailActivity2.this,info.orderId,1);
                }

            }
        });

        // Maps changeReviewStatus 0 to 3 onto their labels. Any other value, such as 5, leaves the
        // text empty because strStatusValue starts as "".
        String strStatusValue = "";
        switch (info.changeReviewStatus) {
            case 0:
                strStatusValue = "待确认";
                break;
            case 1:
                strStatusValue = "已确认";
                break;
            case 2:
                strStatusValue = "确认未通过";
                break;
            case 3:
                strStatusValue = "未提交";
                break;
        }
        aq.id(R.id.tv_order_change_status).text(strStatusValue);



        // Each case sets the title-bar text and the price and button rows for one orderStatus from
        // 1 to 10. Statuses 3 to 10 also recolour the title area and status bar. A value outside 1
        // to 10 leaves all of these as they were.
        switch (info.orderStatus){
            case 1:
                ///待确认
                aq.id(R.id.tv_title_bar).text("待确认");
                // Role 2 on a pending-confirmation order gets la_btn_total_two instead of the
                // price row. initializeBtn does not reset la_btn_total_two.
                if (MyApplication.getInstance().getUserInfo().platformRole==2){
                    aq.id(R.id.la_order_price).visibility(View.GONE);
                    aq.id(R.id.la_btn_total_two).visibility(View.VISIBLE);
                }else{
                    aq.id(R.id.la_order_price).visibility(View.VISIBLE);
                }
                break;
            case 2:
                ///待接单
                aq.id(R.id.tv_title_bar).text("待接单");
                aq.id(R.id.la_order_price).visibility(View.VISIBLE);
                // Only role 1 gets the two-button bar while the order waits to be accepted. Other
                // roles instead have the service-price row hidden.
                if(MyApplication.getInstance().getUserInfo().platformRole==1){
                    aq.id(R.id.la_btn_two).visibility(View.VISIBLE);
                }else{
                    aq.id(R.id.la_order_service_price).visibility(View.GONE);
                }
                break;
            case 3:
                aq.id(R.id.la_title_apply).background(R.color.gallery_red_f5);
                aq.id(R.id.tv_status_bar).background(R.color.gallery_red_f5);
                aq.id(R.id.tv_title_bar).text("被拒单");
                aq.id(R.id.la_order_price).visibility(View.VISIBLE);
                if (MyApplication.getInstance().getUserInfo().platformRole!=1){
                    aq.id(R.id.la_order_service_price).visibility(View.GONE);
                }
                break;
            case 4:
                ///进行中
                aq.id(R.id.la_title_apply).background(R.color.color_main);
                aq.id(R.id.tv_status_bar).background(R.color.color_main);
                aq.id(R.id.tv_title_bar).text("进行中");
                aq.id(R.id.la_order_price).visibility(View.VISIBLE);
                aq.id(R.id.la_kp_show).visibility(View.VISIBLE);
                // A serviceTaxType of 3 shows the self-invoice row (role 2 only) and the
                // tax-payment certificate row (every role). Any other tax type shows the
                // enterprise invoice row. Each row is registered with clicked(this), so taps go to
                // the matching onClick branch. Statuses 6, 7 and 8 repeat this same block.
                if (info.serviceTaxType==3){
                    //自备票
                    if (MyApplication.getInstance().getUserInfo().platformRole==2){
                        aq.id(R.id.la_order_zbmskp).visibility(View.VISIBLE).clicked(this);
                        // invoiceStatus is boxed. The null check comes before the == 1 comparison,
                        // which unboxes it, so a missing value is shown as not yet invoiced
                        // instead of failing.
                        if (info.invoiceStatus!=null && info.invoiceStatus==1){
                            aq.id(R.id.tv_order_zbmskp).text("已开票").textColorId(R.color.text_black);
                            aq.id(R.id.tv_detail_zbmskp).text("查看详情");
                        }else{
                            aq.id(R.id.tv_order_zbmskp).text("未开票").textColorId(R.color.F02D2D);
                            if (MyApplication.getInstance().getUserInfo().platformRole==2){
                                aq.id(R.id.tv_detail_zbmskp).text("上传开票记录");
                            }
                        }
                    }
                    //完税凭证
                    aq.id(R.id.la_order_wspz).visibility(View.VISIBLE).clicked(this);
                    // Only taxPaymentStatus 1 counts as uploaded and shows black text with a
                    // view-details label. Every other value shows red text. Only role 2 gets the
                    // upload prompt, which matches onClick, where only role 2 can open
                    // TaxCreateActivity from this row.
                    if (info.taxPaymentStatus==1){
                        aq.id(R.id.tv_order_wspz).text("已上传").textColorId(R.color.text_black);
                        aq.id(R.id.tv_detail_wspz).text("查看详情");
                    }else{
                        aq.id(R.id.tv_order_wspz).text("未上传").textColorId(R.color.F02D2D);
                        if (MyApplication.getInstance().getUserInfo().platformRole==2){
                            aq.id(R.id.tv_detail_wspz).text("上传完税凭证");
                        }
                    }
                }else{
                    aq.id(R.id.la_order_qyfwkp).visibility(View.VISIBLE).clicked(this);
                    if (info.invoiceStatus!=null && info.invoiceStatus==1){
                        aq.id(R.id.tv_order_qyfwkp).text("已开票").textColorId(R.color.text_black);
                        aq.id(R.id.tv_detail_qyfwkp).text("查看详情");
                    }else{
                        aq.id(R.id.tv_order_qyfwkp).text("未开票").textColorId(R.color.F02D2D);
                        // Only role 1 gets the upload label on an uninvoiced enterprise invoice
                        // row. This matches onClick, where only role 1 can open
                        // InvoiceCreateActivity from la_order_qyfwkp.
                        if (MyApplication.getInstance().getUserInfo().platformRole==1){
                            aq.id(R.id.tv_detail_qyfwkp).text("上传开票记录");
                        }
                    }
                }

                // The new-button bar appears for role 1 in statuses 4 and 7 only. initializeBtn
                // hid it at the start of this pass.
                if (MyApplication.getInstance().getUserInfo().platformRole==1){
                    aq.id(R.id.la_btn_new).visibility(View.VISIBLE);
                }else{
                    aq.id(R.id.la_order_service_price).visibility(View.GONE);
                }
                break;
            // Status 5 hides the service-price row only for role 2. Status 3 hides it for every
            // role except 1.
            case 5:
                aq.id(R.id.la_title_apply).background(R.color.gallery_red_f5);
                aq.id(R.id.tv_status_bar).background(R.color.gallery_red_f5);
                aq.id(R.id.tv_title_bar).text("未确认通过");
                aq.id(R.id.la_order_price).visibility(View.VISIBLE);
                if (MyApplication.getInstance().getUserInfo().platformRole==2){
                    aq.id(R.id.la_order_service_price).visibility(View.GONE);
                }
                break;
            // Status 6 uses the same tax and invoice rows as status 4. Its price and button rows
            // follow status 1, where role 2 gets la_btn_total_two instead of the price row.
            case 6:
                ///待验收
                aq.id(R.id.la_title_apply).background(R.color.color_main);
                aq.id(R.id.tv_status_bar).background(R.color.color_main);
                aq.id(R.id.tv_title_bar).text("待验收");
                aq.id(R.id.la_kp_show).visibility(View.VISIBLE);
                if (info.serviceTaxType==3){
                    //自备票
                    if (MyApplication.getInstance().getUserInfo().platformRole==2){
                        aq.id(R.id.la_order_zbmskp).visibility(View.VISIBLE).clicked(this);
                        if (info.invoiceStatus!=null && info.invoiceStatus==1){
                            aq.id(R.id.tv_order_zbmskp).text("已开票").textColorId(R.color.text_black);
                            aq.id(R.id.tv_detail_zbmskp).text("查看详情");
                        }else{
                            aq.id(R.id.tv_order_zbmskp).text("未开票").textColorId(R.color.F02D2D);
                            if (MyApplication.getInstance().getUserInfo().platformRole==2){
                                aq.id(R.id.tv_detail_zbmskp).text("上传开票记录");
                            }
                        }
                    }
                    //完税凭证
                    aq.id(R.id.la_order_wspz).visibility(View.VISIBLE).clicked(this);
                    if (info.taxPaymentStatus==1){
                        aq.id(R.id.tv_order_wspz).text("已上传").textColorId(R.color.text_black);
                        aq.id(R.id.tv_detail_wspz).text("查看详情");
                    }else{
                        aq.id(R.id.tv_order_wspz).text("未上传").textColorId(R.color.F02D2D);
                        if (MyApplication.getInstance().getUserInfo().platformRole==2){
                            aq.id(R.id.tv_detail_wspz).text("上传完税凭证");
                        }
                    }
                }else{
                    aq.id(R.id.la_order_qyfwkp).visibility(View.VISIBLE).clicked(this);
                    if (info.invoiceStatus!=null && info.invoiceStatus==1){
                        aq.id(R.id.tv_order_qyfwkp).text("已开票").textColorId(R.color.text_black);
                        aq.id(R.id.tv_detail_qyfwkp).text("查看详情");
                    }else{
                        aq.id(R.id.tv_order_qyfwkp).text("未开票").textColorId(R.color.F02D2D);
                        if (MyApplication.getInstance().getUserInfo().platformRole==1){
                            aq.id(R.id.tv_detail_qyfwkp).text("上传开票记录");
                        }
                    }
                }

                // Same split as status 1: role 2 swaps the price row for la_btn_total_two, and
                // every other role keeps the price row.
                if (MyApplication.getInstance().getUserInfo().platformRole==2){
                    aq.id(R.id.la_order_price).visibility(View.GONE);
                    aq.id(R.id.la_btn_total_two).visibility(View.VISIBLE);
                }else{
                    aq.id(R.id.la_order_price).visibility(View.VISIBLE);
                }
                break;
            // Status 7 matches status 4 in its rows and buttons. Only the red colouring and the
            // title differ.
            case 7:
                ///验收未通过
                aq.id(R.id.la_title_apply).background(R.color.gallery_red_f5);
                aq.id(R.id.tv_status_bar).background(R.color.gallery_red_f5);
                aq.id(R.id.tv_title_bar).text("验收未通过");
                aq.id(R.id.la_order_price).visibility(View.VISIBLE);
                aq.id(R.id.la_kp_show).visibility(View.VISIBLE);
                if (info.serviceTaxType==3){
                    //自备票
                    if (MyApplication.getInstance().getUserInfo().platformRole==2){
                        aq.id(R.id.la_order_zbmskp).visibility(View.VISIBLE).clicked(this);
                        if (info.invoiceStatus!=null && info.invoiceStatus==1){
                            aq.id(R.id.tv_order_zbmskp).text("已开票").textColorId(R.color.text_black);
                            aq.id(R.id.tv_detail_zbmskp).text("查看详情");
                        }else{
                            aq.id(R.id.tv_order_zbmskp).text("未开票").textColorId(R.color.F02D2D);
                            if (MyApplication.getInstance().getUserInfo().platformRole==2){
                                aq.id(R.id.tv_detail_zbmskp).text("上传开票记录");
                            }
                        }
                    }
                    //完税凭证
                    aq.id(R.id.la_order_wspz).visibility(View.VISIBLE).clicked(this);
                    if (info.taxPaymentStatus==1){
                        aq.id(R.id.tv_order_wspz).text("已上传").textColorId(R.color.text_black);
                        aq.id(R.id.tv_detail_wspz).text("查看详情");
                    }else{
                        aq.id(R.id.tv_order_wspz).text("未上传").textColorId(R.color.F02D2D);
                        if (MyApplication.getInstance().getUserInfo().platformRole==2){
                            aq.id(R.id.tv_detail_wspz).text("上传完税凭证");
                        }
                    }
                }else{
                    aq.id(R.id.la_order_qyfwkp).visibility(View.VISIBLE).clicked(this);
                    if (info.invoiceStatus!=null && info.invoiceStatus==1){
                        aq.id(R.id.tv_order_qyfwkp).text("已开票").textColorId(R.color.text_black);
                        aq.id(R.id.tv_detail_qyfwkp).text("查看详情");
                    }else{
                        aq.id(R.id.tv_order_qyfwkp).text("未开票").textColorId(R.color.F02D2D);
                        if (MyApplication.getInstance().getUserInfo().platformRole==1){
                            aq.id(R.id.tv_detail_qyfwkp).text("上传开票记录");
                        }
                    }
                }

                if (MyApplication.getInstance().getUserInfo().platformRole==1){
                    aq.id(R.id.la_btn_new).visibility(View.VISIBLE);
                }else{
                    aq.id(R.id.la_order_service_price).visibility(View.GONE);
                }
                break;
            // Status 8 adds the appraisal row to the tax and invoice rows shared with statuses 4,
            // 6 and 7.
            case 8:
                ///服务完成
                aq.id(R.id.la_title_apply).background(R.color.color_main);
                aq.id(R.id.tv_status_bar).background(R.color.color_main);
                aq.id(R.id.tv_title_bar).text("服务完成");
                aq.id(R.id.la_order_price).visibility(View.VISIBLE);
                aq.id(R.id.la_kp_show).visibility(View.VISIBLE);
                if (info.serviceTaxType==3){
                    //自备票
                    if (MyApplication.getInstance().getUserInfo().platformRole==2){
                        aq.id(R.id.la_order_zbmskp).visibility(View.VISIBLE).clicked(this);
                        if (info.invoiceStatus!=null && info.invoiceStatus==1){
                            aq.id(R.id.tv_order_zbmskp).text("已开票").textColorId(R.color.text_black);
                            aq.id(R.id.tv_detail_zbmskp).text("查看详情");
                        }else{
                            aq.id(R.id.tv_order_zbmskp).text("未开票").textColorId(R.color.F02D2D);
                            if (MyApplication.getInstance().getUserInfo().platformRole==2){
                                aq.id(R.id.tv_detail_zbmskp).text("上传开票记录");
                            }
                        }
                    }
                    //完税凭证
                    aq.id(R.id.la_order_wspz).visibility(View.VISIBLE).clicked(this);
                    if (info.taxPaymentStatus==1){
                        aq.id(R.id.tv_order_wspz).text("已上传").textColorId(R.color.text_black);
                        aq.id(R.id.tv_detail_wspz).text("查看详情");
                    }else{
                        aq.id(R.id.tv_order_wspz).text("未上传").textColorId(R.color.F02D2D);
                        if (MyApplication.getInstance().getUserInfo().platformRole==2){
                            aq.id(R.id.tv_detail_wspz).text("上传完税凭证");
                        }
                    }
                }else{
                    aq.id(R.id.la_order_qyfwkp).visibility(View.VISIBLE).clicked(this);
                    if (info.invoiceStatus!=null && info.invoiceStatus==1){
                        aq.id(R.id.tv_order_qyfwkp).text("已开票").textColorId(R.color.text_black);
                        aq.id(R.id.tv_detail_qyfwkp).text("查看详情");
                    }else{
                        aq.id(R.id.tv_order_qyfwkp).text("未开票").textColorId(R.color.F02D2D);
                        if (MyApplication.getInstance().getUserInfo().platformRole==1){
                            aq.id(R.id.tv_detail_qyfwkp).text("上传开票记录");
                        }
                    }
                }

                if(MyApplication.getInstance().getUserInfo().platformRole!=1){
                    aq.id(R.id.la_order_service_price).visibility(View.GONE);
                }
                aq.id(R.id.la_pj_show).visibility(View.VISIBLE);
                // appraiseStatus 0 means not appraised. Role 2 gets a call to action and a click
                // that opens AppraiseActivity with request code 500. A RESULT_OK from it makes
                // onActivityResult reload the order. Other roles get an empty label, and no
                // listener is attached in this branch.
                if (info.appraiseStatus==0){
                    aq.id(R.id.tv_state_pj).text("未评价").textColorId(R.color.F72C2C);
                    aq.id(R.id.tv_detail_pj).text(MyApplication.getInstance().getUserInfo().platformRole==2? "去评价" : "");
                    if (MyApplication.getInstance().getUserInfo().platformRole==2){
                        // The lambda reads info.orderId when tapped, so it uses whichever order is
                        // loaded at that time.
                        aq.id(R.id.la_pj_show).clicked(v-> {
                                IntentManager.getInstance().setIntentTo(mContext, AppraiseActivity.class,
                                        OrderDetailActivity2.this.info.orderId,500);
                            });
                    }
                    // The arrow follows the appraisal row. It is visible only for role 2 while
                    // unappraised, and visible for every role once appraised.
                    aq.id(R.id.iv_arrow).visibility(MyApplication.getInstance().getUserInfo().platformRole==2? View.VISIBLE: View.GONE);
                }else{
                    aq.id(R.id.tv_state_pj).text("已评价").textColorId(R.color.text_black);
                    aq.id(R.id.tv_detail_pj).text("评价记录");
                    // Once the order is appraised, any role can open the appraisal record for this
                    // order.
                    aq.id(R.id.la_pj_show).clicked(v-> IntentManager.getInstance().setIntentTo(mContext,
                            AppraiseShowActivity.class, OrderDetailActivity2.this.info.orderId));
                    aq.id(R.id.iv_arrow).visibility(View.VISIBLE);
                }
                break;
            // A cancelled order shows the price row. The service-price row stays only for role 1.
            case 9:
                //已取消
                aq.id(R.id.la_title_apply).background(R.color.color_main);
                aq.id(R.id.tv_status_bar).background(R.color.color_main);
                aq.id(R.id.tv_title_bar).text("已取消");
                aq.id(R.id.la_order_price).visibility(View.VISIBLE);
                if(MyApplication.getInstance().getUserInfo().platformRole!=1){
                    aq.id(R.id.la_order_service_price).visibility(View.GONE);
                }
                break;
            // For non-role-1 users, a draft turns the title-bar button into an edit action.
            // Setting rightMenu to 1 makes onAction call rightMenuService instead of building the
            // popup. For role 1 this branch leaves rightMenu unchanged.
            case 10:
                //草稿
                aq.id(R.id.la_title_apply).background(R.color.color_main);
                aq.id(R.id.tv_status_bar).background(R.color.color_main);
                aq.id(R.id.tv_title_bar).text("草稿");
                if(MyApplication.getInstance().getUserInfo().platformRole!=1){
                    aq.id(R.id.la_order_service_price).visibility(View.GONE);
                    setRightText("编辑");
                    rightMenu=1;
                }
                break;
        }
        // After the switch, non-role-1 users always lose the price row, whatever their status
        // branch set. Role 1 keeps the visibility the branch chose. For example, status 2 with
        // role 2 first shows the row in the switch and then hides it here.
        aq.id(R.id.la_order_price).visibility(isSeller? findViewById(R.id.la_order_price).getVisibility():View.GONE);
        // Only role 2 sees the tax-source company name, and only when it is non-empty. Otherwise
        // tv_company keeps whatever text it already had.
        if (MyApplication.getInstance().getUserInfo().platformRole==2){
            if (StringUtils.isNotEmpty(info.taxSourceCompanyName)) {
                aq.id(R.id.tv_company).text(info.taxSourceCompanyName);
            }
        }
        aq.id(R.id.tv_order_no).text(info.orderNo);
        aq.id(R.id.tv_invoice_time).text(info.invoiceTime);
        // The order amount is written twice. The price row gets the divideDecimalStrings form. The
        // money row gets the convertDecimalStrings output, which Html.fromHtml parses as markup.
        aq.id(R.id.tv_order_price).text(StringUtils.divideDecimalStrings(info.orderAmount));
        aq.id(R.id.tv_order_money).text(Html.fromHtml(StringUtils.convertDecimalStrings(info.orderAmount)));
        aq.id(R.id.tv_order_service_price).text(StringUtils.divideDecimalStrings(info.serviceCharge));
        aq.id(R.id.tv_order_date).text(info.createTime);

        ///产品
        aq.id(R.id.tv_order_product).text(info.productName);
        ///对方名称
        aq.id(R.id.tv_order_other).text(MyApplication.getInstance().getUserInfo().platformRole==1?
                info.requirementShopName : info.serviceShopName);

        // This checks the application-wide taxesType, not the order's serviceTaxType used in the
        // status switch. Role 1 with taxesType 3 has both the invoice-type row and the
        // tax-requirement row hidden. Every other case shows both.
        if (MyApplication.getInstance().getUserInfo().platformRole==1
                && MyApplication.getInstance().taxesType==3){
            ///自备票，不需要展示
            aq.id(R.id.la_order_invoice).visibility(View.GONE);
            aq.id(R.id.la_order_tax).visibility(View.GONE);
        }else{

            ///发票类型
            aq.id(R.id.la_order_invoice).visibility(View.VISIBLE);
            aq.id(R.id.la_order_tax).visibility(View.VISIBLE);
            // invoiceType 1 shows the ordinary-invoice label, and any other value, null excepted,
            // shows the special-invoice label. An empty taxServiceName shows the
            // no-special-requirement text.
            aq.id(R.id.tv_order_invoice).text(info.invoiceType==1? "普票" : "专票");
            ///特殊要求
            aq.id(R.id.et_order_tax).text(StringUtils.isEmpty(info.taxServiceName) ? "无特殊要求" : info.taxServiceName  );
        }

        //订单明细
        if (info.orderDetail==null || info.orderDetail.isEmpty()){
            // Nothing follows the category loop, so this early return only skips the per-category
            // sections.
            return;
        }
        OrderDetailInfo detail;
        // Each detail is matched against six fixed category ids. Each id owns its own set of
        // views: la_order_typeN, la_toolN, tv_typeN_1 to 3, et_typeN_price, list_add_viewN and
        // adapterN. A detail whose id matches none of the six is skipped. If two details share an
        // id, the later one replaces the earlier one's adapter in the same list.
        for (OrderDetailInfo orderDetail : info.orderDetail) {
            detail = orderDetail;
            // A detail with no items is skipped entirely. Its section keeps the visibility the
            // layout or an earlier pass gave it.
            if (detail.orderDetailItem==null || detail.orderDetailItem.isEmpty()){
                continue;
            }
            // serviceCategoryId is boxed, because getDetailById calls equals on it. Comparing it
            // with == to an int literal unboxes it, so the test compares values.
            if (detail.serviceCategoryId==100000){
                final OrderDetailInfo temp = detail;
                aq.id(R.id.la_order_type1).visibility(View.VISIBLE);
                // Tool links appear only for role 1, only while the order is in status 4 or 7, and
                // only when the detail lists tools. Only the first three tools get a link. For
                // example, a list of five shows tools 0, 1 and 2.
                if (MyApplication.getInstance().getUserInfo().platformRole==1 && (info.orderStatus==4  || info.orderStatus==7) && temp.efficiencyTools!=null && !temp.efficiencyTools.isEmpty()){
                    aq.id(R.id.la_tool1).visibility(View.VISIBLE);
                    // The handler captures temp, the final copy of this detail, and reads the
                    // tool's id when tapped. onToolClick then asks the server for that tool's
                    // link.
                    aq.id(R.id.tv_type1_1).text(temp.efficiencyTools.get(0).toolName).clicked(v->{
                        onToolClick(temp.efficiencyTools.get(0).toolId);
                    });
                    if (temp.efficiencyTools.size()>1){
                        aq.id(R.id.tv_type1_2).visibility(View.VISIBLE).text(temp.efficiencyTools.get(1).toolName).clicked(v->{
                            onToolClick(temp.efficiencyTools.get(1).toolId);
                        });
                    }
                    if (temp.efficiencyTools.size()>2){
                        aq.id(R.id.tv_type1_3).visibility(View.VISIBLE).text(temp.efficiencyTools.get(2).toolName).clicked(v->{
                            onToolClick(temp.efficiencyTools.get(2).toolId);
                        });
                    }

                }
                aq.id(R.id.et_type1_price).text(StringUtils.divideDecimalStrings(temp.price));

                listView1 = findViewById(R.id.list_add_view1);
                // A fresh layout manager is attached on every rebuild. Turning nested scrolling
                // off lets the list move with the surrounding page instead of scrolling on its
                // own.
                listView1.setLayoutManager(new LinearLayoutManager(this));
                listView1.setNestedScrollingEnabled(false);
                if (temp.orderDetailItem==null || temp.orderDetailItem.isEmpty()) {
                    listView1.setVisibility(View.GONE);
                }else{
                    // The adapter is built over detail.orderDetailItem from the current info.
                    // onActivityResult later edits these same item objects through getDetailById
                    // and then calls refreshGD to redraw them.
                    adapter1 = getQuickBaseAdapter(detail);
                    listView1.setAdapter(adapter1);
                    refreshGD(detail);
                }
            }
            // Category 200000 follows the same steps as 100000 but uses the type2 views, listView2
            // and adapter2.
            if (detail.serviceCategoryId==200000){
                final OrderDetailInfo temp = detail;
                aq.id(R.id.la_order_type2).visibility(View.VISIBLE);
                if (MyApplication.getInstance().getUserInfo().platformRole==1  && (info.orderStatus==4  || info.orderStatus==7) && temp.efficiencyTools!=null && !temp.efficiencyTools.isEmpty()){
                    aq.id(R.id.la_tool2).visibility(View.VISIBLE);
                    aq.id(R.id.tv_type2_1).text(temp.efficiencyTools.get(0).toolName).clicked(v->{
                        onToolClick(temp.efficiencyTools.get(0).toolId);
                    });
                    if (temp.efficiencyTools.size()>1){
                        aq.id(R.id.tv_type2_2).visibility(View.VISIBLE).text(temp.efficiencyTools.get(1).toolName).clicked(v->{
                            onToolClick(temp.efficiencyTools.get(1).toolId);
                        });
                    }
                    if (temp.efficiencyTools.size()>2){
                        aq.id(R.id.tv_type2_3).visibility(View.VISIBLE).text(temp.efficiencyTools.get(2).toolName).clicked(v->{
                            onToolClick(temp.efficiencyTools.get(2).toolId);
                        });
                    }

                }
                aq.id(R.id.et_type2_price).text(StringUtils.divideDecimalStrings(detail.price));
                listView2 = findViewById(R.id.list_add_view2);
                listView2.setLayoutManager(new LinearLayoutManager(this));
                listView2.setNestedScrollingEnabled(false);
                if (detail.orderDetailItem==null || detail.orderDetailItem.isEmpty()) {
                    listView2.setVisibility(View.GONE);
                }else{
                    adapter2 = getQuickBaseAdapter(detail);
                    listView2.setAdapter(adapter2);
                    refreshGD(detail);
                }
            }
            // Category 300000 follows the same steps but uses the type3 views, listView3 and
            // adapter3.
            if (detail.serviceCategoryId==300000){
                final OrderDetailInfo temp = detail;
                aq.id(R.id.la_order_type3).visibility(View.VISIBLE);
                if (MyApplication.getInstance().getUserInfo().platformRole==1 && (info.orderStatus==4  || info.orderStatus==7) && temp.efficiencyTools!=null && !temp.efficiencyTools.isEmpty()){
                    aq.id(R.id.la_tool3).visibility(View.VISIBLE);
                    aq.id(R.id.tv_type3_1).text(temp.efficiencyTools.get(0).toolName).clicked(v->{
                        onToolClick(temp.efficiencyTools.get(0).toolId);
                    });
                    if (temp.efficiencyTools.size()>1){
                        aq.id(R.id.tv_type3_2).visibility(View.VISIBLE).text(temp.efficiencyTools.get(1).toolName).clicked(v->{
                            onToolClick(temp.efficiencyTools.get(1).toolId);
                        });
                    }
                    if (temp.efficiencyTools.size()>2){
                        aq.id(R.id.tv_type3_3).visibility(View.VISIBLE).text(temp.efficiencyTools.get(2).toolName).clicked(v->{
                            onToolClick(temp.efficiencyTools.get(2).toolId);
                        });
                    }
                 }

                aq.id(R.id.et_type3_price).text(StringUtils.divideDecimalStrings(detail.price));
                listView3 = findViewById(R.id.list_add_view3);
                listView3.setLayoutManager(new LinearLayoutManager(this));
                listView3.setNestedScrollingEnabled(false);
                if (detail.orderDetailItem==null || detail.orderDetailItem.isEmpty()) {
                    listView3.setVisibility(View.GONE);
                }else{
                    adapter3 = getQuickBaseAdapter(detail);
                    listView3.setAdapter(adapter3);
                    refreshGD(detail);
                }
            }
            // Category 400000 follows the same steps but uses the type4 views, listView4 and
            // adapter4.
            if (detail.serviceCategoryId==400000){
                final OrderDetailInfo temp = detail;
                aq.id(R.id.la_order_type4).visibility(View.VISIBLE);
                if (MyApplication.getInstance().getUserInfo().platformRole==1 && (info.orderStatus==4  || info.orderStatus==7) && temp.efficiencyTools!=null && !temp.efficiencyTools.isEmpty()){
                    aq.id(R.id.la_tool4).visibility(View.VISIBLE);
                    aq.id(R.id.tv_type4_1).text(temp.efficiencyTools.get(0).toolName).clicked(v->{
                        onToolClick(temp.efficiencyTools.get(0).toolId);
                    });
                    if (temp.efficiencyTools.size()>1){
                        aq.id(R.id.tv_type4_2).visibility(View.VISIBLE).text(temp.efficiencyTools.get(1).toolName).clicked(v->{
                            onToolClick(temp.efficiencyTools.get(1).toolId);
                        });
                    }
                    if (temp.efficiencyTools.size()>2){
                        aq.id(R.id.tv_type4_3).visibility(View.VISIBLE).text(temp.efficiencyTools.get(2).toolName).clicked(v->{
                            onToolClick(temp.efficiencyTools.get(2).toolId);
                        });
                    }
                }
                aq.id(R.id.et_type4_price).text(StringUtils.divideDecimalStrings(detail.price));
                listView4 = findViewById(R.id.list_add_view4);
                listView4.setLayoutManager(new LinearLayoutManager(this));
                listView4.setNestedScrollingEnabled(false);
                if (detail.orderDetailItem==null || detail.orderDetailItem.isEmpty()) {
                    listView4.setVisibility(View.GONE);
                }else{
                    adapter4 = getQuickBaseAdapter(detail);
                    listView4.setAdapter(adapter4);
                    refreshGD(detail);
                }
            }
            // Category 500000 follows the same steps but uses the type5 views, listView5 and
            // adapter5.
            if (detail.serviceCategoryId==500000){
                final OrderDetailInfo temp = detail;
                aq.id(R.id.la_order_type5).visibility(View.VISIBLE);
                if (MyApplication.getInstance().getUserInfo().platformRole==1 && (info.orderStatus==4  || info.orderStatus==7) && temp.efficiencyTools!=null && !temp.efficiencyTools.isEmpty()){
                    aq.id(R.id.la_tool5).visibility(View.VISIBLE);
                    aq.id(R.id.tv_type5_1).text(temp.efficiencyTools.get(0).toolName).clicked(v->{
                        onToolClick(temp.efficiencyTools.get(0).toolId);
                    });
                    if (temp.efficiencyTools.size()>1){
                        aq.id(R.id.tv_type5_2).visibility(View.VISIBLE).text(temp.efficiencyTools.get(1).toolName).clicked(v->{
                            onToolClick(temp.efficiencyTools.get(1).toolId);
                        });
                    }
                    if (temp.efficiencyTools.size()>2){
                        aq.id(R.id.tv_type5_3).visibility(View.VISIBLE).text(temp.efficiencyTools.get(2).toolName).clicked(v->{
                            onToolClick(temp.efficiencyTools.get(2).toolId);
                        });
                    }
                }
                aq.id(R.id.et_type5_price).text(StringUtils.divideDecimalStrings(detail.price));
                listView5 = findViewById(R.id.list_add_view5);
                listView5.setLayoutManager(new LinearLayoutManager(this));
                listView5.setNestedScrollingEnabled(false);
                if (detail.orderDetailItem==null || detail.orderDetailItem.isEmpty()) {
                    listView5.setVisibility(View.GONE);
                }else{
                    adapter5 = getQuickBaseAdapter(detail);
                    listView5.setAdapter(adapter5);
                    refreshGD(detail);
                }
            }
            // Category 600000 follows the same steps with the type6 views. Here the conditions
            // read detail and the click handlers read temp, which are the same object.
            if (detail.serviceCategoryId==600000){
                final OrderDetailInfo temp = detail;
                aq.id(R.id.la_order_type6).visibility(View.VISIBLE);
                if (MyApplication.getInstance().getUserInfo().platformRole==1 && (info.orderStatus==4  || info.orderStatus==7) && detail.efficiencyTools!=null && !detail.efficiencyTools.isEmpty()){
                    aq.id(R.id.la_tool6).visibility(View.VISIBLE);
                    aq.id(R.id.tv_type6_1).text(detail.efficiencyTools.get(0).toolName).clicked(v->{
                        onToolClick(temp.efficiencyTools.get(0).toolId);
                    });
                    if (detail.efficiencyTools.size()>1){
                        aq.id(R.id.tv_type6_2).visibility(View.VISIBLE).text(detail.efficiencyTools.get(1).toolName).clicked(v->{
                            onToolClick(temp.efficiencyTools.get(1).toolId);
                        });
                    }
                    if (detail.efficiencyTools.size()>2){
                        aq.id(R.id.tv_type6_3).visibility(View.VISIBLE).text(detail.efficiencyTools.get(2).toolName).clicked(v->{
                            onToolClick(temp.efficiencyTools.get(2).toolId);
                        });
                    }
                }
                aq.id(R.id.et_type6_price).text(StringUtils.divideDecimalStrings(detail.price));
                listView6 = findViewById(R.id.list_add_view6);
                listView6.setLayoutManager(new LinearLayoutManager(this));
                listView6.setNestedScrollingEnabled(false);
                if (detail.orderDetailItem==null || detail.orderDetailItem.isEmpty()) {
                    listView6.setVisibility(View.GONE);
                }else{
                    adapter6 = getQuickBaseAdapter(detail);
                    listView6.setAdapter(adapter6);
                    refreshGD(detail);
                }
            }
        }
    }

    /**
     * Posts the order id and tool id to the efficiency-tool endpoint. On success the returned data
     * is taken as a URL string and opened in WebAllActivity under the online-tool title. An empty
     * URL shows a no-link message. A failed result shows the server's message, and a null response
     * shows the generic network message.
     */
    private void onToolClick(Integer id){
        showProgressDialog();
        Map<String,Object> map = new HashMap<>();
        map.put("orderId", info.orderId);
        map.put("toolId", id);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // The progress dialog is dismissed before any branch. Even when parsing yields
                // null and the callback returns silently, the dialog does not stay on screen.
                dismissProgressDialog();
                if (object != null) {
                    // This uses the URL-result parser instead of the typed one used by getData.
                    // The data field is read back as a String just below.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        String value = (String) result.getData();
                        if (StringUtils.isEmpty(value)){
                            showMsg("暂无链接");
                            return;
                        }
                        WebInfo webInfo=new WebInfo("线上效率工具",value);
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class,webInfo);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        // The request is asynchronous. The dialog shown above stays up until the callback runs.
        HttpHelper.getInstance().httpRequest(aq, Api.efficiency_tool_url, map, cb);
    }

    @Override
    public void onClick(View v) {
        // The rows registered in init can be tapped before the first response arrives. Until then
        // info is null and taps do nothing.
        if (info == null){
            return;
        }
        if (v.getId() == R.id.tv_order_agreement_detail) {
            // The agreement screen gets the order's agreementId, while ServiceProgressActivity
            // below gets the orderId.
            IntentManager.getInstance().setIntentTo(mContext, AdmitDetailActivity.class,info.agreementId);
        } else if (v.getId() == R.id.tv_mine_product) {
            IntentManager.getInstance().setIntentTo(mContext, ServiceProgressActivity.class,info.orderId);
        } else if (v.getId() == R.id.la_relation_xy) {
            // The agreement list gets tag 1, the order id and the whole order as a Serializable.
            Bundle bundle=new Bundle();
            bundle.putInt("tag",1);
            bundle.putInt("orderId",info.orderId);
            bundle.putSerializable("info",info);
            IntentManager.getInstance().setIntentTo(mContext, AgreementListActivity.class,bundle);
        } else if (v.getId() == R.id.tv_order_product) {
            Bundle bundle=new Bundle();
            // The product screen receives signupProductIds exactly as stored on the order.
            bundle.putString("ids",info.signupProductIds);
            IntentManager.getInstance().setIntentTo(mContext, ChooseProductNewShowActivity.class,bundle);
        } else if (v.getId() == R.id.la_order_qyfwkp) {
            // An invoiced order opens the invoice details for any role. An uninvoiced one lets
            // only role 1 create an invoice, using request code 500, whose OK result reloads the
            // order. Other roles' taps do nothing.
            if (info.invoiceStatus!=null && info.invoiceStatus==1){
                IntentManager.getInstance().setIntentTo(mContext, InvoiceDetailActivity.class,info.orderId);
            }else{
                if (MyApplication.getInstance().getUserInfo().platformRole==1){
                    IntentManager.getInstance().setIntentTo(mContext, InvoiceCreateActivity.class,info.orderId,500);
                }
            }
        } else if (v.getId() == R.id.la_order_zbmskp) {
            // This branch has no role check, but buildView makes la_order_zbmskp visible only for
            // role 2.
            if (info.invoiceStatus!=null && info.invoiceStatus==1){
                IntentManager.getInstance().setIntentTo(mContext, InvoiceDetailActivity.class,info.orderId);
            }else{
                IntentManager.getInstance().setIntentTo(mContext, InvoiceCreateActivity.class,info.orderId,500);
            }
        } else if (v.getId() == R.id.la_order_wspz) {
            // An uploaded tax certificate opens its details. Otherwise only role 2 can open the
            // upload screen, with request code 500.
            if (info.taxPaymentStatus==1){
                IntentManager.getInstance().setIntentTo(mContext, TaxDetailActivity.class,info.orderId);
            }else{
                if (MyApplication.getInstance().getUserInfo().platformRole==2){
                    IntentManager.getInstance().setIntentTo(mContext, TaxCreateActivity.class,info.orderId,500);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode== Activity.RESULT_OK) {
            switch (requestCode) {
                case 200: {
                    //成果物上传返回
                    Bundle bundle = data.getBundleExtra("b");
                    // getInt returns 0 for a missing key. The value is boxed here because
                    // getDetailById compares with equals.
                    Integer id = bundle.getInt("id");
                    int index = bundle.getInt("index");
                    // This local info, an OrderDetailInfo, hides the order field of the same name
                    // inside this case block.
                    OrderDetailInfo info=getDetailById(id);
                    // The returned list replaces the item's serviceResultAttachment, so the row
                    // shows the new attachment count after refreshGD.
                    info.orderDetailItem.get(index).serviceResultAttachment=(List) bundle.getSerializable("list");
                    refreshGD(info);
                    break;
                }
                case 300: {
                    //验收结果返回
                    Bundle bundle = data.getBundleExtra("b");
                    Integer id = bundle.getInt("id");
                    int index = bundle.getInt("index");
                    OrderDetailInfo info=getDetailById(id);
                    // The new acceptStatus changes only this in-memory item. The row's acceptance
                    // label changes after refreshGD, and save reads the same value when it checks
                    // for unaccepted items.
                    info.orderDetailItem.get(index).acceptStatus=bundle.getInt("acceptStatus");
                    refreshGD(info);
                    break;
                }
                case 100:
                case 400:
                case 500: {
                    // Request code 500 is used for appraisal, invoice creation and tax-certificate
                    // creation. Each of them brings the order back from the server after success.
                    getData();
                    break;
                }
            }
        }
    }

    /**
     * Returns the first detail whose serviceCategoryId equals id. With no match, get(0) on the
     * empty list throws IndexOutOfBoundsException, so callers must pass an id that came from this
     * order.
     */
    private OrderDetailInfo getDetailById(Integer id){
        return info.orderDetail.stream().filter(s -> s.serviceCategoryId.equals(id)).collect(Collectors.toList()).get(0);
    }

    /**
     * Redraws one category's list by its fixed id-to-adapter mapping, for example 300000 to
     * adapter3. notifyDataSetChanged rebinds every row. It returns early for empty item lists,
     * which are exactly the categories for which buildView created no adapter.
     */
    private void refreshGD(OrderDetailInfo detail) {
        if (detail.orderDetailItem == null || detail.orderDetailItem.isEmpty()) {
            return;
        }
        if (detail.serviceCategoryId==100000){
            adapter1.notifyDataSetChanged();
        }
        if (detail.serviceCategoryId==200000){
            adapter2.notifyDataSetChanged();
        }
        if (detail.serviceCategoryId==300000){
            adapter3.notifyDataSetChanged();
        }
        if (detail.serviceCategoryId==400000){
            adapter4.notifyDataSetChanged();
        }
        if (detail.serviceCategoryId==500000){
            adapter5.notifyDataSetChanged();
        }
        if (detail.serviceCategoryId==600000){
            adapter6.notifyDataSetChanged();
        }
    }

    /**
     * Loads the order whose id was passed in the intent extra under "int". On success the callback
     * replaces info and rebuilds the whole screen. A null parse result closes the dialog and does
     * nothing else.
     */
    private void getData() {
        showProgressDialog();
        Map<String,Object> map = new HashMap<>();
        // getIntentFrom returns an Object here, and the cast expects the extra to be an Integer.
        Integer orderId = (Integer) getIntentFrom("int");
        map.put("orderId", orderId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(OrderInfo.class,
                            StringUtils.toString(object));
                    if (result == null)
                        return;

                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // Replacing info discards the old detail and item objects. The buildView
                        // call that follows attaches new adapters over the fresh lists, so expand
                        // states stored on the old items are lost.
                        info = (OrderInfo) result.getData();
                        buildView();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_order_detail, map, cb);
    }

    /**
     * Submits the final acceptance for the order, but only when every item has been accepted. If
     * any item is unaccepted it shows one message and sends nothing. Otherwise it posts the order
     * id and records whether any item was rejected.
     */
    private void save()
    {
        String strShow="";
        // Reset on each call, so a rejection found by an earlier run does not carry over.
        acceptStatus = 0;
        // break leaves only the inner loop, so later categories are still scanned. Their first
        // unaccepted item overwrites strShow. For example, category A with item a1 unaccepted and
        // category B with b1 unaccepted yields a message about b1.
        for (OrderDetailInfo items : info.orderDetail)
        {
            if(items.orderDetailItem==null )
            {
                continue;
            }
            for (int i = 0; i < items.orderDetailItem.size(); i++)
            {
                OrderDetailItemInfo temp = items.orderDetailItem.get(i);
                // A null acceptStatus counts the same as 0: not yet accepted.
                if (temp.acceptStatus==null || temp.acceptStatus == 0)
                {
                    strShow = items.serviceCategoryName+"的"+temp.serviceItemName+"还未验收";
                    break;
                }
                // Status 2 marks a rejected item. One rejection anywhere sets acceptStatus to 1,
                // which sends the user to the failure screen after submission.
                if (temp.acceptStatus == 2)
                {
                    acceptStatus = 1;
                }
            }
        }
        // Any unaccepted item stops the submission here, before any request is made.
        if (strShow.length() > 0)
        {
            showMsg(strShow);
            return;
        }
        showProgressDialog();

        Map<String,Object> map = new HashMap<>();
        // A null orderId is sent as 0. The content field is always sent as an empty string.
        map.put("orderId",info.orderId!=null ? info.orderId : 0 );
        map.put("content","");

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class,StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // With a rejection the failure screen opens with no arguments. Otherwise
                        // the accepted screen opens with the order id. This screen closes in both
                        // cases.
                        if (acceptStatus == 1) {
                            IntentManager.getInstance().setIntentTo(mContext, OrderAcceptFailActivity.class);
                        } else {
                            IntentManager.getInstance().setIntentTo(mContext, OrderAcceptActivity.class, info.orderId);
                        }
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.order_submit_accept, map, cb);

    }

    /**
     * Builds a row adapter for one category's items. Each bind reads the info field at that
     * moment, so status-dependent rows follow the currently loaded order. The captured detail
     * supplies the category id that child screens send back in onActivityResult.
     */
    private BaseQuickAdapter<OrderDetailItemInfo, BaseViewHolder> getQuickBaseAdapter(OrderDetailInfo detail){
        return new BaseQuickAdapter<OrderDetailItemInfo, BaseViewHolder>(R.layout.item_product_show, detail.orderDetailItem){
            @Override
            protected void convert(BaseViewHolder holder, final OrderDetailItemInfo item) {
                // The bind position doubles as the "index" sent to child screens. It lines up with
                // orderDetailItem because the adapter's data is that list.
                final int position = holder.getAdapterPosition();
                // The divider is hidden on the first row. The <= 0 check also hides it if the
                // holder reports no position (-1).
                holder.setGone(R.id.tv_line,position <= 0);
                holder.setText(R.id.tv_product_name,item.serviceItemName);
                holder.setText(R.id.et_content,item.serviceResult);
                // Tapping the content or requirement text shows its full text in a titled dialog.
                // It does nothing when the text is empty.
                holder.getView(R.id.et_content).setOnClickListener(v->{
                    if(StringUtils.isNotEmpty(item.serviceResult)){
                        showTipOk("服务内容",item.serviceResult);
                    }
                });
                holder.setText(R.id.et_require,item.serviceRequirement);
                holder.getView(R.id.et_require).setOnClickListener(v->{
                    if(StringUtils.isNotEmpty(item.serviceRequirement)){
                        showTipOk("服务要求",item.serviceRequirement);
                    }
                });
                // The requirement-attachment label shows the count. For example, three files show
                // "3个附件", and an empty or null list shows the not-uploaded label.
                if (item.serviceRequirementAttachment==null || item.serviceRequirementAttachment.isEmpty()){
                    holder.setText(R.id.tv_product_file,"未上传");
                }else{
                    holder.setText(R.id.tv_product_file,item.serviceRequirementAttachment.size()+"个附件");
                }
                // The result-attachment row is hidden for statuses 1, 2, 3 and 5 and shown for 4
                // and for every status above 5. For example, status 3 hides it while 4, 7 and 10
                // show it.
                if (info.orderStatus!=4 && info.orderStatus<=5) {
                    holder.setGone(R.id.la_product_file_result,true);
                }else {
                    holder.setGone(R.id.la_product_file_result,false);
                    if (item.serviceResultAttachment==null || item.serviceResultAttachment.isEmpty()){
                        holder.setText(R.id.tv_product_file_result,"未上传");
                    }else{
                        holder.setText(R.id.tv_product_file_result,item.serviceResultAttachment.size()+"个附件");
                    }
                }

                // The acceptance row appears only for statuses 6, 7 and 8, except that role 1 does
                // not see it while the order awaits acceptance (status 6). The switch then maps
                // acceptStatus 0, 1, 2 and 4 to a label and colour.
                if (info.orderStatus>5 && info.orderStatus<9 ) {
                    holder.setGone(R.id.la_product_check,false);
                    if (MyApplication.getInstance().getUserInfo().platformRole==1
                            && info.orderStatus==6) {
                        holder.setGone(R.id.la_product_check, true);
                    }
                    // A null item.acceptStatus is treated like 0.
                    switch (item.acceptStatus == null ? 0 : item.acceptStatus) {
                        case 0:
                            holder.setText(R.id.tv_product_check,"待验收");
                            ((TextView)holder.getView(R.id.tv_product_check)).setTextColor(getResources().getColor(R.color.text_gray9));
                            break;
                        case 1:
                            holder.setText(R.id.tv_product_check,"验收通过");
                            ((TextView)holder.getView(R.id.tv_product_check)).setTextColor(getResources().getColor(R.color.color_main_new));
                            break;
                        case 2:
                            holder.setText(R.id.tv_product_check,"验收不通过");
                            ((TextView)holder.getView(R.id.tv_product_check)).setTextColor(getResources().getColor(R.color.gallery_red_f5));
                            break;
                        case 4:
                            holder.setText(R.id.tv_product_check,"取消");
                            ((TextView)holder.getView(R.id.tv_product_check)).setTextColor(getResources().getColor(R.color.text_gray9));
                            break;
                    }
                }else{
                    holder.setGone(R.id.la_product_check,true);
                }

                // Requirement attachments open in the download screen, or a toast appears when
                // there are none.
                holder.getView(R.id.la_product_file).setOnClickListener(v->{
                    if (item.serviceRequirementAttachment==null || item.serviceRequirementAttachment.isEmpty()){
                        showMsg("未上传附件");
                    }else{
                        IntentManager.getInstance().setIntentTo(mContext, FileDownloadActivity.class , item.serviceRequirementAttachment);
                    }
                });
                // The row is view-only when the user is role 2, the item is accepted, or the order
                // is in status 6, 8 or 9. In any other case it opens the upload screen with
                // request code 200, passing the category id, row index and current attachments.
                // onActivityResult writes the returned list back into this item.
                holder.getView(R.id.la_product_file_result).setOnClickListener(v->{
                    if (MyApplication.getInstance().getUserInfo().platformRole==2  ||
                            item.acceptStatus==1 || info.orderStatus==6 || info.orderStatus==8 || info.orderStatus==9 ){
                        //查看已上传的成果物
                        if (item.serviceResultAttachment==null || item.serviceResultAttachment.isEmpty()){
                            showMsg("未上传附件");
                        }else{
                            IntentManager.getInstance().setIntentTo(mContext, FileDownloadActivity.class , item.serviceResultAttachment);
                        }
                    }else {
                        Bundle bundle=new Bundle();
                        bundle.putInt("id",detail.serviceCategoryId);
                        bundle.putInt("index",position);
                        bundle.putSerializable("list",(Serializable)item.serviceResultAttachment);
                        IntentManager.getInstance().setIntentTo(mContext,FileAchievementActivity.class,bundle,200);
                    }
                });
                // Role 1 always opens the acceptance record. Other roles open the acceptance
                // screen with request code 300 while the order is in status 6, and the record at
                // any other status. Code 300 returns the new acceptStatus that onActivityResult
                // stores on this item.
                holder.getView(R.id.la_product_check).setOnClickListener(v->{
                    Bundle bundle=new Bundle();
                    if (MyApplication.getInstance().getUserInfo().platformRole==1){
                        //查看验收记录
                        bundle.putInt("orderId",info.orderId);
                        bundle.putInt("orderDetailItemId",item.orderDetailItemId);
                        IntentManager.getInstance().setIntentTo(mContext,OrderCheckRecordActivity.class,bundle);
                    }else {
                        if (info.orderStatus==6) {
                            //如果待验收 跳转验收页面
                            bundle.putInt("id", detail.serviceCategoryId);
                            bundle.putInt("orderId",info.orderId);
                            bundle.putInt("orderDetailItemId",item.orderDetailItemId);
                            bundle.putInt("index", position);
                            IntentManager.getInstance().setIntentTo(mContext, OrderCheckActivity.class, bundle, 300);
                        }else{
                            bundle.putInt("orderId",info.orderId);
                            bundle.putInt("orderDetailItemId",item.orderDetailItemId);
                            IntentManager.getInstance().setIntentTo(mContext,OrderCheckRecordActivity.class,bundle);
                        }
                    }
                });

                // The expand flag lives on the item object, so it survives rebinds and refreshGD.
                // A reload replaces the items and their flags.
                if (item.isVisibility){
                    holder.setGone(R.id.la_content,false);
                    holder.setText(R.id.tv_visibility,"收起");
                    ((ImageView )holder.getView(R.id.img_visibility)).setImageResource(R.mipmap.ic_arrow_up1);
                }else{
                    holder.setGone(R.id.la_content,true);
                    holder.setText(R.id.tv_visibility,"展开");
                    ((ImageView )holder.getView(R.id.img_visibility)).setImageResource(R.mipmap.ic_arrow_down1);
                    if (info.orderStatus>5 && info.orderStatus<9 && MyApplication.getInstance().getUserInfo().platformRole==1) {
                        if (info.orderStatus==6) {
                        }
                    }
                }
                // Tapping the toggle flips the item's flag and redraws the whole category list
                // through refreshGD, which rebinds this row in its new state.
                holder.getView(R.id.la_visibility).setOnClickListener(v->{
                    item.isVisibility=!item.isVisibility;
                    refreshGD(detail);
                });
            }
        };
    }

    /**
     * Builds a text-list adapter whose rows show a title and, when tapped, call onRelationClick
     * with that row's id.
     */
    private BaseListAdapter<RelationToolInfo> buildRelationAdapter(List<RelationToolInfo> list){
        return new BaseListAdapter<RelationToolInfo>(mContext,list, R.layout.list_text3) {
            @Override
            public void getView(com.ralvador.app.pairing.old.base.BaseViewHolder holder, final int position, List<RelationToolInfo> items, final RelationToolInfo it) {

                final TextView tv_content=(TextView)holder.getView(R.id.tv);
                tv_content.setMaxLines(10);
                // The pre-draw listener removes itself before anything else, so it runs once per
                // registration. Each time getView runs it adds a new one.
                tv_content.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {

                            @Override
                            public boolean onPreDraw() {
                                tv_content.getViewTreeObserver().removeOnPreDrawListener(this);
                                // Sets the line count to the one the laid-out text actually
                                // produced. A title that wraps to three lines gets exactly three.
                                // Returning true lets this frame draw.
                                tv_content.setLines(tv_content.getLineCount());
                                return true;
                            }
                        });
                holder.setText(R.id.tv, it.title);
                tv_content.setOnClickListener(v->{
                    onRelationClick(it.id);
                });
            }
        };
    }

    /**
     * Works like onToolClick, but sends the relation's id as projectId to the relation-tool
     * endpoint. A returned URL opens in WebAllActivity under the related-questionnaire title.
     */
    private void onRelationClick(Integer id){
        showProgressDialog();
        Map<String,Object> map = new HashMap<>();
        map.put("orderId", info.orderId);
        map.put("projectId", id);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    // Uses the URL-result parser, and the data field is cast to a String below.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(object));
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        String value = (String) result.getData();
                        if (StringUtils.isEmpty(value)){
                            showMsg("暂无链接");
                            return;
                        }
                        WebInfo webInfo=new WebInfo("关联问卷",value);
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class,webInfo);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.get_relation_tool_url, map, cb);
    }

    /**
     * Computes the text height from the view's layout. getLineTop(lineCount) is the bottom of the
     * last line, and the compound top and bottom padding are added to it. For example, three lines
     * of 20 px with 8 px padding on each side give 60 + 16 = 76. The view must already be laid
     * out, or getLayout() returns null.
     */
    private int getTextViewHeight(TextView textView) {
        Layout layout = textView.getLayout();
        int desired = layout.getLineTop(textView.getLineCount());
        int padding = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
        return desired + padding;
    }

    /**
     * Posts the order id to the cancel endpoint. On success it shows a confirmation toast and
     * closes the screen. showTip's confirm button is what starts it.
     */
    private void buildCancel(){
        showProgressDialog();

        Map<String,Object> map = new HashMap<>();
        map.put("orderId",info.orderId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    // Void.class is passed as the target type, and the success branch never reads
                    // the data.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class,
                            StringUtils.toString(object));
                    if (result == null)
                        return;

                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        showMsg("操作成功");
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.order_cancel, map, cb);
    }

    /**
     * 带标题的内容提示弹窗
     */
    public void showTipOk(String title, String content) {
        // The dialog is shown before it is resized. The window attributes are changed afterwards,
        // which the window applies when setAttributes is called.
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout_ok, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is 70% of the window width using integer maths. For example, 1080 px gives
        // 1080*7/10 = 756. Multiplying first matters, since 7/10 alone would be 0.
        params.width = DensityUtil.getWindowWidth(this)*7/10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//透明背景

        // The view is the dialog's content, so its child views can still be found after the dialog
        // is shown.
        TextView tv_msg= (TextView) view.findViewById(R.id.tv_msg);
        TextView tv_title= (TextView) view.findViewById(R.id.tv_title);
        TextView btn_commit= (TextView) view.findViewById(R.id.btn_commit);
        tv_title.setText(title);
        tv_msg.setText(content);
        // The only button just closes the dialog. No action follows.
        btn_commit.setOnClickListener(v->dialog.dismiss());
    }

    /**
     * 订单变更未确认提示
     */
    public void showTipOk() {
        // Same dialog as the titled showTipOk, but it sets a fixed message and leaves the layout's
        // own title text untouched.
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout_ok, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this)*7/10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//透明背景

        TextView tv_msg= (TextView) view.findViewById(R.id.tv_msg);
        TextView btn_commit= (TextView) view.findViewById(R.id.btn_commit);
        tv_msg.setText("服务商未确认订单变更，\n无法提交最终验收结果！");
        btn_commit.setOnClickListener(v->dialog.dismiss());
    }


    /**
     * Uses the same OK-dialog layout, but renames the button. Tapping it closes the dialog, opens
     * ContractSignActivity and finishes this screen.
     */
    public void showSignOk() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout_ok, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this)*7/10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//透明背景

        TextView tv_msg= (TextView) view.findViewById(R.id.tv_msg);
        TextView tv_title= (TextView) view.findViewById(R.id.tv_title);
        TextView btn_commit= (TextView) view.findViewById(R.id.btn_commit);
        tv_msg.setText("您还没有完成个人入驻签约，无法接单？");
        btn_commit.setText("立即签约");
        btn_commit.setOnClickListener(v->{
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ContractSignActivity.class);
            finish();
        });
    }

    /**
     * This confirmation uses tip_layout, which has both confirm and cancel buttons. Confirm closes
     * the dialog and then calls buildCancel. Cancel only closes the dialog.
     */
    public void showTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();

        //根据自己需求，设置好布局的高度宽度
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Same 70% width as the other dialogs. For example, 720 px gives 504.
        params.width = DensityUtil.getWindowWidth(this) * 7/10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//透明背景

        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        TextView btn_commit = (TextView) view.findViewById(R.id.btn_commit);
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        tv_msg.setText("您确定删除订单吗？");
        //操作按钮
        btn_commit.setOnClickListener(v -> {
            dialog.dismiss();
            //删除订单
            buildCancel();
        });
        // Dismissing only closes the dialog, so the order is untouched and rightMenu stays 3.
        btn_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

}
