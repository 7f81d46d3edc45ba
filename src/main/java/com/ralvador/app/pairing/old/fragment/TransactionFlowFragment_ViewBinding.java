/*
 * Connects TransactionFlowFragment to its inflated layout for ButterKnife. The constructor looks
 * up each bound view by id, stores it in the fragment's matching field and wires four clickable
 * views to the fragment's onClick. The view7f0a fields keep those four views so unbind can detach
 * their listeners. unbind then clears every reference and can run only once per binding.
 */
package com.ralvador.app.pairing.old.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

public class TransactionFlowFragment_ViewBinding implements Unbinder {
    private TransactionFlowFragment target;

    private View view7f0a0e48;
    private View view7f0a0e9e;
    private View view7f0a05de;
    private View view7f0a0d29;

    public TransactionFlowFragment_ViewBinding(final TransactionFlowFragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup fails with an exception naming the field when the layout lacks the
        // id or holds a different view type.
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", SwipeRecyclerView.class);
        target.llTradeType = Utils.findRequiredViewAsType(source, R.id.ll_trade_type, "field 'llTradeType'", LinearLayoutCompat.class);
        target.llPayType = Utils.findRequiredViewAsType(source, R.id.ll_pay_type, "field 'llPayType'", LinearLayoutCompat.class);
        target.llFilter = Utils.findRequiredViewAsType(source, R.id.ll_filter, "field 'llFilter'", LinearLayoutCompat.class);
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
        target.llSearch = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'llSearch'", LinearLayoutCompat.class);
        view = Utils.findRequiredView(source, R.id.tv_reset, "method 'onClick'");
        view7f0a0e48 = view;
        // DebouncingOnClickListener ignores a repeated click that follows too closely on the
        // previous one, so a quick double tap on a filter button reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_sure, "method 'onClick'");
        view7f0a0e9e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_filter_close, "method 'onClick'");
        view7f0a05de = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_filter, "method 'onClick'");
        view7f0a0d29 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        TransactionFlowFragment target = this.target;
        // Clearing target first makes a second unbind call fail here instead of touching views
        // that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvList = null;
        target.llTradeType = null;
        target.llPayType = null;
        target.llFilter = null;
        target.etSearch = null;
        target.llSearch = null;

        // Detaching the listeners drops their references to target, so the views no longer hold
        // the fragment after unbinding.
        view7f0a0e48.setOnClickListener(null);
        view7f0a0e48 = null;
        view7f0a0e9e.setOnClickListener(null);
        view7f0a0e9e = null;
        view7f0a05de.setOnClickListener(null);
        view7f0a05de = null;
        view7f0a0d29.setOnClickListener(null);
        view7f0a0d29 = null;
    }
}
