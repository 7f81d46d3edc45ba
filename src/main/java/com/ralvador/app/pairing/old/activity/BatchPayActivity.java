/*
 * Lists payable orders page by page from the batch-list endpoint and lets the user tick rows that
 * have a receiving account. The ticked order IDs are then handed to PayActivity. Filters are
 * edited in a panel opened from the action bar. The order-type chips and the two date pickers
 * write only to the temp fields, and the sure button copies them into orderType, startTime and
 * endTime before reloading from page 1. Every request reads the search keywords, the committed
 * filters and the page counter. Selection lives on each PayInfo row, and checkAll and isCheckAll
 * keep the header checkbox in step with it.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.ListRoot;
import com.ralvador.app.pairing.old.bean.PayInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.SpanUtils;
import com.garleria.base.utils.ToastUtils;
import com.garleria.base.widget.swipe.OnSimpleLoadListener;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BatchPayActivity extends BaseActivity {

    @BindView(R.id.et_search)
    EditText etSearch;
    /**
     * Header select-all box, toggled only through the ll_check_all row because initViews makes the
     * box itself unclickable.
     */
    @BindView(R.id.id_all_checkbox)
    CheckBox idAllCheckbox;
    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;
    @BindView(R.id.tv_count)
    TextView tvCount;
    /**
     * Order-type chips, where the child at index i stands for order type i + 1.
     */
    @BindView(R.id.ll_tips)
    FlexboxLayout llTips;
    @BindView(R.id.tv_start_month)
    TextView tvStartMonth;
    @BindView(R.id.tv_end_month)
    TextView tvEndMonth;
    @BindView(R.id.ll_filter)
    LinearLayoutCompat llFilter;

    private BaseQuickAdapter<PayInfo, BaseViewHolder> baseQuickAdapter;
    /**
     * Committed order type sent with every request, while tempOrderType holds the panel's choice
     * that is not yet confirmed.
     */
    private int orderType;
    private String keywords;
    /**
     * Committed date bounds as year-month-day strings, with the temp variants holding picker
     * choices until the filter is confirmed.
     */
    private String startTime;
    private String tempStartTime;
    private String endTime;
    private String tempEndTime;
    private int tempOrderType;

    /**
     * Lets onResume skip the first resume so that only later returns trigger a reload.
     */
    private boolean isFirst = true;
    /**
     * Highest page loaded so far, which notifyDataChanged also uses to refetch every loaded row in
     * one call.
     */
    private int page = 1;

    /**
     * The order type passed here is read back in initViews with a default of 1 and seeds both the
     * committed value and the panel value.
     */
    public static void start(Context context, int orderType) {
        Intent intent = new Intent(context, BatchPayActivity.class);
        intent.putExtra("orderType", orderType);
        context.startActivity(intent);
    }

    @Override
    public int getResId() {
        return R.layout.activity_batch_pay;
    }

    @Override
    protected void initViews() {
        setTitle("批量付款");
        setActionBarBackgroundColor(Color.WHITE);
        showRightText();
        TextView tvRight = getActionBarView().getTvRight();
        tvRight.setText("筛选");
        tvRight.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_triangle), null);

        // Not clickable, so taps fall through to the ll_check_all row, whose handler flips the box
        // and applies its state to the rows.
        idAllCheckbox.setClickable(false);
        orderType = tempOrderType = getIntent().getIntExtra("orderType", 1);

        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        // Binds one PayInfo per row, and because rows are recycled each view is set on both
        // branches.
        baseQuickAdapter = new BaseQuickAdapter<PayInfo, BaseViewHolder>(R.layout.layout_pay_item) {

            @Override
            protected void convert(@NonNull BaseViewHolder holder, PayInfo data) {
                holder.setText(R.id.tv_order_num, data.getOrderNo());
                holder.setText(R.id.tv_title, data.getProjectName());
                holder.setText(R.id.tv_price, Html.fromHtml(StringUtils.convertDecimalStrings(Long.valueOf(data.getOrderAmount()))));
                // A row with no account number shows a placeholder company and hides its bank name
                // and number.
                if (TextUtils.isEmpty(data.getAccountNumber())) {
                    holder.setText(R.id.tv_company, "尚未设置");
                } else {
                    holder.setText(R.id.tv_company, data.getServiceName());
                }

                holder.setGone(R.id.tv_bank, TextUtils.isEmpty(data.getAccountNumber()));
                holder.setGone(R.id.tv_bank_code, TextUtils.isEmpty(data.getAccountNumber()));

                holder.setText(R.id.tv_bank, data.getAccountName());
                holder.setText(R.id.tv_bank_code, data.getAccountNumber());

                holder.setText(R.id.tv_time, StringUtils.formatDate1(data.getOrderDate()));

                // The row checkbox only mirrors data.isCheck(), and clicks go to the item listener
                // instead.
                CheckBox checkBox = holder.getView(R.id.id_all_checkbox);
                checkBox.setChecked(data.isCheck());
                checkBox.setClickable(false);

                String tips = "";
                // Types 1 to 3 get a label, and any other value leaves the tip empty.
                switch (data.getOrderType()) {
                    case 1:
                        tips = "服务订单";
                        break;
                    case 2:
                        tips = "赋能订单";
                        break;
                    case 3:
                        tips = "平台服务费订单";
                        break;
                }
                holder.setText(R.id.tv_tips, tips);

            }
        };

        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                PayInfo data = baseQuickAdapter.getItem(position);
                // Rows with no account number cannot be ticked, which matches checkAll skipping
                // them.
                if (TextUtils.isEmpty(data.getAccountNumber())) {
                    ToastUtils.show("对方未设置收款账户，无法支付");
                } else {
                    data.setCheck(!data.isCheck());
                    baseQuickAdapter.notifyItemChanged(position);
                    // Recomputes the header so it shows whether every payable row is now ticked.
                    isCheckAll();
                }
            }
        });
        rvList.getRecyclerView().setAdapter(baseQuickAdapter);

        // Pull-to-refresh and load-more pass false as the refresh flag, so the header keeps its
        // state, while onReRequest goes through loadData, which clears it.
        rvList.setOnLoadListener(new OnSimpleLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                requestData(page, 20, false);
            }

            @Override
            public void onLoadMore() {
                // The page advances before the request, so after two pages a load-more asks for
                // page 3 with 20 rows.
                page++;
                requestData(page, 20, false);
            }

            @Override
            protected void onReRequest() {
                loadData();
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Each edit, including clearing the field, reloads from page 1 with the new keywords.
            @Override
            public void afterTextChanged(Editable s) {
                keywords = s.toString();
                loadData();
            }
        });
        // Each chip captures its index, so tapping the third chip (index 2) sets tempOrderType to
        // 3, and requests ignore that value until sure is tapped.
        for (int i = 0; i < llTips.getChildCount(); i++) {
            final int finalI = i;
            llTips.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tempOrderType = finalI + 1;
                    notifyTipsChanged();
                }
            });
        }
    }

    /**
     * Highlights only the chip whose index equals tempOrderType - 1, so a value outside the chip
     * range highlights none.
     */
    private void notifyTipsChanged() {
        for (int i = 0; i < llTips.getChildCount(); i++) {
            llTips.getChildAt(i).setSelected(tempOrderType - 1 == i);
        }
    }

    /**
     * Toggles the filter panel, and opening it copies the committed order type back into the panel
     * so chip taps left unconfirmed from an earlier opening are dropped.
     */
    @Override
    public void clickRightText(View view) {
        llFilter.setVisibility(llFilter.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        if (llFilter.getVisibility() == View.GONE) {
            llTips.setTag(null);
        }
        if (llFilter.getVisibility() == View.VISIBLE) {
            tempOrderType = orderType;
            notifyTipsChanged();
        }
    }

    @Override
    protected void loadData() {
        // Restarts paging at 1 and passes true as the refresh flag, which also clears the header
        // checkbox.
        page = 1;
        requestData(page, 20, true);
    }

    private void requestData(int page, int pageSize, boolean isRefresh) {
        if (isRefresh) {
            idAllCheckbox.setChecked(false);
        }
        // Every request reads the committed filter fields and keywords, never the temp ones.
        RetrofitManager.getInstance().create(HttpService.class).getBatchList(0, orderType, keywords, startTime, endTime, page, pageSize)
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<ListRoot<PayInfo>>(isRefresh, page, rvList, baseQuickAdapter) {
                    @Override
                    public List getList(Root<ListRoot<PayInfo>> o) throws Exception {
                        // Writes the server-reported total into tvCount with the number coloured,
                        // then returns this page's records to the observer.
                        SpanUtils spanUtils = new SpanUtils();
                        spanUtils.append("已找到数据 ");
                        spanUtils.append("" + o.getData().getTotal())
                                .setForegroundColor(Color.parseColor("#FA4B30"))
                                .setClickSpan(new ClickableSpan() {
                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        ds.setColor(ds.linkColor);
                                        ds.setUnderlineText(false);
                                    }

                                    @Override
                                    public void onClick(@NonNull View widget) {

                                    }
                                });
                        spanUtils.append("条");
                        tvCount.setText(spanUtils.create());
                        return o.getData().getRecords();
                    }

                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume is skipped, and later ones, such as coming back from PayActivity,
        // refetch everything loaded so far.
        if (!isFirst) {
            notifyDataChanged();
        }
        isFirst = false;
    }

    public void notifyDataChanged() {
        // Asks for page 1 with a size of page * 20 so one call covers every page already shown, so
        // at page 3 it requests 60 rows, and page stays 3 so the next load-more asks for page 4.
        requestData(1, page * 20, true);
    }

    @Override
    @OnClick({R.id.ll_check_all, R.id.tv_confirm, R.id.ll_start_month, R.id.ll_end_month, R.id.tv_reset, R.id.tv_sure, R.id.iv_filter_close})
    public void onClick(View view) {
        // One handler serves every bound click target and picks the action by view ID.
        switch (view.getId()) {
            case R.id.ll_check_all:
                checkAll();
                break;
            case R.id.tv_confirm:
                confirm();
                break;
            case R.id.ll_start_month:
                showDatePicker(true);
                break;
            case R.id.ll_end_month:
                showDatePicker(false);
                break;
            case R.id.tv_reset:
                // Reset returns the panel to the committed order type and clears the pending dates
                // and their labels, while the committed filters stay as they are.
                tempOrderType = orderType;
                notifyTipsChanged();
                tempStartTime = "";
                tempEndTime = "";
                tvStartMonth.setText("开票时间（始）");
                tvEndMonth.setText("开票时间（末）");
                break;
            case R.id.tv_sure:
                // Commits the panel's temp values, hides the panel and reloads from page 1.
                orderType = tempOrderType;
                llFilter.setVisibility(View.GONE);
                startTime = tempStartTime;
                endTime = tempEndTime;
                loadData();
                break;
            case R.id.iv_filter_close:
                // Close hides the panel and restores the date labels without committing anything.
                llFilter.setVisibility(View.GONE);
                tvStartMonth.setText("开票时间（始）");
                tvEndMonth.setText("开票时间（末）");
                break;
        }
    }

    /**
     * Gathers the IDs of ticked rows across all loaded rows; if none are ticked it shows a prompt
     * and stops, otherwise it opens PayActivity with those IDs and the committed order type.
     */
    private void confirm() {
        List<PayInfo> payInfoList = baseQuickAdapter.getData();
        ArrayList<Integer> orderIdList = new ArrayList<>();
        for (PayInfo payInfo : payInfoList) {
            if (payInfo.isCheck()) {
                orderIdList.add(payInfo.getOrderId());
            }
        }
        if (orderIdList.isEmpty()) {
            ToastUtils.show("请勾选需要付款的订单");
            return;
        }
        PayActivity.start(this, 1, orderIdList, orderType);
    }

    private void showDatePicker(boolean isStart) {
        DatePickerDialog.OnDateSetListener onDateSetListener = (view, year, month, dayOfMonth) -> {
            if (isStart) {
                // The dialog's month is zero-based, so 1 is added, and a pick of month index 0,
                // day 5 ends the string in -1-5 with no zero padding.
                tempStartTime = year + "-" + (month + 1) + "-" + dayOfMonth;
                tvStartMonth.setText(tempStartTime);
            } else {
                tempEndTime = year + "-" + (month + 1) + "-" + dayOfMonth;
                tvEndMonth.setText(tempEndTime);
            }
        };
        // The dialog always opens on today's date, not on a previously picked one.
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, onDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void checkAll() {
        // Flips the header first, then copies its new state to every row that has an account
        // number, so rows without one stay unticked.
        idAllCheckbox.setChecked(!idAllCheckbox.isChecked());
        List<PayInfo> payInfoList = baseQuickAdapter.getData();
        for (PayInfo payInfo : payInfoList) {
            if (TextUtils.isEmpty(payInfo.getAccountNumber())) {
                continue;
            }
            payInfo.setCheck(idAllCheckbox.isChecked());
        }
        baseQuickAdapter.notifyDataSetChanged();
    }

    /**
     * The header is checked only when every loaded row with an account number is checked. An empty
     * list leaves all true.
     */
    private void isCheckAll() {
        boolean all = true;
        List<PayInfo> payInfoList = baseQuickAdapter.getData();
        for (PayInfo payInfo : payInfoList) {
            if (TextUtils.isEmpty(payInfo.getAccountNumber())) {
                continue;
            }
            if (!payInfo.isCheck()) {
                all = false;
                break;
            }
        }
        // Runs after each row toggle, so unticking one row clears the header and ticking the last
        // unticked payable row sets it.
        idAllCheckbox.setChecked(all);
    }
}
