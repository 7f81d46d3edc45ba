/*
 * Connects EnableServiceOrderDetailsActivity to its layout with Butter Knife. The constructor
 * looks up each view id under source, casts it to its declared type and writes it into the
 * activity's fields, and it attaches the two clickable rows to the activity's onClick. unbind
 * undoes all of this once: it clears the fields and detaches the listeners, and a second call
 * throws IllegalStateException.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class EnableServiceOrderDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can clear the activity's fields; it becomes null after unbinding.
   */
  private EnableServiceOrderDetailsActivity target;

  /**
   * The clickable views are kept here because unbind has to detach their listeners after the
   * target's fields are nulled.
   */
  private View llPayTypeView;
  private View llKaipiaoView;

  public EnableServiceOrderDetailsActivity_ViewBinding(EnableServiceOrderDetailsActivity target) {
    // The window's decor view is the lookup root, so the activity's content view must already be
    // set before binding.
    this(target, target.getWindow().getDecorView());
  }

  public EnableServiceOrderDetailsActivity_ViewBinding(final EnableServiceOrderDetailsActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type; the
    // quoted string only names the field in that error.
    target.flBtnContainer = Utils.findRequiredViewAsType(source, R.id.fl_btn_container, "field 'flBtnContainer'", LinearLayoutCompat.class);
    target.tvPayType = Utils.findRequiredViewAsType(source, R.id.tv_pay_type, "field 'tvPayType'", TextView.class);
    View view;
    // The view is looked up once, then cast into llPayType and also kept in llPayTypeView for
    // later listener removal.
    view = Utils.findRequiredView(source, R.id.ll_pay_type, "field 'llPayType' and method 'onClick'");
    target.llPayType = Utils.castView(view, R.id.ll_pay_type, "field 'llPayType'", LinearLayoutCompat.class);
    llPayTypeView = view;
    // The debouncing listener suppresses rapid repeat taps before forwarding to onClick, which
    // branches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    target.tvKaipiao = Utils.findRequiredViewAsType(source, R.id.tv_kaipiao, "field 'tvKaipiao'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_kaipiao, "field 'llKaipiao' and method 'onClick'");
    target.llKaipiao = Utils.castView(view, R.id.ll_kaipiao, "field 'llKaipiao'", LinearLayoutCompat.class);
    llKaipiaoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tvMoney'", TextView.class);
    target.tvPayStatus = Utils.findRequiredViewAsType(source, R.id.tv_pay_status, "field 'tvPayStatus'", TextView.class);
    target.llPayStatus = Utils.findRequiredViewAsType(source, R.id.ll_pay_status, "field 'llPayStatus'", LinearLayoutCompat.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EnableServiceOrderDetailsActivity target = this.target;
    // A second unbind fails fast instead of clearing already-null state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flBtnContainer = null;
    target.tvPayType = null;
    target.llPayType = null;
    target.ivArrow = null;
    target.tvKaipiao = null;
    target.llKaipiao = null;
    target.tvStatus = null;
    target.tvTime = null;
    target.tvMoney = null;
    target.tvPayStatus = null;
    target.llPayStatus = null;
    target.rvList = null;

    // Detaching the listeners drops their references to the target activity.
    llPayTypeView.setOnClickListener(null);
    llPayTypeView = null;
    llKaipiaoView.setOnClickListener(null);
    llKaipiaoView = null;
  }
}
