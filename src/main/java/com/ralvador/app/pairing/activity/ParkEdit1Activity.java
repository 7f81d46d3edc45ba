/*
 * Collects the legal representative's details for step one of a park entry application, then moves
 * on to step two. At start, getData fetches any saved application and either fills the form
 * through buildView or sets defaults. On each resume, tapping an ID card image sets type (1 front,
 * 2 back), checks camera permission and opens the gallery picker. The chosen photo is compressed
 * in place, sent to OCR, and uploaded only if OCR reports it as normal; the result lands in
 * frontInfo or backInfo. The next button checks every field and posts everything through save(),
 * which opens ParkEdit2Activity on success.
 */
package com.ralvador.app.pairing.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.ApplyVoOneInfo;
import com.ralvador.app.pairing.bean.IdCardFrontInfo;
import com.ralvador.app.pairing.bean.MyFileInfo;
import com.ralvador.app.pairing.bean.ParkCertificationsInfo;
import com.ralvador.app.pairing.bean.ParkEditOne;
import com.ralvador.app.pairing.bean.ParkListInfo;
import com.ralvador.app.pairing.bean.VTInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.PermissionsManager;
import com.ralvador.app.pairing.tools.PictureUtil;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.SingleOptionsPicker;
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

/**
 * 入驻申请（法人基本信息）
 */
