/*
 * Shows a paged, pull-to-refresh list of agreements loaded from a server, optionally scoped by the
 * launching intent to one order or one agreement, and lets the user narrow it with a keyword
 * search and a full-screen filter popup. buildData fills three option lists once. The popup's
 * grids toggle flags on those same list objects, and its date pickers write four time strings;
 * getPageData reads all of this shared state when a refresh runs. Refreshes come from onResume,
 * the search key, the popup's confirm button and a result with request code 100, and each one
 * restarts at page 1, while load-more moves to the next page. The two header buttons open other
 * agreement screens and pass along the current scope.
 */
package com.ralvador.app.pairing.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BasePullActivity;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.AgreementListInfo;
import com.ralvador.app.pairing.bean.ChoosePopupInfo;
import com.ralvador.app.pairing.bean.OrderInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.ResUtils;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.pulltorefresh.OnPullRefreshListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class AgreementListActivity extends BasePullActivity implements View.OnClickListener {

    /**
     * Rows of the latest first page; the item click listener indexes into this list to get the
     * tapped row's contractId.
     */
    private List<AgreementListInfo> msgList;

    private RBaseAdapter<AgreementListInfo> rBaseAdapter;

    /**
     * One-based page number sent as pageNum. onRefresh resets it to 1, onLoadMore increments it,
     * and a failed response steps it back.
     */
    private int page = 1;

    /**
     * Scope ids read from the intent according to tag; getPageData sends only the ones that are
     * non-null.
     */
    private Integer orderId;
    private Integer agreementId;
    /**
     * A value of 1 scopes the list to an order and 2 to an agreement; any other value shows the
     * left header button instead.
     */
    private Integer tag;
    /**
     * Set only when the search key is pressed, and kept for every later refresh until the next
     * search; an empty box searched again leaves it empty, so no keyword is sent.
     */
    private String keyword;

    private Dialog tipDialog;

    /**
     * Filled once by buildData and kept for the activity's lifetime, so chip selections survive
     * closing and reopening the popup. Ids run 1..n in list order, so an option's index is its id
     * minus 1.
     */
    private final List<ChoosePopupInfo> signingMethodsChoose = new ArrayList<>();
    private final List<ChoosePopupInfo> typesChoose = new ArrayList<>();
    private final List<ChoosePopupInfo> statusChoose = new ArrayList<>();

    /**
     * Dates picked in the popup as year-month-day with unpadded parts. The first pair is sent as
     * startTime/endTime and the second as contractStartTime/contractEndTime; an empty string means
     * the value is not sent.
     */
    private String startTime1 = "";
    private String endTime1 = "";
    private String startTime2 = "";
    private String endTime2 = "";

    /**
     * Number of selected chips across all three lists, with dates not counted; it is passed to
     * setRightColorText when the popup closes.
     */
    private long total = 0;
    private TextView tvTotal;

    /**
     * The ids set here are the values getPageData sends for selected chips. Called only from
     * onCreate, because a second call would append duplicate options.
     */
    private void buildData() {
        Integer id1 = 1;
        signingMethodsChoose.add(new ChoosePopupInfo(id1, "电子签约"));
        Integer id2 = 2;
        signingMethodsChoose.add(new ChoosePopupInfo(id2, "纸质签约"));

        typesChoose.add(new ChoosePopupInfo(id1, "服务外包协议"));
        typesChoose.add(new ChoosePopupInfo(id2, "月度结算清单"));
        Integer id3 = 3;
        typesChoose.add(new ChoosePopupInfo(id3, "服务采购协议"));
        Integer id4 = 4;
        typesChoose.add(new ChoosePopupInfo(id4, "服务采购订单"));
        Integer id5 = 5;
        typesChoose.add(new ChoosePopupInfo(id5, "其他协议"));

        statusChoose.add(new ChoosePopupInfo(id1, "待我签署"));
        statusChoose.add(new ChoosePopupInfo(id2, "待他人签署"));
        statusChoose.add(new ChoosePopupInfo(id3, "签署完成"));
        statusChoose.add(new ChoosePopupInfo(id4, "已拒签"));
        statusChoose.add(new ChoosePopupInfo(id5, "已撤销"));
        Integer id6 = 6;
        statusChoose.add(new ChoosePopupInfo(id6, "已过期"));


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the refresh listener only; the first request comes from onResume, not from
        // here.
        initView();

        tag = (Integer) getIntentFrom("tag");

        setTitleValue("协议管理");
        aq.id(R.id.la_search).visibility(View.VISIBLE);
        EditText editText = aq.id(R.id.et_search).getEditText();
        editText.setHint("搜索发起方/参与方/协议名称");
        editText.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        delKeyboard(2);
                        keyword = aq.id(R.id.et_search).getText().toString();
                        ptrlList.autoRefresh();
                        return true;
                    }
                    return false;
                }
        );

        aq.id(R.id.la_choose_btn).visibility(View.VISIBLE);
        aq.id(R.id.btn_right).clicked(this);

        // Only one scope id is read, chosen by tag, so the other scope id stays null and is left
        // out of requests.
        if (tag == 1) {
            orderId = (Integer) getIntentFrom("orderId");
        } else if (tag == 2) {
            agreementId = (Integer) getIntentFrom("agreementId");
        } else {
            aq.id(R.id.btn_left).visibility(View.VISIBLE).clicked(this);
        }

        buildData();

        // An incoming status preselects its chip: status 3 marks index 2 (id 3), and total becomes
        // 1 so the header shows one active filter. This must run after buildData, because the list
        // is empty before that.
        Integer status = (Integer) getIntentFrom("status");
        if (status != null) {
            statusChoose.get(status - 1).isChoose = true;
            total = 1;
        }
        setRightColorText(total);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 every time the screen becomes visible, including the first time, so
        // changes made on screens opened from here appear on return.
        ptrlList.autoRefresh();
    }

    @Override
    public void onAction(View v) {
        super.onAction(v);
        // The right image opens the filter popup, which is rebuilt from the shared fields each
        // time it opens.
        if (v.getId() == R.id.content_right_img) {
            buildPopup();

        }
    }

    private void buildPopup() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_choose_agreement, null);
        view.findViewById(R.id.img_close).setOnClickListener(v1 -> tipDialog.dismiss());

        // Kept in a field because the chip click handlers in buildGrid write the running count
        // into it.
        tvTotal = view.findViewById(R.id.tv_total);
        tvTotal.setText(total + "");

        GridView gridView1 = view.findViewById(R.id.MyGridView1);
        GridView gridView2 = view.findViewById(R.id.MyGridView2);
        GridView gridView3 = view.findViewById(R.id.MyGridView3);

        // 为GridView设置适配器
        buildGrid(gridView1, signingMethodsChoose);
        buildGrid(gridView2, typesChoose);
        buildGrid(gridView3, statusChoose);

        TextView tvStartDate1 = view.findViewById(R.id.tv_start_date1);
        TextView tvEndDate1 = view.findViewById(R.id.tv_end_date1);
        TextView tvStartDate2 = view.findViewById(R.id.tv_start_date2);
        TextView tvEndDate2 = view.findViewById(R.id.tv_end_date2);

        // Restores dates chosen in an earlier opening of the popup.
        tvStartDate1.setText(startTime1);
        tvEndDate1.setText(endTime1);
        tvStartDate2.setText(startTime2);
        tvEndDate2.setText(endTime2);

        // Each date field opens a picker preset to today, not to the stored value. The listener
        // adds 1 because the picker's month is zero-based, so month index 2 and day 5 become
        // "Y-3-5"; the assignment inside setText stores the value and shows it in one step.
        tvStartDate1.setOnClickListener(view1 -> {
            DatePickerDialog.OnDateSetListener DateListener = (view11, year, month, dayOfMonth) -> tvStartDate1.setText(startTime1 = year + "-" + (month + 1) + "-" + dayOfMonth);

            Calendar calendar = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(tipDialog.getContext(), DatePickerDialog.THEME_HOLO_DARK, DateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        });

        tvEndDate1.setOnClickListener(view12 -> {
            DatePickerDialog.OnDateSetListener DateListener = (view121, year, month, dayOfMonth) -> tvEndDate1.setText(endTime1 = year + "-" + (month + 1) + "-" + dayOfMonth);

            Calendar calendar = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(tipDialog.getContext(), DatePickerDialog.THEME_HOLO_DARK, DateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        });

        tvStartDate2.setOnClickListener(view13 -> {
            DatePickerDialog.OnDateSetListener DateListener = (view131, year, month, dayOfMonth) -> tvStartDate2.setText(startTime2 = year + "-" + (month + 1) + "-" + dayOfMonth);

            Calendar calendar = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(tipDialog.getContext(), DatePickerDialog.THEME_HOLO_DARK, DateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        });

        tvEndDate2.setOnClickListener(view14 -> {
            DatePickerDialog.OnDateSetListener DateListener = (view141, year, month, dayOfMonth) -> tvEndDate2.setText(endTime2 = year + "-" + (month + 1) + "-" + dayOfMonth);

            Calendar calendar = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(tipDialog.getContext(), DatePickerDialog.THEME_HOLO_DARK, DateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        });


        TextView tvReset = view.findViewById(R.id.filter_reset);
        TextView tvSure = view.findViewById(R.id.filter_sure);

        // Confirm starts a refresh, which goes through onRefresh to page 1 with the current chips
        // and dates; the dismiss listener then updates the header count.
        tvSure.setOnClickListener(v -> {
            ptrlList.autoRefresh();
            tipDialog.dismiss();
        });
        // Reset clears dates and chips but does not reload; the list changes only when confirm or
        // another refresh runs.
        tvReset.setOnClickListener(view15 -> {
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

            // The collected lists are discarded; collect is only the terminal step that makes peek
            // visit every element and clear its flag.
            signingMethodsChoose.stream().peek(info -> info.isChoose = false).collect(Collectors.toList());
            typesChoose.stream().peek(info -> info.isChoose = false).collect(Collectors.toList());
            statusChoose.stream().peek(info -> info.isChoose = false).collect(Collectors.toList());

            // Fresh adapters redraw the grids from the cleared flags.
            buildGrid(gridView1, signingMethodsChoose);
            buildGrid(gridView2, typesChoose);
            buildGrid(gridView3, statusChoose);

        });

        tipDialog = DialogUIUtils.showCustomAlert(mContext, view, Gravity.FILL).show();

        // Stretches the dialog to the window width and full height with a transparent background,
        // so only the inflated layout's own drawing shows.
        WindowManager.LayoutParams params = tipDialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        tipDialog.getWindow().setAttributes(params);
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // However the popup closes (close icon, confirm or back), the current total reaches
        // setRightColorText, even when the selection was not confirmed.
        tipDialog.setOnDismissListener(dialog -> setRightColorText(total));


    }

    /**
     * Binds each option as a chip whose colors follow isChoose. The handler toggles entries of the
     * list passed in, which is the same list getPageData later reads for its filters.
     */
    private void buildGrid(final GridView gridView, final List<ChoosePopupInfo> list) {
        gridView.setAdapter(new BaseListAdapter<ChoosePopupInfo>(mContext, list, R.layout.item_text_agreement) {
            @Override
            public void getView(BaseViewHolder viewHolder, int position, List<ChoosePopupInfo> items, final ChoosePopupInfo info) {
                RoundTextView tvChild = (RoundTextView) viewHolder.getView(R.id.tv_child);
                viewHolder.setText(R.id.tv_child, info.name);
                RoundViewDelegate delegate = tvChild.getDelegate();
                if (info.isChoose) {
                    tvChild.setTextColor(ResUtils.getResColor(mContext, R.color.color_main_new));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.white));

                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.color_main_new));
                } else {
                    tvChild.setTextColor(ResUtils.getResColor(mContext, R.color.text_black));
                    delegate.setBackgroundColor(ResUtils.getResColor(mContext, R.color.title_bg));
                    delegate.setStrokeColor(ResUtils.getResColor(mContext, R.color.title_bg));
                }
                tvChild.setOnClickListener(v -> {
                    // Picks the entry by the row's position, so a tap flips the flag of the option
                    // that row displays.
                    list.get(position).isChoose = !list.get(position).isChoose;
                    notityAdapter(list);

                    // Recounts all three lists, not only this grid, so total stays correct
                    // whichever grid was tapped; for example, one signing method and two statuses
                    // give 3.
                    long signCount = signingMethodsChoose.stream().filter(info1 -> info1.isChoose).count();
                    long typeCount = typesChoose.stream().filter(info1 -> info1.isChoose).count();
                    long statusCount = statusChoose.stream().filter(info1 -> info1.isChoose).count();

                    total = signCount + typeCount + statusCount;

                    tvTotal.setText("" + total);
                });
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for request code 100 with RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 100) {
            ptrlList.autoRefresh();
        }
    }


    private void initView() {

        // Load-more stays off until a full page of 10 rows arrives.
        ptrlList.setCanLoadMore(false);
        ptrlList.setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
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
     * Builds the request from scope, keyword, chips and dates, adding each entry only when it has
     * a value, so with no filters only pageNum and numPerPage are sent. Chip filters are sent as
     * lists of the selected ids.
     */
    private void getPageData() {//查询我的协议
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        params.put("numPerPage", 10);
        if (orderId != null) {
            params.put("orderId", orderId);
        }
        if (agreementId != null) {
            params.put("agreementId", agreementId);
        }
        if (StringUtils.isNotEmpty(keyword)) {
            params.put("keyword", keyword);
        }

        // For example, choosing the second and fifth type chips sends types as [2, 5].
        List<Integer> signingMethods = signingMethodsChoose.stream().filter(info -> info.isChoose).map(info -> info.id).collect(Collectors.toList());
        if (!signingMethods.isEmpty()) params.put("signingMethods", signingMethods);

        List<Integer> types = typesChoose.stream().filter(info -> info.isChoose).map(info -> info.id).collect(Collectors.toList());
        if (!types.isEmpty()) params.put("types", types);

        List<Integer> status = statusChoose.stream().filter(info -> info.isChoose).map(info -> info.id).collect(Collectors.toList());
        if (!status.isEmpty()) {
            params.put("status", status);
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

        AjaxCallback<org.json.JSONObject> callback = new AjaxCallback<org.json.JSONObject>() {
            @Override
            public void callback(String url, org.json.JSONObject jsonObject, AjaxStatus status) {
                // Both spinners are stopped before any outcome is checked, so they end on success
                // and on failure alike.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();

                // A null body is treated as a network failure. The page number is stepped back so
                // the next load-more asks for the same page again; a failed page 3 leaves page at
                // 2.
                if (jsonObject == null) {
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                    return;
                }
                BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<AgreementListInfo>>() {
                        },
                        StringUtils.toString(jsonObject));
                // A response that cannot be parsed ends here without a message.
                if (jsonResult == null) {
                    return;
                }
                // Success requires both the result code to match and the succeed flag to be set.
                if (ResultCode.SUCCESS.equals(jsonResult.getResult()) && jsonResult.getSucceed()) {
                    List<AgreementListInfo> data = (List<AgreementListInfo>) jsonResult.getData();
                    // The first page builds a new adapter over the returned rows, replacing all
                    // old rows; later pages are appended to the existing adapter.
                    if (page == 1) {
                        msgList = data;
                        rBaseAdapter = new RBaseAdapter<AgreementListInfo>(R.layout.item_agreement, msgList) {
                            @Override
                            protected void convert(com.chad.library.adapter.base.viewholder.BaseViewHolder helper, final AgreementListInfo item) {

                                helper.setText(R.id.tv_title, item.name);
                                helper.setText(R.id.tv_type, item.typeName);
                                // A signingMethod of 1 shows the tv_electric badge, and any other
                                // value shows tv_paper.
                                if (item.signingMethod == 1) {
                                    helper.setGone(R.id.tv_electric, false);
                                    helper.setGone(R.id.tv_paper, true);
                                } else {
                                    helper.setGone(R.id.tv_electric, true);
                                    helper.setGone(R.id.tv_paper, false);
                                }
                                helper.setText(R.id.tv_status, item.statusName);
                                // Sets the status color for values 0 through 6: 0 and 1 red, 2 the
                                // main color, 3 green, and 4 to 6 gray.
                                switch (item.status) {
                                    case 0:
                                    case 1:
                                        helper.setTextColorRes(R.id.tv_status, R.color.red);
                                        break;
                                    case 2:
                                        helper.setTextColorRes(R.id.tv_status, R.color.color_main_new);
                                        break;
                                    case 3:
                                        helper.setTextColorRes(R.id.tv_status, R.color.green_new);
                                        break;
                                    case 4:
                                    case 5:
                                    case 6:
                                        helper.setTextColorRes(R.id.tv_status, R.color.text_gray9);
                                        break;
                                }
                                helper.setText(R.id.tv_date, item.gmtCreate);
                                helper.setText(R.id.tv_msg1, item.initiator);
                                helper.setText(R.id.tv_msg2, item.participant);
                                helper.setText(R.id.tv_msg3, item.startTime + "至" + item.endTime);
                            }
                        };

                        // Opens the detail screen with the contractId of the tapped row, looked up
                        // in msgList by position.
                        rBaseAdapter.setOnItemClickListener((adapter, view, position) -> IntentManager.getInstance().setIntentTo(mContext, AgreementDetailActivity.class, msgList.get(position).contractId));
                        setAdapter(rBaseAdapter, 1);
                    } else {
                        rBaseAdapter.addData(data);
                    }
                    // A page shorter than 10 rows is treated as the last one, so load-more is
                    // turned off. With 23 matching rows, pages return 10, 10 and 3 rows, and the
                    // third page disables it.
                    if (data.size() < 10) {
                        ptrlList.setCanLoadMore(false);
                        getFoot(false);
                    } else {
                        ptrlList.setCanLoadMore(true);
                        getFoot(true);
                    }
                } else {
                    // A failure reported by the server rolls the page back the same way as a
                    // network failure and shows the server's info text.
                    if (page > 1) page--;
                    showMsg(jsonResult.getInfo());

                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/contract/list", params, callback);
    }


    @Override
    public void onClick(View v) {
        // The left button is visible only when tag is neither 1 nor 2, and it opens the chooser
        // screen with tag 0.
        if (v.getId() == R.id.btn_left) {
            Bundle bundle = new Bundle();
            bundle.putInt("tag", 0);
            IntentManager.getInstance().setIntentTo(mContext, AgreementListChooseActivity.class, bundle);
        } else if (v.getId() == R.id.btn_right) {
            // Forwards the current scope to the add screen: the order id and the launching
            // intent's info for tag 1, or the agreement id for tag 2.
            Bundle bundle = new Bundle();
            bundle.putInt("tag", tag);
            if (tag == 1) {
                OrderInfo info = (OrderInfo) getIntentFrom("info");
                bundle.putInt("orderId", orderId);
                bundle.putSerializable("info", info);
            } else if (tag == 2) {
                bundle.putInt("agreementId", agreementId);
            }
            IntentManager.getInstance().setIntentTo(mContext, AgreementAddActivity.class, bundle);
        }

    }
}
