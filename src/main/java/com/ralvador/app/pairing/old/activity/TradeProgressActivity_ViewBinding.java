/*
 * Binds the three views that TradeProgressActivity uses. Each view is looked up by id in the given
 * root view and assigned to the activity's matching field, and unbind clears those fields again.
 * The one-argument constructor uses the activity's window decor view as the root.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class TradeProgressActivity_ViewBinding implements Unbinder {
  private TradeProgressActivity target;

  @UiThread
  public TradeProgressActivity_ViewBinding(TradeProgressActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TradeProgressActivity_ViewBinding(TradeProgressActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has a different type, so
    // layout changes must keep these ids and types.
    target.tvPayType = Utils.findRequiredViewAsType(source, R.id.tv_pay_type, "field 'tvPayType'", TextView.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.rvStatus = Utils.findRequiredViewAsType(source, R.id.rv_status, "field 'rvStatus'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TradeProgressActivity target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPayType = null;
    target.rvList = null;
    target.rvStatus = null;
  }
}
