/*
 * Fetches document templates from a server, shows them grouped in an expandable list, and
 * downloads a chosen template in the background. Each resume calls getData, whose callback stores
 * the groups and builds the list through buildExpandableArea. A child click runs secondCallBack,
 * which either stores documentTemplateInfo and downloadUrl and asks to confirm (showTip), or shows
 * an access prompt (showTip2). On confirmation a DownApk thread downloads the file and reports to
 * the handler, which shows showTip1, and that can open the file through installProcess.
 * downloadUrl, documentTemplateInfo and pd must be set before the thread starts, because the
 * thread and the handler read them.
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
import java.util.Set;

import org.json.JSONObject;

public class DownLoadActivity extends BaseActivity {
    private ProgressDialog pd;
    /**
     * Set from the success message's object in the handler.
     */
    private File apk;
    /**
     * These codes, plus the literal 100 used for progress, are the values the handler switches on.
     */
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_FAIL = 2;
    public static final int STORAGE_FAIL = 3 ;
    private String downloadUrl;
    private int versionShow = 0;
    /**
     * Read from the launching intent; 100 switches the screen to agreement-template mode.
     */
    private int bizCategory;

    private List<TemplateInfo> templateInfoList;
    private DocumentTemplateInfo documentTemplateInfo;

    /**
     * Built with the no-argument constructor, so it is tied to the creating (main) thread's
     * looper. Messages sent from the download thread therefore touch dialogs on the UI thread.
     */
    private Handler handle = new Handler() {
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
                // This can arrive before any download has created pd, hence the null check.
                case STORAGE_FAIL:
                    showMsg("SD卡读取失败");
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;
                // Progress update: arg1 is the amount done and arg2 the total. Doubles avoid
                // integer division, e.g. 512 of 2048 gives 0.25 * 100 = 25 percent.
                case 100:
                    double haveDown = msg.arg1;
                    double max = msg.arg2;
                    int per = (int) ((haveDown / max) * 100d);
                    pd.setProgress(per);
                    pd.setMessage("下载中，请稍候...");
                    break;
            }
        };
    };

    @Override
    public void init() {
        setContentView(R.layout.activity_choose_tem_layout);
        setTitleValue("模板表格");
        // Category value passed by the caller through the intent.
        bizCategory = (int) getIntentFrom("int");
        if (bizCategory == 100) {
            setTitleValue("协议模板下载");
            aq.id(R.id.tv_file_msg).visibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list reloads whenever the user returns to this screen.
        getData();
    }

    private void getData(){
        showProgressDialog();
        Map<String,Object> map = new HashMap<>();
        // Agreement mode (100) asks the server for category 1, and any other value is sent
        // unchanged.
        map.put("bizCategory",bizCategory == 100 ? 1 : bizCategory);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Dismissed before any branch, so the spinner closes on success, failure and empty
                // responses.
                dismissProgressDialog();
                if (json != null) {
                    // Parses the response's data array as a collection of TemplateInfo.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<TemplateInfo>>() {},
                            StringUtils.toString(json));
                    // An unparsable body is ignored without a message.
                    if (result == null) {
                        return;
                    }
                    // Data is used only when the result code is SUCCESS and the succeed flag is
                    // true.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed() == true) {
                        templateInfoList = (List<TemplateInfo>) result.getData();
                        buildExpandableArea();
                    }else {
                        showMsg(result.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.templates.example/pairing/common/getdocumentTempletes",map,callback);
    }

    private void buildExpandableArea() {
        ExpandableListView exListView = (ExpandableListView) findViewById(R.id.exlistview);
        MyExpandableTemAdapter myAdapter = new MyExpandableTemAdapter(mContext);
        // Copies the list so the extra group below does not change templateInfoList. The real
        // groups keep the same indexes in both lists.
        List<TemplateInfo> lmylist = new ArrayList<>(templateInfoList);
        // An extra group with an empty child list, added after the real groups.
        TemplateInfo fourData = new TemplateInfo();
        List<DocumentTemplateInfo> subList = new ArrayList<>();
        fourData.documentTemplets=subList;
        lmylist.add(fourData);
        myAdapter.setData(lmylist);
        exListView.setAdapter(myAdapter);
        // Places the group indicator 50dp in from the right edge of the window.
        exListView.setIndicatorBounds(DensityUtil.getWindowWidth(this) - DensityUtil.dip2px(mContext,50), 0);
        myAdapter.setExpandableListClickListener(new ExpandableListClickListener() {


            @Override
            public void secondCallBack(int groupPosition, int childPosition) {
                // Looks up the group in templateInfoList, which is valid because the adapter's
                // list begins with the same entries.
                TemplateInfo parentInfo = templateInfoList.get(groupPosition);
                // Download is offered only for groups with allowDownload; other groups get the
                // access prompt instead.
                if (parentInfo.allowDownload) {
                    documentTemplateInfo = parentInfo.documentTemplets.get(childPosition);
                    downloadUrl = "https://api.templates.example/pairing/common/download/file?objectName="+documentTemplateInfo.url;
                    showTip();
                } else {
                    showTip2();
                }
            }

            @Override
            public void thirdCallBack(int groupPosition, int siblingPosition, int childPosition) {

            }

            @Override
            public void parentCallBack(int groupPosition) {

            }
        });
        // Uses templateInfoList's size, so the appended extra group stays collapsed.
        for (int i = 0; i < templateInfoList.size(); i++) {
            //默认展开二级列表
            exListView.expandGroup(i);
        }

    }

    /**
     * 未申请学习服务提示
     */
    public void showTip2() {
        final View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams windowparams = dialog.getWindow().getAttributes();
        // Dialog width is 70% of the window, e.g. 1080 px gives 756.
        windowparams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        windowparams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(windowparams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        tvMsg.setText("申请学术服务后可免费下载");

        btnCommit.setText("了解详情");
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, FnLearningActivity.class);
        });
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

    }

    public void showTip() {
        final View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams windowparams = dialog.getWindow().getAttributes();
        windowparams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        windowparams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(windowparams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        tvMsg.setText("是否立即下载");
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            // Creates the progress dialog only when external storage is mounted. Otherwise it
            // posts STORAGE_FAIL instead.
            if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                pd = new ProgressDialog(mContext);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Not cancelable, so the dialog stays until the handler dismisses it on success or
                // failure.
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.setTitle("模板下载");
                pd.setMessage("准备下载...");
                // Max of 100 matches the percentage the handler computes.
                pd.setMax(100);
                pd.show();
                // Runs the download off the main thread.
                new Thread(new DownApk()).start();

            } else {
                Message msg = handle.obtainMessage();
                msg.what = STORAGE_FAIL;
                handle.sendMessage(msg);
            }
        });
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

    }

    public void showTip1() {
        final View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams windowparams = dialog.getWindow().getAttributes();
        windowparams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        windowparams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(windowparams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        tvMsg.setText("下载成功，查看路径：手机存储/iyxcCache/word");
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            // Opens the downloaded template.
            installProcess();
        });
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

    }

    /**
     * 打开已下载的模板文件
     */
    private void installProcess() {
        // Rebuilds the same path that DownApk wrote to, so the two must stay in step.
        String dirPath = StorageHelper.getInstance().sCurDir;
        String docName = AndroidUtil.getApkName(documentTemplateInfo.documentName);
        File file = new File(dirPath, docName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority string must match the FileProvider declared for the app, or getUriForFile
        // throws.
        Uri contentUri = FileProvider.getUriForFile(mContext, "com.ralvador.app.pairing.fileProvider", file);
        // Lets the viewer app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(contentUri, getMimeTypeFromFile(file));
        startActivity(intent);
    }

    /**
     * 根据文件扩展名取MIME类型，未知时返回 *&#47;*
     */
    private static String getMimeTypeFromFile(File file) {
        String filename = file.getName();
        int indexPos = filename.lastIndexOf(".");
        if (indexPos > 0) {
            String mime = "*/*";
            // The extension keeps its leading dot and is lower-cased, e.g. "Form.DOCX" gives
            // ".docx". Keys in MyMimeMap are matched in that form.
            String exten = filename.substring(indexPos, filename.length()).toLowerCase(Locale.getDefault());
            HashMap<String, String> mimeMap = MyMimeMap.getMimeMap();
            Set<String> set = mimeMap.keySet();
            if (!StringUtils.isEmpty(exten) && set.contains(exten)) {
                mime = mimeMap.get(exten);
            }
            return mime;
        }

        return "*/*";
    }

    // 开子线程下载模板文件
    class DownApk implements Runnable {

        /**
         * Runs on the worker thread started from showTip.
         */
        public void run() {
            String dirPath = StorageHelper.getInstance().sCurDir;
            String docName = AndroidUtil.getApkName(documentTemplateInfo.documentName);
            File file = new File(dirPath, docName);
            // The handler is passed in so progress can be reported during the download. A null
            // return means failure.
            File apk1 = AndroidUtil.DownApk(downloadUrl, file.getPath(), handle);
            Message msg = handle.obtainMessage();
            if (apk1 != null) {
                msg.obj = apk1;
                msg.what = DOWNLOAD_SUCCESS;
            } else {
                msg.what = DOWNLOAD_FAIL;
            }
            // Sends the outcome to the main thread, where the handler dismisses pd and shows the
            // result.
            handle.sendMessage(msg);
        }
    }

}
