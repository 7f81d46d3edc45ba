/*
 * Binds TwoButtonDialog's views. It looks up tv_confirm, stores it in the dialog's tvConfirm
 * field, and routes clicks on both buttons to onViewClicked. unbind reverses this: it clears the
 * field and the listeners and drops the target, and it can run only once.
 */
package com.garleria.base.widget.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garleria.base.R;

public class TwoButtonDialog_ViewBinding implements Unbinder {
  private TwoButtonDialog target;

  private View tvConfirmView;
  private View tvCancelView;

  public TwoButtonDialog_ViewBinding(TwoButtonDialog target) {
    // Uses the window's decor view as the lookup root, so the content view must already be set, as
    // TwoButtonDialog does before binding.
    this(target, target.getWindow().getDecorView());
  }

  public TwoButtonDialog_ViewBinding(final TwoButtonDialog target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing, and the description string names the field and method in that
    // error.
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onViewClicked'");
    target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    tvConfirmView = view;
    // A debouncing listener ignores further clicks until the current one has been handled, so a
    // double tap does not notify twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TwoButtonDialog target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvConfirm = null;

    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
  }
}
