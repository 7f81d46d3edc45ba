/*
 * Builds an order detail screen: it binds the layout's rows, attaches a scroll behavior to the
 * avatar that asks the visible tab page for its scroll view, and styles the tab strip. After the
 * base initViews(), a subclass calls initViews(int) to choose which sections are shown and
 * editable for a given type. It then calls setUpViews(OrderEntity) to fill every row from the
 * order; that method rebuilds the tab pages through initTabs only when the order's shop-changed
 * flag is null or true. The fields type, mInfo, fragments and pageIndicatorAdapter are shared
 * between these steps and the listeners they register. onStart and onStop start and stop the
 * message marquee.
 */
package com.ralvador.app.pairing.newest.order.v160;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.ResultActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.OrderDetailInfo;
import com.ralvador.app.pairing.old.bean.OrderDetailItemInfo;
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.bean.VTInfo;
import com.ralvador.app.pairing.old.delegate.OrderDelegate;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.HorizontalItemView;
import com.ralvador.app.pairing.old.view.PageIndicatorAdapter;
import com.ralvador.app.pairing.old.view.activity.UserScrollViewBehavior;
import com.garleria.base.http.fragment.BaseFragment;
import com.garleria.base.utils.DisplayUtil;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.DrawableBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.sunfusheng.marqueeview.MarqueeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses implement initChildViews and are expected to set type through initViews(int) before
 * setUpViews, because setUpViews and initTabs both read type.
 */
