/*
 * Wires ConfirmOrderDialog's nine bound views and its click handler to the views found in the
 * dialog window. The constructor resolves each field by id with a type check and attaches a
 * debounced listener to btn_cancel, btn_commit and ll_choose, each forwarding to target.onClick.
 * The three clickable views are kept so that unbind can detach them. unbind clears the fields and
 * listeners and may be called only once.
 */
package com.ralvador.app.pairing.old.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class ConfirmOrderDialog_ViewBinding implements Unbinder {
  private ConfirmOrderDialog target;

  private View btnCancelView;

  private View btnCommitView;

  private View llChooseView;

  /**
   * Searches from the window's decor view, which holds the dialog's views only after
   * setContentView.
   */
  public ConfirmOrderDialog_ViewBinding(ConfirmOrderDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public ConfirmOrderDialog_ViewBinding(final ConfirmOrderDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType finds the view and casts it to the given class. A missing id or a
    // wrong type fails here, at bind time, rather than later in onCreate.
    target.tvMonth1 = Utils.findRequiredViewAsType(source, R.id.tv_month_1, "field 'tvMonth1'", TextView.class);
    target.tvMonth2 = Utils.findRequiredViewAsType(source, R.id.tv_month_2, "field 'tvMonth2'", TextView.class);
    target.tvYear1 = Utils.findRequiredViewAsType(source, R.id.tv_year_1, "field 'tvYear1'", TextView.class);
    target.tvYear2 = Utils.findRequiredViewAsType(source, R.id.tv_year_2, "field 'tvYear2'", TextView.class);
    target.tvCompany = Utils.findRequiredViewAsType(source, R.id.tv_company, "field 'tvCompany'", TextView.class);
    target.tvBankCode = Utils.findRequiredViewAsType(source, R.id.tv_bank_code, "field 'tvBankCode'", TextView.class);
    target.tvBank = Utils.findRequiredViewAsType(source, R.id.tv_bank, "field 'tvBank'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", LinearLayoutCompat.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
    btnCancelView = view;
    // DebouncingOnClickListener ignores further clicks until a re-enable posted to the main thread
    // has run, so a rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_commit, "method 'onClick'");
    btnCommitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_choose, "method 'onClick'");
    llChooseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ConfirmOrderDialog target = this.target;
    // Throws on a second call because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMonth1 = null;
    target.tvMonth2 = null;
    target.tvYear1 = null;
    target.tvYear2 = null;
    target.tvCompany = null;
    target.tvBankCode = null;
    target.tvBank = null;
    target.tvDesc = null;
    target.llContainer = null;

    // Listeners are removed from the kept views so those views no longer hold a reference to the
    // dialog.
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnCommitView.setOnClickListener(null);
    btnCommitView = null;
    llChooseView.setOnClickListener(null);
    llChooseView = null;
  }
}
