/*
 * Finds the dialog's rv_list and ll_top views and stores them in its fields. Clicks on btn_cancel
 * and btn_ok are routed to its onClick through debouncing listeners. Both button views are kept so
 * that unbind can remove their listeners after clearing the fields, and unbinding a second time
 * throws.
 */
package com.ralvador.app.pairing.old.dialog;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class ServiceTypeDialog_ViewBinding implements Unbinder {
    private ServiceTypeDialog target;

    private View view7f0a00f5;

    private View view7f0a011f;

    /**
     * Searches from the window's decor view, so the dialog's content view must already be set.
     */
    public ServiceTypeDialog_ViewBinding(ServiceTypeDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public ServiceTypeDialog_ViewBinding(final ServiceTypeDialog target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the layout lacks the id or the view found has another type.
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
        target.ll_top = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'll_top'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
        view7f0a00f5 = view;
        // Both buttons share the dialog's onClick, which tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClick'");
        view7f0a011f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ServiceTypeDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvList = null;
        target.ll_top = null;

        // Removing the listeners drops their hold on the dialog.
        view7f0a00f5.setOnClickListener(null);
        view7f0a00f5 = null;
        view7f0a011f.setOnClickListener(null);
        view7f0a011f = null;
    }
}
