/*
 * Connects EditBusinessCardActivity's layout views to the activity's fields and sends clicks on
 * seven of those views to the activity's single onClick. The constructor looks up each view by id
 * from a source view, casts it to the field's type, and for clickable views also keeps the view so
 * its listener can be removed later. unbind reverses this, nulling every field and detaching every
 * listener, and may be called only once.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.view.HorizontalItemView;
import com.ralvador.app.pairing.old.view.QualificationChooseItemView;

/**
 * Holds the target until unbind; a null target afterwards marks the bindings as cleared.
 */
public class EditBusinessCardActivity_ViewBinding implements Unbinder {
  private EditBusinessCardActivity target;

  /**
   * Each of these seven fields keeps a view that received a click listener, so unbind can detach
   * it later.
   */
  private View itemChangeStatusClickView;
  private View logoClickView;
  private View fanweiClickView;
  private View addPicClickView;
  private View addVideoClickView;
  private View agreementClickView;
  private View confirmClickView;

  public EditBusinessCardActivity_ViewBinding(EditBusinessCardActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's content can be found
    // by id.
    this(target, target.getWindow().getDecorView());
  }

  public EditBusinessCardActivity_ViewBinding(final EditBusinessCardActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view is of another type; the
    // quoted text names the field in that error.
    target.itemChangeTime = Utils.findRequiredViewAsType(source, R.id.item_change_time, "field 'itemChangeTime'", HorizontalItemView.class);
    View view;
    // Looked up once with a description naming both the field and onClick; the same view is then
    // cast for the field and given the click listener.
    view = Utils.findRequiredView(source, R.id.item_change_status, "field 'itemChangeStatus' and method 'onClick'");
    target.itemChangeStatus = Utils.castView(view, R.id.item_change_status, "field 'itemChangeStatus'", HorizontalItemView.class);
    itemChangeStatusClickView = view;
    // A debouncing listener drops rapid repeat taps before they reach onClick, which must tell the
    // source views apart itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llChangeContainer = Utils.findRequiredViewAsType(source, R.id.ll_change_container, "field 'llChangeContainer'", LinearLayoutCompat.class);
    target.tvLogoName = Utils.findRequiredViewAsType(source, R.id.tv_logo_name, "field 'tvLogoName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_logo, "field 'ivLogo' and method 'onClick'");
    target.ivLogo = Utils.castView(view, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
    logoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.itemZhuti = Utils.findRequiredViewAsType(source, R.id.item_zhuti, "field 'itemZhuti'", QualificationChooseItemView.class);
    view = Utils.findRequiredView(source, R.id.item_company_fanwei, "field 'itemCompanyFanwei' and method 'onClick'");
    target.itemCompanyFanwei = Utils.castView(view, R.id.item_company_fanwei, "field 'itemCompanyFanwei'", QualificationChooseItemView.class);
    fanweiClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.itemPhone = Utils.findRequiredViewAsType(source, R.id.item_phone, "field 'itemPhone'", QualificationChooseItemView.class);
    target.tvIntroduceContent = Utils.findRequiredViewAsType(source, R.id.tv_introduce_content, "field 'tvIntroduceContent'", TextView.class);
    target.etIntroduceContent = Utils.findRequiredViewAsType(source, R.id.et_introduce_content, "field 'etIntroduceContent'", EditText.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    target.clContentContainer = Utils.findRequiredViewAsType(source, R.id.cl_content_container, "field 'clContentContainer'", ConstraintLayout.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_add_pic, "field 'ivAddPic' and method 'onClick'");
    target.ivAddPic = Utils.castView(view, R.id.iv_add_pic, "field 'ivAddPic'", ImageView.class);
    addPicClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_add_video, "field 'ivAddVideo' and method 'onClick'");
    target.ivAddVideo = Utils.castView(view, R.id.iv_add_video, "field 'ivAddVideo'", ImageView.class);
    addVideoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llAddContainer = Utils.findRequiredViewAsType(source, R.id.ll_add_container, "field 'llAddContainer'", LinearLayoutCompat.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    target.llOtherZizi = Utils.findRequiredViewAsType(source, R.id.ll_other_zizi, "field 'llOtherZizi'", LinearLayoutCompat.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tv_real_agreement, "field 'tvRealAgreement' and method 'onClick'");
    target.tvRealAgreement = Utils.castView(view, R.id.tv_real_agreement, "field 'tvRealAgreement'", TextView.class);
    agreementClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llPromise = Utils.findRequiredViewAsType(source, R.id.ll_promise, "field 'llPromise'", LinearLayout.class);
    // Like the other clickable views, the confirm button's clicks go to target.onClick with the
    // tapped view as the argument.
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onClick'");
    target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    confirmClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rvQualification = Utils.findRequiredViewAsType(source, R.id.rv_qualification, "field 'rvQualification'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EditBusinessCardActivity target = this.target;
    // A second call to unbind fails here, because the target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding no longer points at the activity.
    this.target = null;

    // Drops the activity's references to every bound view.
    target.itemChangeTime = null;
    target.itemChangeStatus = null;
    target.llChangeContainer = null;
    target.tvLogoName = null;
    target.ivLogo = null;
    target.itemZhuti = null;
    target.itemCompanyFanwei = null;
    target.itemPhone = null;
    target.tvIntroduceContent = null;
    target.etIntroduceContent = null;
    target.tvCount = null;
    target.clContentContainer = null;
    target.rvList = null;
    target.ivAddPic = null;
    target.ivAddVideo = null;
    target.llAddContainer = null;
    target.ivArrow = null;
    target.llOtherZizi = null;
    target.checkbox = null;
    target.tvRealAgreement = null;
    target.llPromise = null;
    target.tvConfirm = null;
    target.rvQualification = null;

    // Removes each listener that was set in the constructor, then forgets the view.
    itemChangeStatusClickView.setOnClickListener(null);
    itemChangeStatusClickView = null;
    logoClickView.setOnClickListener(null);
    logoClickView = null;
    fanweiClickView.setOnClickListener(null);
    fanweiClickView = null;
    addPicClickView.setOnClickListener(null);
    addPicClickView = null;
    addVideoClickView.setOnClickListener(null);
    addVideoClickView = null;
    agreementClickView.setOnClickListener(null);
    agreementClickView = null;
    confirmClickView.setOnClickListener(null);
    confirmClickView = null;
  }
}
