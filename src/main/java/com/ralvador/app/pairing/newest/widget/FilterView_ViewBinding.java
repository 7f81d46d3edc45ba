/*
 * Connects FilterView to its inflated layout: it finds the group list and the two product type
 * buttons and stores them on the view. Taps on those buttons and on reset and confirm are all
 * routed to the view's single onClick. Each clickable view is kept here so that unbind can detach
 * its listener and clear the view's fields.
 */
package com.ralvador.app.pairing.newest.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class FilterView_ViewBinding implements Unbinder {
  private FilterView target;

  private View tvMedicineView;

  private View tvMachineView;

  private View tvResetView;

  private View tvConfirmView;

  @UiThread
  public FilterView_ViewBinding(FilterView target) {
    // The view passes itself as source because its layout is inflated into it.
    this(target, target);
  }

  @UiThread
  public FilterView_ViewBinding(final FilterView target, View source) {
    this.target = target;

    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    View view;
    // One lookup serves both the field and the click route; castView then checks that the found
    // view is a TextView.
    view = Utils.findRequiredView(source, R.id.tv_medicine, "field 'tvMedicine' and method 'onClick'");
    target.tvMedicine = Utils.castView(view, R.id.tv_medicine, "field 'tvMedicine'", TextView.class);
    tvMedicineView = view;
    // Debounced listener, so quick repeat taps are filtered before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_machine, "field 'tvMachine' and method 'onClick'");
    target.tvMachine = Utils.castView(view, R.id.tv_machine, "field 'tvMachine'", TextView.class);
    tvMachineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reset, "method 'onClick'");
    tvResetView = view;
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
    FilterView target = this.target;
    // Calling unbind twice fails here because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.tvMedicine = null;
    target.tvMachine = null;

    // Listeners are removed before the references are dropped, so the buttons no longer call back
    // into the view.
    tvMedicineView.setOnClickListener(null);
    tvMedicineView = null;
    tvMachineView.setOnClickListener(null);
    tvMachineView = null;
    tvResetView.setOnClickListener(null);
    tvResetView = null;
    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
  }
}
