/*
 * Wires the order product fragment's views to its fields and sends clicks on two add views to the
 * fragment's onClick(View). The constructor looks up each view by id inside the given source view
 * and fails if any is missing. unbind later sets those fields to null and detaches the listeners,
 * and it may run only once per binding.
 */
package com.ralvador.app.pairing.newest.order.v160;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class OrderProductFragment160_ViewBinding implements Unbinder {
  private OrderProductFragment160 target;

  /**
   * Kept so unbind can remove the click listener later; the same tv_add_1 view is also stored in
   * the fragment's tvAdd1 field.
   */
  private View tvAdd1View;

  /**
   * Only a listener is bound for tv_add, with no field, so this reference is the only handle
   * unbind has for detaching it.
   */
  private View tvAddView;

  @UiThread
  public OrderProductFragment160_ViewBinding(final OrderProductFragment160 target, View source) {
    this.target = target;

    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayoutCompat.class);
    target.llPrice = Utils.findRequiredViewAsType(source, R.id.ll_price, "field 'llPrice'", LinearLayoutCompat.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_add_1, "field 'tvAdd1' and method 'onClick'");
    target.tvAdd1 = Utils.castView(view, R.id.tv_add_1, "field 'tvAdd1'", TextView.class);
    tvAdd1View = view;
    // Both listeners call the same onClick with the clicked view, so the fragment must tell
    // tv_add_1 and tv_add apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llEdit = Utils.findRequiredViewAsType(source, R.id.ll_edit, "field 'llEdit'", LinearLayoutCompat.class);
    target.etEdit = Utils.findRequiredViewAsType(source, R.id.et_edit, "field 'etEdit'", EditText.class);
    target.tvStar = Utils.findRequiredViewAsType(source, R.id.tv_star, "field 'tvStar'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_add, "method 'onClick'");
    tvAddView = view;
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
    OrderProductFragment160 target = this.target;
    // A second unbind call fails here because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPrice = null;
    target.rvList = null;
    target.scrollView = null;
    target.llEmpty = null;
    target.llPrice = null;
    target.tvAdd1 = null;
    target.llEdit = null;
    target.etEdit = null;
    target.tvStar = null;

    // Clearing the listeners drops the anonymous classes that capture the fragment, so the views
    // no longer reach it.
    tvAdd1View.setOnClickListener(null);
    tvAdd1View = null;
    tvAddView.setOnClickListener(null);
    tvAddView = null;
  }
}
