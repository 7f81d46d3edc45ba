package com.ralvador.app.pairing.old.base;

import com.garleria.base.BaseActivity;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * BaseActivity for a detail screen with a video player: once the data is there, the subclass
 * calls initVideoBuilderMode(), which applies getGSYVideoOptionBuilder() to getGSYVideoPlayer()
 * and makes the full-screen button open the player in full screen.
 */
public abstract class GSYBaseActivityDetail<T extends StandardGSYVideoPlayer> extends BaseActivity {

    protected OrientationUtils orientationUtils;

    public abstract T getGSYVideoPlayer();

    public abstract GSYVideoOptionBuilder getGSYVideoOptionBuilder();

    /**
     * 点击全屏按钮时调用
     */
    public abstract void clickForFullScreen();

    /**
     * 详情页是否随设备旋转
     */
    public abstract boolean getDetailOrientationRotateAuto();

    public void initVideoBuilderMode() {
        T player = getGSYVideoPlayer();
        orientationUtils = new OrientationUtils(this, player);
        orientationUtils.setEnable(getDetailOrientationRotateAuto());
        getGSYVideoOptionBuilder().build(player);
        player.getFullscreenButton().setOnClickListener(v -> {
            orientationUtils.resolveByClick();
            player.startWindowFullscreen(this, false, true);
            clickForFullScreen();
        });
    }

    @Override
    protected void onDestroy() {
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        super.onDestroy();
    }
}
