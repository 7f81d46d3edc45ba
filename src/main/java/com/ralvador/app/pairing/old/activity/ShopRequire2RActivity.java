/*
 * Runs the personal-identity step of a multi-step shop profile form. init loads the shop detail,
 * and buildView fills the ID-card front and back images plus the name and ID-number fields from
 * it. Tapping either image sets `type`, checks camera permission and opens the gallery. The chosen
 * photo is compressed in place, sent to OCR, and, if recognised as normal, uploaded; the result is
 * stored in frontInfo or backInfo according to `type`. The Next button validates the entries,
 * posts them with save() and opens ShopRequire3Activity.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.CertificationsInfo;
import com.ralvador.app.pairing.old.bean.IdCardFrontInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.ShopDetailTwoInfo;
import com.ralvador.app.pairing.old.bean.WebInfo;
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

/**
 * 第二页（人）
 *
 */

public class ShopRequire2RActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shop detail from getData; it stays null until that request succeeds, which is why onClick
     * ignores every view except btn_prev until then. Name, ID number and the certification list
     * are written into it before saving.
     */
    private ShopDetailTwoInfo info;
    /**
     * Rebuilt by initGallery on every resume and handed to GalleryPick by setCamera.
     */
    private GalleryConfig galleryConfig;
    /**
     * Created anew on each image tap; onRequestPermissionsResult forwards the system answer to
     * whichever instance was created last.
     */
    private PermissionsManager mPermissionsManager;
    /**
     * Certification entries for the two ID-card sides, taken from the loaded detail by buildView
     * or created by uploadImg after a successful upload. Next refuses to save while either is
     * null.
     */
    private CertificationsInfo frontInfo, backInfo;
    /**
     * syncStatus comes from the "int" intent extra, is sent as `status` when loading and is passed
     * on to the next screen. `type` is set by the image taps and read later inside the OCR and
     * upload callbacks, so its value at callback time decides which side the result fills.
     */
    private int syncStatus = 0, type = 1;//1为正面2为反面

    @Override
    public void init() {
        // Runs once: sets the layout, reads syncStatus, wires the two buttons and the agreement
        // link, then starts loading the shop detail.
        setContentView(R.layout.activity_shop_require2_r);
        setTitleValue("编辑名片");
        syncStatus = (int) getIntentFrom("int");
        aq.id(R.id.btn_prev).clicked(this);
        aq.id(R.id.btn_next).clicked(this);
        aq.id(R.id.tv_real_agreement).clicked(this);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here also re-registers the image click listeners, so they are in place again
        // after returning from the gallery or the settings screen.
        initGallery();
    }

    @Override
    public void onClick(View v) {
        if (info == null && v.getId() != R.id.btn_prev) {
            return;
        }
        // Checks run in a fixed order (front image, name, ID number, back image, agreement
        // checkbox); the first failing check shows its message and stops.
        if (v.getId() == R.id.btn_next) {
            if (frontInfo == null) {
                showMsg("请上传身份证人像面");
                return;
            }
            // The typed value is written into info before it is checked, so a failed check still
            // leaves info holding the latest text.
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
                showMsg("请阅读并同意《业务开展承诺书》");
                return;
            }
            // This produces the same two-entry list that save() builds again before sending.
            info.certifications = new ArrayList<>();
            info.certifications.add(frontInfo);
            info.certifications.add(backInfo);
            save();
        } else if (v.getId() == R.id.btn_prev) {
            finish();
        } else if (v.getId() == R.id.tv_real_agreement) {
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

    /**
     * 获取业务开展承诺书
     */
    private void getRealAgreement() {
        // Sends taxesType from the loaded detail together with the entered name and ID number. On
        // success the data is treated as a string and shown in WebAllActivity under the agreement
        // title.
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("taxesType", info.taxesType);
        params.put("enterpriseName", info.enterpriseName);
        params.put("taxIdNumber", info.taxIdNumber);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        String data = (String) result.getData();
                        // Every brace is stripped, not only the outer pair: for example "{a{b}c}"
                        // becomes "abc".
                        data = data.replace("{", "");
                        data = data.replace("}", "");
                        // This local `info` shadows the field; the shop detail itself is left
                        // untouched.
                        WebInfo info = new WebInfo("业务开展承诺书", data);
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, info);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.real_agreement, params, ajaxCallback);
    }

    /**
     * 获取商家信息
     */
    private void getData() {
        // Requests the detail with `status` set to syncStatus and `type` fixed at 2. If the result
        // cannot be parsed, the callback returns without any message; a server failure shows its
        // info text, and a null response shows the generic network message.
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("status", syncStatus);
        params.put("type", 2);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJSonDataResult(ShopDetailTwoInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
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
        HttpHelper.getInstance().httpRequest(aq, Api.shop_detail, params, ajaxCallback);
    }

    private void buildView() {
        // Keeps only entries with attachmentType 2, the same value uploadImg gives new entries.
        // The first match becomes the front and the second the back. With fewer than two matches
        // neither side is filled; with three, the third is ignored.
        List<CertificationsInfo> list = info.certifications.stream().filter((CertificationsInfo e) -> e.attachmentType == 2).collect(Collectors.toList());
        if (list.size() >= 2) {
            if (list.get(0) != null) {
                frontInfo = list.get(0);
                ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_req_front).getImageView(), frontInfo.ossUrl);
            }
            if (list.get(1) != null) {
                backInfo = list.get(1);
                ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_req_back).getImageView(), backInfo.ossUrl);
            }
        }
        // The name and ID-number fields are filled even when the images are not.
        aq.id(R.id.tv_gr_name).text(info.enterpriseName);
        aq.id(R.id.tv_gr_code).text(info.taxIdNumber);
    }

    /**
     * 添加或编辑店铺信息
     */
    private void save() {
        // Posts the entered name and ID number, the two certifications in front-then-back order,
        // and the qualifications exactly as loaded. Moving on requires both a SUCCESS result code
        // and getSucceed() being true.
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("enterpriseName", info.enterpriseName);
        params.put("taxIdNumber", info.taxIdNumber);
        info.certifications = new ArrayList<>();
        info.certifications.add(frontInfo);
        info.certifications.add(backInfo);
        params.put("certifications", info.certifications);
        params.put("qualifications", info.qualifications);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        IntentManager.getInstance().setIntentTo(mContext, ShopRequire3Activity.class, syncStatus);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.edit_shop_two, params, ajaxCallback);
    }

    /**
     * 压缩
     */
    private String save(String filePath) {
        // Reads a downscaled bitmap and overwrites the same file as a JPEG at quality 40. The
        // original path is returned in every case, and exceptions are swallowed, so on any failure
        // the caller gets the unchanged file.
        Bitmap image = null;
        try {
            image = PictureUtil.getSmallBitmap(filePath);
            if (image == null) {
                return filePath;
            }
            try (FileOutputStream fos = new FileOutputStream(new File(filePath))) {
                image.compress(Bitmap.CompressFormat.JPEG, 40, fos);
            }
        } catch (Exception e) {

        }
        return filePath;
    }

    /**
     * 图片选取
     */
    private void initGallery() {
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                String path = save(photoList.get(0));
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
        // Cropping is off and the camera button is shown; the shared handler above receives the
        // picked photos.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())    // 图片加载框架
                .iHandlerCallBack(iHandlerCallBack)     // 监听接口
                .crop(false)                             // 是否开启剪切
                .isShowCamera(true)                     // 是否显示相机按钮
                .filePath("/iyxcCache/image/")          // 图片存放路径
                .build();

        aq.id(R.id.img_req_front).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The side is recorded before the permission check, because the asynchronous steps
                // that follow read `type` to choose the slot.
                type = 1;
                initPermissions();
            }
        });

        aq.id(R.id.img_req_back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                initPermissions();
            }
        });
    }

    /**
     * 权限
     */
    private void initPermissions() {
        // A grant or ignore() opens the gallery. A refusal shows a dialog whose button opens the
        // app settings; the gallery stays closed.
        mPermissionsManager = new PermissionsManager(this) {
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
        // Request code 100 must match the code checked in onRequestPermissionsResult, or the
        // result is never forwarded.
        mPermissionsManager.checkPermissions(100, new String[]{"android.permission.CAMERA"});
    }

    private void setCamera() {
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes get only the base-class handling.
        if (requestCode == 100) {
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }

    /**
     * 上传图片
     */
    public void uploadImg(String path) {
        // Uploads the file as multipart with `type` 4 and uses the first MyFileInfo returned: its
        // download path goes to ossUrl and its storage path to url. When `type` is 1 the result
        // goes to the front; any other value goes to the back.
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("file", new File(path));
        params.put("type", 4);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<MyFileInfo> infos = (List<MyFileInfo>) result.getData();
                        if (type == 1) {
                            if (frontInfo == null) {
                                // New entries get attachmentType 2 so that buildView's filter
                                // finds them when the detail is loaded again.
                                frontInfo = new CertificationsInfo();
                                frontInfo.attachmentType = 2;
                            }
                            frontInfo.ossUrl = infos.get(0).fileDownloadPath;
                            frontInfo.url = infos.get(0).fileStoragePath;
                            ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_front).getImageView(), frontInfo.ossUrl);
                        } else {
                            if (backInfo == null) {
                                backInfo = new CertificationsInfo();
                                backInfo.attachmentType = 2;
                            }
                            backInfo.ossUrl = infos.get(0).fileDownloadPath;
                            backInfo.url = infos.get(0).fileStoragePath;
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
        HttpHelper.getInstance().httpFileRequest(aq, Api.file_upload, params, ajaxCallback);
    }

    /**
     * 身份证OCR
     */
    public void imageOrc(String path) {
        // Sends the photo for OCR with the current side. Only an imageStatus of "normal" continues
        // to the upload; any other status, or a failed result, shows the side-specific retry
        // message.
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("file", new File(path));
        params.put("type", type);//身份证OCR识别，正面1，反面2
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(IdCardFrontInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        IdCardFrontInfo info = (IdCardFrontInfo) result.getData();
                        if ("normal".equals(info.imageStatus)) {
                            if (type == 1) {
                                // For the front side the recognised name and ID number overwrite
                                // whatever the user typed, and this happens before the upload
                                // result is known.
                                aq.id(R.id.tv_gr_name).text(info.name);
                                aq.id(R.id.tv_gr_code).text(info.idCardNum);
                            }
                            // The same compressed file is uploaded, and the upload reads `type`
                            // again when its own response arrives.
                            uploadImg(path);
                        } else {
                            String msg = type == 1 ? "请上传正常的身份证人像面" : "请上传正常的身份证国徽面";
                            showMsg(msg);
                        }
                    } else {
                        String msg = type == 1 ? "请上传正常的身份证人像面" : "请上传正常的身份证国徽面";
                        showMsg(msg);
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.image_orc, params, ajaxCallback);
    }
}
