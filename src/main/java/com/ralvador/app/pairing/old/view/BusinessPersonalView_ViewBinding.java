/*
 * Binds a BusinessPersonalView to its eight views and routes clicks on five of them to its
 * onClick, then undoes this in unbind. The constructor finds each id inside the source, checks its
 * class and assigns it to the target field. Each clickable view also gets a debounced listener and
 * is remembered here. unbind nulls the target's fields, detaches the five listeners and may only
 * be called once.
 */
package com.ralvador.app.pairing.old.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class BusinessPersonalView_ViewBinding implements Unbinder {
  private BusinessPersonalView target;

  private View itemAreaClickView;

  private View ivIdCard1ClickView;

  private View ivIdCard2ClickView;

  private View tvIdStartClickView;

  private View tvIdEndClickView;

  /**
   * Searches inside the target itself, which matches the personal view calling
   * ButterKnife.bind(this) after inflating its layout into itself.
   */
  public BusinessPersonalView_ViewBinding(BusinessPersonalView target) {
    this(target, target);
  }

  /**
   * A missing id or a view of the wrong class throws at that lookup, leaving every later field
   * unset.
   */
  public BusinessPersonalView_ViewBinding(final BusinessPersonalView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.item_area, "field 'itemArea' and method 'onClick'");
    target.itemArea = Utils.castView(view, R.id.item_area, "field 'itemArea'", QualificationChooseItemView.class);
    itemAreaClickView = view;
    // Debounced forwarding to onClick, which itself ignores the click unless editing has been
    // enabled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_id_card_1, "field 'ivIdCard1' and method 'onClick'");
    target.ivIdCard1 = Utils.castView(view, R.id.iv_id_card_1, "field 'ivIdCard1'", ImageView.class);
    ivIdCard1ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_id_card_2, "field 'ivIdCard2' and method 'onClick'");
    target.ivIdCard2 = Utils.castView(view, R.id.iv_id_card_2, "field 'ivIdCard2'", ImageView.class);
    ivIdCard2ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // itemName, itemIdCard and itemAddress get no click listener here; the personal view reacts to
    // them only through the text-change listeners it registers itself.
    target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", QualificationChooseItemView.class);
    target.itemIdCard = Utils.findRequiredViewAsType(source, R.id.item_id_card, "field 'itemIdCard'", QualificationChooseItemView.class);
    target.itemAddress = Utils.findRequiredViewAsType(source, R.id.item_address, "field 'itemAddress'", QualificationChooseItemView.class);
    view = Utils.findRequiredView(source, R.id.tv_id_start, "field 'tvIdStart' and method 'onClick'");
    target.tvIdStart = Utils.castView(view, R.id.tv_id_start, "field 'tvIdStart'", TextView.class);
    tvIdStartClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_id_end, "field 'tvIdEnd' and method 'onClick'");
    target.tvIdEnd = Utils.castView(view, R.id.tv_id_end, "field 'tvIdEnd'", TextView.class);
    tvIdEndClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BusinessPersonalView target = this.target;
    // A second unbind finds null here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemArea = null;
    target.ivIdCard1 = null;
    target.ivIdCard2 = null;
    target.itemName = null;
    target.itemIdCard = null;
    target.itemAddress = null;
    target.tvIdStart = null;
    target.tvIdEnd = null;

    // The stored click views are needed because the target's fields were already nulled above.
    itemAreaClickView.setOnClickListener(null);
    itemAreaClickView = null;
    ivIdCard1ClickView.setOnClickListener(null);
    ivIdCard1ClickView = null;
    ivIdCard2ClickView.setOnClickListener(null);
    ivIdCard2ClickView = null;
    tvIdStartClickView.setOnClickListener(null);
    tvIdStartClickView = null;
    tvIdEndClickView.setOnClickListener(null);
    tvIdEndClickView = null;
  }
}
