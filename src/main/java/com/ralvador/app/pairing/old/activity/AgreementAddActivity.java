/*
 * Builds and submits a new agreement from a form whose state lives in this activity's fields. init
 * wires the widgets and calls apply, which loads the signing check data and may prefill the
 * participant or force paper signing. Participant, order and file pickers return through
 * onActivityResult by request code and replace participantIds or serviceOrderIds, or pass a path
 * to upload, which fills fileList for dicAdapter and resetList. The commit button validates the
 * form and the signing quota, then add posts everything and opens the returned link. Downloading
 * an attachment runs DownApk on a worker thread, which reports through handle to drive the
 * progress dialog and then offer to open the file.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import android.view.ViewGroup;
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
import com.google.gson.Gson;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AgreementCheckInfo;
import com.ralvador.app.pairing.old.bean.AgreementQualificationInfo;
import com.ralvador.app.pairing.old.bean.AttachmentListInfo;
import com.ralvador.app.pairing.old.bean.MyFileInfo;
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.bean.OrderInfo;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.MyMimeMap;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.AndroidUtil;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.GetFilePathFromUri;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StorageHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.DataPickerUtil;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 协议添加
 */
public class AgreementAddActivity extends BaseActivity implements View.OnClickListener {
    private int versionShow = 0;
    /**
     * The two button pairs (method/paper and one/more) act as toggles; choose recolours one pair
     * so the tapped button looks selected.
     */
    private RoundTextView tvMethod, tvPaper, tvOne, tvMore;
    /**
     * Set to 2 either by tapping tv_paper or by apply when the server reports isSelected 0.
     * resetList and upload read it to decide between a single replaced attachment (1) and an
     * appendable list (2).
     */
    private Integer signingMethod = 1; //合同签署方式 1：电签 2：纸质
    private BaseListAdapter<AttachmentListInfo> dicAdapter;
    private ListView listView;
    private Integer orderId;
    private EditText etName;
    /**
     * Switching from 2 to 1 or to 2 clears participantIds, because the single and multiple
     * participant pickers return different selections.
     */
    private Integer count = 1;//签署数量 1：单个签署 2：多窗签署
    /**
     * Reassigned rather than cleared in several places; resetList hands the current list to the
     * adapter, and the row delete listener removes from whatever list the field holds at that
     * moment.
     */
    private List<AttachmentListInfo> fileList = new ArrayList<>();
    /**
     * start is the picked start date, after is the default or picked end date, and end is set only
     * by the end picker; add uses after when end is still null.
     */
    private Date start, end, after;
    private Integer agreementType = 1;//协议类型（1：服务协议 2：技术合作协议  5:定制生产）
    /**
     * Filled by apply from the server's participant, by request 200 with one entry, or by request
     * 300 with a list; only each entry's shopId is sent in add.
     */
    private List<AgreementQualificationInfo> participantIds = new ArrayList<>();
    /**
     * Stays null until apply succeeds; commit in electronic mode is refused while it is null.
     */
    private AgreementCheckInfo agreementCheckInfo;
    private String agreementName;
    /**
     * Orders depend on the first participant's shopId, so both participant results reset this list
     * and its label.
     */
    private List<OrderInfo> serviceOrderIds = new ArrayList<>();//协议关联订单数组
    /**
     * Read from the intent and compared unboxed, so the extra must be present: 1 means orderId and
     * info are also supplied, 2 means agreementId is.
     */
    private Integer tag;
    private Integer agreementId;
    /**
     * The row whose download button was tapped last; DownApk and installProcess both derive the
     * local file name from it.
     */
    private AttachmentListInfo attachmentListInfo;
    /**
     * Created on each confirmed download and updated only from handle on the main thread.
     */
    private ProgressDialog pd;    //进度条对话框
    /**
     * Set from the message object when a download succeeds.
     */
    private File apk;

