/*
 * Wires a MainProductView to its inflated layout by filling the view's two container fields and
 * attaching a click listener to each of seven image views, all forwarding to the view's onClick.
 * ButterKnife.bind(this) in the view's constructor creates it, so the layout must already be
 * inflated by then. unbind reverses the wiring and can run only once; a second call throws
 * IllegalStateException.
 */
package com.ralvador.app.pairing.newest.widget;

import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class MainProductView_ViewBinding implements Unbinder {

    /**
     * Cleared by unbind, and a null value marks this binder as already unbound.
     */
    private MainProductView target;

    /**
     * Each of these kept references exists so unbind can detach its listener, since the view
     * itself has no field for them.
     */
    private View yuanquView;

    private View xueshuView;

    private View yanfaView;

    private View xueshu2View;

    private View yuanqu2View;

    private View shuiwuView;

    private View zhiyeView;

    public MainProductView_ViewBinding(MainProductView target) {
        this(target, target);
    }

    public MainProductView_ViewBinding(final MainProductView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException naming the quoted field when the id
        // is missing from source or the view has another type. A layout that drops cl_mah or
        // cl_cbo therefore fails at construction rather than later.
        target.clMah = Utils.findRequiredViewAsType(source, R.id.cl_mah, "field 'clMah'", ConstraintLayout.class);
        target.clCbo = Utils.findRequiredViewAsType(source, R.id.cl_cbo, "field 'clCbo'", LinearLayout.class);
        yuanquView = Utils.findRequiredView(source, R.id.iv_yuanqu, "method 'onClick'");
        // DebouncingOnClickListener drops further taps until its posted reset runs on the main
        // thread, so repeated taps delivered together reach onClick once.
        yuanquView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        xueshuView = Utils.findRequiredView(source, R.id.iv_xueshu, "method 'onClick'");
        xueshuView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        yanfaView = Utils.findRequiredView(source, R.id.iv_yanfa, "method 'onClick'");
        yanfaView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        xueshu2View = Utils.findRequiredView(source, R.id.iv_xueshu2, "method 'onClick'");
        xueshu2View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        yuanqu2View = Utils.findRequiredView(source, R.id.iv_yuanqu2, "method 'onClick'");
        yuanqu2View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        shuiwuView = Utils.findRequiredView(source, R.id.iv_shuiwu, "method 'onClick'");
        shuiwuView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        zhiyeView = Utils.findRequiredView(source, R.id.iv_zhiye, "method 'onClick'");
        zhiyeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied to a local before the field is cleared, so the fields below can
        // still be nulled on the view.
        MainProductView target = this.target;

        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;


        target.clMah = null;
        target.clCbo = null;

        // Listeners are set to null so the views no longer hold a reference back to the target.
        yuanquView.setOnClickListener(null);
        yuanquView = null;

        xueshuView.setOnClickListener(null);
        xueshuView = null;

        yanfaView.setOnClickListener(null);
        yanfaView = null;

        xueshu2View.setOnClickListener(null);
        xueshu2View = null;

        yuanqu2View.setOnClickListener(null);
        yuanqu2View = null;

        shuiwuView.setOnClickListener(null);
        shuiwuView = null;

        zhiyeView.setOnClickListener(null);
        zhiyeView = null;

    }

}
