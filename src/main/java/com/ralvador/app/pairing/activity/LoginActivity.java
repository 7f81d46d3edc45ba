/*
 * Drives the sign-in screen. After checking the account and password fields, it fetches an
 * encryption key and encrypts both values, then fetches a slider captcha. Only after the server
 * accepts the slider position does it send the login request and then load the sub-user details
 * that decide where to go next. Each step is an asynchronous request whose callback starts the
 * next one, and the steps share state through fields (encrypted credentials, key info, captcha
 * info, image scale), so they must run in that order. Separately, init may ask the server about a
 * newer version and offer a download that runs on a background thread, reports through a handler
 * and ends at the system installer.
 */
package com.ralvador.app.pairing.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.CodeInfo;
import com.ralvador.app.pairing.bean.PassWordKeyInfo;
import com.ralvador.app.pairing.bean.UserInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.model.VersionInfo;
import com.ralvador.app.pairing.tools.AndroidUtil;
import com.ralvador.app.pairing.tools.AppManager;
import com.ralvador.app.pairing.tools.BitmapUtil;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.ResUtils;
import com.ralvador.app.pairing.tools.StorageHelper;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.tools.encrypt.AesUtil;
import com.ralvador.app.pairing.view.captcha.TextSeekbar;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * STORAGE_FAIL, DOWNLOAD_SUCCESS and DOWNLOAD_FAIL are message codes for handle; progress
     * messages use the literal 100, so any new code must avoid that value too.
     */
    public static final int STORAGE_FAIL = 3;
    public static final int DOWNLOAD_SUCCESS = 1; // 下载成功
    public static final int DOWNLOAD_FAIL = 2; // 下载失败
    String TAG = "LoginActivity";
    /**
     * Static, so it is shared by every instance of this activity; the first back press sets it and
     * mHandler clears it two seconds later.
     */
    private static boolean isExit = false;
    /**
     * Set by the checkVersion callback before the notice dialog appears, and read later by DownApk
     * on its background thread.
     */
    private String downloadUrl;
    private ProgressDialog pd; // 进度条对话框
    /**
     * Filled from the DOWNLOAD_SUCCESS message; installApk reads it both directly and after
     * returning from the permission settings screen.
     */
    private File apk;
    private Dialog noticeDialog;
    /**
     * Captcha data from getTCode: showLoginTip needs its images and y, and captchaCheck and login
     * both send its token; it is replaced each time a new captcha is fetched.
     */
    private CodeInfo codeInfo;

    /**
     * isDown and isResponse together decide whether a drag on the slider is accepted; see the seek
     * bar listener in showLoginTip.
     */
    private boolean isResponse = false;
    private boolean isDown = false;
    /**
     * Horizontal offset of the slice in displayed pixels, last set while dragging; captchaCheck
     * converts it back to image pixels.
     */
    private int x = 0;

    /**
     * Encrypted forms built in getPwdKey and sent by login; the plain values are never kept in
     * fields.
     */
    private String phoneAes;
    private String pwdAes;

    /**
     * Its value is the AES key used for both encryptions, and its key field is sent with the login
     * request alongside the ciphertexts.
     */
    private PassWordKeyInfo passWordKeyInfo;

    /**
     * Sets the layout and app flags, routes every button to onClick, wires the password visibility
     * toggle, and runs the version check only when isEmpower is below 1.
     */
    @Override
    public void init() {

        setContentView(R.layout.activity_login);
        setImgTransparent(this);

        MyApplication.getInstance().isRefreshLogin = true;
        MyApplication.getInstance().isMessage = true;

        aq.id(R.id.btn_login).clicked(this);
        aq.id(R.id.btn_login1).clicked(this);
        aq.id(R.id.btn_login2).clicked(this);
        aq.id(R.id.btn_login3).clicked(this);
        aq.id(R.id.la_login_dlms).clicked(this);
        aq.id(R.id.la_login_zsms).clicked(this);
        aq.id(R.id.btn_register).clicked(this);
        aq.id(R.id.btn_set_psd).clicked(this);

        // The eye checkbox switches the password field between visible and masked input; both
        // variants are OR-ed with TYPE_CLASS_TEXT because a variation flag alone carries no input
        // class.
        aq.id(R.id.iv_login_eye).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            EditText pwd = aq.id(R.id.et_psd).getEditText();

            if (isChecked) {
                // 显示密码
                pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);
            } else {
                // “不选中”时候 显示为 不可见的明码输入状态
                pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);
            }
            // After the input type changes, the cursor is put back at the end of the existing text
            // so typing continues from there.
            pwd.setSelection(pwd.length());
        });

        // For example, isEmpower 0 runs checkVersion, while 1 or more skips the update check
        // entirely.
        if (MyApplication.getInstance().isEmpower < 1)
            checkVersion();
    }

    /**
     * Dispatches by view id; only btn_login starts network work, and the other branches fill
     * fields or navigate.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            hideKeyboard(v);
            String phone = aq.id(R.id.et_phone).getText().toString();
            String pwd = aq.id(R.id.et_psd).getText().toString();
            // Both fields must be non-empty; either one empty shows a prompt and stops before any
            // request is made.
            if (StringUtils.isEmpty(phone)) {
                showMsg("请输入您的账号");
                return;
            }

            if (StringUtils.isEmpty(pwd)) {
                showMsg("请输入密码");
                return;
            }
            // Starts the request chain; phone and pwd travel inside getPwdKey's callback closure
            // rather than in fields.
            getPwdKey(phone, pwd);

        } else if (v.getId() == R.id.btn_login1) {
            // These three buttons only fill the account field with fixed numbers; the password is
            // still typed and login still runs the full chain.
            aq.id(R.id.et_phone).text("13800000001");
        } else if (v.getId() == R.id.btn_login3) {
            aq.id(R.id.et_phone).text("13800000002");
        } else if (v.getId() == R.id.btn_login2) {
            aq.id(R.id.et_phone).text("13800000003");
        } else if (v.getId() == R.id.la_login_dlms) { // 登陆模式切换
            // Both mode buttons store platformRole 1 or 2 on the application object and open
            // IndexActivity, closing this screen without logging in.
            MyApplication.getInstance().platformRole = 1;
            IntentManager.getInstance().setIntentTo(mContext,
                    IndexActivity.class);
            finish();
        } else if (v.getId() == R.id.la_login_zsms) { // 登陆模式切换
            MyApplication.getInstance().platformRole = 2;
            IntentManager.getInstance().setIntentTo(mContext,
                    IndexActivity.class);
            finish();

        } else if (v.getId() == R.id.btn_register) { // 注册
            IntentManager.getInstance().setIntentTo(mContext,
                    RegisterActivity.class);

        } else if (v.getId() == R.id.btn_set_psd) { // 忘记密码
            IntentManager.getInstance().setIntentTo(mContext,
                    ForgetActivity.class);
        }
    }

    /**
     * First step of the chain, sent with empty params. On success it encrypts both inputs and
     * moves to getTCode. A failed result shows the server's info, and a null response shows the
     * generic network message. A null parse result ends silently with the progress dialog already
     * dismissed.
     */
    private void getPwdKey(String phone, String pwd) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jb, AjaxStatus status) {
                dismissProgressDialog();
                if (jb != null) {
                    BaseJSonResult resultBean = ECJSon2BeanUtils
                            .toJsonBaseJSonResult(PassWordKeyInfo.class,
                                    StringUtils.toString(jb));
                    if (resultBean == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(resultBean.getResult())) {
                        passWordKeyInfo = (PassWordKeyInfo) resultBean.getData();
                        // Both values are encrypted with the same key value, and this must finish
                        // before getTCode because login later reads these fields.
                        phoneAes  = AesUtil.encryptStrWithAes(phone, passWordKeyInfo.value);
                        pwdAes  = AesUtil.encryptStrWithAes(pwd, passWordKeyInfo.value);
                        getTCode();
                    } else {
                        showMsg(resultBean.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/user/pwdkey", params,
                callback);
    }

    /**
     * Fetches a new captcha. getPwdKey calls it, and so does captchaCheck after a rejected slide,
     * so every attempt gets fresh images and a fresh token; on success it opens the captcha
     * dialog.
     */
    private void getTCode() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jb, AjaxStatus status) {
                dismissProgressDialog();
                if (jb != null) {
                    BaseJSonResult resultBean = ECJSon2BeanUtils
                            .toJsonBaseJSonResult(CodeInfo.class,
                                    StringUtils.toString(jb));
                    if (resultBean == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(resultBean.getResult())) {
                        codeInfo = (CodeInfo) resultBean.getData();
                        showLoginTip();
                    } else {
                        showMsg(resultBean.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/captcha/register", params,
                callback);
    }

    Dialog tipDialog;

    /**
     * Builds the captcha dialog at 70% of the window width. The background is scaled to that
     * width, and the slice is scaled by the same factor and placed at the captcha's y. The slider
     * moves the slice, and releasing it triggers the check.
     */
    public void showLoginTip() {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.popup_code, null);
        tipDialog = DialogUIUtils.showCustomAlert(this, contentView,
                Gravity.CENTER).show();
        WindowManager.LayoutParams lp = tipDialog.getWindow()
                .getAttributes();
        // Integer arithmetic gives 70% of the width, for example 1080 * 7 / 10 = 756; resizeBitmap
        // uses the same formula, so the background exactly fills the dialog width.
        lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(lp);
        tipDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        ImageView img_bg = (ImageView) contentView.findViewById(R.id.img_bg);
        ImageView ic_img_close = (ImageView) contentView
                .findViewById(R.id.ic_img_close);

        // The close icon only dismisses the dialog; the next login press starts again from
        // getPwdKey.
        ic_img_close.setOnClickListener(v -> tipDialog.dismiss());

        // Kept in fields because the seek bar listener measures both views on every change.
        img_slice = (ImageView) contentView.findViewById(R.id.img_slice);
        la_captcha = (RelativeLayout) contentView.findViewById(R.id.la_captcha);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoded at full size with no subsampling, so bitmap widths match the pixel coordinates
        // the scale math relies on.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;

        Bitmap bg = BitmapUtil.stringToBitmap(codeInfo.bgImg, options);
        Bitmap slice = BitmapUtil.stringToBitmap(codeInfo.sliceImg, options);

        // imgScale is displayed width over original width, for example 756 / 300 = 2.52.
        imgScale = resizeBitmap(img_bg, bg);
        buildBitmap(img_slice, slice, imgScale);
        // The captcha's y is in original pixels and is multiplied into display pixels, so y 40
        // becomes 100.8 at scale 2.52.
        img_slice.setY(codeInfo.y * imgScale);

        seekbar = (TextSeekbar) contentView.findViewById(R.id.seekbar);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isDown) {
                    isDown = false;
                    isResponse = progress <= 20;
                }

                if (isResponse) {
                    // Progress is treated as a percentage of the free track width: container 700,
                    // slice 100 and progress 50 give 0.5 * 600 = 300 px.
                    x = (int) ((float) progress / 100.0f * (float) (la_captcha.getWidth() - img_slice.getWidth()));
                    img_slice.setX(x);
                } else {
                    seekBar.setProgress(0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isDown = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isResponse) {
                    captchaCheck();
                }
            }
        });
    }

    /**
     * Scales the whole bitmap by the given factor on both axes with filtering; unlike
     * resizeBitmap, it takes the scale as input so the slice matches the background exactly.
     */
    private void buildBitmap(ImageView view, Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        matrix.postScale(scale, scale);
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        view.setImageBitmap(resizeBmp);
    }

    float imgScale;
    RelativeLayout la_captcha;
    ImageView img_slice;

    private TextSeekbar seekbar;

    // 缩放
    private float resizeBitmap(ImageView view, Bitmap bitmap) {
        Matrix matrix = new Matrix();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int imgWidth = DensityUtil.getWindowWidth(this) * 7 / 10;
        float scale = (float) imgWidth / (float) width;

        //按照比例进行图片缩放
        matrix.postScale(scale, scale);
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        view.setImageBitmap(resizeBmp);
        return scale;
    }


    /**
     * Converts the displayed offset back to original pixels and sends it with the captcha token.
     * Success closes the dialog and calls login, while rejection resets the slider, closes the
     * dialog and fetches a new captcha. A null response only shows a message and leaves the dialog
     * open.
     */
    private void captchaCheck() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("token", codeInfo.token);

        // 按背景图比例换算，X 四舍五入取整
        params.put("sliceX", (int) ((x / imgScale) + 0.5f));

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jb, AjaxStatus status) {
                dismissProgressDialog();
                if (jb != null) {
                    BaseJSonResult resultBean = ECJSon2BeanUtils
                            .toJsonBaseJSonResult(Void.class,
                                    StringUtils.toString(jb));
                    if (resultBean == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(resultBean.getResult())) {
                        tipDialog.dismiss();
                        login();
                    } else {
                        showMsg(resultBean.getInfo());
                        seekbar.setProgress(0);
                        tipDialog.dismiss();
                        getTCode();
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/captcha/check", params,
                callback);
    }

    /**
     * Needs passWordKeyInfo and codeInfo from the earlier steps; it sends the ciphertexts, the key
     * field and the captcha token, and proceeds only when the result is SUCCESS and the succeed
     * flag is also true.
     */
    private void login() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phoneAes); // 用户名登陆
        params.put("passwd", pwdAes);
        params.put("key", passWordKeyInfo.key);
        params.put("token", codeInfo.token);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jb, AjaxStatus status) {
                dismissProgressDialog();
                if (jb != null) {
                    BaseJSonResult resultBean = ECJSon2BeanUtils
                            .toJsonBaseJSonResult(UserInfo.class,
                                    StringUtils.toString(jb));
                    if (resultBean == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(resultBean.getResult()) && resultBean.getSucceed()) {
                        UserInfo userInfo = (UserInfo) resultBean.getData();
                        // The refresh token is saved to shared preferences, and the user object is
                        // placed on the application before subUserInformation, which then edits
                        // that same object in place.
                        ResUtils.simpleSetSP(getApplicationContext(), "refreshToken", userInfo.refreshToken);
                        MyApplication.getInstance().userInfo = userInfo;
                        subUserInformation();

                    } else {
                        showMsg(resultBean.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/user/login", params,
                callback);
    }

    /**
     * Copies six fields from the response onto the existing application user instead of replacing
     * it, so fields set at login, such as userCode, stay intact; it must therefore run after
     * login.
     */
    private void subUserInformation() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jb, AjaxStatus status) {
                dismissProgressDialog();
                if (jb != null) {
                    BaseJSonResult resultBean = ECJSon2BeanUtils
                            .toJsonBaseJSonResult(UserInfo.class,
                                    StringUtils.toString(jb));
                    if (resultBean == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(resultBean.getResult())) {
                        UserInfo userInfo = (UserInfo) resultBean.getData();

                        MyApplication.getInstance().userInfo.platformRole = userInfo.platformRole;// 更新角色
                        MyApplication.getInstance().userInfo.userType = userInfo.userType;// 用户类型

                        MyApplication.getInstance().userInfo.phone = userInfo
                                .phone; // 手机号码
                        MyApplication.getInstance().userInfo.headImage = userInfo
                                .headImage; // 用户头像
                        MyApplication.getInstance().userInfo.draftStatus = userInfo
                                .draftStatus; // 草稿箱状态
                        MyApplication.getInstance().userInfo.subUserType = userInfo
                                .subUserType; // 子用户类型

                        // A null userType opens RegisterChangeActivity and leaves this screen
                        // open; every other case closes it.
                        if (userInfo.userType == null) { // 尚未选择身份
                            IntentManager.getInstance().setIntentTo(mContext,
                                    RegisterChangeActivity.class);
                        } else {
                            // An extra named "string" means this screen was opened for a result,
                            // so it reports RESULT_OK to the caller instead of opening
                            // IndexActivity.
                            String flag = (String) getIntentFrom("string");
                            if (flag != null) {
                                setResult(RESULT_OK);
                            } else {
                                IntentManager.getInstance().setIntentTo(mContext,
                                        IndexActivity.class);
                            }

                            finish();
                        }
                        /** 友盟推送 */
                        PushAgent.getInstance(mContext).addAlias(
                                userInfo.platformRole
                                        + "_"
                                        + MyApplication.getInstance().userInfo.userCode,
                                "user", (isSuccess, message) -> {
                                    // Callback of the push alias registration, which runs in both
                                    // branches above; the alias is the response platformRole, an
                                    // underscore and the stored userCode, and a failure is logged
                                    // and shown.
                                    Log.i("umadd", message);
                                    if (!isSuccess) {
                                        showMsg(message);
                                    }
                                });
                    } else {
                        showMsg(resultBean.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/user/subUser-information",
                params, callback);
    }

    /**
     * Back is intercepted only while no user is stored, and returning false after exit() stops the
     * default back handling; once logged in, back behaves normally.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && MyApplication.getInstance().userInfo == null) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first press sets isExit, shows a toast and schedules a message in 2000 ms; a second
     * press before that message arrives finishes the screen.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次就退出了哦",
                    Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }

    /**
     * Any message clears isExit, closing the two-second window; it is bound to the looper of the
     * thread that builds the activity.
     */
    private Handler mHandler = new Handler(message -> {
        isExit = false;
        return false;
    });

    /**
     * Builds a two-button dialog at 70% width: the commit button finishes every activity through
     * AppManager, and the cancel button only dismisses the dialog.
     */
    public void showTip() {
        View tipView = LayoutInflater.from(this).inflate(R.layout.tip_layout,
                null);
        Dialog customAlert = DialogUIUtils.showCustomAlert(this, tipView,
                Gravity.CENTER).show();
        WindowManager.LayoutParams lp = customAlert.getWindow().getAttributes();
        lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        customAlert.getWindow().setAttributes(lp);
        customAlert.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        TextView tv_msg = (TextView) tipView.findViewById(R.id.tv_msg);
        TextView btn_commit = (TextView) tipView.findViewById(R.id.btn_commit);
        TextView btn_cancel = (TextView) tipView.findViewById(R.id.btn_cancel);

        tv_msg.setText("您还没有选择身份");
        btn_commit.setText("退出应用");
        btn_cancel.setText("选择身份");
        btn_commit.setOnClickListener(v -> {
            customAlert.dismiss();
            AppManager.getInstance().finishAllActivity();

        });
        btn_cancel.setOnClickListener(v -> customAlert.dismiss());
    }

    // 检测版本
    public void checkVersion() {
        // Sends the current version name with no progress dialog; the callback opens the notice
        // only for SUCCESS, the succeed flag and isUpdate equal to 1, and ignores every other
        // outcome silently.
        Map<String, Object> params = new HashMap<>();
        params.put("versionNo", getVersionName(mContext));
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jb, AjaxStatus status) {
                if (jb != null) {
                    BaseJSonResult resultBean = ECJSon2BeanUtils
                            .toJsonBaseJSonResult(VersionInfo.class,
                                    StringUtils.toString(jb));
                    if (resultBean == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(resultBean.getResult()) && resultBean.getSucceed()) {
                        VersionInfo versionInfo = (VersionInfo) resultBean
                                .getData();
                        if (versionInfo != null) {
                            if (versionInfo.isUpdate == 1) {
                                // Must be set before the notice shows, because the download thread
                                // started from its commit button reads this field.
                                downloadUrl = versionInfo.downloadPath;
                                showNotice(versionInfo.versionDescribe);
                            }
                        }
                    }
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/upgrade",
                params, callback);
    }

    /**
     * Dismisses any earlier notice so repeated checks don't stack dialogs; exit finishes the
     * screen, commit starts the download, and touching outside does not close it.
     */
    private void showNotice(String versionDescribe) {
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
        View tipView = LayoutInflater.from(this).inflate(
                R.layout.update_layout, null);
        final TextView tv_msg = (TextView) tipView.findViewById(R.id.tv_msg);
        tv_msg.setText(StringUtils.isEmpty(versionDescribe) ? "" : Html
                .fromHtml(versionDescribe));
        tipView.findViewById(R.id.btn_exit).setOnClickListener(view -> finish());

        tipView.findViewById(R.id.btn_commit).setOnClickListener(view -> {
            // External storage must be mounted; if it isn't, STORAGE_FAIL goes through the same
            // handler as the download results.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // A maximum of 100 matches the percentage computed in the handler, and the dialog
                // can't be cancelled or touched away mid-download.
                pd = new ProgressDialog(mContext);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.setTitle("apk下载");
                pd.setMessage("准备下载...");
                pd.setMax(100);
                pd.show();
                // 进行下载
                new Thread(new DownApk()).start();
            } else {// 储存卡读取失败
                Message msg = handle.obtainMessage();
                msg.what = STORAGE_FAIL;
                handle.sendMessage(msg);
            }
        });

        noticeDialog = DialogUIUtils.showCustomAlert(this, tipView,
                Gravity.CENTER).show();
        noticeDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = noticeDialog.getWindow()
                .getAttributes();
        lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        noticeDialog.getWindow().setAttributes(lp);
        noticeDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
    }

    /**
     * 线性程下载该版本最新的apk安装文件
     *
     */
    class DownApk implements Runnable {
        @Override
        public void run() {
            String sDirectoryPath = StorageHelper.getInstance().sCurDirApk;
            String apkFileName = AndroidUtil.getApkName("sx.apk");
            File file = new File(sDirectoryPath, apkFileName);
            File apkFile = AndroidUtil.DownApk(downloadUrl, file.getPath(),
                    handle);
            Message msg = handle.obtainMessage();
            if (apkFile != null) {
                msg.obj = apkFile;
                msg.what = DOWNLOAD_SUCCESS;
            } else {
                msg.what = DOWNLOAD_FAIL;
            }
            handle.sendMessage(msg);
        }
    }

    /**
     * Update的Handle
     */
    private Handler handle = new Handler() {
        // Runs on the looper handle was created with. Every case except STORAGE_FAIL expects pd to
        // have been created by the commit button.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case STORAGE_FAIL:
                    showMsg("SD卡读取失败");
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;
                case DOWNLOAD_SUCCESS:
                    pd.dismiss();
                    apk = (File) msg.obj;
                    installProcess();
                    break;
                case DOWNLOAD_FAIL:
                    showMsg("下载失败");
                    pd.dismiss();
                    break;
                case 100:
                    // Computed in double so the integer division doesn't drop to 0: arg1 512 of
                    // arg2 2048 gives 0.25, so the bar shows 25.
                    pd.setProgress((int) (((double) msg.arg1 / msg.arg2) * 100));
                    pd.setMessage("下载中，请稍候...");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * From Android 8.0, installing needs permission to install unknown packages; without it, a
     * dialog offers the settings screen (request 101) or finishing, and below 8.0 the install
     * starts directly.
     */
    private void installProcess() {
        // 先判断手机是否有安装未知来源应用的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                installApk();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提示");
                builder.setMessage("安装应用需要打开未知来源权限，请去设置中开启权限");
                builder.setPositiveButton("设置权限", (dialogInterface, i) -> startInstallPermissionSettingActivity());
                builder.setNegativeButton("退出应用", (dialogInterface, i) -> finish());
                builder.create().show();
            }
        } else {
            installApk();
        }
    }

    private void startInstallPermissionSettingActivity() {
        // Opens the unknown-sources settings page for this package, and the result returns to
        // onActivityResult with request code 101.
        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
        Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageURI);
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 101) {
                    installApk();
                }
                break;
            default:
                if (requestCode == 101 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().canRequestPackageInstalls()) {
                    installApk();
                }
                break;
        }
    }

    /**
     * Before Android 7.0 it passes a plain file URI. From 7.0 it passes a FileProvider content URI
     * under this app's authority, plus a read grant so the installer can open it. NEW_TASK is
     * added and this screen finishes after handing off.
     */
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // android 7.0以前
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        } else {
            Uri apkUri = FileProvider.getUriForFile(mContext.getApplicationContext(), "com.ralvador.app.pairing.fileProvider", apk);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

}
