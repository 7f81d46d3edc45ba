/*
 * Connects sixteen order-detail row views to the fragment's single onClick handler and keeps a
 * reference to each so that unbind can detach them. The constructor lets the base binding handle
 * its own views first, then finds each required view by id and attaches a debouncing listener.
 * unbind reverses this: it first checks and clears the target, then removes every listener, then
 * lets the base binding clean up.
 */
package com.ralvador.app.pairing.newest.order.v170;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class OrderDetailFragment_ViewBinding extends BaseOrderDetailFragment_ViewBinding {
    /**
     * Nulled in unbind and used as the marker that bindings were already cleared, so a second
     * unbind throws.
     */
    private OrderDetailFragment target;

    /**
     * These references exist only so that unbind can remove the listeners; nothing else reads
     * them.
     */
    private View itemProtocolView;
    private View itemServiceView;
    private View itemProductView;
    private View itemCompanyServiceTicketView;
    private View itemShuiPzView;
    private View itemPayStatusView;
    private View itemPayTypeView;
    private View itemCommentsStatusView;
    private View itemOrderChangeRecordView;
    private View itemCancelAcceptanceView;
    private View itemCancelOrderView;
    private View itemShoukuanAccountView;
    private View itemZhunruDetailView;
    private View itemReviewStyleView;
    private View itemFirstReviewerView;
    private View itemSecondReviewerView;

    public OrderDetailFragment_ViewBinding(final OrderDetailFragment target, View source) {
        // The base binding runs first, so its views are bound before this class adds its own
        // listeners.
        super(target, source);

        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout, and the description string
        // becomes part of that error message.
        view = Utils.findRequiredView(source, R.id.item_protocol, "method 'onClick'");
        itemProtocolView = view;
        // The debouncing listener drops a repeat click that comes right after an accepted one, so
        // a double tap does not open two screens. Each listener passes the tapped view, and the
        // fragment's switch on view id decides the action.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Calls the captured constructor parameter rather than the field, so the listener
                // keeps working until unbind removes it.
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_service, "method 'onClick'");
        itemServiceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_product, "method 'onClick'");
        itemProductView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_company_service_ticket, "method 'onClick'");
        itemCompanyServiceTicketView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_shui_pz, "method 'onClick'");
        itemShuiPzView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_pay_status, "method 'onClick'");
        itemPayStatusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_pay_type, "method 'onClick'");
        itemPayTypeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_comments_status, "method 'onClick'");
        itemCommentsStatusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_order_change_record, "method 'onClick'");
        itemOrderChangeRecordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // This id is bound like the others; the fragment's switch has no case for it, so only the
        // base onClick can act on it.
        view = Utils.findRequiredView(source, R.id.item_cancel_acceptance, "method 'onClick'");
        itemCancelAcceptanceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_cancel_order, "method 'onClick'");
        itemCancelOrderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_shoukuan_account, "method 'onClick'");
        itemShoukuanAccountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_zhunru_detail, "method 'onClick'");
        itemZhunruDetailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_review_style, "method 'onClick'");
        itemReviewStyleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_first_reviewer, "method 'onClick'");
        itemFirstReviewerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_second_reviewer, "method 'onClick'");
        itemSecondReviewerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Guards against a second unbind; all the view fields are already null after the first, so
        // the calls below would fail.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target = null;

        // The listener is removed before the reference is dropped; without this the view would
        // keep the listener and, through it, the fragment.
        itemProtocolView.setOnClickListener(null);
        itemProtocolView = null;
        itemServiceView.setOnClickListener(null);
        itemServiceView = null;
        itemProductView.setOnClickListener(null);
        itemProductView = null;
        itemCompanyServiceTicketView.setOnClickListener(null);
        itemCompanyServiceTicketView = null;
        itemShuiPzView.setOnClickListener(null);
        itemShuiPzView = null;
        itemPayStatusView.setOnClickListener(null);
        itemPayStatusView = null;
        itemPayTypeView.setOnClickListener(null);
        itemPayTypeView = null;
        itemCommentsStatusView.setOnClickListener(null);
        itemCommentsStatusView = null;
        itemOrderChangeRecordView.setOnClickListener(null);
        itemOrderChangeRecordView = null;
        itemCancelAcceptanceView.setOnClickListener(null);
        itemCancelAcceptanceView = null;
        itemCancelOrderView.setOnClickListener(null);
        itemCancelOrderView = null;
        itemShoukuanAccountView.setOnClickListener(null);
        itemShoukuanAccountView = null;
        itemZhunruDetailView.setOnClickListener(null);
        itemZhunruDetailView = null;
        itemReviewStyleView.setOnClickListener(null);
        itemReviewStyleView = null;
        itemFirstReviewerView.setOnClickListener(null);
        itemFirstReviewerView = null;
        itemSecondReviewerView.setOnClickListener(null);
        itemSecondReviewerView = null;

        // The base binding is released last, after this class has detached its sixteen views.
        super.unbind();
    }
}
