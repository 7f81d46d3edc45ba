/*
 * Builds a styled CharSequence segment by segment: append stores the pending text, the set methods
 * record styles for it, and the next append or create flushes it into the shared builder through
 * apply. Styles are reset after each flush, so they reach only the segment before them. create
 * returns the live builder itself, so later appends on the same SpanUtils also change what was
 * returned.
 */
package com.garleria.base.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

/**
 * 分段拼接带样式的文字：每个 set 方法作用于最近一次 append 的那一段。
 * <pre>
 * new SpanUtils().append("共 ").append("3").setForegroundColor(red).append(" 件").create();
 * </pre>
 */
public class SpanUtils {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    /**
     * Pending segment; null means nothing waits to be flushed, so a style set before the first
     * append is kept and lands on the first appended text.
     */
    private CharSequence text;
    private int foregroundColor;
    private boolean hasForegroundColor;
    /**
     * -1 marks "no size set"; any other value, including 0, adds an AbsoluteSizeSpan.
     */
    private int fontSize = -1;
    private boolean fontSizeIsDp;
    private ClickableSpan clickSpan;

    public SpanUtils append(CharSequence text) {
        apply();
        this.text = text;
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        this.foregroundColor = color;
        this.hasForegroundColor = true;
        return this;
    }

    /**
     * @param isDp true 时 size 为 dp，否则为 px
     */
    public SpanUtils setFontSize(int size, boolean isDp) {
        this.fontSize = size;
        this.fontSizeIsDp = isDp;
        return this;
    }

    /**
     * 点击需要 TextView 设置 LinkMovementMethod 才生效
     */
    public SpanUtils setClickSpan(ClickableSpan clickSpan) {
        this.clickSpan = clickSpan;
        return this;
    }

    public CharSequence create() {
        apply();
        return builder;
    }

    /**
     * 把当前一段连同它的样式写进结果，并清空样式
     */
    private void apply() {
        if (text == null) {
            return;
        }
        // The span covers only this segment, e.g. after "共 " (length 2), appending "3" gives start
        // 2 and end 3.
        int start = builder.length();
        builder.append(text);
        int end = builder.length();
        if (hasForegroundColor) {
            builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (fontSize != -1) {
            builder.setSpan(new AbsoluteSizeSpan(fontSize, fontSizeIsDp), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (clickSpan != null) {
            builder.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Resets the flags so the next segment starts unstyled; foregroundColor and fontSizeIsDp
        // are read again only after their setters run.
        text = null;
        hasForegroundColor = false;
        fontSize = -1;
        clickSpan = null;
    }
}
