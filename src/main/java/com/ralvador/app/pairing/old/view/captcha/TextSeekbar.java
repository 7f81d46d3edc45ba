/*
 * A SeekBar that draws a centred hint over the track while progress is 0, and accepts a drag only
 * when the finger first lands on or near the thumb. The tracking flag is set on each ACTION_DOWN
 * and gates every later event of that gesture. While it is false, events are refused and never
 * reach the SeekBar's own handling, so progress cannot jump to a tapped point.
 */
package com.ralvador.app.pairing.old.view.captcha;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.ralvador.app.pairing.R;

/**
 * 滑块验证用的拖动条：滑块在起点时在轨道上显示提示文字；只有按在滑块上才能拖动，
 * a tap elsewhere on the track does not jump the slider, so the slice only moves by a real slide.
 */
public class TextSeekbar extends AppCompatSeekBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String hint;
    private boolean tracking;

    public TextSeekbar(Context context) {
        this(context, null);
    }

    public TextSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public TextSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hint = context.getString(R.string.captcha_slide_hint);
        textPaint.setColor(ContextCompat.getColor(context, R.color.text_gray9));
        // Converting 14sp with scaledDensity lets the hint follow the user's font size setting.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getProgress() == 0) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Centres the text vertically: ascent is negative, so the baseline drops below the
            // midline. Example: ascent -13 and descent 3 in a 40-pixel-high view give baseline 20
            // + 5 = 25.
            float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
            canvas.drawText(hint, getWidth() / 2f, baseline, textPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            tracking = isOnThumb(event.getX());
            if (!tracking) {
                // Refusing the down event means this view gets no further events from that
                // gesture.
                return false;
            }
        } else if (!tracking) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnThumb(float x) {
        Drawable thumb = getThumb();
        if (thumb == null) {
            // With no thumb drawable, every touch is accepted.
            return true;
        }
        Rect bounds = thumb.getBounds();
        // Thumb bounds are in the shifted drawing space, so adding padding minus thumb offset maps
        // them to view x. Example: padding 16, offset 8 and bounds 0 to 32 give 8 to 40; with 16
        // slack, touches from -8 to 56 count.
        float left = getPaddingLeft() - getThumbOffset() + bounds.left;
        float right = getPaddingLeft() - getThumbOffset() + bounds.right;
        // Half a thumb of slack on each side for a finger that lands on the thumb's edge.
        float slack = bounds.width() / 2f;
        return x >= left - slack && x <= right + slack;
    }
}
