/*
 * Connects ChooseServiceProductDialog to its layout: it looks up the required RecyclerView and
 * wires the close and confirm views to the dialog's onClick through debouncing listeners. unbind
 * drops these references so the dialog and views can be released, and a second call throws.
 */
package com.ralvador.app.pairing.newest.widget.dialog;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class ChooseServiceProductDialog_ViewBinding implements Unbinder {
    private ChooseServiceProductDialog target;

    private View view7f0a05d9;
    private View view7f0a0cd4;

    public ChooseServiceProductDialog_ViewBinding(ChooseServiceProductDialog target) {
        // Uses the dialog window's decor view as the root, so the content view must already be set
        // when this runs.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Lookups fail with the quoted field or method name when a required id is missing from the
     * layout.
     */
    public ChooseServiceProductDialog_ViewBinding(final ChooseServiceProductDialog target, View source) {
        this.target = target;

        View view;
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
        view7f0a05d9 = view;
        // The debouncing listener ignores a rapid second tap, so confirm cannot fire the callback
        // twice from a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
        view7f0a0cd4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        ChooseServiceProductDialog target = this.target;
        // Clearing target first makes any later unbind call fail fast instead of nulling views
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvList = null;

        // Listeners are removed before the references are dropped so the views stop calling back
        // into the dialog.
        view7f0a05d9.setOnClickListener(null);
        view7f0a05d9 = null;
        view7f0a0cd4.setOnClickListener(null);
        view7f0a0cd4 = null;
    }
}