    @Override
    public void init() {
        setContentView(R.layout.activity_add_agreement);
        setTitleValue("添加协议");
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
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the name set by upload through etName, is mirrored into
                // agreementName; the counter shows the current length over 30.
                if (s != null) {
                    agreementName = s.toString();
                    aq.id(R.id.tv_et_max).text(s.length() + "/30");
                }
            }
        });
        // Maps the checked button to the type codes sent to the server: rb_1 to 1, rb_2 to 2, rb_3
        // to 5.
        RadioGroup radioGroup = (RadioGroup) aq.id(R.id.rg_type).getView();
        radioGroup.setOnCheckedChangeListener((radioGroup1, checkedId) -> {
            if (checkedId == R.id.rb_1) {
                agreementType = 1;
            } else if (checkedId == R.id.rb_2) {
                agreementType = 2;
            } else if (checkedId == R.id.rb_3) {
                agreementType = 5;
            }
        });
        // The same buttons also get change listeners as CheckBox; when one becomes checked the
        // other two are unchecked, so exactly one type stays selected and agreementType follows
        // it.
        CheckBox cb1 = (CheckBox) findViewById(R.id.rb_1);
        CheckBox cb2 = (CheckBox) findViewById(R.id.rb_2);
        CheckBox cb3 = (CheckBox) findViewById(R.id.rb_3);
        cb1.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                agreementType = 1;
                cb2.setChecked(false);
                cb3.setChecked(false);
            }
        });
        cb2.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                agreementType = 2;
                cb1.setChecked(false);
                cb3.setChecked(false);
            }

        });
        cb3.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                agreementType = 5;
                cb2.setChecked(false);
                cb1.setChecked(false);
            }

        });
        // From an order, that order is preselected as the only related order and its label shows a
        // count of 1.
        if (tag == 1) {
            orderId = (Integer) getIntentFrom("orderId");
            OrderInfo info = (OrderInfo) getIntentFrom("info");
            if (info != null) {
                aq.id(R.id.tv_order_name).text(Html.fromHtml("共计" + "<font color='#406CF5'>" + "1" + "</font>" + "条"));
                serviceOrderIds.add(info);
            }
        } else if (tag == 2) {
            agreementId = (Integer) getIntentFrom("agreementId");
        }
        // Must run after orderId and agreementId are read from the intent, because apply sends
        // them as request parameters.
        apply();
        // Each row captures its item and bind-time position: download stores the item in
        // attachmentListInfo before asking to download, delete removes by position from the
        // current fileList and refreshes.
        dicAdapter = new BaseListAdapter<AttachmentListInfo>(mContext, fileList, R.layout.item_agreement_file) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<AttachmentListInfo> selectedItems, AttachmentListInfo item) {
                holder.setText(R.id.tv_file_name, item.attachmentName);
                holder.getView(R.id.tv_download_file).setOnClickListener(v -> {
                    attachmentListInfo = item;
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
     * Pushes the current fileList to the adapter, resizes the list to its rows, and shows the
     * upload area when paper signing is active or when electronic signing has no file yet. It
     * never hides the area; upload does that when an electronic file arrives.
     */
    private void resetList() {
        dicAdapter.notityAdapter(fileList);
        setListViewHeightBasedOnChildren(listView);
        if ((signingMethod == 1 && fileList.isEmpty()) || (signingMethod == 2)) {
            aq.id(R.id.la_file_up).visibility(View.VISIBLE);
        }
    }

    private void choose(RoundTextView tv1, RoundTextView tv2) {
        tv1.setTextColor(ResUtils.getResColor(mContext, R.color.white));
        tv1.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, R.color.color_main_new));
        tv2.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
        tv2.getDelegate().setBackgroundColor(ResUtils.getResColor(mContext, R.color.divider_color));
    }

    @Override
    public void onClick(View view) {
        // Electronic signing restores the count and summary rows, labels the button by count,
        // shows related orders only for single signing, and drops attachments because the two
        // modes keep different numbers of files.
        if (view.getId() == R.id.tv_method) {
            signingMethod = 1;
            choose(tvMethod, tvPaper);
            aq.id(R.id.la_agreement_count).visibility(View.VISIBLE);
            aq.id(R.id.la_summary_show).visibility(View.VISIBLE);
            aq.id(R.id.btn_commit).text(count == 1 ? "发起签约" : "批量生成电签协议");
            aq.id(R.id.la_related_order).visibility(count == 1 ? View.VISIBLE : View.GONE);
            aq.id(R.id.tv_file_up_show).visibility(View.VISIBLE);
            fileList = new ArrayList<>();
            resetList();
        } else if (view.getId() == R.id.tv_paper) {
            signingMethod = 2;
            choose(tvPaper, tvMethod);
            aq.id(R.id.la_agreement_count).visibility(View.GONE);
            aq.id(R.id.la_summary_show).visibility(View.GONE);
            aq.id(R.id.la_related_order).visibility(View.VISIBLE);
            aq.id(R.id.btn_commit).text("保存");
            aq.id(R.id.tv_file_up_show).visibility(View.GONE);
            fileList = new ArrayList<>();
            resetList();
        } else if (view.getId() == R.id.tv_one) {
            // Participants are kept when single mode is tapped again, and dropped only when
            // leaving multiple mode.
            if (count != 1) {
                participantIds = new ArrayList<>();
            }
            count = 1;
            choose(tvOne, tvMore);
            aq.id(R.id.btn_commit).text("发起签约");
            aq.id(R.id.la_related_order).visibility(View.VISIBLE);
        } else if (view.getId() == R.id.tv_more) {
            count = 2;
            choose(tvMore, tvOne);
            aq.id(R.id.btn_commit).text("批量生成电签协议");
            aq.id(R.id.la_related_order).visibility(View.GONE);
            participantIds = new ArrayList<>();
        } else if (view.getId() == R.id.la_file_up) {
            //上传
            Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
            getAlbum.setType("*/*");
            getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(getAlbum, 100);
        } else if (view.getId() == R.id.tv_download_tem) {
            //下载模板
            IntentManager.getInstance().setIntentTo(mContext, DownLoadActivity.class, 100);
        } else if (view.getId() == R.id.tv_order_name) {
            //选择订单
            if (participantIds.isEmpty()) {
                showMsg("请选择参与方");
                return;
            }
            Bundle bundle1 = new Bundle();
            bundle1.putInt("id", participantIds.get(0).shopId);
            if (serviceOrderIds != null && !serviceOrderIds.isEmpty()) {
                bundle1.putSerializable("list", (Serializable) serviceOrderIds);
            }
            IntentManager.getInstance().setIntentTo(mContext, OrderChooseActivity.class, bundle1, 400);
        } else if (view.getId() == R.id.tv_participants_name) {
            //选择参与方
            if (count == 1) {
                IntentManager.getInstance().setIntentTo(mContext, ParticipantOneActivity.class, null, 200);
            } else {
                //新页面选择
                Bundle bundle = new Bundle();
                if (participantIds != null && !participantIds.isEmpty()) {
                    bundle.putSerializable("list", (Serializable) participantIds);
                }
                IntentManager.getInstance().setIntentTo(mContext, ParticipantMoreActivity.class, bundle, 300);
            }
        } else if (view.getId() == R.id.tv_date_start) {
            //开始时间
            DataPickerUtil dataPickerUtil = new DataPickerUtil(mContext, new DataPickerUtil.DataCall() {
                @Override
                public void start(Date data) {
                    start = data;
                    String s = AndroidUtil.formatDate(start, null);
                    aq.id(R.id.tv_date_start).text(s);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(data);
                    cal.add(Calendar.MONTH, 12);
                    cal.add(Calendar.DATE, -1);
                    after = cal.getTime();
                    // A previously picked end is discarded; add then falls back to the recomputed
                    // after.
                    end = null;
                    String s1 = AndroidUtil.formatDate(after, null);
                    aq.id(R.id.tv_date_end).text(s1);
                    aq.id(R.id.tv_date_start_show).textSize(14).textColorId(R.color.text_gray9).getTextView().setTypeface(null, Typeface.NORMAL);
                    aq.id(R.id.tv_date_end_show).textSize(14).textColorId(R.color.text_gray9).getTextView().setTypeface(null, Typeface.NORMAL);
                }

                @Override
                public void end(Date data) {

                }
            });
            // The picker opens on the chosen start, or on today when none is chosen yet.
            if (start == null) {
                dataPickerUtil.checkData(Calendar.getInstance().getTime());
            } else {
                dataPickerUtil.checkData(start);
            }
        } else if (view.getId() == R.id.tv_date_end) {
            //结束时间
            if (after == null) {
                showMsg("请选择开始时间");
                return;
            }
            DataPickerUtil dataPickerUtil = new DataPickerUtil(mContext, new DataPickerUtil.DataCall() {
                @Override
                public void start(Date data) {

                }

                @Override
                public void end(Date data) {
                    end = data;
                    // after is moved to the picked end so reopening the picker presets the chosen
                    // date.
                    after = end;
                    String s = AndroidUtil.formatDate(end, null);
                    aq.id(R.id.tv_date_end).text(s);
                }
            });
            // The earliest allowed end is the day after start, with after as the preset value.
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(start);
            cal1.add(Calendar.DATE, 1);
            dataPickerUtil.checkEndData(cal1.getTime(), after);
        } else if (view.getId() == R.id.btn_commit) {
            // Checks run in order: attachment, name, start date, participants; the first failure
            // shows a message and stops.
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
            // Electronic signing also needs the quota from apply: a signCount of 0 always blocks,
            // and a signCount of 1 blocks when more than one participant is chosen, e.g. 1 with 3
            // participants shows showTip(1).
            if (signingMethod == 1) {
                if (agreementCheckInfo == null) {
                    showMsg(getString(R.string.msg_http));
                    return;
                }
                if (agreementCheckInfo.signCount == 0) {
                    showTip(0);
                    return;
                } else if (agreementCheckInfo.signCount == 1 && participantIds.size() > 1) {
                    showTip(1);
                    return;
                }
            }
            add();
        }
    }

    /**
     * 申请
     */
    private void apply() {
        // Asks the server for the signing check data; with neither id present the request carries
        // no parameters.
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
            public void callback(String url, JSONObject json, AjaxStatus status) {
                AgreementAddActivity.this.dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult obj = ECJSon2BeanUtils.toJsonBaseJSonResult(AgreementCheckInfo.class,
                            StringUtils.toString(json));
                    if (obj == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(obj.getResult())) {
                        //有数据
                        if (obj.getData() != null) {
                            // Keeps the check data for later validation and shows the initiator
                            // name.
                            agreementCheckInfo = (AgreementCheckInfo) obj.getData();
                            aq.id(R.id.tv_initiator_name).text(agreementCheckInfo.initiator);
                            // A server-supplied participant becomes the only preselected one; only
                            // shopId is filled, which is what the order picker and add use.
                            if (StringUtils.isNotEmpty(agreementCheckInfo.participant)) {
                                aq.id(R.id.tv_participants_name).text(agreementCheckInfo.participant);
                                AgreementQualificationInfo info = new AgreementQualificationInfo();
                                info.shopId = agreementCheckInfo.participantId;
                                participantIds.add(info);
                            }
                            // isSelected 0 forces paper signing: the method chooser is swapped for
                            // the fixed view and the electronic-only rows are hidden.
                            if (agreementCheckInfo.isSelected == 0) {
                                //纸质合同
                                aq.id(R.id.la_choose_show).visibility(View.GONE);
                                aq.id(R.id.la_not_choose_show).visibility(View.VISIBLE);
                                signingMethod = 2;
                                aq.id(R.id.la_agreement_count).visibility(View.GONE);
                                aq.id(R.id.la_summary_show).visibility(View.GONE);
                                aq.id(R.id.la_related_order).visibility(View.GONE);
                                aq.id(R.id.tv_file_up_show).visibility(View.GONE);
                                aq.id(R.id.btn_commit).text("保存");
                            }
                            // A zero quota is warned about at once, and commit in electronic mode
                            // will refuse again later.
                            if (agreementCheckInfo.signCount == 0) {
                                //无合同数量
                                showTip(0);
                            }
                        }
                    } else {
                        showMsg(obj.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.contract_apply, params, cb);
    }

    /**
     * Shows val in a centred dialog 7/10 of the screen width, e.g. 756 px on a 1080 px screen;
     * confirming dials the customer service phone from the application's enums and closes the
     * dialog.
     */
    public void showTip(int val) {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_dq_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        // 设置宽度为屏宽的7/10
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(p);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg_title);
        TextView tvTip = (TextView) view.findViewById(R.id.btn_commit);
        ImageView imgClose = (ImageView) view.findViewById(R.id.img_close);
        tvMsg.setText("" + val);
        tvTip.setOnClickListener(v -> {
            //点击确认
            doPhone(MyApplication.getInstance().enumsInfo.customerServicePhone.val);
            dialog.dismiss();
        });
        imgClose.setOnClickListener(v -> {
            //关闭
            dialog.dismiss();
        });
    }


    /**
     * 添加协议
     */
    private void add() {
        // Posts the agreement; the response data is expected to be a link to open for signing.
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("name", agreementName);//协议名称
        // The attachment entries themselves are put into the parameters, each carrying name,
        // storage path and download path.
        params.put("attachement", fileList);//附件路径
        params.put("signingMethod", signingMethod);//协议签署方式（1：电签 2：纸质）
        params.put("type", agreementType);//协议类型（1：服务协议 2：技术合作协议  5:定制生产）

        if (!participantIds.isEmpty()) {
            // Only the shopId of each participant is sent, in selection order.
            params.put("participantIds", participantIds.stream().map(info -> info.shopId).collect(Collectors.toList()));//参与方id数组
        }
        if (!serviceOrderIds.isEmpty()) {
            // Order ids are joined with commas and the trailing comma is cut, e.g. orders 7 and 9
            // give "7,9," then "7,9"; the non-empty check keeps the cut in range.
            StringBuilder str = new StringBuilder();
            for (OrderInfo id : serviceOrderIds) {
                str.append(id.orderId).append(",");
            }
            params.put("serviceOrderIds", str.subSequence(0, str.length() - 1));//关联订单id字符串（split（“,”）分割）
        }
        params.put("startTime", AndroidUtil.formatDate(start, null));//生效日期
        // No end picked means the default or last preset end in after is used.
        if (end == null) {
            end = after;
        }
        params.put("endTime", AndroidUtil.formatDate(end, null));//到期日期
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                AgreementAddActivity.this.dismissProgressDialog();
                if (json != null) {
                    // Success with data opens the returned link in a web page titled for signing;
                    // success closes this screen whether or not a link came back.
                    BaseJSonResult obj = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(json));
                    if (obj == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(obj.getResult())) {
                        //有数据
                        if (obj.getData() != null) {
                            String s = (String) obj.getData();
                            WebInfo info = new WebInfo("签约", s);
                            IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, info);
                        }
                        finish();
                    } else {
                        showMsg(obj.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.contract_add, params, cb);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results or results without an intent are ignored for every request code.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 100) {
                // 得到文件的物理地址
                String path;
                try {
                    // The picked content URI is resolved to a file path; an exception while
                    // resolving or starting the upload shows a cannot-recognise message instead.
                    path = GetFilePathFromUri.getFileAbsolutePath(mContext, data.getData());
                    upload(path);
                } catch (Exception e) {
                    showMsg("无法识别该文件");
                }
            } else if (requestCode == 200) {
                //参与方
                AgreementQualificationInfo info = (AgreementQualificationInfo) data.getSerializableExtra("info");
                if (info != null) {
                    participantIds = new ArrayList<>();
                    participantIds.add(info);
                    aq.id(R.id.tv_participants_name).text(info.enterpriseName);

                    serviceOrderIds = new ArrayList<>();
                    aq.id(R.id.tv_order_name).text("");
                }
            } else if (requestCode == 300) {
                // The returned list replaces the selection; the label shows the first name and the
                // count, e.g. three entries show the first name followed by 3.
                List<AgreementQualificationInfo> list = (List<AgreementQualificationInfo>) data.getSerializableExtra("list");
                participantIds = list;
                if (participantIds != null && !participantIds.isEmpty()) {
                    aq.id(R.id.tv_participants_name).text(participantIds.get(0).enterpriseName + " 等" + participantIds.size() + "个");

                    serviceOrderIds = new ArrayList<>();
                    aq.id(R.id.tv_order_name).text("");
                }
            } else if (requestCode == 400) {
                //关联订单
                List<OrderEntity> list = (List<OrderEntity>) data.getSerializableExtra("list");
                if (list != null && !list.isEmpty()) {
                    // The old orders are dropped only when a non-empty list comes back, so an
                    // empty result keeps the previous selection.
                    serviceOrderIds.clear();
                    for (OrderEntity info : list) {
                        // The entries in the returned list are
                        // changed in place. Four account and nickname fields are cleared before a
                        // Gson round trip turns each OrderEntity into an OrderInfo, matching
                        // fields by their JSON names.
                        info.setRequirementAccount(null);
                        info.setRequirementNickname(null);
                        info.setServiceAccount(null);
                        info.setServiceNickname(null);
                        serviceOrderIds.add(new Gson().fromJson(new Gson().toJson(info), OrderInfo.class));
                    }
                }
                // The label shows the total in highlighted colour, e.g. "共计" then 2 then "条" for
                // two orders.
                if (serviceOrderIds != null && !serviceOrderIds.isEmpty()) {
                    String numStr = "<font color='#406CF5'>" + serviceOrderIds.size() + "</font>";
                    aq.id(R.id.tv_order_name).text(Html.fromHtml("共计" + numStr + "条"));
                }
            }
        }
    }


    /**
     * Sends the file as the multipart part "file" with a plain-text type field of "4". The
     * response list is reduced to its first entry, the call runs on the io scheduler with a
     * progress bar, and the result is handled on the main thread.
     */
    public void upload(String path) {
        File file = new File(path);
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part multipartFile = MultipartBody.Part.createFormData("file", file.getName(), fileRequestBody);
        RequestBody type = RequestBody.create(MediaType.parse("text/plain"), "4");
        RetrofitManager.getInstance().create(HttpService.class)
                .uploadPic(multipartFile, type)
                .flatMap(new Function<Root<List<MyFileInfo>>, ObservableSource<Root<MyFileInfo>>>() {
                    @Override
                    public ObservableSource<Root<MyFileInfo>> apply(Root<List<MyFileInfo>> listRoot) throws Exception {
                        // The status, message and success flag are copied over; data stays null
                        // when the server returns an empty list.
                        Root<MyFileInfo> res = new Root<>();
                        res.setStatusCode(listRoot.getStatusCode());
                        res.setMessage(listRoot.getMessage());
                        res.setSucceed(listRoot.isSucceed());
                        List<MyFileInfo> m = listRoot.getData();
                        if (m != null && !m.isEmpty()) {
                            res.setData(m.get(0));
                        }
                        return Observable.just(res);
                    }
                })
                .compose(ProgressTransformer.applyProgressBar(this))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<MyFileInfo>() {
                    @Override
                    public void onSuccess(Root<MyFileInfo> res) throws Exception {
                        //成功回调
                        MyFileInfo info = res.getData();
                        AttachmentListInfo attachmentListInfo = new AttachmentListInfo();
                        attachmentListInfo.attachmentName = info.fileName;
                        attachmentListInfo.attachmentPath = info.fileStoragePath;
                        attachmentListInfo.attachmentDownloadPath = info.fileDownloadPath;
                        //签合同类型
                        if (signingMethod == 1) {
                            //电签
                            fileList = new ArrayList<>();
                            aq.id(R.id.la_file_up).visibility(View.GONE);
                        } else {
                            aq.id(R.id.la_file_up).visibility(View.VISIBLE);
                        }
                        fileList.add(attachmentListInfo);
                        // The first file's name prefills the agreement name; setting etName also
                        // updates agreementName through the text watcher.
                        if (fileList.size() == 1) {
                            etName.setText(attachmentListInfo.attachmentName);
                        }
                        resetList();
                    }
                });
    }


    /**
     * Asks before downloading attachmentListInfo. On confirm with mounted external storage, a
     * non-cancellable 0–100 progress dialog is shown and, once permissions are granted, DownApk
     * runs on a new thread; otherwise STORAGE_FAIL is posted to handle.
     */
    public void showDownTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        // 设置宽度为屏宽的7/10
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(p);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        TextView tvTip = (TextView) view.findViewById(R.id.btn_commit);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        tvMsg.setText("是否立即下载");
        tvTip.setOnClickListener(v -> {
            //点击确认
            dialog.dismiss();
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                pd = new ProgressDialog(mContext);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The dialog cannot be dismissed by back or by touching outside it, so it stays
                // until handle closes it on success or failure.
                pd.setCancelable(false);// 必须一直下载完，不可取消
                pd.setCanceledOnTouchOutside(false);
                pd.setTitle("文件下载");
                pd.setMessage("准备下载...");
                pd.setMax(100);
                pd.show();
                AndroidUtil.checkPermissions(AgreementAddActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        new Thread(new DownApk()).start();
                    }
                });
            } else {
                Message msg = handle.obtainMessage();
                msg.what = STORAGE_FAIL;
                handle.sendMessage(msg);
            }
        });
        btnCancel.setOnClickListener(v -> {
            //关闭
            dialog.dismiss();
        });
    }

    /**
     * Message codes for handle; progress updates use code 100, which is separate from these.
     */
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_FAIL = 2;
    public static final int STORAGE_FAIL = 3;


    /**
     * Runs off the main thread: the target file is named from the attachment name inside the
     * storage directory, AndroidUtil.DownApk receives handle for progress, and a non-null result
     * is posted as DOWNLOAD_SUCCESS with the file, null as DOWNLOAD_FAIL.
     */
    public class DownApk implements Runnable {
        @Override
        public void run() {
            String myTmpDir = StorageHelper.getInstance().sCurDir;
            String myFile = AndroidUtil.getApkName(attachmentListInfo.attachmentName);
            File file = new File(myTmpDir, myFile);
            File downFile = AndroidUtil.DownApk(attachmentListInfo.attachmentDownloadPath, file.getPath(), handle);
            Message message = handle.obtainMessage();
            if (downFile != null) {
                // 下载完成
                message.obj = downFile;
                message.what = DOWNLOAD_SUCCESS;
            } else {
                message.what = DOWNLOAD_FAIL;
            }
            handle.sendMessage(message);
        }
    }

    /**
     * Shown after a successful download with the storage location; confirm opens the file through
     * installProcess.
     */
    public void showLookTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        // 设置宽度为屏宽的7/10
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(p);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        TextView tvTip = (TextView) view.findViewById(R.id.btn_commit);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        tvMsg.setText("下载成功，查看路径：手机存储/iyxcCache/word");
        tvTip.setOnClickListener(v -> {
            //点击确认
            dialog.dismiss();
            installProcess();
        });
        btnCancel.setOnClickListener(v -> {
            //关闭
            dialog.dismiss();
        });
    }

    /**
     * Rebuilds the same path DownApk wrote to, exposes it through the app's FileProvider authority
     * with read permission, and lets the system choose a viewer by MIME type; with no matching app
     * a message is shown instead of crashing.
     */
    private void installProcess() {
        String myTmpDir = StorageHelper.getInstance().sCurDir;
        String apkName = AndroidUtil.getApkName(attachmentListInfo.attachmentName);
        File apkfile = new File(myTmpDir, apkName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uriForFile = FileProvider.getUriForFile(mContext, "com.ralvador.app.pairing.fileProvider", apkfile);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //设置intent的类型
        intent.setDataAndType(uriForFile, getMimeTypeFromFile(apkfile));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMsg("未找到可打开此文件的应用");
        }
    }

    private static String getMimeTypeFromFile(File file) {
        String fileName = file.getName();
        int typeIndex = fileName.lastIndexOf(".");
        String type;// 文件类型
        if (typeIndex > 0) {
            type = fileName.substring(typeIndex, fileName.length()).toLowerCase(Locale.getDefault());
            HashMap<String, String> mimeMap = MyMimeMap.getMimeMap();
            if (!StringUtils.isEmpty(type) && mimeMap.keySet().contains(type)) {
                return mimeMap.get(type);
            }
        }
        return "*/*";
    }

    /**
     * Created on the thread that builds the activity, so its messages are handled on the main
     * thread and may touch pd and the UI.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // arg1 is the progress and arg2 the maximum, scaled to a percent, e.g. 512 of
                    // 2048 gives 25.
                    double max = msg.arg2;
                    double progress = msg.arg1;
                    int temp = (int) (progress / max * 100);
                    pd.setProgress(temp);
                    pd.setMessage("下载中，请稍候...");
                    break;
                // Closes the progress dialog, keeps the downloaded file and offers to open it.
                case DOWNLOAD_SUCCESS:
                    pd.dismiss();// 关闭提示框
                    apk = (File) msg.obj;
                    showLookTip();
                    break;
                case DOWNLOAD_FAIL:
                    showMsg("下载失败");
                    pd.dismiss();
                    break;
                // pd may still be null here, because the storage check fails before any progress
                // dialog is created.
                case STORAGE_FAIL:
                    showMsg("SD卡读取失败");
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;
            }

        }
    };
}
