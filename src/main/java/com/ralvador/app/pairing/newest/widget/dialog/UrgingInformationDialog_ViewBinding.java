/*
 * Binds the dialog's views and click handlers. Each view is looked up by id under the source view
 * and assigned to the matching field on the dialog, and clicks are routed through
 * DebouncingOnClickListener to the dialog's single onClick. The views that get listeners are kept
 * in fields so unbind can detach them later. unbind clears all of this and may be called only
 * once.
 */
package com.ralvador.app.pairing.newest.widget.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class UrgingInformationDialog_ViewBinding implements Unbinder {
    private UrgingInformationDialog target;

    /**
     * These four references exist only so that unbind can remove the click listeners set in the
     * constructor.
     */
    private View view7f0a07d1;
    private View view7f0a07d8;
    private View view7f0a05d9;
    private View view7f0a07b8;

    /**
     * Searches from the window's decor view, so the dialog's content view must already be set. The
     * dialog does this by calling ButterKnife.bind after setContentView.
     */
    public UrgingInformationDialog_ViewBinding(UrgingInformationDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public UrgingInformationDialog_ViewBinding(final UrgingInformationDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is not in the layout. The message string names the
        // field and method so the error can be traced.
        view = Utils.findRequiredView(source, R.id.ll_send_msg, "field 'llSendMsg' and method 'onClick'");
        target.llSendMsg = Utils.castView(view, R.id.ll_send_msg, "field 'llSendMsg'", LinearLayout.class);
        view7f0a07d1 = view;
        // The debouncing listener drops a second click that arrives before the first has been
        // handled, which keeps a double tap from running onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_sms, "field 'llSms' and method 'onClick'");
        target.llSms = Utils.castView(view, R.id.ll_sms, "field 'llSms'", LinearLayout.class);
        view7f0a07d8 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.ivSms = Utils.findRequiredViewAsType(source, R.id.iv_sms, "field 'ivSms'", ImageView.class);
        target.tv_sms = Utils.findRequiredViewAsType(source, R.id.tv_sms, "field 'tv_sms'", TextView.class);
        // iv_close and ll_phone are bound only for clicks, so the dialog has no fields for them.
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
        view7f0a05d9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_phone, "method 'onClick'");
        view7f0a07b8 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        UrgingInformationDialog target = this.target;
        // A second call throws, because target was set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llSendMsg = null;
        target.llSms = null;
        target.ivSms = null;
        target.tv_sms = null;

        // Removing the listeners drops the anonymous classes that hold the dialog, so the views no
        // longer keep it alive.
        view7f0a07d1.setOnClickListener(null);
        view7f0a07d1 = null;
        view7f0a07d8.setOnClickListener(null);
        view7f0a07d8 = null;
        view7f0a05d9.setOnClickListener(null);
        view7f0a05d9 = null;
        view7f0a07b8.setOnClickListener(null);
        view7f0a07b8 = null;
    }
}