public class ParkEdit1Activity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Education options shown in the picker; the picker's selected index is used directly as an
     * index into this list, so its order must match the titles built from it.
     */
    private List<VTInfo> educationTypeList = new ArrayList<>();

    /**
     * Application being edited; null until getData's callback succeeds, so onClick and
     * onCheckedChanged do nothing before then.
     */
    private ApplyVoOneInfo info; //数据

    /**
     * Its children are read by position in buildView, so political outlook code n maps to the
     * child at index n - 1.
     */
    private RadioGroup rg; //政治面貌

    /**
     * Front attachment, attachementType 1; taken from the loaded application or created on the
     * first successful front upload. Next refuses to save while it is null.
     */
    private ParkCertificationsInfo frontInfo; //身份证正面照

    /**
     * Back attachment, attachementType 2; filled the same way as frontInfo but from back-side
     * uploads.
     */
    private ParkCertificationsInfo backInfo; //身份证反面照

    /**
     * Replaced on every image tap; onRequestPermissionsResult forwards results to whichever
     * instance is current.
     */
    private PermissionsManager mPermissionsManager;

    /**
     * Side being processed, 1 front and 2 back. Image taps set it, imageOrc sends it, and both the
     * OCR and upload callbacks read it when their response arrives.
     */
    private int type = 1;

    /**
     * Rebuilt by initGallery on every resume and passed to the picker by setCamera.
     */
    public GalleryConfig galleryConfig;

    /**
     * Sets up the layout, loads the education options, starts the asynchronous fetch and registers
     * click listeners. The image listeners set here are replaced by initGallery in onResume.
     */
    @Override
    public void init() {
        setContentView(R.layout.activity_park_in1);

        setTitleValue("入驻申请");

        // Only fills the list when it is empty, taking the education enum list held by
        // MyApplication.
        if (educationTypeList.isEmpty())
            educationTypeList = MyApplication.getInstance().enumsInfo.education; //学历列表

        // Returns at once; the rest of the setup runs before the response comes back.
        getData();

        rg = (RadioGroup) findViewById(R.id.rg_park);

        rg.setOnCheckedChangeListener(this);

        aq.id(R.id.btn_next).clicked(this);

        aq.id(R.id.img_park_front).clicked(this);

        aq.id(R.id.img_park_back).clicked(this);

        aq.id(R.id.tv_req_education).clicked(this);

    }

    /**
     * Rebuilds the gallery config and rebinds the two ID card image taps each time the screen
     * returns to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initGallery();
    }

    /**
     * Copies the loaded application into the form. For example, corporationPoliticalOutlook 2
     * checks the radio button at index 1. Because the radio listener is already registered,
     * checking it also calls onCheckedChanged, which writes the same code back.
     */
    private void buildView() {

        aq.id(R.id.et_req_phone).text(info.corporationPhone);

        // The null checks keep only the first attachment of each type; later ones of the same type
        // are ignored.
        info.enterpriseEnterApplyAttachmentVos.forEach(item -> {

            if (item.attachementType == 1 && frontInfo == null)
                frontInfo = item;

            if (item.attachementType == 2 && backInfo == null)
                backInfo = item;
        });

        ImageLoadHelper.getInstance().load(aq.id(R.id.img_park_front).getImageView(), frontInfo.ossUrl);

        ImageLoadHelper.getInstance().load(aq.id(R.id.img_park_back).getImageView(), backInfo.ossUrl);

        aq.id(R.id.et_req_name).text(info.corporationName);

        aq.id(R.id.et_req_code).text(info.corporationIdNo);

        aq.id(R.id.et_req_addr).text(info.corporationRegisteredResidence);

        aq.id(R.id.et_req_email).text(info.corporationEmail);

        ((RadioButton) rg.getChildAt(info.corporationPoliticalOutlook - 1)).setChecked(true);

        // Shows only the education name from the server; the code in corporationEducation keeps
        // its loaded value until the picker changes it.
        aq.id(R.id.tv_req_education).text(info.corporationEducationName);
    }

    /**
     * Handles the next button and the education label; any tap before the application has loaded
     * is ignored.
     */
    @Override
    public void onClick(View v) {

        if (info == null)
            return;

        // Checks run in screen order and stop at the first failure with a message. Each field is
        // copied into info as it is read, so fields checked earlier stay updated even when a later
        // check fails.
        if (v.getId() == R.id.btn_next) {

            info.corporationPhone = aq.id(R.id.et_req_phone).getText().toString();
            if (StringUtils.isEmpty(info.corporationPhone)) {
                showMsg("联系电话不能为空");
                return;
            }

            if (StringUtils.isNotMobileNO(info.corporationPhone)) {
                showMsg("请输入正确的手机号码");
                return;
            }

            info.corporationName = aq.id(R.id.et_req_name).getText().toString();
            if (StringUtils.isEmpty(info.corporationName)) {
                showMsg("姓名不能为空");
                return;
            }

            info.corporationIdNo = aq.id(R.id.et_req_code).getText().toString();
            if (StringUtils.isEmpty(info.corporationIdNo)) {
                showMsg("身份证号不能为空");
                return;
            }

            if (StringUtils.isNotIdCard(info.corporationIdNo)) {
                showMsg("请输入正确的身份证号");
                return;
            }

            info.corporationRegisteredResidence = aq.id(R.id.et_req_addr).getText().toString();
            if (StringUtils.isEmpty(info.corporationRegisteredResidence)) {
                showMsg("户籍地址不能为空");
                return;
            }

            info.corporationEmail = aq.id(R.id.et_req_email).getText().toString();
            if (StringUtils.isEmpty(info.corporationEmail)) {
                showMsg("邮箱不能为空");
                return;
            }

            if (StringUtils.isNotEmail(info.corporationEmail)) {
                showMsg("请输入正确的邮箱");
                return;
            }

            // Both images must have gone through a successful upload, or have come from the loaded
            // application, before saving.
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
            // Opens the single-choice education picker.
            buildEnums();
        }
    }

    /**
     * Posts the step-one fields and both attachments, then opens step two on success.
     */
    private void save() {

        showProgressDialog();

        Map<String, Object> params = new HashMap<>();
        // A null applyId is sent as 0.
        params.put("applyId", info.applyId == null ? 0 : info.applyId.intValue());
        params.put("parkId", info.parkId);
        params.put("parkName", info.parkName);
        params.put("corporationName", info.corporationName);
        params.put("corporationPhone", info.corporationPhone);
        params.put("corporationIdNo", info.corporationIdNo);
        params.put("corporationEmail", info.corporationEmail);
        params.put("corporationEducation", info.corporationEducation);
        params.put("corporationPoliticalOutlook", info.corporationPoliticalOutlook);
        params.put("corporationRegisteredResidence", info.corporationRegisteredResidence);

        // The attachment list is rebuilt to hold exactly the front and back entries, so any other
        // loaded attachments are not sent.
        info.enterpriseEnterApplyAttachmentVos = new ArrayList<>();
        info.enterpriseEnterApplyAttachmentVos.add(frontInfo);
        info.enterpriseEnterApplyAttachmentVos.add(backInfo);

        params.put("enterpriseEnterApplyAttachmentVos", info.enterpriseEnterApplyAttachmentVos);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                dismissProgressDialog();

                if (json != null) {

                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }

                    // Needs both the SUCCESS result code and the succeed flag; otherwise the
                    // server's message is shown.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {

                        // This local hides the info field; it is the ParkListInfo extra from the
                        // intent and is passed to step two only when present.
                        ParkListInfo info = (ParkListInfo) getIntentFrom("info");

                        if (info == null)
                            IntentManager.getInstance().setIntentTo(mContext, ParkEdit2Activity.class);
                        else
                            IntentManager.getInstance().setIntentTo(mContext, ParkEdit2Activity.class, info);

                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    // A null JSON response is shown as the generic network message.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.pairing.example/pairing/park/admission-one", params, cb);
    }

    /**
     * Builds the picker titles in the same order as educationTypeList, so options1 indexes that
     * list directly. For example, picking the third title stores the val of the third entry.
     */
    private void buildEnums() {

        List<String> list = educationTypeList.stream()
                .map(item -> item.title)
                .collect(Collectors.toList());

        new SingleOptionsPicker<>(this, 0, list,
                (options1, option2, options3, v) -> {
                    //返回的分别是三个级别的选中位置
                    aq.id(R.id.tv_req_education).text(educationTypeList.get(options1).title);
                    // The code stored here is what save sends as corporationEducation.
                    info.corporationEducation = educationTypeList.get(options1).val;
                }).show();
    }

    /**
     * Asks the server for the current application with type 1 and decides between filling the form
     * and starting a new one.
     */
    private void getData() {

        showProgressDialog();

        Map<String, Object> params = new HashMap<>();
        params.put("type", 1);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                dismissProgressDialog();

                if (json != null) {

                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(ParkEditOne.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }

                    // Only the result code is checked here, not the succeed flag that save and the
                    // upload callbacks also require.
                    if (ResultCode.SUCCESS.equals(result.getResult())) {

                        ParkEditOne data = (ParkEditOne) result.getData();
                        info = data.applyVo;

                        // A missing application, or one with no political outlook, is treated as
                        // new: outlook defaults to 1 and education to the first entry titled 本科.
                        if (info == null || info.corporationPoliticalOutlook == null) {

                            info = new ApplyVoOneInfo();
                            info.corporationPoliticalOutlook = 1;
                            List<VTInfo> infos = educationTypeList.stream()
                                    .filter(item -> "本科".equals(item.title))
                                    .collect(Collectors.toList());
                            // Takes the val of the first matching entry and shows its title in the
                            // label.
                            info.corporationEducation = (infos.get(0).val);
                            aq.id(R.id.tv_req_education).text("本科");

                        } else
                            buildView();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.pairing.example/pairing/park/check-admission", params, cb);
    }

    // 压缩后写回原文件
    private String save(String filePath) {

        try {
            // Any exception here, whether from decoding, opening the stream or compressing, makes
            // the method return null.
            Bitmap bitmap = PictureUtil.getSmallBitmap(filePath);
            // Try-with-resources closes the stream before the path is returned, so the file is
            // fully written when OCR reads it.
            try (FileOutputStream fileOutputStream = new FileOutputStream(new File(filePath))) {
                // This overwrites the picked file in place as JPEG at quality 40. If compression
                // fails, null comes back instead of the path.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fileOutputStream))//以40的质量压缩存储
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
        return filePath;
    }

    /**
     * Builds the picker callback and config, then rebinds the two image taps so each sets type
     * before the permission check.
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

                // Only the first picked photo is used.
                String item = photoList.get(0);

                // Overwrites the picked file with a compressed JPEG; a null result stops the flow
                // with a processing error message.
                String path = save(item);
                if (path == null) {
                    showMsg("图片处理失败");
                    return;
                }

                // OCR runs first; the upload happens only from the OCR callback.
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

        // Picked photos are not cropped and the camera option is shown.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())    // ImageLoader 加载框架
                .iHandlerCallBack(iHandlerCallBack)     // 监听接口
                .crop(false)                        // 不裁剪
                .isShowCamera(true)                     // 是否显示相机
                .filePath("/iyxcCache/image/")          // 照片存放路径
                .build();

        // type must be set before the picker opens, because the OCR and upload callbacks read it
        // later.
        aq.id(R.id.img_park_front).clicked(v -> {

            type = 1;
            initPermissions(); // 初始化权限
        });

        aq.id(R.id.img_park_back).clicked(v -> {

            type = 2;
            initPermissions(); // 初始化权限
        });
    }

    /**
     * Checks camera permission under request code 100. Being authorized or the ignore path opens
     * the picker; a denial shows a dialog whose button opens the app's settings page.
     */
    private void initPermissions() {

        mPermissionsManager = new PermissionsManager(this) {

            @Override
            public void authorized(int requestCode) {
                setCamera();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ParkEdit1Activity.this.mContext);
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

        // 100 must match the code checked in onRequestPermissionsResult.
        mPermissionsManager.checkPermissions(100, "android.permission.CAMERA");
    }

    /**
     * Opens the gallery picker with the config built in initGallery; results come back through its
     * onSuccess.
     */
    private void setCamera() {

        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 100 are forwarded to the permission manager.
        if (requestCode == 100) {
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }

    /**
     * Uploads the checked image with type 4. On success, it stores the first returned file's
     * download path, shown in the image view, and its storage path into frontInfo or backInfo,
     * creating that entry with the right attachementType if needed.
     */
    public void uploadImg(String path) {

        showProgressDialog();

        Map<String, Object> params = new HashMap<>();
        params.put("file", new File(path));
        params.put("type", 4);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                dismissProgressDialog();

                if (json != null) {

                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(
                            new TypeToken<Collection<MyFileInfo>>() {
                            }, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }

                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {

                        List<MyFileInfo> infos = (List<MyFileInfo>) result.getData();
                        // type is read when the response arrives, not when the request was sent.
                        if (ParkEdit1Activity.this.type == 1) {
                            if (frontInfo == null) {
                                frontInfo = new ParkCertificationsInfo();
                                frontInfo.attachementType = 1;
                            }

                            // Only the first returned file is used.
                            frontInfo.ossUrl = infos.get(0).fileDownloadPath;
                            frontInfo.attachementPath = infos.get(0).fileStoragePath;

                            ImageLoadHelper.getInstance().load(aq.id(R.id.img_park_front).getImageView(), frontInfo.ossUrl);
                        } else {
                            if (backInfo == null) {
                                backInfo = new ParkCertificationsInfo();
                                backInfo.attachementType = 2;
                            }

                            backInfo.ossUrl = infos.get(0).fileDownloadPath;
                            backInfo.attachementPath = infos.get(0).fileStoragePath;

                            ImageLoadHelper.getInstance().load(aq.id(R.id.img_park_back).getImageView(), backInfo.ossUrl);
                        }
                    } else {

                        showMsg(result.getInfo());

                    }
                } else {
                    showMsg(ParkEdit1Activity.this.getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpFileRequest(aq, "https://api.pairing.example/pairing/common/file/upload", params, cb);
    }

    /**
     * Sends the image and the current side to OCR. A normal front fills the name, ID number and
     * address fields; a normal back fills nothing. Either side is then uploaded.
     */
    public void imageOrc(final String path) {

        showProgressDialog();

        Map<String, Object> params = new HashMap<>();
        params.put("file", new File(path));
        params.put("type", type);//身份证正反面（1、正面 2、反面）

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                dismissProgressDialog();

                if (json != null) {

                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(IdCardFrontInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }

                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {

                        IdCardFrontInfo data = (IdCardFrontInfo) result.getData();
                        // Any imageStatus other than "normal" is rejected with a message naming
                        // the side.
                        if ("normal".equals(data.imageStatus)) {
                            if (ParkEdit1Activity.this.type == 1) {
                                aq.id(R.id.et_req_name).text(data.name);
                                aq.id(R.id.et_req_code).text(data.idCardNum);
                                aq.id(R.id.et_req_addr).text(data.address);
                            }

                            // Uploads the same compressed file that OCR checked.
                            uploadImg(path);
                        } else {
                            String msg = ParkEdit1Activity.this.type == 1 ? "请上传正常的身份证人像面" : "请上传正常的身份证国徽面";
                            showMsg(msg);
                        }
                    } else {
                        // A failed OCR result shows the side-specific message instead of the
                        // server's message.
                        String msg = ParkEdit1Activity.this.type == 1 ? "请上传正常的身份证人像面" : "请上传正常的身份证国徽面";
                        showMsg(msg);
                    }
                } else {
                    showMsg(ParkEdit1Activity.this.getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpFileRequest(aq, "https://api.pairing.example/pairing/common/image/orc", params, cb);
    }

    /**
     * Maps the three radio button IDs to political outlook codes 1 to 3; changes made before the
     * application loads are ignored.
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
