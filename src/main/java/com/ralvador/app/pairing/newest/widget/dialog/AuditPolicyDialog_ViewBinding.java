/*
 * Connects AuditPolicyDialog to its layout. It stores the RadioGroup in rgType and sends clicks on
 * the close icon and the confirm text to the dialog's single onClick, which tells them apart by
 * view id. unbind clears the field, detaches both listeners and throws if it is called again.
 */
package com.ralvador.app.pairing.newest.widget.dialog;

import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class AuditPolicyDialog_ViewBinding implements Unbinder {
  private AuditPolicyDialog target;

  private View ivClose;

  private View tvConfirm;

  @UiThread
  public AuditPolicyDialog_ViewBinding(AuditPolicyDialog target) {
    // The lookup needs the decor view, so this constructor only works once the dialog's content
    // view has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AuditPolicyDialog_ViewBinding(final AuditPolicyDialog target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type makes this throw, and the message carries the field
    // description.
    target.rgType = Utils.findRequiredViewAsType(source, R.id.rg_type, "field 'rgType'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
    ivClose = view;
    // The debouncing listener swallows a rapid second tap, so one press triggers one onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    tvConfirm = view;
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
    AuditPolicyDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rgType = null;

    ivClose.setOnClickListener(null);
    ivClose = null;
    tvConfirm.setOnClickListener(null);
    tvConfirm = null;
  }
}
