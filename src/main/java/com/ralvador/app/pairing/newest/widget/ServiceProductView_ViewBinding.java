/*
 * Connects a ServiceProductView to its layout by filling the top-level RecyclerView field and
 * routing clicks on the reset and confirm buttons to the view's onClick through debouncing
 * listeners. Missing ids throw IllegalStateException at construction. unbind, allowed once,
 * removes the listeners and clears the field.
 */
package com.ralvador.app.pairing.newest.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class ServiceProductView_ViewBinding implements Unbinder {

    private ServiceProductView target;

    private View resetView;

    private View confirmView;

    public ServiceProductView_ViewBinding(ServiceProductView target) {
        this(target, target);
    }

    public ServiceProductView_ViewBinding(final ServiceProductView target, View source) {
        this.target = target;

        // Lookup happens at construction, before the list has rows, so this finds the outer list
        // rather than the same id inside item layouts.
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
        resetView = Utils.findRequiredView(source, R.id.tv_reset, "method 'onClick'");
        resetView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        confirmView = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
        confirmView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        ServiceProductView target = this.target;

        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;


        target.rvList = null;

        resetView.setOnClickListener(null);
        // Nulling the references lets the binder drop the buttons as well.
        resetView = null;

        confirmView.setOnClickListener(null);
        confirmView = null;

    }

}
