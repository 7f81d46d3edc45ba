/*
 * Lists downloadable agreement templates grouped by category and lets the user save one to local
 * storage and open it. getData fetches the template groups on every resume, and
 * buildExpandableArea shows them fully expanded. Tapping a child either prepares a download or,
 * when its group disallows downloads, offers a detour to FnLearningActivity. The download runs on
 * a background thread in DownApk and reports back only through the handle Handler, which drives
 * the progress dialog pd and, on success, shows showTip1, whose confirm button opens the saved
 * file. A child tap must set documentTemplateInfo and downloadUrl before showTip's confirm starts
 * a download.
 */
package com.ralvador.app.pairing.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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

import androidx.core.content.FileProvider;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.ExpandableListClickListener;
import com.ralvador.app.pairing.adapter.MyExpandableTemAdapter;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.bean.DocumentTemplateInfo;
import com.ralvador.app.pairing.bean.TemplateInfo;
import com.ralvador.app.pairing.constants.MyMimeMap;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.AndroidUtil;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StorageHelper;
import com.ralvador.app.pairing.tools.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 下载协议模板
 */
public class DownLoadTemActivity extends BaseActivity {
    /**
     * Template groups from the last successful fetch; replaced wholesale on each reload and read
     * by group index in the child-click callback, so its indexes match the adapter's groups.
     */
    private List<TemplateInfo> templateInfoList;
    private int versionShow = 0;
    /**
     * Horizontal progress dialog created anew for each download; it stays null until the first
     * download starts, which is why the storage-failure branch checks it.
     */
    private ProgressDialog pd;
    private String downloadUrl;
    /**
     * File delivered by the success message; installProcess rebuilds the path itself instead of
     * reading this field.
     */
    private File apk;

    @Override
    public void init() {
        setContentView(R.layout.activity_choose_tem_layout);
        setTitleValue("协议模板下载");
        aq.id(R.id.tv_file_msg).visibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in init refreshes the list whenever the screen returns to the
        // foreground, for example after FnLearningActivity closes.
        getData();
    }

    /**
     * Template chosen by the latest child tap; DownApk and installProcess both derive the local
     * file name from its documentName, so it must stay the same between the download and opening
     * the file.
     */
    private DocumentTemplateInfo documentTemplateInfo;

    private void getData() {
        showProgressDialog();
        String httpUrl = "https://api.service.example/pairing/common/getdocumentTempletes";
        Map<String, Object> params = new HashMap<>();
        params.put("bizCategory", 1);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // The spinner is dismissed first so every outcome below, including the silent
                // return on an unparseable body, leaves the screen usable.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<TemplateInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null)
                        return;
                    // Success needs both the result code equal to SUCCESS and the succeed flag; if
                    // either is missing, the server's info text is shown instead.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        templateInfoList = new ArrayList<>();
                        templateInfoList.addAll((List<TemplateInfo>) result.getData());
                        buildExpandableArea();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    // A null body means the request itself produced nothing, so a generic network
                    // message is shown.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, httpUrl, params, ajaxCallback);
    }

    private void buildExpandableArea() {
        ExpandableListView expandableListview = findViewById(R.id.exlistview);
        MyExpandableTemAdapter myExpandableListAdapter = new MyExpandableTemAdapter(mContext);
        List<TemplateInfo> showTemp = new ArrayList<>(templateInfoList);
        TemplateInfo temp = new TemplateInfo();
        temp.documentTemplets = new ArrayList<>();
        showTemp.add(temp);
        myExpandableListAdapter.setData(templateInfoList);
        // Sets the group indicator's left bound 50dp in from the window's right edge.
        expandableListview.setIndicatorBounds(DensityUtil.getWindowWidth(this) - DensityUtil.dip2px(mContext, 50.0F), 0);
        myExpandableListAdapter.setExpandableListClickListener(new ExpandableListClickListener() {
            @Override
            public void parentCallBack(int i) {
            }

            @Override
            public void secondCallBack(int i, int j) {
                // i is the group index and j the child index; download permission is decided per
                // group, not per template.
                TemplateInfo info = templateInfoList.get(i);
                if (info.allowDownload) {
                    documentTemplateInfo = info.documentTemplets.get(j);
                    //下载
                    downloadUrl = "https://api.service.example/pairing/common/download/file" + "?objectName=" + documentTemplateInfo.url;
                    showTip();
                } else {
                    showTip2();
                }
            }

            @Override
            public void thirdCallBack(int i, int j, int k) {
            }
        });
        // Expands every group on first display; the loop bound matches the adapter's groups
        // because setData received this same list above.
        for (int i = 0; i < templateInfoList.size(); i++) {
            expandableListview.expandGroup(i);
        }
    }

