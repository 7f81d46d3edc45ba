/*
 * Finds six views in MainFragment's layout, assigns them to its fields, and wires
 * cl_search_container to MainFragment.onClick. unbind clears those fields and the listener. The
 * findRequired lookups throw if an id is missing or a view has the wrong type, so the layout must
 * contain all of them with matching types.
 */
package com.ralvador.app.pairing.newest.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

public class MainFragment_ViewBinding implements Unbinder {
  /**
   * Cleared on unbind, which also marks the binding as released.
   */
  private MainFragment target;

  /**
   * Kept so unbind can remove the click listener.
   */
  private View view7f0a01ce;

  @UiThread
  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    View view;
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", SwipeRecyclerView.class);
    // Needs no cast because the field is typed as a plain View.
    target.childStatusBar = Utils.findRequiredView(source, R.id.child_status_bar, "field 'childStatusBar'");
    target.llSearch = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'llSearch'", LinearLayout.class);
    target.llHeaderBg = Utils.findRequiredViewAsType(source, R.id.ll_header_bg, "field 'llHeaderBg'", LinearLayoutCompat.class);
    target.tvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tvSearch'", TextView.class);
    target.iv_search = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'iv_search'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.cl_search_container, "method 'onClick'");
    view7f0a01ce = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets the instance field be cleared first while the fields below are still
    // reached through it.
    MainFragment target = this.target;
    // Unbinding twice is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind these fields are null, so the fragment must not use its views until it is bound
    // again.
    target.rvList = null;
    target.childStatusBar = null;
    target.llSearch = null;
    target.llHeaderBg = null;
    target.tvSearch = null;
    target.iv_search = null;

    view7f0a01ce.setOnClickListener(null);
    view7f0a01ce = null;
  }
}
