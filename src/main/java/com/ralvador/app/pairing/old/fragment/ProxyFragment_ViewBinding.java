/*
 * Binds the fragment's rvList field to the view with id rv_list and clears it again on unbind.
 */
package com.ralvador.app.pairing.old.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

public class ProxyFragment_ViewBinding implements Unbinder {
  private ProxyFragment target;

  public ProxyFragment_ViewBinding(ProxyFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout has no rv_list view or if that view is not a
    // SwipeRecyclerView.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", SwipeRecyclerView.class);
  }

  @Override
  public void unbind() {
    ProxyFragment target = this.target;
    // A second unbind finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
  }
}
