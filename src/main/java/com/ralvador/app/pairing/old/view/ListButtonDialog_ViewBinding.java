/*
 * Fills ListButtonDialog's two view fields by looking up their ids, and clears them again on
 * unbind. The single-argument constructor searches the dialog window's decor view, so the content
 * view must already be set. A missing id or a wrong view type makes the lookup fail instead of
 * leaving a field null.
 */
package com.ralvador.app.pairing.old.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class ListButtonDialog_ViewBinding implements Unbinder {
  private ListButtonDialog target;

  public ListButtonDialog_ViewBinding(ListButtonDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public ListButtonDialog_ViewBinding(ListButtonDialog target, View source) {
    this.target = target;

    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.tvDialogClose = Utils.findRequiredViewAsType(source, R.id.tv_dialog_close, "field 'tvDialogClose'", TextView.class);
  }

  @Override
  public void unbind() {
    ListButtonDialog target = this.target;
    // The target is cleared before the fields, so a second unbind throws and each binding is
    // released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.tvDialogClose = null;
  }
}
