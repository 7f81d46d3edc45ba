/*
 * Connects CodeVerifyDialog to its layout by looking up the background, slice, container and seek
 * bar views and wiring the close icon to onClick through a debouncing listener. unbind clears the
 * four view fields and the close listener, and throws if the bindings were already cleared.
 */
package com.ralvador.app.pairing.newest.widget.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.view.captcha.TextSeekbar;

public class CodeVerifyDialog_ViewBinding implements Unbinder {
    private CodeVerifyDialog target;

    private View view7f0a047a;

    public CodeVerifyDialog_ViewBinding(CodeVerifyDialog target) {
        // Takes views from the dialog window's decor view, so setContentView must already have
        // run.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup is required; a missing id fails with the quoted field or method name.
     */
    public CodeVerifyDialog_ViewBinding(final CodeVerifyDialog target, View source) {
        this.target = target;

        View view;
        target.imgBg = Utils.findRequiredViewAsType(source, R.id.img_bg, "field 'imgBg'", ImageView.class);
        target.imgSlice = Utils.findRequiredViewAsType(source, R.id.img_slice, "field 'imgSlice'", ImageView.class);
        target.laCaptcha = Utils.findRequiredViewAsType(source, R.id.la_captcha, "field 'laCaptcha'", RelativeLayout.class);
        target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", TextSeekbar.class);
        view = Utils.findRequiredView(source, R.id.ic_img_close, "method 'onClick'");
        view7f0a047a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        CodeVerifyDialog target = this.target;
        // target is nulled next, so a second unbind fails here instead of clearing fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgBg = null;
        target.imgSlice = null;
        target.laCaptcha = null;
        target.seekbar = null;

        // Removing the listener stops the close icon from calling into a dialog whose fields have
        // been cleared.
        view7f0a047a.setOnClickListener(null);
        view7f0a047a = null;
    }
}
