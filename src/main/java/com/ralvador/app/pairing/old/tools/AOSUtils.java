/*
 * Gathers static helpers that read or update shared state on the MyApplication singleton: role
 * checks on the current user, a version comparison against 1.7, a cached service type tree, the
 * storage permission flow and the app version name. getServiceTypeList fills
 * MyApplication.serviceTypeList on demand, and resetList clears the selection and expansion flags
 * on every node before the callback runs. checkPermissions sets isEmpower to 0 and initialises
 * file paths when access is granted or ignored, or sets it to 1 when the user declines in the
 * dialog.
 */
package com.ralvador.app.pairing.old.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.UserInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;

import java.util.List;

/**
 * 工具类
 */
public class AOSUtils {

    /**
     * 判断当前登录用户是否为MAH
     */
    public static boolean isMAH() {
        // False when no user info is stored; otherwise true only for userType 2.
        return MyApplication.getInstance().getUserInfo() != null && MyApplication.getInstance().getUserInfo().userType == 2;
    }

    /**
     * 判断当前登录是否代理
     */
    public static boolean isDaiLi() {
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        if (userInfo == null) {
            // With no stored user info, the role kept on the application is used instead.
            return MyApplication.getInstance().getPlatformRole() == 1;
        }
        return userInfo.platformRole == 1;
    }

    /**
     * 判断版本号是否低于1.7
     */
    public static boolean isOldOrder(String versionNo) {
        if (TextUtils.isEmpty(versionNo)) return false;
        String[] userVersions = versionNo.split("\\.");
        String[] newVersions = "1.7".split("\\.");

        // Only as many parts as the shorter array holds are compared, as integers. For example,
        // "1.6.9" matches 1 with 1, then finds 6 below 7 and returns true, while "1.10" returns
        // false because 10 is above 7 numerically.
        int newLenth = userVersions.length - newVersions.length;
        int length = newLenth > 0 ? newVersions.length : userVersions.length;

        for (int i = 0; i < length; i++) {
            String userCoed = userVersions[i];
            String newCode = newVersions[i];
            //当前
            int user = Integer.parseInt(userCoed);
            //最新的
            int newVersion = Integer.parseInt(newCode);
            if (newVersion > user) {
                return true;
            } else if (newVersion < user) {
                return false;
            }
        }
        // Reached when all compared parts are equal. "1" is shorter than "1.7" and returns true,
        // while "1.7" and "1.7.3" return false. A non-numeric part such as the "a" in "1.a" makes
        // parseInt throw NumberFormatException.
        if (userVersions.length < newVersions.length) {
            return true;
        }
        return false;
    }

    /**
     * 获取服务类型列表
     */
    public static void getServiceTypeList(BaseActivity activity, Runnable run) {
        // A non-empty cached list is reused and the callback runs synchronously. An empty or null
        // list triggers a request, so if the server returns no types, the list is fetched again on
        // every call.
        if (MyApplication.getInstance().serviceTypeList != null && !MyApplication.getInstance().serviceTypeList.isEmpty()) {
            resetList(MyApplication.getInstance().serviceTypeList);
            if (run != null) run.run();
        } else {
            //获取所有的数据
            RetrofitManager.getInstance().create(HttpService.class).getServiceType()
                    .compose(ProgressTransformer.applyProgressBar(activity))
                    .compose(new HttpTransformer<>(activity))
                    .subscribe(new HttpObserver<List<ChildrenInfo>>(activity) {
                        @Override
                        public void onSuccess(Root<List<ChildrenInfo>> root) {
                            // The callback is invoked here only on success, after the list has
                            // been stored and reset.
                            MyApplication.getInstance().serviceTypeList = root.getData();
                            resetList(MyApplication.getInstance().serviceTypeList);
                            if (run != null) run.run();
                        }
                    });
        }
    }

    /**
     * Recurses into children at every depth, so nested selection and expansion states are cleared
     * too; the nodes are changed in place.
     */
    public static void resetList(List<ChildrenInfo> childrenInfos) {
        for (ChildrenInfo data : childrenInfos) {
            //如果子集可以展开 重置状态
            data.isChoose = false;
            data.setShowChild(false);
            if (data.getChildren() != null) {
                resetList(data.getChildren());
            }
        }
    }

    //权限监听的
    public static void checkPermissions(final Activity activity) {
        new PermissionsManager(activity) {
            @Override
            public void authorized(int requestCode) {
                setInitFileData();
            }

            @Override
            public void noAuthorization(int requestCode, String[] lackPermissions) {
                // Opening settings from this dialog leaves isEmpower unchanged, while declining
                // sets it to 1.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);// 创建对话框构建器
                builder.setTitle("提示");
                builder.setMessage("缺少权限！应用部分功能将无法正常运行");

                // 设置参数
                builder.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionsManager.startAppSettings(activity);
                    }
                }).setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //设置数据
                        MyApplication.getInstance().isEmpower = 1;
                    }
                });
                builder.create().show();
            }

            @Override
            public void ignore() {
                setInitFileData();
            }
        }.checkPermissions(100, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        });
    }

    private static void setInitFileData() {
        MyApplication.getInstance().isEmpower = 0;
        MyApplication.getInstance().initFilePath();
    }

    /**
     * 获取当前的版本号
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // Stays empty when the package lookup or any other step throws, so callers get "" rather
        // than an exception.
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
