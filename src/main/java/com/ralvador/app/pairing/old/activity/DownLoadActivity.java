/*
 * Lists downloadable document templates fetched from the server, downloads a chosen one on a
 * background thread, and then offers to open it with another app. getData runs on every onResume
 * and feeds templateInfoList to buildExpandableArea. A child click there sets documentTemplateInfo
 * and downloadUrl, then goes to startDownload directly or through the storage-permission dialog
 * showTip. The DownApk worker reports back through the main-thread Handler, which drives the
 * ProgressDialog and, on success, shows showTip1, whose confirm button calls installProcess.
 * DownApk and installProcess both rebuild the file path from documentTemplateInfo, so that field
 * must stay unchanged between download and open.
 */
package com.ralvador.app.pairing.old.activity;

import android.Manifest;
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

public class DownLoadActivity extends BaseActivity {


    /**
     * What codes the handler switches on; DownApk sends the first two and showTip sends
     * STORAGE_FAIL, while progress uses the literal 100.
     */
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_FAIL = 2;
    public static final int STORAGE_FAIL = 3;
    /**
     * Read from the launching intent; the value 100 switches the screen into agreement-template
     * mode and is sent to the server as category 1.
     */
    private int bizCategory;
    private DocumentTemplateInfo documentTemplateInfo;
    private String downloadUrl;
    private ProgressDialog pd;
    /**
     * Set from the DOWNLOAD_SUCCESS message; installProcess does not read it and rebuilds the path
     * on its own.
     */
    private File apk;
    private int versionShow=0;
    private List<TemplateInfo> templateInfoList;
    /**
     * Built without a Looper argument while the activity is being constructed, so it runs on the
     * main thread and may touch pd and the dialogs even when messages come from the DownApk
     * thread.
     */
    private Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_SUCCESS:
                    pd.dismiss();
                    apk = (File) msg.obj;
                    showTip1();
                    break;
                case DOWNLOAD_FAIL:
                    showMsg("下载失败");
                    pd.dismiss();
                    break;
                case STORAGE_FAIL:
                    showMsg("SD卡读取失败");
                    // STORAGE_FAIL can arrive before startDownload has ever created pd, so only
                    // this branch needs the null check.
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;
                case 100:
                    // Progress is worked out in double so the integer division does not cut it to
                    // 0: arg1 512 and arg2 2048 give 512/2048*100 = 25.
                    double incr_down=msg.arg1;
                    double maxVal=msg.arg2;
                    double val=incr_down/maxVal*100;
                    pd.setProgress((int) val);
                    pd.setMessage("下载中，请稍候...");
                    break;
            }
        }
    };

    @Override
    public void init() {
        setContentView(R.layout.activity_choose_tem_layout);
        setTitleValue("模板表格");
        // The cast means the intent extra is expected to hold an int value.
        bizCategory= (int) getIntentFrom("int");
        if(bizCategory==100){
            setTitleValue("协议模板下载");
            aq.id(R.id.tv_file_msg).visibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means returning from FnLearningActivity or from an opened file fetches
        // the list again and builds a new adapter.
        getData();
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        // Mode 100 still asks the server for category 1; every other value is sent as it is.
        if(bizCategory==100){
            params.put("bizCategory", 1);
        }else {
            params.put("bizCategory", bizCategory);
        }
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    // The JSON is turned into a result whose data is a list of TemplateInfo; if
                    // parsing yields null the method returns quietly, with the progress dialog
                    // already dismissed.
                    BaseJSonResult base = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<TemplateInfo>>() {}, StringUtils.toString(object));
                    if (base == null) {
                        return;
                    }
                    // The list is accepted only when the result code equals SUCCESS and the
                    // succeed flag is true; otherwise the server's info text is shown.
                    if (ResultCode.SUCCESS.equals(base.getResult()) && base.getSucceed()) {
                        templateInfoList=(List<TemplateInfo>) base.getData();
                        buildExpandableArea();
                    } else {
                        showMsg(base.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq,Api.document_template,params,callback);
    }


    private void buildExpandableArea() {
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.exlistview);
        MyExpandableTemAdapter adapter = new MyExpandableTemAdapter(mContext);

        // The copy keeps the appended empty group out of templateInfoList, which secondCallBack
        // indexes by group position.
        List<TemplateInfo> parents=new ArrayList<>(templateInfoList);

        // 末尾追加一个没有子项的空分组
        TemplateInfo templateInfo = new TemplateInfo();
        templateInfo.documentTemplets = new ArrayList<>();
        parents.add(templateInfo);

        adapter.setData(parents);
        listView.setAdapter(adapter);

        // The group indicator's left edge is placed 50dp in from the window's right edge, for
        // example 1080px minus 150px at density 3 gives 930.
        int devideWidth = DensityUtil.getWindowWidth(this) - DensityUtil.dip2px(mContext, 50);
        listView.setIndicatorBounds(devideWidth, 0);

        adapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int parent) {

            }

            @Override
            public void secondCallBack(int parent, int second) {

                // Group position is looked up in the fetched list, so the group's allowDownload
                // flag decides whether its children can be downloaded at all.
                TemplateInfo item = templateInfoList.get(parent);
                if (item.allowDownload) {
                    documentTemplateInfo=item.documentTemplets.get(second);
                    // The template's relative url is appended to the download base, and both
                    // fields stay set for DownApk and installProcess to read later.
                    downloadUrl = Api.file_download + documentTemplateInfo.url;
                    boolean con1 =ContextCompat.checkSelfPermission(DownLoadActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
                    boolean con2 = ContextCompat.checkSelfPermission(DownLoadActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

                   // If either storage permission is missing, the explanation dialog comes first
                   // and its confirm button goes on to the download.
                   if(con1||con2){
                       showTip();
                   }else {
                       startDownload();
                   }

                } else {
                    showTip2();
                }

            }

            @Override
            public void thirdCallBack(int parent, int second, int third) {

            }
        });

        // Only the fetched groups are expanded, so the appended empty group stays collapsed.
        for (int i = 0; i < templateInfoList.size(); i++) {
            listView.expandGroup(i);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showTip2(){
        final View item = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        final Dialog dialog = DialogUIUtils.showCustomAlert(this, item,Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog is 70% of the window width, for example 756px on a 1080px screen, and its
        // height wraps its content.
        params.width = DensityUtil.getWindowWidth(this)*7/10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        TextView tv_msg=  item.findViewById(R.id.tv_msg);
        TextView btn_commit=  item.findViewById(R.id.btn_commit);
        TextView btn_cancel=  item.findViewById(R.id.btn_cancel);
        tv_msg.setText("申请学术服务后可免费下载");
        btn_commit.setText("了解详情");

        btn_commit.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager ins=IntentManager.getInstance();
            // The confirm button closes the dialog and then opens FnLearningActivity.
            ins.setIntentTo(mContext, FnLearningActivity.class);
        });

        btn_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    public void showTip(){
        final View item = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        final Dialog dialog = DialogUIUtils.showCustomAlert(this, item,Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this)*7/10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        TextView tv_msg=  item.findViewById(R.id.tv_msg);
        TextView btn_commit=  item.findViewById(R.id.btn_commit);
        TextView btn_cancel=  item.findViewById(R.id.btn_cancel);
        tv_msg.setText("存储权限申请：\n开启后，可以下载所需要的文件到本地，如模版、资料等");

        btn_commit.setOnClickListener(v -> {
            dialog.dismiss();
            // Storage must be mounted before the download starts; if it isn't, the failure goes
            // through the handler so the same toast and dismiss path is used.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                startDownload();

            } else {
                Message message = handle.obtainMessage();
                message.what = STORAGE_FAIL;
                handle.sendMessage(message);
            }
        });

        btn_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    private void startDownload() {
        //进度条
        pd = new ProgressDialog(mContext);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置水平进度条
        pd.setCancelable(false);//设置进度条是否可以按退回键取消
        pd.setCanceledOnTouchOutside(false);//点击进度条以外的地方不取消
        pd.setTitle("模板下载");
        pd.setMessage("准备下载...");
        pd.setMax(100);

        //检查权限后在后台线程下载
        AndroidUtil.checkPermissions(this, new Runnable() {
            @Override
            public void run() {
                // pd is shown before the worker thread starts, so every handler branch that
                // dismisses it finds it already created.
                pd.show();
                new Thread(new DownApk()).start();
            }
        });

    }

    public void showTip1(){
        final View item = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        final Dialog dialog = DialogUIUtils.showCustomAlert(this, item,Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this)*7/10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        TextView tv_msg=  item.findViewById(R.id.tv_msg);
        TextView btn_commit=  item.findViewById(R.id.btn_commit);
        TextView btn_cancel=  item.findViewById(R.id.btn_cancel);
        // Confirm leads to installProcess, which opens the saved file; cancel only closes the
        // dialog.
        tv_msg.setText("下载成功，查看路径：手机存储/iyxcCache/word");


        btn_commit.setOnClickListener(v -> {
            dialog.dismiss();
            installProcess();
        });
        btn_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }


    /**
     * 功能函数:后台下载文件
     */
    class DownApk implements Runnable {

        @Override
        public void run() {
            File file = null;
            StorageHelper storageHelper = StorageHelper.getInstance();
            // The target file is placed under StorageHelper's current directory and named by
            // AndroidUtil.getApkName from the template's document name.
            String cacheDirPath = storageHelper.sCurDir;
            String nameForm= AndroidUtil.getApkName(documentTemplateInfo.documentName);
            File dir = new File(cacheDirPath, nameForm);
            // The handler is passed along with the target path; a null return is treated as a
            // failed download.
            file = AndroidUtil.DownApk(downloadUrl,dir.getPath(),handle);
            Message mg = handle.obtainMessage();
            if (file != null) {
                mg.obj = file;
                mg.what = DOWNLOAD_SUCCESS;
            } else {
                mg.what = DOWNLOAD_FAIL;
            }
            // The result is always sent back as a message, so pd is dismissed on the main thread
            // whether the download succeeded or failed.
            handle.sendMessage(mg);
        }
    }

    private void installProcess() {
        StorageHelper storageHelper = StorageHelper.getInstance();
        String cacheDirPath = storageHelper.sCurDir;
        String nameForm=AndroidUtil.getApkName(documentTemplateInfo.documentName);
        // The path is rebuilt the same way as in DownApk, so it matches the downloaded file only
        // while sCurDir and documentTemplateInfo are unchanged.
        File apkFile=new File(cacheDirPath, nameForm);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority string must match a FileProvider declared in the manifest, or
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(mContext, "com.ralvador.app.pairing.fileProvider", apkFile);

        // The read-grant flag lets the receiving app open the content URI without storage
        // permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri,getMimeTypeFromFile(apkFile));
        try {
            // If no installed app handles this MIME type, the user gets a toast instead of a
            // crash.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMsg("未找到可打开此文件的应用");
        }
    }

    //根据文件后缀名从map中查找对应的MIME类型
    private static String getMimeTypeFromFile(File file) {
        String mimeType="*/*";//设置为未知的
        String fileName = file.getName();//获取文件的名字
        int dotIndex = fileName.lastIndexOf(".");//获取文件名中最后一个"."的位置
        // A name with no dot, such as "readme", gives -1, and a leading dot, as in ".hidden",
        // gives 0; both fall back to the wildcard type.
        if(dotIndex<=0) {//如果最后一个"."的位置不大于0
            return mimeType;
        }
        // The suffix keeps its dot and is lower-cased, so "Report.DOCX" is looked up as ".docx".
        String end=fileName.substring(dotIndex, fileName.length()).toLowerCase(Locale.getDefault());//获取文件的后缀名
        HashMap<String, String> mMap = MyMimeMap.getMimeMap();
        // Suffixes missing from MyMimeMap also fall back to the wildcard, which leaves the choice
        // of viewer app to the system.
        if(StringUtils.isEmpty(end) || !mMap.keySet().contains(end)) {//如果文件的后缀名为空或者HashMap中没有这个后缀
            return mimeType;
        }else{//否则获得
            mimeType =mMap.get(end);
        }
        return mimeType;
    }

}
