/*
 * Shows a pull-to-refresh list of achievements fetched ten at a time, with a date-range and
 * keyword filter, a checkbox on each row, and a bottom popup of import guides that open as web
 * pages. The fields startTime, endTime, keyword and page are the shared state: the filter dialog
 * and the search box write them, and getPageData reads them each time it builds a request. A
 * refresh resets page to 1 and rebuilds the adapter, while load-more increments page and appends;
 * failed requests roll page back. The confirm button returns the ticked items to the caller as a
 * Serializable "info" extra and finishes.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BasePullActivity;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.AchievementInfo;
import com.ralvador.app.pairing.old.bean.GuideInfo;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 成果库
 */
public class AchievementActivity extends BasePullActivity implements View.OnClickListener {

    /**
     * Import guides from getGuideInfo; stays null until that request succeeds, and onClick then
     * skips the guide popup.
     */
    private List<GuideInfo> guideList;
    private BaseListAdapter<GuideInfo> dicAdapter;
    private PopupWindow popup;

    /**
     * Filter dates held as year-month-day text without zero padding; null or empty means no bound
     * is sent.
     */
    private String startTime;
    private String endTime;
    private String keyword;

    /**
     * 1-based page number sent as pageNum; each request reads it, so it must already be set before
     * getPageData runs.
     */
    private int page = 1;
    /**
     * Replaced with a new adapter whenever page 1 loads; later pages append to it.
     */
    private RBaseAdapter<AchievementInfo> rBaseAdapter;
    /**
     * The filter dialog from the latest buildPopup call; the date pickers borrow its context and
     * the close and confirm handlers dismiss it.
     */
    private Dialog tipDialog;
    /**
     * Rows of the most recent first page; the isChoose flags the confirm button filters on live on
     * these items.
     */
    private List<AchievementInfo> msgList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleValue("成果库");
        setRightChoose();

        // Guides load in parallel with the first page so the guide button has data by the time it
        // is tapped.
        getGuideInfo();

        aq.id(R.id.la_search).visibility(View.VISIBLE);
        aq.id(R.id.la_btn).visibility(View.VISIBLE);
        aq.id(R.id.tv_news_line).visibility(View.GONE);

        initView();

        aq.id(R.id.btn_no).clicked(this);
        aq.id(R.id.btn_yes).clicked(this);
        // Initial load, with page 1 and no filters set.
        getPageData();

        aq.id(R.id.et_search).getEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The search key stores the typed keyword and triggers a list refresh; the refresh
                // listener from initView resets page to 1 before reloading.
                delKeyboard(2);

