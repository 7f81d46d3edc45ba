/*
 * Wires ServiceOrderChangeActivity's views from a root view. It stores the content EditText, count
 * TextView, checkbox and choose TextView in the activity's fields, and sends clicks on the choose,
 * more and confirm views to the activity's onClick through debouncing listeners. unbind clears
 * those fields and listeners and works only once, because a second call finds target null and
 * throws.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class ServiceOrderChangeActivity_ViewBinding implements Unbinder {
  private ServiceOrderChangeActivity target;

  /**
   * Kept only so unbind can detach the listeners; tv_more and tv_confirm have no activity field,
   * so these holders are their only references.
   */
  private View tvChooseView;

  private View tvMoreView;

  private View tvConfirmView;

  public ServiceOrderChangeActivity_ViewBinding(ServiceOrderChangeActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public ServiceOrderChangeActivity_ViewBinding(final ServiceOrderChangeActivity target,
      View source) {
    this.target = target;

    View view;
    target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.id_all_checkbox, "field 'checkbox'", CheckBox.class);
    // A required lookup: if the id is missing under source, Utils throws, and the description
    // string names the field and method that needed it.
    view = Utils.findRequiredView(source, R.id.tv_choose, "field 'tvChoose' and method 'onClick'");
    target.tvChoose = Utils.castView(view, R.id.tv_choose, "field 'tvChoose'", TextView.class);
    tvChooseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more, "method 'onClick'");
    tvMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    tvConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ServiceOrderChangeActivity target = this.target;
    // target doubles as the bound flag: it is nulled right below, so a repeated unbind fails here
    // instead of touching views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etContent = null;
    target.tvCount = null;
    target.checkbox = null;
    target.tvChoose = null;

    // Removing the listeners drops their captured reference to the activity along with the view
    // holders.
    tvChooseView.setOnClickListener(null);
    tvChooseView = null;
    tvMoreView.setOnClickListener(null);
    tvMoreView = null;
    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
  }
}
