/*
 * Connects BatchPayActivity's annotated fields and its click handler to views found by ID. The
 * constructor looks up each required view and assigns the eight fields. It then registers a
 * debouncing listener on seven click targets, and each listener forwards the tapped view to
 * target.onClick, which picks the action by the view's ID. Listener views are kept in fields so
 * that unbind can detach them later. unbind nulls the activity's fields and this object's own
 * references, and it throws if it is called a second time.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.ralvador.app.pairing.R;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

public class BatchPayActivity_ViewBinding implements Unbinder {
  private BatchPayActivity target;

  private View view7f0a077a;

  private View view7f0a0cd4;

  private View view7f0a07da;

  private View view7f0a0791;

  private View view7f0a0e48;

  private View view7f0a0e9e;

  private View view7f0a05de;

  /**
   * Binds against the window's decor view, so the activity's content layout must already be set
   * when this runs.
   */
  public BatchPayActivity_ViewBinding(BatchPayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws, naming the field or method, if the ID is absent from the layout or the
   * view has the wrong type.
   */
  public BatchPayActivity_ViewBinding(final BatchPayActivity target, View source) {
    this.target = target;

    View view;
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.idAllCheckbox = Utils.findRequiredViewAsType(source, R.id.id_all_checkbox, "field 'idAllCheckbox'", CheckBox.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", SwipeRecyclerView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    target.llTips = Utils.findRequiredViewAsType(source, R.id.ll_tips, "field 'llTips'", FlexboxLayout.class);
    target.tvStartMonth = Utils.findRequiredViewAsType(source, R.id.tv_start_month, "field 'tvStartMonth'", TextView.class);
    target.tvEndMonth = Utils.findRequiredViewAsType(source, R.id.tv_end_month, "field 'tvEndMonth'", TextView.class);
    target.llFilter = Utils.findRequiredViewAsType(source, R.id.ll_filter, "field 'llFilter'", LinearLayoutCompat.class);
    // All seven targets share onClick(View), and the view passed through carries the ID that the
    // handler switches on.
    view = Utils.findRequiredView(source, R.id.ll_check_all, "method 'onClick'");
    view7f0a077a = view;
    // The debouncing wrapper keeps a quick burst of taps from running the handler several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    view7f0a0cd4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_start_month, "method 'onClick'");
    view7f0a07da = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_end_month, "method 'onClick'");
    view7f0a0791 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reset, "method 'onClick'");
    view7f0a0e48 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sure, "method 'onClick'");
    view7f0a0e9e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_filter_close, "method 'onClick'");
    view7f0a05de = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes any later unbind hit the exception instead of touching fields
    // that are already null.
    BatchPayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearch = null;
    target.idAllCheckbox = null;
    target.rvList = null;
    target.tvCount = null;
    target.llTips = null;
    target.tvStartMonth = null;
    target.tvEndMonth = null;
    target.llFilter = null;

    // Detaching each listener removes the view's reference back to the activity through the
    // anonymous listener.
    view7f0a077a.setOnClickListener(null);
    view7f0a077a = null;
    view7f0a0cd4.setOnClickListener(null);
    view7f0a0cd4 = null;
    view7f0a07da.setOnClickListener(null);
    view7f0a07da = null;
    view7f0a0791.setOnClickListener(null);
    view7f0a0791 = null;
    view7f0a0e48.setOnClickListener(null);
    view7f0a0e48 = null;
    view7f0a0e9e.setOnClickListener(null);
    view7f0a0e9e = null;
    view7f0a05de.setOnClickListener(null);
    view7f0a05de = null;
  }
}
