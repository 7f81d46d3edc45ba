/*
 * Binds RelationDialog's quantity field and spinner by id and forwards taps on its cancel and
 * commit buttons to the dialog's onClick, which tells them apart by id. The buttons are held in
 * view7f0a00f5 and view7f0a00fc so unbind can remove their listeners. unbind nulls every bound
 * field and fails if it is called a second time.
 */
package com.ralvador.app.pairing.newest.widget.dialog;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class RelationDialog_ViewBinding implements Unbinder {
    private RelationDialog target;

    private View view7f0a00f5;
    private View view7f0a00fc;

    @UiThread
    public RelationDialog_ViewBinding(RelationDialog target) {
        // Uses the decor view as the search root, so setContentView must already have run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RelationDialog_ViewBinding(final RelationDialog target, View source) {
        this.target = target;

        View view;
        target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
        // Throws if the spinner id is missing or the view there is not an AppCompatSpinner.
        target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", AppCompatSpinner.class);
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
        view7f0a00f5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_commit, "method 'onClick'");
        view7f0a00fc = view;
        // Both listeners are debounced, so a rapid second tap on commit is dropped.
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
        RelationDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields so that a repeat unbind fails the check above.
        this.target = null;

        target.etContent = null;
        target.spinner = null;

        view7f0a00f5.setOnClickListener(null);
        view7f0a00f5 = null;
        view7f0a00fc.setOnClickListener(null);
        view7f0a00fc = null;
    }
}