    /**
     * Shown for templates whose group disallows downloading; the confirm button leads to
     * FnLearningActivity, and both buttons close the dialog first.
     */
    public void showTip2() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, contentView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Integer arithmetic multiplies before dividing, so a 1080px window gives 1080*7/10 =
        // 756px instead of truncating 7/10 to 0.
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        // A transparent window background lets the inflated layout's own background show on its
        // own.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView textView = contentView.findViewById(R.id.tv_msg);
        TextView commit = contentView.findViewById(R.id.btn_commit);
        TextView close = contentView.findViewById(R.id.btn_cancel);
        textView.setText("申请学术服务后可免费下载");
        commit.setText("了解详情");
        commit.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, FnLearningActivity.class);
        });
        close.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    public void showTip() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, contentView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView textView = contentView.findViewById(R.id.tv_msg);
        TextView commit = contentView.findViewById(R.id.btn_commit);
        TextView close = contentView.findViewById(R.id.btn_cancel);
        textView.setText("是否立即下载");
        commit.setOnClickListener(v -> {
            dialog.dismiss();
            // The download needs mounted external storage; otherwise a STORAGE_FAIL message is
            // routed through the handler like the other outcomes.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                pd = new ProgressDialog(mContext);
                // 设置风格为进度条
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // With cancelling disabled, the dialog closes only when the handler receives
                // DOWNLOAD_SUCCESS or DOWNLOAD_FAIL.
                pd.setCancelable(false);// 设置不可用取消
                pd.setCanceledOnTouchOutside(false);// 设置不可用过触摸取消
                pd.setTitle("模板下载");// 设置标题
                pd.setMessage("准备下载...");
                // 设置最大值
                pd.setMax(100);// 最大值
                pd.show();// 显示
                // The download runs off the main thread, and the Thread object isn't kept, so
                // nothing here can stop it once started.
                new Thread(new DownApk()).start();
            } else {
                Message m = handle.obtainMessage();
                m.what = STORAGE_FAIL;
                handle.sendMessage(m);
            }
        });
        close.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * Shown after a successful download; the message names the save folder, and the confirm button
     * opens the file through installProcess.
     */
    public void showTip1() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, contentView, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView textView = contentView.findViewById(R.id.tv_msg);
        TextView commit = contentView.findViewById(R.id.btn_commit);
        TextView close = contentView.findViewById(R.id.btn_cancel);
        textView.setText("下载成功，查看路径：手机存储/iyxcCache/word");
        commit.setOnClickListener(v -> {
            dialog.dismiss();
            installProcess();
        });
        close.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * Message codes for handle; progress updates use 100, which none of these share.
     */
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_FAIL = 2;
    public static final int STORAGE_FAIL = 3;

    /**
     * Created during activity construction, so this no-argument Handler binds to the main thread's
     * looper, and its cases may touch views and pd directly.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    double all = msg.arg1;
                    double per = msg.arg2;
                    // arg1 over arg2, scaled to percent: arg1 = 300 and arg2 = 1200 give 0.25 *
                    // 100 = 25. Doubles avoid the integer division that would give 0 for any
                    // partial value.
                    double progress = (all / per) * 100;
                    pd.setProgress((int) progress);// 设置当前值
                    pd.setMessage("下载中，请稍候...");
                    break;
                case DOWNLOAD_SUCCESS:// 关闭动画窗口
                    // pd exists here because only the thread started after pd.show() sends success
                    // or failure.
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
                    // STORAGE_FAIL can arrive before any download has created pd, hence the null
                    // check.
                    if (pd != null)
                        pd.dismiss();
                    break;
            }
        }
    };

    /**
     * Runs on its own thread and downloads into StorageHelper's current directory under a name
     * derived from the selected template. It posts one DOWNLOAD_SUCCESS or DOWNLOAD_FAIL message
     * once the download call returns.
     */
    class DownApk implements Runnable {
        public void run() {
            String sCurDir = StorageHelper.getInstance().sCurDir;
            String userDoc = AndroidUtil.getApkName(documentTemplateInfo.documentName);
            File file = new File(sCurDir, userDoc);
            // 调用下载的方法 接收返回的文件
            File file1 = AndroidUtil.DownApk(downloadUrl, file.getPath(), handle);
            // 提示下载完成，开启安装页面
            Message message = handle.obtainMessage();
            if (file1 != null) {
                message.obj = file1;
                message.what = DOWNLOAD_SUCCESS;
            } else {
                message.what = DOWNLOAD_FAIL;
            }
            handle.sendMessage(message);
        }
    }

    /**
     * Rebuilds the file path the same way DownApk did, so it opens the file of the currently
     * selected template.
     */
    private void installProcess() {
        String sCurDir = StorageHelper.getInstance().sCurDir;
        String userDoc = AndroidUtil.getApkName(documentTemplateInfo.documentName);
        File file = new File(sCurDir, userDoc);
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // The authority must match the app's declared FileProvider, and a file outside its
        // configured paths makes getUriForFile throw IllegalArgumentException.
        uri = FileProvider.getUriForFile(mContext, "com.ralvador.app.pairing.fileProvider", file);
        // Read permission on the URI lets the receiving viewer open it, and NEW_TASK starts that
        // viewer in its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, getMimeTypeFromFile(file));
        // If no installed app handles this type, startActivity throws ActivityNotFoundException,
        // which isn't caught here.
        startActivity(intent);
    }

    private static String getMimeTypeFromFile(File file) {
        String defaultType = "*/*";
        String fileName = file.getName();

        //获取后缀名前的分隔符"."在fileName中的位置。
        int dotIndex = fileName.lastIndexOf(".");
        // dotIndex > 0 rejects names without a dot (-1) and names whose only dot comes first, such
        // as ".docx"; both get the default type.
        if (dotIndex > 0) {
            //获取文件的后缀名。toLowerCase(): 使一个字符串小写
            String end = fileName.substring(dotIndex, fileName.length()).toLowerCase(Locale.getDefault());
            HashMap<String, String> mMimeMap = MyMimeMap.getMimeMap();
            if (!StringUtils.isEmpty(end)) {
                if (mMimeMap.keySet().contains(end)) {
                    return mMimeMap.get(end);
                }
            }
        }
        return defaultType;
    }
}
