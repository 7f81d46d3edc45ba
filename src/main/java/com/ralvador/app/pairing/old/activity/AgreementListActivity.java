/*
 * Shows a paged, filterable list of agreements from the contract list API in one of two modes. In
 * browsing mode a tapped row opens its detail; in picking mode rows are checked and returned to
 * the caller. onCreate reads the launch extras and every refresh, search or confirmed filter ends
 * in getPageData, which builds the request from the keyword, three option lists and four date
 * strings. The filter popup edits those shared fields directly, so choices persist between popups
 * and apply to every later fetch, and the callback replaces or appends rows by page.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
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
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.AgreementListInfo;
import com.ralvador.app.pairing.old.bean.ChoosePopupInfo;
import com.ralvador.app.pairing.old.bean.OrderInfo;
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
 * 功能：协议管理
 */
public class AgreementListActivity extends BasePullActivity implements View.OnClickListener {

    /**
     * One-based page number sent as pageNum; a refresh resets it to 1, a load-more increments it,
     * and a failed request rolls it back.
     */
    private int page = 1;
    /**
     * Rows of the current result; replaced on page 1 and read by the row click listener and by the
     * confirm button when collecting checked rows.
     */
    private List<AgreementListInfo> msgList;
    private RBaseAdapter<AgreementListInfo> rBaseAdapter;
    /**
     * Source flag from the launch extras, defaulting to 0; 1 means an order id is passed, 2 an
     * agreement id, anything else shows the left button.
     */
    private int tag;//来源标志
    /**
     * Kept as a field so the popup's close, confirm and date listeners can dismiss it or borrow
     * its context after it is shown.
     */
    private Dialog tipDialog;
    private TextView tvTotal;
    /**
     * True only when launched through start(); it shows the confirm container, shows each row's
     * checkbox and makes row taps toggle selection instead of opening details.
     */
    private boolean isForResult;//是否做返回值处理

    /**
     * Set only when tag is 1, then sent with every page request and passed on when adding a new
     * agreement.
     */
    private Integer orderId;//订单id
    /**
     * Set only when tag is 2, used the same way as orderId.
     */
    private Integer agreementId;//协议id

    /**
     * Launches the list in picking mode with request code 10010; the caller receives the checked
     * rows under the extra "list" when confirm is pressed.
     */
    public static void start(Activity context) {
        Intent starter = new Intent(context, AgreementListActivity.class);
        starter.putExtra("isForResult", true);
        context.startActivityForResult(starter, 10010);
    }

    /**
     * Search text taken when the keyboard search action fires; it is sent only when not empty.
     */
    private String keyword;
    /**
     * Option lists behind the three popup grids; each item's id is what gets sent and its isChoose
     * flag is toggled by the grid and cleared by reset.
     */
    private final List<ChoosePopupInfo> signingMethodsChoose = new ArrayList<>();
    private final List<ChoosePopupInfo> typesChoose = new ArrayList<>();
    private final List<ChoosePopupInfo> statusChoose = new ArrayList<>();
    /**
     * Date filters as picked text, empty meaning unset; pair 1 is sent as startTime/endTime and
     * pair 2 as contractStartTime/contractEndTime.
     */
    private String startTime1 = "", endTime1 = "";
    private String startTime2 = "", endTime2 = "";
    /**
     * Number of chosen options across the three lists, shown in the popup and passed to
     * setRightColorText; the dates are not counted.
     */
    private long total = 0L;

    /**
     * Fills the option lists with fixed ids starting at 1, so an id's position in its list is id -
     * 1, which onCreate relies on for the preselected status.
     */
    private void buildData() {
        signingMethodsChoose.add(new ChoosePopupInfo(1, "电子签约"));
        signingMethodsChoose.add(new ChoosePopupInfo(2, "纸质签约"));
        typesChoose.add(new ChoosePopupInfo(1, "服务外包协议"));
        typesChoose.add(new ChoosePopupInfo(2, "月度结算清单"));
        typesChoose.add(new ChoosePopupInfo(3, "服务采购协议"));
        typesChoose.add(new ChoosePopupInfo(4, "服务采购订单"));
        typesChoose.add(new ChoosePopupInfo(5, "其他协议"));
        statusChoose.add(new ChoosePopupInfo(1, "待我签署"));
        statusChoose.add(new ChoosePopupInfo(2, "待他人签署"));
        statusChoose.add(new ChoosePopupInfo(3, "签署完成"));
        statusChoose.add(new ChoosePopupInfo(4, "已拒签"));
        statusChoose.add(new ChoosePopupInfo(5, "已撤销"));
        statusChoose.add(new ChoosePopupInfo(6, "已过期"));
    }

