/*
 * Lets the user edit an existing agreement: init wires the views and calls getData, which loads
 * the contract by the id passed in the intent and hands it to buildView to fill the form. Form
 * state lives in fields such as agreementType, agreementName, start, end, after, serviceOrderIds
 * and attachmentListInfo. Click handlers, date pickers and onActivityResult update these fields,
 * and add reads them to post the change. A chosen attachment is downloaded on a worker thread that
 * reports progress and outcome through the handle Handler; the saved file can then be opened
 * through a FileProvider URI. Each network call shows a progress dialog and dismisses it first
 * thing in its callback.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.bean.AgreementListInfo;
import com.ralvador.app.pairing.old.bean.AgreementQualificationInfo;
import com.ralvador.app.pairing.old.bean.AttachmentListInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.OrderInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.MyMimeMap;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.AndroidUtil;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.GetFilePathFromUri;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StorageHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.DataPickerUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for the commit button, the download link, both date fields and the
 * service-order field; init registers each of them.
 */
public class AgreementEditActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup rg;
    /**
     * Holds 1, 2 or 5 when set by the radio group, or the raw server type after buildView; add
     * sends it as "type".
     */
    private Integer agreementType = 1;
    private EditText etName;
    /**
     * Only the TextWatcher sets this, so it also changes when code calls setText on the name
     * field, as buildView and upload do.
     */
    private String agreementName;
    /**
     * The attachment that the download and open steps act on; buildView, a file row click and a
     * successful upload each replace it.
     */
    private AttachmentListInfo attachmentListInfo;
    /**
     * Stays null until the loaded contract has orders or the order chooser returns a list; add
     * sends the orders only when the list is non-empty.
     */
    private List<OrderInfo> serviceOrderIds;
    private List<AgreementQualificationInfo> participantIds = new ArrayList<>();
    private AgreementListInfo info;
    private int versionShow = 0;

    @Override
    public void init() {
        setContentView(R.layout.activity_edit_agreement);
        setTitleValue("编辑协议");
        aq.id(R.id.btn_commit).clicked(this);
        aq.id(R.id.tv_download_file).clicked(this);
        aq.id(R.id.tv_date_start).clicked(this);
        aq.id(R.id.tv_date_end).clicked(this);
        aq.id(R.id.tv_order_name).clicked(this);
        rg = (RadioGroup) aq.id(R.id.rg_type).getView();
        // Maps the checked button id to a type code; the third button stores 5, not 3.
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_1) {
                agreementType = 1;
            } else if (checkedId == R.id.rb_2) {
                agreementType = 2;
            } else if (checkedId == R.id.rb_3) {
                agreementType = 5;
            }
        });
        etName = aq.id(R.id.et_agreement_name).getEditText();
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    agreementName = s.toString();
                    // Shows the current length against the 30-character limit, e.g. "12/30" for a
                    // 12-character name.
                    aq.id(R.id.tv_et_max).text(s.length() + "/30");
                }
            }
        });

        // Runs after the listeners are attached, so the text and radio changes made in buildView
        // pass through them.
        getData();
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        // The contract id comes from the intent extra that getIntentFrom reads under "int", cast
        // to Integer.
        params.put("contractId", (Integer) getIntentFrom("int"));
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult json = ECJSon2BeanUtils.toJsonBaseJSonResult(AgreementListInfo.class, StringUtils.toString(object));
                    // An unparseable reply returns quietly; the progress dialog has already been
                    // dismissed above.
                    if (json == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(json.getResult())) {
                        // Later reads of info, in add and in the order chooser click, depend on
                        // this load having succeeded.
                        info = (AgreementListInfo) json.getData();
                        buildView();
                    } else {
                        showMsg(json.getInfo());
                    }
                } else {
                    showMsg(AgreementEditActivity.this.getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.contract_get, params, cb);
    }

    /**
     * start is the agreement start; after is the end currently chosen; end is the end that add
     * sends, normally the same as after.
     */
    private Date start, end, after;

    private void buildView() {
        // This value can be overwritten when the radio button checked below fires the group
        // listener.
        agreementType = info.type;
        aq.id(R.id.tv_method).text(info.signingMethod == 1 ? "电子签约" : "纸质签约");
        // The first attachment is shown and preselected, so the download link works before any row
        // is tapped.
        aq.id(R.id.tv_file_name).text(info.contractAttachment.get(0).attachmentName);
        attachmentListInfo = info.contractAttachment.get(0);

        // Setting the text fires the TextWatcher, which copies info.name into agreementName.
        aq.id(R.id.et_agreement_name).text(info.name);
        aq.id(R.id.tv_et_max).text(info.name.length() + "/30");
        int x = 0;
        // Types 1 and 2 select children 0 and 1; every other type selects child 2, e.g. type 4
        // gives x = 2.
        if (info.type <= 2) {
            x = info.type - 1;
        } else {
            x = 2;
        }
        RadioButton rb = (RadioButton) rg.getChildAt(x);
        // Checking the button calls the group listener, which reassigns agreementType from the
        // checked button's id.
        rb.setChecked(true);
        aq.id(R.id.tv_initiator_name).text(info.initiator);
        aq.id(R.id.tv_participants_name).text(info.participant);
        if (info.serviceOrders != null && !info.serviceOrders.isEmpty()) {
            serviceOrderIds = info.serviceOrders;
            // Shows only the count, e.g. "共计3条" with the 3 in blue.
            String temp = "<font color='#406CF5'>" + serviceOrderIds.size() + "</font>";
            aq.id(R.id.tv_order_name).text(Html.fromHtml("共计" + temp + "条"));
        }

        // After these two chained assignments start holds the parsed start time, while end and
        // after both hold the parsed end time.
        end = start = StringUtils.transferString2Date(info.startTime);
        end = after = StringUtils.transferString2Date(info.endTime);

        aq.id(R.id.tv_date_start).text(info.startTime);
        aq.id(R.id.tv_date_end).text(info.endTime);

        // One read-only row per contract attachment; tapping a row's download link makes it the
        // attachment to fetch.
        BaseListAdapter<AttachmentListInfo> fileAdapter = new BaseListAdapter<AttachmentListInfo>(mContext, info.contractAttachment, R.layout.item_agreement_file) {
            @Override
            public void getView(BaseViewHolder baseViewHolder, int i, List<AttachmentListInfo> list, AttachmentListInfo attachmentListInfo) {
                baseViewHolder.setText(R.id.tv_file_name, attachmentListInfo.attachmentName);
                // The delete control is hidden, so attachments cannot be removed on this screen.
                baseViewHolder.isVisible(R.id.tv_del_file, false);
                baseViewHolder.getView(R.id.tv_download_file).setOnClickListener(v -> {
                    //下载文件
                    AgreementEditActivity.this.attachmentListInfo = attachmentListInfo;
                    showDownTip();
                });
            }
        };
        setListViewHeightBasedOnChildren(aq.id(R.id.list_file).adapter(fileAdapter).getListView());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_download_file) {
            showDownTip();
        } else if (v.getId() == R.id.tv_order_name) {
            Bundle bundle = new Bundle();
            // The chooser gets the participant id and the current selection; its result returns
            // under request code 400 to onActivityResult.
            bundle.putInt("id", info.participantId);
            if (serviceOrderIds != null && !serviceOrderIds.isEmpty()) {
                bundle.putSerializable("list", (Serializable) serviceOrderIds);
            }
            IntentManager.getInstance().setIntentTo(mContext, OrderChooseActivity.class, bundle, 400);
        } else if (v.getId() == R.id.tv_date_start) {
            DataPickerUtil dataPickerUtil = new DataPickerUtil(mContext, new DataPickerUtil.DataCall() {
                @Override
                public void start(Date date) {
                    start = date;
                    String time = AndroidUtil.formatDate(start, null);
                    aq.id(R.id.tv_date_start).text(time);

                    // Proposes a default end date of one year after the start, minus one day. A
                    // start on the 15th of a month gives the 14th of the same month a year later.
                    // end and after are both set here.
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    c.add(Calendar.MONTH, 12);
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    end = after = c.getTime();
                    String time2 = AndroidUtil.formatDate(after, null);
                    aq.id(R.id.tv_date_end).text(time2);

                }

                @Override
                public void end(Date date) {

                }
            });
            // The start picker opens on the current start, or on today if none is set yet.
            if (start == null) {
                dataPickerUtil.checkData(Calendar.getInstance().getTime());
            } else {
                dataPickerUtil.checkData(start);
            }
        } else if (v.getId() == R.id.tv_date_end) {
            // Picking an end needs a known end, which buildView or the start picker sets.
            if (after == null) {
                showMsg("请选择开始时间");
                return;
            }
            DataPickerUtil dataPickerUtil = new DataPickerUtil(mContext, new DataPickerUtil.DataCall() {
                @Override
                public void start(Date date) {
                }

                @Override
                public void end(Date date) {
                    end = date;
                    after = date;
                    String time = AndroidUtil.formatDate(end, null);
                    aq.id(R.id.tv_date_end).text(time);
                }
            });
            // The earliest selectable end is the day after start, e.g. a start on the 15th allows
            // ends from the 16th; the current end is passed as the preselected value.
            Calendar c = Calendar.getInstance();
            c.setTime(start);
            c.add(Calendar.DAY_OF_MONTH, 1);
            dataPickerUtil.checkEndData(c.getTime(), after);
        } else if (v.getId() == R.id.btn_commit) {
            // Only start is checked here; end falls back to after inside add.
            if (start == null) {
                showMsg("请选择开始时间");
                return;
            }
            add();
        }
    }


    private void add() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        // Edits always target the contract loaded in getData.
        params.put("contractId", info.contractId);
        params.put("name", agreementName);
        params.put("type", agreementType);
        if (serviceOrderIds != null && !serviceOrderIds.isEmpty()) {
            // Orders are joined by commas and the trailing comma is dropped, e.g. ids 7 and 9
            // build "7,9," and send "7,9".
            StringBuilder sb = new StringBuilder();
            for (OrderInfo order : serviceOrderIds) {
                sb.append(order.orderId);
                sb.append(",");
            }
            params.put("serviceOrderIds", sb.subSequence(0, sb.length() - 1));
        }
        params.put("startTime", AndroidUtil.formatDate(start, null));
        // end is set by buildView, the start picker and the end picker, so after
        // is used only when end is still null.
        if (end == null) {
            end = after;
        }
        params.put("endTime", AndroidUtil.formatDate(end, null));
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    // Void.class is passed because only the result code and message of the reply
                    // are read.
                    BaseJSonResult json = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (json == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(json.getResult())) {
                        showMsg("编辑成功");
                        // RESULT_OK tells the launching screen that the agreement changed before
                        // this screen closes.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showMsg(json.getInfo());
                    }
                } else {
                    showMsg(AgreementEditActivity.this.getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.contract_modify, params, cb);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored for every request code.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 100) {
                try {
                    // Any failure while resolving the path or starting the upload shows "无法识别该文件".
                    upload(GetFilePathFromUri.getFileAbsolutePath(mContext, data.getData()));
                } catch (Exception e) {
                    showMsg("无法识别该文件");
                }
            } else if (requestCode == 200) {
                // Request 200 replaces the participants with the single returned entry.
                AgreementQualificationInfo info = (AgreementQualificationInfo) data.getSerializableExtra("info");
                if (info != null) {
                    participantIds = new ArrayList<>();
                    participantIds.add(info);
                }
            } else if (requestCode == 300) {
                //选协议参与方
                participantIds = (List<AgreementQualificationInfo>) data.getSerializableExtra("list");
                // The label names the first participant and the total, e.g. "A等3个" for three
                // entries.
                if (participantIds != null && !participantIds.isEmpty()) {
                    aq.id(R.id.tv_participants_name).text(participantIds.get(0).enterpriseName + "等" + participantIds.size() + "个");
                }
            } else if (requestCode == 400) {
                //选服务单
                serviceOrderIds = (List<OrderInfo>) data.getSerializableExtra("list");
                // An empty or missing list leaves the previous count label as it was.
                if (serviceOrderIds != null && !serviceOrderIds.isEmpty()) {
                    String temp = "<font color='#406CF5'>" + serviceOrderIds.size() + "</font>";
                    aq.id(R.id.tv_order_name).text(Html.fromHtml("共计" + temp + "条"));
                }
            }
        }
    }

    public void upload(String path) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        File file = new File(path);
        // The upload sends the file itself, its name and a fixed type of 8.
        params.put("file", file);
        params.put("fileName", file.getName());
        params.put("type", 8);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult json = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(object));
                    if (json == null) {
                        return;
                    }
                    // Both the result code and the succeed flag must pass before the reply is
                    // used.
                    if (ResultCode.SUCCESS.equals(json.getResult()) && json.getSucceed()) {
                        List<MyFileInfo> info = (List<MyFileInfo>) json.getData();
                        // Only the first returned file becomes the new attachment.
                        attachmentListInfo = new AttachmentListInfo();
                        attachmentListInfo.attachmentName = info.get(0).fileName;
                        attachmentListInfo.attachmentPath = info.get(0).fileStoragePath;
                        attachmentListInfo.attachmentDownloadPath = info.get(0).fileDownloadPath;
                        aq.id(R.id.la_file_show).visibility(View.VISIBLE);
                        aq.id(R.id.la_file_up).visibility(View.GONE);
                        aq.id(R.id.tv_file_name).text(attachmentListInfo.attachmentName);
                        // Putting the file name into the name field also updates agreementName
                        // through the TextWatcher.
                        etName.setText(attachmentListInfo.attachmentName);
                    } else {
                        showMsg(json.getInfo());
                    }
                } else {
                    showMsg(AgreementEditActivity.this.getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, Api.file_upload, params, cb);
    }

    /**
     * Created anew for each download in showDownTip and driven by the handler while the worker
     * runs.
     */
    private ProgressDialog pd;    //进度条对话框

    /**
     * Message codes the handler switches on; code 100 is also handled there, as a progress update.
     */
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_FAIL = 2;    //下载失败
    public static final int STORAGE_FAIL = 3;    //存储不可用

    /**
     * Runs on a separate thread; the only results it posts are DOWNLOAD_SUCCESS with the file or
     * DOWNLOAD_FAIL.
     */
    class DownApk implements Runnable {

        @Override
        public void run() {
            StorageHelper.getInstance();
            String dir = StorageHelper.sCurDir;
            // installProcess derives the same directory and name, so both must stay in step for
            // the opened file to be the downloaded one.
            String fileName = AndroidUtil.getApkName(attachmentListInfo.attachmentName);
            File file = new File(dir, fileName);
            // The handler is passed in so the download can report to it; a null return is treated
            // as failure.
            File apkFile = AndroidUtil.DownApk(attachmentListInfo.attachmentDownloadPath, file.getPath(), handle);    //下载
            Message msg = handle.obtainMessage();
            if (apkFile != null) {
                msg.obj = apkFile;
                msg.what = DOWNLOAD_SUCCESS;
            } else {
                msg.what = DOWNLOAD_FAIL;
            }

            // Posting to the handler moves the outcome back to the thread that owns the views.
            handle.sendMessage(msg);
        }
    }

    private File apk;
    /**
     * Created while the activity is built, so the Handler uses that thread's looper and
     * handleMessage runs where the dialogs can be touched.
     */
    private Handler handle = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:    //下载进度
                    double total = msg.arg1;    //当前下载的大小
                    double max = msg.arg2;    //总大小
                    // Progress becomes a percentage, e.g. 512 of 2048 gives 25; the double
                    // division avoids integer truncation to 0.
                    pd.setProgress((int) (total / max * 100));
                    pd.setMessage("下载中，请稍候...");
                    break;
                case DOWNLOAD_SUCCESS:    //下载成功
                    // No null check is needed here because showDownTip creates pd before any
                    // worker can post a result.
                    pd.dismiss();
                    apk = (File) msg.obj;
                    showLookTip();
                    break;
                case DOWNLOAD_FAIL:    //下载失败
                    showMsg("下载失败");
                    pd.dismiss();
                    break;
                case STORAGE_FAIL:    //存储不可用
                    showMsg("SD卡读取失败");
                    // STORAGE_FAIL can arrive before any download dialog exists, so pd may be
                    // null.
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;

            }
        }
    };

    public void showDownTip() {
        View v = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, v, Gravity.CENTER).show();

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The tip dialog is 70% of the window width, e.g. 756 pixels on a window 1080 pixels wide.
        lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = (TextView) v.findViewById(R.id.tv_msg);
        TextView btn_commit = (TextView) v.findViewById(R.id.btn_commit);
        TextView btn_cancel = (TextView) v.findViewById(R.id.btn_cancel);

        tv_msg.setText("是否立即下载");
        btn_commit.setOnClickListener(v1 -> {
            dialog.dismiss();
            // Downloads start only when external storage reports MEDIA_MOUNTED; otherwise
            // STORAGE_FAIL goes through the handler.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //检查是否插上SD卡

                // The progress dialog is shown before permissions are checked; the worker starts
                // only in the callback passed to checkPermissions.
                pd = new ProgressDialog(mContext);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setCancelable(false);    //设置进度条不能点击取消
                pd.setCanceledOnTouchOutside(false);    //点击外部不响应
                pd.setTitle("文件下载");
                pd.setMessage("准备下载...");
                pd.setMax(100);
                pd.show();
                AndroidUtil.checkPermissions(AgreementEditActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        new Thread(new DownApk()).start();//开启下载
                    }
                });
            } else {
                Message msg = handle.obtainMessage();
                msg.what = STORAGE_FAIL;
                handle.sendMessage(msg);
            }
        });
        btn_cancel.setOnClickListener(v1 -> {
            dialog.dismiss();
        });
    }

    public void showLookTip() {
        View v = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, v, Gravity.CENTER).show();

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = (TextView) v.findViewById(R.id.tv_msg);
        TextView btn_commit = (TextView) v.findViewById(R.id.btn_commit);
        TextView btn_cancel = (TextView) v.findViewById(R.id.btn_cancel);

        // The confirm button opens the saved file; cancel only closes the dialog.
        tv_msg.setText("下载成功，查看路径：手机存储/iyxcCache/word");
        btn_commit.setOnClickListener(v1 -> {
            dialog.dismiss();
            installProcess();
        });
        btn_cancel.setOnClickListener(v1 -> {
            dialog.dismiss();
        });
    }

    private void installProcess() {
        StorageHelper.getInstance();
        String dir = StorageHelper.sCurDir;
        // The path is rebuilt from attachmentListInfo, not read from apk, so it follows whichever
        // attachment is currently selected.
        String fileName = AndroidUtil.getApkName(attachmentListInfo.attachmentName);
        File file = new File(dir, fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A FileProvider content URI with this authority is used because the file lives in app
        // storage; the authority must match the provider the app declares.
        Uri contentUri = FileProvider.getUriForFile(mContext, "com.ralvador.app.pairing.fileProvider", file);
        // Grants the receiving app read access to the content URI; FLAG_ACTIVITY_NEW_TASK is added
        // as well.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(contentUri,
                getMimeTypeFromFile(file));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMsg("未找到可打开此文件的应用");
        }
    }

    /**
     * 依据文件名后缀获取文件对应的type
     */
    private static String getMimeTypeFromFile(File file) {
        String fileName = file.getName();
        String extension = "";
        // idx > 0 skips names that only start with a dot, e.g. ".hidden" has no extension.
        int idx = fileName.lastIndexOf(".");
        if (idx > 0) {
            // The extension keeps its dot and is lowercased, e.g. "Report.DOCX" gives ".docx",
            // which is the form looked up in the map.
            extension = fileName.substring(idx, fileName.length()).toLowerCase(Locale.getDefault());
        }
        HashMap<String, String> fileMap = MyMimeMap.getMimeMap();
        String type = "*/*";
        if (!StringUtils.isEmpty(extension)) {
            if (fileMap.keySet().contains(extension)) {
                type = fileMap.get(extension);
            }
        }
        return type;
    }
}
