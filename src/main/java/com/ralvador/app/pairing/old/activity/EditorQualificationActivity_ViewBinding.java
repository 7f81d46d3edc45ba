/*
 * Binds EditorQualificationActivity's views under ButterKnife's Unbinder contract. The constructor
 * finds each view by id in the source and stores it in the activity's field; the four clickable
 * views also get a debouncing listener that forwards to the activity's onClick and are kept here.
 * unbind clears the activity's fields, then detaches those four listeners. Lookups are required: a
 * missing id or wrong view type throws at binding, with a message naming the field and method.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.view.BusinessCompanyView;
import com.ralvador.app.pairing.old.view.BusinessPersonalView;
import com.ralvador.app.pairing.old.view.HorizontalItemView;
import com.ralvador.app.pairing.old.view.QualificationChooseItemView;

public class EditorQualificationActivity_ViewBinding implements Unbinder {
  private EditorQualificationActivity target;

  private View itemZhutiClickView;
  private View itemTypeClickView;
  private View itemChangeStatusClickView;
  private View tvConfirmClickView;

  public EditorQualificationActivity_ViewBinding(EditorQualificationActivity target) {
    // The activity form searches the whole window's decor view, so it must run after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public EditorQualificationActivity_ViewBinding(final EditorQualificationActivity target, View source) {
    this.target = target;

    View view;
    // Looked up and cast in two steps because the same view serves as the field and as the click
    // source.
    view = Utils.findRequiredView(source, R.id.qciv_zhuti, "field 'itemZhuti' and method 'onClick'");
    target.itemZhuti = Utils.castView(view, R.id.qciv_zhuti, "field 'itemZhuti'", QualificationChooseItemView.class);
    // Kept so unbind can reach the view after the activity's field is cleared.
    itemZhutiClickView = view;
    // ButterKnife's debouncing listener ignores further clicks until the main thread re-enables
    // them, with one flag shared by all such listeners, so a double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four clickable views share one onClick, which tells them apart by the view passed
        // in.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.qciv_type, "field 'itemType' and method 'onClick'");
    target.itemType = Utils.castView(view, R.id.qciv_type, "field 'itemType'", QualificationChooseItemView.class);
    itemTypeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound without a listener; only views declared with the click method get one.
    target.viewPersional = Utils.findRequiredViewAsType(source, R.id.view_persional, "field 'viewPersional'", BusinessPersonalView.class);
    target.viewCompany = Utils.findRequiredViewAsType(source, R.id.view_company, "field 'viewCompany'", BusinessCompanyView.class);
    view = Utils.findRequiredView(source, R.id.item_change_status, "field 'itemChangeStatus' and method 'onClick'");
    target.itemChangeStatus = Utils.castView(view, R.id.item_change_status, "field 'itemChangeStatus'", HorizontalItemView.class);
    itemChangeStatusClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.itemChangeTime = Utils.findRequiredViewAsType(source, R.id.item_change_time, "field 'itemChangeTime'", HorizontalItemView.class);
    target.llChangeContainer = Utils.findRequiredViewAsType(source, R.id.ll_change_container, "field 'llChangeContainer'", LinearLayoutCompat.class);
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onClick'");
    target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    tvConfirmClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.flBtnContainer = Utils.findRequiredViewAsType(source, R.id.fl_btn_container, "field 'flBtnContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    EditorQualificationActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemZhuti = null;
    target.itemType = null;
    target.viewPersional = null;
    target.viewCompany = null;
    target.itemChangeStatus = null;
    target.itemChangeTime = null;
    target.llChangeContainer = null;
    target.tvConfirm = null;
    target.flBtnContainer = null;

    // Removing the listeners stops these views from holding the activity through the anonymous
    // listener classes.
    itemZhutiClickView.setOnClickListener(null);
    itemZhutiClickView = null;
    itemTypeClickView.setOnClickListener(null);
    itemTypeClickView = null;
    itemChangeStatusClickView.setOnClickListener(null);
    itemChangeStatusClickView = null;
    tvConfirmClickView.setOnClickListener(null);
    tvConfirmClickView = null;
  }
}
