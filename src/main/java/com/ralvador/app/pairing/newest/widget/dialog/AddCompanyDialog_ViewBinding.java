/*
 * Connects AddCompanyDialog to its layout. It looks up the two EditTexts and stores them in the
 * dialog's fields. It finds the cancel and commit buttons and routes their clicks to the dialog's
 * onClick through a debouncing listener. unbind reverses all of this, and it can run only once.
 */
package com.ralvador.app.pairing.newest.widget.dialog;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class AddCompanyDialog_ViewBinding implements Unbinder {
  private AddCompanyDialog target;

  private View btnCancel;

  private View btnCommit;

  @UiThread
  public AddCompanyDialog_ViewBinding(AddCompanyDialog target) {
    // A dialog is not a View, so the search starts from its window's decor view, which exists only
    // after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddCompanyDialog_ViewBinding(final AddCompanyDialog target, View source) {
    this.target = target;

    View view;
    target.etCompany = Utils.findRequiredViewAsType(source, R.id.et_company, "field 'etCompany'", EditText.class);
    target.etNum = Utils.findRequiredViewAsType(source, R.id.et_num, "field 'etNum'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
    btnCancel = view;
    // The listener captures target, which is why the parameter is final and why unbind must detach
    // it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_commit, "method 'onClick'");
    btnCommit = view;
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
    AddCompanyDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etCompany = null;
    target.etNum = null;

    // Removing the listeners stops the buttons from keeping the dialog reachable through the
    // anonymous listeners after unbinding.
    btnCancel.setOnClickListener(null);
    btnCancel = null;
    btnCommit.setOnClickListener(null);
    btnCommit = null;
  }
}
