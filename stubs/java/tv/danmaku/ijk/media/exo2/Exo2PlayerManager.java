// Stand-in for GSYVideoPlayer (com.shuyu:GSYVideoPlayer), which no registry serves, plain:
// the ExoPlayer engine of its exo2 module, named in PlayerFactory.setPlayManager (which has no effect).
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
