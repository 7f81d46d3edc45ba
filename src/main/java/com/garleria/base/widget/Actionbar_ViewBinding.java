/*
 * Binds the action bar's child views to the fields of an Actionbar under ButterKnife's Unbinder
 * contract. The constructor looks up each view by id in the source and casts it, and unbind clears
 * the fields again. Each lookup is required, so a layout that lacks one of these ids, or holds a
 * view of another type under it, throws at binding with a message that names the field.
 */
package com.garleria.base.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garleria.base.R;

public class Actionbar_ViewBinding implements Unbinder {
  private Actionbar target;

  public Actionbar_ViewBinding(Actionbar target) {
    // The one-argument form uses the Actionbar as its own source, so the ids are searched in its
    // own view tree.
    this(target, target);
  }

  public Actionbar_ViewBinding(Actionbar target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.tvRighImg = Utils.findRequiredViewAsType(source, R.id.tv_right2, "field 'tvRighImg'", ImageView.class);
    target.tvRightOther = Utils.findRequiredViewAsType(source, R.id.tv_right_other, "field 'tvRightOther'", TextView.class);
    // Bound as a plain View, so no type cast is checked for the bottom line.
    target.actionBarBottomLine = Utils.findRequiredView(source, R.id.actionBar_bottom_line, "field 'actionBarBottomLine'");
    target.mLlStartView = Utils.findRequiredViewAsType(source, R.id.ll_start_view, "field 'mLlStartView'", LinearLayout.class);
    target.mLlEndView = Utils.findRequiredViewAsType(source, R.id.ll_end_view, "field 'mLlEndView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    Actionbar target = this.target;
    // unbind works once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the binding as spent before the fields are released.
    this.target = null;

    target.ivBack = null;
    target.ivClose = null;
    target.tvTitle = null;
    target.tvRight = null;
    target.tvRighImg = null;
    target.tvRightOther = null;
    target.actionBarBottomLine = null;
    target.mLlStartView = null;
    target.mLlEndView = null;
  }
}
