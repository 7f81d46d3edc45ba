/*
 * Runs the third step of an enterprise entry application: it loads any saved business contact and
 * finance data, lets the user fill or correct it, and submits it. On start, getData fetches the
 * saved application and buildView copies it into the form. Tapping either finance ID image opens
 * the gallery; the picked photo is compressed in place, sent to imageOrc for recognition, then
 * uploaded with uploadImg, which fills frontInfo or backInfo. Submitting runs save, then
 * getCorporationPhone, then showTip, whose dialog requests an SMS code through getTCode with a
 * 60-second countdown and confirms through admissionVerify.
 */
package com.ralvador.app.pairing.old.activity;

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
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.ApplyVoThreeInfo;
import com.ralvador.app.pairing.old.bean.CorporationPhone;
import com.ralvador.app.pairing.old.bean.IdCardFrontInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.ParkCertificationsInfo;
import com.ralvador.app.pairing.old.bean.ParkEditThree;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.PictureUtil;
import com.ralvador.app.pairing.old.tools.ResUtils;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ParkEdit3Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null until the getData response arrives; onClick checks for this before reading the
     * form.
     */
    private ApplyVoThreeInfo info;
    /**
     * Front ID image attachment, with attachementType 3. It is set either from the saved
     * application in buildView or by a successful upload.
     */
    private ParkCertificationsInfo frontInfo;
    /**
     * Back ID image attachment, with attachementType 4. It is filled the same way as frontInfo.
     */
    private ParkCertificationsInfo backInfo;
    /**
     * Which side the next picked photo belongs to: 1 for front, 2 for back. An image click sets
     * it, and the imageOrc and uploadImg callbacks read it when their responses return.
     */
    private int type = 1;

    /**
     * Phone number that receives the SMS code. It is set by getCorporationPhone and used by
     * showTip, getTCode and admissionVerify.
     */
    private String corporationPhone;

    /**
     * Rebuilt on every onResume by initGallery; setCamera passes it to the picker.
     */
    public GalleryConfig galleryConfig;

    @Override
    public void init() {
        setContentView(R.layout.activity_park_in3);
        setTitleValue("入驻申请");
        // The request is asynchronous, so the form fills only when the response arrives.
        getData();
        aq.id(R.id.btn_prev).clicked(this);
        aq.id(R.id.btn_commit).clicked(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both the config and the two image click handlers are rebuilt each time the activity
        // resumes, including after returning from the picker.
        initGallery();
    }

    /**
     * Copies the saved application into the form. It is only called when the server returned an
     * existing application.
     */
    private void buildView() {
        aq.id(R.id.et_name_yw).text(info.businessName);
        aq.id(R.id.et_phone_yw).text(info.businessPhone);
        if (info.enterpriseEnterApplyAttachmentVos != null) {
            info.enterpriseEnterApplyAttachmentVos.forEach(item -> {
                // Only the first attachment of each type is taken, and only while that slot is
                // still empty, so an image already uploaded in this session is not replaced.
                if (item.attachementType == 3 && frontInfo == null) {
                    frontInfo = item;
                }
                if (item.attachementType == 4 && backInfo == null) {
                    backInfo = item;
                }
            });
        }
        // finance ID card photos are optional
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
        // Going back just finishes the activity; nothing typed here is kept.
        if (v.getId() == R.id.btn_prev) {
            //上一步
            finish();
        } else if (v.getId() == R.id.btn_commit) {
            //提交申请
            if (info == null) {
                showMsg(getString(R.string.msg_http));
                return;
            }
            // Each field is written into info before it is checked, so a failed check leaves
            // earlier fields updated but nothing sent.
            info.businessName = aq.id(R.id.et_name_yw).getText().toString();
            if (StringUtils.isEmpty(info.businessName)) {
                showMsg("业务联系人姓名不能为空");
                return;
            }
            info.businessPhone = aq.id(R.id.et_phone_yw).getText().toString();
            if (StringUtils.isEmpty(info.businessPhone)) {
                showMsg("业务联系人电话不能为空");
                return;
            }
            // The business contact name and phone are always required.
            if (StringUtils.isNotMobileNO(info.businessPhone)) {
                showMsg("请输入正确的业务联系人电话");
                return;
            }

            info.financeName = aq.id(R.id.et_req_name).getText().toString();
            info.financeIdNo = aq.id(R.id.et_req_code).getText().toString();
            info.financePhone = aq.id(R.id.et_req_phone).getText().toString();
            info.financeEmail = aq.id(R.id.et_req_email).getText().toString();
            // The finance section is all or nothing. If either ID image or any of name, ID number
            // or phone is present, then both images, name, a valid ID number and a valid mobile
            // number are all required. Email stays optional. For example, entering only a finance
            // name fails with the front image message.
            if (frontInfo != null || backInfo != null || StringUtils.isNotEmpty(info.financeName) || StringUtils.isNotEmpty(info.financeIdNo)
                    || StringUtils.isNotEmpty(info.financePhone)) {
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
                }
                if (StringUtils.isNotIdCard(info.financeIdNo)) {
                    showMsg("请输入正确的财务身份证号");
                    return;
                }

                if (StringUtils.isEmpty(info.financePhone)) {
                    showMsg("请输入财务电话");
                    return;
                }
                if (StringUtils.isNotMobileNO(info.financePhone)) {
                    showMsg("请输入正确的财务电话");
                    return;
                }
                // An empty email is normalized to "" so the request carries an empty string.
                if (StringUtils.isEmpty(info.financeEmail)) {
                    info.financeEmail = "";
                } else {
                    if (StringUtils.isNotEmail(info.financeEmail)) {
                        showMsg("请输入正确的财务邮箱");
                        return;
                    }
                }

            }
            save();
        }
    }

    /**
     * Sends the form and, on success, moves on to phone verification.
     */
    private void save() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        // A new application has no applyId yet, so 0 is sent in its place.
        params.put("applyId", info.applyId == null ? 0 : info.applyId);
        params.put("businessName", info.businessName);
        params.put("businessPhone", info.businessPhone);
        // Finance fields and attachments are sent only when a front image exists. The checks in
        // onClick ensure backInfo is also set in that case. The attachment list is replaced by
        // exactly front then back.
        if (frontInfo != null) {
            params.put("financeName", info.financeName);
            params.put("financeIdNo", info.financeIdNo);
            params.put("financePhone", info.financePhone);
            params.put("financeEmail", info.financeEmail);
            info.enterpriseEnterApplyAttachmentVos = new ArrayList<>();
            info.enterpriseEnterApplyAttachmentVos.add(frontInfo);
            info.enterpriseEnterApplyAttachmentVos.add(backInfo);
            params.put("enterpriseEnterApplyAttachmentVos", info.enterpriseEnterApplyAttachmentVos);
        }
        // The equity list is always sent empty from this step.
        params.put("enterpriseEquityVos", new ArrayList<>());
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult base = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (base == null) {
                        return;
                    }
                    // Both the result code and the succeed flag must pass before the flow
                    // continues to getCorporationPhone.
                    if (ResultCode.SUCCESS.equals(base.getResult()) && base.getSucceed()) {
                        getCorporationPhone();
                    } else {
                        showMsg(base.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.admission_three, params, cb);
    }

    /**
     * Loads the saved application for step 3, the "type" value 3.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("type", 3);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult base = ECJSon2BeanUtils.toJsonBaseJSonResult(ParkEditThree.class, StringUtils.toString(object));
                    if (base == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(base.getResult())) {
                        ParkEditThree data = (ParkEditThree) base.getData();
                        info = data.applyVo;
                        // A null applyVo means nothing was saved yet. A fresh empty object lets
                        // onClick proceed, and the form stays blank.
                        if (info == null) {
                            //未填写入驻申请信息，新建
                            info = new ApplyVoThreeInfo();
                        } else {
                            //已填写，显示信息
                            buildView();
                        }

                    } else {
                        showMsg(base.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.check_admission, params, cb);
    }

    /**
     * Fetches the phone number that will receive the verification code, then opens the code
     * dialog.
     */
    private void getCorporationPhone() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult base = ECJSon2BeanUtils.toJsonBaseJSonResult(CorporationPhone.class, StringUtils.toString(object));
                    if (base == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(base.getResult())) {
                        CorporationPhone data = (CorporationPhone) base.getData();
                        corporationPhone = data.corporationPhone;
                        showTip();
                    } else {
                        showMsg(base.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.admission_phone, params, cb);
    }

    /**
     * Sends the SMS code together with the stored phone number. On success it reports that the
     * application is awaiting review and opens NewMainActivity.
     */
    private void admissionVerify(String code) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("phone", corporationPhone);
        params.put("code", code);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult base = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (base == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(base.getResult())) {
                        showMsg("申请成功，请耐心等待审核");
                        IntentManager.getInstance().setIntentTo(mContext, NewMainActivity.class);
                    } else {
                        showMsg(base.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.admission_verify, params, cb);
    }

    /**
     * Shows the code entry dialog. It also sets mGetCodeTv, which the countdown methods use, so
     * startTime and resetVerifyTv depend on this dialog having been shown.
     */
    public void showTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_code_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The width is 70% of the window, using integer math. For example, a 1080 px window gives
        // 1080 * 7 / 10 = 756 px.
        layoutParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvPhone = (TextView) view.findViewById(R.id.tv_phone);
        mGetCodeTv = (TextView) view.findViewById(R.id.tv_code);
        EditText etCode = (EditText) view.findViewById(R.id.et_code);
        TextView btnCommit = (TextView) view.findViewById(R.id.btn_commit);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        // The number is displayed through StringUtils.showPhone rather than as raw text.
        tvPhone.setText(StringUtils.showPhone(corporationPhone));
        mGetCodeTv.setOnClickListener((v1) -> {
            getTCode();
        });
        btnCommit.setOnClickListener((v1) -> {
            String code = etCode.getText().toString();
            // An empty code is rejected and the dialog stays open. Otherwise the dialog closes
            // once the verify request is sent.
            if (StringUtils.isEmpty(code)) {
                showMsg("请输入验证码");
                return;
            }
            admissionVerify(code);
            dialog.dismiss();
        });
        btnCancel.setOnClickListener((v1) -> {
            dialog.dismiss();
        });
        // However the dialog closes, the countdown timer and task are cancelled and cleared. The
        // next startTime then creates new ones, since a cancelled Timer or TimerTask cannot be
        // scheduled again.
        dialog.setOnDismissListener((dl) -> {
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

    /**
     * Requests an SMS code for the stored phone number, with "type" 5. Only a successful response
     * starts the countdown.
     */
    private void getTCode() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("phone", corporationPhone);
        params.put("type", 5);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult base = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (base == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(base.getResult())) {
                        showMsg("验证码已发送，请注意查收");
                        startTime();
                    } else {
                        showMsg(base.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.sms, params, cb);
    }

    /**
     * Overwrites the picked file with a reduced JPEG at quality 40 and returns the same path. A
     * file that cannot be decoded is left as it is; any exception is swallowed, so the caller gets
     * the path back either way.
     */
    private String save(String path) {
        try {
            Bitmap smallBitmap = PictureUtil.getSmallBitmap(path);
            File file = new File(path);
            if (smallBitmap != null) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    smallBitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
                }
            }
        } catch (Exception e) {
        }
        return path;
    }

    /**
     * Sets up the picker so the first chosen photo is compressed in place and sent to recognition.
     * The side it belongs to comes from the type last set by an image click.
     */
    private void initGallery() {
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 4;
                // Only the first path of the returned list is used.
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
        // Cropping is off and the camera option is shown. Picked files are cached under the given
        // relative path.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack)
                .crop(false)
                .isShowCamera(true)
                .filePath("/iyxcCache/image/")
                .build();
        //正面
        aq.id(R.id.img_front_finance).clicked(view -> {
            type = 1;
            setCamera();
        });
        //反面
        aq.id(R.id.img_back_finance).clicked(view -> {
            type = 2;
            setCamera();
        });
    }

    /**
     * Opens the picker with the current config. The result comes back through the onSuccess
     * callback built in initGallery.
     */
    private void setCamera() {
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }

    /**
     * Uploads a photo that already passed recognition, with "type" 9. It stores the returned paths
     * in the attachment for the current side.
     */
    public void uploadImg(String path) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        File file = new File(path);
        params.put("file", file);
        params.put("type", 9);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult base = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(object));
                    if (base == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(base.getResult()) && base.getSucceed()) {
                        // Only the first returned file is used.
                        List<MyFileInfo> list = (List<MyFileInfo>) base.getData();
                        if (type == 1) {
                            //正面
                            if (frontInfo == null) {
                                frontInfo = new ParkCertificationsInfo();
                                frontInfo.attachementType = 3;
                            }
                            frontInfo.ossUrl = list.get(0).fileDownloadPath;
                            frontInfo.attachementPath = list.get(0).fileStoragePath;
                            // The image view then shows the uploaded file from its download URL.
                            ImageLoadHelper.getInstance().load(aq.id(R.id.img_front_finance).getImageView(), frontInfo.ossUrl);
                        } else {
                            //反面
                            if (backInfo == null) {
                                backInfo = new ParkCertificationsInfo();
                                backInfo.attachementType = 4;
                            }
                            backInfo.ossUrl = list.get(0).fileDownloadPath;
                            backInfo.attachementPath = list.get(0).fileStoragePath;
                            ImageLoadHelper.getInstance().load(aq.id(R.id.img_back_finance).getImageView(), backInfo.ossUrl);
                        }
                    } else {
                        showMsg(base.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.file_upload, params, cb);
    }

    /**
     * Sends the photo for ID card recognition, passing the side as type. Only an image reported as
     * "normal" goes on to uploadImg.
     */
    public void imageOrc(String path) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        File file = new File(path);
        params.put("file", file);
        params.put("type", type);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult base = ECJSon2BeanUtils.toJsonBaseJSonResult(IdCardFrontInfo.class, StringUtils.toString(object));
                    if (base == null) {
                        return;
                    }
                    // The same side-specific message is shown for a rejected image and for a
                    // failed response.
                    String msg = type != 1 ? "请上传正常的身份证国徽面" : "请上传正常的身份证人像面";
                    if (ResultCode.SUCCESS.equals(base.getResult()) && base.getSucceed()) {
                        IdCardFrontInfo info = (IdCardFrontInfo) base.getData();
                        if ("normal".equals(info.imageStatus)) {
                            // Only a front image carries the name and ID number, and these
                            // overwrite whatever the user had typed. Back images are uploaded
                            // without changing any field.
                            if (type == 1) {
                                aq.id(R.id.et_req_name).text(info.name);
                                aq.id(R.id.et_req_code).text(info.idCardNum);
                            }
                            uploadImg(path);
                        } else {
                            showMsg(msg);
                        }
                    } else {
                        showMsg(msg);
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.image_orc, params, cb);
    }

    /**
     * Countdown state for the "get code" text view. The timer thread decrements mCheckCount, and
     * the main thread reads it through mTimeHandler.
     */
    private TextView mGetCodeTv;
    private MyBackTimerTask mBackTimerTask;
    private Timer mBackTimer;
    private int mCheckCount = 60;

    /**
     * Ends the countdown and re-enables the text view. Both the task and the timer are cleared so
     * that startTime can build new ones.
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
     * Starts a 60-second countdown. The first tick comes after 1 s and then every 1 s. The text
     * shows 60s at once, then 59s after the first tick, and so on.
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
        // Disabling the text view stops another code request, and so another schedule call, while
        // the countdown is running.
        mGetCodeTv.setEnabled(false);
        mGetCodeTv.setText("剩余" + mCheckCount + "s");
        mBackTimer.schedule(mBackTimerTask, 1000, 1000);
    }

    /**
     * Applies timer ticks on the thread that created this handler, where the views can be updated.
     * When the count reaches 0, after 60 ticks, resetVerifyTv restores the text view.
     */
    Handler mTimeHandler = new Handler((msg) -> {
        switch (msg.what) {
            case 0:
                if (mCheckCount == 0) {
                    resetVerifyTv();
                } else {
                    mGetCodeTv.setText("剩余" + mCheckCount + "s");
                }
                break;
        }
        return false;
    });

    /**
     * Runs on the Timer's own thread. It only changes the count and posts message 0, leaving view
     * updates to mTimeHandler.
     */
    class MyBackTimerTask extends TimerTask {
        @Override
        public void run() {
            mCheckCount--;
            mTimeHandler.sendEmptyMessage(0);
        }
    }
}
