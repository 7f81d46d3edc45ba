/*
 * Binds the views of a MineHeaderView to its fields and sends their clicks to it. The constructor
 * finds each required id under a source view, casts it to the field's type and stores it on the
 * target. Most of these views, plus four with no field on the target, also get a debouncing
 * listener that calls the target's single onClick(View). Each view given a listener is also kept
 * in one of this object's own fields, so unbind() can detach the listeners later. unbind() may be
 * called at most once.
 */
package com.ralvador.app.pairing.old.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

/**
 * Holds the bound target and the 24 clickable views from construction until unbind(). After
 * unbind() has run, the instance is spent and cannot be rebound.
 */
public class MineHeaderView_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first thing in unbind(). A null here is what marks the
   * bindings as already cleared.
   */
  private MineHeaderView target;

  /**
   * Each view* field keeps a view that was given a click listener, whether or not the target has a
   * field for it. This lets unbind() remove that listener without searching the hierarchy again.
   */
  private View viewIvAvatar;

  private View viewTvCompany;

  private View viewTvSaas;

  private View viewLaMineFollow;

  private View viewLaMineCollection;

  private View viewLaMineSub;

  private View viewMivMyService;

  private View viewMivMyRuzhu;

  private View viewMivMyZhaoshang;

  private View viewMtiConfirmed;

  private View viewMtiCheckAll;

  private View viewMtiSigned;

  private View viewMtiAllAgreement;

  private View viewItemServiceOrder;

  private View viewItemFuneng;

  private View viewItemChuohe;

  private View viewItemDaifu;

  private View viewIvModelChange;

  private View viewMivMyPeixun;

  private View viewMivMyZhuti;

  private View viewLaMineMsg;

  private View viewTvDownload;

  private View viewClService;

  private View viewMivMySetting;

  /**
   * Uses the target as its own search root, so the header's layout must already be inflated into
   * the target when this runs.
   */
  public MineHeaderView_ViewBinding(MineHeaderView target) {
    this(target, target);
  }

  /**
   * Binds in a fixed top-to-bottom order. The first id missing from source, or found with the
   * wrong type, stops the constructor with an exception, leaving earlier fields set and later ones
   * unset.
   */
  public MineHeaderView_ViewBinding(final MineHeaderView target, View source) {
    this.target = target;

    // One temporary is reused for every lookup. It is copied into the matching view* field before
    // the next find overwrites it.
    View view;
    // The description string only feeds the error message when the id is absent. It names both the
    // field and the method, so the failure says which binding needed the view.
    view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar' and method 'onClick'");
    // castView checks the found view against ImageView and fails with the same style of message if
    // the layout declares another type.
    target.ivAvatar = Utils.castView(view, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    viewIvAvatar = view;
    // The debouncing listener drops further clicks until the main loop has run the re-enable step
    // it posts, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener here calls the same onClick, so the target must tell the sources apart by
        // the id of v.
        target.onClick(v);
      }
    });
    // tvCompany is both stored as a TextView and made clickable, so it needs the two-step
    // find-then-cast rather than the single typed lookup.
    view = Utils.findRequiredView(source, R.id.tv_company, "field 'tvCompany' and method 'onClick'");
    target.tvCompany = Utils.castView(view, R.id.tv_company, "field 'tvCompany'", TextView.class);
    viewTvCompany = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // A view without a listener: findRequiredViewAsType does the lookup and cast in one call, and
    // the view gets no view* field.
    target.tvMineType = Utils.findRequiredViewAsType(source, R.id.tv_mine_type, "field 'tvMineType'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_saas, "field 'tvSaas' and method 'onClick'");
    target.tvSaas = Utils.castView(view, R.id.tv_saas, "field 'tvSaas'", TextView.class);
    viewTvSaas = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The follow count text and the la_mine_follow LinearLayout are bound separately, and only the
    // LinearLayout gets a listener.
    target.tvMineFollow = Utils.findRequiredViewAsType(source, R.id.tv_mine_follow, "field 'tvMineFollow'", TextView.class);
    view = Utils.findRequiredView(source, R.id.la_mine_follow, "field 'laMineFollow' and method 'onClick'");
    target.laMineFollow = Utils.castView(view, R.id.la_mine_follow, "field 'laMineFollow'", LinearLayout.class);
    viewLaMineFollow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvMineCollection = Utils.findRequiredViewAsType(source, R.id.tv_mine_collection, "field 'tvMineCollection'", TextView.class);
    view = Utils.findRequiredView(source, R.id.la_mine_collection, "field 'laMineCollection' and method 'onClick'");
    target.laMineCollection = Utils.castView(view, R.id.la_mine_collection, "field 'laMineCollection'", LinearLayout.class);
    viewLaMineCollection = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // tvMineMsg gets a field here, but the la_mine_msg id is bound only further down, for clicks
    // without a target field.
    target.tvMineMsg = Utils.findRequiredViewAsType(source, R.id.tv_mine_msg, "field 'tvMineMsg'", TextView.class);
    target.tvMineSub = Utils.findRequiredViewAsType(source, R.id.tv_mine_sub, "field 'tvMineSub'", TextView.class);
    view = Utils.findRequiredView(source, R.id.la_mine_sub, "field 'laMineSub' and method 'onClick'");
    target.laMineSub = Utils.castView(view, R.id.la_mine_sub, "field 'laMineSub'", LinearLayout.class);
    viewLaMineSub = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Stored as a plain View with no cast, so any view type with this id satisfies the binding.
    target.clHeaderContainer = Utils.findRequiredView(source, R.id.cl_header_container, "field 'clHeaderContainer'");
    view = Utils.findRequiredView(source, R.id.miv_my_service, "field 'mivMyService' and method 'onClick'");
    target.mivMyService = Utils.castView(view, R.id.miv_my_service, "field 'mivMyService'", MineItemView.class);
    viewMivMyService = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.miv_my_ruzhu, "field 'mivMyRuzhu' and method 'onClick'");
    target.mivMyRuzhu = Utils.castView(view, R.id.miv_my_ruzhu, "field 'mivMyRuzhu'", MineItemView.class);
    viewMivMyRuzhu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.miv_my_zhaoshang, "field 'mivMyZhaoshang' and method 'onClick'");
    target.mivMyZhaoshang = Utils.castView(view, R.id.miv_my_zhaoshang, "field 'mivMyZhaoshang'", MineItemView.class);
    viewMivMyZhaoshang = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv1 = Utils.findRequiredViewAsType(source, R.id.tv_1, "field 'tv1'", TextView.class);
    target.tvRecommend = Utils.findRequiredViewAsType(source, R.id.tv_recommend, "field 'tvRecommend'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mti_confirmed, "field 'mtiConfirmed' and method 'onClick'");
    // The layout must declare MineTabItemView at this id, or the cast fails with an exception.
    target.mtiConfirmed = Utils.castView(view, R.id.mti_confirmed, "field 'mtiConfirmed'", MineTabItemView.class);
    viewMtiConfirmed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mti_check_all, "field 'mtiCheckAll' and method 'onClick'");
    target.mtiCheckAll = Utils.castView(view, R.id.mti_check_all, "field 'mtiCheckAll'", MineTabItemView.class);
    viewMtiCheckAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mti_signed, "field 'mtiSigned' and method 'onClick'");
    target.mtiSigned = Utils.castView(view, R.id.mti_signed, "field 'mtiSigned'", MineTabItemView.class);
    viewMtiSigned = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mti_all_agreement, "field 'mtiAllAgreement' and method 'onClick'");
    target.mtiAllAgreement = Utils.castView(view, R.id.mti_all_agreement, "field 'mtiAllAgreement'", MineTabItemView.class);
    viewMtiAllAgreement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llTips = Utils.findRequiredViewAsType(source, R.id.ll_tips, "field 'llTips'", LinearLayoutCompat.class);
    view = Utils.findRequiredView(source, R.id.item_service_order, "field 'itemServiceOrder' and method 'onClick'");
    // item_service_order and the three items after it are also cast to MineTabItemView, though
    // their field names lack the mti prefix.
    target.itemServiceOrder = Utils.castView(view, R.id.item_service_order, "field 'itemServiceOrder'", MineTabItemView.class);
    viewItemServiceOrder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_funeng, "field 'itemFuneng' and method 'onClick'");
    target.itemFuneng = Utils.castView(view, R.id.item_funeng, "field 'itemFuneng'", MineTabItemView.class);
    viewItemFuneng = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_chuohe, "field 'itemChuohe' and method 'onClick'");
    target.itemChuohe = Utils.castView(view, R.id.item_chuohe, "field 'itemChuohe'", MineTabItemView.class);
    viewItemChuohe = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_daifu, "field 'itemDaifu' and method 'onClick'");
    target.itemDaifu = Utils.castView(view, R.id.item_daifu, "field 'itemDaifu'", MineTabItemView.class);
    viewItemDaifu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // ivModelChange is cast to ImageView like ivAvatar, and its clicks also go through the shared
    // onClick.
    view = Utils.findRequiredView(source, R.id.iv_model_change, "field 'ivModelChange' and method 'onClick'");
    target.ivModelChange = Utils.castView(view, R.id.iv_model_change, "field 'ivModelChange'", ImageView.class);
    viewIvModelChange = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.miv_my_peixun, "field 'mivMyPeixun' and method 'onClick'");
    target.mivMyPeixun = Utils.castView(view, R.id.miv_my_peixun, "field 'mivMyPeixun'", MineItemView.class);
    viewMivMyPeixun = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.miv_my_zhuti, "field 'mivMyZhuti' and method 'onClick'");
    target.mivMyZhuti = Utils.castView(view, R.id.miv_my_zhuti, "field 'mivMyZhuti'", MineItemView.class);
    viewMivMyZhuti = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // From here on, views are bound for clicks only. The target has no field for them, so these
    // view* fields are the only references this binding keeps.
    view = Utils.findRequiredView(source, R.id.la_mine_msg, "method 'onClick'");
    viewLaMineMsg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_download, "method 'onClick'");
    viewTvDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_service, "method 'onClick'");
    viewClService = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.miv_my_setting, "method 'onClick'");
    viewMivMySetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Reads and clears this.target before anything else, so a second call finds null and throws
   * instead of clearing twice. It then empties the target's view fields and finally detaches every
   * listener set in the constructor.
   */
  @Override
  public void unbind() {
    MineHeaderView target = this.target;
    // A repeated unbind() fails here, so code holding this Unbinder should drop it after the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the target's view fields read null, so target code that runs after unbind and
    // uses them must allow for null.
    target.ivAvatar = null;
    target.tvCompany = null;
    target.tvMineType = null;
    target.tvSaas = null;
    target.tvMineFollow = null;
    target.laMineFollow = null;
    target.tvMineCollection = null;
    target.laMineCollection = null;
    target.tvMineMsg = null;
    target.tvMineSub = null;
    target.laMineSub = null;
    target.clHeaderContainer = null;
    target.mivMyService = null;
    target.mivMyRuzhu = null;
    target.mivMyZhaoshang = null;
    target.tv1 = null;
    target.tvRecommend = null;
    target.mtiConfirmed = null;
    target.mtiCheckAll = null;
    target.mtiSigned = null;
    target.mtiAllAgreement = null;
    target.llTips = null;
    target.itemServiceOrder = null;
    target.itemFuneng = null;
    target.itemChuohe = null;
    target.itemDaifu = null;
    target.ivModelChange = null;
    target.mivMyPeixun = null;
    target.mivMyZhuti = null;

    // Removing the listener matters because each anonymous listener holds the final target
    // captured in the constructor. Left on the view, it would keep the target reachable from that
    // view.
    viewIvAvatar.setOnClickListener(null);
    viewIvAvatar = null;
    viewTvCompany.setOnClickListener(null);
    viewTvCompany = null;
    viewTvSaas.setOnClickListener(null);
    viewTvSaas = null;
    viewLaMineFollow.setOnClickListener(null);
    viewLaMineFollow = null;
    viewLaMineCollection.setOnClickListener(null);
    viewLaMineCollection = null;
    viewLaMineSub.setOnClickListener(null);
    viewLaMineSub = null;
    viewMivMyService.setOnClickListener(null);
    viewMivMyService = null;
    viewMivMyRuzhu.setOnClickListener(null);
    viewMivMyRuzhu = null;
    viewMivMyZhaoshang.setOnClickListener(null);
    viewMivMyZhaoshang = null;
    viewMtiConfirmed.setOnClickListener(null);
    viewMtiConfirmed = null;
    viewMtiCheckAll.setOnClickListener(null);
    viewMtiCheckAll = null;
    viewMtiSigned.setOnClickListener(null);
    viewMtiSigned = null;
    viewMtiAllAgreement.setOnClickListener(null);
    viewMtiAllAgreement = null;
    viewItemServiceOrder.setOnClickListener(null);
    viewItemServiceOrder = null;
    viewItemFuneng.setOnClickListener(null);
    viewItemFuneng = null;
    viewItemChuohe.setOnClickListener(null);
    viewItemChuohe = null;
    viewItemDaifu.setOnClickListener(null);
    viewItemDaifu = null;
    viewIvModelChange.setOnClickListener(null);
    viewIvModelChange = null;
    viewMivMyPeixun.setOnClickListener(null);
    viewMivMyPeixun = null;
    viewMivMyZhuti.setOnClickListener(null);
    viewMivMyZhuti = null;
    viewLaMineMsg.setOnClickListener(null);
    viewLaMineMsg = null;
    viewTvDownload.setOnClickListener(null);
    viewTvDownload = null;
    viewClService.setOnClickListener(null);
    viewClService = null;
    viewMivMySetting.setOnClickListener(null);
    viewMivMySetting = null;
  }
}
