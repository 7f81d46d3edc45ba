/*
 * Binds AddChildActivity's confirm button, five form rows and review switch from its layout.
 * Confirm taps go to the activity's no-argument onClick, and unbind releases everything. unbind is
 * valid only once, after construction.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.view.QualificationChooseItemView;

public class AddChildActivity_ViewBinding implements Unbinder {
  private AddChildActivity target;

  /**
   * Kept only so unbind can remove the click listener.
   */
  private View tvConfirmView;

  public AddChildActivity_ViewBinding(AddChildActivity target) {
    // Searches the window's decor view, so the ids must be in the activity's inflated layout.
    this(target, target.getWindow().getDecorView());
  }

  public AddChildActivity_ViewBinding(final AddChildActivity target, View source) {
    this.target = target;

    View view;
    // tv_confirm is both a field and a click target, so it is looked up once, cast to TextView for
    // the field, and reused for the listener.
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onClick'");
    target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    tvConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Debounced, so a second tap arriving before the first is handled is dropped rather than
        // reaching onClick again.
        target.onClick();
      }
    });
    target.itemAccount = Utils.findRequiredViewAsType(source, R.id.item_account, "field 'itemAccount'", QualificationChooseItemView.class);
    target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", QualificationChooseItemView.class);
    target.itemPhone = Utils.findRequiredViewAsType(source, R.id.item_phone, "field 'itemPhone'", QualificationChooseItemView.class);
    target.itemPwd = Utils.findRequiredViewAsType(source, R.id.item_pwd, "field 'itemPwd'", QualificationChooseItemView.class);
    target.itemIdCard = Utils.findRequiredViewAsType(source, R.id.item_id_card, "field 'itemIdCard'", QualificationChooseItemView.class);
    target.switchReview = Utils.findRequiredViewAsType(source, R.id.switch_review, "field 'switchReview'", SwitchMaterial.class);
  }

  @Override
  public void unbind() {
    AddChildActivity target = this.target;
    // Throws on a second call, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvConfirm = null;
    target.itemAccount = null;
    target.itemName = null;
    target.itemPhone = null;
    target.itemPwd = null;
    target.itemIdCard = null;
    target.switchReview = null;

    // Removes the listener that captured target, so the button no longer references the activity.
    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
  }
}
