/*
 * Shows one type of message as a paged pull-to-refresh list, where the type is chosen by an int
 * from the starting intent. Refresh and load-more both change page and then call getPageData,
 * whose callback either replaces the list (page 1) or appends to it. Tapping a row marks it read
 * on screen, sends changeStatus for that message id, and opens the row's url. The page and msgList
 * fields are shared by the pull listener, the callback and the click handler.
 */
package com.ralvador.app.pairing.old.activity;

import android.os.Bundle;
import android.text.Html;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BasePullActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.MsgInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageListActivity extends BasePullActivity {

    /**
     * Message type taken from the intent; it is the key into the app-wide message map for the
     * title and is sent as messageType on every request.
     */
    private int type;
    private List<MsgInfo> msgList;
    private RBaseAdapter<MsgInfo> rBaseAdapter;
    /**
     * 1-based page number for the next request; it is moved before a request and moved back on
     * failure.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pull handlers are set up before the first request.
        initView();
        type = (int) getIntentFrom("int");
        // The type must already be a key in mapMsg, because get(type).name is read directly.
        setTitleValue(MyApplication.getInstance().mapMsg.get(type).name);
        getPageData();
    }


    private void initView() {
        // Load-more stays off until a page comes back with a full 10 items.
        ptrlList.setCanLoadMore(false);
        ptrlList.setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getPageData();
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request, and the callback moves it back if the
                // load fails.
                page++;
                getPageData();
            }
        });
    }

    private void getPageData() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", page);
        map.put("numPerPage", 10);
        map.put("messageType", type);

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Both finish calls run because the callback cannot tell whether a refresh or a
                // load-more started the request.
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                if (object != null) {
                    BaseJSonResult<List<MsgInfo>> result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<MsgInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null) {
                        // On a failed load-more the page goes back one, so the next pull asks for
                        // the same page again: a failed request for page 3 leaves page at 2, and
                        // the next pull requests 3. Page 1 is never lowered.
                        if (page > 1) {
                            page--;
                        }
                        return;
                    }
                    // Both the result code and the succeed flag must pass for the data to be used.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<MsgInfo> list = result.getData();
                        // On page 1 a new adapter is built over the returned list, which replaces
                        // any rows shown before.
                        if (page == 1) {
                            msgList = list;
                            rBaseAdapter = new RBaseAdapter<MsgInfo>(R.layout.item_msg, msgList) {
                                @Override
                                protected void convert(BaseViewHolder helper, MsgInfo item) {
                                    helper.setText(R.id.msg_date, item.gmtCreate);
                                    helper.setText(R.id.msg_title, item.messageTitle);
                                    // A null body is shown as empty text; any other body is
                                    // rendered from HTML.
                                    helper.setText(R.id.msg_content, item.messageContent == null ? "" : Html.fromHtml(item.messageContent));
                                    helper.setVisible(R.id.point_msg_new, item.readStatus == 0);//0未读1已读
                                }
                            };
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                // The read flag is set on screen before the server call, and
                                // notifyItemChanged rebinds the row so the new-message dot hides
                                // at once.
                                msgList.get(position).readStatus = 1;
                                changeStatus(msgList.get(position).messageId);
                                rBaseAdapter.notifyItemChanged(position);
                                IntentManager.getInstance().buildInIntent(mContext, msgList.get(position).url);
                            });
                            setAdapter(rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(list);
                        }
                        // A short page means no more data. With 7 items load-more turns off; with
                        // 10 it stays on.
                        if (list.size() < 10){
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        }else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        if (page > 1) {
                            page--;
                        }
                        showMsg(result.getInfo());
                    }
                } else {
                    if (page > 1) {
                        page--;
                    }
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.notification_list, map, ajaxCallback);
    }

    /**
     * Sends a read-status update for one message id. The response is not examined, because the row
     * was already updated on screen.
     */
    private void changeStatus(Integer id) {
        Map<String, Object> map = new HashMap<>();
        map.put("messageId", id);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.notification_update_one, map, ajaxCallback);
    }


}
