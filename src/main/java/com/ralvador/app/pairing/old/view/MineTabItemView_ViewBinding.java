/*
 * Stores MineTabItemView's icon, title and count views in its fields by id and nulls them on
 * unbind(), which may run only once.
 */
package com.ralvador.app.pairing.old.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class MineTabItemView_ViewBinding implements Unbinder {
  private MineTabItemView target;

  public MineTabItemView_ViewBinding(MineTabItemView target) {
    this(target, target);
  }

  /**
   * A missing id or wrong view type ends the constructor with an exception, so the tab layout must
   * contain all three ids.
   */
  public MineTabItemView_ViewBinding(MineTabItemView target, View source) {
    this.target = target;

    target.ivImg = Utils.findRequiredViewAsType(source, R.id.iv_img, "field 'ivImg'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
  }

  @Override
  public void unbind() {
    MineTabItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeated unbind() hits the check above.
    this.target = null;

    target.ivImg = null;
    target.tvTitle = null;
    target.tvCount = null;
  }
}
