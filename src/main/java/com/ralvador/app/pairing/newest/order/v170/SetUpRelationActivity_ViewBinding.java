/*
 * Binds the setup screen's list view into its field, routes taps on the add button to onClick, and
 * clears both on unbind; the one-argument constructor uses the activity's decor view as the search
 * root.
 */
package com.ralvador.app.pairing.newest.order.v170;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class SetUpRelationActivity_ViewBinding implements Unbinder {
  private SetUpRelationActivity target;

  private View viewLlAdd;

  @UiThread
  public SetUpRelationActivity_ViewBinding(SetUpRelationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetUpRelationActivity_ViewBinding(final SetUpRelationActivity target, View source) {
    this.target = target;

    View view;
    // Throws if rv_list is missing or not a RecyclerView, so the field is non-null once binding
    // succeeds.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.ll_add, "method 'onClick'");
    viewLlAdd = view;
    // Taps are debounced, so a double tap on add opens the search screen once.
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
    SetUpRelationActivity target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;

    viewLlAdd.setOnClickListener(null);
    viewLlAdd = null;
  }
}
