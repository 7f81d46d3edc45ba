/*
 * Drives a shared order detail screen whose layout and editability depend on the integer mode in
 * type and on the loaded OrderEntity. The no-argument initViews builds the OrderDelegate, reads
 * the taxable-service list from the application-wide enums and hands off to the subclass through
 * initChildViews. initViews(int) then fixes which sections, stars and arrows show for that mode,
 * attaches the change-comment counter and creates the service-product adapter. setUpViews fills
 * every row from an OrderEntity, keeps the entity in mInfo and the order status in orderStatus,
 * and rebuilds the marquee messages. Row clicks in the product list open dialogs or other
 * activities with request codes 200, 500 and 600, and change the row data in place.
 */
package com.ralvador.app.pairing.newest.order.v170;

import android.graphics.Color;
import android.os.Bundle;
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.entity.OrderDetailItemDetails;
import com.ralvador.app.pairing.newest.ui.activity.AcceptanceResultsActivity;
import com.ralvador.app.pairing.newest.widget.dialog.ChooseServiceProductDialog;
import com.ralvador.app.pairing.newest.widget.dialog.OrderServiceContentAskDialog;
import com.ralvador.app.pairing.newest.widget.dialog.PlatformAnnouncementDialog;
import com.ralvador.app.pairing.old.activity.FileAchievementActivity;
import com.ralvador.app.pairing.old.activity.FileDownloadActivity;
import com.ralvador.app.pairing.old.activity.FileListActivity;
import com.ralvador.app.pairing.old.activity.ResultActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.bean.SubInfo;
import com.ralvador.app.pairing.old.bean.VTInfo;
import com.ralvador.app.pairing.old.delegate.OrderDelegate;
import com.ralvador.app.pairing.old.tools.AOSUtils;
import com.ralvador.app.pairing.old.tools.Callback;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.HorizontalItemView;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.fragment.BaseFragment;
import com.garleria.base.utils.ToastUtils;
import com.sunfusheng.marqueeview.MarqueeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply initChildViews and may override notifyServiceCountChanged. setUpViews uses
 * orderProductItemAdapter, which initViews(int) creates, so initViews(int) has to run before the
 * first setUpViews call.
 */
public abstract class BaseOrderDetailFragment extends BaseFragment {
    private static final String TAG = "BaseOrderDetailFragment";
    @BindView(R.id.tv_total_title)
    TextView tvTotalTitle;
    @BindView(R.id.tv_total_price)
    TextView tvTotalPrice;

    @BindView(R.id.item_product)
    HorizontalItemView itemProduct;
    @BindView(R.id.tv_service_produce_item)
    TextView tvServiceProduceItem;
    @BindView(R.id.tv_submit_change)
    TextView tvSubmitChange;
    @BindView(R.id.ll_create_bottom)
    LinearLayoutCompat llCreateBottom;

    //入驻信息详情
    @BindView(R.id.item_zhunru_detail)
    HorizontalItemView itemZhunruDetail;
    @BindView(R.id.fl_container)
    FrameLayout flContainer;
    @BindView(R.id.ll_empty)
    LinearLayoutCompat llEmpty;
    @BindView(R.id.scroll_view_parent)
    NestedScrollView scrollViewParent;

    @BindView(R.id.iv_shui_service_arrow)
    ImageView ivShuiServiceArrow;
    @BindView(R.id.et_shui_service_content)
    EditText etShuiServiceContent;
    @BindView(R.id.tv_shui_service_title)
    TextView tvShuiServiceTitle;
    @BindView(R.id.tv_shui_service_star)
    TextView tvShuiServiceStart;
    @BindView(R.id.ll_shui_service)
    LinearLayoutCompat llShuiService;
    @BindView(R.id.item_ticket_status)
    HorizontalItemView itemTicketStatus;
    @BindView(R.id.item_ticket_month)
    HorizontalItemView itemTicketMonth;
    @BindView(R.id.item_protocol)
    HorizontalItemView itemProtocol;
    @BindView(R.id.item_order_amount)
    HorizontalItemView itemOrderAmount;
    @BindView(R.id.item_settlement_amount)
    HorizontalItemView itemSettlementAmount;
    @BindView(R.id.item_shui_pz)
    HorizontalItemView itemShuiPz;

    @BindView(R.id.item_pay_type)
    HorizontalItemView itemPayType;
    @BindView(R.id.item_comments_status)
    HorizontalItemView itemCommentsStatus;
    @BindView(R.id.item_order_no)
    HorizontalItemView itemOrderNo;
    @BindView(R.id.item_create_time)
    HorizontalItemView itemCreateTime;
    @BindView(R.id.item_update_time)
    HorizontalItemView itemUpdateTime;
    @BindView(R.id.item_shoukuan_account)
    HorizontalItemView itemShoukuanAccount;
    @BindView(R.id.item_cancel_order)
    HorizontalItemView itemCancelOrder;
    @BindView(R.id.item_order_change_record)
    HorizontalItemView itemOrderChangeRecord;
    @BindView(R.id.item_cancel_acceptance)
    HorizontalItemView itemCancelAcceptance;
    @BindView(R.id.ll_change_order)
    LinearLayoutCompat llChangeOrder;

    @BindView(R.id.item_about_order)
    HorizontalItemView itemAboutOrder;
    @BindView(R.id.marqueeView)
    MarqueeView marqueeView;
    @BindView(R.id.ll_base_info)
    LinearLayoutCompat llBaseInfo;
    @BindView(R.id.ll_order_message)
    LinearLayoutCompat llOrderMessage;

