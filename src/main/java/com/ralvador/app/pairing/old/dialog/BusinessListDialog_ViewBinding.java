/*
 * Connects BusinessListDialog's bound fields and its click handler to the views in the dialog
 * window. The constructor looks up llContainer and rvList and attaches debounced listeners to
 * iv_close, ll_create and fl_container, each forwarding to target.onClick; unbind reverses all of
 * this. Every lookup is required, so a layout missing any of these ids fails at bind time.
 */
package com.ralvador.app.pairing.old.dialog;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class BusinessListDialog_ViewBinding implements Unbinder {
  private BusinessListDialog target;

  private View ivCloseView;

  private View llCreateView;

  private View flContainerView;

  /**
   * Uses the window's decor view as the search root, so it only finds the views after
   * setContentView has run.
   */
  public BusinessListDialog_ViewBinding(BusinessListDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public BusinessListDialog_ViewBinding(final BusinessListDialog target, View source) {
    this.target = target;

    target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", LinearLayoutCompat.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
    ivCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_create, "method 'onClick'");
    llCreateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_container, "method 'onClick'");
    flContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BusinessListDialog target = this.target;
    // A second unbind call throws instead of passing silently, because the first call cleared
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContainer = null;
    target.rvList = null;

    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    llCreateView.setOnClickListener(null);
    llCreateView = null;
    flContainerView.setOnClickListener(null);
    flContainerView = null;
  }
}
