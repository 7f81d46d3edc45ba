/*
 * Binds MineFragment's views from a source view. The constructor looks up each required view by id
 * and stores it in the fragment's fields. Clicks on the message, settings and change-channel views
 * go to target.onClick through debouncing listeners. unbind() clears those fields and detaches the
 * listeners, and may run only once.
 */
package com.ralvador.app.pairing.old.fragment.rebuild;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  private View ivMessageClickView;
  private View ivSettingsClickView;
  private View tvChangeChannelClickView;

  /**
   * Must run on the UI thread. Each findRequiredView lookup fails with an exception if its id is
   * missing from source, so the layout must contain all seven views.
   */
  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", SwipeRecyclerView.class);
    target.llHeaderBg = Utils.findRequiredViewAsType(source, R.id.ll_header_bg, "field 'llHeaderBg'", LinearLayoutCompat.class);
    target.childStatusBar = Utils.findRequiredView(source, R.id.child_status_bar, "field 'childStatusBar'");
    // The same view is both a field and a click source; castView checks that it is an ImageView
    // before assigning it.
    view = Utils.findRequiredView(source, R.id.iv_message, "field 'ivMessage' and method 'onClick'");
    target.ivMessage = Utils.castView(view, R.id.iv_message, "field 'ivMessage'", ImageView.class);
    ivMessageClickView = view;
    // DebouncingOnClickListener filters rapid repeated clicks before calling target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_settings, "field 'ivSettings' and method 'onClick'");
    target.ivSettings = Utils.castView(view, R.id.iv_settings, "field 'ivSettings'", ImageView.class);
    ivSettingsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_change_channel, "field 'tvChangeChannel' and method 'onClick'");
    target.tvChangeChannel = Utils.castView(view, R.id.tv_change_channel, "field 'tvChangeChannel'", TextView.class);
    tvChangeChannelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivNew = Utils.findRequiredViewAsType(source, R.id.iv_new, "field 'ivNew'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    // target doubles as the bound flag: it is null after the first unbind, so a second call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.llHeaderBg = null;
    target.childStatusBar = null;
    target.ivMessage = null;
    target.ivSettings = null;
    target.tvChangeChannel = null;
    target.ivNew = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which reference
    // the fragment.
    ivMessageClickView.setOnClickListener(null);
    ivMessageClickView = null;
    ivSettingsClickView.setOnClickListener(null);
    ivSettingsClickView = null;
    tvChangeChannelClickView.setOnClickListener(null);
    tvChangeChannelClickView = null;
  }
}
