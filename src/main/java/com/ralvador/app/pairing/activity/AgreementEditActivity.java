/*
 * Loads one contract by id from the server, fills the edit form with it, and lets the user change
 * its name, type, service orders and start/end dates before posting the changes back. init wires
 * the views and calls getData, whose callback stores the result in info and calls buildView;
 * onClick and onActivityResult then update the shared fields that add reads when the commit button
 * is pressed. Attachments are downloaded on a worker thread that reports through the handle
 * Handler, which drives a progress dialog and then offers to open the saved file with a matching
 * viewer.
 */
package com.ralvador.app.pairing.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.bean.AgreementListInfo;
import com.ralvador.app.pairing.bean.AgreementQualificationInfo;
import com.ralvador.app.pairing.bean.MyFileInfo;
import com.ralvador.app.pairing.bean.OrderInfo;
import com.ralvador.app.pairing.bean.PaymentBillAttachmentInfo;
import com.ralvador.app.pairing.constants.MyMimeMap;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.AndroidUtil;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.GetFilePathFromUri;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StorageHelper;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.DataPickerUtil;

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
import java.util.Set;

import org.json.JSONObject;

public class AgreementEditActivity extends BaseActivity implements View.OnClickListener {
    private EditText etName;
    /**
     * Only written by the name field's TextWatcher, so the setText calls made in buildView and
     * upload also refresh it; add sends it as the new name.
     */
    private String agreementName;
    /**
     * start is the chosen start date; end and after hold the end date and are set to the same
     * value by buildView and both date pickers, with after serving as the fallback for end in add
     * and as the current end handed to the end picker.
     */
    private Date start;
    private Date after;
    private Date end;

