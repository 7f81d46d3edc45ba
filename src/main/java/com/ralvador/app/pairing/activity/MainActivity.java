/*
 * Launch screen that decides where the user goes next. On first run it opens the guide. Otherwise
 * it checks storage permissions; granted, ignored or declined, it reaches intoIndex and records
 * isEmpower as 0 or 1. intoIndex opens login when no refresh token is stored; otherwise autoLogin
 * trades the token for a new UserInfo, stores it and the rotated token, then subUserInformation
 * copies role fields into it and routes to RegisterChangeActivity or IndexActivity. The screen
 * finishes itself after each route so that back does not return here.
 */
package com.ralvador.app.pairing.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.UserInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.AppManager;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.PermissionsManager;
import com.ralvador.app.pairing.tools.ResUtils;
import com.ralvador.app.pairing.tools.StringUtils;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 程序启动Activity，用于初始化数据等处理
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MainActivity extends BaseActivity {


    // Kept as a field so onRequestPermissionsResult can pass the system's answer back to the same
    // manager that asked.
    private PermissionsManager mPermissionsManager;
    // Set to 1 when the user is sent to system settings; onResume clears it and checks permissions
    // again on return.
    private int check=0;

    @Override
    public void init() {
        setImgTransparent(this);
        setContentView(R.layout.activity_main);
        buildLayoutParams();
        // The default true sends a device with no stored value to the guide; nothing in this class
        // clears the flag.
        boolean isFirst = (boolean) ResUtils.simpleGetSP( getApplicationContext(),"isFirst",true);
        // The recommend preference defaults to true and is copied onto the application object for
        // other screens to read.
        MyApplication.getInstance().isRecommend=(Boolean) ResUtils.simpleGetSP( getApplicationContext(),"isRecommend",true);
        if (isFirst) {
            IntentManager.getInstance().setIntentTo( mContext, GuideActivity.class);
            finish();
        } else {
            checkPermissions();
        }
    }

    private void autoLogin(String refreshToken) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", refreshToken);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();
                if (jsonObject != null) {
                    BaseJSonResult<UserInfo> jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(UserInfo.class, StringUtils.toString(jsonObject));
                    // A body that cannot be parsed is treated as a failed login.
                    if (jsonResult == null) {
                        IntentManager.getInstance().setIntentTo( mContext, LoginActivity.class);
                        finish();
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        UserInfo userInfo = jsonResult.getData();
                        // The server returns a new refresh token, which replaces the stored one so
                        // the next launch logs in with it.
                        ResUtils.simpleSetSP(getApplicationContext(), "refreshToken", userInfo.refreshToken);
                        MyApplication.getInstance().userInfo=userInfo;
                        // The second request runs only after the user object is set, because its
                        // callback writes into that object.
                        subUserInformation();
                    } else {
                        IntentManager.getInstance().setIntentTo( mContext, LoginActivity.class);
                        finish();
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                    IntentManager.getInstance().setIntentTo( mContext, LoginActivity.class);
                    finish();
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.service.example/pairing/user/token/refresh", params, cb);
    }

    /**
     * 获取服务端存的用户信息
     */
    private void subUserInformation() {
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject obj, AjaxStatus status) {
                if (obj != null) {
                    BaseJSonResult<UserInfo> jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(UserInfo.class, StringUtils.toString(obj));
                    if (jsonResult == null) {
                        IntentManager.getInstance().setIntentTo( mContext, IndexActivity.class);
                        finish();
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        UserInfo userInfo = jsonResult.getData();
                        // Copies six fields onto the existing user object instead of replacing it,
                        // so login-only values such as userCode and the token stay.
                        MyApplication.getInstance().userInfo.platformRole = userInfo.platformRole;
                        MyApplication.getInstance().userInfo.userType = userInfo.userType;
                        MyApplication.getInstance().userInfo.phone = userInfo.phone;
                        MyApplication.getInstance().userInfo.headImage = userInfo.headImage;
                        MyApplication.getInstance().userInfo.draftStatus = userInfo.draftStatus;
                        MyApplication.getInstance().userInfo.subUserType = userInfo.subUserType;
                        // A null userType routes to registration and returns before the
                        // IndexActivity jump at the end.
                        if (userInfo.userType == null) {
                            IntentManager.getInstance().setIntentTo(mContext, RegisterChangeActivity.class);
                            finish();
                            return;
                        } else {
                            // The push alias is platformRole, an underscore and userCode, e.g.
                            // role 2 and code "A1" give "2_A1". Its result arrives asynchronously
                            // and does not hold up navigation.
                            PushAgent.getInstance(mContext).addAlias(userInfo.platformRole + "_" + MyApplication.getInstance().userInfo.userCode, "user", (success, message) -> {
                                Log.i("umadd", message);
                                if (!success) {
                                    showMsg(message);
                                }
                            });
                        }
                    } else {
                        IntentManager.getInstance().setIntentTo( mContext, RegisterChangeActivity.class);
                        finish();
                        return;
                    }
                } else {
                    // A network failure still continues to IndexActivity, using the user data from
                    // the login step.
                    showMsg(getString(R.string.msg_http));
                }
                IntentManager.getInstance().setIntentTo( mContext, IndexActivity.class);
                finish();
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.service.example/pairing/user/subUser-information", params, cb);
    }


    // isEmpower 0 marks that permissions were granted or the check was skipped; declining sets 1
    // instead.
    private void setInitFileData() {
        MyApplication.getInstance().isEmpower = 0;
        intoIndex();
    }


    private void intoIndex() {
        // An empty default makes a missing token count as not logged in.
        String refreshToken = (String) ResUtils.simpleGetSP( getApplicationContext(), "refreshToken", "");
        if (StringUtils.isEmpty(refreshToken)) {
            IntentManager.getInstance().setIntentTo( mContext, LoginActivity.class);
            finish();
        } else {
            autoLogin(refreshToken);
        }
    }

    // Width is 70 percent of the window, e.g. 756 px on a 1080 px screen. One button checks
    // permissions again; the other closes every activity tracked by AppManager.
    public void showTip() {
        View view = LayoutInflater.from( this).inflate(R.layout.tip_layout, null);
        Dialog customAlert = DialogUIUtils.showCustomAlert( this, view, Gravity.CENTER).show();
        android.view.WindowManager.LayoutParams params = customAlert.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth( this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        customAlert.getWindow().setAttributes(params);
        customAlert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        TextView btnCommit = (TextView) view.findViewById(R.id.btn_commit);
        btnCommit.setText("返回查看");
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        btnCancel.setText("退出应用");
        tvMsg.setText("您需要同意必要权限才能继续使用识现");
        btnCommit.setOnClickListener(view1 -> {
            customAlert.dismiss();
            checkPermissions();
        });
        btnCancel.setOnClickListener(view1 -> {
            customAlert.dismiss();
            AppManager.getInstance().finishAllActivity();
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks only after a visit to settings, so ordinary resumes do not ask again.
        if (check > 0) {
            check = 0;
            checkPermissions();
        }
    }

    /****
     * 存储权限检查
     */
    private void checkPermissions() {
        (mPermissionsManager = new PermissionsManager( this) {
            // Both the granted callback and the ignore callback continue through setInitFileData.
            @Override
            public void authorized(int requestCode) {
                setInitFileData();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lackPermissions) {
                AlertDialog.Builder build = new AlertDialog.Builder( MainActivity.this);
                build.setTitle("提示");
                build.setMessage("缺少权限！应用部分功能将无法正常运行");
                build.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before leaving for settings so that onResume knows to
                        // check again.
                        check = 1;
                        startAppSettings( MainActivity.this);
                    }
                });
                build.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining still continues to login or the index, with isEmpower recorded
                        // as 1.
                        MyApplication.getInstance().isEmpower = 1;
                        intoIndex();
                    }
                });
                // The dialog cannot be dismissed, so the user must pick one of the two buttons.
                build.setCancelable( false);
                build.create().show();
            }

            @Override
            public void ignore() {
                setInitFileData();
            }


        }).checkPermissions(100, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the request code passed to checkPermissions below; results for other codes are
        // not forwarded.
        if (requestCode == 100) {
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }

}
