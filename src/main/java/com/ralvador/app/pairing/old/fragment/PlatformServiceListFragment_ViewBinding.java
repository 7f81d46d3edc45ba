/*
 * Assigns the fragment's rvList from the rv_list view in the given root, and clears it again on
 * unbind.
 */
package com.ralvador.app.pairing.old.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

public class PlatformServiceListFragment_ViewBinding implements Unbinder {
  private PlatformServiceListFragment target;

  public PlatformServiceListFragment_ViewBinding(PlatformServiceListFragment target, View source) {
    this.target = target;

    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", SwipeRecyclerView.class);
  }

  @Override
  public void unbind() {
    PlatformServiceListFragment target = this.target;
    // A second unbind throws, because the first one nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
  }
}
