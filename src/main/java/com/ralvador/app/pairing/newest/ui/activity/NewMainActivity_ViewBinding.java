/*
 * Looks up four views of NewMainActivity by id and stores them in the activity's fields; when no
 * root is given, it searches the window's decor view. unbind nulls them again and throws if called
 * a second time. No click handlers are attached, so unbinding only has to clear fields.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.garleria.library.ViewSwitcher;

public class NewMainActivity_ViewBinding implements Unbinder {
  private NewMainActivity target;

  @UiThread
  public NewMainActivity_ViewBinding(NewMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewMainActivity_ViewBinding(NewMainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type, so the layout must
    // contain all four ids.
    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.view_switcher, "field 'viewSwitcher'", ViewSwitcher.class);
    target.indexFind = Utils.findRequiredViewAsType(source, R.id.index_find, "field 'indexFind'", RadioButton.class);
    target.indexGroup = Utils.findRequiredViewAsType(source, R.id.index_group, "field 'indexGroup'", RadioGroup.class);
    target.tv_count = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tv_count'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewSwitcher = null;
    target.indexFind = null;
    target.indexGroup = null;
    target.tv_count = null;
  }
}
