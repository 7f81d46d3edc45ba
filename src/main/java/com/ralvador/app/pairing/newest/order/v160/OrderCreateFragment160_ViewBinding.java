/*
 * Wires each clickable view of OrderCreateFragment160 to its onClick, for the same ids its
 * @OnClick annotation lists, on top of the base fragment's bindings. The constructor looks up each
 * view and sets a debouncing listener, keeping a reference to each view. unbind clears those
 * listeners and references, then lets the base class unbind.
 */
package com.ralvador.app.pairing.newest.order.v160;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class OrderCreateFragment160_ViewBinding extends BaseOrderDetailFragment160_ViewBinding {
  private OrderCreateFragment160 target;

  /**
   * Each view field keeps its bound view so unbind can remove the listener it was given.
   */
  private View view2131363237;

  private View view2131363238;

  private View view2131363246;

  private View view2131363341;

  private View view2131363221;

  private View view2131363207;

  private View view2131365462;

  private View view2131365090;

  private View view2131365528;

  public OrderCreateFragment160_ViewBinding(final OrderCreateFragment160 target, View source) {
    // The base class binds its views before this class adds its click listeners.
    super(target, source);
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, naming onClick in the message.
    // The debouncing listener drops rapid repeat clicks before they reach onClick.
    view = Utils.findRequiredView(source, R.id.item_ticket_month, "method 'onClick'");
    view2131363237 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_ticket_status, "method 'onClick'");
    view2131363238 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_shui_service_arrow, "method 'onClick'");
    view2131363341 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_service, "method 'onClick'");
    view2131363221 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_product, "method 'onClick'");
    view2131363207 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_zhunru_detail, "method 'onClick'");
    view2131363246 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_save_order, "method 'onClick'");
    view2131365462 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_create_order, "method 'onClick'");
    view2131365090 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_submit_change, "method 'onClick'");
    view2131365528 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // target is cleared on the first call, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131363237.setOnClickListener(null);
    view2131363237 = null;
    view2131363238.setOnClickListener(null);
    view2131363238 = null;
    view2131363341.setOnClickListener(null);
    view2131363341 = null;
    view2131363221.setOnClickListener(null);
    view2131363221 = null;
    view2131363207.setOnClickListener(null);
    view2131363207 = null;
    view2131363246.setOnClickListener(null);
    view2131363246 = null;
    view2131365462.setOnClickListener(null);
    view2131365462 = null;
    view2131365090.setOnClickListener(null);
    view2131365090 = null;
    view2131365528.setOnClickListener(null);
    view2131365528 = null;

    // The base bindings are released last, after this class's listeners.
    super.unbind();
  }
}
