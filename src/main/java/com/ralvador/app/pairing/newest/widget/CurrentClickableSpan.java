/*
 * Clickable span that draws its text in the paint's link color without an underline; its onClick
 * is empty, so a tap has no effect unless a subclass overrides it.
 */
package com.ralvador.app.pairing.newest.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * desc:此ClickableSpan可以清除掉本身点击时加上的下划线
 */

public class CurrentClickableSpan extends ClickableSpan {
    @Override
    public void onClick(@NonNull View view) {

    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
