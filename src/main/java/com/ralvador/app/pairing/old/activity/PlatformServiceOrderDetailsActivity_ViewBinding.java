/*
 * Connects PlatformServiceOrderDetailsActivity to its layout. Every annotated field is filled from
 * the root view by id and expected type. The two clickable rows, payment method and invoice, are
 * wired to the activity's single onClick(View), which tells them apart by id. unbind clears every
 * field and both listeners and can run only once.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class PlatformServiceOrderDetailsActivity_ViewBinding implements Unbinder {
    private PlatformServiceOrderDetailsActivity target;

    /**
     * The raw views are kept here so unbind can remove their listeners after it has nulled the
     * activity's fields.
     */
    private View llPayTypeView;
    private View llKaipiaoView;

    public PlatformServiceOrderDetailsActivity_ViewBinding(PlatformServiceOrderDetailsActivity target) {
        // Lookups start from the window's decor view, which works once the activity's content view
        // is set.
        this(target, target.getWindow().getDecorView());
    }

    public PlatformServiceOrderDetailsActivity_ViewBinding(final PlatformServiceOrderDetailsActivity target, View source) {
        this.target = target;

        // Each required lookup throws when the id is missing or the view has another class. A
        // layout without any of these ids therefore fails at binding time rather than at first use
        // in setUpViews.
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvFabao = Utils.findRequiredViewAsType(source, R.id.tv_fabao, "field 'tvFabao'", TextView.class);
        target.tvChengbao = Utils.findRequiredViewAsType(source, R.id.tv_chengbao, "field 'tvChengbao'", TextView.class);
        target.tvWaitTime = Utils.findRequiredViewAsType(source, R.id.tv_wait_time, "field 'tvWaitTime'", TextView.class);
        target.tvServiceMoney = Utils.findRequiredViewAsType(source, R.id.tv_service_money, "field 'tvServiceMoney'", TextView.class);
        target.tvServiceFeilv = Utils.findRequiredViewAsType(source, R.id.tv_service_feilv, "field 'tvServiceFeilv'", TextView.class);
        target.tvShouldPay = Utils.findRequiredViewAsType(source, R.id.tv_should_pay, "field 'tvShouldPay'", TextView.class);
        target.tvPayStatus = Utils.findRequiredViewAsType(source, R.id.tv_pay_status, "field 'tvPayStatus'", TextView.class);
        target.tvPayType = Utils.findRequiredViewAsType(source, R.id.tv_pay_type, "field 'tvPayType'", TextView.class);
        target.flBtnContainer = Utils.findRequiredViewAsType(source, R.id.fl_btn_container, "field 'flBtnContainer'", LinearLayoutCompat.class);
        target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
        View view;
        // This view is both a field and a click target, so it is found once, cast into the typed
        // field and kept as a raw View for unbinding.
        view = Utils.findRequiredView(source, R.id.ll_pay_type, "field 'llPayType' and method 'onClick'");
        target.llPayType = Utils.castView(view, R.id.ll_pay_type, "field 'llPayType'", LinearLayoutCompat.class);
        llPayTypeView = view;
        // The debouncing listener drops rapid repeat taps and passes the clicked view on, so
        // onClick can switch on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvProductName = Utils.findRequiredViewAsType(source, R.id.tv_product_name, "field 'tvProductName'", TextView.class);
        target.tvKaipiao = Utils.findRequiredViewAsType(source, R.id.tv_kaipiao, "field 'tvKaipiao'", TextView.class);
        // The invoice row follows the same pattern, and both listeners lead into the same activity
        // method.
        view = Utils.findRequiredView(source, R.id.ll_kaipiao, "field 'llKaipiao' and method 'onClick'");
        target.llKaipiao = Utils.castView(view, R.id.ll_kaipiao, "field 'llKaipiao'", LinearLayoutCompat.class);
        llKaipiaoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // These rows are only shown or hidden by the activity and take no listeners.
        target.llShuiwuTime = Utils.findRequiredViewAsType(source, R.id.ll_shuiwu_time, "field 'llShuiwuTime'", LinearLayoutCompat.class);
        target.llFuwuFeilv = Utils.findRequiredViewAsType(source, R.id.ll_fuwu_feilv, "field 'llFuwuFeilv'", LinearLayoutCompat.class);
        target.llService = Utils.findRequiredViewAsType(source, R.id.ll_service, "field 'llService'", LinearLayoutCompat.class);
        target.tvShouldPayTitle = Utils.findRequiredViewAsType(source, R.id.tv_should_pay_title, "field 'tvShouldPayTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        PlatformServiceOrderDetailsActivity target = this.target;
        // A second call throws here, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, any access to these fields in the activity, such as a late setUpViews call,
        // would meet null.
        target.tvStatus = null;
        target.tvTime = null;
        target.tvFabao = null;
        target.tvChengbao = null;
        target.tvWaitTime = null;
        target.tvServiceMoney = null;
        target.tvServiceFeilv = null;
        target.tvShouldPay = null;
        target.tvPayStatus = null;
        target.tvPayType = null;
        target.flBtnContainer = null;
        target.ivArrow = null;
        target.llPayType = null;
        target.tvProductName = null;
        target.tvKaipiao = null;
        target.llKaipiao = null;
        target.llShuiwuTime = null;
        target.llFuwuFeilv = null;
        target.llService = null;
        target.tvShouldPayTitle = null;

        // Listeners are removed before the references are dropped, so neither row keeps the
        // activity reachable through its click handler.
        llPayTypeView.setOnClickListener(null);
        llPayTypeView = null;
        llKaipiaoView.setOnClickListener(null);
        llKaipiaoView = null;
    }
}
