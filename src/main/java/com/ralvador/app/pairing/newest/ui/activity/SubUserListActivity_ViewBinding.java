/*
 * Binds SubUserListActivity's views: rv_list is looked up into rvList, and tv_confirm clicks call
 * onClick through a debouncing listener. unbind clears these and may run only once.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

public class SubUserListActivity_ViewBinding implements Unbinder {
  private SubUserListActivity target;

  /**
   * Kept so unbind can remove the click listener from tv_confirm.
   */
  private View view7f0a0cd4;

  public SubUserListActivity_ViewBinding(SubUserListActivity target) {
    // Searches the activity's whole decor view for the bound ids.
    this(target, target.getWindow().getDecorView());
  }

  public SubUserListActivity_ViewBinding(final SubUserListActivity target, View source) {
    this.target = target;

    View view;
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", SwipeRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    view7f0a0cd4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    SubUserListActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;

    view7f0a0cd4.setOnClickListener(null);
    view7f0a0cd4 = null;
  }
}
