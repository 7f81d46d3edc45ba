/*
 * Shows a paged, searchable and filterable list of agreements whose rows can be ticked, then asks
 * the server for a signing URL for the ticked ones and opens it in a web page. onCreate reads the
 * launch extras, where tag decides whether orderId or agreementId scopes every request, then wires
 * the search box and starts a refresh. Each refresh or load-more goes through getPageData, which
 * reads the shared filter state: keyword, the isChoose flags of the chip lists, and the four date
 * strings. buildPopup's dialog edits that state, and the next refresh picks it up. Ticking a row
 * changes the row bean, setTotal rebuilds contractIds from it, and the confirm button sends those
 * ids to signUrl.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BasePullActivity;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.AgreementCheckInfo;
import com.ralvador.app.pairing.old.bean.AgreementListInfo;
import com.ralvador.app.pairing.old.bean.ChoosePopupInfo;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 描述: 选择电子协议
 */
public class AgreementListChooseActivity extends BasePullActivity implements View.OnClickListener {
    /**
     * Launch mode read from the intent: 1 makes onCreate read orderId, 2 makes it read
     * agreementId, and any other value leaves both null, so requests then carry neither scope
     * parameter.
     */
    private Integer tag;
    /**
     * Scope id for tag 1; getPageData and apply add it to their parameters only when it is
     * non-null.
     */
    private Integer orderId;
    /**
     * Set only when the search action fires on the keyboard; a null or empty value is left out of
     * the list request.
     */
    private String keyword;
    /**
     * Scope id for tag 2, sent under the same non-null rule as orderId.
     */
    private Integer agreementId;
    /**
     * Filled from the success response of apply; its initiator is shown in the header and its
     * signCount decides whether the tip dialog opens.
     */
    private AgreementCheckInfo agreementCheckInfo;

