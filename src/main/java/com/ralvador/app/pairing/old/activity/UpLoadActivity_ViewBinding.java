/*
 * Butter Knife binding for the upload activity: it assigns both picker containers and routes
 * clicks on the cancel and confirm views to the activity's onClick. The click views are kept so
 * unbind can detach their listeners.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.view.TakePicContainer;

public class UpLoadActivity_ViewBinding implements Unbinder {
  private UpLoadActivity target;

  /**
   * Held only so unbind can remove the listener set on this view.
   */
  private View tvCancelView;

  private View tvConfirmView;

  public UpLoadActivity_ViewBinding(UpLoadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UpLoadActivity_ViewBinding(final UpLoadActivity target, View source) {
    this.target = target;

    View view;
    target.pickerVideo = Utils.findRequiredViewAsType(source, R.id.picker_video, "field 'pickerVideo'", TakePicContainer.class);
    target.pickerImg = Utils.findRequiredViewAsType(source, R.id.picker_img, "field 'pickerImg'", TakePicContainer.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
    tvCancelView = view;
    // DebouncingOnClickListener drops clicks that arrive right after another, so a fast double tap
    // on confirm calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    tvConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UpLoadActivity target = this.target;
    // A second unbind throws instead of failing on the already nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pickerVideo = null;
    target.pickerImg = null;

    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
  }
}