public abstract class BaseOrderDetailFragment160 extends BaseFragment {
    private static final String TAG = "BaseOrderDetailFragment";
    @BindView(R.id.item_service)
    HorizontalItemView itemService;
    @BindView(R.id.tab_home)
    ScrollIndicatorView tabHome;
    @BindView(R.id.vp_home)
    ViewPager vpHome;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.scroll_view_parent)
    NestedScrollView scrollViewParent;
    @BindView(R.id.view_tab_bg)
    View viewTabBg;
    @BindView(R.id.ll_tab_container)
    LinearLayoutCompat llTabContainer;
    @BindView(R.id.item_order_no)
    HorizontalItemView itemOrderNo;
    @BindView(R.id.item_create_time)
    HorizontalItemView itemCreateTime;
    @BindView(R.id.ll_empty)
    LinearLayoutCompat llEmpty;
    @BindView(R.id.fl_container)
    FrameLayout flContainer;
    @BindView(R.id.item_order_change_record)
    HorizontalItemView itemOrderChangeRecord;
    @BindView(R.id.ll_base_info)
    LinearLayoutCompat llBaseInfo;
    @BindView(R.id.item_protocol)
    HorizontalItemView itemProtocol;
    @BindView(R.id.item_product)
    HorizontalItemView itemProduct;
    @BindView(R.id.item_ticket_month)
    HorizontalItemView itemTicketMonth;
    @BindView(R.id.item_ticket_status)
    HorizontalItemView itemTicketStatus;
    @BindView(R.id.ll_shui_service)
    LinearLayoutCompat llShuiService;
    @BindView(R.id.tv_shui_service_title)
    TextView tvShuiServiceTitle;
    @BindView(R.id.et_shui_service_content)
    EditText etShuiServiceContent;
    @BindView(R.id.iv_shui_service_arrow)
    ImageView ivShuiServiceArrow;
    @BindView(R.id.ll_status_info)
    LinearLayoutCompat llStatusInfo;
    @BindView(R.id.item_company_service_ticket)
    HorizontalItemView itemCompanyServiceTicket;
    @BindView(R.id.item_shui_pz)
    HorizontalItemView itemShuiPz;
    @BindView(R.id.item_order_amount)
    HorizontalItemView itemOrderAmount;
    @BindView(R.id.item_pay_status)
    HorizontalItemView itemPayStatus;
    @BindView(R.id.item_pay_type)
    HorizontalItemView itemPayType;
    @BindView(R.id.item_comments_status)
    HorizontalItemView itemCommentsStatus;
    @BindView(R.id.item_cancel_acceptance)
    HorizontalItemView itemCancelAcceptance;
    @BindView(R.id.item_cancel_order)
    HorizontalItemView itemCancelOrder;
    @BindView(R.id.item_update_time)
    HorizontalItemView itemUpdateTime;
    @BindView(R.id.item_zhunru_detail)
    HorizontalItemView itemZhunruDetail;
    @BindView(R.id.item_shoukuan_account)
    HorizontalItemView itemShoukuanAccount;
    @BindView(R.id.ll_create_bottom)
    LinearLayoutCompat llCreateBottom;
    @BindView(R.id.ll_create)
    LinearLayoutCompat llCreate;
    @BindView(R.id.ll_order_message)
    LinearLayoutCompat llOrderMessage;
    @BindView(R.id.marqueeView)
    MarqueeView marqueeView;
    @BindView(R.id.ll_service_info)
    LinearLayoutCompat llServiceInfo;
    @BindView(R.id.ll_container)
    LinearLayoutCompat llContainer;
    @BindView(R.id.ll_change_order)
    LinearLayoutCompat llChangeOrder;
    @BindView(R.id.et_qy_range)
    EditText etQyRange;
    @BindView(R.id.tv_qy_max)
    TextView tvQyMax;
    @BindView(R.id.tv_total_price)
    TextView tvTotalPrice;
    @BindView(R.id.tv_submit_change)
    TextView tvSubmitChange;
    /**
     * Passed to every tab page built in initTabs; this class never assigns it, so it stays 0
     * unless set elsewhere.
     */
    protected int orderId;
    /**
     * Set by initViews(int) and read again by setUpViews and initTabs; each tab page also receives
     * it when created.
     */
    protected int type;
    /**
     * Created at the end of initTabs; the pages' item-count callbacks rename tabs through it.
     */
    private PageIndicatorAdapter pageIndicatorAdapter;
    protected OrderDelegate orderDelegate;
    /**
     * Rebuilt on every setUpViews call; the marquee click listener looks entries up in it by
     * position.
     */
    private List<String> messages;
    /**
     * Handed to each page only when initTabs creates it, so assigning it after the tabs are built
     * does not reach existing pages.
     */
    protected OrderProductFragment160.OnItemPriceChanged onItemPriceChanged;

    @Override
    protected void initViews() {
        // The delegate receives the query helper and the activity before setUpViews uses it to map
        // statuses and build the button container.
        orderDelegate = new OrderDelegate();
        orderDelegate.bindAQuery(aq);
        orderDelegate.setActivity(getActivity());
        // enumsList stays null when the application has not loaded its enum info yet.
        if (MyApplication.getInstance().enumsInfo != null) {
            enumsList = MyApplication.getInstance().enumsInfo.taxableServiceName;
        }
        // The cast requires the avatar's parent to be a CoordinatorLayout; any other parent makes
        // this throw ClassCastException.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ivAvatar.getLayoutParams();
        UserScrollViewBehavior behavior = new UserScrollViewBehavior();
        layoutParams.setBehavior(behavior);
        //设置当前滚动的View
        behavior.setCurrentViewCallBack(new UserScrollViewBehavior.CurrentViewCallBack() {
            @Override
            public NestedScrollView getCurrentView() {
                // fragments is null or empty until initTabs builds at least one tab, so the scroll
                // behavior can ask before any data has loaded.
                if (fragments == null || fragments.isEmpty()) {
                    return null;
                }
                // The pager index matches the list index because the adapter is built from this
                // same fragments list in initTabs.
                OrderProductFragment160 currentFragment = (OrderProductFragment160) fragments.get(vpHome.getCurrentItem());
                return currentFragment.getCurrentView();
            }
        });
        behavior.setParentScrollView(scrollViewParent);
        behavior.setViewTabBg(viewTabBg);
        // Posting defers the sizing until after layout, when the title bar has a measured height;
        // read earlier, getHeight would return 0.
        llTabContainer.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams1 = llTabContainer.getLayoutParams();
                final int navigationBarHeight = DisplayUtil.isShowNav(getActivity()) ? DisplayUtil.getNavigationBarHeight(getContext()) : 0;
                final int screenHeight = DisplayUtil.getScreenRealHeight(getContext());
                final int barHeight = mLlTittleBar.getHeight();
                final int dp48 = DisplayUtil.dip2px(getContext(), 48);
                final int dp60 = DisplayUtil.dip2px(getContext(), 60);
                // Container height is real screen height minus title bar minus 60dp, e.g. 2340 −
                // 150 − 180 = 2010 px at 3x density; navigationBarHeight and dp48 only feed the
                // log line.
                final int height = screenHeight - barHeight - dp60;
                layoutParams1.height = height;
                llTabContainer.requestLayout();
                Log.e("layoutdebug", "navigationHeight:" + navigationBarHeight + ", screenRealHeight:" + screenHeight + ", height:" + barHeight + ", bottom:" + dp60 + ", dp48:" + dp48);
            }
        });
        setUpColorBar();
        // Subclass hook, called last so every bound view and the tab styling are ready.
        initChildViews();

    }


    /**
     * One page per shown tab, in the same order as the tab titles; null until initTabs first
     * builds tabs.
     */
    protected List<Fragment> fragments;
    protected List<VTInfo> enumsList;

    /**
     * setEditAble walks the whole tree first, so the explicit arrow and star calls after it
     * override its result for those rows.
     */
    protected void initViews(int type) {
        // Rows are editable for every type except 1.
        setEditAble(type != 1, getContentView());
        this.type = type;
        llBaseInfo.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        llStatusInfo.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        itemUpdateTime.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        itemOrderAmount.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        itemShoukuanAccount.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        itemTicketMonth.setStarVisible(type != 1);
        itemTicketMonth.setArrowVisible(type != 1);
        // Placeholder shown in the grey hint color until setUpViews supplies a value.
        itemTicketMonth.setStatus("请选择", Color.parseColor("#C2C2C2"));
        itemTicketStatus.setStarVisible(type != 1);
        itemTicketStatus.setArrowVisible(type != 1);
        itemTicketStatus.setStatus("请选择", Color.parseColor("#C2C2C2"));

        // INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not shift
        // between types.
        ivShuiServiceArrow.setVisibility(type != 1 ? View.VISIBLE : View.INVISIBLE);
        etShuiServiceContent.setEnabled(type != 1);
        tvShuiServiceTitle.setTextColor(Color.parseColor(type == 1 ? "#C2C2C2" : "#333333"));

        itemService.setStarVisible(type != 1);
        itemService.setStatus("请选择", Color.parseColor("#C2C2C2"));
        // Forces the arrow back on even for type 1, where setEditAble hid it.
        itemService.setArrowVisible(true);

        itemProduct.setStatus("请选择", Color.parseColor("#C2C2C2"));
        itemProduct.setArrowVisible(true);

        itemZhunruDetail.setArrowVisible(true);
        itemOrderNo.setArrowVisible(false);
        itemCreateTime.setArrowVisible(false);

        // Type 1 swaps the empty view for the button container and hides the create bar; every
        // other type does the reverse.
        llEmpty.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        flContainer.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        llCreateBottom.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        // Type 4 hides the create bar and shows the submit-change button and the change-order
        // section instead.
        llCreate.setVisibility(type == 4 ? View.GONE : View.VISIBLE);
        tvSubmitChange.setVisibility(type == 4 ? View.VISIBLE : View.GONE);
        llOrderMessage.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        llChangeOrder.setVisibility(type == 4 ? View.VISIBLE : View.GONE);

        // Each call to this method adds another watcher to the field rather than replacing one.
        etQyRange.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String str = s.toString();
                // The counter only reports length, e.g. 35 characters shows "35/200"; no limit is
                // applied here.
                tvQyMax.setText(str.length() + "/200");
                // Text typed before setUpViews has set mInfo is not stored on the order.
                if (mInfo != null) {
                    mInfo.setChangeComments(str);
                }
            }
        });
    }

    /**
     * Recursive walk: a HorizontalItemView is treated as a leaf, so its own children are never
     * visited; other ViewGroups recurse, and plain views are left unchanged.
     */
    private void setEditAble(boolean editAble, View contentView) {
        if (contentView instanceof HorizontalItemView) {
            HorizontalItemView horizontalItemView = (HorizontalItemView) contentView;
            // Non-editable rows get a grey title and no arrow.
            horizontalItemView.setTitleColor(Color.parseColor(editAble ? "#333333" : "#999999"));
            horizontalItemView.setArrowVisible(editAble);
        } else if (contentView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) contentView).getChildCount(); i++) {
                View childAt = ((ViewGroup) contentView).getChildAt(i);
                setEditAble(editAble, childAt);
            }
        }
    }

    /**
     * The order last passed to setUpViews; the comment watcher writes into it and tab pages read
     * it when they finish initializing.
     */
    protected OrderEntity mInfo;

    protected void setUpViews(OrderEntity info) {
        mInfo = info;
        // A null flag counts as changed, so the first call always builds tabs; clearing it on the
        // passed entity makes later calls with the same object skip the rebuild.
        if (info.getShopChanged() == null || info.getShopChanged()) {
            initTabs(orderId, info.getOrderDetail());
            info.setShopChanged(false);
        }

        int orderStatus = info.getOrderStatus();
        int changeReviewStatus = info.getChangeReviewStatus();
        // The title changes only for type 1 and only when the delegate maps the status to a theme.
        OrderDelegate.ServiceOrderTheme themeStatus = orderDelegate.getServiceOrderStatus(info.getOrderStatus());
        if (themeStatus != null) {
            if (type == 1)
                setTitle(themeStatus.status);
        }

        // The contract count is compared as text; a null count is not equal to "0", so it takes
        // the linked branch.
        boolean isGuan = TextUtils.equals(info.getContractNum(), "0");
        itemProtocol.setStatus(isGuan ? "未关联" : ("已关联" + info.getContractNum() + "份"), Color.parseColor(isGuan ? "#F53030" : "#38A135"));
        itemProtocol.setArrowVisible(true);
        // With no invoice month and type 1, the row keeps whatever status it already shows.
        if (!TextUtils.isEmpty(info.getInvoiceTime())) {
            itemTicketMonth.setStatus(info.getInvoiceTime(), Color.parseColor("#333333"));
        } else if (type != 1) {
            itemTicketMonth.setStatus("请选择", Color.parseColor("#C2C2C2"));
        }

        boolean isPlatform = MyApplication.getInstance().getUserInfo().platformRole == 1;
        // The package case needs a platform user and the application's taxesType of 3; it hides
        // the ticket type and tax service rows.
        boolean isPackage = isPlatform && MyApplication.getInstance().taxesType == 3;
        itemTicketStatus.setVisibility(isPackage ? View.GONE : View.VISIBLE);
        llShuiService.setVisibility(isPackage ? View.GONE : View.VISIBLE);
        // Both shop names must be present; platform users see the requirement shop, others the
        // service shop.
        if (!TextUtils.isEmpty(info.getRequirementShopName()) && !TextUtils.isEmpty(info.getServiceShopName()))
            itemService.setStatus(isPlatform ? info.getRequirementShopName() : info.getServiceShopName(), Color.parseColor("#333333"));
        else {
            itemService.setStatus("请选择", Color.parseColor("#C2C2C2"));
        }

        if (!TextUtils.isEmpty(info.getProductName())) {
            itemProduct.setStatus(info.getProductName(), Color.parseColor("#333333"));
            // The arrow is hidden when the product name equals that fixed literal, so that product
            // cannot be changed from this row.
            if (TextUtils.equals("通用产品名", info.getProductName())) itemProduct.setArrowVisible(false);
        } else if (TextUtils.equals("通用产品名", info.getProductName())) {
            itemProduct.setArrowVisible(false);
        } else if (type != 1) {
            itemProduct.setStatus("请选择", Color.parseColor("#C2C2C2"));
        }

        // Invoice type 0 means nothing chosen; 1 selects one label and any other nonzero value the
        // other.
        if (info.getInvoiceType() != 0) {
            itemTicketStatus.setStatus(info.getInvoiceType() == 1 ? "增值税普通发票" : "增值税专用发票", Color.parseColor("#333333"));
        } else if (type != 1) {
            itemTicketStatus.setStatus("请选择", Color.parseColor("#C2C2C2"));
        }

        if (type == 1) {
            // Type 1 shows a fallback text when no tax service is set; other types clear the field
            // so the user can type one.
            etShuiServiceContent.setText(StringUtils.isEmpty(info.getTaxServiceName())? "无特殊要求":info.getTaxServiceName());
        } else {
            if (!TextUtils.isEmpty(info.getTaxServiceName())) {
                etShuiServiceContent.setText(info.getTaxServiceName());
            } else {
                etShuiServiceContent.setText("");
            }
        }
        // An agreement id of 0 hides the detail row.
        itemZhunruDetail.setVisibility(info.getAgreementId() == 0 ? View.GONE : View.VISIBLE);

        boolean isPackageMode = info.getServiceTaxType() == 3;
        boolean isSend = info.getInvoiceStatus() == 1;
        String sendStatus;
        // Platform users see the upload prompt only outside package mode, and other users see it
        // only in package mode.
        if (isPlatform) {
            sendStatus = isPackageMode ? "未开票" : "未开票，去上传";
        } else {
            sendStatus = isPackageMode ? "未开票，去上传" : "未开票";
        }
        itemCompanyServiceTicket.setStatus(isSend ? "已开票" : sendStatus, Color.parseColor(isSend ? "#000000" : "#F02D2D"));
        // Visibility is decided twice: first shown for order status 4 or higher, then hidden for
        // platform users in package mode, otherwise keeping the first result. E.g. status 5,
        // platform, package mode gives GONE.
        itemCompanyServiceTicket.setVisibility(orderStatus >= 4 ? View.VISIBLE : View.GONE);
        itemCompanyServiceTicket.setTitle(isPackageMode ? "众包模式开票" : "企业服务开票");
        itemCompanyServiceTicket.setVisibility(isPlatform && isPackageMode ? View.GONE : itemCompanyServiceTicket.getVisibility());

        // The arrow is tied to the prompt text itself, so it appears exactly when the upload
        // prompt is shown.
        itemCompanyServiceTicket.setArrowVisible(TextUtils.equals(sendStatus, "未开票，去上传"));

        boolean isChange = info.getTaxPaymentStatus() == 1;
        // Tax payment row: status text depends on upload state and role; it shows only at order
        // status 4 or higher in package mode, and its arrow follows the role alone.
        itemShuiPz.setStatus(isChange ? "已上传" : isPlatform ? "未上传" : "未上传，去上传", Color.parseColor(isChange ? "#000000" : "#F02D2D"));
        itemShuiPz.setVisibility(orderStatus >= 4 && isPackageMode ? View.VISIBLE : View.GONE);
        itemShuiPz.setArrowVisible(!isPlatform);

        // The amount string is formatted first and then parsed as HTML, so any markup it yields is
        // rendered.
        itemOrderAmount.setStatus(Html.fromHtml(StringUtils.convertDecimalStrings(info.getOrderAmount())), Color.parseColor("#333333"));

        // The returned theme is used without a null check, so the delegate must return one for
        // every payment status.
        OrderDelegate.ServiceOrderTheme orderTheme = orderDelegate.getPayStatusTheme((info.getPaymentStatus()));
        itemPayStatus.setStatus(orderTheme.status, orderTheme.Color);
        // The status is still set when the channel name is empty; only the row's visibility
        // changes.
        itemPayType.setVisibility(TextUtils.isEmpty(info.getTradeChannelName()) ? View.GONE : View.VISIBLE);
        itemPayType.setStatus(info.getTradeChannelName(), Color.parseColor("#999999"));
        boolean isPingjia = info.getAppraiseStatus() == 1;
        itemCommentsStatus.setStatus(isPingjia ? "已评价" : isPlatform ? "未评价" : "未评价，去评价", Color.parseColor(isPingjia ? "#000000" : "#F02D2D"));
        // The comment row appears only for order statuses 8, 12 and 13.
        itemCommentsStatus.setVisibility(orderStatus == 8 || orderStatus == 12 || orderStatus == 13 ? View.VISIBLE : View.GONE);

        itemOrderNo.setStatus(info.getOrderNo(), Color.parseColor("#333333"));
        itemCreateTime.setStatus(info.getCreateTime(), Color.parseColor("#333333"));

        // The update time needs order status 4 or higher and the receiving account 3 or higher, so
        // status 3 shows the account but not the update time.
        itemUpdateTime.setVisibility(type == 1 && orderStatus >= 4 ? View.VISIBLE : View.GONE);
        itemUpdateTime.setStatus(info.getModifiedTime(), Color.parseColor("#333333"));

        itemShoukuanAccount.setVisibility(type == 1 && orderStatus >= 3 ? View.VISIBLE : View.GONE);
        // String concatenation writes a null name or number as the text "null".
        itemShoukuanAccount.setStatus(info.getAccountName() + "\n(" + info.getAccountNumber() + ")", Color.parseColor("#333333"));

        // Clearing first keeps repeated setUpViews calls from stacking button containers.
        flContainer.removeAllViews();
        flContainer.addView(orderDelegate.getDetailOrderButtonContainer(getContext(), info));

        // Review status 3 hides the row; 0 to 2 set a text and color, and any other value leaves
        // the previous status text in place.
        itemOrderChangeRecord.setVisibility(changeReviewStatus == 3 ? View.GONE : View.VISIBLE);
        itemOrderChangeRecord.setArrowVisible(true);
        switch (changeReviewStatus) {
            case 0:
                itemOrderChangeRecord.setStatus("发生变更", Color.parseColor("#999999"));
                break;
            case 1:
                itemOrderChangeRecord.setStatus("同意变更", Color.parseColor("#38A135"));
                break;
            case 2:
                itemOrderChangeRecord.setStatus("拒绝变更", Color.parseColor("#F53030"));
                break;
        }
        // Revoke message is added before the cancel message, which fixes their order in the
        // marquee.
        messages = new ArrayList<>();
        int isRevokeAcceptance = info.getIsRevokeAcceptance();

        itemCancelAcceptance.setStatus("查看", Color.parseColor("#999999"));
        if (isRevokeAcceptance == 1) {
            messages.add("已撤销验收");
        }

        int cancelStatus = info.getCancelSource();
        // Source 1 picks one text and every other value the other; the row title is set even when
        // the source is 0, but a message is added only for a nonzero source.
        String cancelTxt = cancelStatus == 1 ? "服务方申请取消" : "需求方申请取消";
        itemCancelOrder.setTitle(cancelTxt);
        itemCancelOrder.setStatus("查看", Color.parseColor("#999999"));
        if (cancelStatus != 0) {
            messages.add(cancelTxt);
        }
        // The message bar shows only for type 1 with at least one message.
        llOrderMessage.setVisibility(!messages.isEmpty() && type == 1 ? View.VISIBLE : View.GONE);

        marqueeView.startWithList(messages);
        marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TextView textView) {
                // Guards against positions beyond the current list, since the list is replaced on
                // each setUpViews call.
                if (messages == null || messages.isEmpty() || messages.size() <= position) {
                    return;
                }
                String s = messages.get(position);
                // Dispatch is by text, so these cases must match the literals added to messages
                // above.
                switch (s) {
                    case "服务方申请取消":
                    case "需求方申请取消":
                        // Reads the order captured when this listener was made, passing its time
                        // and remark to the result screen.
                        ResultActivity.start(getContext(), "查看", info.getCancelSource() == 1 ? "服务方申请取消" : "需求方申请取消", info.getCancelTime(), info.getCancelRemark());
                        break;
                    case "已撤销验收":
                        ResultActivity.start(getContext(), "查看", "已撤销验收", info.getRevokeAcceptanceTime(), info.getRevokeAcceptanceRemark());
                        break;
                }
            }
        });

    }


    /**
     * A null or empty detail list shows the empty view and returns early, leaving any earlier
     * fragments and adapter as they were.
     */
    protected void initTabs(int orderId, List<OrderDetailInfo> orderDetail) {
        llEmpty.setVisibility(View.GONE);
        if (orderDetail == null || orderDetail.isEmpty()) {
            llEmpty.setVisibility(View.VISIBLE);
            return;
        }
        // Pager height is screen height minus bar height minus 100dp.
        vpHome.getLayoutParams().height = DisplayUtil.getScreenHeight(getContext()) - DisplayUtil.getBarHeight(getContext()) - DisplayUtil.dip2px(getContext(), 100);
        vpHome.requestLayout();

        List<String> tabTitles = new ArrayList<>();
        fragments = new ArrayList<>();
        for (int i = 0; i < orderDetail.size(); i++) {
            final OrderDetailInfo orderDetailInfo = orderDetail.get(i);
            List<OrderDetailItemInfo> orderInfos = orderDetailInfo.getOrderDetailItem();
            int orderInfoLength = 0;
            if (orderInfos != null && !orderInfos.isEmpty()) {
                orderInfoLength = orderInfos.size();
            }

            // For type 1, categories with no items get no tab, so two categories with 3 and 0
            // items yield a single tab "name(3)"; other types keep empty categories with a count
            // of 0.
            if (orderInfoLength == 0 && type == 1) {
                continue;
            }

            String orderInfoTitle = orderDetailInfo.getServiceCategoryName();
            tabTitles.add(orderInfoTitle + "(" + orderInfoLength + ")");
            final OrderProductFragment160 orderProductFragment = OrderProductFragment160.newInstance(type, orderId);
            // Page data is set only once the page reports its views ready, using mInfo at that
            // moment rather than at tab creation.
            orderProductFragment.doOnInitFinish(new CreateCompleteListener() {
                @Override
                public void onCreateComplete() {
                    orderProductFragment.setOrderDetailInfo(mInfo, orderDetailInfo);
                }
            });
            orderProductFragment.setOnItemPriceChanged(onItemPriceChanged);
            orderProductFragment.setOnItemCountChanged(new OrderProductFragment160.OnItemCountChanged() {
                @Override
                public void OnItemCountChanged(int position, int count) {
                    // The adapter field is assigned at the end of this method, before any page can
                    // report a count change.
                    pageIndicatorAdapter.setTabString(position, count);
                }
            });
            fragments.add(orderProductFragment);
            // The index is the page's position among shown tabs, which differs from its index in
            // orderDetail when categories were skipped.
            orderProductFragment.setTabIndex(fragments.indexOf(orderProductFragment));
        }
        // The limit counts skipped categories too, so it is never smaller than the number of pages
        // and all of them stay alive.
        vpHome.setOffscreenPageLimit(orderDetail.size());
        // Old page views are cleared before the new adapter is attached.
        vpHome.removeAllViews();
        // A new IndicatorViewPager binds the tab strip and pager on every rebuild.
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(tabHome, vpHome);
        pageIndicatorAdapter = new PageIndicatorAdapter(getChildFragmentManager(), fragments, tabTitles.toArray(new String[0]));
        indicatorViewPager.setAdapter(pageIndicatorAdapter);
        // Both pager and tab strip reset to the first tab after a rebuild.
        vpHome.setCurrentItem(0);
        tabHome.setCurrentItem(0);
    }

    /**
     * Called at the end of initViews() after the scroll behavior and tab styling are set up.
     */
    abstract protected void initChildViews();


    @Override
    public int getResId() {
        return R.layout.fragment_order_detail160;
    }

    /**
     * Selected tabs use the blue color at size 18 and unselected tabs the grey at size 14; the
     * override only calls through to the default transition.
     */
    protected void setUpColorBar() {
        int selectColor = Color.parseColor("#406cf5");
        final int unselectColor = Color.parseColor("#666666");
        OnTransitionTextListener onTransitionTextListener = new OnTransitionTextListener() {
            @Override
            public void onTransition(View view, int i, float v) {
                super.onTransition(view, i, v);
            }
        };
        tabHome.setOnTransitionListener(onTransitionTextListener.setColor(selectColor, unselectColor)
                .setSize(18, 14));
        // The indicator bar is drawn at the bottom, 3dp high and 15dp wide for every tab.
        tabHome.setScrollBar(new DrawableBar(getContext(), R.drawable.shape_radius100_406cf5, ScrollBar.Gravity.BOTTOM) {
            @Override
            public int getHeight(int i) {
                return DisplayUtil.dip2px(getContext(), 3);
            }

            @Override
            public int getWidth(int i) {
                return DisplayUtil.dip2px(getContext(), 15);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The marquee flips only while the fragment is started; its message list comes from
        // setUpViews.
        marqueeView.startFlipping();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping here pairs with onStart so the marquee does not keep flipping while the
        // fragment is not visible.
        marqueeView.stopFlipping();
    }


}