    //初始化view
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Result mode comes from the "isForResult" extra and is false for any other launch.
        isForResult = getIntent().getBooleanExtra("isForResult", false);
        Integer intentTag = (Integer) getIntentFrom("tag");
        tag = intentTag == null ? 0 : intentTag;

        setTitleValue("协议管理");

        aq.id(R.id.la_search).visibility(View.VISIBLE);
        EditText editText = aq.id(R.id.et_search).getEditText();
        editText.setHint("搜索发起方/参与方/协议名称");

        // Pressing the keyboard's search action hides the keyboard, stores the typed text and
        // refreshes the list; returning true consumes the action, any other action is left to
        // default handling.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                delKeyboard(2);
                keyword = aq.id(R.id.et_search).getText().toString();
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });

        if (isForResult) {
            aq.id(R.id.fl_btn_container).visibility(View.VISIBLE);
        } else {
            aq.id(R.id.la_choose_btn).visibility(View.VISIBLE);
        }

        aq.id(R.id.tv_confirm).clicked(this);
        aq.id(R.id.btn_right).clicked(this);

        // The id extras are read only for their matching tag, so an orderId passed with tag 2 is
        // ignored.
        if (tag == 1) {
            orderId = (Integer) getIntentFrom("orderId");
        } else if (tag == 2) {
            agreementId = (Integer) getIntentFrom("agreementId");
        } else {
            aq.id(R.id.btn_left).visibility(View.VISIBLE).clicked(this);
        }

        // Must run before the status preselection below, which indexes into statusChoose.
        buildData();

        // An optional "status" extra preselects one status filter; it must be 1 to 6 so status - 1
        // is a valid index, for example status 3 marks index 2 ("签署完成") and sets the count to 1.
        Integer status = (Integer) getIntentFrom("status");
        if (status != null) {
            statusChoose.get(status - 1).isChoose = true;
            total = 1L;
        }
        setRightColorText(total);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list each time the activity comes to the foreground, including right after
        // onCreate, so the preselected filters apply to the first load.
        ptrlList.autoRefresh();
    }

    @Override
    public void onAction(View view) {
        super.onAction(view);
        // Only the right image in the title bar opens the filter popup.
        if (view.getId() == R.id.content_right_img) {
            buildPopup();
        }
    }

    //弹窗
    private void buildPopup() {
        // A new view and new grids are inflated each time, but they are drawn from the shared
        // option lists and date fields, so earlier choices reappear.
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_choose_agreement, null);
        // The close icon only dismisses; toggled options stay chosen and will be sent on the next
        // fetch.
        view.findViewById(R.id.img_close).setOnClickListener(it -> tipDialog.dismiss());
        tvTotal = view.findViewById(R.id.tv_total);
        tvTotal.setText("" + total);
        GridView gridView1 = view.findViewById(R.id.MyGridView1);
        GridView gridView2 = view.findViewById(R.id.MyGridView2);
        GridView gridView3 = view.findViewById(R.id.MyGridView3);

        buildGrid(gridView1, signingMethodsChoose);
        buildGrid(gridView2, typesChoose);
        buildGrid(gridView3, statusChoose);

        TextView tvStartDate1 = view.findViewById(R.id.tv_start_date1);
        TextView tvEndDate1 = view.findViewById(R.id.tv_end_date1);
        TextView tvStartDate2 = view.findViewById(R.id.tv_start_date2);
        TextView tvEndDate2 = view.findViewById(R.id.tv_end_date2);

        tvStartDate1.setText(startTime1);
        tvEndDate1.setText(endTime1);
        tvStartDate2.setText(startTime2);
        tvEndDate2.setText(endTime2);

        tvStartDate1.setOnClickListener(v -> {
            // DatePickerDialog reports a zero-based month, so one is added; the text is neither
            // zero-padded nor range-checked against the paired date, and the assignment also
            // stores it in startTime1.
            DatePickerDialog.OnDateSetListener dateSetListener = (view1, year, month, day) -> tvStartDate1.setText(startTime1=year + "-" + (month + 1) + "-" + day);
            Calendar calendar = Calendar.getInstance();
            // Each picker opens on today's date rather than on the date already chosen.
            DatePickerDialog dialog = new DatePickerDialog(tipDialog.getContext(), DatePickerDialog.THEME_HOLO_DARK,
                    dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        });
        tvEndDate1.setOnClickListener(v -> {
            DatePickerDialog.OnDateSetListener dateSetListener = (view1, year, month, day) -> tvEndDate1.setText(endTime1=year + "-" + (month + 1) + "-" + day);
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(tipDialog.getContext(), DatePickerDialog.THEME_HOLO_DARK,
                    dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        });
        tvStartDate2.setOnClickListener(v -> {
            DatePickerDialog.OnDateSetListener dateSetListener = (view1, year, month, day) -> tvStartDate2.setText(startTime2=year + "-" + (month + 1) + "-" + day);
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(tipDialog.getContext(), DatePickerDialog.THEME_HOLO_DARK,
                    dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        });
        tvEndDate2.setOnClickListener(v -> {
            DatePickerDialog.OnDateSetListener dateSetListener = (view1, year, month, day) -> tvEndDate2.setText(endTime2=year + "-" + (month + 1) + "-" + day);
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(tipDialog.getContext(), DatePickerDialog.THEME_HOLO_DARK,
                    dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        });

        TextView tvReset = view.findViewById(R.id.filter_reset);
        TextView tvSure = view.findViewById(R.id.filter_sure);

        // Confirm refreshes first and then closes; the request reads the shared fields, not the
        // popup views.
        tvSure.setOnClickListener(v -> {
            ptrlList.autoRefresh();
            tipDialog.dismiss();
        });
        // Reset clears the count, all four dates and every option flag, then rebuilds the three
        // grids so they redraw unselected; it does not fetch, so the list changes only after
        // confirm or the next refresh.
        tvReset.setOnClickListener(v -> {
            total = 0;
            tvTotal.setText("0");
            startTime1 = "";
            endTime1 = "";
            startTime2 = "";
            endTime2 = "";
            tvStartDate1.setText("");
            tvEndDate1.setText(endTime1);
            tvStartDate2.setText(startTime2);
            tvEndDate2.setText(endTime2);
            signingMethodsChoose.stream().peek(it -> it.isChoose = false).collect(Collectors.toList());
            typesChoose.stream().peek(it -> it.isChoose = false).collect(Collectors.toList());
            statusChoose.stream().peek(it -> it.isChoose = false).collect(Collectors.toList());
            buildGrid(gridView1, signingMethodsChoose);
            buildGrid(gridView2, typesChoose);
            buildGrid(gridView3, statusChoose);
        });

        // Shown full width and full height with a transparent window background, so the popup
        // layout supplies its own background.
        tipDialog = DialogUIUtils.showCustomAlert(mContext, view, Gravity.FILL).show();
        WindowManager.LayoutParams dialogParams = tipDialog.getWindow().getAttributes();
        dialogParams.width = DensityUtil.getWindowWidth(this);
        dialogParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        tipDialog.getWindow().setAttributes(dialogParams);
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Any dismissal, whether by close, confirm or outside touch, updates the title bar's count
        // text with the current total.
        tipDialog.setOnDismissListener(dialog -> setRightColorText(total));
    }

    /**
     * Binds one option list to a grid; each cell draws its selected or unselected colours from the
     * item's isChoose flag.
     */
    private void buildGrid(GridView gridView, List<ChoosePopupInfo> chooseList) {
        BaseListAdapter<ChoosePopupInfo> adapter = new BaseListAdapter<ChoosePopupInfo>(mContext, chooseList, R.layout.item_text_agreement) {

            @Override
            public void getView(BaseViewHolder holder, final int i, final List<ChoosePopupInfo> list, ChoosePopupInfo popupInfo) {
                RoundTextView textView = holder.getView(R.id.tv_child);
                holder.setText(R.id.tv_child, popupInfo.name);
                RoundViewDelegate delegate = textView.getDelegate();
                if (popupInfo.isChoose) {
                    textView.setTextColor(ResUtils.getResColor(mContext, R.color.color_main_new));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main_new));
                } else {
                    textView.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }
                //给按钮设置点击事件
                textView.setOnClickListener(v -> {
                    // Toggles the tapped option in place, redraws this grid, then recounts across
                    // all three lists; for example one signing method, two types and no status
                    // gives a total of 3.
                    chooseList.get(i).isChoose = !chooseList.get(i).isChoose;
                    notityAdapter(chooseList);
                    long signCount = signingMethodsChoose.stream().filter(it -> it.isChoose).count();
                    long typeCount = typesChoose.stream().filter(it -> it.isChoose).count();
                    long statusCount = statusChoose.stream().filter(it -> it.isChoose).count();
                    total = signCount + typeCount + statusCount;
                    tvTotal.setText("" + total);
                });
            }
        };
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 with RESULT_OK reloads the list; other results are ignored.
        if (resultCode == RESULT_OK && requestCode == 100) {
            ptrlList.autoRefresh();
        }
    }

    //初始化view
    private void initView() {
        // Load-more starts disabled and is enabled by the callback only once a page comes back
        // full.
        ptrlList.setCanLoadMore(false);
        ptrlList.setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from page 1 so the callback replaces the list instead
                // of appending.
                page = 1;
                getPageData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getPageData();
            }
        });
    }

    /**
     * Builds the request from the current page, the fixed size of 10 and every set filter; unset
     * filters are omitted, not sent empty.
     */
    private void getPageData() {
        Map<String, Object> param = new HashMap<>();
        param.put("pageNum", page);
        param.put("numPerPage", 10);
        if (orderId != null) {
            param.put("orderId", orderId);
        }
        if (agreementId != null) {
            param.put("agreementId", agreementId);
        }

        if (StringUtils.isNotEmpty(keyword)) {
            param.put("keyword", keyword);
        }
        // Only chosen option ids are sent, as a list, for example types [1, 3] when the first and
        // third types are chosen.
        List<Integer> signingMethods = signingMethodsChoose.stream().filter(it -> it.isChoose).map(it -> it.id).collect(Collectors.toList());
        if (!signingMethods.isEmpty()) {
            param.put("signingMethods", signingMethods);
        }
        List<Integer> types = typesChoose.stream().filter(it -> it.isChoose).map(it -> it.id).collect(Collectors.toList());
        if (!types.isEmpty()) {
            param.put("types", types);
        }
        List<Integer> status = statusChoose.stream().filter(it -> it.isChoose).map(it -> it.id).collect(Collectors.toList());
        if (!status.isEmpty()) {
            param.put("status", status);
        }
        if (StringUtils.isNotEmpty(startTime1)) {
            param.put("startTime", startTime1);
        }
        if (StringUtils.isNotEmpty(endTime1)) {
            param.put("endTime", endTime1);
        }
        if (StringUtils.isNotEmpty(startTime2)) {
            param.put("contractStartTime", startTime2);
        }
        if (StringUtils.isNotEmpty(endTime2)) {
            param.put("contractEndTime", endTime2);
        }
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Both indicators are stopped before any result check so neither stays spinning on
                // failure.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (json != null) {
                    BaseJSonResult<List<AgreementListInfo>> objectBaseJSonResult = ECJSon2BeanUtils
                            .toJsonListBaseJSonResult(new TypeToken<Collection<AgreementListInfo>>() {
                            }, StringUtils.toString(json));
                    // An unparseable body fails silently, only rolling the page back so the next
                    // load-more asks for the same page again.
                    if (objectBaseJSonResult == null) {
                        if (page > 1) {
                            page--;
                        }
                        return;
                    }

                    // Rows are used only when the result code matches SUCCESS and the succeed flag
                    // is set; otherwise the server's info text is shown.
                    if (ResultCode.SUCCESS.equals(objectBaseJSonResult.getResult()) && objectBaseJSonResult.getSucceed()) {
                        List<AgreementListInfo> list = objectBaseJSonResult.getData();
                        // Page 1 builds a fresh adapter around the new list, dropping earlier rows
                        // and their checked state; later pages append to the existing adapter.
                        if (page == 1) {
                            msgList = list;
                            rBaseAdapter = new RBaseAdapter<AgreementListInfo>(R.layout.item_agreement, msgList) {
                                @Override
                                protected void convert(com.chad.library.adapter.base.viewholder.BaseViewHolder holder, AgreementListInfo item) {
                                    holder.setText(R.id.tv_title, item.name);
                                    holder.setText(R.id.tv_type, item.typeName);
                                    // Signing method 1 shows the electronic tag and hides the
                                    // paper tag; every other value shows paper.
                                    if (item.signingMethod == 1) {
                                        holder.setGone(R.id.tv_electric, false);
                                        holder.setGone(R.id.tv_paper, true);
                                    } else {
                                        holder.setGone(R.id.tv_electric, true);
                                        holder.setGone(R.id.tv_paper, false);
                                    }
                                    holder.setText(R.id.tv_status, item.statusName);
                                    // Status 0 and 1 are red, 2 the main colour, 3 green, 4 to 6
                                    // grey; any other value leaves the text colour unchanged.
                                    switch (item.status) {
                                        case 0:
                                        case 1:
                                            holder.setTextColorRes(R.id.tv_status, R.color.red);
                                            break;
                                        case 2:
                                            holder.setTextColorRes(R.id.tv_status, R.color.color_main_new);
                                            break;
                                        case 3:
                                            holder.setTextColorRes(R.id.tv_status, R.color.green_new);
                                            break;
                                        case 4:
                                        case 5:
                                        case 6:
                                            holder.setTextColorRes(R.id.tv_status, R.color.text_gray9);
                                            break;
                                    }
                                    holder.setText(R.id.tv_date, item.gmtCreate);
                                    holder.setText(R.id.tv_msg1, item.initiator);
                                    holder.setText(R.id.tv_msg2, item.participant);
                                    holder.setText(R.id.tv_msg3, item.startTime + "至" + item.endTime);
                                    // The checkbox is visible only in picking mode and mirrors the
                                    // row's isChoose flag.
                                    holder.setGone(R.id.cb_choose, !isForResult);
                                    CheckBox checkBox = holder.getView(R.id.cb_choose);
                                    checkBox.setChecked(item.isChoose);
                                }
                            };
                            // In picking mode a tap toggles the row and redraws only that
                            // position; otherwise it opens the detail screen with the row's
                            // contractId.
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                AgreementListInfo info = msgList.get(position);
                                if (isForResult) {
                                    info.setChoose(!info.isChoose);
                                    adapter.notifyItemChanged(position);
                                } else {
                                    IntentManager.getInstance().setIntentTo(mContext, AgreementDetailActivity.class, info.contractId);
                                }
                            });
                            setAdapter(rBaseAdapter, 1);
                        } else {

                            rBaseAdapter.addData(list);
                        }

                        // Fewer than 10 rows, the page size sent above, means the last page, so
                        // load-more is turned off; a full page turns it back on.
                        if (list.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // A rejected request rolls the page back too, so page 1 is never lowered
                        // below 1.
                        if (page > 1) {
                            page--;
                        }
                        showMsg(objectBaseJSonResult.getInfo());
                    }
                } else {
                    if (page > 1) {
                        page--;
                    }
                    // A null JSON body is treated as a network failure and shows the generic HTTP
                    // message.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.contract_list, param, cb);
    }


    @Override
    public void onClick(View view) {
        // The left button, visible only when tag is neither 1 nor 2, opens the choose screen with
        // tag 0.
        if (view.getId() == R.id.btn_left) {
            Bundle bundle = new Bundle();
            bundle.putInt("tag", 0);
            IntentManager.getInstance().setIntentTo(mContext, AgreementListChooseActivity.class, bundle);
        } else if (view.getId() == R.id.btn_right) {//新增
            // Adding passes on the current tag, plus orderId and the "info" order object when tag
            // is 1, or agreementId when tag is 2.
            Bundle bundle = new Bundle();
            bundle.putInt("tag", tag);
            if (tag == 1) {
                OrderInfo orderInfo = (OrderInfo) getIntentFrom("info");
                bundle.putInt("orderId", orderId);
                bundle.putSerializable("info", orderInfo);
            } else if (tag == 2) {
                bundle.putInt("agreementId", agreementId);
            }
            IntentManager.getInstance().setIntentTo(mContext, AgreementAddActivity.class, bundle);
        } else if (view.getId() == R.id.tv_confirm) {
            // Confirm does nothing until a page has loaded; afterwards it returns every checked
            // row, possibly none, and closes.
            if (msgList == null) {
                return;
            }
            ArrayList<AgreementListInfo> list = new ArrayList<>();
            for (AgreementListInfo info : msgList) {
                if (info.isChoose) {
                    list.add(info);
                }
            }
            Intent intent = new Intent();
            intent.putExtra("list", list);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
