/*
 * Connects ChildEnableServiceOrderActivity to its layout. The constructor looks up each annotated
 * view under a source root, stores it in the activity's field and attaches click listeners that
 * forward to the activity's onClick. unbind reverses this by clearing the fields and detaching the
 * listeners. It may run only once per binding, because a second call finds target null and throws.
 * The view7f0a fields keep the five clickable views so unbind can reach them.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class ChildEnableServiceOrderActivity_ViewBinding implements Unbinder {
  private ChildEnableServiceOrderActivity target;

  private View view7f0a07dc;

  private View view7f0a01c4;

  private View view7f0a0dc2;

  private View view7f0a0df3;

  private View view7f0a0cd4;

  public ChildEnableServiceOrderActivity_ViewBinding(ChildEnableServiceOrderActivity target) {
    // Uses the window's decor view as the search root, so the layout must already be set when this
    // binding is created.
    this(target, target.getWindow().getDecorView());
  }

  public ChildEnableServiceOrderActivity_ViewBinding(final ChildEnableServiceOrderActivity target,
      View source) {
    this.target = target;

    View view;
    // A required lookup raises an error naming the field when the view is missing or has the wrong
    // type, so no field is left null.
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", LinearLayoutCompat.class);
    target.tvFileCount = Utils.findRequiredViewAsType(source, R.id.tv_file_count, "field 'tvFileCount'", TextView.class);
    // cl_file both gets a field and takes clicks, so it is found once and then cast separately.
    view = Utils.findRequiredView(source, R.id.cl_file, "field 'clFile' and method 'onClick'");
    target.clFile = Utils.castView(view, R.id.cl_file, "field 'clFile'", ConstraintLayout.class);
    view7f0a01c4 = view;
    // DebouncingOnClickListener filters out rapid repeat clicks before passing the view to
    // target.onClick, which dispatches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tvMoney'", TextView.class);
    target.tvValidity = Utils.findRequiredViewAsType(source, R.id.tv_validity, "field 'tvValidity'", TextView.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onClick'");
    target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    view7f0a0cd4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.flBtnContainer = Utils.findRequiredViewAsType(source, R.id.fl_btn_container, "field 'flBtnContainer'", FrameLayout.class);
    // tv_no_pass, tv_pass and ll_status have no field in the activity; only their views are kept,
    // for detaching their listeners.
    view = Utils.findRequiredView(source, R.id.tv_no_pass, "method 'onClick'");
    view7f0a0dc2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_pass, "method 'onClick'");
    view7f0a0df3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_status, "method 'onClick'");
    view7f0a07dc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ChildEnableServiceOrderActivity target = this.target;
    // Clearing target first makes a repeated unbind fail instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContainer = null;
    target.tvFileCount = null;
    target.clFile = null;
    target.tvStatus = null;
    target.tvTime = null;
    target.tvMoney = null;
    target.tvValidity = null;
    target.rvList = null;
    target.tvConfirm = null;
    target.flBtnContainer = null;

    // Removing each listener drops its reference to the activity.
    view7f0a01c4.setOnClickListener(null);
    view7f0a01c4 = null;
    view7f0a0cd4.setOnClickListener(null);
    view7f0a0cd4 = null;
    view7f0a0dc2.setOnClickListener(null);
    view7f0a0dc2 = null;
    view7f0a0df3.setOnClickListener(null);
    view7f0a0df3 = null;
    view7f0a07dc.setOnClickListener(null);
    view7f0a07dc = null;
  }
}
