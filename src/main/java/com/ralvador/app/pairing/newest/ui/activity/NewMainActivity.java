package com.ralvador.app.pairing.newest.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;

import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.entity.PlatformNoticeEntity;
import com.ralvador.app.pairing.newest.event.LoginOutEvent;
import com.ralvador.app.pairing.newest.event.ModeSwitchEvent;
import com.ralvador.app.pairing.newest.event.SearchEvent;
import com.ralvador.app.pairing.newest.ui.fragment.ChatFragment;
import com.ralvador.app.pairing.newest.ui.fragment.MainFragment;
import com.ralvador.app.pairing.newest.ui.fragment.RequireRoomFragment;
import com.ralvador.app.pairing.newest.widget.dialog.PlatformAnnouncementDialog;
import com.ralvador.app.pairing.old.activity.LoginActivity;
import com.ralvador.app.pairing.old.activity.MainActivity;
import com.ralvador.app.pairing.old.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.old.activity.ServerDetailActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.MsgCenterInfo;
import com.ralvador.app.pairing.old.bean.MsgInfo;
import com.ralvador.app.pairing.old.bean.ShopInfo;
import com.ralvador.app.pairing.old.fragment.NewsCenterFragment;
import com.ralvador.app.pairing.old.fragment.rebuild.MineFragment;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.model.VersionInfo;
import com.ralvador.app.pairing.old.tools.AOSUtils;
import com.ralvador.app.pairing.old.tools.AndroidUtil;
import com.ralvador.app.pairing.old.tools.BadgeUtils;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.ServiceUtils;
import com.ralvador.app.pairing.old.tools.StorageHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.FloatView;
import com.ralvador.app.pairing.old.view.activity.utils.AppUtils;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.SPUtils;
import com.garleria.base.utils.ToastUtils;
import com.garleria.library.SwitcherHelper;
import com.garleria.library.ViewSwitcher;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.timcommon.BaseIMManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewMainActivity extends BaseActivity {
    private static final String TAG = "NewMainActivity";
    private FloatView floatView;

    @Override
    public int getResId() {
        return R.layout.activity_new_main;
    }

    @BindView(R.id.index_find)
    RadioButton indexFind;
    @BindView(R.id.index_group)
    RadioGroup indexGroup;
    @BindView(R.id.view_switcher)
    ViewSwitcher viewSwitcher;
    private SwitcherHelper switcherHelper;
    private MainFragment indexFragment;
    private int lastCheckId;
    @BindView(R.id.tv_count)
    TextView tv_count;

    private Disposable unReadDisposable;

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void initViews() {
        hideActionBar();

        indexFragment = MainFragment.newInstance();
        NewsCenterFragment newsFragment = new NewsCenterFragment();
        MineFragment mineFragment = MineFragment.newInstance();
        ChatFragment chatFragment = ChatFragment.newInstance();

        switcherHelper = viewSwitcher.getSwitcherHelper();
        switcherHelper.addView(indexFragment, getSupportFragmentManager());
        switcherHelper.addView(RequireRoomFragment.newInstance(), getSupportFragmentManager());
        switcherHelper.addView(newsFragment, getSupportFragmentManager());
        switcherHelper.addView(chatFragment, getSupportFragmentManager());
        switcherHelper.addView(mineFragment, getSupportFragmentManager());
        lastCheckId = R.id.index_main;
        indexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                floatView.setVisibility(View.GONE);
                switch (checkedId) {
                    case R.id.index_find: // 找服务商 / 找产品
                        switcherHelper.showAt(1);
                        break;
                    case R.id.index_main: // 首页
                        switcherHelper.showAt(0);
                        floatView.setVisibility(View.VISIBLE);
                        break;
                    case R.id.index_mine: // 我的
                        if (showLogin()) {
                            return;
                        }
                        switcherHelper.showAt(4);
                        floatView.setVisibility(View.VISIBLE);
                        break;
                    case R.id.index_msg: // 消息
                        if (showLogin()) {
                            return;
                        }
                        switcherHelper.showAt(3);
                        break;
                    case R.id.index_news: // 新闻中心
                        switcherHelper.showAt(2);
                        break;
                }
                lastCheckId = checkedId;
            }
        });
        modeSwitchEvent(null);


        floatView = (FloatView) findViewById(R.id.fv_service);
        floatView.setOnClickViewListener(new FloatView.OnClickViewListener() {
            @Override
            public void onClickViewListener() {
                boolean isNoPermission =
                        ContextCompat.checkSelfPermission(NewMainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
                isNoPermission = isNoPermission
                        || (ContextCompat.checkSelfPermission(NewMainActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED);
                isNoPermission = isNoPermission
                        || (ContextCompat.checkSelfPermission(NewMainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
                if (isNoPermission) {
                    DisplayUtil.showCommonDialog(NewMainActivity.this, "麦克风：在聊天中语音会使用到麦克风\n相机/媒体:在聊天中发送图片或者文件时用到", new CallBack<Dialog>() {
                        @Override
                        public void onCallBack(Dialog data) {
                            goToService();
                        }
                    });
                } else {

                    goToService();
                }


            }
        });

        BaseIMManager.getInstance().register("KEY_CLICK_RIGHT_ICON", new com.tencent.qcloud.tuikit.timcommon.CallBack() {
            @Override
            public void callback(Object o) {
                ChatFeedbackActivity.start(NewMainActivity.this, (String) o);
            }
        });

        BaseIMManager.getInstance().register("KEY_SYSTEM_MESSAGE", new com.tencent.qcloud.tuikit.timcommon.CallBack() {
            @Override
            public void callback(Object o) {
                SystemMessageActivity.start(NewMainActivity.this);
            }
        });

        BaseIMManager.getInstance().register("KEY_PRODUCT_MESSAGE", new com.tencent.qcloud.tuikit.timcommon.CallBack() {
            @Override
            public void callback(Object o) {
                if (AOSUtils.isDaiLi()) { // 代理跳转到求购详情
                    //产品id
                    IntentManager.getInstance().setIntentTo(NewMainActivity.this, RequireListDetailActivity.class, Integer.valueOf((String) o));
                } else {
                    IntentManager.getInstance().setIntentTo(NewMainActivity.this, ServerDetailActivity.class, (Integer) o);
                }
            }
        });

        V2TIMManager.getConversationManager().pinConversation("c2c_administrator", true, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "pinConversation:onSuccess");
            }

            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "pinConversation:onError" + desc);
            }
        });

        handleLink(getIntent());
    }

    private void getUnReadCount() {
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess(Long aLong) {
                Log.e(TAG, "getTotalUnreadMessageCount:" + aLong);
                tv_count.setVisibility(aLong > 0 ? View.VISIBLE : View.GONE);
                tv_count.setText(String.valueOf(aLong));
            }
        });
        if (unReadDisposable != null && !unReadDisposable.isDisposed()) {
            unReadDisposable.dispose();
        }
        // poll the unread count again every 2 seconds
        unReadDisposable = Observable.timer(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        getUnReadCount();
                    }
                });
    }

    private boolean showLogin() {
        if (MyApplication.getInstance().getUserInfo() == null) {
            showLoginTip(10013);
            indexGroup.check(lastCheckId);
            return true;
        }
        return false;
    }

    private void goToService() {
        RetrofitManager.getInstance().create(HttpService.class).getBusinessInfo()
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<ShopInfo>(this))
                .subscribe(new HttpObserver<ShopInfo>(this) {
                    @Override
                    public void onSuccess(Root<ShopInfo> result) {
                        ServiceUtils.startServiceChat(NewMainActivity.this, result.getData());
                    }
                });
    }

    @Override
    protected void loadData() {

        checkVersion();
        getPlatformNotice();
    }


    @Override
    protected void onResume() {
        super.onResume();
        reloadMessage();
        String link = SPUtils.getInstance().getString("link");
        if (!TextUtils.isEmpty(link)) {
            IntentManager.getInstance().buildInIntent(NewMainActivity.this, link);
            SPUtils.getInstance().remove("link");
        }
        getUnReadCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (unReadDisposable != null && !unReadDisposable.isDisposed()) {
            unReadDisposable.dispose();
            unReadDisposable = null;
        }
    }

    private void reloadMessage() {
        if (MyApplication.getInstance().getUserInfo() == null) {
            return;
        }

        RetrofitManager.getInstance().create(HttpService.class).notificationCenterList()
                .compose(new HttpTransformer<MsgCenterInfo>(this))
                .subscribe(new HttpObserver<MsgCenterInfo>() {
                    @Override
                    public void onSuccess(Root<MsgCenterInfo> result) {
                        MsgCenterInfo data = result.getData();
                        if (data != null) {
                            List<MsgInfo> noticeMsgList = data.noticeMsgList;
                            List<MsgInfo> letterMsgList = data.letterMsgList;
                            int i = 0;
                            for (MsgInfo msgInfo : noticeMsgList) {
                                if (msgInfo.readStatus == 0) {
                                    i++;
                                }
                            }
                            for (MsgInfo msgInfo : letterMsgList) {
                                if (msgInfo.readStatus == 0) {
                                    i++;
                                }
                            }
                            Log.e(TAG, "noReadCount:" + i);
                            BadgeUtils.setBadgeCount(NewMainActivity.this, i);
                        }
                    }
                });
    }

    private String link;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!TextUtils.isEmpty(link)) {
            IntentManager.getInstance().buildInIntent(NewMainActivity.this, link);
            link = null;
            return;
        }
        handleLink(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseIMManager.getInstance().clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modeSwitchEvent(ModeSwitchEvent event) {
        indexFind.setText(AOSUtils.isDaiLi() ? "找产品" : "找服务商");
        Drawable drawable = getResources().getDrawable(AOSUtils.isDaiLi() ? R.drawable.select_tab_good : R.drawable.select_tab_service);
        indexFind.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchEvent(SearchEvent event) {
        switcherHelper.showAt(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginOut(LoginOutEvent event) {
        finish();
    }

    private boolean isDoubleBack = false;

    @Override
    public void onBackPressed() {
        if (isDoubleBack) {
            super.onBackPressed();
        } else {
            ToastUtils.show("再按一次退回主页面");
            isDoubleBack = true;
            Observable.timer(1000, TimeUnit.MILLISECONDS)
                    .compose(new HttpTransformer<Long>(this))
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            isDoubleBack = false;
                        }
                    });
        }
    }

    private void getPlatformNotice() {
        if (MyApplication.getInstance().getUserInfo() == null) {
            return;
        }
        RetrofitManager.getInstance().create(HttpService.class).getPlatformNotice("Android")
                .compose(ProgressTransformer.applyProgressBar(NewMainActivity.this))
                .compose(new HttpTransformer<List<PlatformNoticeEntity>>(this))
                .subscribe(new HttpObserver<List<PlatformNoticeEntity>>(NewMainActivity.this) {
                    @Override
                    public void onSuccess(Root<List<PlatformNoticeEntity>> result) {
                        List<PlatformNoticeEntity> data = result.getData();
                        if (data == null || data.isEmpty()) {
                            indexFragment.setNotices(null);
                        } else {
                            PlatformAnnouncementDialog.show(NewMainActivity.this, data.get(0));
                            indexFragment.setNotices(data);
                        }
                    }
                });
    }


    private File apk;
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_FAIL = 2;
    public static final int STORAGE_FAIL = 3;
    private int count = 1;
    private String downloadUrl;
    private Handler handle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_SUCCESS:
                    pd.dismiss();
                    apk = (File) msg.obj;
                    installProcess();
                    break;
                case DOWNLOAD_FAIL:
                    ToastUtils.show("下载失败");
                    pd.dismiss();
                    break;
                case AndroidUtil.DOWNLOAD_PROGRESS:
                    double progress = msg.arg1;
                    double total = msg.arg2;
                    pd.setProgress((int) ((progress / total) * 100));
                    pd.setMessage("下载中，请稍候...");
                    break;
                case STORAGE_FAIL:
                    ToastUtils.show("SD卡读取失败");
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;

            }
        }
    };

    public void checkVersion() {

        RetrofitManager.getInstance().create(HttpService.class).getUpgrade(AppUtils.getVersionName(NewMainActivity.this))
                .compose(ProgressTransformer.applyProgressBar(NewMainActivity.this))
                .compose(new HttpTransformer<VersionInfo>(this))
                .subscribe(new HttpObserver<VersionInfo>(this) {
                    @Override
                    public void onSuccess(Root<VersionInfo> result) {
                        VersionInfo data = result.getData();
                        if (data != null && data.isUpdate == 1) {
                            downloadUrl = data.downloadPath;
                            showNotice(data.versionDescribe);
                        } else {
                            MyApplication.getInstance().summaryVersion = "已是最新版";
                        }
                    }
                });
    }

    private ProgressDialog pd;
    private Dialog noticeDialog;

    class DownloadAPK implements Runnable {
        @Override
        public void run() {
            StorageHelper instance = StorageHelper.getInstance();
            String path = instance.sCurDirApk;
            String fileName = AndroidUtil.getApkName("sx.apk");
            /* 保存文件 */
            File targetFile = new File(path, fileName);
            File apkFile = AndroidUtil.DownApk(downloadUrl, targetFile.getPath(), handle);
            Message msg = handle.obtainMessage();
            if (apkFile != null) {
                msg.obj = apkFile;
                msg.what = NewMainActivity.DOWNLOAD_SUCCESS;
            } else {
                msg.what = NewMainActivity.DOWNLOAD_FAIL;
            }
            handle.sendMessage(msg);
        }
    }

    class DownApk implements Runnable {
        @Override
        public void run() {
            StorageHelper instance = StorageHelper.getInstance();
            String path = instance.sCurDirApk;
            String fileName = AndroidUtil.getApkName("sx.apk");
            /* 保存文件 */
            File targetFile = new File(path, fileName);
            File apkFile = AndroidUtil.DownApk(downloadUrl, targetFile.getPath(), handle);
            Message msg = handle.obtainMessage();
            if (apkFile != null) {
                msg.obj = apkFile;
                msg.what = NewMainActivity.DOWNLOAD_SUCCESS;
            } else {
                msg.what = NewMainActivity.DOWNLOAD_FAIL;
            }
            handle.sendMessage(msg);
        }
    }

    private void showNotice(String version_describe) {
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.update_layout, null);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        tv_msg.setText(StringUtils.isEmpty(version_describe) ? "" : Html.fromHtml(version_describe));
        view.findViewById(R.id.btn_exit).setOnClickListener(v -> finish());
        view.findViewById(R.id.btn_commit).setOnClickListener(v -> {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                pd = new ProgressDialog(this);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.setTitle("apk下载");
                pd.setMessage("准备下载...");
                pd.setMax(100);
                pd.show();
                AndroidUtil.checkPermissions(this, () -> {
                    new Thread(new DownloadAPK()).start();
                });
            } else {
                Message msg = handle.obtainMessage();
                msg.what = NewMainActivity.STORAGE_FAIL;
                handle.sendMessage(msg);
            }
        });
        noticeDialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        noticeDialog.setCancelable(false);
        noticeDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = noticeDialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        noticeDialog.getWindow().setAttributes(params);
        noticeDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
    }

    private void installProcess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("安装应用需要打开未知来源权限，请去设置中开启权限");
                builder.setPositiveButton("设置权限", (di, i) -> startInstallPermissionSettingActivity());
                builder.setNegativeButton("退出应用", (di, i) -> finish());
                builder.create().show();
            } else {
                installApk();
            }
        } else {
            installApk();
        }
    }

    private void handleLink(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("link")) {
                link = intent.getStringExtra("link");
            } else if (intent.getData() != null) {
                link = intent.getData().toString();
            }

            if (!TextUtils.isEmpty(link)) {
                if (MyApplication.getInstance().getUserInfo() == null) {
                    startNext(MainActivity.class);
                    return;
                }
                IntentManager.getInstance().buildInIntent(NewMainActivity.this, link);
                link = null;
            }

            Log.d("Link", "Received link: "+link);
        }
    }

    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().canRequestPackageInstalls()) {
            installApk();
        }
    }


    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        } else {
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.ralvador.app.pairing.fileProvider", apk);//Android兼容处理
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public void showLoginTip(int type) {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        TextView btn_commit = (TextView) view.findViewById(R.id.btn_commit);
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        tv_msg.setText("该功能仅登录用户可使用");
        btn_commit.setText("前往登录");
        btn_cancel.setText("继续浏览");
        btn_commit.setOnClickListener(v -> {
            dialog.dismiss();
            //跳转到登录
            IntentManager.getInstance().setIntentTo(this, LoginActivity.class, "1", type);
            finish();
        });
        btn_cancel.setOnClickListener(v -> dialog.dismiss());
    }
}
