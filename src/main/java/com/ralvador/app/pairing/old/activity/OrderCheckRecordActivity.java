/*
 * Shows a paged list of acceptance review records for one order item and lets the user return to
 * the calling screen from a record. The page field drives every request: refresh sets it to 1,
 * load more adds one, and the response callback either builds a new adapter (page 1) or appends
 * rows (later pages). When a later page fails, the callback moves page back by one. Tapping a
 * record's action sends the launching extras back as the result, together with index and tabIndex.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BasePullActivity;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.CheckRecordInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderCheckRecordActivity extends BasePullActivity {
    /**
     * Next 1-based page to request; it is moved forward before a load-more request and moved back
     * when that request fails, so the next attempt asks for the same page again.
     */
    private int page = 1;
    private RBaseAdapter<CheckRecordInfo> rBaseAdapter;
    /**
     * List the page-1 adapter was built over; later pages reach the adapter through addData.
     */
    private List<CheckRecordInfo> msgList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setTitleValue("审核记录");
        // The first fetch runs at creation without a pull gesture; page is still 1, so the
        // callback builds the adapter.
        getPageData();
    }

    private void initView() {
        aq.id(R.id.tv_news_line).visibility(View.GONE);
        ptrlList.setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting page to 1 makes the callback replace the adapter and its rows instead of
                // appending to them.
                page = 1;
                getPageData();
            }

            @Override
            public void onLoadMore() {
                // Raised before the request; if the load fails, the callback lowers it again, so a
                // failed page 3 leaves page at 2.
                page += 1;
                getPageData();
            }
        });
    }

    private void getPageData() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", page);
        // Page size 10 matches the size check in the callback that decides whether more pages
        // exist.
        params.put("numPerPage", 10);

        // Both ids are read as Integer extras; a missing extra goes into params as null.
        Integer orderId = (Integer) getIntentFrom("orderId");
        Integer orderDetailItemId = (Integer) getIntentFrom("orderDetailItemId");
        params.put("orderId", orderId);
        params.put("orderDetailItemId", orderDetailItemId);

        AjaxCallback<JSONObject> pageCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Both indicators are stopped on every response, whichever gesture started the
                // request.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<CheckRecordInfo>>() {
                    }, StringUtils.toString(json));
                    if (null == baseJSonResult) {
                        // Rolling back only above page 1 keeps page from ever dropping below 1.
                        if (page > 1) page--;
                        return;
                    } else if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        List<CheckRecordInfo> frameData = (List<CheckRecordInfo>) baseJSonResult.getData();
                        // A page-1 response always gets a fresh adapter, so a refresh drops every
                        // earlier row.
                        if (page == 1) {
                            msgList = frameData;
                            rBaseAdapter = new RBaseAdapter<CheckRecordInfo>(R.layout.item_check_record, msgList) {
                                @Override
                                protected void convert(BaseViewHolder helper, CheckRecordInfo item) {

                                    helper.setText(R.id.msg_date, item.operateTime);
                                    // Only acceptStatus 1 counts as passed; 4 is shown as cancelled
                                    // and every other value as not passed.
                                    helper.setText(R.id.msg_title, item.acceptStatus == 1 ? "验收通过" : item.acceptStatus == 4 ? "已取消" : "验收不通过");
                                    helper.setText(R.id.msg_content, StringUtils.isEmpty(item.reviewComments) ? "" : Html.fromHtml(item.reviewComments));

                                    // The tv_add action is hidden for passed and cancelled records
                                    // and shown for all others.
                                    helper.setGone(R.id.tv_add, item.acceptStatus == 1 || item.acceptStatus == 4);

                                    helper.getView(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Returns "index" and "tabIndex", when present in the
                                            // launching intent, to the caller, bundled under "b",
                                            // and closes.
                                            // Because getIntent() is reused, the original extras
                                            // go back as well.
                                            Integer index = (Integer) getIntentFrom("index");
                                            Intent intent = getIntent();

                                            Bundle bundle = new Bundle();
                                            if (index != null) {
                                                bundle.putInt("index", index);
                                            }
                                            Integer tabIndex = (Integer) getIntentFrom("tabIndex");
                                            if (tabIndex != null) {
                                                bundle.putInt("tabIndex", tabIndex);
                                            }
                                            intent.putExtra("b", bundle);

                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    });
                                }
                            };
                            setAdapter(rBaseAdapter, 1);

                        } else {
                            rBaseAdapter.addData(frameData);
                        }
                        // A page with fewer than 10 rows counts as the last one: 7 rows turns load
                        // more off, while exactly 10 keeps it on, so a final full page costs one
                        // more request.
                        if (frameData.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        if (page > 1) page--;
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    if (page > 1) page--;
                    // A null JSON body means the request itself failed, so the generic HTTP
                    // message is shown instead of server info.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.service_result_accept_record, params, pageCallback);

    }
}
