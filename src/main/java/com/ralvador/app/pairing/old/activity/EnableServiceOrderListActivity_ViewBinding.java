/*
 * Binds tabRank and vpRank into EnableServiceOrderListActivity and forwards taps on tv_confirm to
 * its onClick through a debouncing listener. unbind clears the bindings and may run only once.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.shizhefei.view.indicator.ScrollIndicatorView;

public class EnableServiceOrderListActivity_ViewBinding implements Unbinder {
  private EnableServiceOrderListActivity target;

  /**
   * Kept only so unbind can remove its listener, since tv_confirm has no matching field.
   */
  private View tvConfirmView;

  public EnableServiceOrderListActivity_ViewBinding(EnableServiceOrderListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EnableServiceOrderListActivity_ViewBinding(final EnableServiceOrderListActivity target,
      View source) {
    this.target = target;

    target.tabRank = Utils.findRequiredViewAsType(source, R.id.tab_rank, "field 'tabRank'", ScrollIndicatorView.class);
    target.vpRank = Utils.findRequiredViewAsType(source, R.id.vp_rank, "field 'vpRank'", ViewPager.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    tvConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // Calls the no-argument onClick, so the tapped view is not passed on.
          target.onClick();
        }
      });
  }

  @Override
  public void unbind() {
    EnableServiceOrderListActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabRank = null;
    target.vpRank = null;

    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
  }
}
