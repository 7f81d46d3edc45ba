/*
 * Shows and edits a business qualification record, switching between a personal and a company form
 * by taxpayer type. The incoming status picks the load path in loadData: 0 and 2 fetch the pending
 * change, 1 fetches the current qualification, and any other value starts from an empty entity.
 * Each path ends in setQualification, which normalizes the image list and hands the shared
 * changeInfo to both form views and the header items. The confirm button first switches to edit
 * mode; a second press validates changeInfo, submits it, then refreshes the global user info.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.IdentityImagesDTO;
import com.ralvador.app.pairing.old.bean.QualificationEntity;
import com.ralvador.app.pairing.old.bean.UserInfo;
import com.ralvador.app.pairing.old.bean.VTInfo;
import com.ralvador.app.pairing.old.dialog.QualificationDetailDialog;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.view.BusinessCompanyView;
import com.ralvador.app.pairing.old.view.BusinessPersonalView;
import com.ralvador.app.pairing.old.view.HorizontalItemView;
import com.ralvador.app.pairing.old.view.QualificationChooseItemView;
import com.ralvador.app.pairing.old.view.SingleOptionsPicker;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class EditorQualificationActivity extends BaseActivity {

    @BindView(R.id.qciv_zhuti)
    QualificationChooseItemView itemZhuti;

    @BindView(R.id.qciv_type)
    QualificationChooseItemView itemType;

    @BindView(R.id.view_persional)
    BusinessPersonalView viewPersional;

    @BindView(R.id.view_company)
    BusinessCompanyView viewCompany;

    @BindView(R.id.item_change_status)
    HorizontalItemView itemChangeStatus;

    @BindView(R.id.item_change_time)
    HorizontalItemView itemChangeTime;

    @BindView(R.id.ll_change_container)
    LinearLayoutCompat llChangeContainer;

    @BindView(R.id.tv_confirm)
    TextView tvConfirm;

    @BindView(R.id.fl_btn_container)
    FrameLayout flBtnContainer;

    /**
     * Status that drives the load path, titles and visibility; it starts as the intent extra and,
     * on the status-1 path, can be replaced by the record's last review status.
     */
    private int qualificationStatus;
    /**
     * Set in initViews for statuses 3 and -1, and otherwise only switched on by the confirm
     * button; nothing here switches it back off.
     */
    private boolean isEditEnable = false;
    /**
     * The record that is shown, edited by the pickers and sent by submit; each loadData branch
     * assigns it before calling setQualification.
     */
    private QualificationEntity changeInfo;
    /**
     * Snapshot of the image list taken in submit, so onError can restore the entries that submit
     * removes before the request.
     */
    private List<IdentityImagesDTO> tempIdentityImages = new ArrayList<>();
    /**
     * Unlike qualificationStatus it is never replaced by lastReviewStatus, which lets onClick tell
     * the two apart.
     */
    private int currentQualificationStatus; //之前的审核状态

    /**
     * Passes the status as the "qualificationStatus" extra that initViews reads.
     */
    public static void start(Context context, int qualificationStatus) {
        Intent intent = new Intent(context, EditorQualificationActivity.class);
        intent.putExtra("qualificationStatus", qualificationStatus);
        context.startActivity(intent);
    }

    /**
     * Without the extra, initViews reads the default -1, so the page opens editable with an empty
     * record.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, EditorQualificationActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void initViews() {
        // Both fields start equal; only loadData's status-1 branch can make them differ.
        currentQualificationStatus = qualificationStatus = getIntent().getIntExtra("qualificationStatus", -1);
        setActionBarBackgroundColor(Color.TRANSPARENT);
        //状态为 3 或尚未提交(-1)时可直接编辑
        isEditEnable = qualificationStatus == 3 || qualificationStatus == -1;
        // The detail dialog opens whether or not editing is enabled.
        itemZhuti.setOnDetailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new QualificationDetailDialog(EditorQualificationActivity.this).show();
            }
        });

    }

    @Override
    protected void loadData() {
        //审核中，审核未通过
        if (qualificationStatus == 0 || qualificationStatus == 2) {
            // The change endpoint's data becomes changeInfo, and its taxes type is stored on the
            // application object before the views are filled.
            RetrofitManager.getInstance().create(HttpService.class)
                    .getQualificationChange()
                    .compose(new HttpTransformer<>(this))
                    .subscribe(new HttpObserver<QualificationEntity>(true, this) {
                        @Override
                        public void onSuccess(Root<QualificationEntity> response) {
                            MyApplication.getInstance().taxesType = response.getData().getTaxesType();
                            changeInfo = response.getData();
                            setQualification();

                        }
                    });
        } else if (qualificationStatus == 1) {
            // Loads the current qualification instead of the pending change.
            RetrofitManager.getInstance().create(HttpService.class)
                    .getQualification()
                    .compose(new HttpTransformer<>(this))
                    .subscribe(new HttpObserver<QualificationEntity>(true, this) {
                        @Override
                        public void onSuccess(Root<QualificationEntity> response) {
                            MyApplication.getInstance().taxesType = response.getData().getTaxesType();
                            changeInfo = response.getData();
                            currentQualificationStatus = qualificationStatus;
                            // For example, opened with 1 and a last review status of 2, the page
                            // renders as status 2 while currentQualificationStatus stays 1;
                            // onClick uses that difference to reopen the page as status 2.
                            if (changeInfo.getLastReviewStatus() != null) {
                                qualificationStatus = changeInfo.getLastReviewStatus();
                            }
                            setQualification();
                        }
                    });
        } else {
            // Covers -1, 3 and any other value; no request is made, so the form starts blank.
            changeInfo = new QualificationEntity();
            setQualification();
        }
    }

    /**
     * Renders changeInfo into every view; it runs after each load and again when the confirm
     * button enables editing, so each step must be safe to repeat.
     */
    private void setQualification() {
        // An empty taxes type name leaves the type item and the form visibility as they were.
        if (!TextUtils.isEmpty(changeInfo.getTaxesTypeName())) {
            changeType(changeInfo.getTaxesTypeName());
        }

        // Picks the user type whose val equals the entity's user type; with no match the item
        // keeps its previous text.
        for (VTInfo vtInfo : MyApplication.getInstance().enumsInfo.userType) {
            if (vtInfo.val.intValue() == changeInfo.getUserType()) {
                itemZhuti.setText(vtInfo.title);
                break;
            }
        }

        // Runs before the form views receive changeInfo, so they get the normalized three-image
        // list.
        initImages();
        // Edit mode takes precedence; otherwise statuses 0 and 2 get the change-info title and
        // every other status the plain info title.
        setTitle(isEditEnable ? "编辑资质" : (qualificationStatus == 0 || qualificationStatus == 2) ? "资质变更信息" : "资质信息");
        tvConfirm.setText(isEditEnable ? "提交审核" : "编辑资质");

        viewPersional.setQualification(changeInfo);
        viewPersional.setEditEnable(isEditEnable);
        viewCompany.setQualification(changeInfo);
        viewCompany.setEditEnable(isEditEnable);

        itemZhuti.setEnable(isEditEnable);
        itemType.setEnable(isEditEnable);
        // Together with the next line the change container shows only when not editing and the
        // status is 0 or 2; status 2 in edit mode, for example, hides it.
        llChangeContainer.setVisibility(isEditEnable ? View.GONE : View.VISIBLE);
        llChangeContainer.setVisibility(qualificationStatus == 0 || qualificationStatus == 2 ? llChangeContainer.getVisibility() : View.GONE);
        itemChangeTime.setStatus(changeInfo.getSubmitTime(), Color.parseColor("#333333"));
        // The submit time row is hidden when there is no submit time.
        itemChangeTime.setVisibility(TextUtils.isEmpty(changeInfo.getSubmitTime()) ? View.GONE : View.VISIBLE);
        // Only statuses 0 and 2 set the status item; for other statuses it keeps its layout
        // defaults.
        if (qualificationStatus == 0) {
            itemChangeStatus.setStatus("待审核", Color.parseColor("#406CF5"));
        } else if (qualificationStatus == 2) {
            itemChangeStatus.setStatus("审核未通过", Color.parseColor("#F23729"));
            // The image is made visible only for status 2, the status whose tap opens the audit
            // opinion page.
            itemChangeStatus.setImgVisible(true);
        }

    }

    /**
     * Normalizes identityImages to one type-1 image followed by two type-2 images, the layout
     * submit relies on when it reads indexes 0, 1 and 2. Missing slots get new placeholder entries
     * and extras are dropped; for example [type2, type1, type1] becomes [first type1, type2, new
     * type2].
     */
    private void initImages() {
        List<IdentityImagesDTO> identityImages = changeInfo.getIdentityImages();
        // A null list is replaced and stored on the entity, so later additions reach changeInfo.
        if (identityImages == null) {
            identityImages = new ArrayList<>();
            changeInfo.setIdentityImages(identityImages);
        }
        if (identityImages.isEmpty()) {
            // An empty list gets only placeholders in the same one-then-two order.
            identityImages.add(new IdentityImagesDTO(1));
            identityImages.add(new IdentityImagesDTO(2));
            identityImages.add(new IdentityImagesDTO(2));
        } else {
            itemType.getText();
            List<IdentityImagesDTO> shenfenImages = new ArrayList<>();
            List<IdentityImagesDTO> yingyeImages = new ArrayList<>();
            // Any image type other than 1 goes into the type-2 group.
            for (IdentityImagesDTO imagesDTO : identityImages) {
                if (imagesDTO.getImageType() == 1) {
                    yingyeImages.add(imagesDTO);
                } else {
                    shenfenImages.add(imagesDTO);
                }
            }

            if (shenfenImages.isEmpty()) {
                shenfenImages.add(new IdentityImagesDTO(2));
                shenfenImages.add(new IdentityImagesDTO(2));
            } else if (shenfenImages.size() == 1) {
                shenfenImages.add(new IdentityImagesDTO(2));
            } else if (shenfenImages.size() > 2) {
                // These sublists view the separate group lists, not identityImages, so clearing
                // identityImages below leaves them intact.
                shenfenImages = shenfenImages.subList(0, 2);
            }

            if (yingyeImages.isEmpty()) {
                yingyeImages.add(new IdentityImagesDTO(1));
            } else if (yingyeImages.size() > 1) {
                yingyeImages = yingyeImages.subList(0, 1);

            }
            // Rebuilds the list in place, type-1 image first, so the entity keeps the same list
            // object.
            identityImages.clear();
            identityImages.addAll(yingyeImages);
            identityImages.addAll(shenfenImages);
        }
    }

    /**
     * Sets the taxes type item text and shows exactly one form, the personal view only when the
     * name equals "个人". It returns early when the item already shows that name, so repeated
     * renders leave the visibility untouched.
     */
    private void changeType(String taxesName) {
        if (TextUtils.equals(taxesName, itemType.getText())) {
            return;
        }
        boolean isPersonal = TextUtils.equals(taxesName, "个人");
        itemType.setText(taxesName);
        viewPersional.setVisibility(isPersonal ? View.VISIBLE : View.GONE);
        viewCompany.setVisibility(isPersonal ? View.GONE : View.VISIBLE);
    }

    @Override
    @OnClick({R.id.tv_confirm, R.id.qciv_type, R.id.qciv_zhuti, R.id.item_change_status})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_change_status:
                //原状态为 1 且显示状态不同时，以显示状态重新打开本页
                if (currentQualificationStatus == 1 && currentQualificationStatus != qualificationStatus) {
                    start(this, qualificationStatus);
                } else if (qualificationStatus == 2) {
                    AuditOpinionActivity.start(this, changeInfo.getSubmitTime(), changeInfo.getReviewComments());
                }
                break;
            case R.id.qciv_type: //纳税人类型
                // Pickers open only in edit mode; in view mode taps on these items do nothing.
                if (isEditEnable) {
                    buildEnums("taxesType", MyApplication.getInstance().enumsInfo.taxesType);
                }
                break;
            case R.id.qciv_zhuti:
                if (isEditEnable) {
                    buildEnums("userType", MyApplication.getInstance().enumsInfo.userType);
                }
                break;
            case R.id.tv_confirm:
                // Checked before either branch, so a user with subUserType 2 can neither enter
                // edit mode nor submit.
                if (MyApplication.getInstance().getUserInfo().subUserType == 2) {
                    ToastUtils.show("抱歉，您尚无修改权限");
                    return;
                }
                // The first press only enables editing and re-renders; submitting needs a second
                // press.
                if (!isEditEnable) {
                    isEditEnable = true;
                    setQualification();
                } else {
                    //开始提交审核
                    submit();
                }
                break;
        }
    }

    /**
     * Validates changeInfo for the chosen taxpayer type, trims the image list to the images that
     * type uses, clears display-only fields and sends the record. The first failed check shows a
     * toast and returns before anything is changed.
     */
    private void submit() {
        String zhutiType = itemZhuti.getText();
        String taxType = itemType.getText();
        boolean isPer = TextUtils.equals(taxType, "个人");
        if (TextUtils.isEmpty(zhutiType)) {
            ToastUtils.show("请选择经营主体类型");
            return;
        }
        if (TextUtils.isEmpty(taxType)) {
            ToastUtils.show("请选择纳税人类型");
            return;
        }

        // images is the live list inside changeInfo, so the removals below change the submitted
        // entity.
        List<IdentityImagesDTO> images = changeInfo.getIdentityImages();
        tempIdentityImages.clear();
        tempIdentityImages.addAll(images);
        // Captured before they are cleared further down, so onError can put them back.
        String qiyeType = changeInfo.getEnterpriseTypeName();
        String renyuanSize = changeInfo.getStaffSizeName();

        if (isPer) {
            if (TextUtils.isEmpty(changeInfo.getProvinceName())) {
                ToastUtils.show("请选择户口所在地");
                return;
            }
            if (TextUtils.isEmpty(changeInfo.getEnterpriseName())) {
                ToastUtils.show("请填写姓名");
                return;
            }
            if (TextUtils.isEmpty(changeInfo.getTaxIdNumber())) {
                ToastUtils.show("请填写身份证号");
                return;
            }
            if (TextUtils.isEmpty(changeInfo.getAddress())) {
                ToastUtils.show("请填写住址");
                return;
            }
            if (TextUtils.isEmpty(changeInfo.getIssueTime()) || TextUtils.isEmpty(changeInfo.getExpireTime())) {
                ToastUtils.show("请填写有效期限");
                return;
            }
            // Indexes 1 and 2 are the two type-2 images in the order initImages guarantees.
            if (TextUtils.isEmpty(images.get(1).getImageUrl()) || TextUtils.isEmpty(images.get(2).getImageUrl())) {
                ToastUtils.show("请上传身份证");
                return;
            }

            // The personal record drops the corporation name and the type-1 image at index 0,
            // leaving the two type-2 images.
            changeInfo.setCorporationName(null);
            images.remove(0);

        } else {
            if (TextUtils.isEmpty(changeInfo.getHandlerName())) {
                ToastUtils.show("请填写经办人姓名");
                return;
            }
            if (TextUtils.isEmpty(changeInfo.getHandlerIdNo())) {
                ToastUtils.show("请填写经办人身份证号");
                return;
            }
            if (TextUtils.isEmpty(changeInfo.getPhone())) {
                ToastUtils.show("请填写经办人手机号");
                return;
            }
            // When the handler identity is 1, the three corporation fields are not checked.
            boolean isJgr = changeInfo.getHandlerIdentity() == 1;
            if (!isJgr) {
                if (TextUtils.isEmpty(changeInfo.getCorporationName())) {
                    ToastUtils.show("请填写法定人姓名");
                    return;
                }
                if (TextUtils.isEmpty(changeInfo.getCorporationIdNo())) {
                    ToastUtils.show("请填写法定人身份证号");
                    return;
                }
                if (TextUtils.isEmpty(changeInfo.getCorporationPhone())) {
                    ToastUtils.show("请填写法定人手机号");
                    return;
                }
            }

            if (TextUtils.isEmpty(qiyeType)) {
                ToastUtils.show("请选择企业类型");
                return;
            }
            if (TextUtils.isEmpty(renyuanSize)) {
                ToastUtils.show("请选择人员规模");
                return;
            }
            if (TextUtils.isEmpty(changeInfo.getProvinceName())) {
                ToastUtils.show("请选择企业注册地区");
                return;
            }
            if (TextUtils.isEmpty(changeInfo.getEstablishTime())) {
                ToastUtils.show("请选择企业注册时间");
                return;
            }
            if (TextUtils.isEmpty(changeInfo.getEstablishTime())) {
                ToastUtils.show("请选择企业注册时间");
                return;
            }
            if (TextUtils.isEmpty(changeInfo.getEnterpriseName())) {
                ToastUtils.show("请填写企业名称");
                return;
            }
            if (TextUtils.isEmpty(changeInfo.getTaxIdNumber())) {
                ToastUtils.show("请填写企业统一社会信用代码");
                return;
            }
            if (TextUtils.isEmpty(changeInfo.getAddress())) {
                ToastUtils.show("请填写企业注册地址");
                return;
            }
            if (TextUtils.isEmpty(changeInfo.getBusinessScope())) {
                ToastUtils.show("请填写企业经营范围");
                return;
            }
            // Index 0 is the type-1 image from the initImages layout.
            if (TextUtils.isEmpty(images.get(0).getImageUrl())) {
                ToastUtils.show("请上传营业执照");
                return;
            }
            // Removing index 1 twice drops both type-2 images: [A, B, C] becomes [A, C] and then
            // [A].
            images.remove(1);
            images.remove(1);
        }

        // The entity id is 0 for a record opened as never submitted (-1) and null otherwise;
        // qualificationStatus may already hold the replaced last review status here.
        changeInfo.setEntityId(qualificationStatus == -1 ? 0 : null);
        changeInfo.setEnterpriseTypeName(null);
        changeInfo.setStaffSizeName(null);
        changeInfo.setTaxesTypeName(null);
        changeInfo.setSubmitTime(null);
        changeInfo.setReviewComments(null);
        changeInfo.setLastReviewTime(null);
        changeInfo.setLastReviewStatus(null);


        // Sends the edit, checks its result on the main thread, then fetches the sub-user
        // information; the progress bar covers both requests.
        RetrofitManager.getInstance().create(HttpService.class)
                .editQualification(changeInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Root<Integer>, ObservableSource<Root<UserInfo>>>() {
                    @Override
                    public ObservableSource<Root<UserInfo>> apply(Root<Integer> response) throws Exception {
                        // Only a successful edit leads to the user info request; otherwise the
                        // server message is shown.
                        if (!response.isSucceed()) {
                            ToastUtils.show(response.getMessage());
                            return null;
                        }

                        return RetrofitManager.getInstance().create(HttpService.class)
                                .subUserInformation()
                                .compose(new HttpTransformer<>(EditorQualificationActivity.this));
                    }
                })
                .compose(ProgressTransformer.applyProgressBar(EditorQualificationActivity.this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<UserInfo>(this) {
                    @Override
                    public void onSuccess(Root<UserInfo> response) {
                        UserInfo userInfo = response.getData();
                        MyApplication.getInstance().getUserInfo().platformRole = userInfo.platformRole;
                        MyApplication.getInstance().getUserInfo().userType = userInfo.userType;
                        MyApplication.getInstance().getUserInfo().phone = userInfo.phone;
                        MyApplication.getInstance().getUserInfo().headImage = userInfo.headImage;
                        MyApplication.getInstance().getUserInfo().draftStatus = userInfo.draftStatus;
                        MyApplication.getInstance().getUserInfo().subUserType = userInfo.subUserType;

                        ToastUtils.show("提交审核成功");
                        // A first submission goes on to NewBusinessActivity; every success closes
                        // this page.
                        if (qualificationStatus == -1) {
                            NewBusinessActivity.start(EditorQualificationActivity.this);
                        }
                        finish();
                    }

                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);
                        List<IdentityImagesDTO> images = changeInfo.getIdentityImages();
                        images.clear();
                        images.addAll(tempIdentityImages);
                        changeInfo.setEnterpriseTypeName(qiyeType);
                        changeInfo.setStaffSizeName(renyuanSize);
                    }

                    @Override
                    public boolean isShowToast() {
                        return false;
                    }
                });
    }

    /**
     * Opens a single-column picker over the titles of list; titles are mapped in list order, so
     * the chosen index finds the matching entry. key decides whether the taxes type, which also
     * switches forms through changeType, or the user type is written into changeInfo.
     */
    private void buildEnums(final String key, List<VTInfo> list) {

        SingleOptionsPicker picker = new SingleOptionsPicker(this, 0, list.stream().map(e -> e.title).collect(Collectors.toList()), (options1, option2, options3, v) -> {
            VTInfo vtInfo = list.get(options1);
            if ("taxesType".equals(key)) {
                changeInfo.setTaxesType(vtInfo.val);
                changeType(vtInfo.title);
            } else if ("userType".equals(key)) {
                changeInfo.setUserType(vtInfo.val);
                itemZhuti.setText(vtInfo.title);
            }
        });
        picker.show();
    }

    @Override
    public int getResId() {
        return R.layout.activity_editor_qualification;
    }
}
