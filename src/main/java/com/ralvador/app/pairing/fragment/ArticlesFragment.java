/*
 * Shows a pull-to-refresh list of collected articles, fetched from the server ten per page. A pull
 * refresh sets page to 1 and rebuilds the adapter from the first page, while load more increments
 * page and appends to it. Each request ends in one callback that stops the refresh indicator,
 * parses the list and turns load more on only when a full page of ten came back. Tapping a row
 * opens its detail screen with the article id, and tapping its collection button sends a
 * collect-status request and then refreshes the whole list.
 */
package com.ralvador.app.pairing.fragment;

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
import com.ralvador.app.pairing.activity.ArticlesDetailActivity;
import com.ralvador.app.pairing.base.BasePullFragment;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.InformationInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.pulltorefresh.OnPullRefreshListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ArticlesFragment extends BasePullFragment implements OnPullRefreshListener {

    /**
     * Page number sent as pageNum. It starts at 1, goes up by one on each load more, and is
     * stepped back after a failed load so the same page is asked for again; for example, loading
     * page 3 fails, page returns to 2, and the next load more asks for 3 again.
     */
    int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Load more stays off until the callback sees a page of ten items.
        ptrlList.setCanLoadMore(false);
        ptrlList.autoRefresh();
        // The fragment handles both pull events, and both go through getPageData with a different
        // page value.
        ptrlList.setOnPullRefreshListener(this);
        return view;
    }

    @Override
    public void onRefresh() {
        // A refresh always reloads from the first page, and the callback then replaces the list
        // and adapter instead of appending.
        page = 1;
        getPageData();
    }

    @Override
    public void onLoadMore() {
        page++;
        getPageData();
    }

    /**
     * Both are replaced whenever page 1 loads; later pages are appended through the adapter, and
     * item clicks look up the tapped row in dataList.
     */
    RBaseAdapter<InformationInfo> rBaseAdapter;
    List<InformationInfo> dataList;

    private void getPageData() {
        Map<String, Object> param = new HashMap<>();
        param.put("pageNum", page);
        param.put("numPerPage", 10);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                // The indicator and dialog are stopped on every response, before any early return
                // below.
                ptrlList.finishRefresh();
                dismissProgressDialog();
                if (jsonObject != null) {
                    BaseJSonResult obj = ECJSon2BeanUtils.toJsonListBaseJSonResult(new TypeToken<Collection<InformationInfo>>() {
                    }, StringUtils.toString(jsonObject));
                    if (obj == null) {
                        // Undoes the increment from onLoadMore so the failed page can be requested
                        // again; page 1 is never lowered.
                        if (page > 1) page--;
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(obj.getResult()) && obj.getSucceed()) {
                        List<InformationInfo> data = (List<InformationInfo>) obj.getData();
                        // The first page builds a new adapter bound to this list and attaches it,
                        // dropping any rows from an earlier load.
                        if (page == 1) {
                            dataList = data;
                            rBaseAdapter = new RBaseAdapter<InformationInfo>(R.layout.item_articles_collect, dataList) {
                                @Override
                                protected void convert(BaseViewHolder baseViewHolder, InformationInfo item) {
                                    ImageLoadHelper.getInstance().loadImageWithCreateShow((ImageView) baseViewHolder.getView(R.id.img_articles),
                                            item.coverImage);
                                    baseViewHolder.setText(R.id.tv_title, item.title);
                                    baseViewHolder.setText(R.id.tv_type, item.informationType);
                                    // Each row's collection button sends the request for that
                                    // row's article id.
                                    baseViewHolder.getView(R.id.tv_collection).setOnClickListener(v -> collectRequirement(item.informationId));
                                }
                            };
                            rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
                                InformationInfo informationInfo = dataList.get(position);
                                IntentManager.getInstance().setIntentTo(mContext, ArticlesDetailActivity.class, informationInfo.informationId);
                            });
                            setAdapter(recycleView, rBaseAdapter, 1);
                        } else {
                            rBaseAdapter.addData(data);
                        }

                        // Fewer than ten items means there is no full page left, so load more and
                        // the footer are turned off; exactly ten keeps them on even if the next
                        // page turns out empty.
                        if (data.size() < 10) {
                            ptrlList.setCanLoadMore(false);
                            getFoot(false);
                        } else {
                            ptrlList.setCanLoadMore(true);
                            getFoot(true);
                        }
                    } else {
                        if (page > 1) page--;
                        showMsg(obj.getInfo());
                    }
                } else {
                    if (page > 1) page--;
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/IndustryInformation/collection-articles", param, ajaxCallback);
    }

    /**
     * Posts the article id with collectStatus 1; on success it shows a fixed message and triggers
     * a refresh, so the list reloads from page 1.
     */
    private void collectRequirement(int informationId) {
        showProgressDialog();
        Map<String, Object> param = new HashMap<>();
        param.put("informationId", informationId);
        param.put("collectStatus", 1);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                dismissProgressDialog();
                if (jsonObject != null) {
                    BaseJSonResult obj = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(jsonObject));
                    if (obj == null) {
                        return;
                    } else if (ResultCode.SUCCESS.equals(obj.getResult()) && obj.getSucceed()) {
                        showMsg("取消收藏");
                        ptrlList.autoRefresh();
                    } else {
                        showMsg(obj.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/IndustryInformation/cancel-or-collect-articles", param, ajaxCallback);
    }
}
