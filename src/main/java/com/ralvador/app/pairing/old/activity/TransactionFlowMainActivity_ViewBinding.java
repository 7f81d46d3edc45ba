/*
 * Butter Knife binding that fills the activity's tab strip and pager fields from the layout and
 * nulls them again on unbind.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.shizhefei.view.indicator.ScrollIndicatorView;

public class TransactionFlowMainActivity_ViewBinding implements Unbinder {
  private TransactionFlowMainActivity target;

  public TransactionFlowMainActivity_ViewBinding(TransactionFlowMainActivity target) {
    // Without an explicit root view, lookups search the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public TransactionFlowMainActivity_ViewBinding(TransactionFlowMainActivity target, View source) {
    this.target = target;

    // Throws if either id is missing from the layout or has another view type.
    target.tabRank = Utils.findRequiredViewAsType(source, R.id.tab_rank, "field 'tabRank'", ScrollIndicatorView.class);
    target.vpRank = Utils.findRequiredViewAsType(source, R.id.vp_rank, "field 'vpRank'", ViewPager.class);
  }

  @Override
  public void unbind() {
    TransactionFlowMainActivity target = this.target;
    // A binding can be cleared only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabRank = null;
    target.vpRank = null;
  }
}
