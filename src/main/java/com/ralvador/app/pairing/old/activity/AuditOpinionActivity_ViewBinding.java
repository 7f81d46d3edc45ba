/*
 * Binds AuditOpinionActivity's views: item_time and item_status as HorizontalItemView, and
 * tv_status as a TextView. The one-argument constructor searches the window decor view. unbind
 * sets all three fields to null, and a second call throws IllegalStateException.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.view.HorizontalItemView;

public class AuditOpinionActivity_ViewBinding implements Unbinder {
  private AuditOpinionActivity target;

  public AuditOpinionActivity_ViewBinding(AuditOpinionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AuditOpinionActivity_ViewBinding(AuditOpinionActivity target, View source) {
    this.target = target;

    target.item_time = Utils.findRequiredViewAsType(source, R.id.item_time, "field 'item_time'", HorizontalItemView.class);
    target.item_status = Utils.findRequiredViewAsType(source, R.id.item_status, "field 'item_status'", HorizontalItemView.class);
    // The tv_status field is bound to the view with id tv_review_status, not one named tv_status.
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_review_status, "field 'tv_status'", TextView.class);
  }

  @Override
  public void unbind() {
    AuditOpinionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item_time = null;
    target.item_status = null;
    target.tv_status = null;
  }
}
