/*
 * Looks up the fragment's order-detail views in an inflated layout, stores them in the fragment's
 * fields, and releases them again on unbind. The constructor finds each view by resource id and
 * checks that it is present and, for all but the last, of the expected class. The fragment can use
 * these fields only after construction has finished. The single target field links the two phases:
 * unbind reads it, clears it, then nulls every view field on the fragment, so a second unbind
 * fails.
 */
package com.ralvador.app.pairing.newest.order.v160;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.view.HorizontalItemView;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.sunfusheng.marqueeview.MarqueeView;

/**
 * Implements Unbinder so whoever created the binding can release the views later through that
 * interface alone.
 */
public class BaseOrderDetailFragment160_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, and null afterwards, which marks the
   * bindings as cleared.
   */
  private BaseOrderDetailFragment160 target;

  /**
   * source must be the root view that contains every id below. The lookups run against it, not
   * against the fragment, so passing a different root binds views from that layout instead.
   */
  public BaseOrderDetailFragment160_ViewBinding(BaseOrderDetailFragment160 target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is absent from source or the
    // view found is not the requested class, and the quoted field name goes into that message. A
    // missing item_protocol therefore stops binding here and leaves every later field unset.
    target.itemProtocol = Utils.findRequiredViewAsType(source, R.id.item_protocol, "field 'itemProtocol'", HorizontalItemView.class);
    target.itemTicketMonth = Utils.findRequiredViewAsType(source, R.id.item_ticket_month, "field 'itemTicketMonth'", HorizontalItemView.class);
    target.itemService = Utils.findRequiredViewAsType(source, R.id.item_service, "field 'itemService'", HorizontalItemView.class);
    target.itemProduct = Utils.findRequiredViewAsType(source, R.id.item_product, "field 'itemProduct'", HorizontalItemView.class);
    target.itemTicketStatus = Utils.findRequiredViewAsType(source, R.id.item_ticket_status, "field 'itemTicketStatus'", HorizontalItemView.class);
    target.itemCompanyServiceTicket = Utils.findRequiredViewAsType(source, R.id.item_company_service_ticket, "field 'itemCompanyServiceTicket'", HorizontalItemView.class);
    target.itemShuiPz = Utils.findRequiredViewAsType(source, R.id.item_shui_pz, "field 'itemShuiPz'", HorizontalItemView.class);
    target.itemOrderAmount = Utils.findRequiredViewAsType(source, R.id.item_order_amount, "field 'itemOrderAmount'", HorizontalItemView.class);
    target.itemPayStatus = Utils.findRequiredViewAsType(source, R.id.item_pay_status, "field 'itemPayStatus'", HorizontalItemView.class);
    target.itemPayType = Utils.findRequiredViewAsType(source, R.id.item_pay_type, "field 'itemPayType'", HorizontalItemView.class);
    target.itemCommentsStatus = Utils.findRequiredViewAsType(source, R.id.item_comments_status, "field 'itemCommentsStatus'", HorizontalItemView.class);
    target.itemOrderNo = Utils.findRequiredViewAsType(source, R.id.item_order_no, "field 'itemOrderNo'", HorizontalItemView.class);
    target.itemCreateTime = Utils.findRequiredViewAsType(source, R.id.item_create_time, "field 'itemCreateTime'", HorizontalItemView.class);
    target.itemShoukuanAccount = Utils.findRequiredViewAsType(source, R.id.item_shoukuan_account, "field 'itemShoukuanAccount'", HorizontalItemView.class);
    target.itemOrderChangeRecord = Utils.findRequiredViewAsType(source, R.id.item_order_change_record, "field 'itemOrderChangeRecord'", HorizontalItemView.class);
    target.itemCancelAcceptance = Utils.findRequiredViewAsType(source, R.id.item_cancel_acceptance, "field 'itemCancelAcceptance'", HorizontalItemView.class);
    target.itemCancelOrder = Utils.findRequiredViewAsType(source, R.id.item_cancel_order, "field 'itemCancelOrder'", HorizontalItemView.class);
    // No lookup depends on an earlier one, so reordering these lines only changes which missing
    // view is reported first.
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
    target.llTabContainer = Utils.findRequiredViewAsType(source, R.id.ll_tab_container, "field 'llTabContainer'", LinearLayoutCompat.class);
    target.tabHome = Utils.findRequiredViewAsType(source, R.id.tab_home, "field 'tabHome'", ScrollIndicatorView.class);
    target.vpHome = Utils.findRequiredViewAsType(source, R.id.vp_home, "field 'vpHome'", ViewPager.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", LinearLayoutCompat.class);
    target.scrollViewParent = Utils.findRequiredViewAsType(source, R.id.scroll_view_parent, "field 'scrollViewParent'", NestedScrollView.class);
    target.itemUpdateTime = Utils.findRequiredViewAsType(source, R.id.item_update_time, "field 'itemUpdateTime'", HorizontalItemView.class);
    target.llBaseInfo = Utils.findRequiredViewAsType(source, R.id.ll_base_info, "field 'llBaseInfo'", LinearLayoutCompat.class);
    target.llStatusInfo = Utils.findRequiredViewAsType(source, R.id.ll_status_info, "field 'llStatusInfo'", LinearLayoutCompat.class);
    target.itemZhunruDetail = Utils.findRequiredViewAsType(source, R.id.item_zhunru_detail, "field 'itemZhunruDetail'", HorizontalItemView.class);
    target.llServiceInfo = Utils.findRequiredViewAsType(source, R.id.ll_service_info, "field 'llServiceInfo'", LinearLayoutCompat.class);
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayoutCompat.class);
    target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'tvTotalPrice'", TextView.class);
    target.llCreateBottom = Utils.findRequiredViewAsType(source, R.id.ll_create_bottom, "field 'llCreateBottom'", LinearLayoutCompat.class);
    target.tvShuiServiceTitle = Utils.findRequiredViewAsType(source, R.id.tv_shui_service_title, "field 'tvShuiServiceTitle'", TextView.class);
    target.etShuiServiceContent = Utils.findRequiredViewAsType(source, R.id.et_shui_service_content, "field 'etShuiServiceContent'", EditText.class);
    target.ivShuiServiceArrow = Utils.findRequiredViewAsType(source, R.id.iv_shui_service_arrow, "field 'ivShuiServiceArrow'", ImageView.class);
    target.llShuiService = Utils.findRequiredViewAsType(source, R.id.ll_shui_service, "field 'llShuiService'", LinearLayoutCompat.class);
    // Unlike the snake-case ids around it, this id is camel case, marqueeView, so the layout must
    // declare exactly that name.
    target.marqueeView = Utils.findRequiredViewAsType(source, R.id.marqueeView, "field 'marqueeView'", MarqueeView.class);
    target.llOrderMessage = Utils.findRequiredViewAsType(source, R.id.ll_order_message, "field 'llOrderMessage'", LinearLayoutCompat.class);
    target.llCreate = Utils.findRequiredViewAsType(source, R.id.ll_create, "field 'llCreate'", LinearLayoutCompat.class);
    target.tvSubmitChange = Utils.findRequiredViewAsType(source, R.id.tv_submit_change, "field 'tvSubmitChange'", TextView.class);
    target.llChangeOrder = Utils.findRequiredViewAsType(source, R.id.ll_change_order, "field 'llChangeOrder'", LinearLayoutCompat.class);
    target.etQyRange = Utils.findRequiredViewAsType(source, R.id.et_qy_range, "field 'etQyRange'", EditText.class);
    target.tvQyMax = Utils.findRequiredViewAsType(source, R.id.tv_qy_max, "field 'tvQyMax'", TextView.class);
    // findRequiredView checks only that the id exists and returns a plain View with no class
    // check, so view_tab_bg may be any view type in the layout.
    target.viewTabBg = Utils.findRequiredView(source, R.id.view_tab_bg, "field 'viewTabBg'");
  }

  @Override
  public void unbind() {
    // Copying to a local before the check lets the method null this.target first and still clear
    // the fragment's fields through the local.
    BaseOrderDetailFragment160 target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each field the constructor set, so the fragment stops holding views from the released
    // layout. Fragment code that reads these fields after this point sees null.
    target.itemProtocol = null;
    target.itemTicketMonth = null;
    target.itemService = null;
    target.itemProduct = null;
    target.itemTicketStatus = null;
    target.itemCompanyServiceTicket = null;
    target.itemShuiPz = null;
    target.itemOrderAmount = null;
    target.itemPayStatus = null;
    target.itemPayType = null;
    target.itemCommentsStatus = null;
    target.itemOrderNo = null;
    target.itemCreateTime = null;
    target.itemShoukuanAccount = null;
    target.itemOrderChangeRecord = null;
    target.itemCancelAcceptance = null;
    target.itemCancelOrder = null;
    target.flContainer = null;
    target.llTabContainer = null;
    target.tabHome = null;
    target.vpHome = null;
    target.ivAvatar = null;
    target.llContainer = null;
    target.scrollViewParent = null;
    target.itemUpdateTime = null;
    target.llBaseInfo = null;
    target.llStatusInfo = null;
    target.itemZhunruDetail = null;
    target.llServiceInfo = null;
    target.llEmpty = null;
    target.tvTotalPrice = null;
    target.llCreateBottom = null;
    target.tvShuiServiceTitle = null;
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
    target.viewTabBg = null;
  }
}
