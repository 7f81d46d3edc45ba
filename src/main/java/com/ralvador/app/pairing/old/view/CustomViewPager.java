/*
 * A ViewPager with a swipe switch. When it is off, both touch hooks return false without calling
 * ViewPager, so no drag starts and every touch is left to the page content. setCurrentItem still
 * changes pages.
 */
package com.ralvador.app.pairing.old.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可禁止左右滑动翻页的 ViewPager；禁止后只能用 setCurrentItem 切换页面。
 */
public class CustomViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The short-circuit skips super when disabled, so ViewPager's drag tracking never sees
        // these events.
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets child views inside pages, such as buttons, still receive their
        // taps.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
