/*
 * Shows the acceptance records of one order item and lets the user submit a new acceptance result.
 * init reads the ids and row index from the intent, wires three buttons and the pull layout, and
 * requests an automatic refresh. onRefresh and onLoadMore set the shared page and call
 * getPageData, which loads 10 records per page. Page 1 builds a new adapter and later pages are
 * appended. buildRefuse posts the chosen acceptStatus with optional text; on success it returns
 * index, acceptStatus and tabIndex to the caller in a bundle under "b", then finishes.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.CheckRecordInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;
import com.ralvador.app.pairing.old.view.pulltorefresh.PullToRefreshLayout;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单验收结果
 */
public class OrderCheckActivity extends BaseActivity implements View.OnClickListener, OnPullRefreshListener {

    private Integer orderId;
    private Integer orderDetailItemId;
    /**
     * Row index from the caller, sent back unchanged in the result bundle.
     */
    private Integer index;
    /**
     * Holds the first page's records; later pages are added through the adapter's addData.
     */
    private List<CheckRecordInfo> msgList;

    private RecyclerView recycleView;
    private RBaseAdapter<CheckRecordInfo> rBaseAdapter;


    private PullToRefreshLayout ptrlList;

    @Override
    public void init() {
        setContentView(R.layout.activity_check_new);
        setTitleValue("验收结果");
        orderId = (Integer) getIntentFrom("orderId");
        orderDetailItemId = (Integer) getIntentFrom("orderDetailItemId");
        index = (Integer) getIntentFrom("index");
        aq.id(R.id.btn_no).clicked(this);
        aq.id(R.id.btn_yes).clicked(this);
        aq.id(R.id.btn_cancel).clicked(this);
        recycleView = (RecyclerView) findViewById(R.id.recycle_view);
        ptrlList = (PullToRefreshLayout) findViewById(R.id.ptrl_list);
        ptrlList.setOnPullRefreshListener(this);
        ptrlList.autoRefresh();

        // A one-column grid, so the records stack as a vertical list.
        recycleView.setLayoutManager(new GridLayoutManager(this, 1));

    }

    @Override
    public void onAction(View v) {
        super.onAction(v);
        // The right title image opens the record history screen, passing orderId and
        // orderDetailItemId in a bundle.
        if (v.getId() == R.id.content_right_img) {
            Bundle bundle = new Bundle();
            bundle.putInt("orderId", orderId);
            bundle.putInt("orderDetailItemId", orderDetailItemId);
            IntentManager.getInstance().setIntentTo(mContext, OrderCheckRecordActivity.class, bundle);
        }
    }

    /**
     * 1-based page number, shared by onRefresh, onLoadMore and getPageData.
     */
    private int page = 1;

    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        // The page size of 10 is also the threshold used below to decide whether more pages exist.
        params.put("numPerPage", 10);
        params.put("orderId", orderId);
        params.put("orderDetailItemId", orderDetailItemId);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Both indicators are stopped first, so the layout stops spinning on every
                // outcome.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(
                            new TypeToken<Collection<CheckRecordInfo>>() {
                            },
                            StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<CheckRecordInfo> records = (List<CheckRecordInfo>) result.getData();
                        // Page 1 replaces the adapter entirely, so a refresh discards pages added
                        // before.
                        if (page == 1) {
                            msgList = records;
                            rBaseAdapter = new RBaseAdapter<CheckRecordInfo>(R.layout.item_check_record, msgList) {
                                @Override
                                protected void convert(BaseViewHolder helper, CheckRecordInfo pojo) {
                                    helper.setText(R.id.msg_date, pojo.operateTime);
                                    // acceptStatus 1 shows "passed", 2 shows "not passed", and any
                                    // other value shows the cancel text.
                                    helper.setText(R.id.msg_title, pojo.acceptStatus.intValue() == 1 ? "验收通过" : pojo.acceptStatus.intValue() == 2 ? "验收不通过" : "取消");
                                    // Empty review comments show as an empty string; otherwise the
                                    // text is rendered from HTML.
                                    helper.setText(R.id.msg_content, StringUtils.isEmpty(pojo.reviewComments) ? "" : Html.fromHtml(pojo.reviewComments));
                                }
                            };
                            setAdapter(recycleView, rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(records);
                        }
                        // A short page marks the end. For example, 23 records arrive as 10, 10 and
                        // 3; after the third load, load-more is turned off and getFoot(false) is
                        // called.
                        if (records.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    // When no JSON came back, the increment from onLoadMore is undone so the next
                    // load-more asks for the same page again; page 1 is never lowered.
                    if (page > 1) {
                        page--;
                    }
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_result_accept_record,
                params, callback);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_no) {
            // Buttons map to acceptStatus values: no gives 2, yes gives 1, cancel gives 4.
            buildRefuse(2);
        } else if (v.getId() == R.id.btn_yes) {
            buildRefuse(1);
        }else if (v.getId() == R.id.btn_cancel){
            buildRefuse( 4);
        }
    }

    private void buildRefuse(int type) {
        // The text is sent only when non-empty.
        String content = aq.id(R.id.tv_qy_range).getText().toString();
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("orderDetailItemId", orderDetailItemId);
        params.put("acceptStatus", type);
        if (StringUtils.isNotEmpty(content)) {
            params.put("content", content);
        }
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json,
                                 AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils
                            .toJsonBaseJSonResult(Void.class,
                                    StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }

                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // The launching intent is reused as the result data.
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("index", index);
                        bundle.putInt("acceptStatus", type);
                        // tabIndex is read from the launching intent and passed straight back.
                        bundle.putInt("tabIndex", (Integer) getIntentFrom("tabIndex"));
                        intent.putExtra("b", bundle);
                        // RESULT_OK with bundle "b" lets the caller update the row at index with
                        // the new acceptStatus.
                        OrderCheckActivity.this.setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.accept_service_result,
                params, callback);

    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1.
        page = 1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request; getPageData lowers it again if the request returns no JSON.
        page++;
        getPageData();
    }
}
