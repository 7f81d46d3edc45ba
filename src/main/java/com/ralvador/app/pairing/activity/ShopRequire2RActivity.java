/*
 * Drives one step of a shop setup flow in which the user supplies a name, an ID number and two ID
 * card photos (front and back) and then submits them. init reads a status value from the intent
 * and loads the shop detail; buildView fills the photos and text fields from it. Tapping a photo
 * records the side in type, checks the camera permission and opens a gallery picker. The picked
 * image is shrunk in place, sent to an OCR endpoint and uploaded only if OCR accepts it, which
 * fills frontInfo or backInfo. save sends the edited detail and moves on to the next step.
 */
package com.ralvador.app.pairing.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.bean.CertificationsInfo;
import com.ralvador.app.pairing.bean.IdCardFrontInfo;
import com.ralvador.app.pairing.bean.MyFileInfo;
import com.ralvador.app.pairing.bean.ShopDetailTwoInfo;
import com.ralvador.app.pairing.bean.WebInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.PermissionsManager;
import com.ralvador.app.pairing.tools.PictureUtil;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.activity.GlideImageLoader;
import com.ralvador.app.pairing.view.activity.config.GalleryConfig;
import com.ralvador.app.pairing.view.activity.config.GalleryPick;
import com.ralvador.app.pairing.view.activity.inter.IHandlerCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ShopRequire2RActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null until getData succeeds. onClick ignores every button except prev while it is
     * null, and save sends fields taken from it.
     */
    private ShopDetailTwoInfo info;
    /**
     * Read from the intent in init, sent as "status" when loading the detail, and passed unchanged
     * to ShopRequire3Activity after a successful save.
     */
    private int syncStatus = 0;
    private GalleryConfig galleryConfig;
    /**
     * 1 means the front photo and 2 the back. A photo tap sets it before the picker opens, and the
     * OCR and upload callbacks read it later, so it must not change between picking and upload.
     */
    private int type = 1;
    /**
     * Filled either by buildView from the loaded detail or by uploadImg after an upload. Both must
     * be non-null before save runs.
     */
    private CertificationsInfo frontInfo;
    private CertificationsInfo backInfo;
    /**
     * Replaced on every photo tap. onRequestPermissionsResult forwards the result to the latest
     * instance.
     */
    private PermissionsManager mPermissionsManager;

    @Override
    public void init() {
        setContentView(R.layout.activity_shop_require2_r);
        setTitleValue("编辑名片");
        // The caller must put an int extra under this key, because a null would fail when the
        // Integer is unboxed.
        syncStatus = (Integer) getIntentFrom("int");
        aq.id(R.id.btn_prev).clicked(this);
        aq.id(R.id.btn_next).clicked(this);
        aq.id(R.id.tv_real_agreement).clicked(this);
        // Starts the asynchronous load. Until its callback sets info, only btn_prev responds.
        getData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the picker config and the two photo click listeners are rebuilt
        // each time. Because onResume always follows init, galleryConfig is set before any photo
        // can be tapped.
        initGallery();
    }


    @Override
    public void onClick(View view) {
        // Only btn_prev may act before the detail has loaded; every other branch below
        // dereferences info.
        if (info == null && view.getId() != R.id.btn_prev) {
            return;
        }
        if (view.getId() == R.id.btn_next) {
            // Checks run in a fixed order: front photo, name, ID number, back photo, agreement
            // checkbox. The first failure shows its message and stops.
            if (frontInfo == null) {
                showMsg("请上传身份证人像面");
                return;
            }

            // The text is written into info before it is checked, so info holds the edited value
            // even when validation fails.
            info.enterpriseName = aq.id(R.id.tv_gr_name).getText().toString();
            if (StringUtils.isEmpty(info.enterpriseName)) {
                showMsg("姓名不能为空");
                return;
            }

            info.taxIdNumber = aq.id(R.id.tv_gr_code).getText().toString();
            if (StringUtils.isEmpty(info.taxIdNumber)) {
                showMsg("身份证号不能为空");
                return;
            }

            if (backInfo == null) {
                showMsg("请上传身份证国徽面");
                return;
            }


            if (!aq.id(R.id.id_checkbox).isChecked()) {
                showMsg("请阅读并同意《业务真实性承诺书》");
                return;
            }

            // save rebuilds this same two-element list, so the order is front then back either
            // way.
            info.certifications = new ArrayList<>();
            info.certifications.add(frontInfo);
            info.certifications.add(backInfo);
            save();
        } else if (view.getId() == R.id.btn_prev) {
            finish();
        } else if (view.getId() == R.id.tv_real_agreement) {
            // The agreement request needs the name and ID number, so the front photo, name and ID
            // number are required here, but the back photo and the checkbox are not.
            if (frontInfo == null) {
                showMsg("请先上传身份证人像面");
                return;
            }

            info.enterpriseName = aq.id(R.id.tv_gr_name).getText().toString();
            if (StringUtils.isEmpty(info.enterpriseName)) {
                showMsg("姓名不能为空");
                return;
            }

            info.taxIdNumber = aq.id(R.id.tv_gr_code).getText().toString();
            if (StringUtils.isEmpty(info.taxIdNumber)) {
                showMsg("身份证号不能为空");
                return;
            }

            getRealAgreement();

        }
    }

    private void getRealAgreement() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        // taxesType is taken from the loaded detail and cannot be edited on this screen.
        params.put("taxesType", info.taxesType);
        params.put("enterpriseName", info.enterpriseName);
        params.put("taxIdNumber", info.taxIdNumber);

        AjaxCallback callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();
                if (jsonObject != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(jsonObject));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {

                        String agreementUrl = ((String) result.getData()).replace("{", "").replace("}", "");
                        WebInfo webInfo = new WebInfo("业务真实性承诺书", agreementUrl);
                        // Opens the agreement URL in WebAllActivity with a fixed title.
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, webInfo);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.service.example/pairing/common/real-agreement", params, callback);

    }


    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        // The status comes from the intent; type is always 2 for this request.
        params.put("status", syncStatus);
        params.put("type", 2);

        AjaxCallback callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();

                if (jsonObject != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJSonDataResult(ShopDetailTwoInfo.class, StringUtils.toString(jsonObject));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        // info must be assigned before buildView, which reads it.
                        info = (ShopDetailTwoInfo) result.getData();
                        buildView();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.service.example/pairing/shop/get-shop-detail", params, callback);
    }

    private void buildView() {

        // Keeps only attachments of type 2, taking the first as the front and the second as the
        // back, in the order the server lists them. For example, with [type 1, type 2 A, type 2 B]
        // the filter gives [A, B], so A is the front and B the back. With fewer than two matches
        // neither side is set and the user must upload both.
        List<CertificationsInfo> certificationsInfos = info.certifications.stream().filter(item -> item.attachmentType == 2).collect(Collectors.toList());
        if (certificationsInfos.size() >= 2) {
            if (certificationsInfos.get(0) != null) {
                frontInfo = certificationsInfos.get(0);
                ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_req_front).getImageView(), frontInfo.ossUrl);
            }

            if (certificationsInfos.get(1) != null) {
                backInfo = certificationsInfos.get(1);
                ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_req_back).getImageView(), backInfo.ossUrl);
            }
        }

        // These values can later be overwritten by OCR results from a front photo.
        aq.id(R.id.tv_gr_name).text(info.enterpriseName);
        aq.id(R.id.tv_gr_code).text(info.taxIdNumber);

    }


    private void save() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("enterpriseName", info.enterpriseName);
        params.put("taxIdNumber", info.taxIdNumber);

        // The certification list is replaced by exactly the front and back entries, so attachments
        // of other types loaded by getData are not sent.
        info.certifications = new ArrayList<>();
        info.certifications.add(frontInfo);
        info.certifications.add(backInfo);

        params.put("certifications", info.certifications);

        // Qualifications are sent back as loaded, unchanged.
        params.put("qualifications", info.qualifications);

        AjaxCallback callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();

                if (jsonObject != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(jsonObject));
                    if (result == null) {
                        return;
                    }
                    // Success requires both the result code and the succeed flag, unlike the
                    // detail and agreement requests, which check only the code.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // The next step receives the same status this screen was opened with.
                        IntentManager.getInstance().setIntentTo(mContext, ShopRequire3Activity.class, syncStatus);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.service.example/pairing/shop/edit-shop-two", params, callback);

    }


    /**
     * Shrinks the picked image in place: PictureUtil.getSmallBitmap decodes it and the same file
     * is overwritten as a JPEG at quality 40. The input path is always returned; if decoding gives
     * null or any exception is thrown, the exception is swallowed and the caller simply goes on
     * with whatever file is at that path.
     */
    private String save(String filePath) {
        try {
            Bitmap img = PictureUtil.getSmallBitmap(filePath);
            if (img == null) {
                return filePath;
            }
            // The try-with-resources block closes the stream even if compress throws.
            try (FileOutputStream out = new FileOutputStream(new File(filePath))) {
                img.compress(Bitmap.CompressFormat.JPEG, 40, out);
            }
        } catch (Exception ex) {

        }

        return filePath;
    }


    private void initGallery() {

        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                // Only the first picked path is used.
                String path = save(photoList.get(0));

                // The shrunk file goes to OCR first; uploadImg is called only from the OCR
                // callback, once the image is accepted.
                imageOrc(path);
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
        /**
         * init config
         */
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack)
                .crop(false)
                .isShowCamera(true)
                .filePath("/iyxcCache/image/")
                .build();

        // type is set before the permission check because the picker callback later relies on it
        // to know which side was chosen.
        aq.id(R.id.img_req_front).clicked(view -> {
            type = 1;
            initPermissions();
        });

        // Same flow as the front photo, with type 2 marking the back side.
        aq.id(R.id.img_req_back).clicked(view -> {
            type = 2;
            initPermissions();
        });
    }

    private void initPermissions() {
        // Both a granted permission and the ignore path open the picker. A denial shows a dialog
        // whose button opens the app settings, and the picker is not opened.
        mPermissionsManager = new PermissionsManager(ShopRequire2RActivity.this) {
            @Override
            public void authorized(int requestCode) {
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ShopRequire2RActivity.this.mContext);
                builder.setTitle("提示");
                builder.setMessage("缺少相机权限");
                builder.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PermissionsManager.startAppSettings(getApplicationContext());
                    }
                });
                builder.create().show(); //显示对话框
            }

            @Override
            public void ignore() {
                setCamera();
            }
        };

        //直接开始检测权限
        mPermissionsManager.checkPermissions(100, Manifest.permission.CAMERA);
    }

    private void setCamera() {
        // Opens the picker with the config built in initGallery; picks are delivered to the
        // IHandlerCallBack set there.
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled, matching the code initPermissions passes to
        // checkPermissions.
        if (requestCode == 100) {
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }

    public void uploadImg(String filePath) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        File file = new File(filePath);
        params.put("file", file);
        // The upload type is always 4 and is separate from the side stored in the type field.
        params.put("type", 4);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();
                if (jsonObject != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {

                    }, StringUtils.toString(jsonObject));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // Only the first returned file record is used.
                        List<MyFileInfo> myFileInfos = (List<MyFileInfo>) result.getData();

                        // The side is decided by type when the callback runs. A new entry gets
                        // attachmentType 2, so after a reload the filter in buildView picks it up
                        // again.
                        if (type == 1) {
                            if (frontInfo == null) {
                                frontInfo = new CertificationsInfo();
                                frontInfo.attachmentType = 2;
                            }

                            // ossUrl is the download path used for display, and url is the storage
                            // path that is sent on save.
                            frontInfo.ossUrl = myFileInfos.get(0).fileDownloadPath;
                            frontInfo.url = myFileInfos.get(0).fileStoragePath;
                            ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_front).getImageView(), frontInfo.ossUrl);
                        } else {
                            if (backInfo == null) {
                                backInfo = new CertificationsInfo();
                                backInfo.attachmentType = 2;
                            }
                            backInfo.ossUrl = myFileInfos.get(0).fileDownloadPath;
                            backInfo.url = myFileInfos.get(0).fileStoragePath;
                            ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_back).getImageView(), backInfo.ossUrl);
                        }


                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }


            }

        };

        HttpHelper.getInstance().httpFileRequest(aq, "https://api.service.example/pairing/common/file/upload", params, callback);
    }

    public void imageOrc(String filePath) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        File file = new File(filePath);
        params.put("file", file);
        // Sends the side (1 front, 2 back) so the OCR endpoint knows which face of the card to
        // read.
        params.put("type", type);
        AjaxCallback<JSONObject> jsonResult = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();

                if (jsonObject != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(IdCardFrontInfo.class, StringUtils.toString(jsonObject));
                    if (result == null) {
                        return;
                    }

                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        IdCardFrontInfo info = (IdCardFrontInfo) result.getData();
                        // Only an imageStatus of "normal" passes. A front photo also fills the
                        // name and ID number fields, and then the same file is uploaded, which
                        // opens a second progress dialog.
                        if ("normal".equals(info.imageStatus)) {
                            if (type == 1) {
                                aq.id(R.id.tv_gr_name).text(info.name);
                                aq.id(R.id.tv_gr_code).text(info.idCardNum);
                            }
                            uploadImg(filePath);
                        } else {
                            String msg = "请上传正常的身份证人像面";
                            // The message names the front or the back depending on type.
                            if (type != 1) {
                                msg = "请上传正常的身份证国徽面";
                            }
                            showMsg(msg);
                        }

                    } else {
                        // A failed result shows the same side-specific message as a rejected
                        // image, not the server's info text.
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

        HttpHelper.getInstance().httpFileRequest(aq, "https://api.service.example/pairing/common/image/orc", params, jsonResult);

    }

}
