/*
 * Connects a ReceivableAccountActivity to its views: the empty-state text, the empty-state
 * container and the swipe list are looked up by id and assigned to the activity's fields. Taps on
 * the rebind view reach the activity's onClick through a debouncing listener. The constructor
 * keeps that clicked view so unbind can detach its listener and null every reference, and unbind
 * works only once.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

public class ReceivableAccountActivity_ViewBinding implements Unbinder {
  private ReceivableAccountActivity target;

  private View view7f0a0e33;

  public ReceivableAccountActivity_ViewBinding(ReceivableAccountActivity target) {
    // Looks views up under the window's decor view, so the activity's layout must be set before
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  public ReceivableAccountActivity_ViewBinding(final ReceivableAccountActivity target,
      View source) {
    this.target = target;

    View view;
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayoutCompat.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", SwipeRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_rebind, "method 'onClick'");
    view7f0a0e33 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    ReceivableAccountActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvEmpty = null;
    target.llEmpty = null;
    target.rvList = null;

    view7f0a0e33.setOnClickListener(null);
    view7f0a0e33 = null;
  }
}
