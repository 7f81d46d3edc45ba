/*
 * Connects MainHeaderView's annotated fields and click handler to the inflated view tree. The
 * constructor finds each required id in source and casts it into the target's field. It gives
 * eight views a click listener that forwards to target.onClick. Those eight views are kept so
 * unbind can remove the listeners; unbind also nulls every bound field and may run only once.
 */
package com.ralvador.app.pairing.old.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.widget.MainProductView;
import com.sunfusheng.marqueeview.MarqueeView;

public class MainHeaderView_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; a null value marks the bindings as already
     * released.
     */
    private MainHeaderView target;

    /**
     * Each of these eight fields keeps one view that received a click listener, so unbind can
     * detach it later.
     */
    private View view7f090654;
    private View view7f0905dc;
    private View view7f090665;
    private View view7f09069c;
    private View view7f09040b;
    private View view7f09042a;
    private View view7f090429;
    private View view7f090427;

    @UiThread
    public MainHeaderView_ViewBinding(MainHeaderView target) {
        // With a single argument the target itself is the source searched for ids, matching the
        // ButterKnife.bind(this) call in MainHeaderView.
        this(target, target);
    }

    /**
     * Runs on the UI thread. It must be called after the layout is inflated into source, since
     * every lookup here is required.
     */
    @UiThread
    public MainHeaderView_ViewBinding(final MainHeaderView target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view is not of the given class;
        // the quoted description names the field in that error.
        target.mpvMain = Utils.findRequiredViewAsType(source, R.id.mpv_main, "field 'mpvMain'", MainProductView.class);
        target.clZhaoshang = Utils.findRequiredViewAsType(source, R.id.cl_zhaoshang, "field 'clZhaoshang'", LinearLayout.class);
        target.clDaili = Utils.findRequiredViewAsType(source, R.id.cl_daili, "field 'clDaili'", ConstraintLayout.class);
        // tvFuwushang is looked up once and used both as a field and as a click source, so the
        // error text names both roles.
        view = Utils.findRequiredView(source, R.id.tv_fuwushang, "field 'tvFuwushang' and method 'onClick'");
        target.tvFuwushang = Utils.castView(view, R.id.tv_fuwushang, "field 'tvFuwushang'", TextView.class);
        view7f090665 = view;
        // DebouncingOnClickListener drops rapid repeat clicks. Accepted clicks reach
        // target.onClick, which switches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The list and counter views follow; each must exist in the layout or construction fails.
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
        target.tvZhunru = Utils.findRequiredViewAsType(source, R.id.tv_zhunru, "field 'tvZhunru'", TextView.class);
        target.tvDaiqianyue = Utils.findRequiredViewAsType(source, R.id.tv_daiqianyue, "field 'tvDaiqianyue'", TextView.class);
        target.tvYanshou = Utils.findRequiredViewAsType(source, R.id.tv_yanshou, "field 'tvYanshou'", TextView.class);
        target.tvYanshouTitle = Utils.findRequiredViewAsType(source, R.id.tv_yanshou_title, "field 'tvYanshouTitle'", TextView.class);
        target.tvDaipingjia = Utils.findRequiredViewAsType(source, R.id.tv_daipingjia, "field 'tvDaipingjia'", TextView.class);
        target.tvDaipingjiaTitle = Utils.findRequiredViewAsType(source, R.id.tv_daipingjia_title, "field 'tvDaipingjiaTitle'", TextView.class);
        target.marqueeView = Utils.findRequiredViewAsType(source, R.id.marqueeView, "field 'marqueeView'", MarqueeView.class);
        target.ll_order_message = Utils.findRequiredViewAsType(source, R.id.ll_order_message, "field 'll_order_message'", LinearLayoutCompat.class);
        // The remaining click ids need no field, only a listener; each lookup still fails if the
        // id is missing from the layout.
        view = Utils.findRequiredView(source, R.id.cl_zhaoshang_fabu, "method 'onClick'");
        view7f0905dc = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_remark, "method 'onClick'");
        view7f09069c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_more, "method 'onClick'");
        view7f090654 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_zhunru, "method 'onClick'");
        view7f09042a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_daiqianyue, "method 'onClick'");
        view7f090429 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_daiyanshou, "method 'onClick'");
        view7f090427 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_daipingjia, "method 'onClick'");
        view7f09040b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        MainHeaderView target = this.target;
        // A second unbind throws, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields are nulled so the header view no longer holds references to the bound children.
        target.mpvMain = null;
        target.clZhaoshang = null;
        target.clDaili = null;
        target.tvFuwushang = null;
        target.rvList = null;
        target.tvZhunru = null;
        target.tvDaiqianyue = null;
        target.tvYanshou = null;
        target.tvYanshouTitle = null;
        target.tvDaipingjia = null;
        target.tvDaipingjiaTitle = null;
        target.marqueeView = null;
        target.ll_order_message = null;

        // Removing each listener drops that listener's reference to target; the kept view fields
        // are then nulled as well.
        view7f090665.setOnClickListener(null);
        view7f090665 = null;
        view7f0905dc.setOnClickListener(null);
        view7f0905dc = null;
        view7f09069c.setOnClickListener(null);
        view7f09069c = null;
        view7f090654.setOnClickListener(null);
        view7f090654 = null;
        view7f09042a.setOnClickListener(null);
        view7f09042a = null;
        view7f090429.setOnClickListener(null);
        view7f090429 = null;
        view7f090427.setOnClickListener(null);
        view7f090427 = null;
        view7f09040b.setOnClickListener(null);
        view7f09040b = null;
    }
}
