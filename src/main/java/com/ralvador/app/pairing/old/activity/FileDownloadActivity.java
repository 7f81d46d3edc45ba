/*
 * Lists the attachments passed in the "info" extra and downloads one to local storage, then offers
 * to open it in another app. Tapping a row stores that row's name and URL in the fileName and url
 * fields, and showTip asks for confirmation. If external storage is mounted and the permission
 * check's callback runs, a DownApk thread downloads into StorageHelper's current directory. The
 * thread reports back only through the handle Handler, which drives the progress dialog pd and, on
 * success, calls showTip1. The DownApk thread and installProcess both rebuild the target path from
 * fileName, so that field must stay set from the click until the file is opened.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.bean.AttachmentListInfo;
import com.ralvador.app.pairing.old.constants.MyMimeMap;
import com.ralvador.app.pairing.old.tools.AndroidUtil;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.StorageHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 附件下载
 */
public class FileDownloadActivity extends BaseActivity {
    private String fileName, url;

    private int versionShow = 0;
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_FAIL = 2;
    public static final int STORAGE_FAIL = 3;
    private File apk;
    private ProgressDialog pd;
    /**
     * Created on the UI thread as a field initializer, so handleMessage runs on the main looper
     * and may touch pd and dialogs even when a message comes from the DownApk thread.
     */
    private Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_SUCCESS:
                    // pd is always created before the thread starts, so the success and failure
                    // cases dismiss it without a null check.
                    pd.dismiss();
                    apk = (File) msg.obj;
                    showTip1();
                    break;
                case DOWNLOAD_FAIL:
                    showMsg("下载失败");
                    pd.dismiss();
                    break;
                case 100:
                    // 下载进度：arg1 已下载量，arg2 总量
                    double current = msg.arg1;
                    double total = msg.arg2;
                    // The values are doubles, so the ratio is not truncated by integer division,
                    // e.g. arg1 512 and arg2 2048 give 0.25 * 100 = 25.
                    pd.setProgress((int) ((current / total) * 100));
                    pd.setMessage("下载中，请稍候...");
                    break;
                case STORAGE_FAIL:
                    showMsg("SD卡读取失败");
                    // STORAGE_FAIL is sent before pd is assigned, so on a first attempt pd can
                    // still be null here.
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    public void init() {
        setContentView(R.layout.list_view_file);
        setTitleValue("查看附件");
        aq.id(R.id.tv_file_msg).text("您也可以通过电脑版（pc.portal.example）下载附件");
        // This screen only views attachments, so the add button is hidden.
        aq.id(R.id.btn_ok).visibility(View.GONE);
        // An unchecked cast of the extra; the adapter is built directly on this list.
        List<AttachmentListInfo> list = (List<AttachmentListInfo>) getIntentFrom("info");
        BaseListAdapter<AttachmentListInfo> dicAdapter = new BaseListAdapter<AttachmentListInfo>(mContext, list, R.layout.listview_item_file) {

            @Override
            public void getView(BaseViewHolder helper, int position, List<AttachmentListInfo> arrayList, AttachmentListInfo mydic) {
                helper.setText(R.id.tv_name, mydic.attachmentName);
                // The lambda captures this row's item, so each row writes its own name and URL
                // into the shared fields that DownApk and installProcess read later.
                helper.getView(R.id.tv_word).setOnClickListener(v -> {
                    fileName = mydic.attachmentName;
                    url = mydic.attachmentDownloadPath;
                    if (StringUtils.isEmpty(url)) {
                        showMsg("暂无下载地址");
                        return;
                    }
                    showTip();
                });
            }
        };
        aq.id(R.id.list_view).adapter(dicAdapter);
    }

