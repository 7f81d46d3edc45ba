/*
 * Connects TransactionFlowDetailsActivity to its layout. The constructor looks up each bound view
 * by id under the given root and stores it in the activity's field. It also attaches click
 * listeners that forward to the activity's onClick for the ticket row and the related order row.
 * unbind reverses this by clearing the fields and listeners, and it may run once per binding. The
 * one-argument constructor uses the window decor view as the root.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class TransactionFlowDetailsActivity_ViewBinding implements Unbinder {
  private TransactionFlowDetailsActivity target;

  /**
   * Kept only so that unbind can detach the listener, since the related order row has no field in
   * the activity.
   */
  private View llRelationOrderView;

  /**
   * Refers to the same view as target.llTicket. It is held here so that unbind can still detach
   * the listener after clearing the activity field.
   */
  private View llTicketView;

  @UiThread
  public TransactionFlowDetailsActivity_ViewBinding(TransactionFlowDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TransactionFlowDetailsActivity_ViewBinding(final TransactionFlowDetailsActivity target,
      View source) {
    this.target = target;

    View view;
    target.tvAllMoney = Utils.findRequiredViewAsType(source, R.id.tv_all_money, "field 'tvAllMoney'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.tvPayType = Utils.findRequiredViewAsType(source, R.id.tv_pay_type, "field 'tvPayType'", TextView.class);
    target.tvPayMan = Utils.findRequiredViewAsType(source, R.id.tv_pay_man, "field 'tvPayMan'", TextView.class);
    target.tvCollectMan = Utils.findRequiredViewAsType(source, R.id.tv_collect_man, "field 'tvCollectMan'", TextView.class);
    target.tvRelationOrder = Utils.findRequiredViewAsType(source, R.id.tv_relation_order, "field 'tvRelationOrder'", TextView.class);
    target.tvPayNum = Utils.findRequiredViewAsType(source, R.id.tv_pay_num, "field 'tvPayNum'", TextView.class);
    target.tvCreateTiem = Utils.findRequiredViewAsType(source, R.id.tv_create_tiem, "field 'tvCreateTiem'", TextView.class);
    // ll_ticket is both stored as a field and given a click handler. It is therefore looked up
    // once as a plain View and then cast to LinearLayoutCompat for the field.
    view = Utils.findRequiredView(source, R.id.ll_ticket, "field 'llTicket' and method 'onClick'");
    target.llTicket = Utils.castView(view, R.id.ll_ticket, "field 'llTicket'", LinearLayoutCompat.class);
    llTicketView = view;
    // The debouncing listener ignores rapid repeat taps before forwarding the click to the
    // activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The related order row is bound only for clicks, so the lookup's failure message names just
    // the method.
    view = Utils.findRequiredView(source, R.id.ll_relation_order, "method 'onClick'");
    llRelationOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TransactionFlowDetailsActivity target = this.target;
    // Throws on a second call, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAllMoney = null;
    target.tvType = null;
    target.tvStatus = null;
    target.tvPayType = null;
    target.tvPayMan = null;
    target.tvCollectMan = null;
    target.tvRelationOrder = null;
    target.tvPayNum = null;
    target.tvCreateTiem = null;
    target.llTicket = null;

    // Listeners are removed as well as fields cleared, so the views no longer hold callbacks that
    // refer to the activity.
    llTicketView.setOnClickListener(null);
    llTicketView = null;
    llRelationOrderView.setOnClickListener(null);
    llRelationOrderView = null;
  }
}
