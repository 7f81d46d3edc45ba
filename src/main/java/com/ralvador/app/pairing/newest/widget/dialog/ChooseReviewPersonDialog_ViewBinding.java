/*
 * Connects ChooseReviewPersonDialog to its layout. The SwipeRecyclerView goes into rvList, and
 * clicks on the close icon and the confirm text are forwarded to the dialog's onClick. unbind
 * clears rvList and both listeners and refuses a second call. The dialog binds itself after
 * setContentView, so these lookups find views already in the window.
 */
package com.ralvador.app.pairing.newest.widget.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

public class ChooseReviewPersonDialog_ViewBinding implements Unbinder {
  private ChooseReviewPersonDialog target;

  private View ivClose;

  private View tvConfirm;

  @UiThread
  public ChooseReviewPersonDialog_ViewBinding(ChooseReviewPersonDialog target) {
    // Searching from the decor view covers the whole content layout set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChooseReviewPersonDialog_ViewBinding(final ChooseReviewPersonDialog target, View source) {
    this.target = target;

    View view;
    // rvList must be present and of type SwipeRecyclerView, or binding throws before any click
    // listener is attached.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", SwipeRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
    ivClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    tvConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseReviewPersonDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;

    // Detaching the listeners drops the references they hold to the dialog, so a bound button no
    // longer keeps it alive.
    ivClose.setOnClickListener(null);
    ivClose = null;
    tvConfirm.setOnClickListener(null);
    tvConfirm = null;
  }
}
