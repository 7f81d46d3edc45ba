/*
 * Binds the rvList field of the relation-setup screen and sends clicks on ll_add to its onClick().
 * unbind clears both and may be called only once.
 */
package com.ralvador.app.pairing.newest.order.v160;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class SetUpRelationActivity160_ViewBinding implements Unbinder {
  private SetUpRelationActivity160 target;

  private View llAddView;

  @UiThread
  public SetUpRelationActivity160_ViewBinding(SetUpRelationActivity160 target) {
    // Uses the activity window's decor view as the root for looking up the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetUpRelationActivity160_ViewBinding(final SetUpRelationActivity160 target, View source) {
    this.target = target;

    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ll_add, "method 'onClick'");
    llAddView = view;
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
    SetUpRelationActivity160 target = this.target;
    // Fails on a repeat call because the first unbind already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;

    // Detaching the listener drops the reference it holds to the activity.
    llAddView.setOnClickListener(null);
    llAddView = null;
  }
}
