/*
 * Lists orders filtered by a payment status, 10 per page with pull-to-refresh. When type is 1 it
 * also shows a settlement bar with a select-all box and a running total. Row checkboxes and
 * select-all flip each item's isChoose flag, and buildTotalData then writes the sum of the chosen
 * items' outstanding amounts into tv_total_price. The settlement button reads that text: if it is
 * "0" it shows a tip dialog, otherwise it opens settlement with the price. Paging works through
 * onRefresh and onLoadMore, and failed loads step the page back.
 */
package com.ralvador.app.pairing.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.activity.OrderEnableDetailActivity;
import com.ralvador.app.pairing.activity.OrderEnableDetailWaitActivity;
import com.ralvador.app.pairing.activity.OrderSettlementActivity;
import com.ralvador.app.pairing.base.BasePullFragment;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.EnableInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.pulltorefresh.OnPullRefreshListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class OrderEnableFragment extends BasePullFragment implements OnPullRefreshListener {

    /**
     * Page number, starting at 1: onRefresh resets it, onLoadMore increments it, and failed
     * callbacks decrement it while it is above 1.
     */
    int page = 1;
    RBaseAdapter<EnableInfo> rBaseAdapter;
    /**
     * Null until the first successful page-1 load; select-all, the total and item clicks all read
     * it.
     */
    List<EnableInfo> dataList;
    /**
     * Sent to the server as paymentStatus; the value 1 also shows the settlement bar.
     */
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);
        aq.id(R.id.cb_choose_all).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            // update in place so dataList stays the adapter's backing list
            if (dataList == null || rBaseAdapter == null) {
                return;
            }
            // Applies the box state to every loaded item, redraws the rows so their checkboxes
            // match, then recomputes the total.
            dataList.forEach(enableInfo -> enableInfo.isChoose = isChecked);
            rBaseAdapter.notifyDataSetChanged();
            buildTotalData();

        });

        aq.id(R.id.btn_settlement).clicked(v -> {
            // The price is read back from the displayed total, so it is whatever buildTotalData
            // last formatted; text equal to "0" is treated as nothing selected.
            String counts = aq.id(R.id.tv_total_price).getText().toString();
            if ("0".equals(counts)) {
                showTip();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("price", counts);
                bundle.putInt("tag", 1);
                IntentManager.getInstance().setIntentTo(mContext, OrderSettlementActivity.class, bundle);
            }

        });

        // setType only touches the bar when aq is non-null, so applying it here as well covers a
        // type that was set before the view existed.
        if (aq != null) {
            if (type == 1) {
                aq.id(R.id.la_settlement).visibility(View.VISIBLE);
            } else {
                aq.id(R.id.la_settlement).visibility(View.GONE);
            }
        }

        return view;
    }


    public void showTip() {
        View tipview = LayoutInflater.from(getActivity()).inflate(R.layout.tip_layout_ok, null);
        Dialog normalDialog = DialogUIUtils.showCustomAlert(getActivity(), tipview, Gravity.CENTER).show();
        WindowManager.LayoutParams params = normalDialog.getWindow().getAttributes();

        // Makes the dialog 70% of the window width, e.g. 756 px on a 1080 px window; getActivity
        // must be non-null here.
        params.width = DensityUtil.getWindowWidth(Objects.requireNonNull(getActivity())) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        normalDialog.getWindow().setAttributes(params);
        // A transparent window background lets only the inflated layout's own background show.
        normalDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        TextView tv_msg = tipview.findViewById(R.id.tv_msg);
        TextView btn_commit = tipview.findViewById(R.id.btn_commit);
        tv_msg.setText("请选择需要结算的订单");

        btn_commit.setOnClickListener(v -> normalDialog.dismiss());
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        if (aq != null) {
            if (type == 1) {
                aq.id(R.id.la_settlement).visibility(View.VISIBLE);
            } else {
                aq.id(R.id.la_settlement).visibility(View.GONE);
            }
        }
    }

    private void getPageData() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", page);
        map.put("numPerPage", 10);
        map.put("paymentStatus", type);
        AjaxCallback<JSONObject> addrListCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                dismissProgressDialog();
                if (json != null) {

                    BaseJSonResult data = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<EnableInfo>>() {
                    }, StringUtils.toString(json));
                    if (data == null) {
                        if (page > 1) page--;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(data.getResult()) && data.getSucceed()) {
                        List<EnableInfo> dataList = (List<EnableInfo>) data.getData();
                        if (page == 1) {
                            OrderEnableFragment.this.dataList = dataList;
                            rBaseAdapter = new RBaseAdapter<EnableInfo>(R.layout.item_enable_order, dataList) {
                                @Override
                                protected void convert(BaseViewHolder helper, EnableInfo item) {
                                    helper.setText(R.id.tv_order_no, "订单号 " + item.orderNo);
                                    helper.setText(R.id.tv_order_name, item.chargeItemName);

                                    // Status 1 rows show the outstanding amount, e.g. orderAmount
                                    // 10000 minus paymentAmount 2500 gives 7500 before formatting,
                                    // plus a selectable checkbox. Statuses other than 1, 2 and 3
                                    // match neither branch and set only the order number, name and
                                    // date.
                                    switch (item.paymentStatus) {
                                        case 1: {
                                            helper.setText(R.id.tv_order_money, "¥" + StringUtils.divideDecimalStrings(item.orderAmount - item.paymentAmount));
                                            helper.setText(R.id.tv_order_status, "待付款");
                                            helper.setTextColorRes(R.id.tv_order_money, R.color.color_main);
                                            CheckBox cbChoose = helper.getView(R.id.cb_choose);
                                            // Clears any checked-change listener before setting
                                            // the box from the model, so the programmatic
                                            // setChecked on a recycled row triggers nothing.
                                            cbChoose.setOnCheckedChangeListener(null);
                                            cbChoose.setChecked(item.isChoose);
                                            // A tap toggles the model flag and recomputes the
                                            // total; the box's own visual toggle comes from the
                                            // click itself.
                                            helper.getView(R.id.cb_choose).setOnClickListener(v -> {
                                                item.isChoose = !item.isChoose;
                                                buildTotalData();
                                            });

                                            break;
                                        }
                                        // Statuses 2 and 3 hide the checkbox and show the full
                                        // orderAmount in gray, labelled as the total.
                                        case 2:
                                        case 3: {
                                            helper.setGone(R.id.cb_choose, true);
                                            helper.setText(R.id.tv_order_money, "¥" + StringUtils.divideDecimalStrings(item.orderAmount));
                                            helper.setText(R.id.tv_order_status, "总额");
                                            helper.setTextColorRes(R.id.tv_order_money, R.color.text_gray9);
                                            break;
                                        }
                                    }
                                    helper.setText(R.id.tv_order_date, StringUtils.formatDate1(item.orderTime));
                                }
                            };
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                EnableInfo enableInfo = OrderEnableFragment.this.dataList.get(position);
                                // Pending orders (status 1) open the waiting-detail screen and
                                // others open the plain detail screen; both receive the whole
                                // item.
                                IntentManager.getInstance().setIntentTo(mContext, enableInfo.paymentStatus == 1 ? OrderEnableDetailWaitActivity.class : OrderEnableDetailActivity.class, enableInfo);
                            });
                            setAdapter(recycleView, rBaseAdapter, 1);
                            // Recomputes the total from the new list, so the bar stops reflecting
                            // rows that were replaced.
                            buildTotalData();
                        } else {
                            // The total is not recomputed when rows are appended; it updates on
                            // the next checkbox change.
                            rBaseAdapter.addData(dataList);
                        }
                        // Fewer than 10 rows means this was the last page, so load-more is turned
                        // off and the footer shows its end state.
                        if (dataList.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }

                    } else {
                        if (page > 1) page--;
                        showMsg(data.getInfo());
                    }
                } else {
                    // Steps back from a failed load-more so that the next attempt asks for the
                    // same page again.
                    if (page > 1) {
                        page--;
                    }
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.matchapp.example/pairing/empower/order/list/get", map, addrListCallback);
    }


    private void buildTotalData() {
        // Sums orderAmount minus paymentAmount over the chosen items as a long, e.g. chosen rows
        // (5000, 0) and (3000, 1000) give 7000; with no item chosen the sum is 0. Every caller
        // runs only after dataList has been assigned.
        Long counts = dataList.stream().filter(enableInfo -> enableInfo.isChoose).mapToLong(enableInfo -> enableInfo.orderAmount - enableInfo.paymentAmount).sum();
        aq.id(R.id.tv_total_price).text(StringUtils.divideDecimalStrings(counts));
    }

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
}
