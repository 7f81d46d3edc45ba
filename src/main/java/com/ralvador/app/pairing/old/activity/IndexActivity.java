package com.ralvador.app.pairing.old.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.fragment.MainFragment;
import com.ralvador.app.pairing.old.adapter.MyFragmentPagerAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.MsgCenterInfo;
import com.ralvador.app.pairing.old.bean.MsgInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.event.LoginEvent;
import com.ralvador.app.pairing.old.fragment.FindRequireFragment;
import com.ralvador.app.pairing.old.fragment.FindServiceFragment;
import com.ralvador.app.pairing.old.fragment.IndexCboFragment;
import com.ralvador.app.pairing.old.fragment.NewsCenterFragment;
import com.ralvador.app.pairing.old.fragment.rebuild.MineFragment;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.model.VersionInfo;
import com.ralvador.app.pairing.old.tools.AndroidUtil;
import com.ralvador.app.pairing.old.tools.BadgeUtils;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.GlobalHandler;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.PermissionsManager;
import com.ralvador.app.pairing.old.tools.StorageHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.CustomViewPager;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.UserManager;
import com.garleria.base.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class IndexActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, GlobalHandler.HandleMsgListener {
    private static final String TAG = "IndexActivity";
    private RadioGroup mRadioGroup;
    private CustomViewPager mPager;
    private ArrayList<Fragment> fragmentList;
    private MainFragment indexFragment;
    private IndexCboFragment indexCboFragment;
    private FindServiceFragment findServiceFragment;
    private FindRequireFragment findRequireFragment;
    private NewsCenterFragment newsFragment;
    private MineFragment myFragment;
    private static boolean isExit = false;
    private Handler mHandler = new Handler(message -> {
        isExit = false;
        return false;
    });
    private PermissionsManager mPermissionsManager;
    private int permissionsCode = 0;


    @Override
    public void init() {
        EventBus.getDefault().register(this);
        Utils.init(this);
        GlobalHandler.sendShow(GlobalHandler.WHAT_REGISTER, 0, this);

        setContentView(R.layout.activity_index);
        setImgTransparent(this);
        mRadioGroup = findViewById(R.id.index_group);
        mRadioGroup.setOnCheckedChangeListener(this);
        if (MyApplication.getInstance().isEmpower < 1) {
            checkVersion();
        }
        buildData();
        aq.id(R.id.tv_main_bottom).clicked(view -> {

        });
    }

    private Dialog noticeDialog;
    private String downloadUrl;
    private File apk;
    private ProgressDialog pd;
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_FAIL = 2;
    public static final int STORAGE_FAIL = 3;

    private void buildData() {
        fragmentList = new ArrayList<Fragment>();
        indexFragment = new MainFragment();
        indexCboFragment = new IndexCboFragment();
        findServiceFragment = new FindServiceFragment();
        findRequireFragment = new FindRequireFragment();
        newsFragment = new NewsCenterFragment();
        myFragment = MineFragment.newInstance();
        fragmentList.add(indexFragment);
        fragmentList.add(indexCboFragment);
        fragmentList.add(findServiceFragment);
        fragmentList.add(findRequireFragment);
        fragmentList.add(newsFragment);
        fragmentList.add(myFragment);
        mPager = findViewById(R.id.viewpager);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        mPager.setAdapter(adapter);
        mPager.setPagingEnabled(false);
        initView();
        mPager.setOffscreenPageLimit(5);
    }

    private void buildView(int role) {
        if (role == 1) {
            mRadioGroup.setBackgroundResource(R.drawable.main_background);
            aq.id(R.id.tv_main_line).visibility(View.VISIBLE);
            aq.id(R.id.index_main).visibility(View.GONE);
            aq.id(R.id.index_fws).visibility(View.GONE);
            aq.id(R.id.index_release).visibility(View.GONE);
            aq.id(R.id.index_main_cbo).visibility(View.VISIBLE);
            aq.id(R.id.index_cps).visibility(View.VISIBLE);
        } else {
            mRadioGroup.setBackgroundResource(R.mipmap.footer);
            aq.id(R.id.tv_main_line).visibility(View.GONE);
            aq.id(R.id.index_main).visibility(View.VISIBLE);
            aq.id(R.id.index_fws).visibility(View.VISIBLE);
            aq.id(R.id.index_release).visibility(View.VISIBLE);
            aq.id(R.id.index_main_cbo).visibility(View.GONE);
            aq.id(R.id.index_cps).visibility(View.GONE);
            buildMah();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MyApplication.getInstance().isRefreshLogin) {
            MyApplication.getInstance().isRefreshLogin = false;
            initView();
        }
        reloadMessage();
    }

    private void reloadMessage() {
        if (!UserManager.get().isLogin()) return;
        RetrofitManager.getInstance().create(HttpService.class).notificationCenterList()
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<MsgCenterInfo>() {
                    @Override
                    public void onSuccess(Root<MsgCenterInfo> root) {
                        MsgCenterInfo msgCenterInfo = root.getData();
                        if (msgCenterInfo != null) {
                            List<MsgInfo> noticeMsgList = msgCenterInfo.noticeMsgList;
                            List<MsgInfo> letterMsgList = msgCenterInfo.letterMsgList;
                            int prvCount = 0;
                            for (MsgInfo msgInfo : noticeMsgList) {
                                if (msgInfo.readStatus == 0) {
                                    prvCount++;
                                }
                            }
                            for (MsgInfo msgInfo : letterMsgList) {
                                if (msgInfo.readStatus == 0) {
                                    prvCount++;
                                }
                            }
                            Log.e(TAG, "noReadCount:" + prvCount);
                            BadgeUtils.setBadgeCount(IndexActivity.this, prvCount);
                        }
                    }
                });
    }

    public void initView() {
        if (MyApplication.getInstance().getUserInfo() == null) {
            buildView(MyApplication.getInstance().getPlatformRole());
        } else {
            if (MyApplication.getInstance().getUserInfo().platformRole == null) {
                MyApplication.getInstance().getUserInfo().platformRole = 2;
            }
            buildView(MyApplication.getInstance().getUserInfo().platformRole);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出程序
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次就退出了哦", Toast.LENGTH_SHORT).show();
            // 利用handler延迟发送更改状态信息
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void checkPermissions() {
        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
                MyApplication.getInstance().isEmpower = 0;
                setInitFileData();
            }

            @Override
            public void noAuthorization(int requestCode, String[] permissions) {
                AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this);
                builder.setTitle("提示");
                builder.setMessage("缺少权限！应用部分功能将无法正常运行");
                builder.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionsCode = 1;
                        startAppSettings(IndexActivity.this);
                    }
                });
                builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyApplication.getInstance().isEmpower = 1;
                    }
                });
                android.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }

            @Override
            public void ignore() {
                setInitFileData();
            }
        };

        mPermissionsManager.checkPermissions(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});

    }

    private void setInitFileData() {
        MyApplication.getInstance().initFilePath();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(position);
        radioButton.setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(LoginEvent.LoginOut loginOut) {
        finish();
    }

    int groupId = 0;

    @Override
    public void onCheckedChanged(RadioGroup arg0, int arg1) {
        if (arg1 == R.id.index_main) {
            groupId = 0;
            mPager.setCurrentItem(0, false);
        } else if (arg1 == R.id.index_main_cbo) {
            groupId = 1;
            mPager.setCurrentItem(1, false);
        } else if (arg1 == R.id.index_fws) {
            groupId = 2;
            mPager.setCurrentItem(2, false);
        } else if (arg1 == R.id.index_cps) {
            groupId = 3;
            mPager.setCurrentItem(3, false);
        } else if (arg1 == R.id.index_release) {
            RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(groupId);
            radioButton.setChecked(true);
            if (MyApplication.getInstance().getUserInfo() == null) {
                showLoginTip(200);
            } else {
                if (MyApplication.getInstance().getUserInfo().draftStatus != null && MyApplication.getInstance().getUserInfo().draftStatus != 3) {
                    if (MyApplication.getInstance().isEmpower > 0) {
                        checkPermissions();
                    }
                    if (MyApplication.getInstance().isEmpower < 1) {
                        IntentManager.getInstance().setIntentTo(mContext, ReleaseRequireActivity.class);
                    }
                } else {
                    showTip();
                }

            }
        } else if (arg1 == R.id.index_news) {
            groupId = 5;
            mPager.setCurrentItem(4, false);
        } else if (arg1 == R.id.index_mine) {
            if (MyApplication.getInstance().getUserInfo() == null) {
                showLoginTip(100);
            } else {
                groupId = 6;
                mPager.setCurrentItem(5, false);
            }
            myFragment.onResume();
        }
    }

    public void showTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        tvMsg.setText("还未完善名片信息，是否立即完善");
        btnCommit.setText("立即完善");
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            if (MyApplication.getInstance().isEmpower > 0) {
                checkPermissions();
            }
            if (MyApplication.getInstance().isEmpower < 1) {
                BusinessDetailActivity.start(IndexActivity.this);
            }
        });
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    private void showNotice(String content) {
        if (noticeDialog != null) noticeDialog.dismiss();
        View view = LayoutInflater.from(this).inflate(R.layout.update_layout, null);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        tvMsg.setText(StringUtils.isEmpty(content) ? "" : Html.fromHtml(content));
        view.findViewById(R.id.btn_exit).setOnClickListener(v -> {
            finish();
        });
        view.findViewById(R.id.btn_commit).setOnClickListener(v -> {
            if (Environment.getExternalStorageState().equals
                    (Environment.MEDIA_MOUNTED)) {

                pd = new ProgressDialog(mContext);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setCancelable(false);// 必须一直下载完，不能取消
                pd.setCanceledOnTouchOutside(false);
                pd.setTitle("apk下载");
                pd.setMessage("准备下载...");
                pd.setMax(100);

                AndroidUtil.checkPermissions(this, new Runnable() {
                    @Override
                    public void run() {
                        pd.show();
                        new Thread(new DownApk()).start();
                    }
                });

            } else {
                Message message = handle.obtainMessage();


                message.what = STORAGE_FAIL;

                handle.sendMessage(message);
            }
        });
        noticeDialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        noticeDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = noticeDialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        noticeDialog.getWindow().setAttributes(params);
        noticeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void checkVersion() {
        Map<String, Object> params = new HashMap<>();
        params.put("versionNo",
                getVersionName(mContext));
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object,
                                 AjaxStatus status) {
                if (object != null) {
                    BaseJSonResult bjr = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            VersionInfo.class, StringUtils.toString(object));
                    if (bjr == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(bjr.getResult())) {
                        if (bjr.getSucceed()) {
                            VersionInfo version = (VersionInfo) bjr.getData();
                            if (version != null && version.isUpdate == 1) {
                                downloadUrl = version.downloadPath;
                                showNotice(version.versionDescribe);
                            } else {
                                //已经是最新版
                                MyApplication.getInstance().summaryVersion = "已是最新版";
                            }
                        }
                    }
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.upgrade, params, ajaxCallback);

    }

    private void installProcess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
                builder.setTitle("提示");
                builder.setMessage("安装应用需要打开未知来源权限，请去设置中开启权限");
                builder.setPositiveButton("设置权限", (dialog, which) -> {
                    startInstallPermissionSettingActivity();
                });
                builder.setNegativeButton("退出应用", (dialog, which) -> {
                    finish();
                });
                android.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                installApk();
            }
        } else {
            installApk();
        }
    }

    /**
     * 【8.0安装应用需要打开未知来源权限】
     */
    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK || (requestCode == 101 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().canRequestPackageInstalls())) {
            switch (requestCode) {
                case 100:
                    initView();
                    groupId = 6;
                    mPager.setCurrentItem(5, false);
                    RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(groupId);
                    radioButton.setChecked(true);
                    break;
                case 101:
                    installApk();
                    break;
                case 200:
                    initView();
                    break;
                case 300:
                    String searchKey = "";
                    if (data != null) {
                        searchKey = data.getStringExtra("string");
                        radioButton = (RadioButton) mRadioGroup.getChildAt(2);
                        radioButton.setChecked(true);
                        FindServiceFragment findServiceFragment = (FindServiceFragment) fragmentList.get(2);
                        findServiceFragment.setSearchKey(searchKey);
                    }
                    break;
                case 400:
                    searchKey = "";
                    if (data != null) {
                        searchKey = data.getStringExtra("string");
                        radioButton = (RadioButton) mRadioGroup.getChildAt(3);
                        radioButton.setChecked(true);
                        FindRequireFragment findServiceFragment = (FindRequireFragment) fragmentList.get(3);
                        findServiceFragment.setSearchKey(searchKey);
                    }
                    break;
            }
        }
    }

    private void buildMah() {
        if (MyApplication.getInstance().getUserInfo() != null) {
            int userType = MyApplication.getInstance().getUserInfo().userType;
        }
    }


    class DownApk implements Runnable {
        @Override
        public void run() {
            StorageHelper sh = StorageHelper.getInstance();
            String subPath = sh.sCurDirApk;

            String apkFileName = AndroidUtil.getApkName("sx.apk");

            File path = new File(subPath, apkFileName);
            File file = AndroidUtil.DownApk(downloadUrl,
                    path.getPath(), handle);
            Message message = handle.obtainMessage();
            if (file != null) {
                message.obj = file;
                message.what = DOWNLOAD_SUCCESS;
            } else
                message.what = DOWNLOAD_FAIL;

            handle.sendMessage(message);
        }
    }

    public void refreshFragment(int index) {
        initView();
        if (index <= 1) {
            ((IndexCboFragment) fragmentList.get(1)).onRefresh();
            ((IndexCboFragment) fragmentList.get(1)).getMainData();
        }
    }

    public void showLoginTip(int requestCode) {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        tvMsg.setText("该功能仅登录用户可使用");
        btnCommit.setText("前往登录");
        btnCancel.setText("继续浏览");
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", requestCode);
        });
        btnCancel.setOnClickListener(v -> {
            RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(groupId);
            radioButton.setChecked(true);
            dialog.dismiss();
        });
    }

    public void showLoginTip() {
        IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", 200);
    }

    @SuppressLint("HandlerLeak")
    private Handler handle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_SUCCESS:// 下载成功
                    pd.dismiss();
                    apk = (File) msg.obj;
                    installProcess();
                    break;
                case DOWNLOAD_FAIL:// 下载失败
                    showMsg("下载失败");
                    pd.dismiss();
                    break;
                case STORAGE_FAIL:// 存储异常
                    showMsg("SD卡读取失败");
                    // the progress dialog is only created when storage is mounted
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;
                case 100:
                    int down = msg.arg1;
                    int total = msg.arg2;
                    pd.setProgress((int) ((double) down / total * 100.0));

                    pd.setMessage("下载中，请稍候...");
                    break;
                default:
                    break;
            }
        }
    };

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = FileProvider.getUriForFile(mContext.getApplicationContext(), "com.ralvador.app.pairing.fileProvider", apk);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
