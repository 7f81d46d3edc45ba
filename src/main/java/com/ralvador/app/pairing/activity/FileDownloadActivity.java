/*
 * Lists a bill's attachments passed in the launching intent and lets the user download one and
 * open it with another app. Tapping a row stores the chosen name and URL in fields. A confirm
 * dialog then checks external storage, shows a progress dialog and starts a background DownApk
 * thread, which fetches the file and reports back through the main-thread handler. On success the
 * handler opens a second dialog whose confirm button builds a content URI for the saved file and
 * hands it to a viewer. The worker and the open step both derive the path from fileName, so it
 * must stay unchanged between download and open.
 */
package com.ralvador.app.pairing.activity;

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
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.bean.PaymentBillAttachmentInfo;
import com.ralvador.app.pairing.constants.MyMimeMap;
import com.ralvador.app.pairing.tools.AndroidUtil;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.StorageHelper;
import com.ralvador.app.pairing.tools.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 附件查询下载
 */
public class FileDownloadActivity extends BaseActivity  {

    /**
     * Created in showTip just before the worker starts, so download messages find it set; only the
     * storage-failure path can reach the handler before it exists.
     */
    private ProgressDialog pd;
    public static final int DOWNLOAD_SUCCESS=1;
    public static final int DOWNLOAD_FAIL=2;
    public static final int STORAGE_FAIL=3;
    private int versionShow=0;
    private File apk;
    /**
     * fileName and url hold the row last tapped; the worker thread and installProcess read them
     * later, so they carry the choice from the list to the download and open steps.
     */
    private String fileName;
    private String url;
    /**
     * Created with the activity on the main thread, so every message the worker sends is handled
     * on the UI thread, where dialogs may be touched.
     */
    private Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_FAIL:
                    showMsg("下载失败");
                    pd.dismiss();
                    break;
                case DOWNLOAD_SUCCESS:
                    pd.dismiss();
                    apk=(File)msg.obj;
                    showTip1();
                    break;
                // Progress update: arg1 is the amount done and arg2 the total. Both are widened to
                // double so the ratio is not cut to zero by integer division; for example, 512 of
                // 2048 gives 0.25, which sets the bar to 25 of its max of 100.
                case 100:
                    double current=msg.arg1;
                    double total=msg.arg2;
                    pd.setProgress((int)(current/total*100));
                    pd.setMessage("下载中，请稍候...");
                    break;
                case STORAGE_FAIL:
                    showMsg("SD卡读取失败");
                    // 存储不可用时进度框尚未创建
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
        aq.id(R.id.tv_file_msg).text("您也可以通过电脑版（web.example）下载附件");
        aq.id(R.id.btn_ok).visibility(View.GONE);
        // The attachment list arrives as the intent extra info and is cast unchecked; each row
        // binds its name and a download tap target.
        List<PaymentBillAttachmentInfo> list = (List<PaymentBillAttachmentInfo>) getIntentFrom("info");
        BaseListAdapter<PaymentBillAttachmentInfo> dicAdapter = new BaseListAdapter<PaymentBillAttachmentInfo>(mContext,list,R.layout.listview_item_file) {
            @Override
            public void getView(BaseViewHolder vh, int i, List<PaymentBillAttachmentInfo> data, PaymentBillAttachmentInfo info) {
                vh.setText(R.id.tv_name,info.attachmentName);
                // The tap records this row's name and URL before asking for confirmation; a blank
                // URL stops here with a message and no dialog.
                vh.getView(R.id.tv_word).setOnClickListener(v -> {
                    fileName = info.attachmentName;
                    url = info.attachmentDownloadPath;
                    if(StringUtils.isEmpty(url)){
                        showMsg("暂无下载地址");
                        return;
                    }
                    showTip();
                });
            }
        };
        aq.id(R.id.list_view).adapter(dicAdapter);
    }

    public void showTip(){
        View contentView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, contentView, Gravity.CENTER).show();
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        // Dialog width is 70% of the window: a 1080 px window gives 1080*7/10 = 756. Multiplying
        // before dividing keeps integer precision.
        wl.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(wl);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        TextView tvMsg = contentView.findViewById(R.id.tv_msg);
        TextView btnCommit = contentView.findViewById(R.id.btn_commit);
        TextView btnCancel = contentView.findViewById(R.id.btn_cancel);
        tvMsg.setText("是否立即下载");
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            // Downloading goes ahead only when external storage is mounted; otherwise the failure
            // is routed through the handler, like the worker's results.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){

                // Back and outside touches cannot cancel this dialog, so it stays up until the
                // handler dismisses it on success or failure.
                pd = new ProgressDialog(mContext);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.setTitle("文件下载");
                pd.setMessage("准备下载...");
                pd.setMax(100);
                pd.show();

                // The download runs on its own thread so the UI thread stays free to apply
                // progress messages.
                new Thread(new DownApk()).start();



            }else{
                Message m=handle.obtainMessage();
                m.what=STORAGE_FAIL;
                handle.sendMessage(m);
            }


        });

        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();

        });
    }

    public void showTip1(){
        View contentView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, contentView, Gravity.CENTER).show();
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(wl);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        TextView tvMsg = contentView.findViewById(R.id.tv_msg);
        TextView btnCommit = contentView.findViewById(R.id.btn_commit);
        TextView btnCancel = contentView.findViewById(R.id.btn_cancel);
        tvMsg.setText("下载成功，查看路径：手机存储/iyxcCache/word");
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            // Confirm opens the saved file with an external app; cancel only closes the dialog and
            // the file stays where it was saved.
            installProcess();
        });

        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();

        });
    }



    //下载附件
    class DownApk  implements Runnable{
        @Override
        public void run() {
            // Builds the target path from the storage helper's current directory and a name
            // derived from fileName; installProcess repeats this exact derivation to find the file
            // again.
            String downPath = StorageHelper.getInstance().sCurDir;
            String name = AndroidUtil.getApkName(fileName);
            File f=new File(downPath,name);

            // The helper receives the handler so it can report progress; a null result is treated
            // as a failed download.
            File  installApk = AndroidUtil.DownApk(url, f.getPath(), handle);
            Message m=handle.obtainMessage();
            if(installApk!=null){
                m.obj=installApk;
                m.what=DOWNLOAD_SUCCESS;

            }else{
                m.what=DOWNLOAD_FAIL;
            }
            handle.sendMessage(m);
        }
    }

    private void installProcess(){
        String downPath = StorageHelper.getInstance().sCurDir;
        String name = AndroidUtil.getApkName(fileName);
        File f=new File(downPath,name);
        // FileProvider turns the file into a content URI under the given authority. That authority
        // must match a provider declared for the app, and the file must lie under a path the
        // provider covers, or getUriForFile throws.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //provider authorities
        Uri apkUri = FileProvider.getUriForFile(mContext, "com.ralvador.app.pairing.fileProvider", f);
        // The read-grant flag lets the receiving app open the content URI without holding its own
        // storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(apkUri, getMimeTypeFromFile(f));
        // If no installed app handles the MIME type, the exception is caught and a message is
        // shown instead of a crash.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMsg("未找到可打开此文件的应用");
        }
    }

    private static String getMimeTypeFromFile(File file) {
        String fileName = file.getName();
        String typeName = "*/*";
        int dotPosition = fileName.lastIndexOf(".");
        if (dotPosition > 0) {
            String extension = fileName.substring(dotPosition, fileName.length()).toLowerCase(Locale.getDefault());
            HashMap<String, String> typeMap = MyMimeMap.getMimeMap();
            if (!StringUtils.isEmpty(extension) && typeMap.keySet().contains(extension)) {
                typeName = typeMap.get(extension);
            }
        }
        return typeName;
    }
}
