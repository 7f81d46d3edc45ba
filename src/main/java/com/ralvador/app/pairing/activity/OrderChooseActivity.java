/*
 * Lets the user pick service orders to link to a participant and returns the picked list to the
 * caller. The caller's current picks arrive under "list"; pages of orders for the participant in
 * the "id" extra are fetched with orderStatus 0, and each loaded row is marked chosen when its
 * orderId matches a picked one. Ticking a row's checkbox updates that row and calls setTotal,
 * which rebuilds serviceOrderIds and the total amount shown. The picked list lives in
 * serviceOrderIds, the loaded rows in dataList, and the confirm button sends serviceOrderIds back
 * with RESULT_OK.
 */
package com.ralvador.app.pairing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BasePullActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.OrderInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.pulltorefresh.OnPullRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;

public class OrderChooseActivity extends BasePullActivity implements OnPullRefreshListener {

    /**
     * 1-based page number sent as pageNum; refresh resets it to 1 and load-more adds one.
     */
    private int page = 1;
    private RBaseAdapter<OrderInfo> rBaseAdapter;
    /**
     * Rows loaded starting from page 1; setTotal reads each row's isChoose flag from this list.
     */
    private List<OrderInfo> dataList;
    /**
     * Current selection of OrderInfo objects; setTotal rebuilds it and the confirm button returns
     * it.
     */
    private List<OrderInfo> serviceOrderIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleValue("关联业务订单");
        // With no preselection an empty list is used, so the matching in the callback and setTotal
        // can stream over it.
        serviceOrderIds = (List<OrderInfo>) getIntentFrom("list");
        if (serviceOrderIds == null)
            serviceOrderIds = new ArrayList<>();
        aq.id(R.id.la_order_choose).visibility(View.VISIBLE);
        initView();
        aq.id(R.id.btn_choose).clicked(v -> {
            // The current selection is returned, including preselected orders not loaded yet. The
            // launching intent is reused, so its other extras go back to the caller as well.
            List<OrderInfo> collect = new ArrayList<>(serviceOrderIds);
            Intent intent = getIntent();
            intent.putExtra("list", (Serializable) collect);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
        // The first page comes from the pull-to-refresh view starting a refresh, not from a direct
        // call to getPageData.
        ptrlList.autoRefresh();
    }

    private void initView() {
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

    private void getPageData() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("pageNum", page);
        paramMap.put("numPerPage", 10);
        paramMap.put("orderStatus", 0);
        // Only orders of the participant given in the "id" extra are listed.
        paramMap.put("participantId", (Integer) getIntentFrom("id"));
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<OrderInfo>>() {
                            },
                            StringUtils.toString(object));
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        // Each loaded row is marked chosen when its orderId equals that of an
                        // order already in the selection; with picked orderIds 7 and 12 and a page
                        // holding 7 and 9, row 7 starts checked and row 9 unchecked.
                        List<OrderInfo> list = ((List<OrderInfo>) baseJSonResult.getData()).stream().peek(pre -> pre.isChoose = serviceOrderIds.stream().anyMatch(pr -> pr.orderId.equals(pre.orderId))).collect(Collectors.toList());
                        if (page == 1) {
                            dataList = list;
                            // Runs after dataList is replaced, so loaded rows are taken from page 1
                            // and preselected orders not loaded yet are kept.
                            setTotal();
                            rBaseAdapter = new RBaseAdapter<OrderInfo>(R.layout.item_order_choose, dataList) {
                                @Override
                                protected void convert(BaseViewHolder helper, OrderInfo item) {
                                    helper.setText(R.id.tv_agreement_no, item.orderNo);
                                    helper.setText(R.id.tv_product, item.productName);
                                    helper.setText(R.id.tv_name, item.serviceShopName);
                                    // The role label depends on the signed-in user: platformRole 1
                                    // shows the demand side, and any other value shows the service
                                    // side.
                                    helper.setText(R.id.tv_name_show, MyApplication.getInstance().userInfo.platformRole == 1?"需求方":"服务方");
                                    helper.setText(R.id.tv_date, item.createTime);
                                    helper.setText(R.id.tv_money, Html.fromHtml(StringUtils.convertDecimalStrings(item.orderAmount)));
                                    //订单状态(订单状态(1:待确认 2:待接单 3:已拒单 4:进行中 5:未确认通过 6:待验收  7:验收未通过 8:服务完成 9:已取消 10:草稿))
                                    switch (item.orderStatus) {
                                        case 1:
                                            helper.setText(R.id.tv_status, "待确认");
                                            helper.setTextColorRes(R.id.tv_status, R.color.red);
                                            break;
                                        case 2:
                                            helper.setText(R.id.tv_status, "待接单");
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
                                        case 5:
                                            helper.setText(R.id.tv_status, "未确认通过");
                                            helper.setTextColorRes(R.id.tv_status, R.color.red);
                                            break;
                                        case 6:
                                            helper.setText(R.id.tv_status, "待验收");
                                            helper.setTextColorRes(R.id.tv_status, R.color.color_main_new);
                                            break;
                                        case 7:
                                            helper.setText(R.id.tv_status, "验收未通过");
                                            helper.setTextColorRes(R.id.tv_status, R.color.red);
                                            break;
                                        case 8:
                                            helper.setText(R.id.tv_status, "服务完成");
                                            helper.setTextColorRes(R.id.tv_status, R.color.green_new);
                                            break;
                                        case 9:
                                            helper.setText(R.id.tv_status, "已取消");
                                            helper.setTextColorRes(R.id.tv_status, R.color.text_gray9);
                                            break;
                                        case 10:
                                            helper.setText(R.id.tv_status, "草稿");
                                            helper.setTextColorRes(R.id.tv_status, R.color.text_gray9);
                                            break;
                                    }
                                    CheckBox checkBox = helper.getView(R.id.id_checkbox);
                                    // The old listener is removed before setChecked, so rebinding
                                    // a reused checkbox does not fire the listener of the item it
                                    // last showed and change that item's isChoose.
                                    checkBox.setOnCheckedChangeListener(null);
                                    checkBox.setChecked(item.isChoose);
                                    // A user tick or untick updates this row and rebuilds the
                                    // selection and total at once.
                                    checkBox.setOnCheckedChangeListener((b, pre) -> {
                                        item.isChoose = pre;
                                        setTotal();
                                    });
                                }
                            };
                            // A row tap opens the order detail for the row at that position in
                            // dataList.
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) ->
                                    IntentManager.getInstance().setIntentTo(mContext, OrderDetailActivity.class, dataList.get(position).orderId));
                            setAdapter(rBaseAdapter, 1);
                        } else rBaseAdapter.addData(list);
                        // Pages are ten rows, so nine or fewer rows means this was the last page
                        // and load-more is switched off.
                        if (list.size() < 10) {
                            //最后一页
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // The server's own message is shown when the result code or the succeed
                        // flag is not a success.
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }

        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/service/order/correlation/list", paramMap, cb);
    }

    private void setTotal() {
        // The selection keeps preselected orders not loaded yet and takes the rest from dataList;
        // the sum covers the whole selection. For example, checked amounts 1500 and
        // 2500 give 4000, which divideDecimalStrings formats for display.
        serviceOrderIds = Stream.concat(serviceOrderIds.stream().filter(pr -> dataList.stream().noneMatch(pre -> pre.orderId.equals(pr.orderId))), dataList.stream().filter(pre -> pre.isChoose)).collect(Collectors.toList());
        // Amounts are added as long values across the whole rebuilt selection.
        Long sum = serviceOrderIds.stream().mapToLong(OrderInfo::getOrderAmount).sum();
        aq.id(R.id.tv_order_price).text(StringUtils.divideDecimalStrings(sum));
    }

    /**
     * Same steps as the refresh handler set in initView: back to page 1, then fetch.
     */
    @Override
    public void onRefresh() {
        page = 1;
        getPageData();
    }

    /**
     * Same steps as the load-more handler set in initView: next page, then fetch.
     */
    @Override
    public void onLoadMore() {
        page++;
        getPageData();
    }
}
