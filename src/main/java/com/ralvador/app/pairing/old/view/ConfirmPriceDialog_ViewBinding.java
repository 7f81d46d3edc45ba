/*
 * Connects the four clickable views of ConfirmPriceDialog to its onClick method and undoes that on
 * unbind. Each view is looked up in the source view and stored in a field so unbind can reach it.
 * It is then given a debouncing listener that forwards the clicked view to the dialog. The
 * single-argument constructor uses the dialog window's decor view as the source.
 */
package com.ralvador.app.pairing.old.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class ConfirmPriceDialog_ViewBinding implements Unbinder {
  private ConfirmPriceDialog target;

  private View view7f0a0cad;

  private View view7f0a0cac;

  private View view7f0a00f5;

  private View view7f0a00fc;

  public ConfirmPriceDialog_ViewBinding(ConfirmPriceDialog target) {
    // Needs the dialog content to be set already, or the lookups below cannot find the views.
    this(target, target.getWindow().getDecorView());
  }

  public ConfirmPriceDialog_ViewBinding(final ConfirmPriceDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the source, naming the target method in its
    // message.
    view = Utils.findRequiredView(source, R.id.tv_check_pinzheng, "method 'onClick'");
    view7f0a0cad = view;
    // The debouncing listener drops a click that arrives while another bound click is still
    // pending, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_check_about, "method 'onClick'");
    view7f0a0cac = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
    view7f0a00f5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_commit, "method 'onClick'");
    view7f0a00fc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind fails here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing each listener drops the anonymous listener's reference to the dialog.
    view7f0a0cad.setOnClickListener(null);
    view7f0a0cad = null;
    view7f0a0cac.setOnClickListener(null);
    view7f0a0cac = null;
    view7f0a00f5.setOnClickListener(null);
    view7f0a00f5 = null;
    view7f0a00fc.setOnClickListener(null);
    view7f0a00fc = null;
  }
}
