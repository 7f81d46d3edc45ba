/*
 * Runs step three of an admission application, covering the business contact, the finance contact
 * and the two sides of the finance contact's ID card. On start, getData loads any saved
 * application into info, and buildView fills the fields and images from it. Tapping an ID image
 * sets type and opens the picker. The chosen file is compressed, checked by OCR, and only then
 * uploaded into frontInfo or backInfo. Commit runs validation and then a chain of requests: save,
 * getCorporationPhone, showTip (the SMS dialog with countdown), and admissionVerify, which opens
 * IndexActivity on success.
 */
package com.ralvador.app.pairing.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.bean.ApplyVoThreeInfo;
import com.ralvador.app.pairing.bean.CorporationPhone;
import com.ralvador.app.pairing.bean.IdCardFrontInfo;
import com.ralvador.app.pairing.bean.MyFileInfo;
import com.ralvador.app.pairing.bean.ParkCertificationsInfo;
import com.ralvador.app.pairing.bean.ParkEditThree;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.PictureUtil;
import com.ralvador.app.pairing.tools.ResUtils;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Keeps the form state in fields shared by the click handlers and by the network callbacks that
 * run after each request returns.
 */
public class ParkEdit3Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays null until the check-admission callback succeeds, so commit refuses to proceed until
     * then.
     */
    private ApplyVoThreeInfo info;
    /**
     * 1 selects the portrait-side slot and 2 the emblem-side slot; it is set when an image is
     * tapped and read later by the OCR and upload callbacks.
     */
    private int type = 1;
    /**
     * Attachments with attachementType 3 (portrait side) and 4 (emblem side); they come from the
     * saved application or from a new upload.
     */
    private ParkCertificationsInfo frontInfo;
    private ParkCertificationsInfo backInfo;
    /**
     * Filled by getCorporationPhone and used by the code dialog, the SMS request and the
     * verification request.
     */
    private String corporationPhone;

    /**
     * getData is asynchronous, so both buttons are live before info arrives; onClick guards that
     * case.
     */
    @Override
    public void init() {
        setContentView(R.layout.activity_park_in3);
        setTitleValue("入驻申请");
        getData();
        aq.id(R.id.btn_prev).clicked(this);
        aq.id(R.id.btn_commit).clicked(this);
    }

    /**
     * Rebuilds the gallery config and rebinds the two image click listeners on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initGallery();
    }

    /**
     * Called only when the server returns an existing application.
     */
    private void buildView() {
        aq.id(R.id.et_name_yw).text(info.businessName);
        aq.id(R.id.et_phone_yw).text(info.businessPhone);

        // Takes the first attachment of each type; later duplicates are skipped by the null
        // checks, and a slot already filled by an upload is not replaced.
        info.enterpriseEnterApplyAttachmentVos.forEach(t -> {
            if (t.attachementType == 3 && frontInfo == null) {
                frontInfo = t;
            }

            if (t.attachementType == 4 && backInfo == null) {
                backInfo = t;
            }
        });

        if (frontInfo != null) {
            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_front_finance).getImageView(), frontInfo.ossUrl);
        }
        if (backInfo != null) {
            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_back_finance).getImageView(), backInfo.ossUrl);
        }

        aq.id(R.id.et_req_name).text(info.financeName);
        aq.id(R.id.et_req_code).text(info.financeIdNo);
        aq.id(R.id.et_req_phone).text(info.financePhone);
        aq.id(R.id.et_req_email).text(info.financeEmail);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_prev) {
            finish();
        } else if (v.getId() == R.id.btn_commit) {
            // info is still null if getData failed or has not returned yet.
            if (info == null) {
                showMsg(getString(R.string.msg_http));
                return;
            }
            // Business contact name and a valid mobile number are always required.
            info.businessName = aq.id(R.id.et_name_yw).getText().toString();
            if (StringUtils.isEmpty(info.businessName)) {
                showMsg("业务联系人姓名不能为空");
                return;
            }

            info.businessPhone = aq.id(R.id.et_phone_yw).getText().toString();
            if (StringUtils.isEmpty(info.businessPhone)) {
                showMsg("业务联系人电话不能为空");
                return;
            } else if (StringUtils.isNotMobileNO(info.businessPhone)) {
                showMsg("请输入正确的业务联系人电话");
                return;
            }

            // All four finance fields are copied into info before validation, so info holds them
            // even when validation stops early.
            info.financeName = aq.id(R.id.et_req_name).getText().toString();
            info.financeIdNo = aq.id(R.id.et_req_code).getText().toString();
            info.financePhone = aq.id(R.id.et_req_phone).getText().toString();
            info.financeEmail = aq.id(R.id.et_req_email).getText().toString();

            // The finance section is all-or-nothing: filling any image, the name, the ID number or
            // the phone makes all of them required. For example, entering only a name first
            // produces the portrait-image message. A filled email alone does not trigger the
            // section.
            if (frontInfo != null || backInfo != null || StringUtils.isNotEmpty(info.financeName) ||
                    StringUtils.isNotEmpty(info.financeIdNo) || StringUtils.isNotEmpty(info.financePhone)) {

                if (frontInfo == null) {
                    showMsg("请上传财务身份证人像面");
                    return;
                }

                if (backInfo == null) {
                    showMsg("请上传财务身份证国徽面");
                    return;
                }

                if (StringUtils.isEmpty(info.financeName)) {
                    showMsg("请输入财务姓名");
                    return;
                }


                if (StringUtils.isEmpty(info.financeIdNo)) {
                    showMsg("请输入财务身份证号");
                    return;
                } else if (StringUtils.isNotIdCard(info.financeIdNo)) {
                    showMsg("请输入正确的财务身份证号");
                    return;
                }

                if (StringUtils.isEmpty(info.financePhone)) {
                    showMsg("请输入财务电话");
                    return;
                } else if (StringUtils.isNotMobileNO(info.financePhone)) {
                    showMsg("请输入正确的财务电话");
                    return;
                }
                // Email stays optional inside the section; an empty value is stored as "" and a
                // non-empty one must pass the email check.
                if (StringUtils.isEmpty(info.financeEmail)) {
                    info.financeEmail = "";
                } else if (StringUtils.isNotEmail(info.financeEmail)) {
                    showMsg("请输入正确的财务邮箱");
                    return;
                }
            }
            save();
        }
    }

    /**
     * Sends step-three data; a successful save leads straight into the phone lookup and the SMS
     * verification flow.
     */
    private void save() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        // A new application without an id is sent as 0.
        params.put("applyId", info.applyId == null ? 0 : info.applyId);
        params.put("businessName", info.businessName);
        params.put("businessPhone", info.businessPhone);

        // The finance fields and attachments are sent only when the portrait image exists;
        // validation then guarantees that backInfo is set as well.
        if (frontInfo != null) {
            params.put("financeName", info.financeName);
            params.put("financeIdNo", info.financeIdNo);
            params.put("financePhone", info.financePhone);
            params.put("financeEmail", info.financeEmail);

            // Replaces the loaded attachment list, so exactly the front and back records are
            // submitted, in that order.
            info.enterpriseEnterApplyAttachmentVos = new ArrayList<>();
            info.enterpriseEnterApplyAttachmentVos.add(frontInfo);
            info.enterpriseEnterApplyAttachmentVos.add(backInfo);

            params.put("enterpriseEnterApplyAttachmentVos", info.enterpriseEnterApplyAttachmentVos);
        }

        // enterpriseEquityVos is always sent as an empty list.
        params.put("enterpriseEquityVos", new ArrayList<>());

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (baseJSonResult == null) {
                        return;
                    }
                    // Both the result code and the succeed flag must indicate success before the
                    // flow moves on to the phone lookup.
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        getCorporationPhone();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/park/admission-three", params, cb);
    }

    /**
     * Requests the saved application for step 3 and fills info from it.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("type", 3);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(ParkEditThree.class, StringUtils.toString(json));
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())) {
                        ParkEditThree targetInfo = (ParkEditThree) baseJSonResult.getData();
                        info = targetInfo.applyVo;

                        // With no saved application, an empty info is created so commit can still
                        // build a request, and the fields stay blank.
                        if (info == null) {
                            info = new ApplyVoThreeInfo();
                        } else {
                            buildView();
                        }
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/park/check-admission", params, cb);
    }

    /**
     * Fetches the phone number that the SMS verification code is sent to, then opens the code
     * dialog.
     */
    private void getCorporationPhone() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(CorporationPhone.class, StringUtils.toString(json));
                    if (baseJSonResult == null) {
                        return;
                    }
                    // data is used without a null check, so a successful response is expected to
                    // carry a payload.
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())) {
                        CorporationPhone data = (CorporationPhone) baseJSonResult.getData();
                        corporationPhone = data.corporationPhone;
                        showTip();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/park/admission-phone", params, cb);
    }

    /**
     * Submits the entered code with corporationPhone; success ends the application and opens
     * IndexActivity.
     */
    private void admissionVerify(String code) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("phone", corporationPhone);
        params.put("code", code);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())) {
                        showMsg("申请成功，请耐心等待审核");
                        IntentManager.getInstance().setIntentTo(mContext, IndexActivity.class);
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/park/admission-verify", params, cb);
    }

    /**
     * Reassigned each time the dialog opens; the countdown and reset code update whichever view
     * was assigned last.
     */
    private TextView mGetCodeTv;

    //获取验证码弹窗
    public void showTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_code_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView mTitleBarTitleTv = (TextView) view.findViewById(R.id.tv_phone);
        mGetCodeTv = (TextView) view.findViewById(R.id.tv_code);
        EditText etCode = (EditText) view.findViewById(R.id.et_code);
        TextView btn_commit = (TextView) view.findViewById(R.id.btn_commit);
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        mTitleBarTitleTv.setText(StringUtils.showPhone(corporationPhone));
        mGetCodeTv.setOnClickListener(v -> {
            getTCode();
        });
        // An empty code keeps the dialog open; otherwise the dialog closes at once and the verify
        // callback reports the result.
        btn_commit.setOnClickListener(v -> {
            String code = etCode.getText().toString();
            if (StringUtils.isEmpty(code)) {
                showMsg("请输入验证码");
                return;
            }
            admissionVerify(code);
            dialog.dismiss();
        });
        btn_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        // Stopping the timer on dismissal keeps ticks from updating a view that is no longer
        // shown; a new send starts a fresh countdown at 60.
        dialog.setOnDismissListener(dialog1 -> {
            if (mBackTimerTask != null) {
                mBackTimerTask.cancel();
                mBackTimerTask = null;
            }
            if (mBackTimer != null) {
                mBackTimer.cancel();
                mBackTimer = null;
            }
        });
    }

    //获取验证码
    private void getTCode() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("phone", corporationPhone);
        params.put("type", 5);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())) {
                        showMsg("验证码已发送，请注意查收");
                        startTime();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/sms", params, cb);
    }

    private Timer mBackTimer;
    private MyBackTimerTask mBackTimerTask;
    /**
     * Seconds left before another code can be requested; it is reset to 60 by startTime.
     */
    private int mCheckCount = 60;

    /**
     * Runs on the Timer's background thread, so it only decrements the counter and posts to
     * mTimeHandler, which updates the view on the main thread.
     */
    class MyBackTimerTask extends TimerTask {
        public void run() {
            mCheckCount--;
            mTimeHandler.sendEmptyMessage(0);
        }
    }

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped and startTime
     * creates fresh ones next time.
     */
    private void resetVerifyTv() {
        if (mBackTimerTask != null) {
            mBackTimerTask.cancel();
            mBackTimerTask = null;
        }
        if (mBackTimer != null) {
            mBackTimer.cancel();
            mBackTimer = null;
        }
        mGetCodeTv.setText("获取验证码");
        mGetCodeTv.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
        mGetCodeTv.setEnabled(true);
    }

    /**
     * Disables the send link while counting, so a second send cannot start during a countdown.
     */
    private void startTime() {
        if (mBackTimer == null) {
            mBackTimer = new Timer();
        }
        if (mBackTimerTask == null) {
            mBackTimerTask = new MyBackTimerTask();
        }
        mCheckCount = 60;
        mGetCodeTv.setTextColor(getResources().getColor(R.color.color_main));
        mGetCodeTv.setEnabled(false);
        mGetCodeTv.setText("剩余" + mCheckCount + "s");
        // The first tick comes after one second, so the display goes from 60s to 59s and so on,
        // and the reset happens when the counter reaches 0, about 60 seconds later.
        mBackTimer.schedule(mBackTimerTask, 1000, 1000);//先等一秒再开始倒计时
    }

    /**
     * Created on the main thread during construction, so its callback runs there. Returning false
     * leaves the message to Handler's default handling, which does nothing.
     */
    Handler mTimeHandler = new Handler(msg -> {
        if (msg.what == 0) {// 计时更新
            // At 0 the timers are cancelled and the link is re-enabled; any other value only
            // refreshes the text.
            if (mCheckCount == 0) {// 结束
                resetVerifyTv();
            } else {// 显示倒计时
                mGetCodeTv.setText("剩余" + mCheckCount + "s");
            }
        }
        return false;
    });

    /**
     * Overwrites the picked file with a downscaled JPEG at quality 40. Any exception is ignored
     * and the same path is returned, so the flow continues with whatever file is on disk.
     */
    private String save(String path) {
        try {
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            if (bitmap != null) {
                try (FileOutputStream out = new FileOutputStream(new File(path))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
                }
            }
        } catch (Exception e) {
        }
        return path;
    }

    /**
     * Rebuilt on every resume by initGallery and passed to GalleryPick each time an image is
     * tapped.
     */
    public GalleryConfig galleryConfig;

    /**
     * 初始化图片选择
     */
    private void initGallery() {

        // Only onSuccess acts; the other callbacks are empty.
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                // Uses only the first picked photo, compresses it in place, and sends it to OCR
                // before any upload.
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


        // Single selection without cropping, with the camera option shown; captured files go under
        // the given cache path.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack)
                .crop(false)
                .isShowCamera(true)
                .filePath("/iyxcCache/image/")
                .build();

        // type must be set before the picker opens, because the later OCR and upload callbacks
        // read it to choose the slot.
        aq.id(R.id.img_front_finance).clicked(v -> {
            type = 1;
            setCamera();
        });

        aq.id(R.id.img_back_finance).clicked(v -> {
            type = 2;
            setCamera();
        });
    }

    private void setCamera() {
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(ParkEdit3Activity.this);
    }

    /**
     * Uploads the checked image (file type 4) and stores the first returned file as the attachment
     * for the slot chosen by type.
     */
    public void uploadImg(String filePath) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("file", new File(filePath));
        params.put("type", 4);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(json));
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        List<MyFileInfo> targetInfo = (List<MyFileInfo>) baseJSonResult.getData();

                        // Any type other than 1 fills the back slot. A missing record is created
                        // with its attachment type, and an existing one is updated in place.
                        if (type == 1) {
                            if (frontInfo == null) {
                                frontInfo = new ParkCertificationsInfo();
                                frontInfo.attachementType = 3;
                            }
                            // ossUrl is used to display the image, and attachementPath is the
                            // stored path sent with the application.
                            frontInfo.ossUrl = targetInfo.get(0).fileDownloadPath;
                            frontInfo.attachementPath = targetInfo.get(0).fileStoragePath;
                            ImageLoadHelper.getInstance().load(aq.id(R.id.img_front_finance).getImageView(), frontInfo.ossUrl);
                        } else {
                            if (backInfo == null) {
                                backInfo = new ParkCertificationsInfo();
                                backInfo.attachementType = 4;
                            }
                            backInfo.ossUrl = targetInfo.get(0).fileDownloadPath;
                            backInfo.attachementPath = targetInfo.get(0).fileStoragePath;
                            ImageLoadHelper.getInstance().load(aq.id(R.id.img_back_finance).getImageView(), backInfo.ossUrl);
                        }
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpFileRequest(aq, "https://api.example/pairing/common/file/upload", params, cb);
    }

    /**
     * Sends the file and type (1 portrait, 2 emblem) to the OCR service; only an imageStatus of
     * normal leads on to uploadImg.
     */
    public void imageOrc(String filePath) {
        showProgressDialog();

        Map<String, Object> params = new HashMap<>();
        params.put("file", new File(filePath));
        params.put("type", type);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(IdCardFrontInfo.class, StringUtils.toString(json));
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())) {
                        if (baseJSonResult.getSucceed()) {
                            IdCardFrontInfo targetInfo = (IdCardFrontInfo) baseJSonResult.getData();

                            if ("normal".equals(targetInfo.imageStatus)) {
                                // For the portrait side, the recognised name and ID number
                                // overwrite whatever is in those two fields.
                                if (type == 1) {
                                    aq.id(R.id.et_req_name).text(targetInfo.name);
                                    aq.id(R.id.et_req_code).text(targetInfo.idCardNum);
                                }
                                // Uploading only after OCR passes means a rejected image never
                                // replaces the stored attachment.
                                uploadImg(filePath);
                            } else {
                                showMsg(type == 1 ? "请上传正常的身份证人像面" : "请上传正常的身份证国徽面");
                            }
                        } else {
                            // Every failure except a missing response gives the same side-specific
                            // message, so the user is asked to retake the photo.
                            showMsg(type == 1 ? "请上传正常的身份证人像面" : "请上传正常的身份证国徽面");
                        }
                    } else {
                        showMsg(type == 1 ? "请上传正常的身份证人像面" : "请上传正常的身份证国徽面");
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpFileRequest(aq, "https://api.example/pairing/common/image/orc", params, cb);
    }
}