    private RadioGroup rg;
    private AgreementListInfo info;
    /**
     * Attachment the download and view actions act on: it starts as the contract's first
     * attachment, is switched by a row's download button, and is replaced after a successful
     * upload. The DownApk thread reads it, so it must be set before a download starts.
     */
    private PaymentBillAttachmentInfo paymentBillAttachmentInfo;
    /**
     * Stays null until the loaded contract has orders or the order chooser returns a list; add
     * only sends ids when it is non-empty.
     */
    private List<OrderInfo> serviceOrderIds; // 服务订单id
    /**
     * Replaced by the results for request codes 200 and 300.
     */
    private List<AgreementQualificationInfo> participantIds = new ArrayList<>();
    /**
     * Server type code: rb_1 maps to 1, rb_2 to 2 and rb_3 to 5; buildView overwrites it with the
     * loaded contract's type.
     */
    private Integer agreementType = 1;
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
        // Keeps agreementType in step with the checked radio button; an id outside the three
        // leaves it unchanged.
        rg.setOnCheckedChangeListener((v, checkId) -> {
            if (checkId == R.id.rb_1) {
                agreementType = 1;
            } else if (checkId == R.id.rb_2) {
                agreementType = 2;
            } else if (checkId == R.id.rb_3) {
                agreementType = 5;
            }
        });
        etName = aq.id(R.id.et_agreement_name).getEditText();
        etName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the stored name and the counter after each edit, e.g. 12 characters
                // shows 12/30; the watcher only displays the count and does not trim the text.
                if (s != null) {
                    agreementName = s.toString();
                    aq.id(R.id.tv_et_max).text(s.length() + "/30");
                }
            }
        });
        // The load runs last, after every listener is attached, so the name set by buildView
        // reaches the watcher and the radio check reaches the change listener.
        getData();
    }

    /**
     * Fetches the contract whose id came with the launching intent. The progress dialog is
     * dismissed on every callback; a null response shows the generic network message, an
     * unparsable one returns silently, a non-success code shows the server's info text, and
     * success stores info and builds the view.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("contractId", (Integer) getIntentFrom("int"));
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(AgreementListInfo.class, StringUtils.toString(object));
                    if (jsonResult == null) {
                        return;
                    }
                    String resultCode = jsonResult.getResult();
                    if (ResultCode.SUCCESS.equals(resultCode)) { // 操作成功
                        info = (AgreementListInfo) jsonResult.getData();
                        buildView();
                    } else {
                        showMsg(jsonResult.getInfo()); // 提示错误信息
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://app-api.example/pairing/contract/get", map, ajaxCallback);
    }

    /**
     * Copies the loaded contract into the form. It expects contractAttachment to hold at least one
     * entry, since its first element is shown and selected for download.
     */
    private void buildView() {
        agreementType = info.type;
        aq.id(R.id.tv_method).text(info.signingMethod == 1 ? "电子签约" : "纸质签约"); // 1电子签约、2纸质签约
        aq.id(R.id.tv_file_name).text(info.contractAttachment.get(0).attachmentName);
        paymentBillAttachmentInfo = info.contractAttachment.get(0);
        // Setting the name text fires the watcher from init, which fills agreementName and the
        // length counter.
        aq.id(R.id.et_agreement_name).text(info.name);
        aq.id(R.id.tv_et_max).text(info.name.length() + "/30");
        int index = info.type.intValue();
        // Maps the type code back to a radio position: 1 gives 0, 2 gives 1, and any code above 2,
        // such as 5, gives 2, matching the mapping in init.
        index = index > 2 ? 2 : (index - 1);
        ((RadioButton) rg.getChildAt(index)).setChecked(true);
        aq.id(R.id.tv_initiator_name).text(info.initiator);
        aq.id(R.id.tv_participants_name).text(info.participant);

        // 服务订单ids
        if (info.serviceOrders != null && !info.serviceOrders.isEmpty()) {
            // Only a non-empty list replaces serviceOrderIds; the label wraps the count in a blue
            // font tag rendered by Html.fromHtml, so 3 orders shows the 3 in blue.
            serviceOrderIds = info.serviceOrders;
            String sizeUnit = "<font color='#406CF5'>" + serviceOrderIds.size() + "</font>";
            aq.id(R.id.tv_order_name).text(Html.fromHtml("共计" + sizeUnit + "条"));
        }

        // Both dates are parsed from the server strings and shown as received; end and after start
        // out equal, so committing without touching the pickers resends the original period.
        start = StringUtils.transferString2Date(info.startTime);
        end = after = StringUtils.transferString2Date(info.endTime);
        aq.id(R.id.tv_date_start).text(info.startTime);
        aq.id(R.id.tv_date_end).text(info.endTime);

        // Each row shows an attachment name and hides its delete button; its download button
        // selects that row's attachment before opening the same confirmation dialog as the header
        // button.
        BaseListAdapter<PaymentBillAttachmentInfo> contractAttachmentAdapter = new BaseListAdapter<PaymentBillAttachmentInfo>(mContext, info.contractAttachment, R.layout.item_agreement_file) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<PaymentBillAttachmentInfo> list, PaymentBillAttachmentInfo item) {
                holder.setText(R.id.tv_file_name, item.attachmentName);
                holder.isVisible(R.id.tv_del_file, false);
                holder.getView(R.id.tv_download_file).setOnClickListener(v -> {
                    // 下载当前条目的附件
                    paymentBillAttachmentInfo = item;
                    showDownTip();
                });
            }
        };
        ListView listView = aq.id(R.id.list_file).adapter(contractAttachmentAdapter).getListView();
        setListViewHeightBasedOnChildren(listView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_download_file) {
            showDownTip();
        } else if (v.getId() == R.id.tv_order_name) { // 选择服务订单
            Bundle bundle = new Bundle();
            // The chooser gets the participant id and, when present, the current selection so it
            // can start from it; its result comes back under request code 400.
            bundle.putInt("id", info.participantId);
            if (serviceOrderIds != null && !serviceOrderIds.isEmpty()) {
                bundle.putSerializable("list", (Serializable) serviceOrderIds);
            }
            IntentManager.getInstance().setIntentTo(mContext, OrderChooseActivity.class, bundle, 400);
        } else if (v.getId() == R.id.tv_date_start) { // 选择开始时间
            DataPickerUtil util = new DataPickerUtil(mContext, new DataPickerUtil.DataCall() {
                @Override
                public void start(Date date) {
                    start = date;
                    String fmtStr = AndroidUtil.formatDate(start, null);
                    aq.id(R.id.tv_date_start).text(fmtStr);
                    // 结束时间：开始时间 + 1年 - 1天
                    Calendar cale = Calendar.getInstance();
                    cale.setTime(date);
                    // End is reset to one year after the new start minus one day, e.g. a start on
                    // the 15th gives an end on the 14th of the same month a year on; Calendar
                    // clamps to shorter months when adding 12 months.
                    cale.add(Calendar.MONTH, 12);
                    cale.add(Calendar.DAY_OF_MONTH, -1);
                    end = after = cale.getTime();
                    fmtStr = AndroidUtil.formatDate(after, null);
                    aq.id(R.id.tv_date_end).text(fmtStr);
                }

                @Override
                public void end(Date date) {

                }
            });
            // The picker opens on the current start, or on today when none is set yet.
            if (start == null) {
                util.checkData(Calendar.getInstance().getTime());
            } else {
                util.checkData(start);
            }
        } else if (v.getId() == R.id.tv_date_end) { // 选择结束时间
            // An end needs an existing end value to show; without one the user is asked to choose
            // the start first.
            if (after == null) {
                showMsg("请选择开始时间");
                return;
            }
            DataPickerUtil util = new DataPickerUtil(mContext, new DataPickerUtil.DataCall() {
                @Override
                public void start(Date date) {

                }

                @Override
                public void end(Date date) {
                    end = after = date;
                    String fmtStr = AndroidUtil.formatDate(end, null);
                    aq.id(R.id.tv_date_end).text(fmtStr);
                }
            });
            // 结束时间最早为开始时间的后一天
            Calendar cale = Calendar.getInstance();
            cale.setTime(start);
            cale.add(Calendar.DAY_OF_MONTH, 1);
            // The earliest allowed end is the day after start, e.g. a start on the 10th allows the
            // 11th onward; it is passed to checkEndData together with the current end.
            Date currentStart = cale.getTime();
            util.checkEndData(currentStart, after);
        } else if (v.getId() == R.id.btn_commit) {
            // Commit requires a start date; a missing end falls back to after inside add.
            if (start == null) {
                showMsg("请选择开始时间");
                return;
            }
            add();
        }
    }

    // 提交修改
    private void add() {
        // Posts the edited fields. serviceOrderIds is joined into comma-separated ids, and end
        // falls back to after when unset. On success the caller receives RESULT_OK and the screen
        // finishes; failures are reported the same way as in getData.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("contractId", info.contractId);
        map.put("name", agreementName);
        map.put("type", agreementType);

        // 服务订单ids
        if (serviceOrderIds != null && !serviceOrderIds.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (OrderInfo info : serviceOrderIds) {
                sb.append(info.orderId).append(",");
            }
            // Drops the trailing comma, e.g. ids 7 and 9 build "7,9," and send "7,9"; the
            // emptiness check above ensures there is a character to cut.
            map.put("serviceOrderIds", sb.subSequence(0, sb.length() - 1));
        }

        // start
        String txt = AndroidUtil.formatDate(start, null);
        map.put("startTime", txt);

        // end
        if (end == null) {
            end = after;
        }
        txt = AndroidUtil.formatDate(end, null);
        map.put("endTime", txt);

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (jsonResult == null) {
                        return;
                    }
                    String resultCode = jsonResult.getResult();
                    if (ResultCode.SUCCESS.equals(resultCode)) { // 操作成功
                        showMsg("编辑成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showMsg(jsonResult.getInfo()); // 提示错误信息
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://app-api.example/pairing/contract/modify", map, ajaxCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with data are handled: request code 100 carries a picked file to
        // upload, 200 a single participant, 300 a participant list whose label shows the first
        // name and the count, and 400 the service order list from the chooser.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 100) { // 上传文件
                try {
                    // Resolving the content Uri to a path can throw, in which case the file is
                    // reported as unrecognised and nothing is uploaded.
                    String path = GetFilePathFromUri.getFileAbsolutePath(mContext, data.getData());
                    upload(path);
                } catch (Exception e) {
                    showMsg("无法识别该文件");
                }
            } else if (requestCode == 200) {
                AgreementQualificationInfo item = (AgreementQualificationInfo) data.getSerializableExtra("info");
                if (item != null) {
                    participantIds = new ArrayList<>();
                    participantIds.add(item);
                }
            } else if (requestCode == 300) {
                List<AgreementQualificationInfo> list = (List<AgreementQualificationInfo>) data.getSerializableExtra("list");
                // A null list is stored as is; only a non-empty one updates the label.
                participantIds = list;
                if (list != null && !list.isEmpty()) {
                    aq.id(R.id.tv_participants_name).text(participantIds.get(0).enterpriseName + "等" + participantIds.size() + "个");
                }
            } else if (requestCode == 400) {
                List<OrderInfo> list = (List<OrderInfo>) data.getSerializableExtra("list");
                serviceOrderIds = list;
                if (list != null && !list.isEmpty()) {
                    String sizeUnit = "<font color='#406CF5'>" + serviceOrderIds.size() + "</font>";
                    aq.id(R.id.tv_order_name).text(Html.fromHtml("共计" + sizeUnit + "条"));
                }
            }
        }
    }

    /**
     * Uploads the file at path as a file request. Success needs both the result code and the
     * succeed flag; it then builds a new attachment from the first returned file, shows it in
     * place of the upload area and copies its name into the name field, which updates
     * agreementName through the watcher.
     */
    public void upload(String path) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        File file = new File(path);
        params.put("file", file);
        params.put("fileName", file.getName());
        params.put("type", 8);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (null != object) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(object));
                    if (jsonResult == null) {
                        return;
                    }
                    String resultCode = jsonResult.getResult();
                    if (ResultCode.SUCCESS.equals(resultCode) && jsonResult.getSucceed()) { // 操作成功
                        List<MyFileInfo> list = (List<MyFileInfo>) jsonResult.getData();
                        paymentBillAttachmentInfo = new PaymentBillAttachmentInfo();
                        paymentBillAttachmentInfo.attachmentName = list.get(0).fileName;
                        paymentBillAttachmentInfo.attachmentPath = list.get(0).fileStoragePath;
                        paymentBillAttachmentInfo.attachmentDownloadPath = list.get(0).fileDownloadPath;
                        aq.id(R.id.la_file_show).visibility(View.VISIBLE);
                        aq.id(R.id.la_file_up).visibility(View.GONE);
                        aq.id(R.id.tv_file_name).text(paymentBillAttachmentInfo.attachmentName);
                        etName.setText(paymentBillAttachmentInfo.attachmentName);
                    } else {
                        showMsg(jsonResult.getInfo()); // 提示错误信息
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, "https://app-api.example/pairing/common/file/upload", params, ajaxCallback);
    }

    // 下载弹窗
    public void showDownTip() {
        // Confirmation dialog sized to 70% of the window width, e.g. 756 px on a 1080 px window.
        // Confirming checks external storage, then shows a non-cancelable horizontal progress
        // dialog and runs DownApk on a new thread; without mounted storage it posts STORAGE_FAIL,
        // possibly before any progress dialog exists.
        View view = LayoutInflater.from(AgreementEditActivity.this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(AgreementEditActivity.this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        int widthPixels = DensityUtil.getWindowWidth(this);
        layoutParams.width = widthPixels * 7 / 10;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        TextView tvCommit = (TextView) view.findViewById(R.id.btn_commit);
        TextView tvCancel = (TextView) view.findViewById(R.id.btn_cancel);
        tvMsg.setText("是否立即下载");
        tvCommit.setOnClickListener(v -> {
            dialog.dismiss();
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // 创建进度条对话框
                pd = new ProgressDialog(mContext);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 进度条形式
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.setTitle("文件下载");
                pd.setMessage("准备下载...");
                pd.setMax(100);
                pd.show();
                // 开启新线程下载
                new Thread(new DownApk()).start();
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

    // 查看弹窗
    public void showLookTip() {
        // Shown after a successful download; confirming opens the saved file through
        // installProcess.
        View view = LayoutInflater.from(AgreementEditActivity.this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(AgreementEditActivity.this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        int widthPixels = DensityUtil.getWindowWidth(this);
        layoutParams.width = widthPixels * 7 / 10;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        TextView tvCommit = (TextView) view.findViewById(R.id.btn_commit);
        TextView tvCancel = (TextView) view.findViewById(R.id.btn_cancel);
        tvMsg.setText("下载成功，查看路径：手机存储/iyxcCache/word");
        tvCommit.setOnClickListener(v1 -> {
            dialog.dismiss();
            installProcess();
        });
        tvCancel.setOnClickListener(v2 -> {
            dialog.dismiss();
        });
    }

    /**
     * Created anew for each download in showDownTip and dismissed by the handler.
     */
    private ProgressDialog pd; // 进度条对话框
    /**
     * what codes posted to handle; progress updates use code 100 instead.
     */
    public static final int DOWNLOAD_SUCCESS = 1; // 下载成功
    public static final int DOWNLOAD_FAIL = 2; // 下载失败
    public static final int STORAGE_FAIL = 3; // SD卡读取失败
    private File apk;

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * messages sent from the DownApk thread are handled on the UI thread, where the dialogs may be
     * touched.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_SUCCESS:
                    pd.dismiss(); // 隐藏对话框
                    // 下载成功
                    apk = (File) msg.obj;
                    // 查看弹窗
                    showLookTip();
                    break;
                case DOWNLOAD_FAIL:
                    showMsg("下载失败");
                    pd.dismiss(); // 隐藏对话框
                    break;
                case STORAGE_FAIL:
                    showMsg("SD卡读取失败");
                    // STORAGE_FAIL can arrive before any download has created pd, hence the null
                    // check here and not in the other cases.
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;
                case 100:
                    int arg1 = msg.arg1;
                    int arg2 = msg.arg2;
                    // Progress is arg1 as a share of arg2, scaled to the dialog's max of 100, e.g.
                    // 512 of 2048 sets 25; dividing as doubles keeps the fraction before the cast.
                    pd.setProgress((int) ((double) arg1 / (double) arg2 * 100d));
                    pd.setMessage("下载中，请稍候...");
                    break;
            }
        }
    };

    // 查看文件
    private void installProcess() {
        // Rebuilds the same path DownApk wrote to, from StorageHelper.sCurDir and the name derived
        // from the current attachment, so both places must stay in step.
        StorageHelper.getInstance();
        String parentPath = StorageHelper.sCurDir;
        String downAddress = AndroidUtil.getApkName(paymentBillAttachmentInfo.attachmentName);
        File file = new File(parentPath, downAddress);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority string has to match a FileProvider declared for the app; the read grant on
        // the content Uri lets the receiving viewer open the file.
        Uri apkUri = FileProvider.getUriForFile(mContext, "com.ralvador.app.pairing.fileProvider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(apkUri, getMimeTypeFromFile(file));
        startActivity(intent);
    }

    // 按扩展名取MIME类型
    private static String getMimeTypeFromFile(File file) {
        String fName = file.getName();
        int dotIndex = fName.lastIndexOf(".");
        if (dotIndex > 0) {
            String end = fName.substring(dotIndex, fName.length()).toLowerCase(Locale.getDefault());
            HashMap<String, String> mimeMap = MyMimeMap.getMimeMap();
            if (!StringUtils.isEmpty(end)) {
                Set<String> keyset = mimeMap.keySet();
                if (keyset.contains(end)) {
                    return mimeMap.get(end);
                }
            }
        }
        return "*/*";
    }

    // 下载文件线程
    class DownApk implements Runnable {
        @Override
        public void run() {
            // Runs off the main thread: downloads the current attachment's download path to the
            // storage file, handing handle to AndroidUtil.DownApk, then posts DOWNLOAD_SUCCESS
            // with the returned File, or DOWNLOAD_FAIL when it returns null.
            StorageHelper.getInstance();
            String parentPath = StorageHelper.sCurDir;
            String downAddress = AndroidUtil.getApkName(paymentBillAttachmentInfo.attachmentName);
            File file = new File(parentPath, downAddress);
            File apkFile = AndroidUtil.DownApk(paymentBillAttachmentInfo.attachmentDownloadPath, file.getPath(), handle);
            Message msg = handle.obtainMessage();
            if (apkFile != null) {
                msg.obj = apkFile;
                msg.what = DOWNLOAD_SUCCESS;
            } else {
                msg.what = DOWNLOAD_FAIL;
            }
            handle.sendMessage(msg);
        }
    }

}
