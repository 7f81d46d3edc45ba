/*
 * Connects NewsDetailsActivity's fields to views found under a root view, and sends clicks on the
 * collect and share views to the activity's onClick. The two clickable views are kept so that
 * unbind can detach their listeners. Construction binds everything at once. unbind clears it and
 * can be called only once.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class NewsDetailsActivity_ViewBinding implements Unbinder {
  private NewsDetailsActivity target;

  /**
   * Keeps the collect view so that unbind can remove its click listener. view7f0a0e71 does the
   * same for the share view.
   */
  private View view7f0a0ccd;

  private View view7f0a0e71;

  public NewsDetailsActivity_ViewBinding(NewsDetailsActivity target) {
    // Searches from the window's decor view, so the layout must already be set before this binding
    // is constructed.
    this(target, target.getWindow().getDecorView());
  }

  public NewsDetailsActivity_ViewBinding(final NewsDetailsActivity target, View source) {
    this.target = target;

    View view;
    // Fails if the id is missing or the view has another type. The quoted text names the field in
    // that error message.
    target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'videoPlayer'", StandardGSYVideoPlayer.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_collect, "field 'tvCollect' and method 'onClick'");
    target.tvCollect = Utils.castView(view, R.id.tv_collect, "field 'tvCollect'", TextView.class);
    view7f0a0ccd = view;
    // The debouncing listener filters out rapid repeat taps before calling onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share, "field 'tvShare' and method 'onClick'");
    target.tvShare = Utils.castView(view, R.id.tv_share, "field 'tvShare'", TextView.class);
    view7f0a0e71 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    NewsDetailsActivity target = this.target;
    // A second call throws here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoPlayer = null;
    target.tvTitle = null;
    target.tvDesc = null;
    target.tvCollect = null;
    target.tvShare = null;
    target.flContainer = null;

    // Removing the listeners stops the views from keeping the activity reachable after unbinding.
    view7f0a0ccd.setOnClickListener(null);
    view7f0a0ccd = null;
    view7f0a0e71.setOnClickListener(null);
    view7f0a0e71 = null;
  }
}
