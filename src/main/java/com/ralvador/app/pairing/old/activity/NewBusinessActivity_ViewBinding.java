/*
 * Binds NewBusinessActivity's container view and routes debounced clicks on the confirm button to
 * the activity's no-argument onClick. unbind clears both and may be called only once.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class NewBusinessActivity_ViewBinding implements Unbinder {
  private NewBusinessActivity target;

  private View confirmView;

  public NewBusinessActivity_ViewBinding(NewBusinessActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NewBusinessActivity_ViewBinding(final NewBusinessActivity target, View source) {
    this.target = target;

    View view;
    // The required lookup throws if the container is missing or is not a LinearLayoutCompat.
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", LinearLayoutCompat.class);
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    NewBusinessActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContainer = null;

    // Removing the listener drops the reference to the activity that the anonymous listener holds
    // through the button.
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
