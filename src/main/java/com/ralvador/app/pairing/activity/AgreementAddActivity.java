/*
 * Screen that builds a new agreement from a name, a type, a signing method (electronic or paper),
 * one or many participants, related orders, a date range and uploaded PDF attachments, then posts
 * it to the server. init wires the views and calls apply(), whose AgreementCheckInfo prefills the
 * initiator and participant and can force paper mode or warn about the sign count. Files come from
 * the system chooser into upload(), which appends to fileList shown by dicAdapter; the participant
 * and order pickers report back through onActivityResult. A row's download runs DownApk on a
 * worker thread that reports to handle, which then offers to open the file. btn_commit checks the
 * collected state and calls add(), which opens the returned signing page and closes this screen.
 */
package com.ralvador.app.pairing.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.flyco.roundview.RoundTextView;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.AgreementCheckInfo;
import com.ralvador.app.pairing.bean.AgreementQualificationInfo;
import com.ralvador.app.pairing.bean.MyFileInfo;
import com.ralvador.app.pairing.bean.OrderInfo;
import com.ralvador.app.pairing.bean.PaymentBillAttachmentInfo;
import com.ralvador.app.pairing.bean.WebInfo;
import com.ralvador.app.pairing.constants.MyMimeMap;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.AndroidUtil;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.GetFilePathFromUri;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.ResUtils;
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
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * All click targets share this listener, so onClick dispatches on the view id; row buttons inside
 * the list set their own lambdas instead.
 */
