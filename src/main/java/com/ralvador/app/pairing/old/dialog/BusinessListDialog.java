/*
 * Shows the user's businesses as a full-width list pinned to the top of the screen and lets a tap
 * make one of them the default. onCreate sets the layout, binds views, sizes the window and fills
 * the list from BusinessManager. A row tap goes to setBusinessDefault, which chains two server
 * calls and writes the returned user fields into MyApplication's shared UserInfo before telling
 * the listener and closing. onClick handles the three clickable views; for the create entry, the
 * UserInfo given at construction decides between opening the qualification editor and prompting
 * for real-name verification.
 */
package com.ralvador.app.pairing.old.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.EditorQualificationActivity;
import com.ralvador.app.pairing.old.activity.SubmitVerifiedActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.BusinessEntity;
import com.ralvador.app.pairing.old.bean.UserInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.manager.BusinessManager;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.glide.GlideUtils;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BusinessListDialog extends Dialog {

    /**
     * Held as an Activity rather than a plain Context because the verification prompt in onClick
     * is shown through DisplayUtil.showCommonDialog with it.
     */
    private Activity context;
    /**
     * Only isRealNameStatus and phone are read from this object, both in onClick.
     */
    private UserInfo currentUserInfo;
    @BindView(R.id.ll_container)
    LinearLayoutCompat llContainer;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    /**
     * Optional; when it is null, a successful switch just closes the dialog.
     */
    private OnBusinessChangedListener onBusinessChangedListener;

    public BusinessListDialog(Activity context, UserInfo userInfo) {
        super(context, R.style.CustomStyle2);
        currentUserInfo = userInfo;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind, because the binding looks the
        // views up in the window's decor view and fails on any missing id.
        setContentView(R.layout.layout_business_list_dialog);
        ButterKnife.bind(this);

        // The window is widened to the full screen width and anchored at the top; this is done
        // after setContentView, once the window is set up.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DisplayUtil.getScreenWidth(getContext());
        params.gravity = Gravity.TOP;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));

        // Rows come from BusinessManager's list as it stands when onCreate runs; nothing here
        // reloads it.
        List<BusinessEntity> allBusiness = BusinessManager.getInstance().getAllBusiness();
        // With nested scrolling off, the RecyclerView takes no part in nested-scroll dispatch with
        // a scrolling parent.
        rvList.setNestedScrollingEnabled(false);
        final BaseQuickAdapter<BusinessEntity, BaseViewHolder> adapter = new BaseQuickAdapter<BusinessEntity, BaseViewHolder>(R.layout.layout_business_item, allBusiness) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, BusinessEntity businessEntity) {
                GlideUtils.showImageViewToCircle(getContext(), 0, businessEntity.getCoverImage(), holder.getView(R.id.iv_avatar));
                holder.setText(R.id.tv_title, businessEntity.getEnterpriseName());
                // The check mark shows only for the entity whose getIsDefault() is 1; any other
                // value hides it.
                holder.setVisible(R.id.iv_check, businessEntity.getIsDefault() == 1);
                // b picks between the two colour schemes. An entity type name exactly equal to
                // "MAH" gets the first set of backgrounds and colours; any other name, null
                // included, gets the second.
                boolean b = TextUtils.equals("MAH", businessEntity.getEntityTypeName());
                holder.itemView.setBackgroundResource(b ?
                        R.drawable.shape_radius10_f5f8ff : R.drawable.shape_radius10_fff8f6);
                holder.setText(R.id.tv_type, businessEntity.getEntityTypeName());
                holder.setTextColor(R.id.tv_type, Color.parseColor(b ? "#3862E5" : "#F4572D"));
                holder.setBackgroundResource(R.id.tv_type, b ? R.drawable.shape_mah : R.drawable.shape_cbo);

                ImageView ivStatus = holder.getView(R.id.iv_status);
                TextView tvStatus = holder.getView(R.id.tv_status);
                // Review status 0, 1 and 2 each set a label, an icon and a text colour; any other
                // value leaves the status views as they were.
                switch (businessEntity.getReviewStatus()) {
                    case 0:
                        tvStatus.setText("待审核");
                        ivStatus.setImageResource(R.drawable.icon_time);
                        tvStatus.setTextColor(Color.parseColor("#0A6AE0"));
                        break;
                    case 1:
                        tvStatus.setText("已认证");
                        tvStatus.setTextColor(Color.parseColor("#2CA020"));
                        ivStatus.setImageResource(R.drawable.icon_pass);
                        break;
                    case 2:
                        tvStatus.setText("审核未通过");
                        tvStatus.setTextColor(Color.parseColor("#DB2C1C"));
                        ivStatus.setImageResource(R.drawable.icon_error);
                        break;
                }
            }
        };
        rvList.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The item is cast because the listener's adapter parameter is wildcard-typed. The
                // tapped entity goes straight to the server with no local change made first.
                BusinessEntity item = (BusinessEntity) adapter.getItem(position);
                setBusinessDefault(item);
            }
        });
    }

    private void setBusinessDefault(BusinessEntity businessEntity) {
        // Sets the tapped entity as default on the server, then fetches the user's info again in
        // flatMap. The first response's body is not examined, so any value it emits starts the
        // second request.
        RetrofitManager.getInstance()
                .create(HttpService.class)
                .setBusinessDefault(businessEntity.getEntityId())
                .flatMap(new Function<Root<String>, ObservableSource<Root<UserInfo>>>() {
                    @Override
                    public ObservableSource<Root<UserInfo>> apply(Root<String> stringRoot) throws Exception {
                        return RetrofitManager.getInstance()
                                .create(HttpService.class)
                                .subUserInformation();
                    }
                })
                .subscribeOn(Schedulers.io())
                .compose(ProgressTransformer.<Root<UserInfo>>applyProgressBar(getContext()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<UserInfo>() {
                    @Override
                    public void onSuccess(Root<UserInfo> root) {
                        UserInfo data = root.getData();
                        // Only these six fields are copied into the application's UserInfo, and
                        // the others keep their previous values. platformRole is written both
                        // through setPlatformRole and onto the UserInfo.
                        MyApplication.getInstance().setPlatformRole(data.platformRole);
                        MyApplication.getInstance().getUserInfo().platformRole = data.platformRole;
                        MyApplication.getInstance().getUserInfo().userType = data.userType;
                        MyApplication.getInstance().getUserInfo().phone = data.phone;
                        MyApplication.getInstance().getUserInfo().headImage = data.headImage;
                        MyApplication.getInstance().getUserInfo().draftStatus = data.draftStatus;
                        MyApplication.getInstance().getUserInfo().subUserType = data.subUserType;
                        // The request can finish after the user has already closed the dialog. In
                        // that case the new data is still saved above, but the listener is not
                        // called and dismiss is skipped.
                        if (isShowing()) {
                            if (onBusinessChangedListener != null) onBusinessChangedListener.onBusinessChanged();
                            dismiss();
                        }
                    }
                });
    }

    public void setOnBusinessChangedListener(OnBusinessChangedListener onBusinessChangedListener) {
        this.onBusinessChangedListener = onBusinessChangedListener;
    }

    /**
     * A single handler serves the three bound views and dispatches on view id.
     */
    @OnClick({R.id.fl_container, R.id.ll_create, R.id.iv_close})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_container:
                dismiss();
                break;
            case R.id.iv_close:
                // The close icon only hides llContainer; the dialog itself stays open.
                llContainer.setVisibility(View.GONE);
                break;
            case R.id.ll_create:
                // Creating a business requires isRealNameStatus == 1 on the UserInfo given at
                // construction. Otherwise a prompt offers SubmitVerifiedActivity, passing the
                // phone and the current status, and this dialog stays open behind it.
                if (currentUserInfo.isRealNameStatus == 1) {
                    EditorQualificationActivity.start(getContext());
                    dismiss();
                } else {
                    DisplayUtil.showCommonDialog(context, "温馨提示",
                            "您尚未完成实名认证，认证通过后才能创建经营主体。", "取消", "去认证", new CallBack<Dialog>() {
                                @Override
                                public void onCallBack(Dialog dialog) {
                                    SubmitVerifiedActivity.start(getContext(), currentUserInfo.phone, currentUserInfo.isRealNameStatus);
                                    dialog.dismiss();
                                }
                            });
                }
                break;
        }
    }

    /**
     * Called after a new default business has been saved and the user info refreshed, just before
     * dismiss.
     */
    public interface OnBusinessChangedListener {
        void onBusinessChanged();
    }
}
