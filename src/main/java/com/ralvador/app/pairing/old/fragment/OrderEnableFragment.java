/*
 * Lists orders page by page, filtered by a payment status. For status 1 it also lets the user tick
 * orders and settle their combined outstanding amount. Refresh and load-more drive getPageData
 * through the shared page counter, and its callback builds the adapter on the first page and
 * appends later pages. Row checkboxes and the select-all box flip isChoose on the loaded
 * EnableInfo objects, and buildTotalData sums the ticked rows into the total label, which the
 * settlement button later reads back. The type must be set before the first request, because it is
 * sent as the paymentStatus filter.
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

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.OrderEnableDetailActivity;
import com.ralvador.app.pairing.old.activity.OrderEnableDetailWaitActivity;
import com.ralvador.app.pairing.old.activity.OrderSettlementActivity;
import com.ralvador.app.pairing.old.base.BasePullFragment;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.EnableInfo;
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

public class OrderEnableFragment extends BasePullFragment implements OnPullRefreshListener {
    private int page = 1;
    private List<EnableInfo> dataList;
    private RBaseAdapter<EnableInfo> rBaseAdapter;

    /**
     * Payment status used as the list filter. The value 1 also shows the settlement bar.
     */
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);
        // Select-all sets isChoose on every loaded order, redraws the rows and recomputes the
        // total. The flags are set on the same EnableInfo objects and list the adapter renders.
        aq.id(R.id.cb_choose_all)
                .getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (dataList == null || rBaseAdapter == null) {
                return;
            }
            dataList.forEach(obj -> obj.isChoose = isChecked);
            rBaseAdapter.notifyDataSetChanged();
            buildTotalData();
        });
        aq.id(R.id.btn_settlement).clicked(v -> {
            // The total is read back from the label instead of being recomputed, so only the exact
            // text "0" counts as nothing selected. Any other text is passed on as the price.
            String money = aq.id(R.id.tv_total_price).getText().toString();
            if ("0".equals(money)) {
                showTip();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("price", money);
                bundle.putInt("tag", 1);
                IntentManager.getInstance().setIntentTo(mContext, OrderSettlementActivity.class,bundle);
            }
        });
        // Applies the settlement bar's visibility for a type set before the view existed. setType
        // covers changes made after that.
        if (aq != null) {
            if (type == 1) {
                aq.id(R.id.la_settlement).visibility(View.VISIBLE);
            } else {
                aq.id(R.id.la_settlement).visibility(View.GONE);
            }
        }
        return view;
    }

    //结算提示
    public void showTip() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tip_layout_ok,null);
        Dialog dialog = DialogUIUtils.showCustomAlert(getActivity(), view,Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The dialog width is 70% of the window width, so 1080 px gives 756. requireNonNull throws
        // if the fragment is no longer attached to an activity.
        layoutParams.width = DensityUtil.getWindowWidth(Objects.requireNonNull(getActivity())) * 7 / 10;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        // Clearing the window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        tv_msg.setText("请选择需要结算的订单");
        TextView tv_commit = view.findViewById(R.id.btn_commit);
        tv_commit.setOnClickListener(v -> dialog.dismiss());
    }

    public int getType() {
        return type;
    }

    /**
     * Also updates the settlement bar if the view already exists. The new type is used as the
     * filter only on the next request.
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

    /**
     * Uses the same paging scheme as the news list, ten orders per page, with type sent as
     * paymentStatus.
     */
    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        params.put("numPerPage", 10);
        params.put("paymentStatus", type);

        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject object, AjaxStatus status) {
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<List<EnableInfo>> bean = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<EnableInfo>>() {
                    }, StringUtils.toString(object));
                    if (bean == null) {
                        // Rolls back the load-more increment, so the next load-more retries the
                        // same page.
                        if (page > 1) page--;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(bean.getResult()) && bean.getSucceed()) {
                        List<EnableInfo> dataBean = bean.getData();
                        // The first page replaces the list and the adapter, which also drops any
                        // earlier ticks.
                        if (page == 1) {
                            dataList = dataBean;
                            rBaseAdapter = new RBaseAdapter<EnableInfo>(R.layout.item_enable_order, dataList) {
                                @Override
                                protected void convert(BaseViewHolder holder, EnableInfo item) {
                                    holder.setText(R.id.tv_order_no, "订单号 " + item.orderNo);
                                    holder.setText(R.id.tv_order_name, item.chargeItemName);
                                    holder.setText(R.id.tv_order_date, StringUtils.formatDate1(item.orderTime));
                                    switch (item.paymentStatus) {
                                        case 1:
                                            // Status 1 rows show what is still owed, orderAmount
                                            // minus paymentAmount. For example, 5000 ordered and
                                            // 2000 paid shows the formatted form of 3000.
                                            holder.setText(R.id.tv_order_money, "¥" + StringUtils.divideDecimalStrings(item.orderAmount - item.paymentAmount));
                                            holder.setText(R.id.tv_order_status, "待付款");
                                            holder.setTextColorRes(R.id.tv_order_money, R.color.color_main);
                                            CheckBox checkBox = holder.getView(R.id.cb_choose);
                                            // Rows are recycled, so any checked-change listener
                                            // left on this box is removed before its state is set
                                            // from item.isChoose.
                                            checkBox.setOnCheckedChangeListener(null);
                                            checkBox.setChecked(item.isChoose);
                                            // A click toggles the box and the model flag together,
                                            // then refreshes the total.
                                            holder.getView(R.id.cb_choose).setOnClickListener(v -> {
                                                item.isChoose = !item.isChoose;
                                                buildTotalData();
                                            });
                                            break;
                                        case 2:
                                        // Statuses 2 and 3 hide the checkbox and show the full
                                        // order amount. Other statuses set none of these fields.
                                        case 3:
                                            holder.setGone(R.id.cb_choose, true);
                                            holder.setText(R.id.tv_order_money, "¥" + StringUtils.divideDecimalStrings(item.orderAmount));
                                            holder.setText(R.id.tv_order_status, "总额");
                                            holder.setTextColorRes(R.id.tv_order_money, R.color.text_gray9);
                                            break;

                                    }

                                }
                            };
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                EnableInfo model = dataList.get(position);
                                // Status 1 orders open OrderEnableDetailWaitActivity and all
                                // others open OrderEnableDetailActivity, with the EnableInfo
                                // itself passed along.
                                IntentManager.getInstance().setIntentTo(mContext, model.paymentStatus == 1 ? OrderEnableDetailWaitActivity.class : OrderEnableDetailActivity.class, model);
                            });
                            setAdapter(recycleView, rBaseAdapter, 1);
                            // Recomputes the total for the fresh list. Rows appended by later
                            // pages leave the total unchanged until a box is toggled.
                            buildTotalData();
                        } else {
                            rBaseAdapter.addData(dataBean);
                        }
                        // A page shorter than the 10 requested ends paging and switches the
                        // footer.
                        if (dataBean.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        if (page > 1) page--;
                        showMsg(bean.getInfo());
                    }
                } else {
                    if (page > 1) {
                        page--;
                    }
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.empower_order_list, params, cb);
    }

    /**
     * Sums orderAmount minus paymentAmount over the ticked rows as a long. For example, ticked
     * rows owing 3000 and 1500 give 4500, and nothing ticked gives 0. dataList must already be
     * set, which holds for every caller here, since each runs only after a first page has loaded.
     */
    private void buildTotalData() {
        Long all = dataList.stream().filter(obj -> obj.isChoose).mapToLong(obj -> obj.orderAmount - obj.paymentAmount).sum();
        aq.id(R.id.tv_total_price).text(StringUtils.divideDecimalStrings(all));
    }
}
