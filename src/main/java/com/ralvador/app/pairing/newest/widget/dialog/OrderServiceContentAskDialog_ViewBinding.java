/*
 * Wires OrderServiceContentAskDialog to its layout. The text field goes into etContent, and taps
 * on the close icon and the confirm text are both forwarded to the dialog's onClick. The two
 * clickable views are kept in fields so unbind can remove their listeners and clear the
 * references.
 */
package com.ralvador.app.pairing.newest.widget.dialog;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class OrderServiceContentAskDialog_ViewBinding implements Unbinder {
    private OrderServiceContentAskDialog target;

    private View view7f0a05d9;
    private View view7f0a0cd4;

    @UiThread
    public OrderServiceContentAskDialog_ViewBinding(OrderServiceContentAskDialog target) {
        // Takes the decor view as the root, so binding must come after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OrderServiceContentAskDialog_ViewBinding(final OrderServiceContentAskDialog target, View source) {
        this.target = target;

        View view;
        // Throws if the layout has no et_content view or that view is not an EditText.
        target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
        view7f0a05d9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
        view7f0a0cd4 = view;
        // Taps are debounced, so a quick repeat tap on confirm is dropped.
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
        OrderServiceContentAskDialog target = this.target;
        // unbind works once; this check rejects a repeated call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etContent = null;

        // Listeners are removed so the views no longer hold the dialog through the anonymous
        // listeners.
        view7f0a05d9.setOnClickListener(null);
        view7f0a05d9 = null;
        view7f0a0cd4.setOnClickListener(null);
        view7f0a0cd4 = null;
    }
}
