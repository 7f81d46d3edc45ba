/*
 * Binds vpHome and routes clicks on the back icon to BigImageViewActivity.onClick through a
 * debouncing listener that ignores rapid repeat taps. unbind nulls the field, detaches the
 * listener and throws if it is called a second time.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class BigImageViewActivity_ViewBinding implements Unbinder {
  private BigImageViewActivity target;

  private View view7f0a05d7;

  public BigImageViewActivity_ViewBinding(BigImageViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Both lookups throw if vp_home or iv_child_back is absent from the layout, so each must exist
   * before binding.
   */
  public BigImageViewActivity_ViewBinding(final BigImageViewActivity target, View source) {
    this.target = target;

    View view;
    target.vpHome = Utils.findRequiredViewAsType(source, R.id.vp_home, "field 'vpHome'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.iv_child_back, "method 'onClick'");
    view7f0a05d7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    // target is cleared before the field, so a repeated unbind fails fast at the check above.
    BigImageViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpHome = null;

    view7f0a05d7.setOnClickListener(null);
    view7f0a05d7 = null;
  }
}
