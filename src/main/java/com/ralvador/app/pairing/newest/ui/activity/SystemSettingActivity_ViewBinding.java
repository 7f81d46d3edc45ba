/*
 * Binds switch_1 and switch_2 into SystemSettingActivity's fields as SwitchMaterial, failing on a
 * missing or mistyped view. unbind nulls them and may be called only once.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.ralvador.app.pairing.R;

public class SystemSettingActivity_ViewBinding implements Unbinder {
  private SystemSettingActivity target;

  public SystemSettingActivity_ViewBinding(SystemSettingActivity target) {
    // Searches the activity's decor view for both switches.
    this(target, target.getWindow().getDecorView());
  }

  public SystemSettingActivity_ViewBinding(SystemSettingActivity target, View source) {
    this.target = target;

    target.switch1 = Utils.findRequiredViewAsType(source, R.id.switch_1, "field 'switch1'", SwitchMaterial.class);
    target.switch2 = Utils.findRequiredViewAsType(source, R.id.switch_2, "field 'switch2'", SwitchMaterial.class);
  }

  @Override
  public void unbind() {
    SystemSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw.
    this.target = null;

    target.switch1 = null;
    target.switch2 = null;
  }
}
