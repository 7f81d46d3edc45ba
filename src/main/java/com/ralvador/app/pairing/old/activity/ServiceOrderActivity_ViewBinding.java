/*
 * Connects ServiceOrderActivity's annotated fields to views found under a root view and sends taps
 * on four views to target.onClick. The constructor must run after the activity's layout is set,
 * because each lookup fails if its view is missing. The four clickable views are kept in fields so
 * that unbind can detach their listeners and null the activity's fields.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.shizhefei.view.indicator.ScrollIndicatorView;

public class ServiceOrderActivity_ViewBinding implements Unbinder {
    private ServiceOrderActivity target;

    private View view2131365015;
    private View view2131365090;
    private View view2131365091;
    private View view2131365333;

    /**
     * Uses the window's decor view as the root, so the whole activity layout is searched.
     */
    public ServiceOrderActivity_ViewBinding(ServiceOrderActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ServiceOrderActivity_ViewBinding(final ServiceOrderActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing or the view has the wrong type, so layout and
        // field types must match.
        target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayoutCompat.class);
        target.tabRank = Utils.findRequiredViewAsType(source, R.id.tab_rank, "field 'tabRank'", ScrollIndicatorView.class);
        target.vpRank = Utils.findRequiredViewAsType(source, R.id.vp_rank, "field 'vpRank'", ViewPager.class);
        view = Utils.findRequiredView(source, R.id.tv_order_manage_change, "field 'tvOrderManageChange' and method 'onClick'");
        target.tvOrderManageChange = Utils.castView(view, R.id.tv_order_manage_change, "field 'tvOrderManageChange'", TextView.class);
        view2131365333 = view;
        // A debouncing listener drops rapid repeated taps, so one tap triggers one onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_create_order_proxy, "field 'tvCreateOrderProxy' and method 'onClick'");
        target.tvCreateOrderProxy = Utils.castView(view, R.id.tv_create_order_proxy, "field 'tvCreateOrderProxy'", TextView.class);
        view2131365091 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        // tv_batch_pay has no field; it is bound only for its click.
        view = Utils.findRequiredView(source, R.id.tv_batch_pay, "method 'onClick'");
        view2131365015 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_create_order, "method 'onClick'");
        view2131365090 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ServiceOrderActivity target = this.target;
        // A second unbind throws, because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llBottom = null;
        target.tabRank = null;
        target.vpRank = null;
        target.tvOrderManageChange = null;
        target.tvCreateOrderProxy = null;

        // Clearing listeners stops these views from holding the activity through the click
        // callbacks.
        view2131365333.setOnClickListener(null);
        view2131365333 = null;
        view2131365091.setOnClickListener(null);
        view2131365091 = null;
        view2131365015.setOnClickListener(null);
        view2131365015 = null;
        view2131365090.setOnClickListener(null);
        view2131365090 = null;
    }
}
