/*
 * A horizontally scrolling tab strip that follows a ViewPager. setViewPager keeps the pager,
 * listens to its page changes and builds one tab per page. Each scroll callback stores the page
 * and the scroll fraction, which scrollToCurrent and onDraw both read to keep the current tab
 * centred and to slide the underline between tabs. setViewPager must run before showDot and
 * hideMsg, because until then there are no tabs for them to change.
 */
package com.ralvador.app.pairing.old.view.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralvador.app.pairing.R;

/**
 * 跟随 ViewPager 的标签栏：标签文字取自适配器的 getPageTitle，点击标签切换页面，
 * 翻页时高亮当前标签并把下划线移到它下面；showDot/hideMsg 在标签右侧显示/隐藏未读红点。
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Child i is the tab of page i. scrollToCurrent, onDraw, showDot and hideMsg all rely on this
     * index order.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel sizes converted from dp once, at construction. With density 2 they come to 6 px high,
     * 40 px wide and a 12 px dot.
     */
    private final int indicatorHeight;
    private final int indicatorWidth;
    private final int dotSize;
    private ViewPager viewPager;
    /**
     * Last page reported by onPageScrolled, and its fraction in [0, 1) of the way toward the next
     * page.
     */
    private int currentTab;
    private float currentOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stretches the container to this view's width, so equally weighted tabs fill the strip
        // when they fit.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Without this the view skips onDraw, and the underline would never be drawn.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        indicatorWidth = (int) (20 * density);
        dotSize = (int) (6 * density);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.color_main));
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager vp) {
        this.viewPager = vp;
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left edge of the scroll, so during a swipe it stays
                // on the lower page and only the offset grows.
                currentTab = position;
                currentOffset = positionOffset;
                scrollToCurrent();
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // Only recolours the tabs; the underline moves with the scroll callbacks.
                updateTabStyles(position);
            }
        });
        buildTabs();
    }

    /** 按适配器重新生成标签 */
    private void buildTabs() {
        // Clears the old tabs first, so calling this again replaces them instead of appending.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter there are no tabs, and the lookups below find nothing and return early.
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            // Selecting the page makes the pager scroll, and its callbacks then move the underline
            // and restyle the tabs.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // Width 0 with weight 1 gives every tab an equal share of the container.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // No scroll callback has arrived yet, so the underline starts under the pager's current
        // page with no offset.
        currentTab = viewPager.getCurrentItem();
        currentOffset = 0;
        updateTabStyles(currentTab);
    }

    private void updateTabStyles(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Marks the tab selected so state-dependent drawables and colours on it can follow.
            tab.setSelected(i == selected);
            tab.setTextColor(ContextCompat.getColor(getContext(), i == selected ? R.color.color_main : R.color.text_gray6));
        }
    }

    private void scrollToCurrent() {
        View tab = tabsContainer.getChildAt(currentTab);
        // getChildAt returns null for an index with no tab, for example before any tabs are built.
        if (tab == null) {
            return;
        }
        // Moves by the swiped fraction of the current tab's width. With left 200, width 180 and
        // offset 0.5 the target is 290.
        int target = tab.getLeft() + (int) (currentOffset * tab.getWidth());
        // 当前标签尽量居中
        scrollTo(target - (getWidth() - tab.getWidth()) / 2, 0);
    }

    /** 在第 position 个标签的文字右上方显示红点 */
    public void showDot(int position) {
        TextView tab = (TextView) tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(ContextCompat.getColor(getContext(), R.color.red));
        // setCompoundDrawables draws with the bounds exactly as given, and a GradientDrawable
        // given no size has no intrinsic size, so the bounds must be set here.
        dot.setBounds(0, 0, dotSize, dotSize);
        tab.setCompoundDrawablePadding(dotSize / 2);
        // Puts the dot at the right of the text and clears any left, top or bottom drawable.
        tab.setCompoundDrawables(null, null, dot, null);
    }

    /** 隐藏第 position 个标签的红点 */
    public void hideMsg(int position) {
        TextView tab = (TextView) tabsContainer.getChildAt(position);
        if (tab != null) {
            tab.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentTab + 1);
        // Interpolates both edges toward the next tab. With tab 0–180, next 180–400 and offset
        // 0.25 this gives left 45, right 235 and centre 140. On the last tab there is no next tab,
        // so the underline stays put.
        if (next != null && currentOffset > 0) {
            left += currentOffset * (next.getLeft() - tab.getLeft());
            right += currentOffset * (next.getRight() - tab.getRight());
        }
        float center = (left + right) / 2;
        int bottom = getHeight();
        // The underline has a fixed width, is centred under the interpolated span and sits along
        // the bottom edge of the view.
        canvas.drawRect(center - indicatorWidth / 2f, bottom - indicatorHeight, center + indicatorWidth / 2f, bottom, indicatorPaint);
    }
}
