/*
 * Connects SearchRelationActivity160's list and search box to its layout and routes taps on
 * tv_search to onClick, then undoes all of this on unbind.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

public class SearchRelationActivity160_ViewBinding implements Unbinder {
  private SearchRelationActivity160 target;

  /**
   * Kept so that unbind can remove the click listener set on it.
   */
  private View view7f0a0e59;

  public SearchRelationActivity160_ViewBinding(SearchRelationActivity160 target) {
    // Uses the decor view as the lookup root, so this must run after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public SearchRelationActivity160_ViewBinding(final SearchRelationActivity160 target,
      View source) {
    this.target = target;

    View view;
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", SwipeRecyclerView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_search, "method 'onClick'");
    view7f0a0e59 = view;
    // The debouncing listener drops a second tap that arrives right after the first, so a double
    // tap starts only one search.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    SearchRelationActivity160 target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.etSearch = null;

    // Removing the listener stops taps from reaching the activity after unbind.
    view7f0a0e59.setOnClickListener(null);
    view7f0a0e59 = null;
  }
}
