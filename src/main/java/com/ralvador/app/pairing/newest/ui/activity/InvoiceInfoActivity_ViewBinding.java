/*
 * Connects InvoiceInfoActivity to the views of its window. The constructor looks up each view by
 * id and stores it in a field of the activity. It also hooks seven clickable views so that a click
 * calls the activity's onClick(View) with the clicked view. The binder keeps its own reference to
 * each clickable view so that unbind can detach the listeners later. The constructor must run
 * after the activity's layout is in place, and unbind may be called only once; afterwards the
 * activity's view fields are null again.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.widget.SimpleHorizontalItemView;
import com.ralvador.app.pairing.old.view.TakePicContainer;

public class InvoiceInfoActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. unbind sets it to null, and that is how a second unbind call is
   * detected.
   */
  private InvoiceInfoActivity target;

  /**
   * The seven View fields that follow keep each click source so unbind can remove its listener. Of
   * these, the three layouts and the cl_red view have no activity field, so this binder holds the
   * only reference used to detach them.
   */
  private View tvCancelView;

  private View tvConfirmView;

  private View ivImgEnumView;

  private View llInvoiceTimeView;

  private View llRedInvoiceTimeView;

  private View llInvoiceRedTimeView;

  private View clRedView;

  /**
   * Uses the window's decor view as the search root, so every id is looked up across the whole
   * window. The content view must already be set, or the required lookups fail.
   */
  @UiThread
  public InvoiceInfoActivity_ViewBinding(InvoiceInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws IllegalStateException, naming the field from its description
   * string, when the id is missing or the view has the wrong type. So a layout change that drops
   * or retypes one of these ids fails at bind time rather than later with a null field.
   */
  @UiThread
  public InvoiceInfoActivity_ViewBinding(final InvoiceInfoActivity target, View source) {
    this.target = target;

    // Reused for every clickable view, so the same object can be cast for the activity field and
    // kept for unbind.
    View view;
    target.itemPrice = Utils.findRequiredViewAsType(source, R.id.item_price, "field 'itemPrice'", SimpleHorizontalItemView.class);
    target.itemType = Utils.findRequiredViewAsType(source, R.id.item_type, "field 'itemType'", SimpleHorizontalItemView.class);
    target.itemHeadUp = Utils.findRequiredViewAsType(source, R.id.item_head_up, "field 'itemHeadUp'", SimpleHorizontalItemView.class);
    target.itemNum = Utils.findRequiredViewAsType(source, R.id.item_num, "field 'itemNum'", SimpleHorizontalItemView.class);
    target.itemAddress = Utils.findRequiredViewAsType(source, R.id.item_address, "field 'itemAddress'", SimpleHorizontalItemView.class);
    target.itemPhone = Utils.findRequiredViewAsType(source, R.id.item_phone, "field 'itemPhone'", SimpleHorizontalItemView.class);
    target.itemBank = Utils.findRequiredViewAsType(source, R.id.item_bank, "field 'itemBank'", SimpleHorizontalItemView.class);
    target.itemBankNum = Utils.findRequiredViewAsType(source, R.id.item_bank_num, "field 'itemBankNum'", SimpleHorizontalItemView.class);
    target.itemEmsAddress = Utils.findRequiredViewAsType(source, R.id.item_ems_address, "field 'itemEmsAddress'", SimpleHorizontalItemView.class);
    target.itemEmsName = Utils.findRequiredViewAsType(source, R.id.item_ems_name, "field 'itemEmsName'", SimpleHorizontalItemView.class);
    target.itemEmsPhone = Utils.findRequiredViewAsType(source, R.id.item_ems_phone, "field 'itemEmsPhone'", SimpleHorizontalItemView.class);
    target.pickerInvoice = Utils.findRequiredViewAsType(source, R.id.picker_invoice, "field 'pickerInvoice'", TakePicContainer.class);
    target.tvInvoiceTime = Utils.findRequiredViewAsType(source, R.id.tv_invoice_time, "field 'tvInvoiceTime'", TextView.class);
    // Two steps: the untyped view is kept for the listener, while castView checks that it is a
    // TextView before it is stored in the activity field.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    tvCancelView = view;
    // DebouncingOnClickListener collapses rapid repeat clicks. Every handler in this constructor
    // forwards the clicked view, so the activity's single onClick has to tell by id which of the
    // seven views was pressed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.pickerInvoiceRed = Utils.findRequiredViewAsType(source, R.id.picker_invoice_red, "field 'pickerInvoiceRed'", TakePicContainer.class);
    target.tvRedInvoiceTime = Utils.findRequiredViewAsType(source, R.id.tv_red_invoice_time, "field 'tvRedInvoiceTime'", TextView.class);
    target.tvInvoiceRedTime = Utils.findRequiredViewAsType(source, R.id.tv_invoice_red_time, "field 'tvInvoiceRedTime'", TextView.class);
    target.etEdit = Utils.findRequiredViewAsType(source, R.id.et_edit, "field 'etEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onClick'");
    target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    tvConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The image at iv_img_enum is both a stored field and a click source, and uses the same
    // cast-then-keep steps as the two buttons.
    view = Utils.findRequiredView(source, R.id.iv_img_enum, "field 'ivImgEnum' and method 'onClick'");
    target.ivImgEnum = Utils.castView(view, R.id.iv_img_enum, "field 'ivImgEnum'", ImageView.class);
    ivImgEnumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These image views and the two containers are stored for display only and get no click
    // handler.
    target.ivInvoiceTime = Utils.findRequiredViewAsType(source, R.id.iv_invoice_time, "field 'ivInvoiceTime'", ImageView.class);
    target.ivRedInvoiceTime = Utils.findRequiredViewAsType(source, R.id.iv_red_invoice_time, "field 'ivRedInvoiceTime'", ImageView.class);
    target.ivInvoiceRedTime = Utils.findRequiredViewAsType(source, R.id.iv_invoice_red_time, "field 'ivInvoiceRedTime'", ImageView.class);
    target.llRedEdit = Utils.findRequiredViewAsType(source, R.id.ll_red_edit, "field 'llRedEdit'", LinearLayoutCompat.class);
    target.llRedContainer = Utils.findRequiredViewAsType(source, R.id.ll_red_container, "field 'llRedContainer'", LinearLayoutCompat.class);
    // From here on the views are looked up only for their click handler. The description names
    // just the method, and no activity field is set.
    view = Utils.findRequiredView(source, R.id.ll_invoice_time, "method 'onClick'");
    llInvoiceTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_red_invoice_time, "method 'onClick'");
    llRedInvoiceTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_invoice_red_time, "method 'onClick'");
    llInvoiceRedTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Last click source. Its handler also calls onClick(View), so cl_red must be handled by id in
    // the activity like the others.
    view = Utils.findRequiredView(source, R.id.cl_red, "method 'onClick'");
    clRedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Reads, checks and clears target first, so a repeated call finds null and throws before
   * touching any view.
   */
  @Override
  @CallSuper
  public void unbind() {
    InvoiceInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the activity no longer references its views; any later read of
    // these fields from the activity sees null.
    target.itemPrice = null;
    target.itemType = null;
    target.itemHeadUp = null;
    target.itemNum = null;
    target.itemAddress = null;
    target.itemPhone = null;
    target.itemBank = null;
    target.itemBankNum = null;
    target.itemEmsAddress = null;
    target.itemEmsName = null;
    target.itemEmsPhone = null;
    target.pickerInvoice = null;
    target.tvInvoiceTime = null;
    target.tvCancel = null;
    target.pickerInvoiceRed = null;
    target.tvRedInvoiceTime = null;
    target.tvInvoiceRedTime = null;
    target.etEdit = null;
    target.tvConfirm = null;
    target.ivImgEnum = null;
    target.ivInvoiceTime = null;
    target.ivRedInvoiceTime = null;
    target.ivInvoiceRedTime = null;
    target.llRedEdit = null;
    target.llRedContainer = null;

    // Detaches each listener before dropping the reference. The anonymous listeners capture
    // target, so they would otherwise keep the activity reachable through its views.
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
    ivImgEnumView.setOnClickListener(null);
    ivImgEnumView = null;
    llInvoiceTimeView.setOnClickListener(null);
    llInvoiceTimeView = null;
    llRedInvoiceTimeView.setOnClickListener(null);
    llRedInvoiceTimeView = null;
    llInvoiceRedTimeView.setOnClickListener(null);
    llInvoiceRedTimeView = null;
    clRedView.setOnClickListener(null);
    clRedView = null;
  }
}
