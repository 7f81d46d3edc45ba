/*
 * Adds pull-to-refresh to the status container. onInterceptTouchEvent takes over a gesture once it
 * moves down past the touch slop while the first child cannot scroll up; onTouchEvent then starts
 * a refresh if the finger lifts more than 64dp below where it went down, and refreshing stays
 * true, blocking new pulls, until loadComplete() is called.
 */
package com.garleria.base.status;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

/**
 * 可下拉刷新的状态容器：内容（第一个子 View）已在顶部时下拉超过一定距离即开始刷新，loadComplete 结束刷新
 */
public class SwipeStatusViewContainer extends StatusViewContainer {

    private final int touchSlop;
    private final int triggerDistance;
    private float downY;
    private boolean refreshEnable = true;
    private boolean refreshing;
    private Runnable onRefreshListener;
    private ProgressBar refreshHeader;

    public SwipeStatusViewContainer(Context context) {
        this(context, null);
    }

    public SwipeStatusViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64dp in pixels; at density 3.0 that is 192px.
        triggerDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(Runnable listener) {
        onRefreshListener = listener;
    }

    public void setRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * 结束刷新
     */
    public void loadComplete() {
        refreshing = false;
        if (refreshHeader != null) {
            refreshHeader.setVisibility(GONE);
        }
    }

    /**
     * 网络错误与一般错误共用错误页，文字由 setErrorText 给出
     */
    public void showNetWorkError() {
        showError();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canRefresh()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Start point for both the slop test here and the trigger distance in
                // onTouchEvent.
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && !canContentScrollUp()) {
                    // Returning true sends the rest of the gesture to onTouchEvent instead of the
                    // content.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canRefresh()) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - downY > triggerDistance) {
            startRefresh();
        }
        // Consuming each event keeps the gesture, including its UP, coming to this view.
        return true;
    }

    private boolean canRefresh() {
        return refreshEnable && !refreshing && onRefreshListener != null;
    }

    private boolean canContentScrollUp() {
        // The content layout sits at child 0; status pages and the header are added after it.
        View content = getChildAt(0);
        return content != null && content.canScrollVertically(-1);
    }

    private void startRefresh() {
        refreshing = true;
        if (refreshHeader == null) {
            refreshHeader = new ProgressBar(getContext());
            // Created once and added last, so it draws above the content and any status page.
            addView(refreshHeader, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        refreshHeader.setVisibility(VISIBLE);
        onRefreshListener.run();
    }
}
