/*
 * Lets the user pick orders linked to a participant from a paged server list and returns the picks
 * to the caller as a Serializable list under "list". serviceOrderIds holds the running selection.
 * It is seeded from the caller's "list" extra and used to pre-check rows as each page arrives.
 * setTotal rebuilds it whenever page 1 loads or a checkbox changes, and also shows the summed
 * amount. The confirm button returns a copy of the selection with RESULT_OK. Refresh sets page to
 * 1 and load more adds one.
 */
package com.ralvador.app.pairing.old.activity;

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
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.old.base.BasePullActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;
import com.garleria.base.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;

//选择订单

public class OrderChooseActivity extends BasePullActivity implements OnPullRefreshListener {
    /**
     * Rows bound to the adapter; null until the first successful page-1 response, and the confirm
     * button checks for that.
     */
    private List<OrderEntity> dataList;
    private int page = 1;
    private RBaseAdapter<OrderEntity> rBaseAdapter;
    /**
     * Current selection, matched to rows by getOrderId; it can hold orders that sit on pages not
     * loaded yet.
     */
    private List<OrderEntity> serviceOrderIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleValue("关联业务订单");

        // A missing "list" extra becomes an empty list, so the stream calls in the callback and
        // setTotal never see null.
        serviceOrderIds = (List<OrderEntity>) getIntentFrom("list");
        if (null == serviceOrderIds) {
            serviceOrderIds = new ArrayList<>();
        }

        aq.id(R.id.la_order_choose).visibility(View.VISIBLE);

        initView();

        aq.id(R.id.btn_choose).clicked(v -> {
            // Before page 1 has loaded there is nothing to confirm, so a toast is shown and the
            // screen stays open.
            if (null == dataList) {
                ToastUtils.show(" 您还未选择订单");
                return;
            }
            // The current selection is returned, including preselected orders not loaded yet.
            List<OrderEntity> checkList = new ArrayList<>(serviceOrderIds);
            // The launching intent is reused, so its other extras go back with the result and only
            // "list" is replaced.
            Intent intent = getIntent();
            intent.putExtra("list", (Serializable) checkList);
            setResult(RESULT_OK, intent);
            finish();
        });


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
                page += 1;
                getPageData();
            }
        });
    }

    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        params.put("numPerPage", 10);
        // Each request sends orderStatus 0 and a participantId read from the "id" extra.
        params.put("orderStatus", 0);


        Integer id = (Integer) getIntentFrom("id");
        params.put("participantId", id);

        AjaxCallback<JSONObject> pageCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                // Besides stopping both pull indicators, this callback also closes the progress
                // dialog.
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<OrderEntity>>() {
                    }, StringUtils.toString(json));
                    if (null == baseJSonResult) {
                        return;
                    } else if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {

                        List<OrderEntity> frameData = (List<OrderEntity>) baseJSonResult.getData();

                        // peek sets each incoming row's check flag from whether its order id is in
                        // the selection, so rows on later pages still show earlier picks.
                        frameData = frameData.stream().peek(item -> {
                            boolean anyMatch = serviceOrderIds.stream().anyMatch(serviceOrder -> serviceOrder.getOrderId() == item.getOrderId());
                            item.setCheck(anyMatch);
                        }).collect(Collectors.toList());

                        if (page == 1) {
                            // On page 1, setTotal takes the loaded rows from this page and keeps
                            // selected orders that are not loaded yet.
                            dataList = frameData;

                            // setTotal must follow the dataList assignment because it streams over
                            // dataList.
                            setTotal();

                            rBaseAdapter = new RBaseAdapter<OrderEntity>(R.layout.item_order_choose, dataList) {
                                @Override
                                protected void convert(BaseViewHolder helper, OrderEntity item) {
                                    helper.setText(R.id.tv_agreement_no, item.getOrderNo());
                                    helper.setText(R.id.tv_product, item.getProductName());
                                    helper.setText(R.id.tv_name, item.getServiceShopName());
                                    // platformRole 1 selects the first label and any other value
                                    // the second; the label depends on the signed-in user, not on
                                    // the order.
                                    helper.setText(R.id.tv_name_show, MyApplication.getInstance().getUserInfo().platformRole == 1 ? "需求方" : "服务方");
                                    helper.setText(R.id.tv_date, item.getCreateTime());
                                    helper.setText(R.id.tv_money, Html.fromHtml(StringUtils.convertDecimalStrings(item.getOrderAmount())));


                                    // Statuses 1 to 10 each get a label and a color; for any other
                                    // value no case matches and the status view is not set in this
                                    // bind.
                                    switch (item.getOrderStatus()) {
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

                                    CheckBox cb = helper.getView(R.id.id_checkbox);
                                    // The old listener is removed before setChecked, so binding a
                                    // reused row does not run the previous item's listener and
                                    // change its flag or the total.
                                    cb.setOnCheckedChangeListener(null);
                                    cb.setChecked(item.isCheck());

                                    cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                                        // The row's flag is updated first, because setTotal reads
                                        // isCheck from dataList to rebuild the selection.
                                        item.setCheck(isChecked);

                                        setTotal();
                                    });

                                }
                            };
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                // A tap on the row body opens the detail screen for the entity at
                                // that position in dataList; the checkbox handles selection
                                // separately.
                                OrderDetailActivity.start(mContext, dataList.get(position));
                            });
                            setAdapter(rBaseAdapter, 1);

                        } else {
                            rBaseAdapter.addData(frameData);
                        }
                        // The same rule as the page size of 10: fewer rows means the last page,
                        // and load more is turned off.
                        if (frameData.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);

                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // A response that parsed but was not a success shows the server's info
                        // text.
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.order_correlation_list, params, pageCallback);
    }


    /**
     * Replaces the selection with the checked orders in dataList plus the selected orders not
     * loaded yet, and shows their summed amount.
     * This expects dataList to be non-null, so it runs only after page 1 has loaded.
     */
    private void setTotal() {
        // Keeps selected orders whose ids are absent from dataList, then adds every checked row.
        // With selection [A, B] and rows B checked and C checked, the result is [A, B, C];
        // unchecking B then gives [A, C].
        List<OrderEntity> checkList = Stream.concat(
                serviceOrderIds.stream().filter(order -> dataList.stream().noneMatch(item -> item.getOrderId() == order.getOrderId())),
                dataList.stream().filter(item -> item.isCheck()))
                .collect(Collectors.toList());

        // The selection is replaced, not merged, so the next call starts from this list.
        serviceOrderIds = checkList;


        // Amounts are summed as long values and the total goes to StringUtils.divideDecimalStrings
        // for display.
        Long sum = serviceOrderIds.stream()
                .mapToLong(item -> item.getOrderAmount())
                .sum();

        aq.id(R.id.tv_order_price).text(StringUtils.divideDecimalStrings(sum));
    }

    /**
     * Same paging steps as the listener installed in initView.
     */
    @Override
    public void onRefresh() {
        page = 1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        page += 1;
        getPageData();
    }
}
