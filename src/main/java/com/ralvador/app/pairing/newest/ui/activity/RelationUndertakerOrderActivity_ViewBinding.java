/*
 * Binds RelationUndertakerOrderActivity to its layout. The button container and swipe list are
 * stored in the activity's fields, and the confirm button is both stored and wired to the
 * activity's no-argument onClick. The binder keeps the button view itself so unbind can detach the
 * listener before nulling the three fields. A second unbind throws.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

public class RelationUndertakerOrderActivity_ViewBinding implements Unbinder {
  private RelationUndertakerOrderActivity target;

  private View tvConfirmView;

  @UiThread
  public RelationUndertakerOrderActivity_ViewBinding(RelationUndertakerOrderActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RelationUndertakerOrderActivity_ViewBinding(final RelationUndertakerOrderActivity target,
      View source) {
    this.target = target;

    target.flBtnContainer = Utils.findRequiredViewAsType(source, R.id.fl_btn_container, "field 'flBtnContainer'", FrameLayout.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", SwipeRecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onClick'");
    target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    tvConfirmView = view;
    // The debouncing listener ignores the clicked view and calls onClick(), which chooses between
    // linking and unlinking from the activity's isEmpty flag.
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
    RelationUndertakerOrderActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flBtnContainer = null;
    target.rvList = null;
    target.tvConfirm = null;

    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
  }
}
