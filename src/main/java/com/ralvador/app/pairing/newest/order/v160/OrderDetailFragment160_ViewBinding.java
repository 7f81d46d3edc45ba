/*
 * Adds click handling for an order detail fragment on top of what the base binding class already
 * binds. The constructor lets the superclass bind first. It then looks up thirteen required views
 * in the source layout, keeps each one in a field and gives it a debounced listener that forwards
 * the click to the fragment's onClick. unbind reverses this: it detaches and forgets each view,
 * then lets the superclass clear its own bindings, and a second call fails.
 */
package com.ralvador.app.pairing.newest.order.v160;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class OrderDetailFragment160_ViewBinding extends BaseOrderDetailFragment160_ViewBinding {
  /**
   * Non-null from construction until unbind. unbind treats it as the marker that bindings are
   * still live and throws once it is null.
   */
  private OrderDetailFragment160 target;

  /**
   * Each view field is kept only so unbind can detach its listener. No other code in this class
   * reads these fields.
   */
  private View itemProtocol;

  private View itemService;

  private View itemProduct;

  private View itemCompanyServiceTicket;

  private View itemShuiPz;

  private View itemPayStatus;

  private View itemPayType;

  private View itemCommentsStatus;

  private View itemOrderChangeRecord;

  private View itemCancelAcceptance;

  private View itemCancelOrder;

  private View itemShoukuanAccount;

  private View itemZhunruDetail;

  public OrderDetailFragment160_ViewBinding(OrderDetailFragment160 target, View source) {
    // The superclass binds its own views from the same source before these click bindings are
    // added. unbind calls super last, so the steps are undone in reverse order.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id, and the description string goes into
    // that error message. The same lookup, store and listen steps repeat for each of the thirteen
    // ids below.
    view = Utils.findRequiredView(source, R.id.item_protocol, "method 'onClick'");
    itemProtocol = view;
    // The listener captures the constructor parameter target, not the field, so it keeps the
    // fragment reachable until unbind removes it. Every one of these views forwards to the same
    // onClick, which has to tell them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_service, "method 'onClick'");
    itemService = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_product, "method 'onClick'");
    itemProduct = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_company_service_ticket, "method 'onClick'");
    itemCompanyServiceTicket = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_shui_pz, "method 'onClick'");
    itemShuiPz = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_pay_status, "method 'onClick'");
    itemPayStatus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_pay_type, "method 'onClick'");
    itemPayType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_comments_status, "method 'onClick'");
    itemCommentsStatus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_order_change_record, "method 'onClick'");
    itemOrderChangeRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_cancel_acceptance, "method 'onClick'");
    itemCancelAcceptance = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_cancel_order, "method 'onClick'");
    itemCancelOrder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_shoukuan_account, "method 'onClick'");
    itemShoukuanAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_zhunru_detail, "method 'onClick'");
    itemZhunruDetail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws instead of passing silently, because target is the only record of
    // whether bindings remain.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each listener is cleared before its field is nulled, because after nulling there is no
    // handle left to reach the view.
    this.itemProtocol.setOnClickListener(null);
    this.itemProtocol = null;
    this.itemService.setOnClickListener(null);
    this.itemService = null;
    this.itemProduct.setOnClickListener(null);
    this.itemProduct = null;
    this.itemCompanyServiceTicket.setOnClickListener(null);
    this.itemCompanyServiceTicket = null;
    this.itemShuiPz.setOnClickListener(null);
    this.itemShuiPz = null;
    this.itemPayStatus.setOnClickListener(null);
    this.itemPayStatus = null;
    this.itemPayType.setOnClickListener(null);
    this.itemPayType = null;
    this.itemCommentsStatus.setOnClickListener(null);
    this.itemCommentsStatus = null;
    this.itemOrderChangeRecord.setOnClickListener(null);
    this.itemOrderChangeRecord = null;
    this.itemCancelAcceptance.setOnClickListener(null);
    this.itemCancelAcceptance = null;
    this.itemCancelOrder.setOnClickListener(null);
    this.itemCancelOrder = null;
    this.itemShoukuanAccount.setOnClickListener(null);
    this.itemShoukuanAccount = null;
    this.itemZhunruDetail.setOnClickListener(null);
    this.itemZhunruDetail = null;

    // Runs after this class has released its own views, so the base-class bindings are cleared
    // last.
    super.unbind();
  }
}
