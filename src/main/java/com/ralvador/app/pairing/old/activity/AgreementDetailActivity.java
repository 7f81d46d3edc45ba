/*
 * Shows one contract fetched by its ID, then lets the user sign it, preview it, download its
 * signed copy or attachments, edit it or revoke it, depending on its status. The flow starts with
 * init calling getData, whose callback stores the result in info and calls buildView. buildView
 * sets the status label, the commit button and the right-bar control, and records in onDel what
 * that control does. Downloads go from showDownTip to a DownApk background thread and then to the
 * handle Handler, which drives the progress dialog pd and finally calls showLookTip and
 * installProcess. The file being downloaded is shared through attachmentListInfo.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.bean.AgreementListInfo;
import com.ralvador.app.pairing.old.bean.AttachmentListInfo;
import com.ralvador.app.pairing.old.bean.WebInfo;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class AgreementDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for handle: DownApk sends the two download results, and showDownTip sends
     * STORAGE_FAIL. The handler also accepts what == 100 for progress updates.
     */
    public static final int DOWNLOAD_SUCCESS = 0x01;
    public static final int DOWNLOAD_FAIL = 0x02;
    public static final int STORAGE_FAIL = 0x03;

    /**
     * Stays null until a getData response parses with a success result, so handlers that can fire
     * before that must check it.
     */
    private AgreementListInfo info;
    /**
     * The file a download acts on. It is set either by an attachment row's download tap or by
     * lookUrl, and it must be set before showDownTip, because both DownApk and installProcess
     * build the file path from it.
     */
    private AttachmentListInfo attachmentListInfo;
    private Dialog tipDialog;
    /**
     * Meaning of the right-bar control for onAction: -1 means nothing, 0 means show the
     * edit/revoke popup, and 1 means open the editor directly. Only buildView changes it.
     */
    private int onDel = -1;
    /**
     * Holds the file that the last successful download returned.
     */
    private File apk;
    /**
     * Created fresh for each confirmed download, so it is null until the first one starts.
     */
    private ProgressDialog pd;
    private int versionShow = 0;

    @Override
    public void init() {
        setContentView(R.layout.activity_detail_agreement);
        setTitleValue("");
        // The order-count row listens before info exists, which is why onClick checks info for
        // this view.
        aq.id(R.id.tv_order_name).clicked(this);
        getData();
    }

    @Override
    public void onAction(View v) {
        super.onAction(v);
        if (v.getId() == R.id.content_right_img) {
            if (onDel == 1) {
                // Opens the editor for this contract ID and finishes this detail screen.
                IntentManager.getInstance().setIntentTo(mContext, AgreementEditActivity.class, info.contractId);
                finish();
            } else if (onDel == 0) {
                buildPopupMenu();
            }
        }
    }

    /**
     * Builds an anchored menu with edit and revoke entries. Edit behaves like the onDel == 1 path;
     * revoke asks for confirmation through showTip.
     */
    private void buildPopupMenu() {
        View content1 = LayoutInflater.from(mContext).inflate(R.layout.popup_menu_layout1, null);

        content1.findViewById(R.id.tv_edit).setOnClickListener(v -> {
            IntentManager.getInstance().setIntentTo(mContext, AgreementEditActivity.class, info.contractId);
            finish();
        });
        content1.findViewById(R.id.tv_del).setOnClickListener(v -> {
            showTip();
        });
        PopupWindow popMenu = new PopupWindow(content1,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popMenu.setFocusable(true);
        popMenu.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup and the back key dismiss
        // it on older platform versions.
        popMenu.setBackgroundDrawable(new BitmapDrawable());

        // The menu drops down directly below the right-bar icon, with no offset.
        popMenu.showAsDropDown(aq.id(R.id.btn_right_ico).getImageView(), 0, 0);
    }

    private void getData() {
        // The progress dialog is shown before the request and dismissed first thing in the
        // callback, so every outcome clears it, including a parse failure.
        showProgressDialog();

        Map<String, Object> params1 = new HashMap<>();
        // The contract ID comes from the launching intent through getIntentFrom("int").
        params1.put("contractId", getIntentFrom("int"));

        AjaxCallback cb1 = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject m, AjaxStatus status) {
                dismissProgressDialog();

                if (m != null) {
                    BaseJSonResult data = ECJSon2BeanUtils.toJsonBaseJSonResult(AgreementListInfo.class, StringUtils.toString(m));
                    // An unparseable body returns silently with no message, which leaves info null
                    // and the screen unfilled.
                    if (data == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(data.getResult())) {
                        info = (AgreementListInfo) data.getData();
                        buildView();
                    } else {
                        showMsg(data.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.contract_get, params1, cb1);
    }

    /**
     * Maps info.status to the label colour, the commit button and the right-bar control. Example:
     * status 3 with signingMethod 1 and isInitiator 0 gives a download button and onDel = 1, so
     * the right control opens the editor. With signingMethod 0 it gives onDel = 0 and the popup
     * instead. Status 0 only sets the label. Statuses 4 and 5 never get a right control.
     */
    private void buildView() {
        switch (info.status) {
            case 0:
                aq.id(R.id.tv_admit_stat).text(info.statusName).textColorId(R.color.red);
                break;
            case 1:
                aq.id(R.id.tv_admit_stat).text(info.statusName).textColorId(R.color.red);
                aq.id(R.id.la_btn_one).visibility(View.VISIBLE);
                // Clicks on btn_commit are registered only here and in the other statuses that
                // have a commit button. onClick's status switch mirrors these cases.
                aq.id(R.id.btn_commit).text("立即签约").clicked(this);
                // For status 1, only the initiator value 0 gets the popup. Status 2 below gets it
                // whatever isInitiator is.
                if (info.isInitiator == 0) {
                    onDel = 0;
                    setRightImg();
                }
                // The deadline row only appears for signingMethod 1, the electronic method.
                if (info.signingMethod == 1) {
                    aq.id(R.id.la_close_date).visibility(View.VISIBLE);
                    aq.id(R.id.tv_close_date).text(info.deadline);
                }
                break;
            case 2:
                aq.id(R.id.tv_admit_stat).text(info.statusName).textColorId(R.color.color_main_new);
                aq.id(R.id.la_btn_one).visibility(View.VISIBLE);
                aq.id(R.id.btn_commit).text("查看电签协议").clicked(this);
                onDel = 0;
                setRightImg();
                if (info.signingMethod == 1) {
                    aq.id(R.id.la_close_date).visibility(View.VISIBLE);
                    aq.id(R.id.tv_close_date).text(info.deadline);
                }
                break;
            case 3:
                aq.id(R.id.tv_admit_stat).text(info.statusName).textColorId(R.color.green_new);
                if (info.signingMethod == 1) {
                    aq.id(R.id.la_btn_one).visibility(View.VISIBLE);
                    aq.id(R.id.btn_commit).text("下载电签协议").clicked(this);
                    if (info.isInitiator == 0) {
                        onDel = 1;
                        setRightText("编辑");
                    }
                } else {
                    if (info.isInitiator == 0) {
                        onDel = 0;
                        setRightImg();
                    }
                }
                break;
            case 4:
            case 5:
                aq.id(R.id.tv_admit_stat).text(info.statusName).textColorId(R.color.text_gray9);
                aq.id(R.id.la_btn_one).visibility(View.VISIBLE);
                aq.id(R.id.btn_commit).text("查看电签协议").clicked(this);
                break;
            case 6:
                aq.id(R.id.tv_admit_stat).text(info.statusName).textColorId(R.color.text_gray9);
                if (info.signingMethod == 1) {
                    aq.id(R.id.la_btn_one).visibility(View.VISIBLE);
                    aq.id(R.id.btn_commit).text("下载电签协议").clicked(this);
                    if (info.isInitiator == 0) {
                        onDel = 1;
                        setRightText("编辑");
                    }
                } else {
                    if (info.isInitiator == 0) {
                        onDel = 0;
                        setRightImg();
                    }
                }
                break;
            default:
                break;
        }

        // The signing-method label depends only on whether signingMethod is 1; every other value
        // shows the paper label.
        aq.id(R.id.tv_method_name).text(info.signingMethod == 1 ? "电子签约" : "纸质签约");
        aq.id(R.id.et_agreement_name).text(info.name);
        // A null order list counts as 0. For example, three empowered orders render the number 3
        // inside a blue font tag, which Html.fromHtml turns into coloured text.
        String empowerName = "<font color='#406CF5'>" + (info.empowerOrders == null ? 0 : info.empowerOrders.size()) + "</font>";
        aq.id(R.id.tv_type_name).text(info.typeName);
        // Only types 3 and 4 reveal the empowered-order row and make it clickable. For other types
        // the row keeps its layout visibility.
        if (info.type == 3 || info.type == 4) {
            aq.id(R.id.tv_type_name).text(info.typeName);
            aq.id(R.id.la_fn_order).visibility(View.VISIBLE).clicked(this);
            aq.id(R.id.tv_order_name_fn).text(Html.fromHtml("共计" + empowerName + "条"));
        }
        aq.id(R.id.tv_initiator_name).text(info.initiator);
        aq.id(R.id.tv_participants_name).text(info.participant);
        String orderName = "<font color='#406CF5'>" + (info.serviceOrders == null ? 0 : info.serviceOrders.size()) + "</font>";
        aq.id(R.id.tv_order_name).text(Html.fromHtml("共计" + orderName + "条"));

        // The period is shown as start and end joined by a separator character.
        aq.id(R.id.tv_date).text(info.startTime + "至" + info.endTime);

        // Attachment rows are read-only here, so the delete control is hidden. Download first
        // records the row's item in attachmentListInfo, which showDownTip's download thread
        // depends on.
        BaseListAdapter<AttachmentListInfo> adapter = new BaseListAdapter<AttachmentListInfo>(mContext, info.contractAttachment, R.layout.item_agreement_file) {
            @Override
            public void getView(BaseViewHolder helper, int position, List<AttachmentListInfo> data, AttachmentListInfo item) {
                helper.setText(R.id.tv_file_name, item.attachmentName);
                helper.isVisible(R.id.tv_del_file, false);
                helper.getView(R.id.tv_download_file).setOnClickListener(v -> {
                    attachmentListInfo = item;
                    showDownTip();
                });
            }
        };
        // The adapter is attached first, then the resulting ListView is passed to the base height
        // helper.
        setListViewHeightBasedOnChildren(aq.id(R.id.list_file).adapter(adapter).getListView());
    }


    /**
     * The la_fn_order and btn_commit branches use info without a null check; they rely on
     * buildView having registered those clicks, which happens only after info is set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_order_name && info != null) {
            IntentManager.getInstance().setIntentTo(mContext, OrderChooseShowActivity.class, info.serviceOrders);
        } else if (v.getId() == R.id.la_fn_order) {
            IntentManager.getInstance().setIntentTo(mContext, OrderFnChooseShowActivity.class, info.empowerOrders);
        } else if (v.getId() == R.id.btn_commit) {
            // Routes the commit button by status: 1 requests a signing URL, 2, 4 and 5 request a
            // preview URL, and 3 and 6 request the signed file. These are the same statuses that
            // give btn_commit a listener in buildView.
            switch (info.status) {
                case 1:
                    signUrl();
                    break;
                case 2:
                case 4:
                case 5:
                    previewUrl();
                    break;
                case 3:
                case 6:
                    lookUrl();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Any previous revoke dialog is dismissed first, so repeated menu taps do not stack dialogs.
     */
    private void showTip() {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        View layout = LayoutInflater.from(this).inflate(R.layout.tip_new_layout, null);
        TextView title = layout.findViewById(R.id.tv_title);
        ImageView iconTv = layout.findViewById(R.id.tv_img);
        TextView titleTv = layout.findViewById(R.id.tv_msg_title);
        TextView text = layout.findViewById(R.id.tv_msg);
        TextView commit = layout.findViewById(R.id.btn_commit);
        TextView cancel = layout.findViewById(R.id.btn_cancel);
        layout.findViewById(R.id.img_close).setOnClickListener(v -> tipDialog.dismiss());

        iconTv.setImageResource(R.mipmap.tip_cxzr);
        title.setText("撤销协议");
        titleTv.setText("确定撤销协议吗？");
        text.setVisibility(View.INVISIBLE);
        // The labels are swapped relative to the view IDs. The view labelled as confirming the
        // revoke is btn_cancel and calls agreementCancel, while the btn_commit view only closes
        // the dialog.
        cancel.setText("确定撤销");
        commit.setText("我再想想");
        cancel.setOnClickListener(v -> {
            //确定撤销
            agreementCancel();
        });
        commit.setOnClickListener(v -> {
            //再想想
            tipDialog.dismiss();
        });

        tipDialog = DialogUIUtils.showCustomAlert(this, layout, Gravity.CENTER).show();
        WindowManager.LayoutParams lp = tipDialog.getWindow().getAttributes();
        // The dialog width is 82% of the window width with integer maths; for example, 1080 px
        // gives 88560 / 100 = 885 px.
        lp.width = DensityUtil.getWindowWidth(this) * 82 / 100;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(lp);
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Revokes the contract. It needs both a success result code and getSucceed() true; only then
     * does it close the confirmation dialog and finish the activity. Any other outcome shows the
     * server's message and leaves the dialog open.
     */
    private void agreementCancel() {
        showProgressDialog();

        Map<String, Object> params1 = new HashMap<>();
        params1.put("contractId", info.contractId);

        AjaxCallback cb1 = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject m, AjaxStatus status) {
                dismissProgressDialog();

                if (m != null) {
                    BaseJSonResult data = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(m));
                    if (data == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(data.getResult()) && data.getSucceed()) {
                        // tipDialog is non-null here because only showTip's button leads to this
                        // request.
                        tipDialog.dismiss();
                        finish();
                    } else {
                        showMsg(data.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.contract_cancel, params1, cb1);
    }

    /**
     * Requests the signed contract file's URL and wraps it in a new AttachmentListInfo so that the
     * normal download dialog can handle it. This replaces any attachment a row tap stored earlier.
     */
    private void lookUrl() {
        showProgressDialog();

        Map<String, Object> params1 = new HashMap<>();
        params1.put("contractId", info.contractId);

        AjaxCallback cb1 = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject m, AjaxStatus status) {
                dismissProgressDialog();

                if (m != null) {
                    BaseJSonResult data = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(m));
                    if (data == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(data.getResult()) && data.getSucceed()) {
                        String fileUrl = (String) data.getData();
                        attachmentListInfo = new AttachmentListInfo();
                        String name = info.name;
                        // ".pdf" is appended unless "pdf" appears anywhere in the name, ignoring
                        // case. For example, "Lease" becomes "Lease.pdf", while "pdf terms" stays
                        // unchanged.
                        if (!name.toLowerCase().contains("pdf")) {
                            name = name + ".pdf";
                        }
                        attachmentListInfo.setAttachmentName(name);
                        attachmentListInfo.setAttachmentDownloadPath(fileUrl);
                        showDownTip();
                    } else {
                        showMsg(data.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.contract_download, params1, cb1);
    }

    /**
     * Asks for a preview page with urlType 1 and opens it in WebAllActivity. This screen stays
     * open behind it.
     */
    private void previewUrl() {
        showProgressDialog();

        Map<String, Object> params1 = new HashMap<>();
        params1.put("contractId", info.contractId);
        params1.put("urlType", 1);

        AjaxCallback cb1 = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject m, AjaxStatus status) {
                dismissProgressDialog();

                if (m != null) {
                    BaseJSonResult data = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(m));
                    if (data == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(data.getResult()) && data.getSucceed()) {
                        String webUrl = (String) data.getData();
                        WebInfo web = new WebInfo("签约", webUrl);
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, web);
                    } else {
                        showMsg(data.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.contract_preview, params1, cb1);
    }

    /**
     * The signing endpoint takes a list of IDs, so the single contract ID is wrapped in a
     * one-element list. Unlike preview, this screen finishes after opening the signing page.
     */
    private void signUrl() {
        showProgressDialog();

        Map<String, Object> params1 = new HashMap<>();
        List<Integer> ids = new ArrayList<>();
        ids.add(info.contractId);
        params1.put("contractIds", ids);

        AjaxCallback cb1 = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject m, AjaxStatus status) {
                dismissProgressDialog();

                if (m != null) {
                    BaseJSonResult data = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(m));
                    if (data == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(data.getResult()) && data.getSucceed()) {
                        String webUrl = (String) data.getData();
                        WebInfo web = new WebInfo("签约", webUrl);
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, web);
                        finish();
                    } else {
                        showMsg(data.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.contract_sign_url, params1, cb1);
    }

    /**
     * Confirms a download of attachmentListInfo. The dialog is 70% of the window width; for
     * example, 1080 px gives 756 px.
     */
    public void showDownTip() {
        View layout = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);

        Dialog dialog = DialogUIUtils.showCustomAlert(this, layout, Gravity.CENTER).show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView text = layout.findViewById(R.id.tv_msg);
        TextView commit = layout.findViewById(R.id.btn_commit);
        TextView cancel = layout.findViewById(R.id.btn_cancel);

        text.setText("是否立即下载");
        commit.setOnClickListener(v -> {
            dialog.dismiss();
            // Storage state is checked before pd is created. On failure the handler is told
            // through STORAGE_FAIL instead.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                pd = new ProgressDialog(mContext);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setCancelable(false);// 设置是否可以通过点击Back键取消
                pd.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
                pd.setTitle("文件下载");
                pd.setMessage("准备下载...");
                // The maximum of 100 matches the percentage that the handler's case 100 computes.
                pd.setMax(100);
                // The Runnable runs only through AndroidUtil.checkPermissions. It shows pd and
                // then starts the network work on a separate thread so that the UI thread is not
                // blocked.
                AndroidUtil.checkPermissions(this, new Runnable() {
                    @Override
                    public void run() {
                        pd.show();
                        new Thread(new DownApk()).start();
                    }
                });
            } else {
                Message msg = handle.obtainMessage();
                msg.what = STORAGE_FAIL;
                handle.sendMessage(msg);
            }
        });
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * Runs off the main thread. It saves to the StorageHelper directory under the name that
     * AndroidUtil.getApkName derives from the attachment name, and it passes handle to
     * AndroidUtil.DownApk. A null return is treated as failure. The result goes back only through
     * handle, so UI work stays on the main thread.
     */
    class DownApk implements Runnable {

        @Override
        public void run() {
            StorageHelper storageUtils = StorageHelper.getInstance();
            String APKName = AndroidUtil.getApkName(attachmentListInfo.attachmentName);
            File file = new File(storageUtils.sCurDir, APKName);
            File file1 = AndroidUtil.DownApk(attachmentListInfo.attachmentDownloadPath, file.getPath(), handle);
            Message msg = handle.obtainMessage();
            if (file1 != null) {
                msg.obj = file1;
                msg.what = DOWNLOAD_SUCCESS;
            } else {
                msg.what = DOWNLOAD_FAIL;
            }
            handle.sendMessage(msg);
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates it, which
     * is the main thread, since this field is initialised with the activity.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Keeps the downloaded file in apk and offers to open it.
                case DOWNLOAD_SUCCESS:
                    pd.dismiss();
                    apk = (File) msg.obj;
                    showLookTip();
                    break;

                case DOWNLOAD_FAIL:
                    showMsg("下载失败");
                    pd.dismiss();
                    break;

                case STORAGE_FAIL:
                    showMsg("SD卡读取失败");
                    // the progress dialog is only created once storage is available
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;

                // Progress messages carry a count in arg1 and a total in arg2. They are converted
                // to double to avoid integer division; for example, 512 of 2048 gives 0.25 × 100 =
                // 25.
                case 100:
                    double a = msg.arg1;
                    double b = msg.arg2;
                    pd.setProgress((int) (a / b * 100));
                    pd.setMessage("下载中，请稍候...");
                    break;
            }
        }
    };

    /**
     * Reports the save location after a successful download. Confirming opens the file through
     * installProcess, and cancelling just closes the dialog.
     */
    public void showLookTip() {
        View layout = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);

        Dialog dialog = DialogUIUtils.showCustomAlert(this, layout, Gravity.CENTER).show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView text = layout.findViewById(R.id.tv_msg);
        TextView commit = layout.findViewById(R.id.btn_commit);
        TextView cancel = layout.findViewById(R.id.btn_cancel);

        text.setText("下载成功，查看路径：手机存储/iyxcCache/word");
        commit.setOnClickListener(v -> {
            dialog.dismiss();
            installProcess();
        });
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * Rebuilds the same path DownApk wrote to, from attachmentListInfo, and opens it with
     * ACTION_VIEW. FileProvider requires the authority string to match the provider declared in
     * the manifest. The read-URI grant lets the receiving app read the content URI. If no app can
     * handle the type, the caught ActivityNotFoundException is turned into a message.
     */
    private void installProcess() {
        StorageHelper storageUtils = StorageHelper.getInstance();
        File file = new File(storageUtils.sCurDir, AndroidUtil.getApkName(attachmentListInfo.attachmentName));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apkUri = FileProvider.getUriForFile(mContext, "com.ralvador.app.pairing.fileProvider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(apkUri, getMimeTypeFromFile(file));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMsg("未找到可打开此文件的应用");
        }
    }

    private static String getMimeTypeFromFile(File file) {
        String name = file.getName();
        int dotIndex = name.lastIndexOf(".");
        if (dotIndex > 0) {
            String endName = name.substring(dotIndex, name.length()).toLowerCase(Locale.getDefault());
            HashMap<String, String> myMimeMap = MyMimeMap.getMimeMap();
            if (!StringUtils.isEmpty(endName) && myMimeMap.keySet().contains(endName))
                return myMimeMap.get(endName);
        }
        return "*/*";
    }
}
