/*
 * Connects an OrderConfirmDialog to its layout. It looks up the five display views by id, stores
 * them in the dialog's fields, and routes taps on the cancel and commit buttons to the dialog's
 * onClick. The two button views are kept so unbind can detach their listeners and drop the
 * references. unbind may run once; a second call throws.
 */
package com.ralvador.app.pairing.newest.widget.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.view.HorizontalItemView;

public class OrderConfirmDialog_ViewBinding implements Unbinder {
    private OrderConfirmDialog target;

    private View view7f0a00fc;
    private View view7f0a00f5;

    @UiThread
    public OrderConfirmDialog_ViewBinding(OrderConfirmDialog target) {
        // Uses the window's decor view as the root, so the content view must already be set, as
        // the dialog's onCreate does before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OrderConfirmDialog_ViewBinding(final OrderConfirmDialog target, View source) {
        this.target = target;

        View view;
        // Each lookup throws an exception naming the field if the layout lacks that id or holds a
        // view of another type there.
        target.itemService = Utils.findRequiredViewAsType(source, R.id.item_service, "field 'itemService'", HorizontalItemView.class);
        target.itemProduct = Utils.findRequiredViewAsType(source, R.id.item_product, "field 'itemProduct'", HorizontalItemView.class);
        target.itemPrice = Utils.findRequiredViewAsType(source, R.id.item_price, "field 'itemPrice'", HorizontalItemView.class);
        target.itemProject = Utils.findRequiredViewAsType(source, R.id.item_project, "field 'itemProject'", HorizontalItemView.class);
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
        // view7f0a00f5 keeps the cancel button so unbind can clear its listener.
        view7f0a00f5 = view;
        // Both buttons share the dialog's onClick, which tells them apart by view id, and the
        // debouncing listener drops rapid repeat taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_commit, "method 'onClick'");
        view7f0a00fc = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        OrderConfirmDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind fail the check above.
        this.target = null;

        target.itemService = null;
        target.itemProduct = null;
        target.itemPrice = null;
        target.itemProject = null;
        target.rvList = null;

        // Listeners are removed so the buttons stop holding the dialog through the anonymous
        // listener objects.
        view7f0a00f5.setOnClickListener(null);
        view7f0a00f5 = null;
        view7f0a00fc.setOnClickListener(null);
        view7f0a00fc = null;
    }
}
