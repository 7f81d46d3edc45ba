/*
 * Looks up the activity's two RecyclerViews by id and assigns them to its fields, then clears
 * those fields and its own reference on unbind.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class EnableServiceProgressActivity_ViewBinding implements Unbinder {
  private EnableServiceProgressActivity target;

  public EnableServiceProgressActivity_ViewBinding(EnableServiceProgressActivity target) {
    // Without an explicit root, the window's decor view is searched, so the activity's content
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public EnableServiceProgressActivity_ViewBinding(EnableServiceProgressActivity target, View source) {
    this.target = target;

    // A view that is missing or of another type makes the lookup throw, and the description string
    // names the field in that error.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.rvStatus = Utils.findRequiredViewAsType(source, R.id.rv_status, "field 'rvStatus'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EnableServiceProgressActivity target = this.target;
    // A second unbind is rejected rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.rvStatus = null;
  }
}
