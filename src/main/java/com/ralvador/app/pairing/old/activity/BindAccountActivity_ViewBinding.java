/*
 * Wires BindAccountActivity's annotated fields to views found by id in the window's decor view.
 * The tv_bind and ll_kaihu views get debouncing listeners that forward clicks to the activity's
 * onClick. unbind() clears every field and detaches both listeners, so the activity holds no view
 * references afterwards.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class BindAccountActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind(); a null value marks the bindings as cleared.
   */
  private BindAccountActivity target;

  /**
   * Held only so that unbind() can detach the click listener from this view.
   */
  private View llKaihuView;

  private View tvBindView;

  @UiThread
  public BindAccountActivity_ViewBinding(BindAccountActivity target) {
    // Looks views up from the activity's decor view, so it must run after the content view is set
    // or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindAccountActivity_ViewBinding(final BindAccountActivity target, View source) {
    this.target = target;

    View view;
    target.tvAccountName = Utils.findRequiredViewAsType(source, R.id.tv_account_name, "field 'tvAccountName'", EditText.class);
    target.etAccountNum = Utils.findRequiredViewAsType(source, R.id.et_account_num, "field 'etAccountNum'", EditText.class);
    target.etAccountBank = Utils.findRequiredViewAsType(source, R.id.et_account_bank, "field 'etAccountBank'", EditText.class);
    // One lookup feeds both the field and the click listener; the description string names both,
    // for the error raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.ll_kaihu, "field 'llKaihu' and method 'onClick'");
    target.llKaihu = Utils.castView(view, R.id.ll_kaihu, "field 'llKaihu'", LinearLayoutCompat.class);
    llKaihuView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap does not send two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.etDay = Utils.findRequiredViewAsType(source, R.id.et_day, "field 'etDay'", EditText.class);
    target.etMonth = Utils.findRequiredViewAsType(source, R.id.et_month, "field 'etMonth'", EditText.class);
    target.etYear = Utils.findRequiredViewAsType(source, R.id.et_year, "field 'etYear'", EditText.class);
    target.etSingle = Utils.findRequiredViewAsType(source, R.id.et_single, "field 'etSingle'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_bind, "field 'tvBind' and method 'onClick'");
    target.tvBind = Utils.castView(view, R.id.tv_bind, "field 'tvBind'", TextView.class);
    tvBindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.etDesc = Utils.findRequiredViewAsType(source, R.id.et_desc, "field 'etDesc'", EditText.class);
    target.llDesc = Utils.findRequiredViewAsType(source, R.id.ll_desc, "field 'llDesc'", LinearLayoutCompat.class);
    target.llXiane = Utils.findRequiredViewAsType(source, R.id.ll_xiane, "field 'llXiane'", LinearLayoutCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindAccountActivity target = this.target;
    // A second unbind() fails loudly instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAccountName = null;
    target.etAccountNum = null;
    target.etAccountBank = null;
    target.llKaihu = null;
    target.etDay = null;
    target.etMonth = null;
    target.etYear = null;
    target.etSingle = null;
    target.tvBind = null;
    target.etDesc = null;
    target.llDesc = null;
    target.llXiane = null;

    // Detaching the listeners breaks the views' references back to the activity through the
    // anonymous listeners.
    llKaihuView.setOnClickListener(null);
    llKaihuView = null;
    tvBindView.setOnClickListener(null);
    tvBindView = null;
  }
}
