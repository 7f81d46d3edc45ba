/*
 * Connects ProxyActivity's tab indicator and pager fields to their views and routes taps on
 * tv_confirm to onClick through a debouncing listener. unbind clears the fields and removes the
 * listener, and it may only run once.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.shizhefei.view.indicator.ScrollIndicatorView;

public class ProxyActivity_ViewBinding implements Unbinder {
  private ProxyActivity target;

  /**
   * Holds the tv_confirm view so unbind can remove its listener afterwards.
   */
  private View view7f0a0cd4;

  public ProxyActivity_ViewBinding(ProxyActivity target) {
    // Without an explicit root, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public ProxyActivity_ViewBinding(final ProxyActivity target, View source) {
    this.target = target;

    View view;
    target.tabRank = Utils.findRequiredViewAsType(source, R.id.tab_rank, "field 'tabRank'", ScrollIndicatorView.class);
    target.vpRank = Utils.findRequiredViewAsType(source, R.id.vp_rank, "field 'vpRank'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    view7f0a0cd4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    ProxyActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabRank = null;
    target.vpRank = null;

    view7f0a0cd4.setOnClickListener(null);
    view7f0a0cd4 = null;
  }
}
