/*
 * Base for an activity that hosts a StandardGSYVideoPlayer subclass. The subclass supplies the
 * player, its option builder, the rotate-with-device flag and a full-screen callback, then calls
 * initVideoBuilderMode(). That call creates the OrientationUtils, applies the builder and wires
 * the full-screen button. getGSYVideoPlayer() must return a non-null player by then.
 */
package com.ralvador.app.pairing.old.base;

import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Same as GSYBaseActivityDetail, over the AQuery BaseActivity.
 */
public abstract class GSYBaseActivityDetail2<T extends StandardGSYVideoPlayer> extends BaseActivity {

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
    public void onDestroy() {
        super.onDestroy();
        // orientationUtils stays null until initVideoBuilderMode() runs, so a screen destroyed
        // before setup skips the release.
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }
}
