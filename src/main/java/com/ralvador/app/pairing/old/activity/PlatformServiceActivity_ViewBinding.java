/*
 * Connects PlatformServiceActivity to its layout. It looks up the tab strip and pager by id and
 * assigns them to the activity's fields, and it wires the confirm view's click to the activity's
 * onClick. unbind undoes this and works only once.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.shizhefei.view.indicator.ScrollIndicatorView;

public class PlatformServiceActivity_ViewBinding implements Unbinder {
    private PlatformServiceActivity target;

    private View tvConfirm;

    public PlatformServiceActivity_ViewBinding(PlatformServiceActivity target) {
        // The window's decor view serves as the root for every lookup.
        this(target, target.getWindow().getDecorView());
    }

    public PlatformServiceActivity_ViewBinding(final PlatformServiceActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing or the view has another type, so the
        // layout must contain these views.
        target.tabRank = Utils.findRequiredViewAsType(source, R.id.tab_rank, "field 'tabRank'", ScrollIndicatorView.class);
        target.vpRank = Utils.findRequiredViewAsType(source, R.id.vp_rank, "field 'vpRank'", ViewPager.class);
        View view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
        tvConfirm = view;
        // The debouncing listener drops a quick second tap, so the payment screen is not opened
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        PlatformServiceActivity target = this.target;
        // A second unbind fails here, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabRank = null;
        target.vpRank = null;

        // The listener is detached so the view no longer reaches the activity through target.
        tvConfirm.setOnClickListener(null);
        tvConfirm = null;
    }
}
