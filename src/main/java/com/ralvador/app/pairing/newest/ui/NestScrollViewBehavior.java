/*
 * Couples a NestedScrollView inside a CoordinatorLayout to a header. During nested pre-scroll, the
 * scroll view itself absorbs upward drags until its content has moved by the container height
 * minus the header height, and past that point the drags are left for others. The same pass shows
 * the tab background view once that threshold is reached and hides it below the threshold.
 * onStartNestedScroll has to accept the vertical axis for the pre-scroll callbacks to arrive at
 * all.
 */
package com.ralvador.app.pairing.newest.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.ralvador.app.pairing.R;

public class NestScrollViewBehavior extends CoordinatorLayout.Behavior {

    /**
     * CoordinatorLayout builds behaviors named in layout XML through this two-argument
     * constructor.
     */
    public NestScrollViewBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
    }
    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        if (!(target instanceof NestedScrollView)) {
            return;
        }
        NestedScrollView nestedScrollView = (NestedScrollView) target;
        int headerHeight = 0;
        View llContainer = nestedScrollView.findViewById(R.id.ll_container);

        int scrollHeight = llContainer.getHeight();

        int height = coordinatorLayout.getHeight();

        View header = coordinatorLayout.findViewById(R.id.header);
        if (null != header) {
            headerHeight = header.getHeight();
        }

        // Example: an ll_container 1200 px high and a 200 px header give a threshold of 1000. With
        // no header found, headerHeight stays 0 and the threshold is the full content height.
        int offsetScrollHeight = scrollHeight - headerHeight;
        // scrollY is read before any scrollBy below, so the visibility check further down uses the
        // position from the start of this event.
        int scrollY = nestedScrollView.getScrollY();
        Log.e("garleria", "scrollHeight:" + scrollHeight + ", containerHeight:" + height + ", dy:" +dy + ", maxScrollY:" + offsetScrollHeight + ", scrollY:" + scrollY);

        View viewBg = coordinatorLayout.findViewById(R.id.view_tab_bg);

        // Only a positive dy with scrollY under the threshold is claimed, by writing it to
        // consumed[1], which keeps the parent from acting on it too; a negative dy always passes
        // through. For example, scrollY 990, dy 30 and threshold 1000 give a consumed value of 30.
        if (dy > 0 && scrollY < offsetScrollHeight) {
            consumed[1] = dy;
        }
        // An upward delta is applied to the scroll view here only when it was consumed
        // above.
        if (dy > 0 && scrollY < offsetScrollHeight)
            nestedScrollView.scrollBy(0, dy);

        // At or past the threshold the tab background is made visible, and below it the background
        // is hidden; each visibility is only changed when it differs from the current one.
        if (scrollY >= offsetScrollHeight) {
            if (viewBg.getVisibility() == View.GONE) {
                viewBg.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (viewBg.getVisibility() == View.VISIBLE) {
            viewBg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);

    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Any gesture with a vertical component is accepted, whatever the child or target;
        // horizontal-only gestures get no callbacks.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

}
