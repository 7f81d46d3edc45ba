/*
 * Shows one agreement (contract) that is fetched by the id passed in the launching intent, and
 * lets the user sign, preview, download, edit or cancel it depending on its status. init starts
 * getData, whose callback stores the result in info and calls buildView, which sets the labels,
 * the action button, the right-hand menu mode (onDel) and the attachment list. Button and menu
 * clicks then call one endpoint per action. Downloads run on a background DownApk thread, which
 * reports progress and the result through handle to the main thread. After a successful download,
 * installProcess opens the file in another app. The download and open steps share
 * paymentBillAttachmentInfo, which must be set before showDownTip is called.
 */
package com.ralvador.app.pairing.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.bean.AgreementListInfo;
import com.ralvador.app.pairing.bean.PaymentBillAttachmentInfo;
import com.ralvador.app.pairing.bean.WebInfo;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class AgreementDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Agreement returned by the detail request; it stays null until getData succeeds, and every
     * later action reads its contractId and status.
     */
    private AgreementListInfo info;
    //撤销提示窗
    private Dialog tipDialog;
    /**
     * Attachment chosen for download, either a row from the attachment list or one built by
     * lookUrl; DownApk and installProcess both read its name and path, so the last selection wins.
     */
    private PaymentBillAttachmentInfo paymentBillAttachmentInfo;
    //记录是否可以删除
    private int onDel = -1;
    private int versionShow = 0;
    // 文件下载
    private ProgressDialog pd;
    private File apk;
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_FAIL = 2;
    public static final int STORAGE_FAIL = 3;
    /**
     * The no-argument Handler attaches to the looper of the thread that builds the activity (the
     * main thread), so the messages DownApk posts from its worker thread are handled here, where
     * the dialogs can be touched safely.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case DOWNLOAD_SUCCESS:
                    pd.dismiss();
                    apk = (File) msg.obj;
                    // 提示查看
                    showLookTip();
                    break;
                case DOWNLOAD_FAIL:
                    showMsg("下载失败");
                    pd.dismiss();
                    break;
                case 100:
                    // 下载进度
                    double pro = (double) msg.arg1;
                    double total = (double) msg.arg2;
                    pd.setProgress((int) (pro/total*100));
                    pd.setMessage("下载中，请稍候...");
                    break;
                // Can arrive before any ProgressDialog exists, because showDownTip posts it when
                // storage is not mounted, hence the null check.
                case STORAGE_FAIL:
                    showMsg("SD卡读取失败");
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    public void init() {
        // The order-count row is made clickable before the data arrives, so onClick guards it with
        // info != null.
        setContentView(R.layout.activity_detail_agreement);
        setTitleValue("");

        aq.id(R.id.tv_order_name).clicked(this);

        // The contract id comes from the intent extra read by getIntentFrom("int") inside getData.
        getData();
    }

    @Override
    public void onAction(View v) {
        super.onAction(v);
        int id = v.getId();
        // The header's right control only acts once buildView has set onDel; with the default -1
        // both branches are skipped.
        if (id == R.id.content_right_img) {
            // 跳转到更多
            if (onDel == 1) {
                IntentManager.getInstance().setIntentTo(mContext, AgreementEditActivity.class, info.contractId);
                finish();
            }else if (onDel == 0) {
                buildPopupMenu();
            }

        }
    }

    private void buildPopupMenu() {
        View menuView = LayoutInflater.from(mContext).inflate(R.layout.popup_menu_layout1, null);
        TextView tv_edit = menuView.findViewById(R.id.tv_edit);
        TextView tv_del = menuView.findViewById(R.id.tv_del);
        tv_edit.setOnClickListener(v -> {
            // 跳转到编辑
            IntentManager.getInstance().setIntentTo(mContext, AgreementEditActivity.class, info.contractId);
            finish();
        });
        tv_del.setOnClickListener(v -> showTip());
        // Focusable and outside-touchable with a background drawable lets a tap outside or the
        // back key dismiss the popup; it drops down under the header's right icon.
        final PopupWindow mPop = new PopupWindow(menuView,
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        mPop.setBackgroundDrawable(new BitmapDrawable());
        View rightView = aq.id(R.id.btn_right_ico).getImageView();
        mPop.showAsDropDown(rightView, 0, 0);
    }

    private void getData() {
        showProgressDialog();
        String url = "https://api.example/pairing/contract/get";
        Map<String, Object> params = new HashMap<>();
        // The intent extra is cast to Integer, so the launcher must pass the contract id as an
        // int.
        params.put("contractId", (Integer) getIntentFrom("int"));
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                dismissProgressDialog();
                if (jo != null) {
                    // The JSON is mapped into a result wrapper whose data is an AgreementListInfo;
                    // a null wrapper ends the callback silently, with no message.
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(AgreementListInfo.class, StringUtils.toString(jo));
                    if (baseJSonResult == null) {
                        return;
                    }
                    // Only the result code is checked here, unlike the action requests below,
                    // which also require getSucceed().
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) ) {
                        info = (AgreementListInfo) baseJSonResult.getData();
                        buildView();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, url, params, cb);
    }

    private void buildView() {
        // 根据协议状态设置状态颜色、操作按钮和右上角菜单
        switch (info.status) {
            case 0:
                aq.id(R.id.tv_admit_stat).text(info.statusName).textColorId(R.color.red);
                break;
            case 1:
                aq.id(R.id.tv_admit_stat).text(info.statusName).textColorId(R.color.red);
                aq.id(R.id.la_btn_one).visibility(View.VISIBLE);
                aq.id(R.id.btn_commit).text("立即签约").clicked(this);
                if (info.isInitiator == 0) {
                    onDel = 0;
                    setRightImg();
                }
                // The signing deadline row is shown only for electronic signing (signingMethod 1).
                if (info.signingMethod == 1) {
                    aq.id(R.id.la_close_date).visibility(View.VISIBLE);
                    aq.id(R.id.tv_close_date).text(info.deadline);
                }

                break;
            case 2:
                aq.id(R.id.tv_admit_stat).text(info.statusName).textColorId(R.color.color_main_new);
                aq.id(R.id.la_btn_one).visibility(View.VISIBLE);
                aq.id(R.id.btn_commit).text("查看电签协议").clicked(this);
                // Unlike status 1, the edit/cancel menu is enabled here without checking
                // isInitiator.
                onDel = 0;
                setRightImg();
                if (info.signingMethod == 1) {
                    aq.id(R.id.la_close_date).visibility(View.VISIBLE);
                    aq.id(R.id.tv_close_date).text(info.deadline);
                }
                break;
            case 3:
                aq.id(R.id.tv_admit_stat).text(info.statusName).textColorId(R.color.green_new);
                if (info.signingMethod == 1) { // 电签协议
                    aq.id(R.id.la_btn_one).visibility(View.VISIBLE);
                    aq.id(R.id.btn_commit).text("下载电签协议").clicked(this);
                    if (info.isInitiator == 0) {
                        // Mode 1 turns the header into an edit text link that goes straight to the
                        // edit screen, with no cancel option.
                        onDel = 1;
                        setRightText("编辑");
                    }
                } else {// 纸质签约
                    // Paper-signed agreements get no action button; the popup menu is enabled only
                    // when isInitiator is 0.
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
                if (info.signingMethod == 1) {// 电签协议
                    aq.id(R.id.la_btn_one).visibility(View.VISIBLE);
                    aq.id(R.id.btn_commit).text("下载电签协议").clicked(this);
                    if (info.isInitiator == 0) {
                        onDel = 1;
                        setRightText("编辑");
                    }
                } else {// 纸质签约
                    if (info.isInitiator == 0) {
                        onDel = 0;
                        setRightImg();
                    }
                }
                break;
            default:
                break;

        }

        aq.id(R.id.tv_method_name).text(info.signingMethod == 1 ? "电子签约" : "纸质签约");
        aq.id(R.id.et_agreement_name).text(info.name);
        // The count is wrapped in a font tag and rendered with Html.fromHtml, so 3 empower orders
        // show as "共计3条" with the 3 in blue; a null list counts as 0.
        String market_value = "<font color='#406CF5'>" + (info.empowerOrders == null ? 0 : info.empowerOrders.size()) + "</font>";
        switch (info.type) {
            case 1:
                aq.id(R.id.tv_type_name).text("服务外包协议");
                break;
            case 2:
                aq.id(R.id.tv_type_name).text("月度结算清单");
                break;
            case 3:
                aq.id(R.id.tv_type_name).text("服务采购协议");

                // Only types 3 and 4 make the empower-order row visible and clickable in this
                // method.
                aq.id(R.id.la_fn_order).visibility(View.VISIBLE).clicked(this);
                aq.id(R.id.tv_order_name_fn).text(Html.fromHtml("共计" + market_value + "条"));
                break;
            case 4:
                aq.id(R.id.tv_type_name).text("服务采购订单");

                aq.id(R.id.la_fn_order).visibility(View.VISIBLE).clicked(this);
                aq.id(R.id.tv_order_name_fn).text(Html.fromHtml("共计" + market_value + "条"));
                break;
            case 5:
                aq.id(R.id.tv_type_name).text("其它协议");
                break;
        }
        aq.id(R.id.tv_initiator_name).text(info.initiator);
        aq.id(R.id.tv_participants_name).text(info.participant);
        // Same counting rule for service orders: a null list shows 0.
        String market_value1 = "<font color='#406CF5'>" + (info.serviceOrders == null ? 0 : info.serviceOrders.size()) + "</font>";

        aq.id(R.id.tv_order_name).text(Html.fromHtml("共计" + market_value1 + "条"));

        aq.id(R.id.tv_date).text(info.startTime + "至" + info.endTime);

        //协议附件列表
        BaseListAdapter adapter = new BaseListAdapter<PaymentBillAttachmentInfo>(mContext, info.contractAttachment, R.layout.item_agreement_file) {
            @Override
            public void getView(BaseViewHolder viewHolder, int posion, List<PaymentBillAttachmentInfo> list, final PaymentBillAttachmentInfo poItem) {
                viewHolder.setText(R.id.tv_file_name, poItem.attachmentName);
                viewHolder.isVisible(R.id.tv_del_file, false);
                viewHolder.getView(R.id.tv_download_file).setOnClickListener(v -> {
                    paymentBillAttachmentInfo = poItem;
                    showDownTip();
                });
            }
        };
        aq.id(R.id.list_file).adapter(adapter);
        // Runs after the adapter is set so the list height is computed from the rows just bound.
        setListViewHeightBasedOnChildren(aq.id(R.id.list_file).getListView());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The info null check covers the order row, which is clickable before the data loads.
        if (id == R.id.tv_order_name && info != null) {
            IntentManager.getInstance().setIntentTo(mContext, OrderChooseShowActivity.class, info.serviceOrders);
        }else if (id == R.id.la_fn_order) {
            IntentManager.getInstance().setIntentTo(mContext, OrderFnChooseShowActivity.class, info.empowerOrders);
        }else if (id == R.id.btn_commit) {
            // Maps the single action button to the endpoint for the status: 1 signs, 2, 4 and 5
            // preview, 3 and 6 download; other statuses do nothing.
            switch (info.status) {
                case 1:
                    signUrl();
                    break;
                case 2:
                    previewUrl();
                    break;
                case 3:
                case 6:
                    lookUrl();
                    break;
                case 4:
                case 5:
                    previewUrl();
                    break;
            }

        }
    }

    /**
     * 操作提示
     */
    private void showTip() {
        // Dismissing any earlier dialog keeps only one cancel prompt open, because tipDialog is
        // overwritten below.
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        View tipView = LayoutInflater.from(this).inflate(R.layout.tip_new_layout, null);
        TextView tv_title = (TextView) tipView.findViewById(R.id.tv_title);
        ImageView tv_img = (ImageView) tipView.findViewById(R.id.tv_img);
        TextView tv_msg_title = (TextView) tipView.findViewById(R.id.tv_msg_title);
        TextView tv_msg = (TextView) tipView.findViewById(R.id.tv_msg);
        TextView defineBtn = (TextView) tipView.findViewById(R.id.btn_commit);

        TextView cancelBtn = (TextView) tipView.findViewById(R.id.btn_cancel);
        tipView.findViewById(R.id.img_close).setOnClickListener(v -> tipDialog.dismiss());
        tv_img.setImageResource(R.mipmap.tip_cxzr);
        tv_title.setText("撤销协议");
        tv_msg_title.setText("确定撤销协议吗？");
        tv_msg.setVisibility(View.INVISIBLE);
        // The labels are crossed over: the view with id btn_cancel reads "confirm cancel" and
        // starts the cancel request, while btn_commit reads "let me think" and only closes.
        cancelBtn.setText("确定撤销");
        defineBtn.setText("我再想想");

        cancelBtn.setOnClickListener(v -> {
            agreementCancel();
        });

        defineBtn.setOnClickListener(v -> tipDialog.dismiss());
        tipDialog = DialogUIUtils.showCustomAlert(AgreementDetailActivity.this, tipView, Gravity.CENTER).show();
        WindowManager.LayoutParams m = tipDialog.getWindow().getAttributes();
        // Width is 82 percent of the window in integer maths, e.g. 1080 * 82 / 100 = 885 px;
        // height wraps the content.
        m.width = DensityUtil.getWindowWidth(this) * 82 / 100;
        m.height = WindowManager.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(m);
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);// 去掉window背景

    }

    /**
     * 撤销协议
     */
    private void agreementCancel() {
        showProgressDialog();
        String url = "https://api.example/pairing/contract/cancel";
        Map<String, Object> params = new HashMap<>();
        params.put("contractId", info.contractId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                dismissProgressDialog();
                if (jo != null) {
                    // The response has no data payload, so it is parsed against Void.class and
                    // only the status fields matter.
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(jo));
                    if (baseJSonResult == null) {
                        return;
                    }
                    // On success the prompt is closed and the activity finishes; on failure it
                    // stays open and shows the server message.
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())  && baseJSonResult.getSucceed()) {
                        tipDialog.dismiss();
                        finish();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, url, params, cb);
    }

    /**
     * 获取协议下载地址并提示下载
     */
    private void lookUrl() {
        showProgressDialog();
        String url = "https://api.example/pairing/contract/download/get-url";
        Map<String, Object> params = new HashMap<>();
        params.put("contractId", info.contractId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                dismissProgressDialog();
                if (jo != null) {
                    // The URL variant of the parser puts the URL string in getData().
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(jo));
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        String downUrl = (String) baseJSonResult.getData();
                        paymentBillAttachmentInfo = new PaymentBillAttachmentInfo();
                        // The download name comes from the agreement name, with ".pdf" added
                        // unless "pdf" already appears anywhere in it (any case), e.g. "Contract
                        // A" becomes "Contract A.pdf" but "pdf-terms" is kept as is.
                        String attachmentName = info.name;
                        if (!attachmentName.toLowerCase().contains("pdf")) {
                            attachmentName += ".pdf";
                        }
                        paymentBillAttachmentInfo.setAttachmentName(attachmentName);
                        // Replaces any earlier list selection, so the following download fetches
                        // this contract file.
                        paymentBillAttachmentInfo.setAttachmentDownloadPath(downUrl);
                        showDownTip();

                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, url, params, cb);
    }

    /**
     * 预览电签协议
     */
    private void previewUrl() {
        showProgressDialog();
        String url = "https://api.example/pairing/contract/preview/get-url";
        Map<String, Object> params = new HashMap<>();
        params.put("contractId", info.contractId);
        // Requests the preview URL with urlType 1, then opens it in WebAllActivity; this screen
        // stays open underneath.
        params.put("urlType", 1);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                dismissProgressDialog();
                if (jo != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(jo));
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        String previewUrl = (String) baseJSonResult.getData();
                        WebInfo webInfo = new WebInfo("签约",previewUrl);
                        //查看结果
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class,webInfo);

                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, url, params, cb);
    }

    /**
     * 电签签约URL
     */
    private void signUrl() {
        showProgressDialog();
        String url = "https://api.example/pairing/contract/sign/get-url";
        Map<String, Object> params = new HashMap<>();
        List<Integer> ids = new ArrayList<>();
        ids.add(info.contractId);
        // The sign endpoint takes a list of ids, so the single contract id is wrapped in a
        // one-element list.
        params.put("contractIds", ids);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                dismissProgressDialog();
                if (jo != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(jo));
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        String downUrl = (String) baseJSonResult.getData();
                        WebInfo webInfo = new WebInfo("签约",downUrl);
                        //查看结果
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class,webInfo);
                        // Finishing after opening the signing page means returning from it does
                        // not come back to this detail screen.
                        finish();

                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, url, params, cb);
    }

    //下载提示
    public void showDownTip() {
        View tipView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, tipView, Gravity.CENTER).show();
        WindowManager.LayoutParams m = dialog.getWindow().getAttributes();
        // Width is 70 percent of the window, e.g. 1080 * 7 / 10 = 756 px.
        m.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        m.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(m);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);// 去掉window背景

        TextView tv_msg = (TextView) tipView.findViewById(R.id.tv_msg);
        TextView defineBtn = (TextView) tipView.findViewById(R.id.btn_commit);
        TextView cancelBtn = (TextView) tipView.findViewById(R.id.btn_cancel);
        tv_msg.setText("是否立即下载");

        defineBtn.setOnClickListener(v -> {
            dialog.dismiss();
            // Downloads start only when external storage reports MEDIA_MOUNTED; otherwise
            // STORAGE_FAIL is posted through the handler.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                pd = new ProgressDialog(mContext);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Not cancelable, so the progress dialog stays until the handler gets a success or
                // failure message.
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.setTitle("文件下载");
                pd.setMessage("准备下载...");
                pd.setMax(100);
                pd.show();

                // 下载线程
                new Thread(new DownApk()).start();
            } else {
                Message msg = handle.obtainMessage();
                msg.what = STORAGE_FAIL;
                handle.sendMessage(msg);
            }

        });


        cancelBtn.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * 操作提示
     */
    public void showLookTip() {
        View tipView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, tipView, Gravity.CENTER).show();
        WindowManager.LayoutParams m = dialog.getWindow().getAttributes();
        m.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        m.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(m);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);// 去掉window背景

        TextView tv_msg = (TextView) tipView.findViewById(R.id.tv_msg);
        TextView defineBtn = (TextView) tipView.findViewById(R.id.btn_commit);
        TextView cancelBtn = (TextView) tipView.findViewById(R.id.btn_cancel);
        // Offers to open the file just downloaded; confirming calls installProcess.
        tv_msg.setText("下载成功，查看路径：手机存储/iyxcCache/word");

        defineBtn.setOnClickListener(v -> {
            dialog.dismiss();
            // 打开下载的文件
            installProcess();

        });


        cancelBtn.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Runs on a worker thread; the target file is savePath plus the name from
     * AndroidUtil.getApkName, and handle is passed in so progress messages reach the main thread.
     */
    class DownApk implements Runnable {
        @Override
        public void run() {
            // getInstance() runs before the static sCurDir is read; its return value is discarded.
            StorageHelper.getInstance();
            String savePath = StorageHelper.sCurDir;
            String fileName = AndroidUtil.getApkName(paymentBillAttachmentInfo.attachmentName);
            File file = new File(savePath, fileName);
            File apkFile = AndroidUtil.DownApk(paymentBillAttachmentInfo.attachmentDownloadPath,
                    file.getPath(), handle);
            Message msg = handle.obtainMessage();
            // A null result from the downloader is reported as DOWNLOAD_FAIL; otherwise the file
            // goes to the handler in msg.obj.
            if (apkFile != null) {
                msg.obj = apkFile;
                msg.what = DOWNLOAD_SUCCESS;
            } else {
                msg.what = DOWNLOAD_FAIL;
            }
            handle.sendMessage(msg);
        }
    }

    /**
     * 用第三方应用打开下载的文件
     */
    private void installProcess() {
        StorageHelper.getInstance();
        String savePath = StorageHelper.sCurDir;
        // Rebuilds the path exactly as DownApk does instead of using the apk field, so the two
        // name derivations must stay in step.
        String fileName = AndroidUtil.getApkName(paymentBillAttachmentInfo.attachmentName);
        File file = new File(savePath, fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FileProvider needs an authority string matching the provider declared in the manifest;
        // the read-URI grant lets the receiving app open the file.
        Uri uri = FileProvider.getUriForFile(mContext, "com.ralvador.app.pairing.fileProvider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The MIME type comes from the file extension so the chooser offers apps that can handle
        // it.
        intent.setDataAndType(uri, getMimeTypeFromFile(file));
        this.startActivity(intent);
    }


    /**
     * 调用第三方软件打开文件限制类型
     */
    private static String getMimeTypeFromFile(File file){
        String type = "*/*";
        String fName = file.getName();
        //获取后缀名，从.开始
        int dotIndex = fName.lastIndexOf(".");
        if(dotIndex <= 0){
            return type;
        }
        // The extension keeps its dot and is lower-cased, e.g. "report.PDF" gives ".pdf", and that
        // string is the lookup key.
        String end = fName.substring(dotIndex, fName.length()).toLowerCase(Locale.getDefault());
        HashMap<String, String> MIME_MapTable = MyMimeMap.getMimeMap();
        if (!StringUtils.isEmpty(end) && MIME_MapTable.keySet().contains(end))
            //按照内部Map映射遍历出对应的type
            type = MIME_MapTable.get(end);

        return type;
    }

}
