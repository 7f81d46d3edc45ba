/*
 * Shows a paged, pull-to-refresh list of platform bills filtered by payment status. It lets the
 * user tick unpaid bills and shows the sum of their outstanding amounts as a total next to a
 * settlement button. onRefresh and onLoadMore set the page counter and call getPageData. Its
 * callback builds a new adapter over dataList for page 1, or appends rows through the adapter for
 * later pages. The select-all checkbox, each row checkbox and buildTotalData all read or write the
 * isChoose flags on the loaded PlatformInfo entries. The settlement panel is visible only when
 * type is 1, and type is also sent as the paymentStatus filter.
 */
package com.ralvador.app.pairing.old.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.OrderPlatformDetailActivity;
import com.ralvador.app.pairing.old.activity.OrderPlatformDetailWaitActivity;
import com.ralvador.app.pairing.old.activity.OrderSettlementActivity;
import com.ralvador.app.pairing.old.base.BasePullFragment;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.PlatformInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class OrderPlatformFragment extends BasePullFragment implements OnPullRefreshListener {

    /**
     * 1-based page number sent as pageNum. It is raised before a load-more request and lowered
     * again when that request fails, so a retry asks for the same page.
     */
    private int page = 1;
    /**
     * Set from the first page's response and handed to the adapter. Select-all, item clicks and
     * buildTotalData all read it, and it stays null until page 1 arrives.
     */
    private List<PlatformInfo> dataList;

    /**
     * 付款状态(1==待付款)
     */
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ptrlList.autoRefresh();
        // Routes pull-down to onRefresh and pull-up to onLoadMore on this fragment.
        ptrlList.setOnPullRefreshListener(this);

        aq.id(R.id.cb_choose_all).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {

            // Before the first page arrives there is nothing to tick, so the change is ignored and
            // no total is computed.
            if (dataList == null) {
                return;
            }
            // Sets the flag on every loaded entry whatever its payment status, then redraws so
            // visible row checkboxes match.
            dataList.forEach(info -> info.isChoose = isChecked);
            rBaseAdapter.notifyDataSetChanged();

            buildTotalData();
        });

        aq.id(R.id.btn_settlement).clicked(v1 -> {
            String price = aq.id(R.id.tv_total_price).getText().toString();
            // Only the exact text "0" counts as nothing to settle. Any other total text goes on to
            // the settlement screen.
            if ("0".equals(price)) {
                showTip();
            } else {
                // Passes the displayed total string, not a number, together with tag 2.
                Bundle bundle = new Bundle();
                bundle.putString("price", price);
                bundle.putInt("tag", 2);
                IntentManager.getInstance().setIntentTo(mContext, OrderSettlementActivity.class, bundle);
            }
        });

        // Applies the panel visibility for a type that was set before the views existed. Later
        // changes go through setType.
        if (aq != null) {
            if (type == 1) {
                aq.id(R.id.la_settlement).visibility(View.VISIBLE);
            } else {
                aq.id(R.id.la_settlement).visibility(View.GONE);
            }
        }

        return v;
    }

    public int getType() {
        return type;
    }

    /**
     * Stores the status filter used by the next request and, once views exist, toggles the
     * settlement panel. It does not reload the list.
     */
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

    public void showTip() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.tip_layout_ok, null);
        //居中显示
        Dialog loadingDialog = DialogUIUtils.showCustomAlert(getActivity(), v, Gravity.CENTER).show();
        WindowManager.LayoutParams lay = loadingDialog.getWindow().getAttributes();
        //dialog width: 70% of screen width
        lay.width = DensityUtil.getWindowWidth(Objects.requireNonNull(getActivity())) * 7 / 10;
        lay.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //set dialog width
        loadingDialog.getWindow().setAttributes(lay);
        // The transparent window background leaves only the inflated tip layout visible.
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = v.findViewById(R.id.tv_msg);
        TextView btn_commit = v.findViewById(R.id.btn_commit);
        tv_msg.setText("请选择需要结算的订单");
        btn_commit.setOnClickListener(v1 -> {
            loadingDialog.dismiss();
        });

    }

    private RBaseAdapter<PlatformInfo> rBaseAdapter;

    /**
     * Asks for one page of 10 bills for the current page and type. Every callback first stops the
     * refresh and load-more animations and closes the progress dialog, whatever the outcome.
     */
    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        params.put("numPerPage", 10);
        params.put("paymentStatus", type);
        AjaxCallback<JSONObject> jsonCallBack = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                dismissProgressDialog();
                if (json != null) {

                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<PlatformInfo>>() {
                    }, StringUtils.toString(json));

                    if (baseResult == null) {
                        // A response that cannot be parsed rolls back a load-more page. Page 1 is
                        // never lowered below 1.
                        if (page > 1) page--;
                        return;
                    }

                    // Both the result code and the succeed flag must signal success before the
                    // data is used.
                    if (ResultCode.SUCCESS.equals(baseResult.getResult()) && baseResult.getSucceed()) {
                        List<PlatformInfo> listdata = (List<PlatformInfo>) baseResult.getData();
                        // Page 1 replaces the list and builds a fresh adapter, so ticks on
                        // previously loaded entries are discarded along with them.
                        if (page == 1) {
                            dataList = listdata;
                            rBaseAdapter = new RBaseAdapter<PlatformInfo>(R.layout.item_enable_order, dataList) {
                                @Override
                                protected void convert(BaseViewHolder helper, PlatformInfo item) {
                                    helper.setText(R.id.tv_order_no, "订单号 " + item.billNo);
                                    helper.setText(R.id.tv_order_name, item.chargeItemName);

                                    // Statuses 2 and 3 show the full charge in grey with no
                                    // checkbox. Status 1 shows what is still owed and a checkbox.
                                    switch (item.paymentStatus) {
                                        case 2:
                                        case 3:
                                            helper.setGone(R.id.cb_choose, true);
                                            helper.setText(R.id.tv_order_money, "¥" + StringUtils.divideDecimalStrings(item.serviceCharge));
                                            helper.setText(R.id.tv_order_status, "总额");
                                            helper.setTextColorRes(R.id.tv_order_money, R.color.text_gray9);

                                            break;
                                        case 1:
                                            // The amount shown is the charge minus what is already
                                            // paid. For example, a serviceCharge of 15000 and a
                                            // paymentAmount of 5000 pass 10000 to
                                            // divideDecimalStrings.
                                            helper.setText(R.id.tv_order_money, "¥" + StringUtils.divideDecimalStrings(item.serviceCharge - item.paymentAmount));
                                            helper.setText(R.id.tv_order_status, "待付款");
                                            helper.setTextColorRes(R.id.tv_order_money, R.color.color_main);
                                            helper.setGone(R.id.cb_choose, false);
                                            ((CheckBox) helper.getView(R.id.cb_choose)).setChecked(item.isChoose);

                                            // A CheckBox toggles its own checked state on click.
                                            // This keeps isChoose in step with it and recomputes
                                            // the total.
                                            helper.getView(R.id.cb_choose).setOnClickListener(v -> {
                                                item.isChoose = !item.isChoose;
                                                buildTotalData();
                                            });
                                            break;
                                    }


                                    helper.setText(R.id.tv_order_date, item.billTime);

                                }


                            };
                            // 点击

                            rBaseAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
                                // The position indexes dataList. Bills awaiting payment open the
                                // waiting detail screen, all others the plain detail screen, and
                                // the bill itself is passed along.
                                PlatformInfo info = dataList.get(i);
                                IntentManager.getInstance().setIntentTo(mContext, info.paymentStatus == 1 ? OrderPlatformDetailWaitActivity.class : OrderPlatformDetailActivity.class, info);
                            });

                            setAdapter(recycleView, rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(listdata);
                        }

                        // Fewer than 10 rows means the server has no further page, so load-more is
                        // switched off and the footer updated.
                        if (listdata.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // Rolls back a load-more page and shows the server's message.
                        if (page > 1) page--;
                        showMsg(baseResult.getInfo());
                    }
                } else {
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.bill_platform_list, params, jsonCallBack);
    }


    /**
     * Requires dataList to be non-null. Every caller runs only after the list has loaded.
     */
    private void buildTotalData() {

        // Sums serviceCharge minus paymentAmount over ticked entries as a long. For example, ticks
        // on (10000, 0) and (5000, 2000) give 10000 + 3000 = 13000, which is then formatted.
        Long price = dataList.stream().filter(info -> info.isChoose).mapToLong(info -> info.serviceCharge - info.paymentAmount).sum();

        aq.id(R.id.tv_total_price).text(StringUtils.divideDecimalStrings(price));

    }

    @Override
    public void onRefresh() {
        // Restarts at the first page, which also rebuilds the adapter in the callback.
        page = 1;
        getPageData();

    }

    @Override
    public void onLoadMore() {
        // Advances before the request. The callback lowers page again if the request fails.
        page++;
        getPageData();
    }
}
