/*
 * A RelativeLayout the user moves vertically by dragging inside a RelativeLayout parent. A short,
 * nearly still touch is reported to its listener as a click. A posted runnable stores the laid-out
 * position once. Each touch then offsets the view by translation measured from where the finger
 * went down, clamped so the view stays inside the parent. super.onTouchEvent is never called, so
 * an ordinary OnClickListener set on this view does not fire.
 */
package com.ralvador.app.pairing.old.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.garleria.base.utils.DisplayUtil;

public class FloatView extends RelativeLayout {

    private float mStartX;
    private float mStartY;
    private float mPointX;
    private float mPointY;
    private float x;
    private float y;
    private float translationY;
    private float translationX;
    private long mDownTime;
    private long mUpTime;
    private float mLastX;
    private static final String TAG = "FloatView";
    private float mLastY;
    private OnClickViewListener listener;

    public FloatView(Context context) {
        this(context, null);
    }

    public FloatView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Runs after layout, so getX and getY return the laid-out position used as the origin for
        // clamping; until then both stay 0.
        post(new Runnable() {
            @Override
            public void run() {
                mPointX = getX();
                mPointY = getY();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are screen-relative, so they stay stable while the view itself moves.
        x = event.getRawX();
        y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = event.getRawX();
                mStartY = event.getRawY();
                // Saves the translation at touch-down, so each move adds the finger's total offset
                // to it instead of accumulating per event.
                translationY = getTranslationY();
                translationX = getTranslationX();

                mDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                mUpTime = System.currentTimeMillis();
                // 短按且几乎没有移动时视为点击
                if (mUpTime - mDownTime < 500) {
                    if (Math.abs(mStartX - mLastX) < 20 && Math.abs(mStartY - mLastY) < 20 && listener != null)
                        listener.onClickViewListener();
                }
                break;
        }

        // Consumes every event, so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    /**
     * Sets x to 0 or to the screen width minus the view width, depending on which half rx falls
     * in, then reuses the move logic.
     */
    private void moveToBorder(float rx, float ry) {
        if (rx > DisplayUtil.getScreenWidth(getContext()) / 2) {
            x = DisplayUtil.getScreenWidth(getContext()) - this.getWidth();
        } else {
            x = 0;
        }
        updateViewPosition();
    }

    private void updateViewPosition() {
        // The parent must be a RelativeLayout, or this cast throws.
        RelativeLayout parent = (RelativeLayout) getParent();
        float newX = x - mStartX + translationX;
        float newY = y - mStartY + translationY;
        if (mPointX + getWidth() + newX >= parent.getWidth()) {
            newX = parent.getWidth() - mPointX - getWidth();
        } else if (mPointX + newX <= 0) {
            newX = 0 - mPointX;
        }
        // Clamp example: with the parent 1000 px high and the view at y 800 and 100 px high, newY
        // 150 gives 800 + 100 + 150 = 1050 > 1000. newY therefore becomes 100, and the bottom edge
        // meets the parent's.
        if (mPointY + getHeight() + newY > parent.getHeight()) {
            newY = parent.getHeight() - mPointY - getHeight();
        } else if (mPointY + newY <= 0) {
            newY = 0 - mPointY;
        }
        // Only the vertical offset is applied to the view.
        setTranslationY(newY);
        Log.e(TAG, "updateViewPosition:" + newX + "，" + newY);
        Log.e(TAG, "updateViewPosition:" + mPointX + "，" + mPointY);
    }

    public void setOnClickViewListener(OnClickViewListener listener) {
        this.listener = listener;
    }

    public interface OnClickViewListener {
        void onClickViewListener();
    }
}
