/*
 * Binds the search screen's list and two text boxes into its fields, routes taps on the search
 * button to onClick, and undoes all of it on unbind. The one-argument constructor searches the
 * activity's decor view; the two-argument one accepts any root holding the required ids.
 */
package com.ralvador.app.pairing.newest.order.v170;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

public class SearchRelationActivity_ViewBinding implements Unbinder {
  private SearchRelationActivity target;

  private View viewTvSearch;

  @UiThread
  public SearchRelationActivity_ViewBinding(SearchRelationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchRelationActivity_ViewBinding(final SearchRelationActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the field if the id is missing or of another type, so
    // a layout mismatch shows at bind time.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", SwipeRecyclerView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.etFactory = Utils.findRequiredViewAsType(source, R.id.et_factory, "field 'etFactory'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_search, "method 'onClick'");
    viewTvSearch = view;
    // The debouncing listener ignores further taps until the first has been handled, so a double
    // tap runs one search.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchRelationActivity target = this.target;
    // A second unbind throws, since the first clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.etSearch = null;
    target.etFactory = null;

    viewTvSearch.setOnClickListener(null);
    viewTvSearch = null;
  }
}
