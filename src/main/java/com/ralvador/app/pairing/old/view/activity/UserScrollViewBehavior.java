/*
 * A CoordinatorLayout behavior that splits vertical nested-scroll distance between an outer
 * NestedScrollView and the current tab's NestedScrollView, which the callback supplies.
 * onNestedPreScroll scrolls one or both views itself and reports the distance used in consumed[1],
 * so the target scrolls only what is left. After each pre-scroll, the tab background's alpha is
 * set from the outer view's position. The parent scroll view must be set, or no nested scroll is
 * accepted; the callback and tab background are optional.
 */
package com.ralvador.app.pairing.old.view.activity;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

/**
 * 订单详情页的联动滚动：上滑时先滚动外层 NestedScrollView，外层到底后再滚动当前标签页
 * 的列表；下滑时先让当前列表回到顶部，再滚动外层。The tab background fades in as the outer
 * view approaches its end. Attach it to any child of the CoordinatorLayout; it only watches
 * the nested scrolls.
 */
public class UserScrollViewBehavior extends CoordinatorLayout.Behavior<View> {

    /** 提供当前显示的标签页里的滚动控件，可为 null */
    public interface CurrentViewCallBack {
        NestedScrollView getCurrentView();
    }

    private CurrentViewCallBack currentViewCallBack;
    private NestedScrollView parentScrollView;
    private View viewTabBg;

    public void setCurrentViewCallBack(CurrentViewCallBack currentViewCallBack) {
        this.currentViewCallBack = currentViewCallBack;
    }

    public void setParentScrollView(NestedScrollView parentScrollView) {
        this.parentScrollView = parentScrollView;
    }

    public void setViewTabBg(View viewTabBg) {
        this.viewTabBg = viewTabBg;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Returning false without a parent keeps the pre-scroll and updateTabBg from reaching a
        // null parent.
        return parentScrollView != null && (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                  @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // The callback is asked on every pre-scroll, so a tab switch takes effect without
        // resetting the behavior.
        NestedScrollView current = currentViewCallBack == null ? null : currentViewCallBack.getCurrentView();
        // Any target other than the outer view is treated as the current list. For a list, only
        // upward distance is taken here; downward distance is left to the list.
        if (target == parentScrollView) {
            if (dy > 0) {
                // 在外层上滑：外层滚到底后，剩余的交给当前列表
                int used = scroll(parentScrollView, dy);
                // Example: dy 50 with the outer view 20 pixels from its end scrolls it 20 and the
                // list 30, reporting 50 consumed.
                consumed[1] = used + (current == null ? 0 : scroll(current, dy - used));
            } else if (dy < 0 && current != null) {
                // 在外层下滑：当前列表先回到顶部，剩余的外层自己滚
                consumed[1] = scroll(current, dy);
            }
        } else if (dy > 0) {
            // 在列表里上滑：外层先滚到底，剩余的列表自己滚；下滑时列表先滚，剩余交给外层
            consumed[1] = scroll(parentScrollView, dy);
        }
        updateTabBg();
    }

    /** 滚动 view 并返回实际滚动的距离 */
    private int scroll(View view, int dy) {
        int before = view.getScrollY();
        view.scrollBy(0, dy);
        // The result is measured from getScrollY before and after, so it stays within the view's
        // limits: 0 at the end, and negative when scrolling up.
        return view.getScrollY() - before;
    }

    private void updateTabBg() {
        if (viewTabBg == null) {
            return;
        }
        View content = parentScrollView.getChildAt(0);
        // Alpha is the scroll position over the scroll range. Example: content 1500 tall in a
        // 1000-pixel view gives range 500, so scrollY 250 gives alpha 0.5. With no range or no
        // child, the background shows fully.
        int range = content == null ? 0 : Math.max(0, content.getHeight() - parentScrollView.getHeight());
        viewTabBg.setAlpha(range == 0 ? 1f : Math.min(1f, parentScrollView.getScrollY() / (float) range));
    }
}
