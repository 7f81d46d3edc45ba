/*
 * Drives a screen for editing one channel's personal verification record. It loads the saved
 * record for the channel number passed in the intent and fills the form. It lets the user shoot or
 * pick a photo of each ID card side, which is compressed in place, checked by OCR, and then
 * uploaded. On confirm it validates the form and posts it, then opens either a signing web page or
 * the success screen. The field info is both the form model and what save() sends. The field type
 * tells the OCR and upload callbacks which card side the current photo belongs to, so it must be
 * set before the picker opens.
 */
package com.ralvador.app.pairing.old.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.IdCardFrontInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.PersonalInfo;
import com.ralvador.app.pairing.old.bean.SignUrlInfo;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 编辑个人认证
 */

public class ServicePersonalEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the intent extra under the key "string" and sent with both the detail request and
     * the register request.
     */
    private String channelNo;
    /**
     * Starts as an empty instance so onClick can read its fields before getData() answers;
     * getData() replaces it with the server record.
     */
    private PersonalInfo info = new PersonalInfo();
    /**
     * Rebuilt on every onResume by initGallery(), and used by setCamera() when the picker opens.
     */
    private GalleryConfig galleryConfig;

    private int type = 1;        //1身份证正面 2身份证反面
    private static final int REQUEST_CAMERA_PERMISSION = 100;
    /**
     * Replaced on every photo tap; onRequestPermissionsResult forwards to whichever instance was
     * created last.
     */
    private PermissionsManager mPermissionsManager;


    /**
     * The image tap handlers are not bound here but in initGallery(), which runs from onResume
     * after this setup.
     */
    @Override
    public void init() {
        setContentView(R.layout.activity_service_personal);

        setTitleValue("通道认证");
        aq.id(R.id.btn_ok).clicked(this);
        aq.id(R.id.btn_xy).clicked(this);
        // The channel number must be set before getData() runs, because the detail request sends
        // it as its only parameter.
        channelNo = (String) getIntentFrom("string");
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilding here also re-binds the two image click listeners each time the screen
        // resumes, including after returning from the picker.
        initGallery();
    }

    @Override
    public void onClick(View v) {
        // Checks run in a fixed order: front image, back image, name, ID number, account name,
        // name match, account number, bank. The first failure shows its message and returns
        // without saving. Text fields are copied into info as they are checked, so earlier values
        // are stored even when a later check fails.
        if (v.getId() == R.id.btn_ok) {
            // idCardFront is the server storage path, set by a successful uploadImg() or by the
            // loaded record; a displayed image alone does not fill it.
            if (StringUtils.isEmpty(info.idCardFront)) {
                showMsg("请上传身份证人像面");
                return;
            }
            if (StringUtils.isEmpty(info.idCardBack)) {
                showMsg("请上传身份证国徽面");
                return;
            }
            info.idCardName = aq.id(R.id.tv_gr_name).getText().toString();
            if (StringUtils.isEmpty(info.idCardName)) {
                showMsg("姓名不能为空");
                return;
            }
            info.idCardNumber = aq.id(R.id.tv_gr_code).getText().toString();
            if (StringUtils.isEmpty(info.idCardNumber)) {
                showMsg("身份证号不能为空");
                return;
            }
            info.accountName = aq.id(R.id.tv_account_name).getText().toString();
            if (StringUtils.isEmpty(info.accountName)) {
                showMsg("收款户名不能为空");
                return;
            }
            // Plain String.equals, so case and whitespace must match exactly; for example "Li
            // Ming" against "Li Ming " is rejected.
            if(!info.accountName.equals(info.idCardName)){
                showMsg("收款账户名须与身份证姓名一致");
                return;
            }
            info.accountNumber = aq.id(R.id.tv_account_num).getText().toString();
            if (StringUtils.isEmpty(info.accountNumber)) {
                showMsg("银行账号不能为空");
                return;
            }
            info.depositBank = aq.id(R.id.tv_account_bank).getText().toString();
            if (StringUtils.isEmpty(info.depositBank)) {
                showMsg("开户行不能为空");
                return;
            }

            if(StringUtils.isEmpty(info.agreementUrl)){
                aq.id(R.id.la_xy).visibility(View.GONE);
            }
            // The checkbox is required only when the record carries an agreement URL; with none,
            // this check is skipped and save() proceeds.
            if(StringUtils.isNotEmpty(info.agreementUrl)&&!aq.id(R.id.id_checkbox).isChecked()){
                showMsg("请阅读并同意《第三方平台协议》");
                return;
            }
            save();
        } else if (v.getId() == R.id.btn_xy) {
            // Opens the agreement URL already held in info, with no request; it may be null if the
            // record had none.
            WebInfo wi = new WebInfo("第三方平台协议", info.agreementUrl);
            IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, wi);
        }
    }

    //获取签署
    private void getRealAgreement() {
        // Sends an empty parameter map and opens the returned URL in the web page on success;
        // failures show the server message or the generic network message.
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // Uses the URL variant of the parser because the data is read back as a plain
                    // String rather than a bean.
                    BaseJSonResult bsr = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(json));
                    // An unparseable response returns silently; the progress dialog has already
                    // been dismissed above.
                    if (bsr == null) return;
                    if (ResultCode.SUCCESS.equals(bsr.getResult())) {
                        String agreementUrl = (String) bsr.getData();
                        WebInfo wi = new WebInfo("第三方平台协议", agreementUrl);
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, wi);
                    } else
                        showMsg(bsr.getInfo());
                } else
                    showMsg(getString(R.string.msg_http));
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.flexible_agreement, map, ajaxCallback);
    }

    /**
     * Fetches the saved record for channelNo; on success the record becomes the form model and
     * buildView() copies it onto the screen.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("channelNo", channelNo);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult bsr = ECJSon2BeanUtils.toJsonBaseJSonResult(PersonalInfo.class, StringUtils.toString(json));
                    if (bsr == null) return;
                    if (ResultCode.SUCCESS.equals(bsr.getResult())) {
                        // Replaces the shared form model. When data is null a fresh empty instance
                        // is kept, so validation later reads empty fields rather than a null
                        // object.
                        info = (PersonalInfo) bsr.getData();
                        if (info != null) {
                            buildView();
                        } else {
                            info = new PersonalInfo();
                        }

                    } else
                        showMsg(bsr.getInfo());
                } else
                    showMsg(getString(R.string.msg_http));
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.flexible_pers_detail, params, ajaxCallback);
    }

    /**
     * Null text fields are shown as empty strings. Each card image is loaded only when its display
     * URL is present, otherwise the layout's image stays.
     */
    private void buildView() {
        if(StringUtils.isEmpty(info.agreementUrl)){
            aq.id(R.id.la_xy).visibility(View.GONE);
        }
        aq.id(R.id.tv_account_name).text(info.accountName == null ? "" : info.accountName);
        aq.id(R.id.tv_account_num).text(info.accountNumber == null ? "" : info.accountNumber);
        aq.id(R.id.tv_account_bank).text(info.depositBank == null ? "" : info.depositBank);

        // Loads the display URL, while the storage path in idCardFront stays in info for save() to
        // send.
        if (StringUtils.isNotEmpty(info.idCardFrontUrl)) {
            ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_front).getImageView(), info.idCardFrontUrl);
        }
        if (StringUtils.isNotEmpty(info.idCardBackUrl)) {
            ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_back).getImageView(), info.idCardBackUrl);
        }
        aq.id(R.id.tv_gr_name).text(info.idCardName == null ? "" : info.idCardName);
        aq.id(R.id.tv_gr_code).text(info.idCardNumber == null ? "" : info.idCardNumber);
    }


    /**
     * Sends the stored storage paths for both card sides, not the display URLs, together with the
     * text copied in by onClick.
     */
    private void save() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("channelNo", channelNo);
        params.put("idCardName", info.idCardName);
        params.put("idCardNumber", info.idCardNumber);
        params.put("idCardFront", info.idCardFront);
        params.put("idCardBack", info.idCardBack);
        params.put("accountName", info.accountName);
        params.put("accountNumber", info.accountNumber);
        params.put("depositBank", info.depositBank);

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult bsr = ECJSon2BeanUtils.toJsonBaseJSonResult(SignUrlInfo.class, StringUtils.toString(json));
                    if (bsr == null) return;
                    if (ResultCode.SUCCESS.equals(bsr.getResult())) {
                        // Non-null data carries a title and sign URL, opened in the web page while
                        // this screen stays open. Null data leads to the success screen and closes
                        // this one.
                        if (bsr.getData() != null) {
                            SignUrlInfo sui = (SignUrlInfo) bsr.getData();
                            WebInfo wi = new WebInfo(sui.title, sui.signUrl);
                            IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, wi);
                        } else {
                            IntentManager.getInstance().setIntentTo(mContext, PersonalSuccessActivity.class);
                            finish();
                        }
                    } else
                        showMsg(bsr.getInfo());
                } else
                    showMsg(getString(R.string.msg_http));
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.flexible_pers_register, params, ajaxCallback);
    }

    /**
     * Loads a downscaled bitmap, re-encodes it as JPEG at quality 40, and overwrites the original
     * file at the same path. The same path is returned in every case. If compress returns false
     * the file is left as it was, and any exception is swallowed with the path still returned.
     */
    private String save(String photo) {
        try {
            Bitmap bm = PictureUtil.getSmallBitmap(photo);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (bm.compress(Bitmap.CompressFormat.JPEG, 40, bos)) {   //1-100 压缩
                File file = new File(photo);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(bos.toByteArray());
                }
            }
        } catch (Exception e) {
        }
        return photo;

    }

    /**
     * Of the picker callbacks only onSuccess acts; the others are empty, so cancel or error leaves
     * the form unchanged.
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
                // Only the first selected path is used. It is compressed in place and then sent to
                // OCR, which chains to the upload.
                String photo = save(photoList.get(0));

                imageOrc(photo);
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
        // Shows a camera entry, skips cropping, and uses the given cache folder path for captured
        // images.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack)
                .crop(false)
                .isShowCamera(true)
                .filePath("/iyxcCache/image/")
                .build();

        // type is set before the permission check so the later OCR and upload callbacks know which
        // side was tapped.
        aq.id(R.id.img_req_front).clicked(v -> {
            type = 1;
            initPermissions();
        });
        aq.id(R.id.img_req_back).clicked(v -> {
            type = 2;
            initPermissions();
        });

    }

    //打开相机权限
    private void initPermissions() {
        // Both authorized() and ignore() open the picker. noAuthorization() instead shows a dialog
        // whose only button opens the app settings screen.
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
                        PermissionsManager.startAppSettings(getApplicationContext());   //打开权限设置界面
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

            @Override
            public void ignore() {

                setCamera();
            }
        };
        // Request code 100 is the value onRequestPermissionsResult matches before forwarding the
        // result to the manager.
        mPermissionsManager.checkPermissions(REQUEST_CAMERA_PERMISSION, new String[]{Manifest.permission.CAMERA});
    }

    private void setCamera() {
        // Relies on galleryConfig having been built in onResume; it opens the picker whose result
        // arrives in the onSuccess callback.
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(ServicePersonalEditActivity.this);
    }

    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code go only to the superclass.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }


    /**
     * Runs only after imageOrc() accepts the photo. It posts the file with a fixed type of 9,
     * which is separate from the type field. On success the first returned entry supplies the
     * storage path for save() and the download path for display.
     */
    public void uploadImg(String path) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("file", new File(path));
        params.put("type", 9);

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult bsr = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(json));
                    if (bsr == null) return;
                    // Needs both a success result code and getSucceed() true; otherwise the
                    // server's info message is shown.
                    if (ResultCode.SUCCESS.equals(bsr.getResult()) && bsr.getSucceed()) {
                        List<MyFileInfo> list = (List<MyFileInfo>) bsr.getData();
                        // Reads the type field at callback time, so it uses whichever side was
                        // last tapped.
                        if (type == 1) {
                            info.idCardFront = list.get(0).fileStoragePath;
                            info.idCardFrontUrl = list.get(0).fileDownloadPath;
                            ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_front).getImageView(), info.idCardFrontUrl);
                        } else {
                            info.idCardBack = list.get(0).fileStoragePath;
                            info.idCardBackUrl = list.get(0).fileDownloadPath;
                            ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_back).getImageView(), info.idCardBackUrl);
                        }
                    } else {
                        showMsg(bsr.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.file_upload, params, ajaxCallback);
    }


    /**
     * Sends the photo and the current side to the OCR endpoint. Only an imageStatus of "normal"
     * lets the chain continue to uploadImg(), so a rejected photo never reaches info or the
     * screen.
     */
    public void imageOrc(String path) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("file", new File(path));
        params.put("type", type);

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult bsr = ECJSon2BeanUtils.toJsonBaseJSonResult(IdCardFrontInfo.class, StringUtils.toString(json));
                    if (bsr == null) return;
                    if (ResultCode.SUCCESS.equals(bsr.getResult()) && bsr.getSucceed()) {
                        // This local info shadows the field, so in this callback it is the OCR
                        // result, not the form model.
                        IdCardFrontInfo info = (IdCardFrontInfo) bsr.getData();
                        if ("normal".equals(info.imageStatus)) {
                            // For the front side the OCR name and ID number overwrite whatever the
                            // user typed; the back side fills no text fields.
                            if (type == 1) {
                                aq.id(R.id.tv_gr_name).text(info.name);
                                aq.id(R.id.tv_gr_code).text(info.idCardNum);
                            }

                            // The upload reuses the same compressed file and opens its own
                            // progress dialog after this one was dismissed.
                            uploadImg(path);
                        } else {
                            String hint = "请上传正常的身份证人像面";
                            if (type != 1) {
                                hint = "请上传正常的身份证国徽面";
                            }
                            showMsg(hint);
                        }
                    } else {
                        // A failed result code or getSucceed() false shows the same side-specific
                        // hint as an abnormal image, not the server's message.
                        String hint = "请上传正常的身份证人像面";
                        if (type != 1) {
                            hint = "请上传正常的身份证国徽面";
                        }
                        showMsg(hint);
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.image_orc, params, ajaxCallback);
    }
}
