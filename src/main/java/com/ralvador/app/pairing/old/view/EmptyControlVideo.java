/*
 * A StandardGSYVideoPlayer with its own layout that ignores double taps. In full screen it also
 * stops drags from seeking or changing volume or brightness.
 */
package com.ralvador.app.pairing.old.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ralvador.app.pairing.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class EmptyControlVideo extends StandardGSYVideoPlayer {

    public EmptyControlVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public EmptyControlVideo(Context context) {
        super(context);
    }

    public EmptyControlVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 不处理双击
     */
    @Override
    protected void touchDoubleUp(MotionEvent e) {
    }


    /**
     * 全屏滑动时不调整进度、音量和亮度
     */
    @Override
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        // Lets the parent handle the move first, then clears the three flags it may have set to
        // start a seek, volume or brightness adjustment.
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY);
        mChangePosition = false;
        mChangeVolume = false;
        mBrightness = false;
    }

    /**
     * Replaces the player's layout with empty_control_video.
     */
    @Override
    public int getLayoutId() {
        return R.layout.empty_control_video;
    }
}
