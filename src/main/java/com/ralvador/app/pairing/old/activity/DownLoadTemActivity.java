/*
 * Loads the list of downloadable agreement templates from the server each time the screen resumes
 * and shows it as an expandable list with every group opened. Tapping a template in a group that
 * allows downloads either starts the download or first shows a storage-permission explanation.
 * Tapping one in a group that does not allow downloads shows a dialog that leads to
 * FnLearningActivity. The chosen template and its URL are kept in fields, because the background
 * DownApk thread and the later installProcess both read them. Progress and the result come back to
 * the UI thread as messages to the handler. On success a dialog offers to open the saved file
 * through a FileProvider URI, with its MIME type taken from the file extension.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.old.adapter.MyExpandableTemAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.DocumentTemplateInfo;
import com.ralvador.app.pairing.old.bean.TemplateInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.MyMimeMap;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.AndroidUtil;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StorageHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class DownLoadTemActivity extends BaseActivity {

    /**
     * Only ever assigned here; nothing in this class reads or changes it.
     */
    private int versionShow = 0;

    /**
     * Replaced with a fresh list on every successful load; its indices must match the group
     * positions the adapter reports back.
     */
    private List<TemplateInfo> templateInfoList;
    /**
     * Set when a template is tapped; DownApk and installProcess both derive the local file name
     * from it, so they agree on the path only while it is unchanged.
     */
    private DocumentTemplateInfo documentTemplateInfo;
    private File apk;
    private String downloadUrl;
    /**
     * Created in startDownload; null until the first download starts, which is why only the
     * STORAGE_FAIL branch checks it.
     */
    private ProgressDialog pd;

    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_FAIL = 2;
    public static final int STORAGE_FAIL = 3;

    /**
     * Built without an explicit Looper, so it binds to the thread that constructs the activity
     * (the main thread); this lets the download thread update dialogs by sending messages here.
     */
    private Handler handle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_SUCCESS:
                    pd.dismiss();
                    // The downloaded File travels in msg.obj and is stored for later use by the
                    // success dialog.
                    apk = (File) msg.obj;
                    showTip1();
                    break;
                case DOWNLOAD_FAIL:
                    showMsg("下载失败");
                    pd.dismiss();
                    break;
                // Can arrive from showTip before any download has started, so pd may still be null
                // here.
                case STORAGE_FAIL:
                    showMsg("SD卡读取失败");
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;
                // Progress message: arg1 is the amount received and arg2 the total. Both are
                // widened to double so the division is not an integer division; for example 512 of
                // 2048 gives 0.25 * 100 = 25.
                case 100:
                    double c = msg.arg1;
                    double z = msg.arg2;
                    pd.setProgress((int) (c / z * 100));
                    pd.setMessage("下载中，请稍候...");
                    break;
            }
        }

        ;
    };


    @Override
    public void init() {
        setContentView(R.layout.activity_choose_tem_layout);
        setTitleValue("协议模板下载");
        aq.id(R.id.tv_file_msg).visibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list when the user comes back, for example from
        // FnLearningActivity.
        getData();
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> param = new HashMap<>();
        param.put("bizCategory", 1);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Dismissed first, so the loading dialog closes whatever the outcome, including a
                // null response.
                dismissProgressDialog();
                if (json != null) {
                    // Parses the response text into a result whose data is a collection of
                    // TemplateInfo; a parse that yields null ends quietly, with no message shown.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<TemplateInfo>>() {
                    }, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    // Both the result code and the succeed flag must indicate success; otherwise
                    // the server's info text is shown.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // A new list rather than appending, so repeated resumes do not duplicate
                        // groups.
                        templateInfoList = new ArrayList<>();
                        templateInfoList.addAll((List<TemplateInfo>) result.getData());
                        buildExpandableArea();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.document_template, param, cb);
    }

    private void buildExpandableArea() {
        ExpandableListView eListView = (ExpandableListView) findViewById(R.id.exlistview);
        MyExpandableTemAdapter adapter = new MyExpandableTemAdapter(mContext);

        List<TemplateInfo> data1 = new ArrayList<>(templateInfoList);
        TemplateInfo templateInfo = new TemplateInfo();

        List<DocumentTemplateInfo> documentTemplateInfoList = new ArrayList<>();
        templateInfo.documentTemplets = documentTemplateInfoList;
        data1.add(templateInfo);

        adapter.setData(templateInfoList);
        //设置组标示位置
        int width = DensityUtil.getWindowWidth(this) - DensityUtil.dip2px(mContext, 50);
        eListView.setIndicatorBounds(width, 0);

        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int groupPosition) {

            }

            @Override
            public void secondCallBack(int parentPosition, int secondPosition) {
                // parentPosition indexes templateInfoList, which is the same list handed to the
                // adapter.
                TemplateInfo templateInfo = templateInfoList.get(parentPosition);
                if (templateInfo.allowDownload) {
                    documentTemplateInfo = templateInfo.documentTemplets.get(secondPosition);
                    // The template's relative url is appended to the download base; both values
                    // are stored in fields so that the download thread can read them.
                    downloadUrl = Api.file_download + documentTemplateInfo.url;
                    //未授予存储读写权限时先提示，否则直接下载
                    if (ContextCompat.checkSelfPermission(DownLoadTemActivity.this,
                            "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(DownLoadTemActivity.this,
                            "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        // Both read and write storage must already be granted to skip the
                        // explanation dialog; otherwise its confirm button leads to startDownload.
                        showTip();
                    } else {
                        startDownload();
                    }
                } else {
                    showTip2();
                }
            }

            @Override
            public void thirdCallBack(int parentPosition, int secondPosition, int thirdPosition) {

            }
        });
        eListView.setAdapter(adapter);
        //默认展开所有二级列表
        for (int i = 0; i < templateInfoList.size(); i++) {
            eListView.expandGroup(i);
        }
    }

    public void showTip2() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog takes 70% of the window width; for example a 1080px window gives 756px.
        params.width = (DensityUtil.getWindowWidth(this) * 7) / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = (TextView) (view.findViewById(R.id.tv_msg));
        TextView tv_commit = (TextView) (view.findViewById(R.id.btn_commit));
        TextView btn_cancel = (TextView) (view.findViewById(R.id.btn_cancel));
        tv_msg.setText("申请学术服务后可免费下载");
        tv_commit.setText("了解详情");
        tv_commit.setOnClickListener(view1 -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, FnLearningActivity.class);
        });
        btn_cancel.setOnClickListener(view12 -> dialog.dismiss());
    }

    public void showTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (DensityUtil.getWindowWidth(this) * 7) / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = (TextView) (view.findViewById(R.id.tv_msg));
        TextView tv_commit = (TextView) (view.findViewById(R.id.btn_commit));
        TextView btn_cancel = (TextView) (view.findViewById(R.id.btn_cancel));
        tv_msg.setText("存储权限申请：\n" + "开启后，可以下载所需要的文件到本地，如模版、资料等");
        tv_commit.setOnClickListener(view1 -> {
            dialog.dismiss();
            //判断是否有SD
            boolean sdCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (sdCard) {
                startDownload();
            } else {
                Message msg = handle.obtainMessage();
                msg.what = STORAGE_FAIL;
                handle.sendMessage(msg);
            }
        });
        btn_cancel.setOnClickListener(view12 -> dialog.dismiss());
    }

    //下载模板文件
    private void startDownload() {
        //创建进度条对话框
        pd = new ProgressDialog(mContext);
        //设置对话框
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the user cannot close the dialog while the download thread is still
        // posting progress to it.
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setTitle("模板下载");
        pd.setMessage("准备下载...");
        // A maximum of 100 matches the percentage computed in the handler's progress branch.
        pd.setMax(100);

        // The progress dialog is shown and the thread started only from the Runnable handed to
        // AndroidUtil.checkPermissions.
        AndroidUtil.checkPermissions(this, new Runnable() {
            public void run() {
                pd.show();
                new Thread(new DownApk()).start();
            }
        });
    }

    /**
     * Runs on a worker thread; it does the blocking download and reports only through handler
     * messages, never touching views directly.
     */
    class DownApk implements Runnable {

        @Override
        public void run() {
            //设置下载路径
            String dir = StorageHelper.getInstance().sCurDir;
            String name = AndroidUtil.getApkName(documentTemplateInfo.documentName);
            File file = new File(dir, name);
            // The handler is passed in as well, and a null return is treated as failure.
            File apk = AndroidUtil.DownApk(downloadUrl, file.getPath(), handle);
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


    public void showTip1() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (DensityUtil.getWindowWidth(this) * 7) / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = (TextView) (view.findViewById(R.id.tv_msg));
        TextView tv_commit = (TextView) (view.findViewById(R.id.btn_commit));
        TextView btn_cancel = (TextView) (view.findViewById(R.id.btn_cancel));
        tv_msg.setText("下载成功，查看路径：手机存储/iyxcCache/word");
        tv_commit.setOnClickListener(view1 -> {
            dialog.dismiss();
            installProcess();
        });
        btn_cancel.setOnClickListener(view12 -> dialog.dismiss());
    }

    //打开下载的文件
    private void installProcess() {
        String dir = StorageHelper.getInstance().sCurDir;
        String name = AndroidUtil.getApkName(documentTemplateInfo.documentName);

        File file = new File(dir, name);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority string must match a FileProvider declared for the app; the read-permission
        // flag lets the viewing app open the content URI.
        Uri data = FileProvider.getUriForFile(mContext, "com.ralvador.app.pairing.fileProvider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(data, getMimeTypeFromFile(file));
        // When no installed app can handle the type, the message is shown instead of letting the
        // exception escape.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMsg("未找到可打开此文件的应用");
        }
    }

    /**
     * Returns the wildcard type unless the extension is found in MyMimeMap.
     */
    private static String getMimeTypeFromFile(File file) {
        String mimeType = "*/*";
        String fName = file.getName();
        //获取后缀名前的分隔符"."在fName中的位置
        int dotIndex = fName.lastIndexOf(".");
        // No dot at all (-1) or only a leading dot (0, as in ".doc") means there is no usable
        // extension.
        if (dotIndex <= 0) {
            return mimeType;
        }
        /* 获取文件的后缀名 */
        String end = fName.substring(dotIndex, fName.length()).toLowerCase(Locale.getDefault());
        if (StringUtils.isEmpty(end)) {
            return mimeType;
        }
        //在MIME和文件类型的匹配表中找到对应的MIME类型
        HashMap<String, String> typeMap = MyMimeMap.getMimeMap();
        if (!StringUtils.isEmpty(end) && typeMap.keySet().contains(end)) {
            mimeType = typeMap.get(end);
        }
        return mimeType;
    }


}
