/*
 * Attaches and releases the rvList view of OrderChangeRecordActivity. The one-argument constructor
 * searches the window's decor view. The two-argument one finds rv_list in the given view as a
 * SwipeRecyclerView, and unbind clears the field.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

public class OrderChangeRecordActivity_ViewBinding implements Unbinder {
  private OrderChangeRecordActivity target;

  public OrderChangeRecordActivity_ViewBinding(OrderChangeRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OrderChangeRecordActivity_ViewBinding(OrderChangeRecordActivity target, View source) {
    this.target = target;

    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", SwipeRecyclerView.class);
  }

  @Override
  public void unbind() {
    OrderChangeRecordActivity target = this.target;
    // target is set to null on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
  }
}
