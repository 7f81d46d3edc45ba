/*
 * Stores the dialog's rv_list view, as a SwipeRecyclerView, in its rvList field. Clicks on tv_add,
 * iv_close and tv_confirm are routed to its single onClick through debouncing listeners. Each
 * clickable view is kept in a field so that unbind can detach its listener after clearing rvList.
 * Unbind works once and throws after that.
 */
package com.ralvador.app.pairing.old.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

public class SubUserDialog_ViewBinding implements Unbinder {
    private SubUserDialog target;

    /**
     * These three fields hold the tv_add, iv_close and tv_confirm views, in that order, for
     * unbind.
     */
    private View view7f0a0c84;
    private View view7f0a05d9;
    private View view7f0a0cd4;

    /**
     * Starts the lookup at the window's decor view, so the content view must already be set.
     */
    public SubUserDialog_ViewBinding(SubUserDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public SubUserDialog_ViewBinding(final SubUserDialog target, View source) {
        this.target = target;

        View view;
        // Throws if rv_list is missing or is not a SwipeRecyclerView.
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", SwipeRecyclerView.class);
        view = Utils.findRequiredView(source, R.id.tv_add, "method 'onClick'");
        view7f0a0c84 = view;
        // The debouncing listener ignores clicks that arrive in quick succession, so a fast double
        // tap on tv_confirm reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
        view7f0a05d9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
        view7f0a0cd4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        SubUserDialog target = this.target;
        // Checking first keeps a second unbind from touching fields that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvList = null;

        view7f0a0c84.setOnClickListener(null);
        view7f0a0c84 = null;
        view7f0a05d9.setOnClickListener(null);
        view7f0a05d9 = null;
        view7f0a0cd4.setOnClickListener(null);
        view7f0a0cd4 = null;
    }
}
