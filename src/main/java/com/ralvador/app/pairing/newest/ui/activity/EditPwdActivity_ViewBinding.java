/*
 * Generated ButterKnife binding for EditPwdActivity. The constructor looks up the phone text and
 * both edit fields from the source view and assigns them to the activity's fields. It also routes
 * taps on tv_confirm through a debouncing listener to the activity's onClick. unbind clears those
 * references and the listener, and a second unbind throws.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

/**
 * Provides unbinding capabilities for <code>EditPwdActivity</code>
 *
 */
public class EditPwdActivity_ViewBinding implements Unbinder {
    private EditPwdActivity target;

    private View tvConfirmView;

    /**
     * Uses the window's decor view as the root, so the ids are resolved across the whole activity
     * layout.
     */
    public EditPwdActivity_ViewBinding(EditPwdActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public EditPwdActivity_ViewBinding(final EditPwdActivity target, View source) {
        this.target = target;

        View view;
        target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
        target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", AppCompatEditText.class);
        target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", AppCompatEditText.class);
        // findRequiredView throws if tv_confirm is missing from the layout, with a message naming
        // the bound method.
        view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
        tvConfirmView = view;
        // The debouncing listener ignores rapid repeat taps, so a double tap does not start two
        // password-change requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        EditPwdActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the other fields is what makes a repeated unbind hit the
        // IllegalStateException above.
        this.target = null;

        target.tvPhone = null;
        target.etName = null;
        target.etCode = null;

        // Removing the listener drops the anonymous class's hold on the activity once the binding
        // is released.
        tvConfirmView.setOnClickListener(null);
        tvConfirmView = null;
    }
}
