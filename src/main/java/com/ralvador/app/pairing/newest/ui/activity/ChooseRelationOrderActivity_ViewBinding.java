/*
 * Connects the order chooser's four annotated views and its confirm handler to the layout, and
 * undoes the wiring on unbind. Without a source view the constructor searches the window's decor
 * view. The confirm view is not stored in a target field. It only gets a debouncing listener that
 * calls the no-argument onClick, so a rapid double tap triggers it once.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

public class ChooseRelationOrderActivity_ViewBinding implements Unbinder {
  private ChooseRelationOrderActivity target;

  private View tvConfirmView;

  @UiThread
  public ChooseRelationOrderActivity_ViewBinding(ChooseRelationOrderActivity target) {
    this(target,target.getWindow().getDecorView());
  }

  @UiThread
  public ChooseRelationOrderActivity_ViewBinding(final ChooseRelationOrderActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the quoted field, if the ID is missing or holds another view
    // type.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", SwipeRecyclerView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
    target.llCount = Utils.findRequiredViewAsType(source, R.id.ll_count, "field 'llCount'", LinearLayout.class);
    target.flBtnContainer = Utils.findRequiredViewAsType(source, R.id.fl_btn_container, "field 'flBtnContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    tvConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    ChooseRelationOrderActivity target = this.target;
    // A second unbind throws; nulling the fields and clearing the listener releases the activity
    // from its views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.tvNum = null;
    target.llCount = null;
    target.flBtnContainer = null;

    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
  }
}
