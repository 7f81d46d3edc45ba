/*
 * Lays children out left to right in rows, starting a new row when the next child would not fit
 * the width minus padding. A fixed 10dp gap separates children in a row and rows from each other.
 * onMeasure and onLayout apply the same wrap rule separately, one to the width spec and one to the
 * final bounds, and both skip GONE children. measureChild ignores child margins.
 */
package com.ralvador.app.pairing.old.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子控件从左到右排列，一行放不下时换行。Children keep their measured size; a
 * fixed spacing separates them horizontally and vertically.
 */
public class FlowLayout extends ViewGroup {
    /**
     * 10dp is turned into pixels once, in the constructor; at density 3 it is 30px.
     */
    private final int spacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = (int) (10 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width gives no limit, so all children stay in one row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild subtracts this layout's padding, so a match_parent child gets the full
            // content width.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The lineWidth > 0 guard puts a child wider than the row alone on its own row, not
            // after an empty one. With a limit of 300, spacing 30 and widths 200 and 100,
            // 200+30+100=330 > 300, so the second child wraps.
            if (lineWidth > 0 && lineWidth + spacing + w > maxLineWidth) {
                // 换行
                totalHeight += lineHeight + spacing;
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth += (lineWidth > 0 ? spacing : 0) + w;
                lineHeight = Math.max(lineHeight, h);
            }
            // usedWidth tracks the widest row and sets the width for AT_MOST and UNSPECIFIED.
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // The last row's height is added after the loop with no trailing gap; with no visible
        // children the height is 0 plus padding.
        totalHeight += lineHeight;
        // EXACTLY keeps the given width. AT_MOST shrinks to the widest row plus padding, capped at
        // the spec. UNSPECIFIED reports that width uncapped.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(usedWidth + getPaddingLeft() + getPaddingRight(),
                widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        // resolveSize obeys the height spec; taller content is cut off under EXACTLY or AT_MOST.
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed in this view's own coordinates, so the right limit is measured from
        // its left edge.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x minus the left padding equals lineWidth plus spacing, so this is onMeasure's wrap
            // test. The x > left padding guard likewise keeps an oversized first child on its row.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                // The next row starts below the tallest child of the finished row plus one gap.
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            // The gap added after each child counts only if another child follows on the same row.
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