    //服务产品
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.ll_service_info)
    LinearLayoutCompat llServiceInfo;
    //审核设置
    @BindView(R.id.ll_review_setting)
    LinearLayoutCompat llReviewSetting;
    @BindView(R.id.item_review_style)
    HorizontalItemView itemReviewStyle;
    @BindView(R.id.ll_review1)
    LinearLayoutCompat llReview1;
    @BindView(R.id.item_first_reviewer)
    HorizontalItemView itemFirstReviewer;
    @BindView(R.id.ll_review2)
    LinearLayoutCompat llReview2;
    @BindView(R.id.item_second_reviewer)
    HorizontalItemView itemSecondReviewer;

    @BindView(R.id.ll_create)
    LinearLayoutCompat llCreate;
    @BindView(R.id.et_qy_range)
    EditText etQyRange;
    @BindView(R.id.tv_qy_max)
    TextView tvQyMax;
    //公司开票
    @BindView(R.id.item_company_service_ticket)
    HorizontalItemView itemCompanyServiceTicket;
    @BindView(R.id.item_company_service_ticket2)
    HorizontalItemView itemCompanyServiceTicket2;

    //协议
    @BindView(R.id.item_protocol2)
    HorizontalItemView itemProtocol2;

    //收款账号
    @BindView(R.id.item_shoukuan_account2)
    HorizontalItemView itemShoukuanAccount2;
    @BindView(R.id.ll_status_info)
    LinearLayoutCompat llStatusInfo;
    @BindView(R.id.item_service)
    HorizontalItemView itemService;
    @BindView(R.id.item_pay_status)
    HorizontalItemView itemPayStatus;


    @BindView(R.id.switch_review1)
    SwitchMaterial switchReview1;
    @BindView(R.id.switch_review2)
    SwitchMaterial switchReview2;


    /**
     * Read from the taxable-service names in the application enums during initViews; it stays null
     * when those enums have not been loaded.
     */
    protected List<VTInfo> enumsList;

    protected OrderProductItemAdapter orderProductItemAdapter;//服务产品Adapter

    /**
     * Mode value set by initViews(int). It is tested all through this class: 1 turns editing off
     * and shows the status sections, 4 and 6 swap the create block for the submit button, 5 and 6
     * hide review settings, and 6 fills in the upload prompts.
     */
    protected int type;
    /**
     * Passed to the adapter when initRecyclerView builds it and put into every Bundle this class
     * starts, so it must be set before initViews(int) runs.
     */
    protected int orderId;
    /**
     * The entity last given to setUpViews or setAuditPolicyPos. Dialog callbacks and the
     * change-comment watcher write into this same object, so edits build up in it until it is
     * replaced.
     */
    protected OrderEntity mInfo;
    /**
     * Passed unchanged to SetUpRelationActivity when a relation row is clicked.
     */
    protected String productIds;
    protected OrderDelegate orderDelegate;
    /**
     * Stays 0 until setUpViews copies it from the entity. The adapter gets whatever value it holds
     * at construction, and setUpViews sends it the real status later through setOrderStatus.
     */
    private int orderStatus;

    @Override
    protected void initViews() {
        // The delegate gets the query helper and the host activity before anything else runs,
        // because setUpViews later asks it for status themes and the bottom button container.
        orderDelegate = new OrderDelegate();
        orderDelegate.bindAQuery(aq);
        orderDelegate.setActivity(getActivity());
        if (MyApplication.getInstance().enumsInfo != null) {
            //征税服务名称
            enumsList = MyApplication.getInstance().enumsInfo.taxableServiceName;
        }

        // Subclass hook. It runs after the delegate and enumsList are ready, so the subclass can
        // use both.
        initChildViews();
    }

    /**
     * Fixes the static layout for one mode before any data arrives. Placeholders written here are
     * overwritten by setUpViews when the entity has values.
     */
    protected void initViews(int type) {
        // Walks the whole content view once. In mode 1 every HorizontalItemView gets a grey title
        // and no arrow, and the calls below turn some arrows back on by hand.
        setEditAble(type != 1, getContentView());
        this.type = type;
        // Base info, the protocol row, the update time, the order amount and the receiving account
        // show only in mode 1. Status info also shows in mode 6.
        llBaseInfo.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        llStatusInfo.setVisibility(type == 1 || type == 6 ? View.VISIBLE : View.GONE);
        itemOrderChangeRecord.setVisibility(type == 6 ? View.GONE : View.VISIBLE);
        itemCommentsStatus.setVisibility(type == 6 ? View.GONE : View.VISIBLE);
        itemProtocol.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        // Mode 6 starts each attachment row at the grey upload prompt. setUpViews replaces those
        // prompts once it knows whether the entity's attachment lists are empty.
        if (type == 6) {
            itemPayStatus.setStatus("未上传，去上传", Color.parseColor("#C2C2C2"));
            itemPayType.setTitle("支付凭证");
            itemPayType.setStatus("未上传，去上传", Color.parseColor("#C2C2C2"));
            itemShuiPz.setStatus("未上传，去上传", Color.parseColor("#C2C2C2"));
            itemCompanyServiceTicket.setStatus("未上传，去上传", Color.parseColor("#C2C2C2"));
            itemCompanyServiceTicket2.setStatus("未上传，去上传", Color.parseColor("#C2C2C2"));
            itemCompanyServiceTicket2.setVisibility(View.VISIBLE);
            itemProtocol2.setStatus("未上传，去上传", Color.parseColor("#C2C2C2"));
            itemProtocol2.setVisibility(View.VISIBLE);
        }
        itemUpdateTime.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        itemOrderAmount.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        itemShoukuanAccount.setVisibility(type == 1 ? View.VISIBLE : View.GONE);

        // The second receiving-account row is used only in mode 5, where it is marked required and
        // starts at the placeholder.
        itemShoukuanAccount2.setVisibility(type == 5 ? View.VISIBLE : View.GONE);
        itemShoukuanAccount2.setStarVisible(true);
        itemShoukuanAccount2.setStatus("请选择", Color.parseColor("#C2C2C2"));

        // Modes 4 and 6 use the actual invoice time title, and the other modes the expected time.
        // The required star is left off in the read-only mode 1 and in mode 6.
        itemTicketMonth.setTitle(type == 6 || type == 4 ? "开票时间" : "预计开票时间");
        itemTicketMonth.setStarVisible(type != 1 && type != 6);
        itemTicketMonth.setArrowVisible(type != 1);
        itemTicketMonth.setStatus("请选择", Color.parseColor("#C2C2C2"));

        itemTicketStatus.setStarVisible(type != 1 && type != 6);
        itemTicketStatus.setArrowVisible(type != 1);
        itemTicketStatus.setStatus("请选择", Color.parseColor("#C2C2C2"));


        // The arrow is made INVISIBLE rather than GONE, so the row keeps its width in mode 1 while
        // the tax service text field is disabled.
        ivShuiServiceArrow.setVisibility(type == 1 ? View.INVISIBLE : View.VISIBLE);
        etShuiServiceContent.setEnabled(type != 1);
        tvShuiServiceTitle.setTextColor(Color.parseColor(type == 1 ? "#C2C2C2" : "#333333"));

        itemService.setStarVisible(type != 1);
        itemService.setStatus("请选择", Color.parseColor("#C2C2C2"));
        itemService.setArrowVisible(true);
        // The row title follows the agent role from AOSUtils.isDaiLi: agents pick the requirement
        // side and everyone else picks the service side.
        itemService.setTitle(AOSUtils.isDaiLi() ? "需求方" : "服务方");

        itemProduct.setStatus("请选择", Color.parseColor("#C2C2C2"));
        itemProduct.setArrowVisible(true);
        // The related-order row starts visible only in modes 2 and 3 for non-agents. setUpViews
        // sets this visibility again once the parent order number is known.
        itemAboutOrder.setVisibility((type == 3 || type == 2) && !AOSUtils.isDaiLi() ? View.VISIBLE : View.GONE);
        itemAboutOrder.setStatus("请选择", Color.parseColor("#C2C2C2"));
        itemAboutOrder.setArrowVisible(true);

        // Review settings are hidden for the agent role and in modes 5 and 6, whatever the entity
        // holds.
        llReviewSetting.setVisibility(type == 5 || type == 6 || AOSUtils.isDaiLi() ? View.GONE : View.VISIBLE);

        itemZhunruDetail.setArrowVisible(true);
        itemOrderNo.setArrowVisible(false);
        itemCreateTime.setArrowVisible(false);
        // In mode 1 the bottom of the screen is the delegate-built button container in
        // flContainer. Every other mode shows the empty placeholder and the create bar.
        llEmpty.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        flContainer.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        llCreateBottom.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        // Modes 4 and 6 swap the create block for the single submit button, and mode 6 relabels
        // that button.
        llCreate.setVisibility(type == 4 || type == 6 ? View.GONE : View.VISIBLE);
        tvSubmitChange.setVisibility(type == 4 || type == 6 ? View.VISIBLE : View.GONE);
        if (type == 6) {
            tvSubmitChange.setText("确认提交");
        }
        llOrderMessage.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        llChangeOrder.setVisibility(type == 4 ? View.VISIBLE : View.GONE);
        // A new watcher is added on each call, so calling initViews(int) more than once stacks
        // watchers on the same field.
        etQyRange.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the counter as the user types. For example, 15 characters give "15/200".
                String str = s.toString();
                tvQyMax.setText(str.length() + "/200");
                // The text is copied into the entity only once one is loaded. Text typed before
                // setUpViews runs is not stored anywhere.
                if (mInfo != null) {
                    mInfo.setChangeComments(str);
                }
            }
        });
        // Must come after this.type is set, because the adapter's edit flag and mode are read from
        // type at construction.
        initRecyclerView();
    }

    /**
     * Builds the product list and its click handling. Editing is allowed in every mode except 1,
     * and isEdit is captured once here, so a later change to type does not change it.
     */
    private void initRecyclerView() {
        // The list sits inside NestedScrollView scrollViewParent. With nested scrolling off, the
        // outer view does all the scrolling.
        rvList.setNestedScrollingEnabled(false);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        boolean isEdit = type != 1;
        // orderStatus is usually still 0 at this point. setUpViews supplies the real status
        // through setOrderStatus.
        orderProductItemAdapter = new OrderProductItemAdapter((BaseActivity) getActivity(), orderStatus, isEdit, orderId, type);
        // Each price change inside a row is sent on to notifyServiceCountChanged, so an override
        // can recompute totals.
        orderProductItemAdapter.setOnItemPriceChanged(new OrderProductItemAdapter.OnItemPriceChanged() {
            @Override
            public void onItemPriceChanged() {
                notifyServiceCountChanged();
            }
        });
        rvList.setAdapter(orderProductItemAdapter);
        // Only the child views registered here send clicks to the listener below. A new clickable
        // id in the row layout needs both an entry here and a case in the switch.
        orderProductItemAdapter.addChildClickViewIds(R.id.item_service_ask_file, R.id.item_service_result_file, R.id.item_acceptance_result, R.id.item_product_name, R.id.tv_product_name, R.id.item_relation, R.id.tv_relation, R.id.tv_delete, R.id.item_service_product_ask, R.id.tv_content);
        orderProductItemAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The row model at the clicked position. The dialog callbacks below write into
                // this same object and then refresh that position.
                OrderDetailItemDetails data = orderProductItemAdapter.getItem(position);
                boolean isDaiLi = AOSUtils.isDaiLi();
                switch (view.getId()) {
                    // Opens the acceptance results screen with the position as both index and tab
                    // index. Agents always use mode 2. Other roles use mode 1 when the order
                    // status is 6 and mode 2 otherwise. The Bundle filled in each branch is not
                    // passed to the start call.
                    case R.id.item_acceptance_result:
                        Bundle bundle = new Bundle();
                        if (isDaiLi) {
                            bundle.putInt("orderId", orderId);
                            bundle.putInt("orderDetailItemId", data.getOrderDetailItemId());
                            //tab index
                            bundle.putInt("index", position);
                            //tab index
                            bundle.putInt("tabIndex", position);
                            AcceptanceResultsActivity.start(getContext(), 2, orderId, data.getOrderDetailItemId(), position, position);
                        } else {
                            if (orderStatus == 6) {
                                bundle.putInt("orderId", orderId);
                                bundle.putInt("orderDetailItemId", data.getOrderDetailItemId());
                                //tab index
                                bundle.putInt("index", position);
                                bundle.putInt("tabIndex", position);
                                AcceptanceResultsActivity.start(getContext(), 1, orderId, data.getOrderDetailItemId(), position, position);
                            } else {
                                bundle.putInt("orderId", orderId);
                                bundle.putInt("orderDetailItemId", data.getOrderDetailItemId());
                                //tab index
                                bundle.putInt("index", position);
                                bundle.putInt("tabIndex", position);
                                AcceptanceResultsActivity.start(getContext(), 2, orderId, data.getOrderDetailItemId(), position, position);
                            }
                        }
                        break;
                    // The service product can only be chosen in editable modes. The service type
                    // list is fetched first, and the dialog is built in the callback once that
                    // request finishes.
                    case R.id.item_product_name:
                    case R.id.tv_product_name:
                        //服务产品
                        if (isEdit) {
                            BaseActivity activity = (BaseActivity) getActivity();
                            //先调用 查询服务能力类别 接口
                            AOSUtils.getServiceTypeList(activity, new Runnable() {
                                @Override
                                public void run() {
                                    boolean isDaiLi = AOSUtils.isDaiLi();
                                    if (type == 6)
                                        ;
                                    else {
                                        // Outside mode 6, a product can't be chosen until a
                                        // service shop name is set. The toast wording depends on
                                        // the agent role.
                                        if (mInfo == null || TextUtils.isEmpty(mInfo.getServiceShopName())) {
                                            ToastUtils.show(isDaiLi ? "请先选择需求方" : "请先选择服务方");
                                            return;
                                        }
                                    }
                                    List<String> list;
                                    if (mInfo != null) {
                                        list = mInfo.getSignupServiceNames();
                                    } else {
                                        list = new ArrayList<>();
                                    }
                                    // Mode 6 and a null list from the entity both fall back to an
                                    // empty candidate list, so the dialog always receives a
                                    // non-null list.
                                    if (type == 6 || list == null) {
                                        list = new ArrayList<>();
                                    }
                                    ChooseServiceProductDialog dialog = new ChooseServiceProductDialog(activity, list, data.getServiceItemName());
                                    // The dialog returns three values: index 0 is the display
                                    // name, index 1 the service item and index 2 its id. The row
                                    // is refreshed after the name is set, and the other two values
                                    // are stored after it.
                                    dialog.setOnConfirmCallback(new Callback<String[]>() {
                                        @Override
                                        public void callback(String[] s) {
                                            data.setServiceItemName(s[0]);
                                            adapter.notifyItemChanged(position);
                                            data.setServiceItem(s[1]);
                                            data.setServiceItemId(s[2]);
                                        }
                                    });
                                    dialog.show();
                                }
                            });
                        }
                        break;
                    // Opens the relation screen with request code 500. Mode 5 needs a non-zero
                    // agreement id and passes it. Other modes call start2 with the parent order id
                    // when one exists, and start without it otherwise.
                    case R.id.item_relation:
                    case R.id.tv_relation:
                        //订单关联
                        if (type == 5) {
                            if (mInfo == null || mInfo.getAgreementId() == 0) {
                                ToastUtils.show("请选择需求方");
                                return;
                            }
                            SetUpRelationActivity.start(getActivity(), 500, type, position, position, productIds, data.getOrderQuestionnaireRequiredList(), mInfo.getAgreementId());
                        } else {
                            if (mInfo == null || mInfo.getParentOrderId() == 0) {
                                SetUpRelationActivity.start(getActivity(), 500, type, position, position, productIds, data.getOrderQuestionnaireRequiredList());
                                return;
                            } else {
                                SetUpRelationActivity.start2(getActivity(), 500, type, position, position, productIds, data.getOrderQuestionnaireRequiredList(), mInfo.getParentOrderId());
                            }
                        }
                        break;
                    // In editable modes the current requirement attachments go to the file list
                    // screen with request code 200. In read-only mode they open in the download
                    // screen, or a toast appears when the list is null or empty.
                    case R.id.item_service_ask_file:
                        //需求方上传附件
                        if (isEdit) {
                            Bundle b = new Bundle();
                            //tab index
                            b.putInt("index", position);
                            //tab index
                            b.putInt("tabIndex", position);
                            b.putSerializable("list", (Serializable) data.getServiceRequirementAttachment());
                            IntentManager.getInstance().setIntentTo(getContext(), FileListActivity.class, b, 200);
                        } else {
                            if (data.getServiceRequirementAttachment() == null || data.getServiceRequirementAttachment().isEmpty()) {
                                ToastUtils.show("未上传附件");
                            } else {
                                IntentManager.getInstance().setIntentTo(getContext(), FileDownloadActivity.class, data.getServiceRequirementAttachment());
                            }
                        }
                        break;
                    case R.id.item_service_result_file:
                        toServiceResult(position);
                        break;
                    // After the row is removed, notifyServiceCountChanged runs so any count or
                    // total based on the list can be recomputed.
                    case R.id.tv_delete:
                        adapter.removeAt(position);
                        notifyServiceCountChanged();
                        break;
                    // Only in editable modes, the requirement text dialog opens pre-filled with
                    // the row's current text. On confirm the text is stored in the row and that
                    // position is redrawn.
                    case R.id.item_service_product_ask:
                    case R.id.tv_content:
                        if (isEdit) {
                            OrderServiceContentAskDialog dialog = new OrderServiceContentAskDialog(getContext(), data.getServiceRequirement(), new Callback<String>() {
                                @Override
                                public void callback(String s) {
                                    data.setServiceRequirement(s);
                                    adapter.notifyItemChanged(position);
                                }
                            });
                            dialog.show();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Decides how service result files open. Mode 6, and the platform role when the order status
     * is 4 or 7, open the editable achievement screen. Everyone else gets a read-only download, or
     * a toast when there is nothing to download.
     */
    public void toServiceResult(int position) {
        // The platform role is platformRole equal to 1 on the user held by MyApplication.
        // getUserInfo is assumed to be non-null here.
        boolean isPlatform = MyApplication.getInstance().getUserInfo().platformRole == 1;
        OrderDetailItemDetails data = orderProductItemAdapter.getItem(position);
        if (type == 6) {
            startFileAchievementActivity(position, data);
        } else if (isPlatform && (orderStatus == 4 || orderStatus == 7)) {
            startFileAchievementActivity(position, data);
        } else {
            if (data.getServiceResultAttachment() == null || data.getServiceResultAttachment().isEmpty()) {
                ToastUtils.show("未上传附件");
            } else {
                IntentManager.getInstance().setIntentTo(getContext(), FileDownloadActivity.class, data.getServiceResultAttachment());
            }
        }
    }

    /**
     * Sends the order id, the position as both index and tab index, the current mode and the
     * result attachments. Request code 600 lets the host activity match the returned result.
     */
    private void startFileAchievementActivity(int position, OrderDetailItemDetails data) {
        Bundle b = new Bundle();
        b.putInt("orderId", orderId);
        //tab index
        b.putInt("index", position);
        //tab index
        b.putInt("tabIndex", position);
        b.putInt("type", type);
        b.putSerializable("list", (Serializable) data.getServiceResultAttachment());
        IntentManager.getInstance().setIntentTo(getContext(), FileAchievementActivity.class, b, 600);
    }


    /**
     * Recursive walk over the view tree. A HorizontalItemView is styled as a whole and its
     * children are not visited. Any other ViewGroup passes the call to each child, and plain views
     * are left untouched.
     */
    private void setEditAble(boolean isEditAble, View view) {
        if (view instanceof HorizontalItemView) {
            HorizontalItemView tv = (HorizontalItemView) view;
            tv.setTitleColor(Color.parseColor(isEditAble ? "#333333" : "#999999"));
            tv.setArrowVisible(isEditAble);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setEditAble(isEditAble, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Does nothing in this class. It is called after a row price change and after a row is
     * deleted, so a subclass can recompute totals there.
     */
    public void notifyServiceCountChanged() {

    }

    /**
     * Fills every row from one entity and may be called again. setAuditPolicyPos calls it after
     * changing the review mode, so each step sets visibility and text outright rather than only
     * adding to them.
     */
    protected void setUpViews(OrderEntity info) {
        mInfo = info;
        orderStatus = info.getOrderStatus();
        // The adapter gets the real order status, the payment status and the entity before the
        // rows are loaded, so the rows draw with the current state.
        orderProductItemAdapter.setOrderStatus(orderStatus, info.getPaymentStatus(), info);
        // The product rows are loaded only when the shop-changed flag is null or true. The flag is
        // then cleared, so a later setUpViews on the same entity keeps the rows the user has
        // already edited.
        if (info.getShopChanged() == null || info.getShopChanged()) {
            //只需要刷新一次
            info.setShopChanged(false);
            initTabs(info.getOrderDetailItem());
        }
        int changeStatus = info.getChangeReviewStatus();

        // The screen title comes from the delegate's status theme, and only in mode 1. If no theme
        // matches, the title is left unchanged.
        OrderDelegate.ServiceOrderTheme theme = orderDelegate.getServiceOrderStatus(info.getOrderStatus());
        if (theme != null && type == 1) {
            setTitle(theme.status);
        }
        //订单关联协议
        boolean isHtContract = TextUtils.equals(info.getContractNum(), "0");
        //0 =  未关联 其他数字 =  已关联几份
        if (isHtContract) {
            // The contract count arrives as a string. Exactly "0" shows the red not-linked state,
            // and any other value, such as "2", is shown as that count in green.
            itemProtocol.setStatus("未关联", Color.parseColor("#F53030"));
        } else {
            itemProtocol.setStatus("已关联" + info.getContractNum() + "份", Color.parseColor("#38A135"));
        }
        itemProtocol.setArrowVisible(true);
        //开票月份
        if (!TextUtils.isEmpty(info.getInvoiceTime())) {
            // An invoice time from the entity always wins. When it is empty, modes other than 1
            // show the grey placeholder, and mode 1 keeps what initViews set.
            itemTicketMonth.setStatus(info.getInvoiceTime(), Color.parseColor("#333333"));
        } else if (type != 1) {
            itemTicketMonth.setStatus("请选择", Color.parseColor("#C2C2C2"));
        }


        boolean isPlatform = (MyApplication.getInstance().getUserInfo().platformRole == 1);
        // Separate taxation means the platform role together with taxesType 3 in the application.
        // In that case the invoice type and tax service rows are hidden, except in mode 5.
        boolean isSingle = isPlatform && MyApplication.getInstance().taxesType == 3;//单独征税
        itemTicketStatus.setVisibility(isSingle && type != 5 ? View.GONE : View.VISIBLE);
        llShuiService.setVisibility(isSingle && type != 5 ? View.GONE : View.VISIBLE);


        //需求方
        if (!TextUtils.isEmpty(info.getRequirementShopName()) && !TextUtils.isEmpty(info.getServiceShopName())) {
            //（服务方是平台 ：个人和企业都显示需求方名称 ； 服务方是别人：就显示对应的服务方名称）
            String requirementShopName = isPlatform ? info.getRequirementShopName() : info.getServiceShopName();
            // Set only when both shop names are present. The platform role sees the requirement
            // shop name and other roles see the service shop name.
            itemService.setStatus(requirementShopName, Color.parseColor("#333333"));
        } else {
            itemService.setStatus("请选择", Color.parseColor("#C2C2C2"));
        }
        //服务产品
        if (!TextUtils.isEmpty(info.getProductName())) {
            itemProduct.setStatus(info.getProductName(), Color.parseColor("#333333"));
            // The arrow is hidden when the product name equals the fixed generic product name.
            // Other names keep the arrow that initViews turned on.
            if (TextUtils.equals("通用产品名", info.getProductName())) {
                itemProduct.setArrowVisible(false);
            }
        } else {
            if (type != 1) {
                itemProduct.setStatus("请选择", Color.parseColor("#C2C2C2"));
            }
        }
        // Controls whether the related-order row shows. It takes the mode, the parent order number
        // and the agent role. The row text is the parent order number when one exists and the
        // placeholder otherwise.
        itemAboutOrder.setVisibility((type == 3 || type == 2) || !TextUtils.isEmpty(info.getParentOrderNo()) && !AOSUtils.isDaiLi() ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(info.getParentOrderNo())) {
            itemAboutOrder.setStatus("请选择", Color.parseColor("#C2C2C2"));
        } else {
            itemAboutOrder.setStatus(info.getParentOrderNo(), Color.parseColor("#333333"));
        }
        itemReviewStyle.setArrowVisible(true);
        itemFirstReviewer.setArrowVisible(true);
        itemSecondReviewer.setArrowVisible(true);

        // Both reviewer rows start hidden. The review mode switch below shows only the ones that
        // mode uses.
        itemFirstReviewer.setStatus(info.getPreReviewUserNames());
        itemSecondReviewer.setStatus(info.getReviewUserNames());
        itemFirstReviewer.setVisibility(View.GONE);
        itemSecondReviewer.setVisibility(View.GONE);
        if (type == 2 || type == 3) {
            itemFirstReviewer.setStarVisible(true);
            itemSecondReviewer.setStarVisible(true);
        }
        // A review mode of 1 gives automatic review, 2 shows the first reviewer, 3 shows both
        // reviewers, and 0 falls to case -1 and the placeholder. Any other value leaves the style
        // text unchanged. The mode must not be null, because it is unboxed here.
        switch (info.getReviewMode().intValue() - 1) {
            case 0:
                itemReviewStyle.setStatus("自动审核");
                break;
            case 1:
                itemReviewStyle.setStatus("仅初审");
                itemFirstReviewer.setVisibility(View.VISIBLE);
                break;
            case 2:
                itemReviewStyle.setStatus("初审+复审");
                itemFirstReviewer.setVisibility(View.VISIBLE);
                itemSecondReviewer.setVisibility(View.VISIBLE);
                break;
            case -1:
                itemReviewStyle.setStatus("请选择");
                break;
        }
        // The two switches are locked in mode 1 and reflect the questionnaire fill and
        // distribution flags, where 1 means on.
        switchReview1.setEnabled(type != 1);
        switchReview1.setChecked(info.getIsFillQuestionnaire() == 1);
        switchReview2.setEnabled(type != 1);
        switchReview2.setChecked(info.getIsDistributionQuestion() == 1);

        // Both questionnaire rows appear only when the order has a parent order number.
        llReview1.setVisibility(TextUtils.isEmpty(info.getParentOrderNo()) ? View.GONE : View.VISIBLE);
        llReview2.setVisibility(TextUtils.isEmpty(info.getParentOrderNo()) ? View.GONE : View.VISIBLE);

        // Invoice type 1 shows the ordinary VAT invoice and any other non-zero value the special
        // VAT invoice. A value of 0 shows the placeholder outside mode 1.
        if (info.getInvoiceType() != 0) {
            itemTicketStatus.setStatus(info.getInvoiceType() == 1 ? "增值税普通发票" : "增值税专用发票", Color.parseColor("#333333"));
        } else if (type != 1) {
            itemTicketStatus.setStatus("请选择", Color.parseColor("#C2C2C2"));
        }

        //征税服务名称
        if (type == 1) {
            // Mode 1 shows a fixed fallback text when no tax service name is set. Other modes
            // clear the field instead, so it stays ready for input.
            etShuiServiceContent.setText(StringUtils.isEmpty(info.getTaxServiceName()) ? "无特殊要求" : info.getTaxServiceName());
        } else {
            boolean isFlag = !TextUtils.isEmpty(info.getTaxServiceName());
            if (isFlag) {
                etShuiServiceContent.setText(info.getTaxServiceName());
            } else {
                etShuiServiceContent.setText("");
            }
        }
        // The settlement detail row needs a non-zero agreement id and is never shown in mode 6.
        itemZhunruDetail.setVisibility(info.getAgreementId() != 0 && type != 6 ? View.VISIBLE : View.GONE);

        //==================开票start====
        boolean crowdsourcedTax = info.getServiceTaxType() == 3;
        // crowdsourcedTax marks service tax type 3.
        boolean invoiced = info.getInvoiceStatus() == 1;//是否已开票 (1已开票)
        // The default label. The check below switches it to the upload prompt, and the arrow later
        // shows only when that prompt is in use.
        String invoiceStatus = "未开票";
        // The upload prompt goes to the platform role when crowdsourcedTax is false, and to other roles when
        // crowdsourcedTax is true. The arrow at the end of this block is shown only with that prompt.
        if (isPlatform ? !crowdsourcedTax : crowdsourcedTax) {
            invoiceStatus = "未开票，去上传";
        }
        // Hidden before status 4 except in type 6. Outside type 6 it is hidden again for the
        // platform role when crowdsourcedTax is set.
        itemCompanyServiceTicket.setVisibility(orderStatus < 4 && type != 6 ? View.GONE : View.VISIBLE);
        // Outside mode 6 the title depends on the tax type. Mode 6 keeps the title from the
        // layout.
        if (type != 6)
            itemCompanyServiceTicket.setTitle(crowdsourcedTax ? "众包模式开票" : "企业服务开票");

        // In mode 6 the invoiced state comes only from whether the invoice attachment list is
        // empty, which needs a non-null list. Other modes read invoiceStatus, where 1 means
        // invoiced.
        if (type == 6) {
            boolean isCompanyTicket = info.getInvoiceAttachmentList().isEmpty();
            itemCompanyServiceTicket.setStatus(isCompanyTicket ? "未开票，去开票" : "已开票", Color.parseColor(isCompanyTicket ? "#C2C2C2" : "#333333"));
        } else {
            itemCompanyServiceTicket.setStatus(invoiced ? "已开票" : invoiceStatus, Color.parseColor(invoiced ? "#000000" : "#F02D2D"));
            // getVisibility keeps the value set by the status-4 check above unless the platform
            // role combines with the crowdsourced tax type. For example, a platform user on status
            // 5 with tax type 1 sees the row with the upload prompt and its arrow.
            itemCompanyServiceTicket.setVisibility(isPlatform && crowdsourcedTax ? View.GONE : itemCompanyServiceTicket.getVisibility());
            itemCompanyServiceTicket.setArrowVisible(TextUtils.equals(invoiceStatus, "未开票，去上传"));
        }

        // Mode 6 also shows the second invoice row, which is driven by whether the many-invoice
        // attachment list is empty.
        if (type == 6) {
            itemCompanyServiceTicket2.setVisibility(View.VISIBLE);
            boolean isXXF = info.getManyInvoiceAttachmentList().isEmpty();
            itemCompanyServiceTicket2.setStatus(isXXF ? "未开票，去开票" : "已开票", Color.parseColor(isXXF ? "#C2C2C2" : "#333333"));
        }
        // In mode 6 the protocol upload row reads only whether the agreement attachment list is
        // empty. That result is also logged under TAG.
        if (type == 6) {
            boolean isAgreementAttachmentList = info.getAgreementAttachmentList().isEmpty();
            Log.e(TAG, "getAgreementAttachmentList:" + isAgreementAttachmentList);
            itemProtocol2.setStatus(isAgreementAttachmentList ? "未上传，去上传" : "已上传", Color.parseColor(isAgreementAttachmentList ? "#C2C2C2" : "#333333"));
        }

        //税费凭证
        if (type == 6) {
            // Mode 6 judges the tax proof by whether its attachment list is empty. Other modes use
            // taxPaymentStatus, where 1 means uploaded, and give the platform role a prompt
            // without the upload action and without the arrow.
            boolean taxAttachmentList = info.getTaxAttachmentList().isEmpty();
            itemShuiPz.setStatus(taxAttachmentList ? "未上传，去上传" : "已上传", Color.parseColor(taxAttachmentList ? "#C2C2C2" : "#333333"));
        } else {
            boolean isPayment = info.getTaxPaymentStatus() == 1;
            itemShuiPz.setStatus(isPayment ? "已上传" : isPlatform ? "未上传" : "未上传，去上传", Color.parseColor(isPayment ? "#000000" : "#F02D2D"));
            // Tax proof is shown only from status 4 on, and only when crowdsourcedTax is set.
            itemShuiPz.setVisibility(orderStatus >= 4 ? crowdsourcedTax ? View.VISIBLE : View.GONE : View.GONE);
            itemShuiPz.setArrowVisible(!isPlatform);
        }
        //==================开票end


        //订单金额
        itemOrderAmount.setStatus(Html.fromHtml(StringUtils.convertDecimalStrings(info.getOrderAmount())), Color.parseColor("#333333"));
        // The settlement amount is shown from status 4 on. Both amounts pass through
        // StringUtils.convertDecimalStrings and are rendered as HTML.
        itemSettlementAmount.setVisibility(orderStatus >= 4 ? View.VISIBLE : View.GONE);
        itemSettlementAmount.setStatus(Html.fromHtml(StringUtils.convertDecimalStrings(info.getSettlementAmount())), Color.parseColor("#333333"));


        //付款状态
        OrderDelegate.ServiceOrderTheme paymentTheme = orderDelegate.getPayStatusTheme(info.getPaymentStatus());
        // Both text and colour come from the delegate's payment theme, which must not be null for
        // the given payment status.
        itemPayStatus.setStatus(paymentTheme.status, paymentTheme.Color);
        // In mode 6 this row shows the payment proof upload state. In other modes it shows the
        // trade channel name and hides when that name is empty.
        if (type == 6) {
            boolean isPZ = info.getPayAttachmentList().isEmpty();
            itemPayType.setStatus(!isPZ ? "已上传" : "未上传，去上传", Color.parseColor(!isPZ ? "#333333" : "#C2C2C2"));
        } else {
            //付款方式
            itemPayType.setVisibility(TextUtils.isEmpty(info.getTradeChannelName()) ? View.GONE : View.VISIBLE);
            itemPayType.setStatus(info.getTradeChannelName(), Color.parseColor("#999999"));
        }

        boolean isAppraise = info.getAppraiseStatus() == 1;//是否(1已评价)
        // Appraise status 1 shows the evaluated state. Otherwise the platform role sees a plain
        // label and other roles see the prompt to evaluate.
        itemCommentsStatus.setStatus(isAppraise ? "已评价" : isPlatform ? "未评价" : "未评价，去评价", Color.parseColor(isAppraise ? "#000000" : "#F02D2D"));
        // The evaluation row shows only for order statuses 8, 12 and 13, and never in mode 6.
        itemCommentsStatus.setVisibility((orderStatus == 8 || orderStatus == 12 || orderStatus == 13) && type != 6 ? View.VISIBLE : View.GONE);
        //订单编号
        itemOrderNo.setStatus(info.getOrderNo(), Color.parseColor("#333333"));
        //填单时间
        itemCreateTime.setStatus(info.getCreateTime(), Color.parseColor("#333333"));
        // The update time appears in mode 1 from status 4 on. The receiving account appears in
        // mode 1 from status 3 on.
        itemUpdateTime.setVisibility(type == 1 && orderStatus >= 4 ? View.VISIBLE : View.GONE);
        //修改时间
        itemUpdateTime.setStatus(info.getModifiedTime(), Color.parseColor("#333333"));
        itemShoukuanAccount.setVisibility(type == 1 && orderStatus >= 3 ? View.VISIBLE : View.GONE);
        //收款账号
        if (!TextUtils.isEmpty(info.getAccountName())) {
            // Both account rows show the name on one line and the account number in brackets on
            // the next. When the name is empty, they keep what they held before.
            itemShoukuanAccount.setStatus(info.getAccountName() + "\n(" + info.getAccountNumber() + ")", Color.parseColor("#333333"));
            itemShoukuanAccount2.setStatus(info.getAccountName() + "\n(" + info.getAccountNumber() + ")", Color.parseColor("#333333"));
        }
        //底部按钮
        if (type == 1) {
            // Clearing the container first stops repeated setUpViews calls from stacking duplicate
            // button bars.
            flContainer.removeAllViews();
            flContainer.addView(orderDelegate.getDetailOrderButtonContainer(getContext(), info));
        }
        // A change status of 3 hides the change record, as does mode 6. Values 0, 1 and 2 set the
        // text and colour, and any other value keeps the previous text.
        itemOrderChangeRecord.setVisibility(changeStatus != 3 && type != 6 ? View.VISIBLE : View.GONE);
        itemOrderChangeRecord.setArrowVisible(true);
        switch (changeStatus) {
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


        // The list is rebuilt on each call, so messages from an earlier entity do not carry over.
        // The click handler reads this field rather than a local copy.
        messages = new ArrayList<>();
        int revokeStatus = info.getIsRevokeAcceptance();
        itemCancelAcceptance.setStatus("查看", Color.parseColor("#999999"));
        if (revokeStatus == 1) {
            messages.add("已撤销验收");
        }


        //申请取消
        int cancelSource = info.getCancelSource();
        // A cancel source of 1 means the service side applied to cancel, and any other value the
        // requirement side. A message is added only when the source is non-zero.
        itemCancelOrder.setTitle(cancelSource == 1 ? "服务方申请取消" : "需求方申请取消");
        itemCancelOrder.setStatus("查看", Color.parseColor("#999999"));
        if (cancelSource != 0) {
            messages.add(cancelSource == 1 ? "服务方申请取消" : "需求方申请取消");
        }

        // A non-empty confirm-fail remark adds the rejection message.
        if (!TextUtils.isEmpty(info.getConfirmFailRemark())) {
            messages.add("需求方已拒绝您的代建订单");
        }

        // The message bar shows only in mode 1 when at least one message exists, even though the
        // marquee is always given the list.
        llOrderMessage.setVisibility(messages.isEmpty() || type != 1 ? View.GONE : View.VISIBLE);
        marqueeView.startWithList(messages);
        // The handler picks the action by the text of the message. Each string added above must
        // match a case label exactly, or the click does nothing.
        marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TextView textView) {
                // The bounds check guards against a position that is no longer in the current list
                // after the messages were rebuilt.
                if (messages != null && !messages.isEmpty() && messages.size() > position) {
                    String message = messages.get(position);
                    switch (message) {
                        case "服务方申请取消":
                        case "需求方申请取消":
                            ResultActivity.start(getContext(), "查看", info.getCancelSource() == 1 ? "服务方申请取消" : "需求方申请取消", info.getCancelTime(), info.getCancelRemark());
                            break;
                        case "已撤销验收":
                            ResultActivity.start(getContext(), "查看", "已撤销验收", info.getRevokeAcceptanceTime(), info.getRevokeAcceptanceRemark());
                            break;
                        case "需求方已拒绝您的代建订单":
                            PlatformAnnouncementDialog.show(getContext(), "需求方已拒绝您的代建订单", info.getConfirmFailRemark());
                            break;
                    }
                }
            }
        });
    }


    /**
     * Called once from initViews after the delegate and enumsList are set. Subclasses do their own
     * view setup here.
     */
    protected abstract void initChildViews();

    /**
     * Shows the empty view for a null or empty list and leaves the adapter's old rows in place.
     * Otherwise it hides the empty view and replaces the adapter data with this list.
     */
    protected void initTabs(List<OrderDetailItemDetails> list) {
        llEmpty.setVisibility(View.GONE);
        if (list == null || list.isEmpty()) {
            llEmpty.setVisibility(View.VISIBLE);
        } else {
            orderProductItemAdapter.setNewInstance(list);
        }
    }

    /**
     * Joins the sub-user ids of the given entries with commas. For example, ids 3 and 7 give
     * "3,7". A null or empty list gives an empty string.
     */
    public String getUserIds(List<SubInfo> subInfo) {
        if (subInfo != null && !subInfo.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (SubInfo info : subInfo) {
                // A comma is added only once the builder already holds text, so the result never
                // starts with a separator.
                if (!TextUtils.isEmpty(builder)) {
                    builder.append(",");
                }
                builder.append(info.getSubUserId());
            }
            return builder.toString();
        }
        return "";
    }

    /**
     * Messages for the marquee, rebuilt by each setUpViews call. The marquee click handler reads
     * it by position.
     */
    private List<String> messages;


    /**
     * The id is a zero-based choice index, stored as review mode id + 1. For example, id 1 becomes
     * mode 2, and the redraw then shows only the first reviewer.
     */
    public void setAuditPolicyPos(OrderEntity orderEntity, int id) {
        mInfo = orderEntity;
        mInfo.setReviewMode(id + 1);
        setUpViews(mInfo);
    }

    @Override
    public int getResId() {
        // Layout that supplies every view bound by @BindView in this class.
        return R.layout.fragment_order_detail;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The marquee scrolls only while the fragment is started. onStop stops it again.
        marqueeView.startFlipping();
    }

    @Override
    public void onStop() {
        super.onStop();
        marqueeView.stopFlipping();
    }
}
