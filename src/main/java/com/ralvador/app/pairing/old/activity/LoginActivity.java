/*
 * Drives sign-in for an existing account. Once both fields are filled, it fetches a key,
 * AES-encrypts the phone and password with it, fetches a slide captcha, verifies the user's slider
 * offset, logs in, and loads sub-user details before routing to the main screen or to
 * registration. Each step is an asynchronous HTTP request whose callback starts the next, so
 * passWordKeyInfo, codeInfo, phoneAes and pwdAes must be set by earlier callbacks before login()
 * reads them. A guest popup lets the user pick a role and skip sign-in. On start it may check for
 * an update, download the APK on a worker thread, report through a Handler, then launch the system
 * installer.
 */
package com.ralvador.app.pairing.old.activity;

import android.annotation.SuppressLint;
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
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.manager.IMManger;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.newest.widget.dialog.CodeVerifyDialog;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.CodeInfo;
import com.ralvador.app.pairing.old.bean.PassWordKeyInfo;
import com.ralvador.app.pairing.old.bean.UserInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.event.LoginEvent;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.model.VersionInfo;
import com.ralvador.app.pairing.old.tools.AndroidUtil;
import com.ralvador.app.pairing.old.tools.AppManager;
import com.ralvador.app.pairing.old.tools.BitmapUtil;
import com.ralvador.app.pairing.old.tools.Callback;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StorageHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.tools.encrypt.AesUtil;
import com.ralvador.app.pairing.old.view.captcha.TextSeekbar;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons; the fields hold state passed between chained
 * request callbacks, the captcha dialog and the update flow.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Captcha data from the last successful captcha request; its token goes to both captchaCheck
     * and login, so login must always follow a captcha fetch.
     */
    private CodeInfo codeInfo;
    /**
     * Key response from getPwdKey: value is used as the AES key for the credentials, and key is
     * sent with the login request.
     */
    private PassWordKeyInfo passWordKeyInfo;
    ImageView img_slice;
    RelativeLayout la_captcha;
    /**
     * Ratio between 70% of the window width and the captcha background's pixel width, reused for
     * the slice bitmap and its y offset.
     */
    float imgScale;
    Dialog tipDialog;
    String TAG = "MyApplication";
    /**
     * Encrypted credentials, written in getPwdKey's callback and read later by login().
     */
    private String phoneAes, pwdAes;
    private PopupWindow popup;
    private TextSeekbar seekbar;

    @Override
    public void init() {
        setStatusBarColor(R.color.white, 2);
        setContentView(R.layout.activity_login);
        MyApplication.getInstance().isRefreshLogin = true;
        MyApplication.getInstance().isMessage = true;
        aq.id(R.id.btn_ok).text("登录").clicked(this);
        aq.id(R.id.btn_register).clicked(this);
        aq.id(R.id.btn_set_psd).clicked(this);
        aq.id(R.id.tv_yk).clicked(this);
        // The eye checkbox switches the password field between visible and masked text; the cursor
        // is then put back at the end so typing continues where it left off.
        aq.id(R.id.iv_login_eye).getCheckBox().setOnCheckedChangeListener((compoundButton, b) -> {
            EditText editText = aq.id(R.id.et_psd).getEditText();
            if (b) {
                editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
            }
            editText.setSelection(editText.length());//光标位置设置到最后
        });
        // The update check only runs when isEmpower is below 1, e.g. 0; any higher value skips it.
        if (MyApplication.getInstance().isEmpower < 1) {
            checkVersion();
        }
        // Posts a logout event each time this screen initialises, so subscribers elsewhere can
        // drop logged-in state.
        EventBus.getDefault().post(new LoginEvent.LoginOut());
    }

    @Override
    public void onClick(View v) {
        // Checks the account first, then the password, and reports only the first empty one; the
        // request chain starts only when both are non-empty.
        if (R.id.btn_ok == v.getId()) {
            hideKeyboard(v);
            String phone = aq.id(R.id.et_phone).getText().toString();
            String psd = aq.id(R.id.et_psd).getText().toString();
            if (StringUtils.isEmpty(phone)) {
                showMsg("请输入您的账号");
            } else if (StringUtils.isEmpty(psd)) {
                showMsg("请输入密码");
            } else {
                getPwdKey(phone, psd);
            }
        } else if (R.id.btn_register == v.getId()) {
            IntentManager.getInstance().setIntentTo(mContext, RegisterChangeNewActivity.class);
        } else if (R.id.btn_set_psd == v.getId()) {
            IntentManager.getInstance().setIntentTo(mContext, ForgetActivity.class);
        } else if (R.id.tv_yk == v.getId()) {
            buildPopup();
        }
    }

    /**
     * Message codes handled by handle; it also treats what == 100 as a progress report with
     * current and total sizes in arg1 and arg2.
     */
    public static final int DOWNLOAD_SUCCESS = 1, DOWNLOAD_FAIL = 2, STORAGE_FAIL = 3;
    private ProgressDialog pd;
    private File apk;

    /**
     * Guest entry: each of the two choices stores platform role 1 or 2, opens the main screen and
     * finishes this activity. The click lambdas read popup when clicked, after it has been
     * assigned below, and any dismissal restores full window alpha.
     */
    private void buildPopup() {
        View conentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout4, null);
        conentView.findViewById(R.id.la_cbo).setOnClickListener(v -> {
            popup.dismiss();
            MyApplication.getInstance().setPlatformRole(1);
            IntentManager.getInstance().setIntentTo(mContext, NewMainActivity.class);
            this.finish();
        });
        conentView.findViewById(R.id.la_mah).setOnClickListener(v -> {
            popup.dismiss();
            MyApplication.getInstance().setPlatformRole(2);
            IntentManager.getInstance().setIntentTo(mContext, NewMainActivity.class);
            this.finish();
        });
        conentView.findViewById(R.id.btn_close).setOnClickListener(v -> popup.dismiss());
        popup = buildWrapPopup(conentView);
        popup.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * First step of sign-in. The key request carries no parameters; on success both credentials
     * are encrypted with passWordKeyInfo.value and the captcha step starts. A null body shows the
     * network message, while a body that will not parse returns silently after the progress dialog
     * is already dismissed.
     */
    private void getPwdKey(String phone, String password) {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(PassWordKeyInfo.class, StringUtils.toString(object));
                    if (null == baseJSonResult) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())) {
                        passWordKeyInfo = (PassWordKeyInfo) baseJSonResult.getData();
                        // Both values use the same key, so the server can decrypt them with the
                        // single key id sent at login.
                        phoneAes = AesUtil.encryptStrWithAes(phone, passWordKeyInfo.value);
                        pwdAes = AesUtil.encryptStrWithAes(password, passWordKeyInfo.value);
                        getTCode();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.user_pwdkey, params, cb);
    }

    /**
     * Fetches a slide captcha into codeInfo and shows CodeVerifyDialog; the Integer the dialog
     * hands back is passed to captchaCheck as the slider x offset. It also runs again after a
     * failed check, so each retry gets a fresh token.
     */
    private void getTCode() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(CodeInfo.class, StringUtils.toString(object));
                    if (null == baseJSonResult) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())) {
                        codeInfo = (CodeInfo) baseJSonResult.getData();
                        CodeVerifyDialog verifyDialog = new CodeVerifyDialog(mContext, codeInfo);
                        verifyDialog.setCallback(new Callback<Integer>() {
                            @Override
                            public void callback(Integer o) {
                                captchaCheck(o);
                            }
                        });
                        verifyDialog.show();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.captcha_register, params, cb);
    }

    /**
     * Builds a slide-captcha dialog in place at 70% of the window width from codeInfo's two image
     * strings. The background is scaled to that width and the same ratio is applied to the slice
     * and its y, so they stay aligned. For example, a 1080 px window gives 756 px, and a 300
     * px-wide background gives a ratio of 2.52.
     */
    public void showLoginTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_code, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Kept in a field so the dialog can be reached after this method returns.
        tipDialog = dialog;
        ImageView img_bg = view.findViewById(R.id.img_bg);
        view.findViewById(R.id.ic_img_close).setOnClickListener(v -> dialog.dismiss());
        img_slice = view.findViewById(R.id.img_slice);
        la_captcha = view.findViewById(R.id.la_captcha);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        Bitmap bitmap = BitmapUtil.stringToBitmap(codeInfo.bgImg, options);
        Bitmap slice = BitmapUtil.stringToBitmap(codeInfo.sliceImg, options);
        imgScale = resizeBitmap(img_bg, bitmap);
        buildBitmap(img_slice, slice, imgScale);
        // codeInfo.y is in source-image pixels, so it is multiplied by the same scale as the
        // background.
        img_slice.setY(codeInfo.y * imgScale);

        seekbar = view.findViewById(R.id.seekbar);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A drag is honoured only if its first progress report after touch-down is at most
                // 20. Otherwise every change snaps the bar back to 0 until the next touch starts a
                // new check.
                if (isDown) {
                    isDown = false;
                    isResponse = progress <= 20;
                }
                if (isResponse) {
                    // Progress is treated as a percentage of the free track. For example, progress
                    // 50 with a 600 px container and a 100 px slice gives 0.5 × 500 = 250, and
                    // progress 100 puts the slice's right edge on the container's right edge.
                    x = (int) (progress / 100f * (la_captcha.getWidth() - img_slice.getWidth()));
                    img_slice.setX(x);
                } else {
                    seekBar.setProgress(0); //未从起点开始拖动时，进度条回到0
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Marks a fresh touch so the next progress report decides whether this drag is
                // accepted.
                isDown = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Scales the bitmap uniformly by scale with filtering and shows the new copy; the source
     * bitmap is passed in unchanged.
     */
    private void buildBitmap(ImageView imageView, Bitmap bitmap, float scale) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        imageView.setImageBitmap(newBitmap);
    }

    /**
     * Scales the bitmap to 70% of the window width, keeping its aspect ratio, and returns the
     * ratio so callers can scale companion images and offsets the same way.
     */
    private float resizeBitmap(ImageView imageView, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = DensityUtil.getWindowWidth(this) * 7 / 10;
        float ratio = newWidth * 1f / width;

        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);

        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        imageView.setImageBitmap(newBitmap);
        return ratio;
    }

    /**
     * Seek bar state: isResponse says whether the current drag moves the slice, isDown flags a
     * touch whose first report is not yet checked, and x is the slice's last position in pixels.
     */
    private boolean isResponse = false;
    private boolean isDown = false;
    private int x = 0;

    /**
     * Sends the captcha token with the user's offset. Success continues to login(); any other
     * result shows the server message and requests a new captcha, because the old token is not
     * reused.
     */
    private void captchaCheck(int sliceX) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("token", codeInfo.token);
        params.put("sliceX", sliceX);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (null == baseJSonResult) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())) {
                        login();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                        getTCode();
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.captcha_check, params, cb);
    }


    /**
     * Sends the encrypted credentials, the key id and the captcha token. Success needs both the
     * result code and the succeed flag. The refresh token is saved to shared preferences, and the
     * user object is stored in the application before subUserInformation writes into that same
     * object.
     */
    private void login() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phoneAes);
        params.put("passwd", pwdAes);
        params.put("key", passWordKeyInfo.key);
        params.put("token", codeInfo.token);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(UserInfo.class, StringUtils.toString(object));
                    if (null == baseJSonResult) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        UserInfo userInfo = (UserInfo) baseJSonResult.getData();
                        ResUtils.simpleSetSP(getApplicationContext(), "refreshToken", userInfo.refreshToken);
                        MyApplication.getInstance().setUserInfo(userInfo);
                        Log.i(TAG, "UserInfo: userCode=" + userInfo.userCode);

                        subUserInformation();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.user_login, params, cb);
    }

    /**
     * Loads the user's role and profile. The fields are copied onto the already stored user
     * instead of replacing it, so values set at login such as userCode stay in place.
     */
    private void subUserInformation() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(UserInfo.class, StringUtils.toString(object));
                    if (null == baseJSonResult) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())) {
                        UserInfo userInfo = (UserInfo) baseJSonResult.getData();
                        MyApplication.getInstance().setPlatformRole(userInfo.platformRole);
                        MyApplication.getInstance().getUserInfo().platformRole = userInfo.platformRole;
                        MyApplication.getInstance().getUserInfo().userType = userInfo.userType;
                        MyApplication.getInstance().getUserInfo().phone = userInfo.phone;
                        MyApplication.getInstance().getUserInfo().headImage = userInfo.headImage;
                        MyApplication.getInstance().getUserInfo().draftStatus = userInfo.draftStatus;
                        MyApplication.getInstance().getUserInfo().subUserType = userInfo.subUserType;

                        // A null userType sends the user to registration without finishing this
                        // screen, so back returns here; otherwise the main screen opens and this
                        // activity finishes.
                        if (userInfo.userType == null) {
                            IntentManager.getInstance().setIntentTo(mContext, RegisterChangeActivity.class);
                        } else {
                            IntentManager.getInstance().setIntentTo(mContext, NewMainActivity.class);
                            finish();
                        }
                        Log.e(TAG, "userCode:" + MyApplication.getInstance().getUserInfo().userCode);
                        // The push alias joins role and user code with an underscore, e.g. role 2
                        // and code ABC give "2_ABC"; a failure shows the returned message.
                        PushAgent.getInstance(mContext).addAlias(userInfo.platformRole + "_" + MyApplication.getInstance().getUserInfo().userCode, "user", (isSuccess, message) -> {
                            Log.e(TAG, "umadd22:" + message);
                            if (!isSuccess) {
                                showMsg(message);
                            }
                        });
                        IMManger.getInstance().reLogin(LoginActivity.this);
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.subUser_information, params, cb);
    }

    /**
     * Static, so it is shared by every instance of this activity; set by the first back press and
     * cleared by mHandler 2000 ms later.
     */
    private static boolean isExit = false;

    /**
     * Intercepts back only while no user is stored. It returns false without calling super for
     * that key, so the default back handling is not started from here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && null == MyApplication.getInstance().getUserInfo()) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(msg -> {
        isExit = false;
        return false;
    });

    /**
     * Two back presses within 2 s leave the app. The first shows a toast and schedules the reset,
     * and the second, if it comes before the reset, goes to the home screen.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次就退出了哦", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            backToHome();
        }
    }

    /**
     * Starts the launcher's home screen as a new task, which puts this app in the background
     * without finishing the activity.
     */
    private void backToHome() {
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(launcherIntent);
    }

    /**
     * Shows a prompt that no identity has been chosen: the commit button closes every activity
     * through AppManager, and cancel only dismisses the dialog.
     */
    public void showTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        tvMsg.setText("您还没有选择身份");
        btnCommit.setText("退出应用");
        btnCancel.setText("选择身份");
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            AppManager.getInstance().finishAllActivity();
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Only one update notice is kept; showNotice dismisses the previous one before building
     * another.
     */
    private Dialog noticeDialog;

    /**
     * Sends the current version name. Only when the result is success, the succeed flag is set and
     * isUpdate == 1 does it store the download path and show the notice. Every failure is silent,
     * and no progress dialog is shown for this request.
     */
    public void checkVersion() {
        Map<String, Object> params = new HashMap<>();
        params.put("versionNo", getVersionName(mContext));
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (null != object) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(VersionInfo.class, StringUtils.toString(object));
                    if (null == baseJSonResult) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        VersionInfo versionInfo = (VersionInfo) baseJSonResult.getData();
                        if (null != versionInfo && versionInfo.isUpdate == 1) {
                            downloadUrl = versionInfo.downloadPath;
                            showNotice(versionInfo.versionDescribe);
                        }
                    }
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.upgrade, params, cb);
    }

    /**
     * The notice text is rendered as HTML, and an empty one gives blank text. Exit finishes the
     * activity. Commit, with external storage mounted, builds a non-cancelable 0–100 progress
     * dialog, then shows it and starts the download thread once checkPermissions runs the
     * Runnable.
     */
    private void showNotice(String notice) {
        if (null != noticeDialog) {
            noticeDialog.dismiss();
            noticeDialog = null;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.update_layout, null);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        tvMsg.setText(StringUtils.isEmpty(notice) ? "" : Html.fromHtml(notice));
        view.findViewById(R.id.btn_exit).setOnClickListener(v -> finish());
        view.findViewById(R.id.btn_commit).setOnClickListener(v -> {
            // Without mounted external storage, the failure goes through handle like download
            // results, before pd has been created.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                pd = new ProgressDialog(mContext); //进度条，在下载的时候实时更新进度
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.setTitle("apk下载");
                pd.setMessage("准备下载...");
                pd.setMax(100);
                AndroidUtil.checkPermissions(this, new Runnable() {
                    @Override
                    public void run() {
                        pd.show();
                        Thread downLoadThread = new Thread(new DownApk());
                        downLoadThread.start();
                    }
                });
            } else {
                Message message = handle.obtainMessage();
                message.what = STORAGE_FAIL;
                handle.sendMessage(message);
            }
        });
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        noticeDialog = dialog;
    }

    /**
     * Worker-thread body. It builds the target path in StorageHelper's APK directory, lets
     * AndroidUtil.DownApk fetch downloadUrl and report through handle, then posts DOWNLOAD_SUCCESS
     * with the file in obj, or DOWNLOAD_FAIL when the result is null. It only posts messages and
     * never touches views.
     */
    class DownApk implements Runnable {
        @Override
        public void run() {
            String sCurDirApk = StorageHelper.getInstance().sCurDirApk;
            String name = AndroidUtil.getApkName("sx.apk");
            File file = new File(sCurDirApk, name);
            File apkFile = AndroidUtil.DownApk(downloadUrl, file.getPath(), handle); //第一个参数为下载地址url，第二个参数为apk的本地存放的地址，第三个参数为handler

            Message message = handle.obtainMessage();
            if (apkFile != null) {
                message.obj = apkFile;
                message.what = DOWNLOAD_SUCCESS;
            } else {
                message.what = DOWNLOAD_FAIL;
            }
            handle.sendMessage(message);
        }
    }

    //处理下载进度与结果，下载成功后安装apk
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Handler is created while the activity is constructed, so it runs on the main
            // thread, where dialogs and views may be used.
            switch (msg.what) {
                case DOWNLOAD_SUCCESS:
                    // pd is set here, since success can only follow a download started after pd
                    // was built.
                    pd.dismiss();
                    apk = (File) msg.obj;
                    installProcess();
                    break;
                case DOWNLOAD_FAIL:
                    showMsg("下载失败");
                    pd.dismiss();

                    break;
                case STORAGE_FAIL:
                    showMsg("SD卡读取失败");
                    // pd may still be null in this case, because storage failure is reported
                    // before any progress dialog exists.
                    if (pd != null) pd.dismiss();
                    break;

                case 100:
                    // Doubles avoid integer division, which would give 0 until completion; e.g.
                    // arg1 2,500,000 of arg2 10,000,000 sets progress 25.
                    double currentSize = msg.arg1;
                    double totalSize = msg.arg2;

                    pd.setProgress((int) (currentSize / totalSize * 100));
                    pd.setMessage("下载中，请稍候...");
                    break;
            }
        }
    };

    /**
     * 打开安装包
     */
    private void installProcess() {
        // From Android 8.0 installing needs the unknown-sources grant. Without it, a dialog offers
        // the settings screen, whose result returns through onActivityResult with request 101, or
        // finishes the activity. Earlier versions install directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (b) {
                installApk();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提示");
                builder.setMessage("安装应用需要打开未知来源权限，请去设置中开启权限");
                builder.setPositiveButton("设置权限", (dialog, which) -> startInstallPermissionSettingActivity());
                builder.setNegativeButton("退出应用", (dialog, which) -> finish());
                builder.create().show();
            }
        } else {
            installApk();
        }
    }

    /**
     * Opens the per-app unknown-sources settings page; request code 101 is the one
     * onActivityResult matches to retry the install.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        //注意这个是8.0新API
        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Proceeds if the result is OK or, on 8.0+, if the grant is now present, checking the
        // permission directly rather than relying only on the result code; then it acts only for
        // request 101.
        if (resultCode == RESULT_OK || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().canRequestPackageInstalls())) {
            if (requestCode == 101) {
                installApk();
            }
        }
    }

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Before Android 7.0 a plain file URI is used. From 7.0 a content URI from FileProvider is
        // needed; its authority must match the manifest provider, and the read grant lets the
        // installer open the file.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(apk),
                    "application/vnd.android.package-archive");
        } else {
            Uri apkUri = FileProvider.getUriForFile(mContext.getApplicationContext(), "com.ralvador.app.pairing.fileProvider", apk);//与清单文件里的provider保持一致
            //Granting Temporary Permissions to a URI
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

        }
        // 安装应用
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starts the installer as a new task and finishes this screen.
        startActivity(intent);
        finish();
    }

    /**
     * Set by checkVersion's callback and read later on the download thread.
     */
    private String downloadUrl;
}
