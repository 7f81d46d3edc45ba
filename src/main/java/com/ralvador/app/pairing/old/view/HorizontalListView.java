/*
 * Lays out adapter items in a single row from the left, adding children only while their summed
 * width is still below the view's width, and maps taps back to the child under the finger. A
 * DataSetObserver registered in setAdapter turns each data change into a new layout pass. Every
 * onLayout moves all children into a recycle queue and rebuilds them through adapter.getView, so
 * children exist only from one layout to the next. Taps come from a GestureDetector fed by
 * onTouchEvent.
 */
package com.ralvador.app.pairing.old.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * 横向列表：从第一项起把适配器的条目从左到右排开，放满宽度为止；点击条目回调
 * OnItemClickListener. It does not scroll by itself: the home strip moves by changing the
 * adapter's data, and every data change lays the items out again.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Holds the views detached at the start of a layout pass, which are offered back to the
     * adapter as convertView. It is cleared at the end of each pass so leftovers are not kept.
     */
    private final Queue<View> recycled = new ArrayDeque<>();
    private final GestureDetector gestureDetector;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector see the rest of the gesture, including
                // the tap-up.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                // The child index equals the adapter position, because layout adds children in
                // order from position 0. So i serves as both the click position and the item-id
                // lookup.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter so its changes no longer relayout this view. The queue
        // is cleared so views built by the old adapter are never handed to the new one as
        // convertView.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        removeAllViewsInLayout();
        recycled.clear();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // No selection is kept: this returns null, and setSelection ignores its argument.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            recycled.offer(getChildAt(i));
        }
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        int width = right - left;
        int height = bottom - top;
        int x = 0;
        // Stops once the next left edge reaches the width. Example: width 300 with items 120 wide
        // lays out items 0, 1 and 2 at x 0, 120 and 240; the third is cut at 300, and item 3 is
        // never created.
        for (int i = 0; i < adapter.getCount() && x < width; i++) {
            View child = adapter.getView(i, recycled.poll(), this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                // Children without params fill the height and take their content width.
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, lp, true);
            // A positive fixed width is used exactly. WRAP_CONTENT and MATCH_PARENT are negative
            // constants, so they become AT_MOST the row width, and no item is measured wider than
            // the view.
            int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        recycled.clear();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event; the superclass handles one only when the detector
        // returned false.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
