/*
 * Lists service orders page by page, lets the user pick a sub-account from a bottom popup, and
 * then sends the chosen orders to be reassigned to that sub-account. A keyword, an invoice date
 * range, an account and a nickname are kept in fields, and both the list query and the
 * reassignment request read them. Pull-to-refresh resets the main list to page 1 and load-more
 * moves to the next page. Select-all state is kept apart from each row's isChoose flag, and
 * adminChange weighs the two to decide what to send. The confirm button checks that a sub-account
 * and at least one order are chosen, then shows a confirmation dialog before the request goes out.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BasePullWhiteActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.OrderInfo;
import com.ralvador.app.pairing.old.bean.SubInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;
import com.ralvador.app.pairing.old.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

//订单管理变更
public class OrderAdminChangeActivity extends BasePullWhiteActivity {
    /**
     * Filter values shared by getPageData and adminChange; an empty or null value leaves its key
     * out of both requests.
     */
    private String searchKey;
    private String invoiceStartTime;
    private String invoiceEndTime;
    private String account;
    private String nickname;

    /**
     * 1-based page of the main order list; load-more raises it and failed loads step it back.
     */
    private int page = 1;
    private RBaseAdapter<OrderInfo> rBaseAdapter;
    private List<OrderInfo> dataList;
    /**
     * Select-all state from cbAll; rows loaded later start with this value as their isChoose.
     */
    private boolean allChecked = false;

    private Dialog chooseDialog;
    private PopupWindow popup;
    private PullToRefreshLayout ptrlListChoose;
    private RecyclerView recyclerViewChoose;
    /**
     * 1-based page of the sub-account list in the popup; reset to 1 whenever the popup closes.
     */
    private int pageChoose = 1;
    private List<SubInfo> chooseList;
    private RBaseAdapter<SubInfo> rBaseAdapterChoose;
    /**
     * Sub-account picked in the popup; stays null until a row's button is tapped, and the confirm
     * button refuses to go on while it is null.
     */
    private SubInfo subInfo;
    private CheckBox cbAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.white, 2);

        setTitleValue("订单管理变更");
        aq.id(R.id.la_search_zr).visibility(View.VISIBLE);
        EditText editText = aq.id(R.id.et_search_zr).getEditText();
        editText.setHint("搜索服务方名称");
        // On the keyboard's search action the typed text becomes the keyword and the list reloads
        // from page 1 through the refresh listener.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                delKeyboard(2);
                searchKey = aq.id(R.id.et_search_zr).getText().toString();
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });
        aq.id(R.id.la_zr_choose).clicked(v -> buildDialog());

        cbAll = findViewById(R.id.id_all_checkbox);
        // Toggling select-all rewrites isChoose on every row already loaded and redraws them;
        // unchecking single rows later does not clear allChecked.
        cbAll.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            allChecked = isChecked;
            if (dataList != null) {
                dataList.forEach(orderInfo -> orderInfo.isChoose = allChecked);
                rBaseAdapter.notifyDataSetChanged();
            }
        });

        aq.id(R.id.la_choose_require).visibility(View.VISIBLE);
        // Tapping the sub-account label opens the bottom popup, which loads its list as it opens.
        aq.id(R.id.tv_total_name).clicked(v -> buildPopup());
        aq.id(R.id.btn_require_yes).clicked(v -> {
            if (subInfo == null) {
                showMsg("请先选择子账户");
                return;
            }
            // At least one order must be chosen, either through select-all or through a single
            // checked row, before the confirmation dialog appears.
            if (allChecked || (dataList != null && dataList.stream().anyMatch(orderInfo -> orderInfo.isChoose))) {
                showTip();
            } else {
                showMsg("请选择服务订单");
            }
        });

        // Wires the refresh listener before the autoRefresh call below, so the first load goes
        // through it.
        initView();

        ptrlList.autoRefresh();
    }

    /**
     * Shows a centred confirmation naming the chosen sub-account; only the confirm button starts
     * adminChange, and it closes the dialog first. subInfo must already be set, which the confirm
     * button's guard ensures.
     */
    public void showTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Dialog width is 70% of the window, with integer math done multiply-first: a 1080 px
        // window gives 1080 * 7 / 10 = 756 px.
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView tvSure = view.findViewById(R.id.btn_commit);
        TextView tvCancel = view.findViewById(R.id.btn_cancel);
        tvMsg.setText(String.format("确认设置 %s 为订单管理子账号", subInfo.nickName));
        tvSure.setOnClickListener(v -> {
            dialog.dismiss();
            adminChange();
        });
        tvCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Sends the chosen orders and the chosen sub-account's user id to the admin-change endpoint
     * and reloads the list on success. When select-all is off, dataList is non-null here because
     * the confirm button only lets the call through after finding a checked row in it.
     */
    private void adminChange() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("userId", subInfo.subUserId);
        List<Integer> orderIds;
        // With select-all on, the request sends only the 0 marker, and the filter values below
        // still go along. If single rows were unchecked afterwards, only the chosen rows are
        // sent instead.
        if (allChecked && (dataList == null || dataList.stream().allMatch(orderInfo -> orderInfo.isChoose))) {
            // 0 stands for all orders matching the current filter
            orderIds = new ArrayList<>();
            orderIds.add(0);
        } else {
            // Collects the order ids of every checked row in list order; for rows 3 and 7 checked
            // out of ten, the list holds just those two ids.
            orderIds = dataList.stream().filter(orderInfo -> orderInfo.isChoose).map(OrderInfo::getOrderId).collect(Collectors.toList());
        }
        params.put("orderIds", orderIds);
        // Filter keys and date formatting match getPageData, so the server sees the same filter
        // the list was loaded with.
        if (StringUtils.isNotEmpty(searchKey))
            params.put("keyword", searchKey);
        if (StringUtils.isNotEmpty(invoiceStartTime))
            params.put("invoiceStartTime", StringUtils.formatDate(invoiceStartTime));
        if (StringUtils.isNotEmpty(invoiceEndTime))
            params.put("invoiceEndTime", StringUtils.formatDate(invoiceEndTime));
        if (StringUtils.isNotEmpty(account))
            params.put("account", account);
        if (StringUtils.isNotEmpty(nickname))
            params.put("nickname", nickname);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // The progress dialog is closed first so it goes away on every outcome, including
                // an unparsable reply, which returns with no message.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (baseJSonResult == null)
                        return;
                    // Success needs both the SUCCESS result code and the succeed flag; any other
                    // reply shows the server's info text.
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        showMsg("操作成功");
                        // Reloads from page 1 so the list shows the orders after reassignment.
                        ptrlList.autoRefresh();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.order_admin_change, params, callback);
    }

    /**
     * Builds the filter sheet anew on each opening and fills it from the current filter fields.
     * Picked dates are written to the fields at once, while name and account are only read from
     * their inputs on Confirm, so closing the sheet another way keeps new dates and drops typed
     * text.
     */
    private void buildDialog() {
        View addView = LayoutInflater.from(mContext).inflate(R.layout.popup_choose_date1, null);
        // Tapping the area outside the sheet content closes it without reloading.
        addView.findViewById(R.id.popup_goods_noview).setOnClickListener(v -> chooseDialog.dismiss());
        TextView tvStartDate = addView.findViewById(R.id.tv_start_date);
        TextView tvEndDate = addView.findViewById(R.id.tv_end_date);
        EditText etName = addView.findViewById(R.id.et_search_name);
        EditText etAccount = addView.findViewById(R.id.et_search_account);
        tvStartDate.setText(invoiceStartTime);
        tvEndDate.setText(invoiceEndTime);
        if (StringUtils.isNotEmpty(nickname))
            etName.setText(nickname);
        if (StringUtils.isNotEmpty(account))
            etAccount.setText(account);
        tvStartDate.setOnClickListener(v -> {
            DatePickerDialog.OnDateSetListener listener = (view, year, month, dayOfMonth) -> {
                // The picker's month is 0-based, so it is shifted by one and nothing is
                // zero-padded: day 5 of month index 2 ends in "-3-5". StringUtils.formatDate
                // converts this text before it is sent.
                invoiceStartTime = year + "-" + (month + 1) + "-" + dayOfMonth;
                tvStartDate.setText(invoiceStartTime);
            };
            Calendar calendar = Calendar.getInstance();
            // The picker always opens on today's date, not on the stored start date.
            DatePickerDialog datePickerDialog = new DatePickerDialog(chooseDialog.getContext(),
                    DatePickerDialog.THEME_HOLO_DARK, listener, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            datePickerDialog.show();
        });
        tvEndDate.setOnClickListener(v -> {
            DatePickerDialog.OnDateSetListener listener = (view, year, month, dayOfMonth) -> {
                invoiceEndTime = year + "-" + (month + 1) + "-" + dayOfMonth;
                tvEndDate.setText(invoiceEndTime);
            };
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(chooseDialog.getContext(),
                    DatePickerDialog.THEME_HOLO_DARK, listener, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            datePickerDialog.show();
        });
        TextView tvReset = addView.findViewById(R.id.filter_reset);
        TextView tvConfirm = addView.findViewById(R.id.filter_sure);
        // Confirm stores the typed name and account, reloads from page 1 with all filters, then
        // closes the sheet.
        tvConfirm.setOnClickListener(v -> {
            account = etAccount.getText().toString();
            nickname = etName.getText().toString();
            ptrlList.autoRefresh();
            chooseDialog.dismiss();
        });
        // Reset clears the fields and inputs but does not reload; the list keeps its old filter
        // until Confirm.
        tvReset.setOnClickListener(v -> {
            invoiceStartTime = null;
            invoiceEndTime = null;
            account = null;
            nickname = null;
            tvStartDate.setText("");
            tvEndDate.setText("");
            etName.setText("");
            etAccount.setText("");
        });
        // The sheet spans the full window width on a transparent background.
        chooseDialog = DialogUIUtils.showCustomAlert(mContext, addView, Gravity.FILL).show();
        WindowManager.LayoutParams params = chooseDialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        chooseDialog.getWindow().setAttributes(params);
        chooseDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void initView() {
        // Refresh restarts at page 1, which replaces the list; load-more asks for the next page,
        // which is appended.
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
     * Requests one page of 10 orders with the current filters; orderSource and orderStatus are
     * always sent as 0.
     */
    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        params.put("numPerPage", 10);
        params.put("orderSource", 0);
        params.put("orderStatus", 0);
        if (StringUtils.isNotEmpty(searchKey))
            params.put("keyword", searchKey);
        if (StringUtils.isNotEmpty(invoiceStartTime))
            params.put("invoiceStartTime", StringUtils.formatDate(invoiceStartTime));
        if (StringUtils.isNotEmpty(invoiceEndTime))
            params.put("invoiceEndTime", StringUtils.formatDate(invoiceEndTime));
        if (StringUtils.isNotEmpty(account))
            params.put("account", account);
        if (StringUtils.isNotEmpty(nickname))
            params.put("nickname", nickname);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Both indicators are finished because the reply may answer either a refresh or a
                // load-more.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<OrderInfo>>() {
                    }, StringUtils.toString(object));
                    // On an unparsable reply the page is stepped back so the next load-more asks
                    // for the same page again: if page 3 fails, page becomes 2 and the next
                    // load-more asks for 3. Page 1 never drops below 1.
                    if (baseJSonResult == null) {
                        if (page > 1)
                            page--;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        // The count label is set to the reply's total-page value as text.
                        aq.id(R.id.tv_list_count).text(baseJSonResult.getTotalPage() + "");
                        List<OrderInfo> list = (List<OrderInfo>) baseJSonResult.getData();
                        // New rows take the current select-all state so a page loaded after
                        // ticking select-all shows as checked.
                        list.forEach(orderInfo -> orderInfo.isChoose = allChecked);
                        // A full page of 10 keeps load-more on; 7 rows mean the last page was
                        // reached and load-more is switched off.
                        boolean canLoadMore = list.size() >= 10;
                        // Page 1 replaces dataList and builds a new adapter; later pages are
                        // appended to the existing adapter.
                        if (page == 1) {
                            dataList = list;
                            rBaseAdapter = new RBaseAdapter<OrderInfo>(R.layout.item_order_admin, dataList) {
                                @Override
                                protected void convert(BaseViewHolder helper, OrderInfo item) {
                                    helper.setText(R.id.tv_agreement_no, item.orderNo);
                                    helper.setText(R.id.tv_product, item.productName);
                                    helper.setText(R.id.tv_name, item.serviceShopName);
                                    helper.setText(R.id.tv_name_show, "服务方");
                                    helper.setText(R.id.tv_date, StringUtils.formatDate2(item.createTime));
                                    helper.setText(R.id.tv_money, Html.fromHtml(StringUtils.convertDecimalStrings(item.orderAmount)));
                                    // Maps each order status code to its label and text colour.
                                    switch (item.orderStatus) {
                                        case 10:
                                            helper.setText(R.id.tv_status, "草稿");
                                            helper.setTextColorRes(R.id.tv_status, R.color.text_gray9);
                                            break;
                                        case 2:
                                            helper.setText(R.id.tv_status, "待接单");
                                            helper.setTextColorRes(R.id.tv_status, R.color.red);
                                            break;
                                        case 1:
                                            helper.setText(R.id.tv_status, "待确认");
                                            helper.setTextColorRes(R.id.tv_status, R.color.red);
                                            break;
                                        case 5:
                                            helper.setText(R.id.tv_status, "未确认通过");
                                            helper.setTextColorRes(R.id.tv_status, R.color.red);
                                            break;
                                        case 3:
                                            helper.setText(R.id.tv_status, "已拒单");
                                            helper.setTextColorRes(R.id.tv_status, R.color.text_gray9);
                                            break;
                                        case 4:
                                            helper.setText(R.id.tv_status, "进行中");
                                            helper.setTextColorRes(R.id.tv_status, R.color.yellow);
                                            break;
                                        case 9:
                                            helper.setText(R.id.tv_status, "已取消");
                                            helper.setTextColorRes(R.id.tv_status, R.color.text_gray9);
                                            break;
                                        case 6:
                                            helper.setText(R.id.tv_status, "待验收");
                                            helper.setTextColorRes(R.id.tv_status, R.color.color_main_new);
                                            break;
                                        case 8:
                                            helper.setText(R.id.tv_status, "服务完成");
                                            helper.setTextColorRes(R.id.tv_status, R.color.green_new);
                                            break;
                                        case 7:
                                            helper.setText(R.id.tv_status, "验收未通过");
                                            helper.setTextColorRes(R.id.tv_status, R.color.red);
                                            break;
                                    }

                                    // role 2 shows the requirement side's account, others the service side's
                                    if (MyApplication.getInstance().getUserInfo().platformRole == 2) {
                                        if (StringUtils.isNotEmpty(item.requirementAccount) || StringUtils.isNotEmpty(item.requirementNickname)) {
                                            helper.setGone(R.id.tv_account, false);
                                            // Account and nickname are joined by a full-width
                                            // space, and either part is left out when empty; when
                                            // both are empty the line is hidden.
                                            helper.setText(R.id.tv_account, (StringUtils.isNotEmpty(item.requirementAccount) ? (item.requirementAccount + "　") : "")
                                                    + ((StringUtils.isNotEmpty(item.requirementNickname) ? item.requirementNickname : "")));
                                        } else
                                            helper.setGone(R.id.tv_account, true);

                                    } else {
                                        if (StringUtils.isNotEmpty(item.serviceAccount) || StringUtils.isNotEmpty(item.serviceNickname)) {
                                            helper.setGone(R.id.tv_account, false);
                                            helper.setText(R.id.tv_account, (StringUtils.isNotEmpty(item.serviceAccount) ? (item.serviceAccount + "　") : "")
                                                    + ((StringUtils.isNotEmpty(item.serviceNickname) ? item.serviceNickname : "")));
                                        } else
                                            helper.setGone(R.id.tv_account, true);
                                    }

                                    CheckBox cbCheckBox = helper.getView(R.id.id_checkbox);
                                    // The old listener is cleared before setChecked so a recycled
                                    // view does not write this row's state into the row it showed
                                    // before.
                                    cbCheckBox.setOnCheckedChangeListener(null);
                                    cbCheckBox.setChecked(item.isChoose);
                                    // Ticking a row only changes that row's flag; allChecked and
                                    // cbAll stay as they were.
                                    cbCheckBox.setOnCheckedChangeListener((compoundButton, isChoose) -> {
                                        item.isChoose = isChoose;
                                    });
                                }
                            };
                            // Tapping a whole row does nothing; rows are chosen only through their
                            // checkbox.
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {

                            });
                            setAdapter(rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(list);
                        }
                        if (!canLoadMore) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // A failed reply also steps the page back, then shows the server's
                        // message.
                        if (page > 1)
                            page--;
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    // No JSON at all means a network failure; the page is stepped back and a
                    // generic message is shown.
                    if (page > 1)
                        page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.order_list, params, callback);
    }

    /**
     * Builds the sub-account popup, starts its first load at page 1, and shows it over the lower
     * half of the screen.
     */
    private void buildPopup() {
        View mPopupView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout5, null);
        ((ImageView) mPopupView.findViewById(R.id.btn_close)).setOnClickListener(v -> popup.dismiss());

        ptrlListChoose = mPopupView.findViewById(R.id.ptrl_list);
        recyclerViewChoose = mPopupView.findViewById(R.id.recycle_view);
        ptrlListChoose.setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                pageChoose = 1;
                getChooseData();
            }

            @Override
            public void onLoadMore() {
                pageChoose++;
                getChooseData();
            }
        });
        ptrlListChoose.autoRefresh();

        // build2Popup shows the popup at once and dims the activity behind it.
        popup = build2Popup(mPopupView);

        // Closing the popup restores full opacity and resets its page, so the next opening loads
        // from page 1 again.
        popup.setOnDismissListener(() -> {
            pageChoose = 1;
            backgroundAlpha(1.0f);
        });
    }

    private PopupWindow build2Popup(View popupView) {
        // The popup's height is half the window's, so a 1920 px tall window gives 960 px.
        PopupWindow window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(this) / 2);
        window.setFocusable(true);
        // Focusable and touchable outside, with a background drawable set, so a touch outside the
        // popup closes it.
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(R.style.AnimBottom);
        window.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
        return window;
    }

    /**
     * Loads one page of 10 sub-accounts for the popup; unlike the main list, it sends no filters
     * and does not step the page back on failure.
     */
    private void getChooseData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", pageChoose);
        params.put("numPerPage", 10);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                ptrlListChoose.finishRefresh();
                ptrlListChoose.finishLoadMore();
                if (object != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<SubInfo>>() {
                    }, StringUtils.toString(object));
                    if (baseJSonResult == null)
                        return;
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        List<SubInfo> list = (List<SubInfo>) baseJSonResult.getData();
                        // As in the main list, fewer than 10 rows turn off load-more in the popup.
                        boolean canLoadMore = list.size() >= 10;
                        // Page 1 replaces chooseList and builds a new adapter bound to the popup's
                        // RecyclerView; later pages are appended.
                        if (pageChoose == 1) {
                            chooseList = list;
                            rBaseAdapterChoose = new RBaseAdapter<SubInfo>(R.layout.listview_item15, chooseList) {
                                @Override
                                protected void convert(BaseViewHolder helper, SubInfo item) {
                                    helper.setText(R.id.tv_phone, item.account);
                                    helper.setText(R.id.tv_name, item.nickName);
                                    helper.getView(R.id.tv_word).setOnClickListener(v -> {
                                        // Takes the sub-account at this row's adapter position,
                                        // shows its nickname on the label and closes the popup;
                                        // this sets the subInfo that the confirm button and
                                        // adminChange use.
                                        subInfo = chooseList.get(helper.getAdapterPosition());
                                        aq.id(R.id.tv_total_name).text(subInfo.nickName);
                                        popup.dismiss();
                                    });
                                }
                            };
                            rBaseAdapterChoose.setOnItemClickListener((adapter, view, position) -> {

                            });
                            setAdapter(recyclerViewChoose, rBaseAdapterChoose, 1);
                        } else {
                            rBaseAdapterChoose.addData(list);
                        }
                        if (!canLoadMore) {
                            ptrlListChoose.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlListChoose.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // A failed reply shows the server's info text and leaves the popup list as
                        // it was.
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        // The sub-account list comes from the sub_user endpoint, using only the paging parameters.
        HttpHelper.getInstance().httpRequest(aq, Api.sub_user, params, callback);
    }
}
