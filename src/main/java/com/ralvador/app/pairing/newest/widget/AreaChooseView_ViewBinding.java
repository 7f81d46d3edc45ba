/*
 * Connects AreaChooseView to its inflated layout: it finds the two lists and stores them on the
 * view, and routes taps on the reset and confirm buttons to the view's onClick. The button views
 * are kept here so that unbind can detach their listeners and drop every reference back to the
 * view.
 */
package com.ralvador.app.pairing.newest.widget;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class AreaChooseView_ViewBinding implements Unbinder {
  private AreaChooseView target;

  private View tvResetView;

  private View tvConfirmView;

  @UiThread
  public AreaChooseView_ViewBinding(AreaChooseView target) {
    // The view is its own source, since the layout is inflated into it.
    this(target, target);
  }

  @UiThread
  public AreaChooseView_ViewBinding(final AreaChooseView target, View source) {
    this.target = target;

    // The required lookup throws when the id is missing from the inflated layout, and names the
    // field in the message.
    target.rv1 = Utils.findRequiredViewAsType(source, R.id.rv_1, "field 'rv1'", RecyclerView.class);
    target.rv2 = Utils.findRequiredViewAsType(source, R.id.rv_2, "field 'rv2'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_reset, "method 'onClick'");
    tvResetView = view;
    // Debounced listener, so rapid repeated taps on the same button are filtered.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    tvConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    AreaChooseView target = this.target;
    // A second unbind call fails here because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv1 = null;
    target.rv2 = null;

    tvResetView.setOnClickListener(null);
    tvResetView = null;
    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
  }
}
