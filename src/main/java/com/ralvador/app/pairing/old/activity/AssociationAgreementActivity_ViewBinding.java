/*
 * Connects AssociationAgreementActivity to its views. It looks up rv_list into rvList and wires
 * tv_confirm to onClick through a debouncing listener. It keeps the tv_confirm view so unbind can
 * detach that listener. The one-argument constructor searches the activity window's decor view.
 * unbind clears the field and the listener, and a second call throws IllegalStateException.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

public class AssociationAgreementActivity_ViewBinding implements Unbinder {
  private AssociationAgreementActivity target;

  private View tvConfirm;

  public AssociationAgreementActivity_ViewBinding(AssociationAgreementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AssociationAgreementActivity_ViewBinding(final AssociationAgreementActivity target,
      View source) {
    this.target = target;

    View view;
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", SwipeRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    tvConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    AssociationAgreementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;

    tvConfirm.setOnClickListener(null);
    tvConfirm = null;
  }
}
