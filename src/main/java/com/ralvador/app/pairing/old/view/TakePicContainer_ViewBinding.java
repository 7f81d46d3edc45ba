/*
 * Connects TakePicContainer to its layout: it finds iv_add and fl_child_container in the source
 * view, stores them in the target's fields and routes add-button clicks to target.onClick. unbind
 * reverses this by clearing the fields and the listener, and it may run only once.
 */
package com.ralvador.app.pairing.old.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.ralvador.app.pairing.R;

public class TakePicContainer_ViewBinding implements Unbinder {
  private TakePicContainer target;

  private View ivAddView;

  public TakePicContainer_ViewBinding(TakePicContainer target) {
    // The container is its own source view, so the lookups search its inflated children.
    this(target, target);
  }

  public TakePicContainer_ViewBinding(final TakePicContainer target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the id is missing.
    view = Utils.findRequiredView(source, R.id.iv_add, "field 'ivAdd' and method 'onClick'");
    target.ivAdd = Utils.castView(view, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    ivAddView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap reaches onClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_child_container, "field 'flContainer'", FlexboxLayout.class);
  }

  @Override
  public void unbind() {
    TakePicContainer target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAdd = null;
    target.flContainer = null;

    // The listener is removed so the view no longer holds the anonymous class that references the
    // target.
    ivAddView.setOnClickListener(null);
    ivAddView = null;
  }
}
