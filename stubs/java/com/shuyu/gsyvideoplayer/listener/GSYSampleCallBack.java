// Stand-in for GSYVideoPlayer (com.shuyu:GSYVideoPlayer), which no registry serves, plain:
// the player's callbacks, each doing nothing until overridden.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {

    /**
     * The video at url is ready and about to play.
     */
    public void onPrepared(String url, Object... objects) {
    }
}
