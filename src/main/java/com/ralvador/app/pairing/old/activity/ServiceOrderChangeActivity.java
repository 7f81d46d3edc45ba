/*
 * Lets the user tick orders in an embedded ServiceOrderListFragment, choose sub-accounts in
 * SubUserDialog and submit one change request. request collects the sub-user ids, order type and
 * ticked order ids. requestList holds the list filters (keyword, invoice dates, nickname, account,
 * 20 per page) and is used to reload the fragment. A callback from the fragment keeps the
 * select-all box and the count in step with what is ticked. buildDialog opens the filter popup,
 * which writes into requestList.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.ServiceOrderListFragment;
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.bean.SubInfo;
import com.ralvador.app.pairing.old.bean.request.ServiceOrderListRequest;
import com.ralvador.app.pairing.old.bean.request.ServiceOrderSubUserChangedRequest;
import com.ralvador.app.pairing.old.dialog.SubUserDialog;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.DisplayUtil;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ServiceOrderChangeActivity extends BaseActivity {

    @BindView(R.id.id_all_checkbox)
    CheckBox checkbox;
    @BindView(R.id.tv_choose)
    TextView tvChoose;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.et_content)
    EditText etContent;

    /**
     * userIds is set when sub-users are chosen; submit adds orderType and orderIds just before
     * sending.
     */
    private ServiceOrderSubUserChangedRequest request;
    /**
     * Filters build up here across searches; the filter popup pre-fills from it and Reset clears
     * it.
     */
    private ServiceOrderListRequest requestList;
    /**
     * Stays null until the first sub-user choice is confirmed and is passed to each new
     * SubUserDialog.
     */
    private List<Integer> userIds;
    private boolean isRecord;
    private ServiceOrderListFragment fragment;

    public static void start(Context context, boolean isRecord) {
        Intent intent = new Intent(context, ServiceOrderChangeActivity.class);
        intent.putExtra("isRecord", isRecord);
        context.startActivity(intent);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initViews() {
        isRecord = getIntent().getBooleanExtra("isRecord", false);
        request = new ServiceOrderSubUserChangedRequest();
        requestList = new ServiceOrderListRequest();
        requestList.setNumPerPage(20);
        setActionBarBackgroundColor(Color.WHITE);
        setTitle("订单管理变更");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_container, fragment = ServiceOrderListFragment.newInstance(0,
                true, false, false, isRecord));
        transaction.commit();

        fragment.setOnCheckChangedCallback(new CallBack<List<OrderEntity>>() {
            @Override
            public void onCallBack(List<OrderEntity> orderEntities) {
                // The box is checked only when every listed order is ticked, for example 3 of 3;
                // with nothing ticked it is not clickable.
                checkbox.setChecked(orderEntities.size() == fragment.getOrderCount());
                checkbox.setClickable(!orderEntities.isEmpty());
                // Must run after setChecked, because setChecked fires the box listener, which
                // overwrites the count with 0 or the full total.
                tvCount.setText(String.valueOf(orderEntities.size()));
            }
        });
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a real tap selects or clears all orders; the setChecked calls from the
                // fragment callback must not loop back into checkAll.
                if (buttonView.isPressed()) {
                    fragment.checkAll(isChecked);
                }
                tvCount.setText(String.valueOf(isChecked ? fragment.getOrderCount() : 0));
            }
        });
        // The search key sets only the keyword and reloads, keeping the other filters in
        // requestList.
        etContent.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                DisplayUtil.hideKeyboard(this);
                requestList.setKeyword(etContent.getText().toString());
                fragment.reloadByRequest(requestList);
                return true;
            }
            return false;
        });
    }

    @OnClick({R.id.tv_choose, R.id.tv_more, R.id.tv_confirm})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_choose:
                SubUserDialog dialog = new SubUserDialog(this, userIds);
                dialog.setOnSubUserChangedCallback(new CallBack<List<SubInfo>>() {
                    @Override
                    public void onCallBack(List<SubInfo> subInfos) {
                        // The same list is cleared and refilled on each confirm, and that instance
                        // is what request holds.
                        if (userIds == null) userIds = new ArrayList<>();
                        userIds.clear();
                        for (SubInfo info : subInfos) {
                            userIds.add(info.getSubUserId());
                        }
                        request.setUserIds(userIds);
                        tvChoose.setText("已选择" + subInfos.size() + "个");
                    }
                });
                dialog.show();
                break;
            case R.id.tv_confirm:
                submit();
                break;
            case R.id.tv_more:
                buildDialog();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // Sub-users are checked before orders, so with neither chosen only the sub-user toast
        // appears.
        List<Integer> ids = request.getUserIds();
        if (ids == null || ids.isEmpty()) {
            ToastUtils.show("请选择子账户");
            return;
        }

        List<OrderEntity> orders = fragment.getAllOrder();
        List<Integer> checkedOrderIds = new ArrayList<>();
        for (OrderEntity entity : orders) {
            if (entity.isCheck()) {
                checkedOrderIds.add(Integer.valueOf(entity.getOrderId()));
            }
        }
        if (checkedOrderIds.isEmpty()) {
            ToastUtils.show("请选择订单");
            return;
        }
        // Record mode sends order type 2, and normal mode sends 1.
        request.setOrderType(isRecord ? 2 : 1);
        request.setOrderIds(checkedOrderIds);
        // A progress bar shows during the call; on success the list reloads so it reflects the
        // reassigned orders.
        RetrofitManager.getInstance().create(HttpService.class).changeServiceOrderSubUser(request)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<String>(ServiceOrderChangeActivity.this))
                .subscribe(new HttpObserver<String>(ServiceOrderChangeActivity.this) {
                    @Override
                    public void onSuccess(Root<String> root) {
                        ToastUtils.show("设置成功");
                        fragment.reloadData();
                    }
                });
    }

    /**
     * The lambdas in buildDialog read this field when tapped, so it must be assigned before any
     * tap, which happens at the end of buildDialog.
     */
    private Dialog chooseDialog;

    private void buildDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_choose_date1, null);
        // Tapping the empty area outside the panel closes the popup.
        view.findViewById(R.id.popup_goods_noview).setOnClickListener(v -> chooseDialog.dismiss());

        final TextView tv_start_date = view.findViewById(R.id.tv_start_date);
        final TextView tv_end_date = view.findViewById(R.id.tv_end_date);

        EditText et_search_name = view.findViewById(R.id.et_search_name);
        EditText et_search_account = view.findViewById(R.id.et_search_account);

        // Pre-filled from requestList, so reopening the popup shows the filters already applied.
        tv_start_date.setText(requestList.getInvoiceStartTime());
        tv_end_date.setText(requestList.getInvoiceEndTime());
        et_search_name.setText(requestList.getNickname());
        et_search_account.setText(requestList.getAccount());

        tv_start_date.setOnClickListener(v -> {
            DatePickerDialog.OnDateSetListener listener = (view1, year, month, dayOfMonth) -> {
                // Month is zero-based and nothing is padded, so month 2 and day 5 give a string
                // ending in "-3-5". The chosen value goes into requestList straight away, before
                // Confirm is pressed.
                final String date = year + "-" + (month + 1) + "-" + dayOfMonth;
                requestList.setInvoiceStartTime(date);
                tv_start_date.setText(date);
            };
            Calendar ca = Calendar.getInstance();//获取年月日时分秒
            // This local variable shadows the field, so this.chooseDialog is used for the context.
            // The picker opens on today's date.
            DatePickerDialog chooseDialog = new DatePickerDialog(this.chooseDialog.getContext(),
                    AlertDialog.THEME_HOLO_DARK, listener, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH),
                    ca.get(Calendar.DAY_OF_MONTH));
            chooseDialog.show();

        });

        tv_end_date.setOnClickListener(v -> {
            DatePickerDialog.OnDateSetListener listener = (view12, year, month, dayOfMonth) -> {
                final String date = year + "-" + (month + 1) + "-" + dayOfMonth;
                requestList.setInvoiceEndTime(date);
                tv_end_date.setText(date);
            };
            Calendar ca = Calendar.getInstance();//获取年月日时分秒
            DatePickerDialog dialog = new DatePickerDialog(chooseDialog.getContext(),
                    AlertDialog.THEME_HOLO_DARK, listener, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH),
                    ca.get(Calendar.DAY_OF_MONTH));
            dialog.show();

        });

        final TextView chooseReset = view.findViewById(R.id.filter_reset);
        final TextView chooseSure = view.findViewById(R.id.filter_sure);
        // Dates were already stored when picked; Confirm adds account and nickname, reloads the
        // list and closes the popup.
        chooseSure.setOnClickListener(v -> {
            String account = et_search_account.getText().toString();
            String nickName = et_search_name.getText().toString();
            requestList.setAccount(account);
            requestList.setNickname(nickName);
            fragment.reloadByRequest(requestList);

            chooseDialog.dismiss();
        });

        // Reset clears the fields and requestList but does not reload; the list changes only on
        // the next search or Confirm.
        chooseReset.setOnClickListener(v -> {
            tv_start_date.setText("");
            tv_end_date.setText("");
            et_search_name.setText("");
            et_search_account.setText("");
            requestList.clear();
        });

        // Shown full width, with content height and a transparent window background so only the
        // inflated panel is visible.
        chooseDialog = DialogUIUtils.showCustomAlert(this, view, Gravity.FILL).show();
        WindowManager.LayoutParams params = chooseDialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        chooseDialog.getWindow().setAttributes(params);
        chooseDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public int getResId() {
        return R.layout.activity_service_order_change;
    }
}
