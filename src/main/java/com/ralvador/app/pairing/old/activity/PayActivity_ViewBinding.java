/*
 * Connects PayActivity's view fields to views found by id in a source view, and routes clicks on
 * four of them to PayActivity.onClick. The views for ll_bank, ll_xianxia, tv_confirm and ll_toggle
 * get DebouncingOnClickListeners and are kept in fields so unbind can detach them. unbind nulls
 * every bound field and listener, and may run only once.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.view.TakePicContainer;

public class PayActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value marks the binding as already
   * released.
   */
  private PayActivity target;

  /**
   * These hold the clicked views themselves, not the target's fields, so unbind can still remove
   * their listeners after the target's fields are nulled.
   */
  private View llBankClickView;
  private View llXianxiaClickView;
  private View tvConfirmClickView;
  private View llToggleClickView;

  @UiThread
  public PayActivity_ViewBinding(PayActivity target) {
    // Binds against the activity's whole decor view, so every id must exist somewhere in the
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayActivity_ViewBinding(final PayActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the view is missing. The description string names the field and method in that
    // error.
    view = Utils.findRequiredView(source, R.id.ll_bank, "field 'llBank' and method 'onClick'");
    target.llBank = Utils.castView(view, R.id.ll_bank, "field 'llBank'", LinearLayoutCompat.class);
    llBankClickView = view;
    // The debouncing listener ignores rapid repeat taps before it calls through to onClick. This
    // matters most for tv_confirm, which starts a submit request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_xianxia, "field 'llXianxia' and method 'onClick'");
    target.llXianxia = Utils.castView(view, R.id.ll_xianxia, "field 'llXianxia'", LinearLayoutCompat.class);
    llXianxiaClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These views are bound only as fields and have no click handling.
    target.llPinzheng = Utils.findRequiredViewAsType(source, R.id.ll_pinzheng, "field 'llPinzheng'", LinearLayoutCompat.class);
    target.ivBank = Utils.findRequiredViewAsType(source, R.id.iv_bank, "field 'ivBank'", ImageView.class);
    target.ivLocal = Utils.findRequiredViewAsType(source, R.id.iv_local, "field 'ivLocal'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onClick'");
    target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    tvConfirmClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.takePic = Utils.findRequiredViewAsType(source, R.id.take_pic, "field 'takePic'", TakePicContainer.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tvTotal'", TextView.class);
    target.tvToggle = Utils.findRequiredViewAsType(source, R.id.tv_toggle, "field 'tvToggle'", TextView.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_toggle, "field 'llToggle' and method 'onClick'");
    target.llToggle = Utils.castView(view, R.id.ll_toggle, "field 'llToggle'", LinearLayoutCompat.class);
    llToggleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.flBtnContainer = Utils.findRequiredViewAsType(source, R.id.fl_btn_container, "field 'flBtnContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llBank = null;
    target.llXianxia = null;
    target.llPinzheng = null;
    target.ivBank = null;
    target.ivLocal = null;
    target.tvConfirm = null;
    target.takePic = null;
    target.rvList = null;
    target.tvTotal = null;
    target.tvToggle = null;
    target.ivArrow = null;
    target.llToggle = null;
    target.flBtnContainer = null;

    // Detaching the listeners drops their references to the target activity.
    llBankClickView.setOnClickListener(null);
    llBankClickView = null;
    llXianxiaClickView.setOnClickListener(null);
    llXianxiaClickView = null;
    tvConfirmClickView.setOnClickListener(null);
    tvConfirmClickView = null;
    llToggleClickView.setOnClickListener(null);
    llToggleClickView = null;
  }
}