public class AgreementAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The three constants are message codes read by handle; download progress uses the literal
     * code 100 rather than a named one.
     */
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_FAIL = 2;
    public static final int STORAGE_FAIL = 3;
    private EditText etName;
    /**
     * Set by handle when a download succeeds, from the File carried in the message.
     */
    private File apk;
    /**
     * Created in showDownTip just before the download thread starts; handle updates and dismisses
     * it, so it is null until the first download is confirmed.
     */
    private ProgressDialog pd;

    @Override
    public void init() {
        setContentView(R.layout.activity_add_agreement);
        setTitleValue("添加协议");
        // tag selects how the screen was opened: 1 brings an order to relate, 2 brings an
        // agreement id; both values are read before apply() sends them.
        tag = (Integer) getIntentFrom("tag");
        aq.id(R.id.la_btn_one).visibility(View.VISIBLE);
        aq.id(R.id.btn_commit).text("确认添加").clicked(this);
        tvMethod = (RoundTextView) aq.id(R.id.tv_method).clicked(this).getView();
        tvPaper = (RoundTextView) aq.id(R.id.tv_paper).clicked(this).getView();
        tvOne = (RoundTextView) aq.id(R.id.tv_one).clicked(this).getView();
        tvMore = (RoundTextView) aq.id(R.id.tv_more).clicked(this).getView();
        aq.id(R.id.la_file_up).clicked(this);
        aq.id(R.id.tv_download_file).clicked(this);
        aq.id(R.id.tv_del_file).clicked(this);
        aq.id(R.id.tv_participants_name).clicked(this);
        aq.id(R.id.tv_date_start).clicked(this);
        aq.id(R.id.tv_date_end).clicked(this);
        aq.id(R.id.tv_download_tem).clicked(this);
        aq.id(R.id.tv_order_name).clicked(this);
        etName = aq.id(R.id.et_agreement_name).getEditText();
        // The watcher keeps agreementName in step with the field and shows the length against 30,
        // e.g. 12 characters give "12/30"; upload's setText on the name field also passes through
        // here, which is how agreementName gets the file name.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (null != editable) {
                    agreementName = editable.toString();
                    aq.id(R.id.tv_et_max).text(editable.length() + "/30");
                }
            }
        });
        // The group maps rb_1 to type 1, rb_2 to type 2 and rb_3 to type 5.
        RadioGroup rg = (RadioGroup) aq.id(R.id.rg_type).getView();
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_1) {
                agreementType = 1;
            } else if (checkedId == R.id.rb_2) {
                agreementType = 2;
            } else if (checkedId == R.id.rb_3) {
                agreementType = 5;
            }
        });
        // The same ids are also handled as CheckBoxes: checking one unchecks the other two, so
        // only one stays checked and agreementType follows the last box checked.
        CheckBox rb1 = findViewById(R.id.rb_1);
        CheckBox rb2 = findViewById(R.id.rb_2);
        CheckBox rb3 = findViewById(R.id.rb_3);
        rb1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                agreementType = 1;
                rb2.setChecked(false);
                rb3.setChecked(false);
            }
        });
        rb2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                agreementType = 2;
                rb1.setChecked(false);
                rb3.setChecked(false);
            }
        });
        rb3.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                agreementType = 5;
                rb2.setChecked(false);
                rb1.setChecked(false);
            }
        });
        // 订单跳转
        if (tag == 1) {
            // Opened from an order: its id and info prefill serviceOrderIds with one entry and the
            // order label shows a count of 1.
            orderId = (Integer) getIntentFrom("orderId");
            OrderInfo info = (OrderInfo) getIntentFrom("info");
            if (info != null) {
                aq.id(R.id.tv_order_name).text(Html.fromHtml("共计" + "<font color='#406CF5'>" + 1 + "</font>" + "条"));
            }
            serviceOrderIds.add(info);
        } else if (tag == 2) {
            agreementId = (Integer) getIntentFrom("agreementId");
        }
        // apply() runs only after orderId or agreementId is read, because it sends whichever of
        // them is set.
        apply();
        // Each row's download button stores its row in paymentBillAttachmentInfo before asking,
        // since DownApk and installProcess both read that field; delete removes by position and
        // rebuilds the list.
        dicAdapter = new BaseListAdapter<PaymentBillAttachmentInfo>(mContext, fileList, R.layout.item_agreement_file) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<PaymentBillAttachmentInfo> items, PaymentBillAttachmentInfo info) {
                holder.setText(R.id.tv_file_name, info.attachmentName);
                holder.getView(R.id.tv_download_file).setOnClickListener(v -> {
                    paymentBillAttachmentInfo = info;
                    showDownTip();
                });
                holder.getView(R.id.tv_del_file).setOnClickListener(v -> {
                    fileList.remove(position);
                    resetList();
                });
            }
        };
        listView = aq.id(R.id.list_file).adapter(dicAdapter).getListView();
    }

    /**
     * fileList is often replaced rather than cleared, so the adapter is given the current list
     * each time and the ListView height is recomputed for its parent to scroll. The upload area is
     * shown again when electronic mode has no file or in paper mode; it is hidden only in upload.
     */
    private void resetList() {
        dicAdapter.notityAdapter(fileList);
        setListViewHeightBasedOnChildren(listView);
        if ((signingMethod == 1 && fileList.isEmpty()) || signingMethod == 2) {
            aq.id(R.id.la_file_up).visibility(View.VISIBLE);
        }
    }

    /**
     * Runs off the main thread: it saves to StorageHelper.sCurDir under the name
     * AndroidUtil.getApkName derives from the row, and reports through handle as DOWNLOAD_SUCCESS
     * with the File or DOWNLOAD_FAIL when no file comes back.
     */
    class DownApk implements Runnable {

        @Override
        public void run() {
            StorageHelper.getInstance();
            String sCurDir = StorageHelper.sCurDir;
            String newName = AndroidUtil.getApkName(paymentBillAttachmentInfo.attachmentName);
            File file = new File(sCurDir, newName);
            File file1 = AndroidUtil.DownApk(paymentBillAttachmentInfo.attachmentDownloadPath, file.getPath(), handle);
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
     * 多状态选择器
     */
    private void choose(RoundTextView tv1, RoundTextView tv2) {
        // Used for both toggle pairs: tv1 gets the highlighted text and background, tv2 the plain
        // ones.
        tv1.setTextColor(ResUtils.getResColor(mContext, R.color.white));
        tv1.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, R.color.color_main_new));
        tv2.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
        tv2.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, R.color.divider_color));
    }

    private ListView listView;
    private RoundTextView tvMethod;
    private RoundTextView tvPaper;
    private RoundTextView tvOne;
    private RoundTextView tvMore;
    /**
     * Read from the intent in init and compared with 1 and 2 only.
     */
    private Integer tag;
    private Integer orderId;
    private Integer agreementId;
    /**
     * Also forced to 2 by apply() when the server reports no electronic option.
     */
    private Integer signingMethod = 1;//1-电子，2-纸质
    /**
     * 1 means one participant with optional related orders; 2 means batch creation across many
     * participants.
     */
    private Integer count = 1;// 1或者2
    /**
     * In electronic mode upload keeps at most one entry; in paper mode each upload adds another.
     */
    private List<PaymentBillAttachmentInfo> fileList = new ArrayList<>();
    private BaseListAdapter<PaymentBillAttachmentInfo> dicAdapter;
    /**
     * Holds 1, 2 or 5 from the radio or checkbox selection, sent as "type" by add().
     */
    private Integer agreementType = 1;
    /**
     * Only shopId of each entry is sent; single mode keeps one entry, batch mode any number.
     */
    private List<AgreementQualificationInfo> participantIds = new ArrayList<>();
    private List<OrderInfo> serviceOrderIds = new ArrayList<>();
    /**
     * start is the chosen start; after is the end candidate, first set to start plus 12 months
     * minus a day and later to any picked end; end stays null until the user picks one, and add()
     * then falls back to after.
     */
    private Date start;
    private Date end;
    private Date after;
    private String agreementName;
    private PaymentBillAttachmentInfo paymentBillAttachmentInfo;
    private int versionShow = 0;

    @Override
    public void onClick(View v) {
        // Electronic mode shows the count and summary sections, labels the button by count, shows
        // related orders only for a single participant, and drops any files since this mode
        // accepts a single attachment.
        if (v.getId() == R.id.tv_method) {
            signingMethod = 1;
            choose(tvMethod, tvPaper);
            aq.id(R.id.la_agreement_count).visibility(View.VISIBLE);
            aq.id(R.id.la_summary_show).visibility(View.VISIBLE);
            aq.id(R.id.btn_commit).text(count == 1 ? "发起签约" : "批量生成电签协议");
            aq.id(R.id.la_related_order).visibility(count == 1 ? View.VISIBLE : View.GONE);
            aq.id(R.id.tv_file_up_show).visibility(View.VISIBLE);
            fileList = new ArrayList<>();
            resetList();
        } else if (v.getId() == R.id.tv_paper) {
            // Paper mode hides the electronic-only sections and the upload hint and also starts
            // from an empty file list.
            signingMethod = 2;
            choose(tvPaper, tvMethod);
            aq.id(R.id.la_agreement_count).visibility(View.GONE);
            aq.id(R.id.la_summary_show).visibility(View.GONE);
            aq.id(R.id.la_related_order).visibility(View.GONE);
            aq.id(R.id.btn_commit).text("保存");
            aq.id(R.id.tv_file_up_show).visibility(View.GONE);
            fileList = new ArrayList<>();
            resetList();
        } else if (v.getId() == R.id.tv_one) {
            // The participant label and list are reset only when the mode actually changes.
            if (count != 1) {
                aq.id(R.id.tv_participants_name).text("");
                participantIds = new ArrayList<>();
            }
            // Unlike the batch branch, participantIds survives a repeated tap here because it is
            // reset inside the mode check.
            count = 1;
            choose(tvOne, tvMore);
            aq.id(R.id.btn_commit).text("发起签约");
            aq.id(R.id.la_related_order).visibility(View.VISIBLE);
        } else if (v.getId() == R.id.tv_more) {
            // Switching to batch clears the label only on a mode change but always empties
            // participantIds, and hides related orders because they apply to one participant.
            if (count != 2) {
                aq.id(R.id.tv_participants_name).text("");
            }
            count = 2;
            choose(tvMore, tvOne);
            aq.id(R.id.btn_commit).text("批量生成电签协议");
            aq.id(R.id.la_related_order).visibility(View.GONE);
            participantIds = new ArrayList<>();
        } else if (v.getId() == R.id.la_file_up) {
            // 选择文件
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            // Any MIME type is allowed here; the PDF check happens on return under request code
            // 100.
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, 100);
        } else if (v.getId() == R.id.tv_download_tem) {
            // The template screen opens with the value 100.
            IntentManager.getInstance().setIntentTo(mContext, DownLoadActivity.class, Integer.valueOf(100));
        } else if (v.getId() == R.id.tv_order_name) {
            // Orders belong to a participant's shop, so the picker needs the first participant's
            // shopId; the current selection goes along as "list" and the result returns under 400.
            if (participantIds.isEmpty()) {
                showMsg("请选择参与方");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("id", participantIds.get(0).shopId);
            if (serviceOrderIds != null && !serviceOrderIds.isEmpty()) {
                bundle.putSerializable("list", (Serializable) serviceOrderIds);
            }
            IntentManager.getInstance().setIntentTo(mContext, OrderChooseActivity.class, bundle, 400);
        } else if (v.getId() == R.id.tv_participants_name) {
            // Single mode opens the one-participant picker under 200; batch mode passes the
            // current list to the multi picker under 300.
            if (count == 1) {
                IntentManager.getInstance().setIntentTo(mContext, ParticipantOneActivity.class, null, 200);
            } else {
                Bundle bundle = new Bundle();
                if (participantIds != null && !participantIds.isEmpty()) {
                    bundle.putSerializable("list", (Serializable) participantIds);
                }
                IntentManager.getInstance().setIntentTo(mContext, ParticipantMoreActivity.class, bundle, 300);
            }
        } else if (v.getId() == R.id.tv_date_start) {
            // Picking a start also sets the default end a year later less one day, e.g. a start on
            // day 10 of a month gives day 9 of that month next year; end is reset to null so a new
            // start discards an end picked earlier.
            DataPickerUtil dataPickerUtil = new DataPickerUtil(mContext, new DataPickerUtil.DataCall() {
                @Override
                public void start(Date date) {
                    start = date;
                    String susTime = AndroidUtil.formatDate(start, null);
                    aq.id(R.id.tv_date_start).text(susTime);
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    c.add(Calendar.MONTH, 12);
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    after = c.getTime();
                    end = null;
                    String susTime2 = AndroidUtil.formatDate(after, null);
                    aq.id(R.id.tv_date_end).text(susTime2);
                    aq.id(R.id.tv_date_start_show).textSize(14).textColorId(R.color.text_gray9).getTextView().setTypeface(null, Typeface.NORMAL);
                    aq.id(R.id.tv_date_end_show).textSize(14).textColorId(R.color.text_gray9).getTextView().setTypeface(null, Typeface.NORMAL);
                }

                @Override
                public void end(Date date) {

                }
            });
            // The picker opens on the current start, or on today before one is chosen.
            if (start == null) {
                dataPickerUtil.checkData(Calendar.getInstance().getTime());
            } else {
                dataPickerUtil.checkData(start);
            }
        } else if (v.getId() == R.id.tv_date_end) {
            // after is non-null only once a start was picked, so this blocks choosing an end
            // first.
            if (after == null) {
                showMsg("请选择开始时间");
                return;
            }
            // A picked end overwrites after too, so the next end picker is seeded with the chosen
            // date.
            DataPickerUtil dataPickerUtil2 = new DataPickerUtil(mContext, new DataPickerUtil.DataCall() {
                @Override
                public void start(Date date) {
                }

                @Override
                public void end(Date date) {
                    end = date;
                    after = date;
                    String susTime2 = AndroidUtil.formatDate(end, null);
                    aq.id(R.id.tv_date_end).text(susTime2);
                }
            });
            // The end picker is given the day after start together with the current after value.
            Calendar c = Calendar.getInstance();
            c.setTime(start);
            c.add(Calendar.DAY_OF_MONTH, 1);
            dataPickerUtil2.checkEndData(c.getTime(), after);
        } else if (v.getId() == R.id.btn_commit) {
            // Checks run in order attachment, name, start date, participants; the first missing
            // one shows its message and stops.
            if (fileList.isEmpty()) {
                showMsg("请上传附件");
                return;
            }
            if (StringUtils.isEmpty(agreementName)) {
                showMsg("协议名称不能为空");
                return;
            }
            if (start == null) {
                showMsg("请选择开始时间");
                return;
            }
            if (participantIds.isEmpty()) {
                showMsg("请选择参与方");
                return;
            }
            // Only electronic signing needs the check data: without it a network message shows, a
            // sign count of 0 shows tip 0, and a count of 1 with more than one participant shows
            // tip 1.
            if (signingMethod == 1) {
                if (agreementCheckInfo == null) {
                    showMsg(getString(R.string.msg_http));
                    return;
                }
                if (agreementCheckInfo.signCount == 0) {
                    showTip(0);
                    return;
                }
                if (agreementCheckInfo.signCount == 1 && participantIds.size() > 1) {
                    showTip(1);
                    return;
                }
            }
            add();
        }
    }

    /**
     * Filled by apply() on success; btn_commit relies on it for electronic signing.
     */
    private AgreementCheckInfo agreementCheckInfo;

    /**
     * Sends only the ids that are set. On success it shows the initiator and, when a participant
     * name is given, adds that participant's id so single mode starts preselected; isSelected 0
     * switches to the paper-only layout and forces signingMethod 2; sign count 0 shows the tip at
     * once. A null body shows the network message, an unparsable one is ignored.
     */
    private void apply() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        if (orderId != null) {
            params.put("orderId", orderId);
        }
        if (agreementId != null) {
            params.put("agreementId", agreementId);
        }
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                dismissProgressDialog();
                if (null != jo) {
                    BaseJSonResult<AgreementCheckInfo> baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(AgreementCheckInfo.class, StringUtils.toString(jo));
                    if (baseJSonResult == null) {
                        return;
                    } else if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())) {
                        if (baseJSonResult.getData() != null) {
                            agreementCheckInfo = baseJSonResult.getData();
                            aq.id(R.id.tv_initiator_name).text(agreementCheckInfo.initiator);
                            if (StringUtils.isNotEmpty(agreementCheckInfo.participant)) {
                                aq.id(R.id.tv_participants_name).text(agreementCheckInfo.participant);
                                AgreementQualificationInfo q = new AgreementQualificationInfo();
                                q.shopId = agreementCheckInfo.participantId;
                                participantIds.add(q);
                            }
                            if (agreementCheckInfo.isSelected == 0) {
                                aq.id(R.id.la_choose_show).visibility(View.GONE);
                                aq.id(R.id.la_not_choose_show).visibility(View.VISIBLE);
                                signingMethod = 2;
                                aq.id(R.id.la_agreement_count).visibility(View.GONE);
                                aq.id(R.id.la_summary_show).visibility(View.GONE);
                                aq.id(R.id.la_related_order).visibility(View.GONE);
                                aq.id(R.id.tv_file_up_show).visibility(View.GONE);
                                aq.id(R.id.btn_commit).text("保存");
                            }
                            if (agreementCheckInfo.signCount == 0) {
                                showTip(0);
                            }
                        }
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://pairing-api.example/pairing/contract/apply", params, cb);
    }

    /**
     * The dialog is 70% of the window width, e.g. 1080 px gives 756; the count is shown as plain
     * text, and confirming dials the customer service number from the application's enums.
     */
    public void showTip(int count) {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_dq_layout, null);
        //1.创建AlertDialog
        final Dialog comBossTip = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params =
                comBossTip.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        comBossTip.getWindow().setAttributes(params);
        comBossTip.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = view.findViewById(R.id.tv_msg_title);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        ImageView imgClose = view.findViewById(R.id.img_close);
        tvMsg.setText("" + count);
        btnCommit.setOnClickListener(v -> {
            doPhone(MyApplication.getInstance().enumsInfo.customerServicePhone.val);
            comBossTip.dismiss();
        });
        imgClose.setOnClickListener(v -> comBossTip.dismiss());
    }

    /**
     * Builds the request from the screen state: participant ids become a list of shopIds, and the
     * orders are joined with commas by appending one after each id and cutting the last character,
     * e.g. ids 3 and 7 give "3,7".
     */
    private void add() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("name", agreementName);
        params.put("attachement", fileList);
        params.put("signingMethod", signingMethod);
        params.put("type", agreementType);
        if (!participantIds.isEmpty()) {
            params.put("participantIds", participantIds.stream().map(info -> info.shopId).collect(Collectors.toList()));
        }
        if (!serviceOrderIds.isEmpty()) {
            String orderIds;
            StringBuilder stringBuilder = new StringBuilder();
            for (OrderInfo serviceOrderId : serviceOrderIds) {
                stringBuilder.append(serviceOrderId.orderId).append(",");
            }
            orderIds = (String) stringBuilder.subSequence(0, stringBuilder.length() - 1);
            params.put("serviceOrderIds", orderIds);
        }
        params.put("startTime", AndroidUtil.formatDate(start, null));
        // With no picked end, the default after is used and kept in end.
        if (end == null) {
            end = after;
        }
        params.put("endTime", AndroidUtil.formatDate(end, null));
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                dismissProgressDialog();
                if (null != jo) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(jo));
                    if (baseJSonResult == null) {
                        return;
                    } else if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())) {
                        if (baseJSonResult.getData() != null) {
                            String webUrl = (String) baseJSonResult.getData();
                            WebInfo info = new WebInfo("签约", webUrl);
                            IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, info);
                        }
                        AgreementAddActivity.this.finish();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://pairing-api.example/pairing/contract/add", params, cb);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result does nothing.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 100) {
                try {
                    Uri uri = data.getData();
                    // The condition is (electronic and path shorter than 5) or the last four
                    // characters are not ".pdf", so paper mode also accepts only PDFs; e.g. a path
                    // ending ".doc" fails. A null path or one under four characters throws inside
                    // the check and lands in the catch.
                    String path = GetFilePathFromUri.getFileAbsolutePath(mContext, uri);
                    if ((signingMethod == 1 && path.length() < 5)//注意小优先级，与下面的||是或者的关系
                            ||
                            !(".pdf".equalsIgnoreCase(path.substring(path.length() - 4))
                            )
                    ) {
                        showMsg("协议文件只支持PDF格式");
                        return;
                    }
                    upload(path);
                } catch (Exception e) {
                    showMsg("无法识别该文件");
                }
            } else if (requestCode == 200) {
                // A single pick replaces the participants and clears the related orders, since
                // orders belong to the previous participant's shop.
                AgreementQualificationInfo info = (AgreementQualificationInfo) data.getSerializableExtra("info");
                if (info != null) {
                    participantIds = new ArrayList<>();
                    participantIds.add(info);
                    aq.id(R.id.tv_participants_name).text(info.enterpriseName);
                    serviceOrderIds = new ArrayList<>();
                    aq.id(R.id.tv_order_name).text("");//修改参与方之后关联合同id需要清空
                }
            } else if (requestCode == 300) {
                // The label shows the first name followed by the count, e.g. three picks give the
                // first name and 3; related orders are cleared here too.
                participantIds = (List<AgreementQualificationInfo>) data.getSerializableExtra("list");
                if (participantIds != null && !participantIds.isEmpty()) {
                    aq.id(R.id.tv_participants_name).text(participantIds.get(0).enterpriseName + " 等" + participantIds.size() + "个");
                    serviceOrderIds = new ArrayList<>();
                    aq.id(R.id.tv_order_name).text("");
                }
            } else if (requestCode == 400) {
                // The returned order list replaces the old one and the label shows its size.
                serviceOrderIds = (List<OrderInfo>) data.getSerializableExtra("list");
                if (serviceOrderIds != null && !serviceOrderIds.isEmpty()) {
                    String name = "共计" + "<font color='#406CF5'>" + serviceOrderIds.size() + "</font>" + "条";
                    aq.id(R.id.tv_order_name).text(Html.fromHtml(name));
                }
            }
        }
    }

    /**
     * Sent as a multipart file request with type 8; only the first entry of the returned list
     * becomes an attachment.
     */
    public void upload(String path) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        File file = new File(path);
        params.put("file", file);
        params.put("fileName", file.getName());
        params.put("type", 8);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                dismissProgressDialog();
                if (null != jo) {
                    BaseJSonResult<Collection<MyFileInfo>> baseJSonResult = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<MyFileInfo>>() {
                    }, StringUtils.toString(jo));
                    if (baseJSonResult == null) {
                        return;
                    } else if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        List<MyFileInfo> mdata = (List<MyFileInfo>) baseJSonResult.getData();
                        PaymentBillAttachmentInfo info = new PaymentBillAttachmentInfo();
                        info.attachmentName = mdata.get(0).fileName;
                        info.attachmentPath = mdata.get(0).fileStoragePath;
                        info.attachmentDownloadPath = mdata.get(0).fileDownloadPath;
                        // Electronic mode holds one file, so the list restarts and the upload area
                        // hides; paper mode keeps the area open for more.
                        if (signingMethod == 1) {
                            fileList = new ArrayList<>();
                            aq.id(R.id.la_file_up).visibility(View.GONE);
                        } else {
                            aq.id(R.id.la_file_up).visibility(View.VISIBLE);
                        }
                        fileList.add(info);
                        // The first attachment also fills the name field, and through the watcher
                        // agreementName.
                        if (fileList.size() == 1) {
                            etName.setText(info.attachmentName);
                        }
                        resetList();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpFileRequest(aq, "https://pairing-api.example/pairing/common/file/upload", params, cb);
    }

    /**
     * Created with the no-argument constructor while the activity is built, so its messages run on
     * the main thread and can touch the dialogs.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // download progress update
                case 100:
                    // arg1 and arg2 are taken as bytes done and total, converted to double so the
                    // division does not truncate to 0, e.g. 512 of 2048 gives 25.
                    double a = msg.arg1;
                    double b = msg.arg2;
                    int per = (int) (a / b * 100);
                    pd.setProgress(per);
                    pd.setMessage("下载中，请稍候...");
                    break;
                case DOWNLOAD_FAIL:
                    showMsg("下载失败");
                    pd.dismiss();
                    break;
                case DOWNLOAD_SUCCESS:
                    pd.dismiss();
                    // The downloaded file is kept and the user is asked whether to open it.
                    apk = (File) msg.obj;
                    showLookTip();
                    break;
                case STORAGE_FAIL:
                    showMsg("SD卡读取失败");
                    // pd can be null here because this code is posted when storage is missing,
                    // before any dialog is made.
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Confirming first checks that external storage is mounted; then pd is set up with a maximum
     * of 100 to match the percent from handle, before DownApk starts so handle always finds it.
     */
    public void showDownTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        //1.创建AlertDialog
        final Dialog comBossTip = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params =
                comBossTip.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        comBossTip.getWindow().setAttributes(params);
        comBossTip.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        tvMsg.setText("是否立即下载");
        btnCommit.setOnClickListener(v -> {
            comBossTip.dismiss();
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                pd = new ProgressDialog(mContext);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.setTitle("文件下载");
                pd.setMessage("准备下载...");
                pd.setMax(100);
                pd.show();
                new Thread(new DownApk()).start();
            } else {
                Message msg = handle.obtainMessage();
                msg.what = STORAGE_FAIL;
                handle.sendMessage(msg);
            }
        });
        btnCancel.setOnClickListener(v -> comBossTip.dismiss());
    }

    /**
     * Reached only from DOWNLOAD_SUCCESS; confirming opens the file through installProcess.
     */
    public void showLookTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        //1.创建AlertDialog
        final Dialog comBossTip = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params =
                comBossTip.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        comBossTip.getWindow().setAttributes(params);
        comBossTip.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView btnCommit = view.findViewById(R.id.btn_commit);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        tvMsg.setText("下载成功，查看路径：手机存储/iyxcCache/word");
        btnCommit.setOnClickListener(v -> {
            comBossTip.dismiss();
            installProcess();
        });
        btnCancel.setOnClickListener(v -> {
            comBossTip.dismiss();
        });
    }

    /**
     * Rebuilds the same path DownApk wrote to, so both must derive the name the same way; the
     * FileProvider authority must match the one declared for the app, and the read grant lets the
     * viewing app open the URI.
     */
    private void installProcess() {
        StorageHelper.getInstance();
        String sCurDir = StorageHelper.sCurDir;
        String newName = AndroidUtil.getApkName(paymentBillAttachmentInfo.attachmentName);
        File file = new File(sCurDir, newName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //设置intent的data和Type属性
        Uri photoURI = FileProvider.getUriForFile(mContext, "com.ralvador.app.pairing.fileProvider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//授予目录临时共享权限
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(photoURI, getMimeTypeFromFile(file));
        startActivity(intent);
    }

    private static String getMimeTypeFromFile(File file) {
        String name = file.getName();
        int dotIndex = name.lastIndexOf(".");
        if (dotIndex > 0) {
            String lastType = name.substring(dotIndex, name.length()).toLowerCase(Locale.getDefault());
            HashMap<String, String> mimeMap = MyMimeMap.getMimeMap();
            if (!StringUtils.isEmpty(lastType) && mimeMap.keySet().contains(lastType)) {
                return mimeMap.get(lastType);
            }
        }
        return "*/*";
    }
}
