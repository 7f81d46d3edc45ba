/*
 * Binds ChangePhoneActivity's views to its fields using ButterKnife and routes clicks on the two
 * get-code buttons, the submit button and the forgot link to the activity's onClick through
 * debounced listeners. The views that have listeners are also kept in this object so unbind can
 * detach them. unbind nulls every field it set and throws if it is called a second time.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class ChangePhoneActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so it also marks the bindings as cleared.
   */
  private ChangePhoneActivity target;

  private View tvGetCodeView;

  private View tvGetCode2View;

  private View tvSubmitView;

  private View llForgetView;

  public ChangePhoneActivity_ViewBinding(ChangePhoneActivity target) {
    // Searches under the window's decor view, which requires the activity's content view to be set
    // already.
    this(target, target.getWindow().getDecorView());
  }

  public ChangePhoneActivity_ViewBinding(final ChangePhoneActivity target, View source) {
    this.target = target;

    View view;
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    // A missing id or a view of the wrong type throws an exception that quotes this description.
    view = Utils.findRequiredView(source, R.id.tv_get_code, "field 'tvGetCode' and method 'onClick'");
    target.tvGetCode = Utils.castView(view, R.id.tv_get_code, "field 'tvGetCode'", TextView.class);
    tvGetCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These views get fields only; clicks on them do not go to onClick through this binding.
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", EditText.class);
    target.cl1 = Utils.findRequiredViewAsType(source, R.id.cl_1, "field 'cl1'", ConstraintLayout.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.etCode2 = Utils.findRequiredViewAsType(source, R.id.et_code_2, "field 'etCode2'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_get_code_2, "field 'tvGetCode2' and method 'onClick'");
    target.tvGetCode2 = Utils.castView(view, R.id.tv_get_code_2, "field 'tvGetCode2'", TextView.class);
    tvGetCode2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.cl2 = Utils.findRequiredViewAsType(source, R.id.cl_2, "field 'cl2'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'tvSubmit' and method 'onClick'");
    target.tvSubmit = Utils.castView(view, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
    tvSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The forgot link is bound and given a listener even in modes where the activity hides it.
    view = Utils.findRequiredView(source, R.id.ll_forget, "field 'llForget' and method 'onClick'");
    target.llForget = Utils.castView(view, R.id.ll_forget, "field 'llForget'", LinearLayoutCompat.class);
    llForgetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ChangePhoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first is what makes a repeated unbind fail at the check above.
    this.target = null;

    target.tvPhone = null;
    target.tvGetCode = null;
    target.etCode = null;
    target.cl1 = null;
    target.etPhone = null;
    target.etCode2 = null;
    target.tvGetCode2 = null;
    target.cl2 = null;
    target.tvSubmit = null;
    target.llForget = null;

    // Removing the listeners breaks each view's link to the listener that captures target.
    tvGetCodeView.setOnClickListener(null);
    tvGetCodeView = null;
    tvGetCode2View.setOnClickListener(null);
    tvGetCode2View = null;
    tvSubmitView.setOnClickListener(null);
    tvSubmitView = null;
    llForgetView.setOnClickListener(null);
    llForgetView = null;
  }
}
