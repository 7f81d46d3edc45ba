/*
 * Wires the fragment's view fields to the views of an inflated layout and later releases them. The
 * constructor looks up each field's view by resource id under the given root view and stores it
 * straight into the fragment's fields, and unbind() sets the same fields back to null. Binding has
 * to run after the layout is inflated and before the fragment reads any of these fields. unbind()
 * may run only once, because a second call throws.
 */
package com.ralvador.app.pairing.newest.order.v170;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.view.HorizontalItemView;
import com.sunfusheng.marqueeview.MarqueeView;

/**
 * Implements ButterKnife's Unbinder so the owner can keep this object and call unbind() when its
 * views go away; all binding happens in the constructor.
 */
public class BaseOrderDetailFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields were filled; unbind() sets it to null, and that null is how a second
     * unbind() call is detected.
     */
    private BaseOrderDetailFragment target;

    /**
     * Every lookup below searches under source, so source must be the root of the inflated layout
     * that holds all these ids, not one inner section of it.
     */
    public BaseOrderDetailFragment_ViewBinding(BaseOrderDetailFragment target, View source) {
        this.target = target;

        // Each lookup finds the view by id and casts it to the given class; a missing id or a view
        // of another type makes ButterKnife throw IllegalStateException naming the quoted field,
        // so the layout and these declarations must change together.
        target.itemProtocol = Utils.findRequiredViewAsType(source, R.id.item_protocol, "field 'itemProtocol'", HorizontalItemView.class);
        target.itemProtocol2 = Utils.findRequiredViewAsType(source, R.id.item_protocol2, "field 'itemProtocol2'", HorizontalItemView.class);
        target.itemTicketMonth = Utils.findRequiredViewAsType(source, R.id.item_ticket_month, "field 'itemTicketMonth'", HorizontalItemView.class);
        target.itemService = Utils.findRequiredViewAsType(source, R.id.item_service, "field 'itemService'", HorizontalItemView.class);
        target.itemProduct = Utils.findRequiredViewAsType(source, R.id.item_product, "field 'itemProduct'", HorizontalItemView.class);
        target.itemTicketStatus = Utils.findRequiredViewAsType(source, R.id.item_ticket_status, "field 'itemTicketStatus'", HorizontalItemView.class);
        target.itemCompanyServiceTicket = Utils.findRequiredViewAsType(source, R.id.item_company_service_ticket, "field 'itemCompanyServiceTicket'", HorizontalItemView.class);
        target.itemCompanyServiceTicket2 = Utils.findRequiredViewAsType(source, R.id.item_company_service_ticket2, "field 'itemCompanyServiceTicket2'", HorizontalItemView.class);
        target.itemShuiPz = Utils.findRequiredViewAsType(source, R.id.item_shui_pz, "field 'itemShuiPz'", HorizontalItemView.class);
        target.itemOrderAmount = Utils.findRequiredViewAsType(source, R.id.item_order_amount, "field 'itemOrderAmount'", HorizontalItemView.class);
        target.itemSettlementAmount = Utils.findRequiredViewAsType(source, R.id.item_settlement_amount, "field 'itemSettlementAmount'", HorizontalItemView.class);
        target.itemPayStatus = Utils.findRequiredViewAsType(source, R.id.item_pay_status, "field 'itemPayStatus'", HorizontalItemView.class);
        target.itemPayType = Utils.findRequiredViewAsType(source, R.id.item_pay_type, "field 'itemPayType'", HorizontalItemView.class);
        target.itemCommentsStatus = Utils.findRequiredViewAsType(source, R.id.item_comments_status, "field 'itemCommentsStatus'", HorizontalItemView.class);
        target.itemOrderNo = Utils.findRequiredViewAsType(source, R.id.item_order_no, "field 'itemOrderNo'", HorizontalItemView.class);
        target.itemCreateTime = Utils.findRequiredViewAsType(source, R.id.item_create_time, "field 'itemCreateTime'", HorizontalItemView.class);
        target.itemShoukuanAccount = Utils.findRequiredViewAsType(source, R.id.item_shoukuan_account, "field 'itemShoukuanAccount'", HorizontalItemView.class);
        target.itemShoukuanAccount2 = Utils.findRequiredViewAsType(source, R.id.item_shoukuan_account2, "field 'itemShoukuanAccount2'", HorizontalItemView.class);
        target.itemOrderChangeRecord = Utils.findRequiredViewAsType(source, R.id.item_order_change_record, "field 'itemOrderChangeRecord'", HorizontalItemView.class);
        target.itemCancelAcceptance = Utils.findRequiredViewAsType(source, R.id.item_cancel_acceptance, "field 'itemCancelAcceptance'", HorizontalItemView.class);
        target.itemCancelOrder = Utils.findRequiredViewAsType(source, R.id.item_cancel_order, "field 'itemCancelOrder'", HorizontalItemView.class);
        // Not every field is a HorizontalItemView; the class passed here must match the widget
        // type declared in the layout for the cast to succeed.
        target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
        target.itemUpdateTime = Utils.findRequiredViewAsType(source, R.id.item_update_time, "field 'itemUpdateTime'", HorizontalItemView.class);
        target.llBaseInfo = Utils.findRequiredViewAsType(source, R.id.ll_base_info, "field 'llBaseInfo'", LinearLayoutCompat.class);
        target.llStatusInfo = Utils.findRequiredViewAsType(source, R.id.ll_status_info, "field 'llStatusInfo'", LinearLayoutCompat.class);
        target.itemZhunruDetail = Utils.findRequiredViewAsType(source, R.id.item_zhunru_detail, "field 'itemZhunruDetail'", HorizontalItemView.class);
        target.llServiceInfo = Utils.findRequiredViewAsType(source, R.id.ll_service_info, "field 'llServiceInfo'", LinearLayoutCompat.class);
        target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayoutCompat.class);
        target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'tvTotalPrice'", TextView.class);
        target.tvTotalTitle = Utils.findRequiredViewAsType(source, R.id.tv_total_title, "field 'tvTotalTitle'", TextView.class);
        target.llCreateBottom = Utils.findRequiredViewAsType(source, R.id.ll_create_bottom, "field 'llCreateBottom'", LinearLayoutCompat.class);
        target.tvShuiServiceTitle = Utils.findRequiredViewAsType(source, R.id.tv_shui_service_title, "field 'tvShuiServiceTitle'", TextView.class);
        target.tvShuiServiceStart = Utils.findRequiredViewAsType(source, R.id.tv_shui_service_star, "field 'tvShuiServiceStart'", TextView.class);
        // Only the widget reference is stored; binding reads no text, so any input shown in these
        // edit fields is whatever the layout or later fragment code puts there.
        target.etShuiServiceContent = Utils.findRequiredViewAsType(source, R.id.et_shui_service_content, "field 'etShuiServiceContent'", EditText.class);
        target.ivShuiServiceArrow = Utils.findRequiredViewAsType(source, R.id.iv_shui_service_arrow, "field 'ivShuiServiceArrow'", ImageView.class);
        target.llShuiService = Utils.findRequiredViewAsType(source, R.id.ll_shui_service, "field 'llShuiService'", LinearLayoutCompat.class);
        // The id here is camel-case rather than snake-case like the others, and the lookup must
        // use that exact R.id name.
        target.marqueeView = Utils.findRequiredViewAsType(source, R.id.marqueeView, "field 'marqueeView'", MarqueeView.class);
        target.llOrderMessage = Utils.findRequiredViewAsType(source, R.id.ll_order_message, "field 'llOrderMessage'", LinearLayoutCompat.class);
        target.llCreate = Utils.findRequiredViewAsType(source, R.id.ll_create, "field 'llCreate'", LinearLayoutCompat.class);
        target.tvSubmitChange = Utils.findRequiredViewAsType(source, R.id.tv_submit_change, "field 'tvSubmitChange'", TextView.class);
        target.llChangeOrder = Utils.findRequiredViewAsType(source, R.id.ll_change_order, "field 'llChangeOrder'", LinearLayoutCompat.class);
        target.etQyRange = Utils.findRequiredViewAsType(source, R.id.et_qy_range, "field 'etQyRange'", EditText.class);
        target.tvQyMax = Utils.findRequiredViewAsType(source, R.id.tv_qy_max, "field 'tvQyMax'", TextView.class);
        target.tvServiceProduceItem = Utils.findRequiredViewAsType(source, R.id.tv_service_produce_item, "field 'tvServiceProduceItem'", TextView.class);
        target.itemAboutOrder = Utils.findRequiredViewAsType(source, R.id.item_about_order, "field 'itemAboutOrder'", HorizontalItemView.class);
        target.itemReviewStyle = Utils.findRequiredViewAsType(source, R.id.item_review_style, "field 'itemReviewStyle'", HorizontalItemView.class);
        target.itemFirstReviewer = Utils.findRequiredViewAsType(source, R.id.item_first_reviewer, "field 'itemFirstReviewer'", HorizontalItemView.class);
        target.itemSecondReviewer = Utils.findRequiredViewAsType(source, R.id.item_second_reviewer, "field 'itemSecondReviewer'", HorizontalItemView.class);
        target.llReviewSetting = Utils.findRequiredViewAsType(source, R.id.ll_review_setting, "field 'llReviewSetting'", LinearLayoutCompat.class);
        target.switchReview1 = Utils.findRequiredViewAsType(source, R.id.switch_review1, "field 'switchReview1'", SwitchMaterial.class);
        target.llReview1 = Utils.findRequiredViewAsType(source, R.id.ll_review1, "field 'llReview1'", LinearLayoutCompat.class);
        target.switchReview2 = Utils.findRequiredViewAsType(source, R.id.switch_review2, "field 'switchReview2'", SwitchMaterial.class);
        target.llReview2 = Utils.findRequiredViewAsType(source, R.id.ll_review2, "field 'llReview2'", LinearLayoutCompat.class);
        // The list is bound as a bare RecyclerView; no adapter or layout manager is attached here,
        // so the fragment has to attach its own before anything shows.
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
        // The lookups are independent, so their order does not matter; if one throws, the fields
        // set before it stay filled and the rest stay unset.
        target.scrollViewParent = Utils.findRequiredViewAsType(source, R.id.scroll_view_parent, "field 'scrollViewParent'", NestedScrollView.class);
    }

    @Override
    public void unbind() {
        // Copies the fragment into a local before clearing the field, so the resets below still
        // reach it.
        BaseOrderDetailFragment target = this.target;
        // A second call finds target null and throws, so each binding must be unbound exactly
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the field resets so this binder no longer holds the fragment.
        this.target = null;

        // Nulling each view field drops the fragment's references to the old view tree, and any
        // code that touches these fields after unbind() gets null.
        target.itemProtocol = null;
        target.itemProtocol2 = null;
        target.itemTicketMonth = null;
        target.itemService = null;
        target.itemProduct = null;
        target.itemTicketStatus = null;
        target.itemCompanyServiceTicket = null;
        target.itemCompanyServiceTicket2 = null;
        target.itemShuiPz = null;
        target.itemOrderAmount = null;
        target.itemSettlementAmount = null;
        target.itemPayStatus = null;
        target.itemPayType = null;
        target.itemCommentsStatus = null;
        target.itemOrderNo = null;
        target.itemCreateTime = null;
        target.itemShoukuanAccount = null;
        target.itemShoukuanAccount2 = null;
        target.itemOrderChangeRecord = null;
        target.itemCancelAcceptance = null;
        target.itemCancelOrder = null;
        target.flContainer = null;
        target.itemUpdateTime = null;
        target.llBaseInfo = null;
        target.llStatusInfo = null;
        target.itemZhunruDetail = null;
        target.llServiceInfo = null;
        target.llEmpty = null;
        target.tvTotalPrice = null;
        target.tvTotalTitle = null;
        target.llCreateBottom = null;
        target.tvShuiServiceTitle = null;
        target.tvShuiServiceStart = null;
        target.etShuiServiceContent = null;
        target.ivShuiServiceArrow = null;
        target.llShuiService = null;
        target.marqueeView = null;
        target.llOrderMessage = null;
        target.llCreate = null;
        target.tvSubmitChange = null;
        target.llChangeOrder = null;
        target.etQyRange = null;
        target.tvQyMax = null;
        target.tvServiceProduceItem = null;
        target.itemAboutOrder = null;
        target.itemReviewStyle = null;
        target.itemFirstReviewer = null;
        target.itemSecondReviewer = null;
        target.llReviewSetting = null;
        target.switchReview1 = null;
        target.llReview1 = null;
        target.switchReview2 = null;
        target.llReview2 = null;
        target.rvList = null;
        // This reset list mirrors the lookup list in the constructor, so a field added to one must
        // be added to the other, or it keeps its old view after unbind().
        target.scrollViewParent = null;
    }
}
