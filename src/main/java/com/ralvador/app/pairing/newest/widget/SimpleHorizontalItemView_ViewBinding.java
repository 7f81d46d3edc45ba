/*
 * Binds a SimpleHorizontalItemView to its title and description TextViews. The constructor looks
 * both ids up inside a source view and writes them into the target's fields. unbind drops the
 * target and nulls those fields again.
 */
package com.ralvador.app.pairing.newest.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class SimpleHorizontalItemView_ViewBinding implements Unbinder {
  private SimpleHorizontalItemView target;

  @UiThread
  public SimpleHorizontalItemView_ViewBinding(SimpleHorizontalItemView target) {
    // A view can be its own source, so the one-argument form searches the target's own children.
    this(target, target);
  }

  @UiThread
  public SimpleHorizontalItemView_ViewBinding(SimpleHorizontalItemView target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleHorizontalItemView target = this.target;
    // Because target is cleared before the fields, a second unbind call fails here instead of
    // repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvDesc = null;
  }
}