    public void showTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        // Multiplying before dividing keeps precision with integer math, e.g. 1079 * 7 / 10 = 755,
        // whereas 1079 / 10 * 7 would give 749.
        p.width = DensityUtil.getWindowWidth(this) * 7 / 10; //宽度为屏幕的0.7倍
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(p); //设置生效
        // With a transparent window background, only the inflated layout's own background is
        // drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        TextView tvCommit = (TextView) view.findViewById(R.id.btn_commit);
        TextView tvCancel = (TextView) view.findViewById(R.id.btn_cancel);

        tvMsg.setText("是否立即下载");
        tvCommit.setOnClickListener(v -> {
            dialog.dismiss();
            // Checked before pd is built, so an unmounted card only posts STORAGE_FAIL and never
            // starts a thread.
            String sdCardState = Environment.getExternalStorageState();
            // The progress dialog is shown only from the granted callback, together with the
            // thread start. The dialog is not cancelable, so it stays up until the handler
            // dismisses it.
            if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                pd = new ProgressDialog(mContext);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.setTitle("文件下载");
                pd.setMessage("准备下载...");
                pd.setMax(100);
                AndroidUtil.checkPermissions(this, new Runnable() {
                    @Override
                    public void run() {
                        pd.show();
                        // The download runs off the UI thread; it needs fileName and url, which
                        // the row click set before this dialog opened.
                        new Thread(new DownApk()).start();
                    }
                });
            } else {
                Message msg = handle.obtainMessage();
                msg.what = STORAGE_FAIL;
                handle.sendMessage(msg);
            }
        });
        tvCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    public void showTip1() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        p.width = DensityUtil.getWindowWidth(this) * 7 / 10; //宽度为屏幕的0.7倍
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(p); //设置生效
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        TextView tvCommit = (TextView) view.findViewById(R.id.btn_commit);
        TextView tvCancel = (TextView) view.findViewById(R.id.btn_cancel);

        // Reuses the same tip layout as showTip, but confirming here opens the downloaded file
        // instead of starting a download.
        tvMsg.setText("下载成功，查看路径：手机存储/iyxcCache/word");
        tvCommit.setOnClickListener(v -> {
            dialog.dismiss();
            installProcess();
        });
        tvCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * 下载附件
     */
    class DownApk implements Runnable {
        public void run() {
            //下载的路径
            String dirPath = StorageHelper.getInstance().sCurDir;
            // installProcess builds the path the same way, so these two lines must stay in step or
            // the opened file will not be the downloaded one.
            String pathUrl = AndroidUtil.getApkName(fileName);
            File file = new File(dirPath, pathUrl);
            // The handle is passed in, and the handler treats what 100 as progress; a null return
            // is taken as failure.
            File myFile = AndroidUtil.DownApk(url, file.getPath(), handle);
            Message message = handle.obtainMessage();
            if (myFile != null) {
                message.obj = myFile;
                message.what = DOWNLOAD_SUCCESS;
            } else {
                message.what = DOWNLOAD_FAIL;
            }
            // Exactly one result message is sent per run, success or failure, so pd is always
            // dismissed.
            handle.sendMessage(message);
        }
    }

    /**
     * 打开已下载的文件
     */
    private void installProcess() {
        String dirPath = StorageHelper.getInstance().sCurDir;
        String pathUrl = AndroidUtil.getApkName(fileName);
        File file = new File(dirPath, pathUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority string must match the FileProvider declared in the manifest, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(mContext, "com.ralvador.app.pairing.fileProvider", file);
        // Without the read grant, the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, getMimeTypeFromFile(file));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMsg("未找到可打开此文件的应用");
        }
    }

    private static String getMimeTypeFromFile(File file) {
        String fileName = file.getName();
        int j = fileName.lastIndexOf(".");
        if (j > 0) {
            String endName = fileName.substring(j, fileName.length()).toLowerCase(Locale.getDefault());
            HashMap<String, String> myMimeMap = MyMimeMap.getMimeMap();
            if (!StringUtils.isEmpty(endName) && myMimeMap.keySet().contains(endName))
                return myMimeMap.get(endName);
            else return "*/*";
        } else return "*/*";
    }
}
