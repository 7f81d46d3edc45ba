/*
 * Connects the big_iv view of the inflated layout to BigImageViewFragment.bigIv, and clears that
 * field on unbind. The first unbind clears the target, so a second call throws
 * IllegalStateException.
 */
package com.ralvador.app.pairing.old.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.piasy.biv.view.BigImageView;
import com.ralvador.app.pairing.R;

public class BigImageViewFragment_ViewBinding implements Unbinder {
  private BigImageViewFragment target;

  public BigImageViewFragment_ViewBinding(BigImageViewFragment target, View source) {
    this.target = target;

    target.bigIv = Utils.findRequiredViewAsType(source, R.id.big_iv, "field 'bigIv'", BigImageView.class);
  }

  @Override
  public void unbind() {
    BigImageViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bigIv = null;
  }
}
