/*
 * Stores MineItemView's four child views in its fields by id and clears them again on unbind(). A
 * second unbind() throws IllegalStateException.
 */
package com.ralvador.app.pairing.old.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class MineItemView_ViewBinding implements Unbinder {
  private MineItemView target;

  /**
   * Searches the item itself, so its row layout must already be inflated, as
   * MineItemView.initViews does before binding.
   */
  public MineItemView_ViewBinding(MineItemView target) {
    this(target, target);
  }

  /**
   * A missing id or wrong view type ends the constructor with an exception, so the row layout must
   * contain all four ids.
   */
  public MineItemView_ViewBinding(MineItemView target, View source) {
    this.target = target;

    target.ivImg = Utils.findRequiredViewAsType(source, R.id.iv_img, "field 'ivImg'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    MineItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the null check above catches any repeated call.
    this.target = null;

    target.ivImg = null;
    target.tvTitle = null;
    target.tvDesc = null;
    target.ivArrow = null;
  }
}
