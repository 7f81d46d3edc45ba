/*
 * Binds BusinessDetailActivity's layout to its fields using ButterKnife. The second constructor
 * looks up each view by id under the source view and stores it in the activity's matching field.
 * Six of those views also get debounced click listeners, and each listener forwards to the
 * activity's single onClick. This object keeps its own references to the clickable views so that
 * unbind can detach their listeners later. unbind clears every field the constructor set and may
 * run only once.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.view.HorizontalItemView;

public class BusinessDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so it also serves as the marker that the bindings were already cleared.
   */
  private BusinessDetailActivity target;

  /**
   * Each field ending in View is kept only so unbind can remove the listener. It is the same
   * object as the activity's matching field, except tvConfirmView, which has no activity field.
   */
  private View itemSystemSettingView;

  private View itemRecordOrderView;

  private View ivSaasView;

  private View itemPeixunView;

  private View itemTradeRecordView;

  private View tvConfirmView;

  public BusinessDetailActivity_ViewBinding(BusinessDetailActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public BusinessDetailActivity_ViewBinding(final BusinessDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception carrying the description string if the id is
    // missing from the layout or the view has a different type.
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", LinearLayoutCompat.class);
    // findRequiredView followed by castView is used where one view needs both a field and a click
    // listener, so the view can also be kept locally for unbind.
    view = Utils.findRequiredView(source, R.id.item_system_setting, "field 'itemSystemSetting' and method 'onClick'");
    target.itemSystemSetting = Utils.castView(view, R.id.item_system_setting, "field 'itemSystemSetting'", HorizontalItemView.class);
    itemSystemSettingView = view;
    // The debouncing listener suppresses repeat clicks that come in quick succession, so a fast
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_record_order, "field 'itemRecordOrder' and method 'onClick'");
    target.itemRecordOrder = Utils.castView(view, R.id.item_record_order, "field 'itemRecordOrder'", HorizontalItemView.class);
    itemRecordOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_saas, "field 'ivSaas' and method 'onClick'");
    target.ivSaas = Utils.castView(view, R.id.iv_saas, "field 'ivSaas'", ImageView.class);
    ivSaasView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These six rows get fields but no listener, so taps on them are not routed to onClick by this
    // binding.
    target.itemZizi = Utils.findRequiredViewAsType(source, R.id.item_zizi, "field 'itemZizi'", HorizontalItemView.class);
    target.itemMingpian = Utils.findRequiredViewAsType(source, R.id.item_mingpian, "field 'itemMingpian'", HorizontalItemView.class);
    target.itemKaipian = Utils.findRequiredViewAsType(source, R.id.item_kaipian, "field 'itemKaipian'", HorizontalItemView.class);
    target.itemShoukuan = Utils.findRequiredViewAsType(source, R.id.item_shoukuan, "field 'itemShoukuan'", HorizontalItemView.class);
    target.itemFukuan = Utils.findRequiredViewAsType(source, R.id.item_fukuan, "field 'itemFukuan'", HorizontalItemView.class);
    target.itemSign = Utils.findRequiredViewAsType(source, R.id.item_sign, "field 'itemSign'", HorizontalItemView.class);
    view = Utils.findRequiredView(source, R.id.item_peixun, "field 'itemPeixun' and method 'onClick'");
    target.itemPeixun = Utils.castView(view, R.id.item_peixun, "field 'itemPeixun'", HorizontalItemView.class);
    itemPeixunView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_trade_record, "field 'itemTradeRecord' and method 'onClick'");
    target.itemTradeRecord = Utils.castView(view, R.id.item_trade_record, "field 'itemTradeRecord'", HorizontalItemView.class);
    itemTradeRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tv_confirm binds only the click handler; the activity has no field for it, so tvConfirmView
    // is its only reference here.
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    tvConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BusinessDetailActivity target = this.target;
    // Because target is nulled just below, a second call to unbind fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContainer = null;
    target.itemSystemSetting = null;
    target.itemRecordOrder = null;
    target.ivAvatar = null;
    target.tvTitle = null;
    target.tvType = null;
    target.ivSaas = null;
    target.itemZizi = null;
    target.itemMingpian = null;
    target.itemKaipian = null;
    target.itemShoukuan = null;
    target.itemFukuan = null;
    target.itemSign = null;
    target.itemPeixun = null;
    target.itemTradeRecord = null;

    // Removing the listeners stops the views from holding the anonymous listeners, each of which
    // captures target.
    itemSystemSettingView.setOnClickListener(null);
    itemSystemSettingView = null;
    itemRecordOrderView.setOnClickListener(null);
    itemRecordOrderView = null;
    ivSaasView.setOnClickListener(null);
    ivSaasView = null;
    itemPeixunView.setOnClickListener(null);
    itemPeixunView = null;
    itemTradeRecordView.setOnClickListener(null);
    itemTradeRecordView = null;
    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
  }
}
