/*
 * Runs the first step of a park admission application: it loads any saved application, fills or
 * defaults the form, and lets the user photograph both sides of an ID card. Each photo is
 * compressed, sent for recognition and, if accepted, uploaded and attached. When Next passes
 * validation, the application is submitted and step two opens. All callbacks share the fields
 * `info`, `frontInfo` and `backInfo`, and `type` records which card side the current photo is for.
 * Work is driven by asynchronous callbacks, so `info` stays null until `getData` gets its
 * response.
 */
package com.ralvador.app.pairing.old.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ApplyVoOneInfo;
import com.ralvador.app.pairing.old.bean.IdCardFrontInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.ParkCertificationsInfo;
import com.ralvador.app.pairing.old.bean.ParkEditOne;
import com.ralvador.app.pairing.old.bean.ParkListInfo;
import com.ralvador.app.pairing.old.bean.VTInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.PermissionsManager;
import com.ralvador.app.pairing.old.tools.PictureUtil;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.SingleOptionsPicker;
import com.ralvador.app.pairing.old.view.activity.GlideImageLoader;
import com.ralvador.app.pairing.old.view.activity.config.GalleryConfig;
import com.ralvador.app.pairing.old.view.activity.config.GalleryPick;
import com.ralvador.app.pairing.old.view.activity.inter.IHandlerCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ParkEdit1Activity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Options for the education picker. `title` is what the user sees and `val` is what gets
     * stored. `init` swaps in the application-wide enum list when this list is empty.
     */
    private List<VTInfo> educationTypeList = new ArrayList<>();
    /**
     * The application being edited; it stays null until the `getData` response arrives. Both
     * `onClick` and `onCheckedChanged` ignore input while it is null, so nothing can be written
     * into a missing object.
     */
    private ApplyVoOneInfo info;
    /**
     * Card attachments: type 1 is the portrait side and type 2 the emblem side. They come either
     * from the saved application in `buildView` or from a first upload in `uploadImg`, and
     * `onClick` requires both before saving.
     */
    private ParkCertificationsInfo frontInfo, backInfo;

    /**
     * Which card side the next photo is for: 1 means front, any other value means back. The image
     * click handlers set it before the gallery opens. `imageOrc` sends it as the recognition type,
     * and `uploadImg` reads it to pick the attachment to fill.
     */
    private int type = 1;

    private PermissionsManager mPermissionsManager;
    public GalleryConfig galleryConfig;
    private RadioGroup rg;

    /**
     * Sets the content view before any `findViewById` call. `getData` only starts a request, so
     * the listeners below are attached while `info` is still null.
     */
    @Override
    public void init() {
        setContentView(R.layout.activity_park_in1);
        setTitleValue("入驻申请");

        if (educationTypeList.isEmpty()) {
            educationTypeList = MyApplication.getInstance().enumsInfo.education;
        }
        getData();

        rg = findViewById(R.id.rg_park);
        rg.setOnCheckedChangeListener(this);

        aq.id(R.id.btn_next).clicked(this);
        aq.id(R.id.img_park_front).clicked(this);
        aq.id(R.id.img_park_back).clicked(this);
        aq.id(R.id.tv_req_education).clicked(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the gallery config and the two image click handlers are rebuilt
        // each time the screen returns to the foreground.
        initGallery();
    }

    /**
     * Fills the form from a saved application. It is called only when the server returned one with
     * a political outlook set, and it expects the attachment list to hold both a type 1 and a type
     * 2 entry, because their `ossUrl` values are read directly.
     */
    private void buildView() {
        //联系电话
        aq.id(R.id.et_req_phone).text(info.corporationPhone);

        // The null checks keep the first attachment of each type; later entries of the same type
        // are skipped.
        info.enterpriseEnterApplyAttachmentVos.forEach(item -> {
            if (item.attachementType == 1 && frontInfo == null) {
                frontInfo = item;
            }
            if (item.attachementType == 2 && backInfo == null) {
                backInfo = item;
            }
        });
        // Loads the stored card images into the two image views, using the download URLs kept on
        // the attachments.
        ImageLoadHelper.getInstance().load(aq.id(R.id.img_park_front).getImageView(), frontInfo.ossUrl);
        ImageLoadHelper.getInstance().load(aq.id(R.id.img_park_back).getImageView(), backInfo.ossUrl);

        //姓名
        aq.id(R.id.et_req_name).text(info.corporationName);
        //身份证号码
        aq.id(R.id.et_req_code).text(info.corporationIdNo);
        //户籍地址
        aq.id(R.id.et_req_addr).text(info.corporationRegisteredResidence);
        //电子邮箱
        aq.id(R.id.et_req_email).text(info.corporationEmail);
        //政治面貌
        ((RadioButton) rg.getChildAt(info.corporationPoliticalOutlook - 1)).setChecked(true);
        //学历
        aq.id(R.id.tv_req_education).text(info.corporationEducationName);

    }


    /**
     * For Next, each text field is copied into `info` before it is checked, and the first failing
     * check shows its message and stops. Fields already copied keep the typed values even when a
     * later check fails. Education and political outlook are not validated here, because the
     * picker and the radio group always hold a value.
     */
    @Override
    public void onClick(View v) {
        if (info == null)
            return;

        if (v.getId() == R.id.btn_next) {
            //联系电话
            info.corporationPhone = aq.id(R.id.et_req_phone).getText().toString();
            if (StringUtils.isEmpty(info.corporationPhone)) {
                showMsg("联系电话不能为空");
                return;
            }
            // The format check runs only after the empty check, so a blank phone number gets the
            // "cannot be empty" message rather than the format message.
            if (StringUtils.isNotMobileNO(info.corporationPhone)) {
                showMsg("请输入正确的手机号码");
                return;
            }
            //姓名
            info.corporationName = aq.id(R.id.et_req_name).getText().toString();
            if (StringUtils.isEmpty(info.corporationName)) {
                showMsg("姓名不能为空");
                return;
            }
            //身份证号码
            info.corporationIdNo = aq.id(R.id.et_req_code).getText().toString();
            if (StringUtils.isEmpty(info.corporationIdNo)) {
                showMsg("身份证号不能为空");
                return;
            }
            if (StringUtils.isNotIdCard(info.corporationIdNo)) {
                showMsg("请输入正确的身份证号");
                return;
            }
            //户籍地址
            info.corporationRegisteredResidence = aq.id(R.id.et_req_addr).getText().toString();
            if (StringUtils.isEmpty(info.corporationRegisteredResidence)) {
                showMsg("户籍地址不能为空");
                return;
            }
            //电子邮箱
            info.corporationEmail = aq.id(R.id.et_req_email).getText().toString();
            if (StringUtils.isEmpty(info.corporationEmail)) {
                showMsg("邮箱不能为空");
                return;
            }
            if (StringUtils.isNotEmail(info.corporationEmail)) {
                showMsg("请输入正确的邮箱");
                return;
            }

            // Photo checks come after every text field check, so text errors are reported first.
            if (frontInfo == null) {
                showMsg("请上传身份证人像面");
                return;
            }

            if (backInfo == null) {
                showMsg("请上传身份证国徽面");
                return;
            }

            save();

        } else if (v.getId() == R.id.tv_req_education) {
            //学历
            buildEnums();
        }

    }


    /**
     * Submits step one. A null `applyId` is sent as 0, for an application that has none yet.
     * Education and political outlook come from `info` as set by the picker and the radio group,
     * not from text fields.
     */
    private void save() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("applyId", info.applyId == null ? 0 : info.applyId);
        params.put("parkId", info.parkId);//公园主键
        params.put("parkName", info.parkName);//公园名称
        params.put("corporationName", info.corporationName);//负责人/个人姓名/姓名
        params.put("corporationPhone", info.corporationPhone);//负责人/个人电话
        params.put("corporationIdNo", info.corporationIdNo);//负责人/个人证件号码
        params.put("corporationEmail", info.corporationEmail);//负责人/个人邮箱
        params.put("corporationEducation", info.corporationEducation);//负责人/个人学历
        params.put("corporationPoliticalOutlook", info.corporationPoliticalOutlook);//负责人/个人政治面貌
        params.put("corporationRegisteredResidence", info.corporationRegisteredResidence);//负责人/个人户籍

        // The attachment list is rebuilt as exactly front then back, whatever the server returned
        // earlier.
        info.enterpriseEnterApplyAttachmentVos = new ArrayList<>();
        info.enterpriseEnterApplyAttachmentVos.add(frontInfo);
        info.enterpriseEnterApplyAttachmentVos.add(backInfo);
        params.put("enterpriseEnterApplyAttachmentVos", info.enterpriseEnterApplyAttachmentVos);

        // A result is treated as success only when the result code matches and the succeed flag is
        // true; only then does step two open. A response that cannot be parsed returns quietly
        // after the dialog is dismissed.
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (baseResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
                        // This local `info` hides the field. It is the `ParkListInfo` extra from
                        // the intent that started this screen, and it is passed on to step two
                        // only when present.
                        ParkListInfo info = (ParkListInfo) getIntentFrom("info");
                        if (info == null) {
                            IntentManager.getInstance().setIntentTo(mContext, ParkEdit2Activity.class);
                        } else {
                            IntentManager.getInstance().setIntentTo(mContext, ParkEdit2Activity.class, info);
                        }
                    } else {
                        showMsg(baseResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.admission_one, params, ajaxCallback);
    }

    /**
     * The picker shows the titles in list order, so the chosen index points back into the same
     * list. For example, choosing the third title stores `educationTypeList.get(2).val`.
     */
    private void buildEnums() {
        List<String> optionsItems = educationTypeList.stream().map(s -> s.title).collect(Collectors.toList());
        new SingleOptionsPicker<>(this, 0, optionsItems, (option1, option2, option3, v) -> {
            aq.id(R.id.tv_req_education).text(educationTypeList.get(option1).title);
            info.corporationEducation = educationTypeList.get(option1).val;

        }).show();
    }


    /**
     * Asks the server for the saved type 1 application. Success leads either to defaults for a new
     * form or to `buildView` for an existing one.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("type", 1);

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {

                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ParkEditOne.class, StringUtils.toString(json));
                    if (baseResult == null) {
                        return;
                    }

                    if (ResultCode.SUCCESS.equals(baseResult.getResult())) {
                        ParkEditOne bean = (ParkEditOne) baseResult.getData();
                        info = bean.applyVo;

                        // A missing application, or one with no political outlook, is treated as
                        // new: it gets outlook 1 and the education entry titled 本科. `get(0)`
                        // requires that title to exist in `educationTypeList`.
                        if (info == null || info.corporationPoliticalOutlook == null) {
                            info = new ApplyVoOneInfo();
                            info.corporationPoliticalOutlook = 1;

                            List<VTInfo> educationList = educationTypeList.stream().filter(item -> {
                                return "本科".equals(item.title);
                            }).collect(Collectors.toList());

                            info.corporationEducation = educationList.get(0).val;
                            aq.id(R.id.tv_req_education).text("本科");

                        } else {
                            buildView();
                        }
                    } else {
                        showMsg(baseResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.check_admission, params, ajaxCallback);
    }


    /**
     * 压缩图片并覆盖原文件
     */
    private String save(String filePath) {
        // The try-with-resources block closes the output stream even when `compress` reports
        // failure and the method returns early.
        try {
            // The original file is overwritten with a downscaled JPEG at quality 40, and the same
            // path is returned for recognition and upload. If compression fails, null comes back.
            Bitmap bmp = PictureUtil.getSmallBitmap(filePath);
            try (FileOutputStream bmpFile = new FileOutputStream(new File(filePath))) {
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, 40, bmpFile))
                    return null;
            }
        } catch (Exception e) {
            return null;
        }

        return filePath;
    }

    /**
     * 选择照片
     */
    private void initGallery() {
        // Only `onSuccess` acts, and it handles just the first returned path. A picked photo flows
        // from `save(String)` to `imageOrc`, which calls `uploadImg` only for a recognised card.
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                String savePath = save(photoList.get(0));
                if (savePath == null) {
                    showMsg("图片处理失败");
                    return;
                }
                imageOrc(savePath);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError() {
            }
        };

        // Cropping is off and the camera option is shown. Picked or captured images use the given
        // cache folder path.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack)
                .crop(false)// 不裁剪
                .isShowCamera(true)
                .filePath("/iyxcCache/image/")
                .build();

        // `type` is set before the permission check, so every later callback for this photo knows
        // which side it belongs to.
        aq.id(R.id.img_park_front).clicked(v -> {
            type = 1;
            initPermissions();
        });
        aq.id(R.id.img_park_back).clicked(v -> {
            type = 2;
            initPermissions();
        });
    }

    /**
     * Builds a new manager on each tap. Both `authorized` and `ignore` open the gallery. A refusal
     * shows a dialog whose button opens the app's settings screen. Request code 100 must match the
     * one handled in `onRequestPermissionsResult`.
     */
    private void initPermissions() {
        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提示");
                builder.setMessage("缺少相机权限");
                builder.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionsManager.startAppSettings(getApplicationContext());
                    }
                });
                builder.create().show();
            }

            @Override
            public void ignore() {
                setCamera();
            }
        };

        mPermissionsManager.checkPermissions(100, new String[]{Manifest.permission.CAMERA});
    }

    private void setCamera() {
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }


    /**
     * Hands results for code 100 to the manager built by the latest `initPermissions` call. Other
     * request codes are only passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * 图片上传
     */
    public void uploadImg(String photoPath) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("file", new File(photoPath));
        params.put("type", 9);

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(json));

                    if (baseResult == null) {
                        return;
                    }

                    if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
                        List<MyFileInfo> beanList = (List<MyFileInfo>) baseResult.getData();
                        // `type` is read when the response arrives, not when the request was sent.
                        if (type == 1) {
                            if (frontInfo == null) {
                                frontInfo = new ParkCertificationsInfo();
                                frontInfo.attachementType = 1;
                            }
                            frontInfo.ossUrl = beanList.get(0).fileDownloadPath;
                            frontInfo.attachementPath = beanList.get(0).fileStoragePath;
                            ImageLoadHelper.getInstance().load(aq.id(R.id.img_park_front).getImageView(), frontInfo.ossUrl);
                        } else {
                            if (backInfo == null) {
                                backInfo = new ParkCertificationsInfo();
                                backInfo.attachementType = 2;
                            }

                            backInfo.ossUrl = beanList.get(0).fileDownloadPath;
                            backInfo.attachementPath = beanList.get(0).fileStoragePath;
                            ImageLoadHelper.getInstance().load(aq.id(R.id.img_park_back).getImageView(), backInfo.ossUrl);
                        }
                    } else {
                        showMsg(baseResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpFileRequest(aq, Api.file_upload, params, ajaxCallback);
    }

    /**
     * 图片识别
     */
    public void imageOrc(String photoPath) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("file", new File(photoPath));
        params.put("type", type);

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(IdCardFrontInfo.class, StringUtils.toString(json));
                    if (baseResult == null) {
                        return;
                    }

                    if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
                        IdCardFrontInfo info = (IdCardFrontInfo) baseResult.getData();
                        if ("normal".equals(info.imageStatus)) {
                            // Only the front side fills in name, ID number and address. The user
                            // can still edit these fields, and `onClick` re-reads them before
                            // saving.
                            if (type == 1) {
                                aq.id(R.id.et_req_name).text(info.name);
                                aq.id(R.id.et_req_code).text(info.idCardNum);
                                aq.id(R.id.et_req_addr).text(info.address);
                            }
                            // Upload starts only after recognition accepts the image, so
                            // `frontInfo` and `backInfo` point only at accepted photos.
                            uploadImg(photoPath);
                        } else {
                            String msg = "请上传正常的身份证人像面";
                            if (type != 1) {
                                msg = "请上传正常的身份证国徽面";
                            }
                            showMsg(msg);
                        }
                    } else {
                        String msg = "请上传正常的身份证人像面";
                        if (type != 1) {
                            msg = "请上传正常的身份证国徽面";
                        }
                        showMsg(msg);
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpFileRequest(aq, Api.image_orc, params, ajaxCallback);
    }

    /**
     * Maps the three radio IDs to political outlook 1, 2 and 3. Any other ID leaves the stored
     * value unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (info == null)
            return;
        if (checkedId == R.id.rb_park_1) {
            info.corporationPoliticalOutlook = 1;
        } else if (checkedId == R.id.rb_park_2) {
            info.corporationPoliticalOutlook = 2;
        } else if (checkedId == R.id.rb_park_3) {
            info.corporationPoliticalOutlook = 3;
        }
    }
}
