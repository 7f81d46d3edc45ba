/*
 * Lists the messages of one type in a pull-to-refresh list, ten per page, and marks a message read
 * when it is tapped. Refresh resets page to 1 and load-more advances it. Both then call
 * getPageData, whose callback replaces the adapter for page 1 or appends later pages. A failed
 * load steps page back, so the next load-more asks for the same page again.
 */
package com.ralvador.app.pairing.activity;

import android.os.Bundle;
import android.text.Html;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BasePullActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.MsgInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.pulltorefresh.OnPullRefreshListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageListActivity extends BasePullActivity {

    /**
     * Message type read from the intent. It picks the title from the application's mapMsg and is
     * sent as messageType.
     */
    private int type;
    /**
     * Last requested page, counted from 1. It is raised before a load-more request and lowered
     * again if that request fails.
     */
    private int page = 1;
    private List<MsgInfo> msgList;
    private RBaseAdapter<MsgInfo> rBaseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        type = (Integer) getIntentFrom("int");
        setTitleValue(MyApplication.getInstance().mapMsg.get(type).name);
        getPageData();
    }

    private void initView() {

        // Load-more stays off until a page comes back with ten items.
        ptrlList.setCanLoadMore(false);
        ptrlList.setOnPullRefreshListener(new OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                page = 1;
                getPageData();
            }

            @Override
            public void onLoadMore() {
                ++page;
                getPageData();
            }
        });
    }

    private void getPageData() {
        Map<String, Object> param = new HashMap();
        param.put("pageNum", page);
        param.put("numPerPage", 10);
        param.put("messageType", type);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Both indicators are ended whatever started the request, because the callback
                // cannot tell a refresh from a load-more.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (json != null) {
                    BaseJSonResult<List<MsgInfo>> baseJSonResult = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<MsgInfo>>() {
                    }, StringUtils.toString(json));
                    if (baseJSonResult == null) {
                        // Roll back the page number. For example, a failed request for page 3
                        // leaves page at 2, so the next load-more asks for 3 again. Page 1 is
                        // never lowered.
                        if (page > 1) {
                            page--;
                        }
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult()) && baseJSonResult.getSucceed()) {
                        List<MsgInfo> data = baseJSonResult.getData();
                        // A first page replaces the list and the adapter entirely. Later pages are
                        // appended to the existing adapter.
                        if (page == 1) {
                            msgList = data;
                            rBaseAdapter = new RBaseAdapter<MsgInfo>(R.layout.item_msg, msgList) {
                                @Override
                                protected void convert(BaseViewHolder helper, MsgInfo item) {
                                    helper.setText(R.id.msg_date, item.gmtCreate);
                                    helper.setText(R.id.msg_title, item.messageTitle);
                                    // Null content shows an empty string instead of being passed
                                    // to Html.fromHtml.
                                    helper.setText(R.id.msg_content, item.messageContent == null ? "" : Html.fromHtml(item.messageContent));
                                    // The new-message dot shows only while readStatus is 0.
                                    helper.setVisible(R.id.point_msg_new, item.readStatus == 0);
                                }
                            };
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                // The row is marked read locally before the server answers.
                                // changeStatus ignores the response, so a failed server update is
                                // not reflected here.
                                msgList.get(position).readStatus = 1;
                                changeStatus(msgList.get(position).messageId);
                                rBaseAdapter.notifyItemChanged(position);
                                IntentManager.getInstance().buildInIntent(mContext, msgList.get(position).url);
                            });
                            setAdapter(rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(data);
                        }
                        // Fewer than ten items means there is no further page: 7 items turn
                        // load-more off. Exactly 10 items keeps it on, even if the next page turns
                        // out empty.
                        if (data.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        if (page > 1) {
                            page--;
                        }
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    if (page > 1) {
                        page--;
                    }
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/notice/notification-list", param, cb);
    }

    private void changeStatus(Integer messageId) {
        Map<String, Object> param = new HashMap();
        param.put("messageId", messageId);

        // The empty callback discards any response, so the caller gets no success or failure
        // signal.
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example//pairing/notice/update-notification-status", param, cb);
    }

}
