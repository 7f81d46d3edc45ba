/*
 * Hosts the app's main tabbed screen: a footer RadioGroup drives a ViewPager of six fragments that
 * cannot be swiped, and the tabs shown in the footer depend on the user's platform role. On init
 * it requests storage write permission and, unless that was declined, asks the server whether a
 * newer version exists. Accepting an upgrade downloads the APK on a worker thread, which reports
 * progress and its result through the handle Handler, and the handler then starts the install
 * flow. Tabs that need a login open LoginActivity for a result, and onActivityResult uses request
 * codes 100, 200, 300, 400 and 101 to restore tabs, pass search keys or resume the install. State
 * shared across these paths is groupId, downloadUrl, apk, and the isEmpower flag in MyApplication.
 */
package com.ralvador.app.pairing.activity;

import android.Manifest;
import android.app.Activity;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.MyFragmentPagerAdapter;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.fragment.FindRequireFragment;
import com.ralvador.app.pairing.fragment.FindServiceFragment;
import com.ralvador.app.pairing.fragment.IndexCboFragment;
import com.ralvador.app.pairing.fragment.IndexFragment;
import com.ralvador.app.pairing.fragment.MyFragment;
import com.ralvador.app.pairing.fragment.NewsFragment;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.model.VersionInfo;
import com.ralvador.app.pairing.tools.AndroidUtil;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.GlobalHandler;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.PermissionsManager;
import com.ralvador.app.pairing.tools.StorageHelper;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.CustomViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IndexActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, GlobalHandler.HandleMsgListener {
    private CustomViewPager mPager;
    private RadioGroup mRadioGroup;

    private ArrayList<Fragment> fragmentList;
    private IndexFragment indexFragment;
    private IndexCboFragment indexCboFragment;
    private FindServiceFragment findServiceFragment;
    private FindRequireFragment findRequireFragment;
    private NewsFragment newsFragment;
    private MyFragment myFragment;

    private PermissionsManager mPermissionsManager;
    /**
     * Set to 1 only when the user leaves for the app settings from the denial dialog; onResume
     * then re-runs the permission check once and resets it to 0.
     */
    private int permissionsCode = 0;
    private Dialog noticeDialog;
    /**
     * Static, so it is shared by every instance. It is the first-back-press flag for exit(), and
     * mHandler clears it.
     */
    private static boolean isExit = false;
    /**
     * Any message clears the exit flag. Returning false lets the Handler's own handleMessage run
     * afterwards.
     */
    private Handler mHandler = new Handler(message -> {
        isExit = false;
        return false;
    });

    @Override
    public void init() {
        GlobalHandler.sendShow(GlobalHandler.WHAT_REGISTER, 0, this);
        setContentView(R.layout.activity_index);
        setImgTransparent(this);
        mRadioGroup = findViewById(R.id.index_group);
        mRadioGroup.setOnCheckedChangeListener(this);
        checkPermissions();
        // The upgrade check is skipped while isEmpower is 1 or more, which only the decline button
        // in the permission dialog sets. The download writes to a storage directory.
        if (MyApplication.getInstance().isEmpower < 1) {
            checkVersion();
        }
        buildData();
        // Registering an empty listener makes the bottom text view clickable, so it takes taps
        // without doing anything.
        aq.id(R.id.tv_main_bottom).clicked(view -> {

        });
    }


    /**
     * A radio-group child index, not a pager index. News is child 5 but page 4, and mine is child
     * 6 but page 5. It is re-checked whenever a tapped button must not stay selected.
     */
    int groupId = 0;

    /**
     * The order of fragmentList fixes pager pages 0 to 5, which the casts in buildMah,
     * onActivityResult and refreshFragment rely on. mPager must be assigned before initView,
     * because checking a button in buildView fires onCheckedChanged, which moves the pager.
     */
    private void buildData() {
        fragmentList = new ArrayList<>();
        indexFragment = new IndexFragment();
        indexCboFragment = new IndexCboFragment();
        findServiceFragment = new FindServiceFragment();
        findRequireFragment = new FindRequireFragment();
        newsFragment = new NewsFragment();
        myFragment = new MyFragment();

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
        // A limit of 5 on each side keeps all six pages alive, so switching tabs does not destroy
        // any fragment's view.
        mPager.setOffscreenPageLimit(5);
    }

    /**
     * Role 1 hides main, fws and release, shows main_cbo and cps, and selects child 1. Any other
     * role, such as the default 2, shows the opposite set, selects child 0 and then sets the home
     * fragment's mode. When isSwitchMode is set, the current selection is kept.
     */
    private void buildView(int platformRole) {
        if (platformRole == 1) {
            if (!MyApplication.getInstance().isSwitchMode) {
                ((RadioButton) (mRadioGroup.getChildAt(1))).setChecked(true);
            }
            mRadioGroup.setBackgroundResource(R.drawable.main_background);
            aq.id(R.id.tv_main_line).visibility(View.VISIBLE);
            aq.id(R.id.index_main).visibility(View.GONE);
            aq.id(R.id.index_fws).visibility(View.GONE);
            aq.id(R.id.index_release).visibility(View.GONE);
            aq.id(R.id.index_main_cbo).visibility(View.VISIBLE);
            aq.id(R.id.index_cps).visibility(View.VISIBLE);
        } else {
            if (!MyApplication.getInstance().isSwitchMode) {
                ((RadioButton) (mRadioGroup.getChildAt(0))).setChecked(true);
            }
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
        if (permissionsCode > 0) {
            permissionsCode = 0;
            String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            mPermissionsManager.checkPermissions(100, PERMISSIONS);
        }
        // The flag is consumed once here, so the footer is rebuilt for the new login state on the
        // next resume only.
        if (MyApplication.getInstance().isRefreshLogin) {
            MyApplication.getInstance().isRefreshLogin = false;
            initView();
        }
    }

    /**
     * Logged-out users get the app-level role. A logged-in user's null role is written back as 2,
     * so later reads of userInfo also see 2 and the non-role-1 footer.
     */
    public void initView() {
        if (MyApplication.getInstance().userInfo == null) {
            buildView(MyApplication.getInstance().platformRole);
        } else {
            if (MyApplication.getInstance().userInfo.platformRole == null) {
                MyApplication.getInstance().userInfo.platformRole = 2;
            }
            buildView(MyApplication.getInstance().userInfo.platformRole);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super, so exit() replaces the default finishing behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Example: a press at 0 s shows the toast and arms a 2000 ms reset. A second press at 1.5 s
     * finishes the activity, but a press at 2.5 s finds the flag cleared and shows the toast
     * again.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次就退出了哦", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }


    /**
     * Each call builds a new PermissionsManager, so onResume and onRequestPermissionsResult use
     * the latest one. authorized resets isEmpower to 0 and initialises the image loader, ignore
     * only initialises, and the denial dialog either opens settings or sets isEmpower to 1.
     */
    private void checkPermissions() {
        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        mPermissionsManager = new PermissionsManager(this) {
            @Override
            public void authorized(int requestCode) {
                MyApplication.getInstance().isEmpower = 0;
                setInitFileData();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lacksPermissions) {
                AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this);
                builder.setTitle("提示");
                builder.setMessage("缺少权限！应用部分功能将无法正常运行");
                builder.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        permissionsCode = 1;
                        PermissionsManager.startAppSettings(IndexActivity.this);
                    }
                });
                builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MyApplication.getInstance().isEmpower = 1;
                    }
                });
                builder.create().show();
            }

            @Override
            public void ignore() {
                setInitFileData();
            }
        };
        mPermissionsManager.checkPermissions(100, PERMISSIONS);
    }


    private void setInitFileData() {
        MyApplication.getInstance().initImageLoader();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100, the code used by checkPermissions, is forwarded for rechecking.
        if (requestCode == 100) {
            mPermissionsManager.recheckPermissions(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        ((RadioButton) (mRadioGroup.getChildAt(i))).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.index_main) {
            groupId = 0;
            mPager.setCurrentItem(0, false);
        } else if (checkedId == R.id.index_main_cbo) {
            groupId = 1;
            mPager.setCurrentItem(1, false);
        } else if (checkedId == R.id.index_fws) {
            groupId = 2;
            mPager.setCurrentItem(2, false);
        } else if (checkedId == R.id.index_cps) {
            groupId = 3;
            mPager.setCurrentItem(3, false);
        } else if (checkedId == R.id.index_release) {
            ((RadioButton) (mRadioGroup.getChildAt(groupId))).setChecked(true);
            if (MyApplication.getInstance().userInfo == null) {
                //跳转登录
                showLoginTip(200);
            } else {
                // A null draftStatus or a status of 3 goes to showTip. Any other status opens the
                // release screen, after retrying permission if it was declined. The screen opens
                // only if isEmpower is below 1 once checkPermissions returns.
                if (MyApplication.getInstance().userInfo.draftStatus != null && MyApplication.getInstance().userInfo.draftStatus != 3) {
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
        } else if (checkedId == R.id.index_news) {
            groupId = 5;
            mPager.setCurrentItem(4, false);
        } else if (checkedId == R.id.index_mine) {
            // groupId is left unchanged here, so cancelling the login dialog can restore the
            // previous tab. A successful login returns with code 100, which selects mine.
            if (MyApplication.getInstance().userInfo == null) {
                //跳转登录
                showLoginTip(100);
            } else {
                groupId = 6;
                mPager.setCurrentItem(5, false);
            }
        }
    }

    /**
     * The dialog is 70% of the window width, e.g. 1080 px gives 756 px. Cancel only dismisses,
     * because the caller has already restored the selected tab.
     */
    public void showTip() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View viewLayout = inflater.inflate(R.layout.tip_layout, null);
        Dialog mShareDialog = DialogUIUtils.showCustomAlert(this, viewLayout, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = mShareDialog.getWindow().getAttributes();
        int width = DensityUtil.getWindowWidth(this);
        layoutParams.width = width * 7 / 10;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mShareDialog.getWindow().setAttributes(layoutParams);
        mShareDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = viewLayout.findViewById(R.id.tv_msg);
        TextView btnCommit = viewLayout.findViewById(R.id.btn_commit);
        TextView btnCancel = viewLayout.findViewById(R.id.btn_cancel);
        tvMsg.setText("还未完善名片信息，是否立即完善");
        btnCommit.setText("立即完善");
        btnCommit.setOnClickListener(v -> {
            mShareDialog.dismiss();
            if (MyApplication.getInstance().isEmpower > 0) {
                checkPermissions();
            }
            if (MyApplication.getInstance().isEmpower < 1) {
                IntentManager.getInstance().setIntentTo(mContext, ShopDetailInfoActivity.class);
            }
        });
        btnCancel.setOnClickListener(view -> {
            mShareDialog.dismiss();
        });
    }

    /**
     * Sends the current version name as versionNo. A null response, an unparseable body, a
     * non-success result code, succeed false, or isUpdate other than 1 all end silently. Only an
     * update stores downloadPath and shows the notice.
     */
    public void checkVersion() {
        Map<String, Object> params = new HashMap<>();
        params.put("versionNo", getVersionName(mContext));
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                if (result != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(VersionInfo.class, StringUtils.toString(result));
                    if (jsonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        if (jsonResult.getSucceed()) {
                            VersionInfo info = (VersionInfo) jsonResult.getData();
                            if (info != null && info.isUpdate == 1) {
                                downloadUrl = info.downloadPath;
                                showNotice(info.versionDescribe);
                            }
                        }
                    }
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/upgrade", params, cb);
    }


    /**
     * Any earlier notice is dismissed first, so only one is shown. The description is rendered as
     * HTML, and an empty or null one shows blank text. The dialog ignores outside touches, and its
     * exit button finishes the activity.
     */
    private void showNotice(String versionDescribe) {
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View viewLayout = inflater.inflate(R.layout.update_layout, null);
        TextView tvMsg = viewLayout.findViewById(R.id.tv_msg);
        tvMsg.setText(StringUtils.isEmpty(versionDescribe) ? "" : Html.fromHtml(versionDescribe));
        viewLayout.findViewById(R.id.btn_exit).setOnClickListener(view -> finish());
        viewLayout.findViewById(R.id.btn_commit).setOnClickListener(view -> {

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // pd must exist before the thread starts, because the handler's progress and
                // success cases use it without a null check.
                pd = new ProgressDialog(mContext);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setCancelable(false);// 设置是否可以通过点击Back键取消
                pd.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
                pd.setTitle("apk下载");
                pd.setMessage("准备下载...");
                pd.setMax(100);
                pd.show();
                new Thread(new DownApk()).start();
            } else {
                // No progress dialog exists on this path, which is why the STORAGE_FAIL case
                // checks pd for null.
                Message msg = handle.obtainMessage();
                msg.what = STORAGE_FAIL;
                handle.sendMessage(msg);
            }
        });
        noticeDialog = DialogUIUtils.showCustomAlert(this, viewLayout, Gravity.CENTER).show();
        noticeDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = noticeDialog.getWindow().getAttributes();
        int width = DensityUtil.getWindowWidth(this);
        layoutParams.width = width * 7 / 10;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        noticeDialog.getWindow().setAttributes(layoutParams);
        noticeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }

    /**
     * downloadUrl is written by the version callback and read on the DownApk thread. apk is set by
     * the handler on success and read by installApk.
     */
    private File apk;
    private String downloadUrl;

    /**
     * On API 26 and above, installing needs the unknown-sources permission. Without it, the user
     * can open the settings (result code 101) or quit. Older versions install directly.
     */
    private void installProcess() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (!b) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提示");
                builder.setMessage("安装应用需要打开未知来源权限，请去设置中开启权限");
                builder.setPositiveButton("设置权限", (dialogInterface, i) -> startInstallPermissionSettingActivity());
                builder.setNegativeButton("退出应用", (dialogInterface, i) -> {
                    finish();
                });
                builder.create().show();
            } else {
                installApk();
            }
        } else {
            installApk();
        }
    }

    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 101);
    }

    /**
     * Any request passes on RESULT_OK. Request 101 also passes whenever installs are now allowed,
     * even if the settings screen returns a cancelled result, so enabling the permission and
     * pressing back still installs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK || (requestCode == 101 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().canRequestPackageInstalls())) {
            switch (requestCode) {
                // Returning from a login started on the mine tab: the footer is rebuilt for the
                // new role, which first selects a home tab, and then mine is forced (child 6, page
                // 5).
                case 100:
                    initView();
                    groupId = 6;
                    mPager.setCurrentItem(5, false);
                    ((RadioButton) (mRadioGroup.getChildAt(groupId))).setChecked(true);
                    break;
                case 200:
                    initView();
                    break;
                case 101:
                    installApk();
                    break;
                // Checking child 2 switches to the service page through onCheckedChanged before
                // the key from the "string" extra is handed over. A null Intent is ignored, and
                // 400 does the same with child 3.
                case 300:
                    if (data != null) {
                        String string = data.getStringExtra("string");
                        ((RadioButton) (mRadioGroup.getChildAt(2))).setChecked(true);
                        ((FindServiceFragment) fragmentList.get(2)).setSearchKey(string);
                    }
                    break;
                case 400:
                    if (data != null) {
                        String string = data.getStringExtra("string");
                        ((RadioButton) (mRadioGroup.getChildAt(3))).setChecked(true);
                        ((FindRequireFragment) fragmentList.get(3)).setSearchKey(string);
                    }
                    break;
            }
        }
    }

    /**
     * Only a logged-in user with userType 1 gets false. Logged-out users and every other type get
     * true.
     */
    private void buildMah() {
        if (MyApplication.getInstance().userInfo != null && MyApplication.getInstance().userInfo.userType == 1) {
            ((IndexFragment) fragmentList.get(0)).isMah(false);
        } else {
            ((IndexFragment) fragmentList.get(0)).isMah(true);
        }
    }


    private ProgressDialog pd;
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_FAIL = 2;
    public static final int STORAGE_FAIL = 3;
    /**
     * Created during construction on the main thread, so messages posted by DownApk are handled
     * there, where dialogs may be touched.
     */
    private Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_SUCCESS:
                    pd.dismiss();
                    apk = (File) msg.obj;
                    installProcess();
                    break;
                case DOWNLOAD_FAIL:
                    showMsg("下载失败");
                    pd.dismiss();
                    break;
                // Treats arg1 as the amount downloaded and arg2 as the total, converted to double
                // to avoid integer division. For example, 512 of 2048 gives 0.25 × 100 = 25.
                case 100:
                    // 下载进度
                    double down = msg.arg1;
                    double total = msg.arg2;
                    pd.setProgress((int) (down / total * 100));
                    pd.setMessage("下载中，请稍候...");
                    break;
                case STORAGE_FAIL:
                    showMsg("SD卡读取失败");
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;

            }
        }
    };

    /**
     * Android N and above need a FileProvider content Uri plus a read grant for the installer,
     * while older versions take a plain file Uri. The activity finishes once the installer is
     * launched.
     */
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        } else {
            Uri uri = FileProvider.getUriForFile(mContext.getApplicationContext(), "com.ralvador.app.pairing.fileProvider", apk);//在AndroidManifest中的android:authorities值
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }


    /**
     * Runs off the main thread. It builds the target path in the APK directory, passes handle to
     * the download so progress can be posted, and then posts exactly one final message, where a
     * null file means failure.
     */
    class DownApk implements Runnable {
        public void run() {
            String dirPath = StorageHelper.getInstance().sCurDirApk;
            String fileName = AndroidUtil.getApkName("sx.apk");
            File file = new File(dirPath, fileName);
            String path = file.getPath();
            File apk = AndroidUtil.DownApk(downloadUrl, path, handle);
            Message msg = handle.obtainMessage();
            if (apk != null) {
                msg.obj = apk;
                msg.what = DOWNLOAD_SUCCESS;
            } else {
                msg.what = DOWNLOAD_FAIL;
            }
            handle.sendMessage(msg);
        }
    }

    /**
     * Rebuilds the footer, then reloads one home page. Positions above 1, such as 2, refresh
     * IndexFragment on page 0, and 0 or 1 refresh IndexCboFragment on page 1.
     */
    public void refreshFragment(int position) {
        initView();
        if (position > 1) {
            ((IndexFragment) fragmentList.get(0)).onRefresh();
            ((IndexFragment) fragmentList.get(0)).getMainData();
        } else {
            ((IndexCboFragment) fragmentList.get(1)).onRefresh();
            ((IndexCboFragment) fragmentList.get(1)).getMainData();
        }

    }

    /**
     * The request code is handed to LoginActivity, so onActivityResult can tell a login from the
     * mine tab (100) from one from release (200). Cancel re-checks groupId so the tapped tab does
     * not stay selected.
     */
    public void showLoginTip(int requestCode) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View viewLayout = inflater.inflate(R.layout.tip_layout, null);
        Dialog mShareDialog = DialogUIUtils.showCustomAlert(this, viewLayout, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = mShareDialog.getWindow().getAttributes();
        int width = DensityUtil.getWindowWidth(this);
        layoutParams.width = width * 7 / 10;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mShareDialog.getWindow().setAttributes(layoutParams);
        mShareDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = viewLayout.findViewById(R.id.tv_msg);
        TextView btnCommit = viewLayout.findViewById(R.id.btn_commit);
        TextView btnCancel = viewLayout.findViewById(R.id.btn_cancel);
        tvMsg.setText("该功能仅登录用户可使用");
        btnCommit.setText("前往登录");
        btnCancel.setText("继续浏览");
        btnCommit.setOnClickListener(v -> {
            mShareDialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", requestCode);
        });
        btnCancel.setOnClickListener(view -> {
            ((RadioButton) (mRadioGroup.getChildAt(groupId))).setChecked(true);
            mShareDialog.dismiss();
        });
    }

    /**
     * Skips the dialog and uses code 200, so a successful login only rebuilds the footer.
     */
    public void showLoginTip() {
        IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", 200);
    }

}