    /**
     * Re-created on each page-1 response; later pages append to it through addData, so a page-1
     * load must succeed before load-more can add rows.
     */
    private RBaseAdapter<AgreementListInfo> rBaseAdapter;
    /**
     * Rows of the latest page-1 response; setTotal reads the ticked state from these beans.
     */
    private List<AgreementListInfo> msgList;
    /**
     * The filter dialog; buildPopup replaces it each time, and the date pickers and close buttons
     * use whichever instance is current.
     */
    private Dialog tipDialog;
    private PopupWindow popupWindow;
    /**
     * One-based page number: onRefresh resets it to 1, and onLoadMore increments it before the
     * request is sent.
     */
    private int page = 1;
    /**
     * Signing-method chips; because the list is a field, the isChoose flags survive closing the
     * popup, and a reopened popup shows the earlier picks.
     */
    private final List<ChoosePopupInfo> signingMethodsChoose = new ArrayList<>();
    /**
     * Agreement-type chips, kept under the same rules as signingMethodsChoose.
     */
    private final List<ChoosePopupInfo> typesChoose = new ArrayList<>();
    /**
     * Date strings written by the pickers as year-month-day with no zero padding; an empty string
     * means no bound. startTime1 and endTime1 are sent as startTime and endTime.
     */
    private String startTime1 = "";
    private String endTime1 = "";
    /**
     * startTime2 and endTime2 are sent as contractStartTime and contractEndTime.
     */
    private String startTime2 = "";
    private String endTime2 = "";
    /**
     * Number of ticked chips across both lists, shown in the popup; the reset button sets it back
     * to 0.
     */
    private long total = 0;
    /**
     * Label in the most recently built popup; chip click handlers write to it, so they rely on
     * buildPopup having run.
     */
    private TextView tvTotal;
    /**
     * Ids of the ticked rows. It is null until a checkbox changes or page 1 loads.
     */
    private List<Integer> contractIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView installs the refresh listener, so it must run before the autoRefresh calls
        // below.
        initView();
        tag = (Integer) getIntentFrom("tag");
        //初始化标题
        setTitleValue("协议管理");
        setRightText("筛选");
        aq.id(R.id.la_search).visibility(View.VISIBLE);
        EditText editText = aq.id(R.id.et_search).getEditText();
        editText.setHint("搜索发起方/参与方/协议名称");
        // Only the search action on the keyboard triggers a reload. It reads the box text into
        // keyword, and autoRefresh leads to onRefresh, which sends page 1. Returning false for
        // other actions leaves them to default handling.
        editText.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                delKeyboard(2);
                keyword = aq.id(R.id.et_search).getText().toString();
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });

        // The scope extra is read only after tag is known; both scope fields start as null.
        if (tag == 1) {
            orderId = (Integer) getIntentFrom("orderId");
        } else if (tag == 2) {
            agreementId = (Integer) getIntentFrom("agreementId");
        }
        aq.id(R.id.la_choose_require).visibility(View.VISIBLE);
        aq.id(R.id.tv_total_name).text("已选协议：");
        // The confirm button is routed to onClick, which checks the selection before asking for a
        // signing URL.
        aq.id(R.id.btn_require_yes).clicked(this);
        // buildData fills the chip lists that the filter popup and getPageData read.
        ptrlList.autoRefresh();
        buildData();
    }

    @Override
    public void onAction(View v) {
        super.onAction(v);
        int id = v.getId();
        // The right title control opens the filter popup; other ids are left to the base class.
        if (id == R.id.content_right_img) {
            buildPopup();
        }
    }

    /**
     * Builds a new filter dialog from the current field state on each call, so chips, dates and
     * the total reflect earlier choices. The third grid and its status label are hidden here. Each
     * date label opens a picker that starts on today's date and writes the chosen day into its
     * field and label.
     */
    private void buildPopup() {
        //加载布局
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_choose_agreement, null);
        view.findViewById(R.id.img_close).setOnClickListener(view1 -> tipDialog.dismiss());
        tvTotal = view.findViewById(R.id.tv_total);
        tvTotal.setText(total + "");
        GridView gridView1 = view.findViewById(R.id.MyGridView1);
        GridView gridView2 = view.findViewById(R.id.MyGridView2);
        TextView tvStatus = view.findViewById(R.id.tv_status_show);
        GridView gridView3 = view.findViewById(R.id.MyGridView3);
        buildGrid(gridView1, signingMethodsChoose);
        buildGrid(gridView2, typesChoose);
        tvStatus.setVisibility(View.GONE);
        gridView3.setVisibility(View.GONE);
        TextView tvDate1 = view.findViewById(R.id.tv_start_date1);
        TextView tvDate2 = view.findViewById(R.id.tv_end_date1);
        TextView tvDate3 = view.findViewById(R.id.tv_start_date2);
        TextView tvDate4 = view.findViewById(R.id.tv_end_date2);
        tvDate1.setText(startTime1);
        tvDate2.setText(endTime1);
        tvDate3.setText(startTime2);
        tvDate4.setText(endTime2);
        tvDate1.setOnClickListener(view1 -> {
            DatePickerDialog.OnDateSetListener onDateSetListener = (datePicker, year, month, dayOfMonth) -> {
                // DatePicker months start at 0, hence month + 1: picking month index 0, day 5
                // gives "<year>-1-5".
                startTime1 = year + "-" + (month + 1) + "-" + dayOfMonth;
                tvDate1.setText(startTime1);
            };
            Calendar calendar = Calendar.getInstance();
            //初始日期为当前日期
            DatePickerDialog datePickerDialog = new DatePickerDialog(tipDialog.getContext(), DatePickerDialog.THEME_HOLO_DARK, onDateSetListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });
        tvDate2.setOnClickListener(view1 -> {
            DatePickerDialog.OnDateSetListener onDateSetListener = (datePicker, year, month, dayOfMonth) -> {
                endTime1 = year + "-" + (month + 1) + "-" + dayOfMonth;
                tvDate2.setText(endTime1);
            };
            Calendar calendar = Calendar.getInstance();
            //初始日期为当前日期
            DatePickerDialog datePickerDialog = new DatePickerDialog(tipDialog.getContext(), DatePickerDialog.THEME_HOLO_DARK, onDateSetListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });
        tvDate3.setOnClickListener(view1 -> {
            DatePickerDialog.OnDateSetListener onDateSetListener = (datePicker, year, month, dayOfMonth) -> {
                startTime2 = year + "-" + (month + 1) + "-" + dayOfMonth;
                tvDate3.setText(startTime2);
            };
            Calendar calendar = Calendar.getInstance();
            //初始日期为当前日期
            DatePickerDialog datePickerDialog = new DatePickerDialog(tipDialog.getContext(), DatePickerDialog.THEME_HOLO_DARK, onDateSetListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });
        tvDate4.setOnClickListener(view1 -> {
            DatePickerDialog.OnDateSetListener onDateSetListener = (datePicker, year, month, dayOfMonth) -> {
                endTime2 = year + "-" + (month + 1) + "-" + dayOfMonth;
                tvDate4.setText(endTime2);
            };
            Calendar calendar = Calendar.getInstance();
            //初始日期为当前日期
            DatePickerDialog datePickerDialog = new DatePickerDialog(tipDialog.getContext(), DatePickerDialog.THEME_HOLO_DARK, onDateSetListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });
        TextView tvReset = view.findViewById(R.id.filter_reset);
        TextView tvSure = view.findViewById(R.id.filter_sure);
        // The filter values already live in the fields, so confirming only refreshes and closes;
        // the refresh sends page 1 with them.
        tvSure.setOnClickListener(view1 -> {
            ptrlList.autoRefresh();
            tipDialog.dismiss();
        });
        // Reset clears the total, the four date fields and their labels, and the chips' isChoose
        // flags through the streams below. It then rebuilds both grid adapters so the cells redraw
        // unselected.
        tvReset.setOnClickListener(view12 -> {
            total = 0;
            tvTotal.setText("0");
            startTime1 = "";
            endTime1 = "";
            startTime2 = "";
            endTime2 = "";
            tvDate1.setText("");
            tvDate2.setText(endTime1);
            tvDate3.setText(startTime2);
            tvDate4.setText(endTime2);
            signingMethodsChoose.stream().peek(info -> info.isChoose = false).collect(Collectors.toList());
            typesChoose.stream().peek(info -> info.isChoose = false).collect(Collectors.toList());
            buildGrid(gridView1, signingMethodsChoose);
            buildGrid(gridView2, typesChoose);
        });

        // The dialog fills the screen width and height, and its window background is made
        // transparent.
        tipDialog = DialogUIUtils.showCustomAlert(mContext, view, Gravity.FILL).show();
        Window window = tipDialog.getWindow();
        //对话框宽高设置
        WindowManager.LayoutParams attributes = window.getAttributes();
        //获取屏幕宽高
        attributes.width = DensityUtil.getWindowWidth(this);
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        tipDialog.getWindow().setAttributes(attributes);
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Posts the scope id to contract_apply. On success it stores the AgreementCheckInfo and shows
     * its initiator, and a signCount of 0 opens the tip dialog with 0. A null response shows the
     * generic network message, and a non-success result shows the server's info. An unparseable
     * body returns after only the progress dialog is dismissed.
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
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(AgreementCheckInfo.class, StringUtils.toString(json));
                    if (jsonResult == null) return;
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        if (jsonResult.getData() == null) {
                        } else {
                            agreementCheckInfo = (AgreementCheckInfo) jsonResult.getData();
                            aq.id(R.id.tv_initiator_name).text(agreementCheckInfo.initiator);
                            if (agreementCheckInfo.signCount == 0) {
                                showTip(0);
                            }
                        }
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.contract_apply, params, callback);
    }

    /**
     * Centered dialog 70% of the screen width, for example 756 px on a 1080 px screen. The title
     * shows t as text, and the commit button dials the customer-service phone from the
     * application's enums before closing.
     */
    public void showTip(int t) {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_dq_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvTitle, tvCommit;
        ImageView imageView;
        tvTitle = view.findViewById(R.id.tv_msg_title);
        tvCommit = view.findViewById(R.id.btn_commit);
        imageView = view.findViewById(R.id.img_close);
        tvTitle.setText(t + "");
        tvCommit.setOnClickListener(view1 -> {
            doPhone(MyApplication.getInstance().enumsInfo.customerServicePhone.val);
            dialog.dismiss();
        });
        imageView.setOnClickListener(view1 -> dialog.dismiss());
    }


    /**
     * Sets a new adapter on each call, which is how the reset button forces a redraw. A selected
     * cell gets main-color text and stroke on white; an unselected one gets black text on the
     * title background.
     */
    private void buildGrid(GridView gridView, List<ChoosePopupInfo> chooseList) {
        gridView.setAdapter(new BaseListAdapter<ChoosePopupInfo>(mContext, chooseList, R.layout.item_text_agreement) {
            @Override
            public void getView(BaseViewHolder holder, int position, List<ChoosePopupInfo> list, ChoosePopupInfo info) {
                RoundTextView roundTextView = (RoundTextView) holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, info.name);
                RoundViewDelegate delegate = roundTextView.getDelegate();
                if (info.isChoose) {
                    roundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.color_main_new));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main_new));
                } else {
                    roundTextView.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }
                roundTextView.setOnClickListener(view -> {
                    // Toggles the bean in the list bound to this grid, then recounts over both
                    // lists: one signing method and two types ticked gives a total of 3.
                    chooseList.get(position).isChoose = !chooseList.get(position).isChoose;
                    notityAdapter(chooseList);
                    //判断有几个选中的
                    long signCount = signingMethodsChoose.stream().filter(info1 -> info1.isChoose).count();
                    long typeCount = typesChoose.stream().filter(info2 -> info2.isChoose).count();
                    total = signCount + typeCount;
                    tvTotal.setText(total + "");
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with OK reloads the list from page 1.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                ptrlList.autoRefresh();
            }
        }
    }

    private void initView() {
        // Load-more stays off until a page comes back with a full 20 rows.
        ptrlList.setCanLoadMore(false);
        ptrlList.setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getPageData();
            }

            @Override
            public void onLoadMore() {
                page += 1;
                getPageData();
            }
        });
    }

    /**
     * Builds the list request from the page number and every filter field, and puts each optional
     * filter in only when it has a value. The page size of 20 must match the size check in the
     * callback that decides whether more pages exist.
     */
    private void getPageData() {
        //构建参数
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        params.put("numPerPage", 20);
        if (orderId != null) {
            params.put("orderId", orderId);
        }
        if (agreementId != null) {
            params.put("agreementId", agreementId);
        }
        if (StringUtils.isNotEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        // Chip filters are sent as id lists: ticking the second signing chip and types 1 and 5
        // sends signingMethods [2] and types [1, 5].
        List<Integer> signingMethods = signingMethodsChoose.stream().filter(info -> info.isChoose).map(info -> info.id).collect(Collectors.toList());
        if (!signingMethods.isEmpty()) {
            params.put("signingMethods", signingMethods);
        }
        List<Integer> types = typesChoose.stream().filter(info -> info.isChoose).map(info -> info.id).collect(Collectors.toList());
        if (!types.isEmpty()) {
            params.put("types", types);
        }
        if (StringUtils.isNotEmpty(startTime1)) {
            params.put("startTime", startTime1);
        }
        if (StringUtils.isNotEmpty(endTime1)) {
            params.put("endTime", endTime1);
        }
        if (StringUtils.isNotEmpty(startTime2)) {
            params.put("contractStartTime", startTime2);
        }
        if (StringUtils.isNotEmpty(endTime2)) {
            params.put("contractEndTime", endTime2);
        }
        // Status is always sent as the one-element list [1].
        List<Integer> wzStatus = new ArrayList<>();
        wzStatus.add(1);
        params.put("status", wzStatus);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The same callback serves refresh and load-more, so both indicators are stopped
                // whatever the outcome.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (json != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<AgreementListInfo>>() {
                            },
                            StringUtils.toString(json));
                    if (jsonResult == null) return;
                    // Rows are accepted only when the result code is SUCCESS and the succeed flag
                    // is set; otherwise the server's info is shown.
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()) {
                        List<AgreementListInfo> list = (List<AgreementListInfo>) jsonResult.getData();
                        // Page 1 replaces the rows and the adapter, and setTotal then recomputes
                        // the selection from the new beans.
                        if (page == 1) {
                            msgList = list;
                            setTotal();
                            rBaseAdapter = new RBaseAdapter<AgreementListInfo>(R.layout.item_choose_agreement, msgList) {
                                @Override
                                protected void convert(com.chad.library.adapter.base.viewholder.BaseViewHolder holder, AgreementListInfo item) {
                                    holder.setText(R.id.tv_title, item.name);
                                    holder.setText(R.id.tv_type, item.signingMethodName);
                                    // signingMethod 1 shows the electronic badge; any other value
                                    // shows the paper badge.
                                    if (item.signingMethod == 1) {
                                        holder.setGone(R.id.tv_electric, false);
                                        holder.setGone(R.id.tv_paper, true);
                                    } else {
                                        holder.setGone(R.id.tv_electric, true);
                                        holder.setGone(R.id.tv_paper, false);
                                    }
                                    // Status values 1 to 6 each set a label and color; other
                                    // values set nothing here.
                                    switch (item.status) {
                                        case 1:
                                            holder.setText(R.id.tv_status, "待我签署");
                                            holder.setTextColorRes(R.id.tv_status, R.color.red);
                                            break;
                                        case 2:
                                            holder.setText(R.id.tv_status, "待他人签署");
                                            holder.setTextColorRes(R.id.tv_status, R.color.color_main_new);
                                            break;
                                        case 3:
                                            holder.setText(R.id.tv_status, "签署完成");
                                            holder.setTextColorRes(R.id.tv_status, R.color.green_new);
                                            break;
                                        case 4:
                                            holder.setText(R.id.tv_status, "已拒绝");
                                            holder.setTextColorRes(R.id.tv_status, R.color.text_gray9);
                                            break;
                                        case 5:
                                            holder.setText(R.id.tv_status, "已撤销");
                                            holder.setTextColorRes(R.id.tv_status, R.color.text_gray9);
                                            break;
                                        case 6:
                                            holder.setText(R.id.tv_status, "已过期");
                                            holder.setTextColorRes(R.id.tv_status, R.color.text_gray9);
                                            break;
                                    }
                                    holder.setText(R.id.tv_date, item.gmtCreate);
                                    holder.setText(R.id.tv_msg1, item.initiator);
                                    holder.setText(R.id.tv_msg2, item.participant);
                                    holder.setText(R.id.tv_msg3, item.startTime + "-" + item.endTime);
                                    CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_choose);
                                    // The old listener is removed before setChecked, so rebinding
                                    // a recycled row does not fire the previous row's listener and
                                    // flip that row's bean.
                                    checkBox.setOnCheckedChangeListener(null);
                                    checkBox.setChecked(item.isChoose);
                                    checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                                        item.isChoose = b;
                                        setTotal();
                                    });

                                }
                            };
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                            });
                            setAdapter(rBaseAdapter, 1);
                        } else {
                            // Later pages are appended; msgList is not changed here.
                            rBaseAdapter.addData(list);
                        }
                        // Fewer than 20 rows marks the last page and turns load-more off. For 45
                        // rows the pages hold 20, 20 and 5, and only the third stops paging. A
                        // final page of exactly 20 keeps load-more on until an empty or short page
                        // returns.
                        if (list.size() < 20) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }

                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }

        };
        HttpHelper.getInstance().httpRequest(aq, Api.contract_list, params, callback);
    }

    private void setTotal() {
        // The selection is rebuilt from msgList on every checkbox change and every page-1 load, so
        // contractIds stays null until the first of these and then always matches the ticked rows.
        contractIds = msgList.stream().filter(info -> info.isChoose).map(info -> info.contractId).collect(Collectors.toList());
        aq.id(R.id.tv_total_choose).text(contractIds.size() + "");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_require_yes) {
            // A null list (nothing loaded or ticked yet) and an empty list both only prompt the
            // user to choose.
            if (contractIds == null || contractIds.isEmpty()) {
                showMsg("请选择协议");
            } else {
                signUrl();
            }
        }
    }

    //获取签约地址
    private void signUrl() {
        // Posts the ticked contractIds to contract_sign_url. On success the data is read as a URL
        // string and opened in WebAllActivity with the title "签约". Failures show the server's info
        // or the generic network message.
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("contractIds", contractIds);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(json));
                    if (jsonResult == null) return;
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()) {
                        String webUrl = (String) jsonResult.getData();
                        WebInfo webInfo = new WebInfo("签约", webUrl);
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, webInfo);
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }

        };
        HttpHelper.getInstance().httpRequest(aq, Api.contract_sign_url, params, callback);
    }

    /**
     * The ids given here are the values getPageData sends as signingMethods and types. onCreate
     * calls this once; a second call would add duplicate chips.
     */
    private void buildData() {
        signingMethodsChoose.add(new ChoosePopupInfo(1, "电子签约"));
        signingMethodsChoose.add(new ChoosePopupInfo(2, "纸质签约"));
        typesChoose.add(new ChoosePopupInfo(1, "服务外包协议"));
        typesChoose.add(new ChoosePopupInfo(2, "月度结算清单"));
        typesChoose.add(new ChoosePopupInfo(3, "服务采购协议"));
        typesChoose.add(new ChoosePopupInfo(4, "服务采购订单"));
        typesChoose.add(new ChoosePopupInfo(5, "其他协议"));
    }
}
