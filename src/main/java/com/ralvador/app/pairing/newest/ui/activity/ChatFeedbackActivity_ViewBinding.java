/*
 * Binds ChatFeedbackActivity's type and content fields, counter and picture container. Taps on the
 * more icon and on confirm go to the activity's onClick(View), which branches on the id. unbind
 * clears the fields and listeners, and may run only once.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.view.TakePicContainer;

public class ChatFeedbackActivity_ViewBinding implements Unbinder {
  private ChatFeedbackActivity target;

  /**
   * Both click views are held only so unbind can detach their listeners.
   */
  private View ivMoreView;

  private View tvConfirmView;

  public ChatFeedbackActivity_ViewBinding(ChatFeedbackActivity target) {
    // Uses the decor view as the search root, so all ids must be in the activity's inflated
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public ChatFeedbackActivity_ViewBinding(final ChatFeedbackActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view is of another class.
    target.etType = Utils.findRequiredViewAsType(source, R.id.et_type, "field 'etType'", EditText.class);
    target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    target.takePic = Utils.findRequiredViewAsType(source, R.id.take_pic, "field 'takePic'", TakePicContainer.class);
    view = Utils.findRequiredView(source, R.id.iv_more, "method 'onClick'");
    ivMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view so onClick can tell the icon from confirm.
        target.onClick(p0);
      }
    });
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
    ChatFeedbackActivity target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etType = null;
    target.etContent = null;
    target.tvCount = null;
    target.takePic = null;

    // Removing the listeners drops the references to target held by the anonymous classes.
    ivMoreView.setOnClickListener(null);
    ivMoreView = null;
    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
  }
}
