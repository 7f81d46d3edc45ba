/*
 * Binds PlatformAnnouncementDialog's title and content text views and sends taps on the close icon
 * to its no-argument onClick. The close icon is kept in view7f0a05d9 so unbind can detach its
 * listener. unbind clears all three references and may only be called once.
 */
package com.ralvador.app.pairing.newest.widget.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class PlatformAnnouncementDialog_ViewBinding implements Unbinder {
    private PlatformAnnouncementDialog target;

    private View view7f0a05d9;

    @UiThread
    public PlatformAnnouncementDialog_ViewBinding(PlatformAnnouncementDialog target) {
        // Roots the lookup at the window's decor view, which requires the content view to be set
        // first.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PlatformAnnouncementDialog_ViewBinding(final PlatformAnnouncementDialog target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
        view7f0a05d9 = view;
        // Taps are debounced, so quick repeat taps on the close icon are dropped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PlatformAnnouncementDialog target = this.target;
        // A second unbind finds target already null and throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvContent = null;

        view7f0a05d9.setOnClickListener(null);
        view7f0a05d9 = null;
    }
}
