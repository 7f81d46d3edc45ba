/*
 * Wires click handling for the order-creation fragment's layout on top of the bindings that the
 * base detail-fragment binding already sets up. The constructor first lets the parent bind its own
 * views. It then looks up twenty-one required views in the source hierarchy and gives each a
 * debouncing listener that forwards the click to the fragment's single onClick(View) handler. Each
 * looked-up view is kept in a field so that unbind can later detach exactly those listeners and
 * drop the references before delegating to the parent's unbind. The constructor runs once per
 * inflated view, and unbind may be called at most once afterwards.
 */
package com.ralvador.app.pairing.newest.order.v170;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

/**
 * Binding object for one fragment instance. It holds view references only between construction and
 * unbind, and it extends the parent binding so both layers are torn down together.
 */
public class OrderCreateFragment_ViewBinding extends BaseOrderDetailFragment_ViewBinding {
    /**
     * Fragment whose onClick receives every bound click. Null means unbind has already run, which
     * is how a second unbind call is detected.
     */
    private OrderCreateFragment target;

    /**
     * One field per clicked view, kept only so unbind can reach the same view instances that the
     * constructor found and attached listeners to.
     */
    private View view7f0a05a5;
    private View view7f0a05a6;
    private View view7f0a060d;
    private View view7f0a0595;
    private View view7f0a0587;
    private View view7f0a05ae;
    private View view7f0a0e56;
    private View view7f0a0ce2;
    private View view7f0a0e98;
    private View view7f0a0a0e;
    private View view7f0a0593;
    private View view7f0a056e;
    private View view7f0a0594;
    private View view7f0a059e;
    private View view7f0a0581;
    private View view7f0a0582;
    private View view7f0a059f;
    private View view7f0a0564;
    private View view7f0a0565;
    private View view7f0a054f;
    private View view7f0a058b;

    /**
     * Binds every clickable view against the given root. If any listed ID is absent from source,
     * findRequiredView throws, so the layout must contain all twenty-one views.
     */
    public OrderCreateFragment_ViewBinding(final OrderCreateFragment target, View source) {
        // The parent binding runs first, so the fields and listeners it owns exist before this
        // layer adds its own.
        super(target, source);

        this.target = target;

        View view;
        // The string is used only in the exception message when the view is missing. The same
        // three steps repeat for each ID below: find the view, remember it, attach the listener.
        view = Utils.findRequiredView(source, R.id.item_ticket_month, "method 'onClick'");
        view7f0a05a5 = view;
        // The debouncing listener drops further clicks that arrive before the current one has been
        // dispatched and re-enabled. A fast double tap, for example on the create button,
        // therefore reaches the fragment once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The listener captures the constructor's target parameter, not the field.
                // Clearing the field in unbind does not release the fragment; only removing the
                // listener does.
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_ticket_status, "method 'onClick'");
        view7f0a05a6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_shui_service_arrow, "method 'onClick'");
        view7f0a060d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_service, "method 'onClick'");
        view7f0a0595 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_product, "method 'onClick'");
        view7f0a0587 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_zhunru_detail, "method 'onClick'");
        view7f0a05ae = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The save, create and submit-change views share the same handler, so the fragment must
        // tell them apart from the view it receives.
        view = Utils.findRequiredView(source, R.id.tv_save_order, "method 'onClick'");
        view7f0a0e56 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_create_order, "method 'onClick'");
        view7f0a0ce2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_submit_change, "method 'onClick'");
        view7f0a0e98 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_add_container, "method 'onClick'");
        view7f0a0a0e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_review_style, "method 'onClick'");
        view7f0a0593 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_first_reviewer, "method 'onClick'");
        view7f0a056e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_second_reviewer, "method 'onClick'");
        view7f0a0594 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_shoukuan_account2, "method 'onClick'");
        view7f0a059e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_pay_status, "method 'onClick'");
        view7f0a0581 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_pay_type, "method 'onClick'");
        view7f0a0582 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_shui_pz, "method 'onClick'");
        view7f0a059f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_company_service_ticket, "method 'onClick'");
        view7f0a0564 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_company_service_ticket2, "method 'onClick'");
        view7f0a0565 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_about_order, "method 'onClick'");
        view7f0a054f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_protocol2, "method 'onClick'");
        view7f0a058b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Reverses the constructor: it marks the binding cleared, detaches and forgets every listener
     * this class added, then lets the parent clean up its own bindings.
     */
    @Override
    public void unbind() {
        // A second unbind call fails fast here instead of hitting a NullPointerException on the
        // already-nulled view fields below.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the views so that a repeat call is caught by the guard above.
        this.target = null;


        // Setting the listener to null removes the last path from these views back to the
        // fragment, so the fragment can be collected even if the views outlive it.
        this.view7f0a05a5.setOnClickListener(null);
        this.view7f0a05a5 = null;
        this.view7f0a05a6.setOnClickListener(null);
        this.view7f0a05a6 = null;
        this.view7f0a060d.setOnClickListener(null);
        this.view7f0a060d = null;
        this.view7f0a0595.setOnClickListener(null);
        this.view7f0a0595 = null;
        this.view7f0a0587.setOnClickListener(null);
        this.view7f0a0587 = null;
        this.view7f0a05ae.setOnClickListener(null);
        this.view7f0a05ae = null;
        this.view7f0a0e56.setOnClickListener(null);
        this.view7f0a0e56 = null;
        this.view7f0a0ce2.setOnClickListener(null);
        this.view7f0a0ce2 = null;
        this.view7f0a0e98.setOnClickListener(null);
        this.view7f0a0e98 = null;
        this.view7f0a0a0e.setOnClickListener(null);
        this.view7f0a0a0e = null;
        this.view7f0a0593.setOnClickListener(null);
        this.view7f0a0593 = null;
        this.view7f0a056e.setOnClickListener(null);
        this.view7f0a056e = null;
        this.view7f0a0594.setOnClickListener(null);
        this.view7f0a0594 = null;
        this.view7f0a059e.setOnClickListener(null);
        this.view7f0a059e = null;
        this.view7f0a0581.setOnClickListener(null);
        this.view7f0a0581 = null;
        this.view7f0a0582.setOnClickListener(null);
        this.view7f0a0582 = null;
        this.view7f0a059f.setOnClickListener(null);
        this.view7f0a059f = null;
        this.view7f0a0564.setOnClickListener(null);
        this.view7f0a0564 = null;
        this.view7f0a0565.setOnClickListener(null);
        this.view7f0a0565 = null;
        this.view7f0a054f.setOnClickListener(null);
        this.view7f0a054f = null;
        this.view7f0a058b.setOnClickListener(null);
        this.view7f0a058b = null;

        // The parent unbind runs last, after this layer's own fields are cleared, which is the
        // reverse of the constructor's parent-first order.
        super.unbind();
    }
}
