// Stand-in for ViewPagerIndicator (com.shizhefei:ViewPagerIndicator), which no registry serves: a
// horizontally scrolling row of tabs with a scroll bar under the selected one.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one LinearLayout of tabs inside the scroll view and rebuilds it with buildTabs whenever
 * the adapter notifies, offering old tab views back by index for reuse. position and
 * positionOffset are set by setCurrentItem or onPageScrolled. They drive updateTabs, which gives
 * the current tab 1 - offset and the next tab the offset (offset 0.3 on tab 2: tab 2 gets 0.7, tab
 * 3 gets 0.3). They also drive dispatchDraw, which slides the scroll bar between the two tabs'
 * centres.
 */
public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {

    private final LinearLayout tabs;
    private IndicatorAdapter adapter;
    private OnItemSelectedListener itemSelectedListener;
    private OnTransitionListener transitionListener;
    private ScrollBar scrollBar;
    private int position;
    private float positionOffset;

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        this.adapter = adapter;
        adapter.registerObserver(this::buildTabs);
        buildTabs();
    }

    private void buildTabs() {
        List<View> old = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            old.add(tabs.getChildAt(i));
        }
        tabs.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = adapter.getView(i, i < old.size() ? old.get(i) : null, tabs);
            // Tabs share out any width left over, so a few tabs fill the row.
            LinearLayout.LayoutParams lp = tab.getLayoutParams() instanceof LinearLayout.LayoutParams
                    ? (LinearLayout.LayoutParams) tab.getLayoutParams()
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            final int index = i;
            tab.setOnClickListener(v -> {
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(index);
                }
                setCurrentItem(index);
            });
            tabs.addView(tab, lp);
        }
        if (position >= adapter.getCount()) {
            position = Math.max(0, adapter.getCount() - 1);
            positionOffset = 0;
        }
        updateTabs();
    }

    @Override
    public void setCurrentItem(int item) {
        position = item;
        positionOffset = 0;
        updateTabs();
        View tab = tabs.getChildAt(item);
        if (tab != null) {
            // Centres the selected tab once it has been laid out.
            post(() -> smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0));
        }
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        updateTabs();
    }

    public void setOnTransitionListener(OnTransitionListener listener) {
        this.transitionListener = listener;
        updateTabs();
    }

    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            float percent = i == position ? 1 - positionOffset : i == position + 1 ? positionOffset : 0;
            View tab = tabs.getChildAt(i);
            tab.setSelected(percent > 0.5f);
            if (transitionListener != null) {
                transitionListener.onTransition(tab, i, percent);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabs.getChildAt(position);
        if (scrollBar == null || tab == null) {
            return;
        }
        // The bar slides from the centre of the current tab towards the centre of the next one.
        float center = tab.getLeft() + tab.getWidth() / 2f;
        int width = tab.getWidth();
        View next = tabs.getChildAt(position + 1);
        if (next != null && positionOffset > 0) {
            center += (next.getLeft() + next.getWidth() / 2f - center) * positionOffset;
            width += (int) ((next.getWidth() - width) * positionOffset);
        }
        center += tabs.getLeft();
        int barWidth = scrollBar.getWidth(width);
        int barHeight = scrollBar.getHeight(tab.getHeight());
        int top = scrollBar.getGravity() == ScrollBar.Gravity.TOP ? 0 : getHeight() - barHeight;
        Drawable drawable = scrollBar.getDrawable();
        drawable.setBounds((int) (center - barWidth / 2f), top, (int) (center + barWidth / 2f), top + barHeight);
        drawable.draw(canvas);
    }
}
