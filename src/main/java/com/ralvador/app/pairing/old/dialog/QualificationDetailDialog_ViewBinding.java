/*
 * Connects the dialog's iv_close view to its onClick method through a debouncing click listener.
 * It keeps the view so that unbind can detach the listener later, and unbinding twice throws.
 */
package com.ralvador.app.pairing.old.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class QualificationDetailDialog_ViewBinding implements Unbinder {
    private QualificationDetailDialog target;

    /**
     * Holds the iv_close view so its listener can be removed in unbind.
     */
    private View view7f0a05d9;

    public QualificationDetailDialog_ViewBinding(QualificationDetailDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public QualificationDetailDialog_ViewBinding(final QualificationDetailDialog target, View source) {
        this.target = target;

        View view;
        // Throws if the layout has no iv_close view, and the message names the onClick method it
        // was bound for.
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
        view7f0a05d9 = view;
        // The debouncing listener ignores clicks that arrive in quick succession, so a fast double
        // tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Removing the listener drops the anonymous listener's hold on the dialog.
        view7f0a05d9.setOnClickListener(null);
        view7f0a05d9 = null;
    }
}
