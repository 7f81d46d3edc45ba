/*
 * Connects the fragment's fields to views found by id in the inflated root and sends taps on the
 * four tabs and on the switcher to the fragment's single onClick, which switches on the view id.
 * The clickable views are also kept in fields here so that unbind can detach their listeners after
 * clearing the fragment's references. unbind may run only once.
 */
package com.ralvador.app.pairing.newest.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.garleria.base.widget.swipe.SwipeRecyclerView;
import com.garleria.library.ViewSwitcher;

public class RequireRoomFragment_ViewBinding implements Unbinder {
  private RequireRoomFragment target;

  private View orderView;

  private View productView;

  private View areaView;

  private View filterView;

  private View switcherView;

  public RequireRoomFragment_ViewBinding(final RequireRoomFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has a different type; the
    // quoted text names the field in that error.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", SwipeRecyclerView.class);
    target.etKeywords = Utils.findRequiredViewAsType(source, R.id.et_keywords, "field 'etKeywords'", EditText.class);
    view = Utils.findRequiredView(source, R.id.ll_order, "field 'llOrder' and method 'onClick'");
    target.llOrder = Utils.castView(view, R.id.ll_order, "field 'llOrder'", LinearLayout.class);
    orderView = view;
    // DebouncingOnClickListener drops taps that follow too closely after another one, and all five
    // listeners forward to target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_product, "field 'llProduct' and method 'onClick'");
    target.llProduct = Utils.castView(view, R.id.ll_product, "field 'llProduct'", LinearLayout.class);
    productView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_area, "field 'llArea' and method 'onClick'");
    target.llArea = Utils.castView(view, R.id.ll_area, "field 'llArea'", LinearLayout.class);
    areaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_filter, "field 'llFilter' and method 'onClick'");
    target.llFilter = Utils.castView(view, R.id.ll_filter, "field 'llFilter'", LinearLayout.class);
    filterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The switcher itself is clickable, and a tap on it reaches onClick, which hides it.
    view = Utils.findRequiredView(source, R.id.view_switcher, "field 'viewSwitcher' and method 'onClick'");
    target.viewSwitcher = Utils.castView(view, R.id.view_switcher, "field 'viewSwitcher'", ViewSwitcher.class);
    switcherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tvOrder = Utils.findRequiredViewAsType(source, R.id.tv_order, "field 'tvOrder'", TextView.class);
    target.tvArea = Utils.findRequiredViewAsType(source, R.id.tv_area, "field 'tvArea'", TextView.class);
  }

  @Override
  public void unbind() {
    RequireRoomFragment target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.etKeywords = null;
    target.llOrder = null;
    target.llProduct = null;
    target.llArea = null;
    target.llFilter = null;
    target.viewSwitcher = null;
    target.tvOrder = null;
    target.tvArea = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which reference
    // the fragment.
    orderView.setOnClickListener(null);
    orderView = null;
    productView.setOnClickListener(null);
    productView = null;
    areaView.setOnClickListener(null);
    areaView = null;
    filterView.setOnClickListener(null);
    filterView = null;
    switcherView.setOnClickListener(null);
    switcherView = null;
  }
}
