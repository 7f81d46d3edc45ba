/*
 * Finds the rv_list view in the inflated layout and assigns it to
 * EnableServiceOrderListFragment.rvList; a missing or mistyped view fails through
 * findRequiredViewAsType. unbind clears both the field and the stored target.
 */
package com.ralvador.app.pairing.old.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

public class EnableServiceOrderListFragment_ViewBinding implements Unbinder {
  private EnableServiceOrderListFragment target;

  public EnableServiceOrderListFragment_ViewBinding(EnableServiceOrderListFragment target,
      View source) {
    this.target = target;

    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", SwipeRecyclerView.class);
  }

  @Override
  public void unbind() {
    EnableServiceOrderListFragment target = this.target;
    // The target is cleared on the first unbind, so calling unbind again throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
  }
}
