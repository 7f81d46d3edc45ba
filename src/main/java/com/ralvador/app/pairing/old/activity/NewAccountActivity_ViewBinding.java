/*
 * Wires NewAccountActivity to its layout. The constructor looks up eleven views by ID into the
 * activity's fields. It also attaches debounced click listeners to three more views, and each
 * listener passes the clicked view to the activity's single onClick(View). Those three views are
 * kept here only so unbind can detach their listeners. unbind must be called once, and the binding
 * cannot be used after that.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class NewAccountActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private NewAccountActivity target;

  private View tvBindView;
  private View tvCancelView;
  private View tvRebindView;

  /**
   * Uses the window's decor view as the lookup root, so every ID below must exist in the
   * activity's content.
   */
  public NewAccountActivity_ViewBinding(NewAccountActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NewAccountActivity_ViewBinding(final NewAccountActivity target, View source) {
    this.target = target;

    View view;
    // Butter Knife's required lookups throw if the ID is missing or the view is not of the given
    // class; the quoted string names the field in that error.
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayoutCompat.class);
    target.tvAccountName = Utils.findRequiredViewAsType(source, R.id.tv_account_name, "field 'tvAccountName'", TextView.class);
    target.tvAccountNum = Utils.findRequiredViewAsType(source, R.id.tv_account_num, "field 'tvAccountNum'", TextView.class);
    target.tvAccountBank = Utils.findRequiredViewAsType(source, R.id.tv_account_bank, "field 'tvAccountBank'", TextView.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayoutCompat.class);
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayoutCompat.class);
    target.tvDay = Utils.findRequiredViewAsType(source, R.id.tv_day, "field 'tvDay'", TextView.class);
    target.tvMonth = Utils.findRequiredViewAsType(source, R.id.tv_month, "field 'tvMonth'", TextView.class);
    target.tvYear = Utils.findRequiredViewAsType(source, R.id.tv_year, "field 'tvYear'", TextView.class);
    target.tvSingle = Utils.findRequiredViewAsType(source, R.id.tv_single, "field 'tvSingle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_bind, "method 'onClick'");
    tvBindView = view;
    // The debouncing listener drops repeat clicks that arrive before the previous one has been
    // dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_rebind, "method 'onClick'");
    tvRebindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copies the target to a local before nulling the field so the lines below can still clear it;
    // a second call throws instead of touching released views.
    NewAccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvEmpty = null;
    target.llEmpty = null;
    target.tvAccountName = null;
    target.tvAccountNum = null;
    target.tvAccountBank = null;
    target.llBottom = null;
    target.ll_content = null;
    target.tvDay = null;
    target.tvMonth = null;
    target.tvYear = null;
    target.tvSingle = null;

    // Listeners are detached before the references are dropped, so the anonymous listeners, which
    // capture the activity, no longer hold it through the views.
    tvBindView.setOnClickListener(null);
    tvBindView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    tvRebindView.setOnClickListener(null);
    tvRebindView = null;
  }
}
