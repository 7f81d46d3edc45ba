/*
 * Binds the two tab widgets of OrderChangeDetailActivity160 from its layout and clears them on
 * unbind. Each lookup throws if its id is missing or the view has the wrong class, and unbind
 * throws if called twice.
 */
package com.ralvador.app.pairing.newest.order.v160;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.shizhefei.view.indicator.ScrollIndicatorView;

public class OrderChangeDetailActivity160_ViewBinding implements Unbinder {
  private OrderChangeDetailActivity160 target;

  public OrderChangeDetailActivity160_ViewBinding(OrderChangeDetailActivity160 target) {
    // Uses the window's decor view as the root, so the ids resolve anywhere in the activity's
    // content once that content has been set.
    this(target, target.getWindow().getDecorView());
  }

  public OrderChangeDetailActivity160_ViewBinding(OrderChangeDetailActivity160 target,
      View source) {
    this.target = target;

    target.tabRank = Utils.findRequiredViewAsType(source, R.id.tab_rank, "field 'tabRank'", ScrollIndicatorView.class);
    target.vpRank = Utils.findRequiredViewAsType(source, R.id.vp_rank, "field 'vpRank'", ViewPager.class);
  }

  @Override
  public void unbind() {
    OrderChangeDetailActivity160 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabRank = null;
    target.vpRank = null;
  }
}
