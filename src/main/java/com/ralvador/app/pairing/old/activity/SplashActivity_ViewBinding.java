/*
 * Binds SplashActivity's views and click handlers. The constructor looks up each required view by
 * id and assigns the target's fields. It routes taps on tv_pass, iv_img and fl_click through
 * debouncing listeners to target.onClick. unbind reverses this by nulling the fields and detaching
 * the listeners, and it can succeed only once per binding.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.view.EmptyControlVideo;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  /**
   * The three click-bearing views are kept so unbind can detach their listeners. fl_click has no
   * matching field on the target.
   */
  private View tvPassView;

  private View ivImgView;

  private View flClickView;

  public SplashActivity_ViewBinding(SplashActivity target) {
    // The window's decor view is the lookup root, so binding must follow setContentView for the
    // required views to be found.
    this(target, target.getWindow().getDecorView());
  }

  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent, and the description string names the field and
    // method in that failure.
    view = Utils.findRequiredView(source, R.id.tv_pass, "field 'tvPass' and method 'onClick'");
    target.tvPass = Utils.castView(view, R.id.tv_pass, "field 'tvPass'", TextView.class);
    tvPassView = view;
    // The debouncing listener suppresses rapid repeat taps before forwarding to the activity's
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'videoPlayer'", EmptyControlVideo.class);
    view = Utils.findRequiredView(source, R.id.iv_img, "field 'ivImg' and method 'onClick'");
    target.ivImg = Utils.castView(view, R.id.iv_img, "field 'ivImg'", ImageView.class);
    ivImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.fl_click, "method 'onClick'");
    flClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // Clearing target first makes any second unbind call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to views from the old layout.
    target.tvPass = null;
    target.videoPlayer = null;
    target.ivImg = null;
    target.flContainer = null;

    tvPassView.setOnClickListener(null);
    tvPassView = null;
    ivImgView.setOnClickListener(null);
    ivImgView = null;
    flClickView.setOnClickListener(null);
    flClickView = null;
  }
}
