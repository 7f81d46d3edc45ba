/*
 * Looks up each of the row view's seven child views by id and assigns them into its fields,
 * failing through findRequiredViewAsType if any is missing or of the wrong type. unbind clears
 * those fields and the stored target.
 */
package com.ralvador.app.pairing.old.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;

public class QualificationChooseItemView_ViewBinding implements Unbinder {
  private QualificationChooseItemView target;

  public QualificationChooseItemView_ViewBinding(QualificationChooseItemView target) {
    // With one argument the target view is also the root searched for its children.
    this(target, target);
  }

  public QualificationChooseItemView_ViewBinding(QualificationChooseItemView target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDetail = Utils.findRequiredViewAsType(source, R.id.tv_detail, "field 'tvDetail'", TextView.class);
    target.etText = Utils.findRequiredViewAsType(source, R.id.et_text, "field 'etText'", EditText.class);
    target.tvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tvText'", TextView.class);
    target.tvStart = Utils.findRequiredViewAsType(source, R.id.tv_start, "field 'tvStart'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    QualificationChooseItemView target = this.target;
    // A second unbind call throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes any later call fail at the check above.
    this.target = null;

    target.tvTitle = null;
    target.tvDetail = null;
    target.etText = null;
    target.tvText = null;
    target.tvStart = null;
    target.tvStatus = null;
    target.ivArrow = null;
  }
}
