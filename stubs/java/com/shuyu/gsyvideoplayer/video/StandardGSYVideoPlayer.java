// Stand-in for GSYVideoPlayer (com.shuyu:GSYVideoPlayer), which no registry serves, plain: a video
// view over Android's VideoView with a title bar (back button, title), a play button and a
// full-screen button. A subclass with its own layout (getLayoutId) shows that instead of the
// controls. Double tap pauses or resumes; a sideways drag seeks, in full screen or with
// setIsTouchWiget(true).
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.io.File;
import java.util.Map;

public class StandardGSYVideoPlayer extends FrameLayout {

    /**
     * What the current drag changes; touchSurfaceMoveFullLogic decides. Only seeking is done here:
     * volume and brightness drags have no effect.
     */
    protected boolean mChangePosition;
    protected boolean mChangeVolume;
    protected boolean mBrightness;

    private final boolean fullscreen;
    private VideoView videoView;
    private ImageView backButton;
    private TextView titleTextView;
    private ImageView startButton;
    private ImageView fullscreenButton;
    private View thumbImageView;
    private GestureDetector gestureDetector;

    private String url;
    private Map<String, String> headers;
    private boolean looping;
    private boolean started;
    private boolean isTouchWiget = true;
    private float seekRatio = 1;
    private GSYSampleCallBack callBack;
    private Dialog fullscreenDialog;

    private float downX;
    private float downY;
    private boolean moveDecided;
    private int downPosition;

    public StandardGSYVideoPlayer(Context context) {
        this(context, false);
    }

    /**
     * fullFlag: this is the full-screen copy made by startWindowFullscreen.
     */
    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        fullscreen = fullFlag;
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        fullscreen = false;
        init(context);
    }

    private void init(Context context) {
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(looping);
            if (callBack != null) {
                callBack.onPrepared(url);
            }
        });
        videoView.setOnCompletionListener(mp -> startButton.setVisibility(VISIBLE));

        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_media_previous);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(0xFFFFFFFF);
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(v -> togglePlay());
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        if (getLayoutId() != 0) {
            LayoutInflater.from(context).inflate(getLayoutId(), this);
        } else {
            LinearLayout titleBar = new LinearLayout(context);
            titleBar.setGravity(Gravity.CENTER_VERTICAL);
            titleBar.addView(backButton);
            titleBar.addView(titleTextView);
            addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
            addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                touchDoubleUp(e);
                return true;
            }
        });
    }

    /**
     * A layout shown over the video instead of the standard controls; 0 for the standard controls.
     */
    public int getLayoutId() {
        return 0;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /**
     * Keeps the url and title; the video loads when playback starts. Nothing is cached here.
     */
    public void setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        titleTextView.setText(title);
    }

    /**
     * As setUp, with headers for the request; cachePath has no effect here.
     */
    public void setUpLazy(String url, boolean cacheWithPlay, File cachePath, Map<String, String> mapHeadData, String title) {
        this.headers = mapHeadData;
        setUp(url, cacheWithPlay, title);
    }

    public void startPlayLogic() {
        started = true;
        if (thumbImageView != null) {
            thumbImageView.setVisibility(GONE);
        }
        startButton.setVisibility(GONE);
        videoView.setVideoURI(Uri.parse(url), headers);
        videoView.start();
    }

    private void togglePlay() {
        if (!started) {
            startPlayLogic();
        } else if (videoView.isPlaying()) {
            videoView.pause();
            startButton.setVisibility(VISIBLE);
        } else {
            videoView.start();
            startButton.setVisibility(GONE);
        }
    }

    public void release() {
        videoView.stopPlayback();
        started = false;
        startButton.setVisibility(VISIBLE);
        if (fullscreenDialog != null) {
            fullscreenDialog.dismiss();
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setVideoAllCallBack(GSYSampleCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Shown over the video until playback starts.
     */
    public void setThumbImageView(View view) {
        if (thumbImageView != null) {
            removeView(thumbImageView);
        }
        thumbImageView = view;
        if (view != null) {
            addView(view, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Whether drags work outside full screen.
     */
    public void setIsTouchWiget(boolean isTouchWiget) {
        this.isTouchWiget = isTouchWiget;
    }

    /**
     * A drag across the whole width seeks this many times the video's length.
     */
    public void setSeekRatio(float seekRatio) {
        this.seekRatio = seekRatio;
    }

    /**
     * The player here has no orientation lock, play tag, audio-focus handling, full-screen animation
     * or size-based full screen, so the next five have no effect.
     */
    public void setLockLand(boolean lockLand) {
    }

    public void setPlayTag(String playTag) {
    }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
    }

    /**
     * Plays the video in a full-screen window, from where it is now; closing the window (full-screen
     * or back button) goes on here from where it got to. The window hides the action and status bar.
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        StandardGSYVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, true);
        } catch (ReflectiveOperationException e) {
            full = new StandardGSYVideoPlayer(context, true);
        }
        full.setUp(url, false, titleTextView.getText().toString());
        full.headers = headers;
        full.looping = looping;
        full.callBack = callBack;
        full.seekRatio = seekRatio;
        int position = videoView.getCurrentPosition();
        videoView.pause();
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(full);
        full.fullscreenButton.setOnClickListener(v -> dialog.dismiss());
        full.backButton.setOnClickListener(v -> dialog.dismiss());
        StandardGSYVideoPlayer fullPlayer = full;
        dialog.setOnDismissListener(d -> {
            boolean playing = fullPlayer.videoView.isPlaying();
            int at = fullPlayer.videoView.getCurrentPosition();
            fullPlayer.videoView.stopPlayback();
            fullscreenDialog = null;
            if (playing) {
                if (!started) {
                    startPlayLogic();
                }
                videoView.seekTo(at);
                videoView.start();
                startButton.setVisibility(GONE);
            }
        });
        fullscreenDialog = dialog;
        dialog.show();
        full.startPlayLogic();
        full.videoView.seekTo(position);
        return full;
    }

    /**
     * Turning to landscape opens full screen, turning back to portrait closes it.
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (fullscreenDialog == null) {
                startWindowFullscreen(activity, hideActionBar, hideStatusBar);
            }
        } else if (fullscreenDialog != null) {
            fullscreenDialog.dismiss();
        }
    }

    /**
     * A double tap pauses or resumes.
     */
    protected void touchDoubleUp(MotionEvent e) {
        togglePlay();
    }

    /**
     * Decides what a drag changes: sideways it seeks, up or down it would change brightness (left
     * half) or volume (right half).
     */
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        if (absDeltaX >= absDeltaY) {
            mChangePosition = true;
        } else if (downX < getWidth() / 2f) {
            mBrightness = true;
        } else {
            mChangeVolume = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if (!fullscreen && !isTouchWiget) {
            return true;
        }
        float deltaX = event.getX() - downX;
        float deltaY = event.getY() - downY;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            moveDecided = false;
            mChangePosition = false;
            mChangeVolume = false;
            mBrightness = false;
            downPosition = videoView.getCurrentPosition();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (!moveDecided && (Math.abs(deltaX) > slop || Math.abs(deltaY) > slop)) {
                moveDecided = true;
                touchSurfaceMoveFullLogic(Math.abs(deltaX), Math.abs(deltaY));
            }
            if (mChangePosition && started && getWidth() > 0) {
                int duration = videoView.getDuration();
                int to = (int) (downPosition + deltaX / getWidth() * duration * seekRatio);
                videoView.seekTo(Math.max(0, Math.min(duration, to)));
            }
        }
        return true;
    }
}
