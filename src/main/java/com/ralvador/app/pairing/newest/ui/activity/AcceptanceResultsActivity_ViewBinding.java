/*
 * Connects an AcceptanceResultsActivity to its layout. The constructor looks up twelve views by
 * resource id into the activity's fields and attaches click handlers to three buttons. unbind
 * later releases all of it. Construction must come before unbind, and unbind may run only once.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.widget.SimpleHorizontalItemView;
import com.ralvador.app.pairing.old.view.TakePicContainer;

public class AcceptanceResultsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also serves as the marker that the bindings were cleared.
   */
  private AcceptanceResultsActivity target;

  /**
   * The button views are held only so unbind can detach their listeners.
   */
  private View btnCancelView;

  private View btnNoView;

  private View btnYesView;

  /**
   * Uses the window's decor view as the search root, so every id must be somewhere in the
   * activity's inflated content.
   */
  public AcceptanceResultsActivity_ViewBinding(AcceptanceResultsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AcceptanceResultsActivity_ViewBinding(final AcceptanceResultsActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view is not of the given class; the quoted
    // text only names the field in that error.
    target.llRecord = Utils.findRequiredViewAsType(source, R.id.ll_record, "field 'llRecord'", LinearLayout.class);
    target.itemTime = Utils.findRequiredViewAsType(source, R.id.item_time, "field 'itemTime'", SimpleHorizontalItemView.class);
    target.itemCaozuo = Utils.findRequiredViewAsType(source, R.id.item_caozuo, "field 'itemCaozuo'", SimpleHorizontalItemView.class);
    target.itemSuggest = Utils.findRequiredViewAsType(source, R.id.item_suggest, "field 'itemSuggest'", SimpleHorizontalItemView.class);
    target.pickerFujian2 = Utils.findRequiredViewAsType(source, R.id.picker_fujian2, "field 'pickerFujian2'", TakePicContainer.class);
    target.llInfo = Utils.findRequiredViewAsType(source, R.id.ll_info, "field 'llInfo'", LinearLayout.class);
    target.etSuggest = Utils.findRequiredViewAsType(source, R.id.et_suggest, "field 'etSuggest'", EditText.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    target.pickerFujian = Utils.findRequiredViewAsType(source, R.id.picker_fujian, "field 'pickerFujian'", TakePicContainer.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.llInfo2 = Utils.findRequiredViewAsType(source, R.id.ll_info2, "field 'llInfo2'", LinearLayout.class);
    target.llBtn = Utils.findRequiredViewAsType(source, R.id.ll_btn, "field 'llBtn'", LinearLayout.class);
    // All three buttons forward to the same target.onClick(View), which receives the clicked view
    // and must tell them apart by its id. The debouncing listener drops a click that arrives
    // before an earlier one has been handled.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_no, "method 'onClick'");
    btnNoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_yes, "method 'onClick'");
    btnYesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AcceptanceResultsActivity target = this.target;
    // A second call throws instead of passing silently, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llRecord = null;
    target.itemTime = null;
    target.itemCaozuo = null;
    target.itemSuggest = null;
    target.pickerFujian2 = null;
    target.llInfo = null;
    target.etSuggest = null;
    target.tvCount = null;
    target.pickerFujian = null;
    target.rvList = null;
    target.llInfo2 = null;
    target.llBtn = null;

    // Clearing the listeners drops the anonymous classes that captured target, so the views no
    // longer keep the activity reachable.
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnNoView.setOnClickListener(null);
    btnNoView = null;
    btnYesView.setOnClickListener(null);
    btnYesView = null;
  }
}
