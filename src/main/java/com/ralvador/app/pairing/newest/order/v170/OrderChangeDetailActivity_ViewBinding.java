/*
 * Binds the activity's tab strip and pager fields by id and clears them on unbind, throwing if
 * unbind runs twice.
 */
package com.ralvador.app.pairing.newest.order.v170;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.shizhefei.view.indicator.ScrollIndicatorView;

public class OrderChangeDetailActivity_ViewBinding implements Unbinder {
    private OrderChangeDetailActivity target;

    public OrderChangeDetailActivity_ViewBinding(OrderChangeDetailActivity target) {
        // This form searches the window's decor view, so the activity's content layout must
        // already be set when it runs.
        this(target, target.getWindow().getDecorView());
    }

    public OrderChangeDetailActivity_ViewBinding(OrderChangeDetailActivity target, View source) {
        this.target = target;

        target.tabRank = Utils.findRequiredViewAsType(source, R.id.tab_rank, "field 'tabRank'", ScrollIndicatorView.class);
        target.vpRank = Utils.findRequiredViewAsType(source, R.id.vp_rank, "field 'vpRank'", ViewPager.class);
    }

    @Override
    public void unbind() {
        OrderChangeDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabRank = null;
        target.vpRank = null;
    }
}
