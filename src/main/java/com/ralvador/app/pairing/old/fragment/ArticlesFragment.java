/*
 * Shows the user's collected articles in a pull-to-refresh list, fetched ten at a time from the
 * collection_articles endpoint, and lets each row remove its article from the collection.
 * onRefresh resets the page to 1 and onLoadMore advances it, and both call getPageData. Its
 * callback rebuilds the adapter for page 1 and appends rows for later pages. It rolls the page
 * counter back on any failure, so the next load-more asks for the same page again. A successful
 * removal through collectRequirement asks the list to refresh again.
 */
package com.ralvador.app.pairing.old.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.ArticlesDetailActivity;
import com.ralvador.app.pairing.old.base.BasePullFragment;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.InformationInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.pulltorefresh.OnPullRefreshListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ArticlesFragment extends BasePullFragment implements OnPullRefreshListener {
    /**
     * One-based number of the page last requested; it is incremented before a load-more request
     * and decremented on failure, but never below 1.
     */
    private int page = 1;
    /**
     * Rows from the latest page-1 response; the adapter is built over this list and item clicks
     * index into it by position.
     */
    private List<InformationInfo> dataList;
    private RBaseAdapter<InformationInfo> rBaseAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Load-more stays off until a response shows a full page of 10 items.
        ptrlList.setCanLoadMore(false);
        ptrlList.autoRefresh();
        ptrlList.setOnPullRefreshListener(this);
        return view;
    }

    private void getPageData() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", page);
        map.put("numPerPage", 10);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // The refresh indicator and progress dialog are closed for every response,
                // including a null body or a failed parse.
                ptrlList.finishRefresh();
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<InformationInfo>>() {
                    }, StringUtils.toString(object));
                    if (result == null) {
                        // Undoes the increment from onLoadMore, for example page 3 failing puts
                        // page back to 2; on page 1 nothing changes.
                        if (page > 1) page--;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        List<InformationInfo> data = (List<InformationInfo>) result.getData();
                        // A page-1 response replaces the list and builds a new adapter, so a
                        // refresh drops any pages appended earlier.
                        if (page == 1) {
                            dataList = data;
                            rBaseAdapter = new RBaseAdapter<InformationInfo>(R.layout.item_articles_collect, dataList) {
                                @Override
                                protected void convert(BaseViewHolder baseViewHolder, InformationInfo item) {
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) baseViewHolder.getView(R.id.img_articles), item.coverImage);
                                    baseViewHolder.setText(R.id.tv_title, item.title);
                                    baseViewHolder.setText(R.id.tv_type, item.informationType);
                                    // The collection button calls collectRequirement with this
                                    // row's article id instead of opening the article.
                                    baseViewHolder.getView(R.id.tv_collection).setOnClickListener(v -> {
                                        collectRequirement(item.informationId);
                                    });
                                }
                            };
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                // The position from the click is used directly as an index into
                                // dataList to get the article id for the detail screen.
                                InformationInfo informationInfo = dataList.get(position);
                                IntentManager.getInstance().setIntentTo(mContext,ArticlesDetailActivity.class,informationInfo.informationId);
                            });
                            setAdapter(recycleView, rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(data);
                        }
                        // A short page means there is nothing more to fetch: with 7 items,
                        // load-more is turned off and getFoot(false) is shown, while exactly 10
                        // keeps it on.
                        if (data.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        // The server answered but reported failure, so the page number is rolled
                        // back and the server's info text is shown.
                        if (page > 1) page--;
                        showMsg(result.getInfo());
                    }
                } else {
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.collection_articles, map, ajaxCallback);
    }

    /**
     * 取消收藏
     *
     * @param informationId
     */
    private void collectRequirement(int informationId) {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("informationId", informationId);
        // Sends the article id with collectStatus 1, the request this screen uses to take the
        // article out of the collection.
        map.put("collectStatus", 1);
        AjaxCallback ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    // An unparseable body ends the callback here with no message, after the dialog
                    // has already been dismissed.
                    if (result == null)
                        return;
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        showMsg("取消收藏");
                        // The list refreshes so the removed article disappears from the rows
                        // shown.
                        ptrlList.autoRefresh();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.collect_articles, map, ajaxCallback);
    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 makes the callback replace the adapter instead of appending to it.
        page = 1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, and the callback relies on this when it
        // decrements after a failure.
        page++;
        getPageData();
    }
}
