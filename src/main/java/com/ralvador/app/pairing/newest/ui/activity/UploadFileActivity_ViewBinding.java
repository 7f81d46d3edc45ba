/*
 * Binds UploadFileActivity's views: picker_file into pickerFile, tv_subtitle into tvSubtitle, and
 * tv_confirm into tvConfirm, whose clicks also call onClick through a debouncing listener. unbind
 * nulls all three fields, removes the click listener, and throws if called a second time.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.view.TakePicContainer;

public class UploadFileActivity_ViewBinding implements Unbinder {
  private UploadFileActivity target;

  /**
   * Holds the confirm view so unbind can detach its listener after the fields are nulled.
   */
  private View view7f0a0cd4;

  public UploadFileActivity_ViewBinding(UploadFileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UploadFileActivity_ViewBinding(final UploadFileActivity target, View source) {
    this.target = target;

    View view;
    target.pickerFile = Utils.findRequiredViewAsType(source, R.id.picker_file, "field 'pickerFile'", TakePicContainer.class);
    // The same tv_confirm view serves as both the bound field and the click target, so it is
    // looked up once and then cast to TextView.
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onClick'");
    target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    view7f0a0cd4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'tvSubtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    UploadFileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pickerFile = null;
    target.tvConfirm = null;
    target.tvSubtitle = null;

    // Removing the listener stops a late click from calling onClick on the released activity.
    view7f0a0cd4.setOnClickListener(null);
    view7f0a0cd4 = null;
  }
}
