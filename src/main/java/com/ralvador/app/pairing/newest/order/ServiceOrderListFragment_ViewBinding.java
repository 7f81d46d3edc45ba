/*
 * Binds the three views that ServiceOrderListFragment marks with BindView from the inflated
 * layout, failing if any required view is missing, and clears those fields again on unbind.
 */
package com.ralvador.app.pairing.newest.order;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

public class ServiceOrderListFragment_ViewBinding implements Unbinder {
  private ServiceOrderListFragment target;

  @UiThread
  public ServiceOrderListFragment_ViewBinding(ServiceOrderListFragment target, View source) {
    this.target = target;

    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", SwipeRecyclerView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.laSearch = Utils.findRequiredViewAsType(source, R.id.la_search, "field 'laSearch'", RelativeLayout.class);
  }

  /**
   * Clears target first so a second unbind throws, then nulls each view field so the fragment no
   * longer holds the old view tree.
   */
  @Override
  public void unbind() {
    ServiceOrderListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.etSearch = null;
    target.laSearch = null;
  }
}
