/*
 * Wires a BusinessCompanyView to the views in its layout and later undoes that wiring. The
 * constructor finds each id inside the source view, checks the view's type and stores it in the
 * matching field of the target. For nine of those views it also installs a debounced click
 * listener that forwards to target.onClick. unbind clears every field it set on the target,
 * removes those listeners and nulls its own references, so it must run at most once per binding
 * instance, after the constructor.
 */
package com.ralvador.app.pairing.old.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

/**
 * Holds the target plus the nine clickable views that got listeners; these copies let unbind
 * detach the listeners after the target's own fields have been nulled.
 */
public class BusinessCompanyView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which treats a null value here as a sign of a second
   * call.
   */
  private BusinessCompanyView target;

  private View itemNameClickView;

  private View tvProxyClickView;

  private View tvOtherClickView;

  private View itemProxyNameClickView;

  private View itemCompanyTypeClickView;

  private View itemPersonClickView;

  private View itemAreaClickView;

  private View ivYingyeClickView;

  private View itemCompanyTimeClickView;

  /**
   * Uses the target itself as the view to search, so every id must resolve among the target's own
   * child views.
   */
  public BusinessCompanyView_ViewBinding(BusinessCompanyView target) {
    this(target, target);
  }

  /**
   * Lookups run in source order, and the first id that is missing or has the wrong view class
   * throws. Every field after it is left unset and the later views get no listener.
   */
  public BusinessCompanyView_ViewBinding(final BusinessCompanyView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception that names the description string when the id is not
    // found, so a layout lacking item_name stops binding at this step.
    view = Utils.findRequiredView(source, R.id.item_name, "field 'itemName' and method 'onClick'");
    // castView checks that the found view is a QualificationChooseItemView before assigning it; a
    // view of another class makes it throw rather than store the wrong type.
    target.itemName = Utils.castView(view, R.id.item_name, "field 'itemName'", QualificationChooseItemView.class);
    // Kept so unbind can still reach this exact view after target.itemName is nulled.
    itemNameClickView = view;
    // All clickable views share target.onClick, which must tell them apart by the view passed in.
    // The debouncing base class drops taps that arrive too quickly after an accepted one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Display-only views get a combined find-and-cast, with no listener and no stored copy.
    target.itemIdCard = Utils.findRequiredViewAsType(source, R.id.item_id_card, "field 'itemIdCard'", QualificationChooseItemView.class);
    target.itemPhone = Utils.findRequiredViewAsType(source, R.id.item_phone, "field 'itemPhone'", QualificationChooseItemView.class);
    view = Utils.findRequiredView(source, R.id.tv_proxy, "field 'tvProxy' and method 'onClick'");
    target.tvProxy = Utils.castView(view, R.id.tv_proxy, "field 'tvProxy'", TextView.class);
    tvProxyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_other, "field 'tvOther' and method 'onClick'");
    target.tvOther = Utils.castView(view, R.id.tv_other, "field 'tvOther'", TextView.class);
    tvOtherClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_proxy_name, "field 'itemProxyName' and method 'onClick'");
    target.itemProxyName = Utils.castView(view, R.id.item_proxy_name, "field 'itemProxyName'", QualificationChooseItemView.class);
    itemProxyNameClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.itemProxyIdCard = Utils.findRequiredViewAsType(source, R.id.item_proxy_id_card, "field 'itemProxyIdCard'", QualificationChooseItemView.class);
    target.itemProxyPhone = Utils.findRequiredViewAsType(source, R.id.item_proxy_phone, "field 'itemProxyPhone'", QualificationChooseItemView.class);
    // The ll_proxy container is bound as a LinearLayoutCompat, so the layout must use that class
    // or a subclass at this id.
    target.llProxy = Utils.findRequiredViewAsType(source, R.id.ll_proxy, "field 'llProxy'", LinearLayoutCompat.class);
    view = Utils.findRequiredView(source, R.id.item_company_type, "field 'itemCompanyType' and method 'onClick'");
    target.itemCompanyType = Utils.castView(view, R.id.item_company_type, "field 'itemCompanyType'", QualificationChooseItemView.class);
    itemCompanyTypeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_person, "field 'itemPerson' and method 'onClick'");
    target.itemPerson = Utils.castView(view, R.id.item_person, "field 'itemPerson'", QualificationChooseItemView.class);
    itemPersonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_area, "field 'itemArea' and method 'onClick'");
    target.itemArea = Utils.castView(view, R.id.item_area, "field 'itemArea'", QualificationChooseItemView.class);
    itemAreaClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // ivYingye is the only ImageView here that receives clicks; ivGuifan further down is bound
    // without a listener.
    view = Utils.findRequiredView(source, R.id.iv_yingye, "field 'ivYingye' and method 'onClick'");
    target.ivYingye = Utils.castView(view, R.id.iv_yingye, "field 'ivYingye'", ImageView.class);
    ivYingyeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.itemCompanyName = Utils.findRequiredViewAsType(source, R.id.item_company_name, "field 'itemCompanyName'", QualificationChooseItemView.class);
    target.itemCompanyCode = Utils.findRequiredViewAsType(source, R.id.item_company_code, "field 'itemCompanyCode'", QualificationChooseItemView.class);
    view = Utils.findRequiredView(source, R.id.item_company_time, "field 'itemCompanyTime' and method 'onClick'");
    target.itemCompanyTime = Utils.castView(view, R.id.item_company_time, "field 'itemCompanyTime'", QualificationChooseItemView.class);
    itemCompanyTimeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.itemCompanyAddress = Utils.findRequiredViewAsType(source, R.id.item_company_address, "field 'itemCompanyAddress'", QualificationChooseItemView.class);
    target.itemCompanyFanwei = Utils.findRequiredViewAsType(source, R.id.item_company_fanwei, "field 'itemCompanyFanwei'", QualificationChooseItemView.class);
    target.tv1 = Utils.findRequiredViewAsType(source, R.id.tv_1, "field 'tv1'", TextView.class);
    target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv_2, "field 'tv2'", TextView.class);
    target.ivGuifan = Utils.findRequiredViewAsType(source, R.id.iv_guifan, "field 'ivGuifan'", ImageView.class);
    // tvSubmit is bound without a click listener, so taps on it do not reach target.onClick
    // through this class.
    target.tvSubmit = Utils.findRequiredViewAsType(source, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copies the target to a local before clearing the field, so the rest of the method still
    // reaches it while a repeated call sees null and throws.
    BusinessCompanyView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All twenty-two view fields that the constructor set on the target are released here, and any
    // later access to them from the target sees null.
    target.itemName = null;
    target.itemIdCard = null;
    target.itemPhone = null;
    target.tvProxy = null;
    target.tvOther = null;
    target.itemProxyName = null;
    target.itemProxyIdCard = null;
    target.itemProxyPhone = null;
    target.llProxy = null;
    target.itemCompanyType = null;
    target.itemPerson = null;
    target.itemArea = null;
    target.ivYingye = null;
    target.itemCompanyName = null;
    target.itemCompanyCode = null;
    target.itemCompanyTime = null;
    target.itemCompanyAddress = null;
    target.itemCompanyFanwei = null;
    target.tv1 = null;
    target.tv2 = null;
    target.ivGuifan = null;
    target.tvSubmit = null;

    // Listeners are removed through the stored copies because the target fields were just nulled.
    // After this, clicks on these nine views no longer call target.onClick.
    itemNameClickView.setOnClickListener(null);
    itemNameClickView = null;
    tvProxyClickView.setOnClickListener(null);
    tvProxyClickView = null;
    tvOtherClickView.setOnClickListener(null);
    tvOtherClickView = null;
    itemProxyNameClickView.setOnClickListener(null);
    itemProxyNameClickView = null;
    itemCompanyTypeClickView.setOnClickListener(null);
    itemCompanyTypeClickView = null;
    itemPersonClickView.setOnClickListener(null);
    itemPersonClickView = null;
    itemAreaClickView.setOnClickListener(null);
    itemAreaClickView = null;
    ivYingyeClickView.setOnClickListener(null);
    ivYingyeClickView = null;
    itemCompanyTimeClickView.setOnClickListener(null);
    itemCompanyTimeClickView = null;
  }
}
