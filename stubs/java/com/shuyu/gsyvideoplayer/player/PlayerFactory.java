// Stand-in for GSYVideoPlayer (com.shuyu:GSYVideoPlayer), which no registry serves, plain:
// the player here always plays through Android's VideoView, so the chosen engine has no effect.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {

    public static void setPlayManager(Class<?> playManager) {
    }
}
