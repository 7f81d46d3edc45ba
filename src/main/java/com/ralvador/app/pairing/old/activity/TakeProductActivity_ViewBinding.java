/*
 * Connects TakeProductActivity's view fields and its two button handlers to views found under a
 * root view, and undoes that link. The one-argument constructor uses the activity window's decor
 * view as the root. Both buttons forward to target.onClick through a debouncing listener. unbind
 * clears the fields and listeners and may run only once.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.roundview.RoundRelativeLayout;
import com.ralvador.app.pairing.R;

public class TakeProductActivity_ViewBinding implements Unbinder {
  private TakeProductActivity target;

  private View viewRequireYes;

  private View viewConfirm;

  @UiThread
  public TakeProductActivity_ViewBinding(TakeProductActivity target) {
    // The decor view contains the whole content layout, so every bound id can be found beneath it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TakeProductActivity_ViewBinding(final TakeProductActivity target, View source) {
    this.target = target;

    // A required lookup throws if the id is missing from the layout, so a layout without one of
    // these views fails at bind time.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.tvTotalName = Utils.findRequiredViewAsType(source, R.id.tv_total_name, "field 'tvTotalName'", TextView.class);
    target.tvTotalChoose = Utils.findRequiredViewAsType(source, R.id.tv_total_choose, "field 'tvTotalChoose'", TextView.class);
    target.laChooseRequire = Utils.findRequiredViewAsType(source, R.id.la_choose_require, "field 'laChooseRequire'", LinearLayout.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.laSearch = Utils.findRequiredViewAsType(source, R.id.la_search, "field 'laSearch'", RoundRelativeLayout.class);
    target.rlConfirm = Utils.findRequiredViewAsType(source, R.id.rl_confirm, "field 'rlConfirm'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_require_yes, "method 'onClick'");
    // Kept so unbind can detach the listener later.
    viewRequireYes = view;
    // The debouncing listener drops a repeated click that arrives before the first one has been
    // handled, so onClick does not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onClick'");
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TakeProductActivity target = this.target;
    // Nulling target first makes a second unbind throw rather than clear the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.tvTotalName = null;
    target.tvTotalChoose = null;
    target.laChooseRequire = null;
    target.etSearch = null;
    target.laSearch = null;
    target.rlConfirm = null;

    // Removing the listeners releases the lambdas that hold the activity.
    viewRequireYes.setOnClickListener(null);
    viewRequireYes = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
  }
}