                keyword = aq.id(R.id.et_search).getText().toString();
                ptrlList.autoRefresh();
                return true;
            }
            return false;
        });
    }

    @Override
    public void onAction(View v) {
        super.onAction(v);

        // The image at the right of the title bar opens the date filter dialog.
        if (v.getId() == R.id.content_right_img) {
            buildPopup();
        }
    }

    /**
     * 查询导入指南
     */
    private void getGuideInfo() {
        showProgressDialog();

        Map<String, Object> params = new HashMap<>();

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                dismissProgressDialog();

                if (json != null) {
                    // The guide response is parsed as an array of GuideInfo; a null parse result
                    // ends the callback without a message.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonArrayBaseJSonResult(new TypeToken<Collection<GuideInfo>>() {
                    }, StringUtils.toString(json));

                    if (result == null) {
                        return;
                    }

                    // Success needs both the SUCCESS result code and the succeed flag; otherwise
                    // the server's info text is shown.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        guideList = (List<GuideInfo>) result.getData();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }

        };

        HttpHelper.getInstance().httpRequest(aq, Api.resource_import_guide, params, callback);
    }

    /**
     * Builds a fresh filter dialog on each open and fills it from startTime and endTime, so it
     * shows the last chosen range.
     */
    private void buildPopup() {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.popup_choose_date, null);

        // Tapping the empty area of the layout closes the dialog without reloading.
        popupView.findViewById(R.id.popup_goods_noview).setOnClickListener(v -> {
            tipDialog.dismiss();
        });

        final TextView tvStartDate = (TextView) popupView.findViewById(R.id.tv_start_date);
        final TextView tvEndDate = (TextView) popupView.findViewById(R.id.tv_end_date);

        tvStartDate.setText(startTime);
        tvEndDate.setText(endTime);

        tvStartDate.setOnClickListener(v -> {
            final DatePickerDialog.OnDateSetListener onDateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
                // monthOfYear is zero-based, so picking the third month, fifth day stores
                // "<year>-3-5".
                startTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                tvStartDate.setText(startTime);
            };

            final Calendar calendar = Calendar.getInstance();
            // The picker always opens on today's date, not on the stored value.
            final DatePickerDialog datePickerDialog = new DatePickerDialog(tipDialog.getContext(), AlertDialog.THEME_HOLO_DARK, onDateSetListener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        tvEndDate.setOnClickListener(v -> {
            final DatePickerDialog.OnDateSetListener onDateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
                endTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                tvEndDate.setText(endTime);
            };

            final Calendar calendar = Calendar.getInstance();
            final DatePickerDialog datePickerDialog = new DatePickerDialog(tipDialog.getContext(), AlertDialog.THEME_HOLO_DARK, onDateSetListener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        TextView btnReset = (TextView) popupView.findViewById(R.id.filter_reset);

        TextView btnSure = (TextView) popupView.findViewById(R.id.filter_sure);
        // Confirm reloads from page 1 with the current dates, then closes the dialog.
        btnSure.setOnClickListener(v -> {
            ptrlList.autoRefresh();
            tipDialog.dismiss();
        });

        // Reset clears the dates but sends no request; the empty range takes effect on the next
        // refresh.
        btnReset.setOnClickListener(v -> {
            startTime = null;
            endTime = null;
            tvStartDate.setText("");
            tvEndDate.setText("");
        });

        // The dialog is shown first, because its window attributes are changed afterwards to fill
        // the screen width with a transparent background.
        tipDialog = DialogUIUtils.showCustomAlert(mContext, popupView, Gravity.FILL).show();
        final WindowManager.LayoutParams lp = tipDialog.getWindow().getAttributes();
        lp.width = DensityUtil.getWindowWidth(this);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tipDialog.getWindow().setAttributes(lp);
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK result for request code 100 reloads the list from the first page.
        if (resultCode == RESULT_OK && requestCode == 100) {
            ptrlList.autoRefresh();
        }
    }

    private void initView() {
        ptrlList.setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1, which makes the callback replace the list and
                // adapter.
                page = 1;
                getPageData();
            }

            @Override
            public void onLoadMore() {
                // Load-more advances page before the request; the callback decrements it again if
                // the request fails.
                page++;
                getPageData();
            }
        });
    }

    /**
     * 查询成果库列表
     */
    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        // Each filter is sent only when it is non-empty, and dates go through
        // StringUtils.formatDate first.
        if (StringUtils.isNotEmpty(startTime)) {
            params.put("startTime", StringUtils.formatDate(startTime));
        }
        if (StringUtils.isNotEmpty(endTime)) {
            params.put("endTime", StringUtils.formatDate(endTime));
        }
        if (StringUtils.isNotEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        // Resource type is fixed at 0 and page size at 10, and the list-end check below depends on
        // that 10.
        params.put("resourceType", 0);
        params.put("pageNum", page);
        params.put("numPerPage", 10);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                // Both loading indicators are stopped before the response is inspected, so they
                // end even on failure.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();

                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<AchievementInfo>>() {
                    }, StringUtils.toString(json));

                    if (result == null) {
                        return;
                    }

                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<AchievementInfo> list = (List<AchievementInfo>) result.getData();

                        // Page 1 replaces msgList and builds a new adapter bound to it; later
                        // pages are appended to the existing adapter.
                        if (page == 1) {
                            msgList = list;
                            rBaseAdapter = new RBaseAdapter<AchievementInfo>(R.layout.item_file_achievement, msgList) {

                                @Override
                                protected void convert(BaseViewHolder holder, AchievementInfo item) {
                                    holder.setText(R.id.tv_name, item.attachmentName);
                                    holder.setText(R.id.tv_date, "添加时间：" + item.createTime);

                                    final CheckBox checkBox = holder.getView(R.id.cb_choose);
                                    // The old listener is removed before setChecked so that a
                                    // reused row does not write its new item's state into the
                                    // previous item's isChoose flag.
                                    checkBox.setOnCheckedChangeListener(null);
                                    checkBox.setChecked(item.isChoose);
                                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                                        item.isChoose = isChecked;
                                    });
                                }
                            };
                            setAdapter(rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(list);
                        }

                        // A short page marks the end of the list: for example, 7 rows disables
                        // load-more. A full page of 10 keeps load-more enabled, even if the next
                        // page turns out to be empty.
                        if (list.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // Undoes the increment from onLoadMore so a retry asks for the same page;
                        // page 1 is never decremented.
                        if (page > 1) {
                            page--;
                        }
                        showMsg(result.getInfo());
                    }
                } else {
                    if (page > 1) {
                        page--;
                    }
                    showMsg(getString(R.string.msg_http));
                }
            }

        };

        HttpHelper.getInstance().httpRequest(aq, Api.resource_list, params, callback);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_no) {

            // The guide popup opens only after the guides have loaded; before that, the tap does
            // nothing.
            if (guideList != null) {
                buildBottomPopup();
            }
        } else if (v.getId() == R.id.btn_yes) {
            // Before the first page arrives there is nothing to choose, so the same prompt is
            // shown as for an empty selection.
            if (msgList == null) {
                showMsg("请选择成果");
                return;
            }
            List<AchievementInfo> chooseList = msgList.stream().filter(s -> s.isChoose)
                    .collect(Collectors.toList());

            if (chooseList.isEmpty()) {
                showMsg("请选择成果");
                return;
            } else {
                // The ticked items go back on the intent this activity was started with, under the
                // key "info".
                Intent param = getIntent();
                param.putExtra("info", (Serializable) chooseList);
                setResult(RESULT_OK, param);
                finish();
            }
        }
    }

    /**
     * Lists guide tool names in a popup; tapping one opens WebAllActivity with that guide's name
     * and URL, then closes the popup.
     */
    private void buildBottomPopup() {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout3, null);

        TextView btnClose = (TextView) popupView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(v -> popup.dismiss());

        dicAdapter = new BaseListAdapter<GuideInfo>(mContext, guideList, R.layout.list_text2) {
            @Override
            public void getView(com.ralvador.app.pairing.old.base.BaseViewHolder holder, int position, List<GuideInfo> list, GuideInfo item) {
                holder.setText(R.id.tv, item.toolName);
            }
        };
        ListView listView = (ListView) popupView.findViewById(R.id.popup_list);
        listView.setAdapter(dicAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            GuideInfo info = guideList.get(position);
            WebInfo webInfo = new WebInfo(info.toolName, info.toolGuideUrl);
            IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, webInfo);
            popup.dismiss();
        });

        popup = buildWrapPopup(popupView);
        // Background alpha is set back to 1 whenever the popup closes, whether through the close
        // button or an item tap.
        popup.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });
    }
}
