/*
 * Shows one category's news as a paged list of 20 items per request, with pull-to-refresh and
 * load-more. The category id comes from the "id" argument, and the optional keyWords filter is set
 * by the parent through setKeyWords. Refresh, loadData and setKeyWords reset page to 1, and
 * load-more increments it. HttpObserver receives page, rvList and the adapter and is given the
 * records through getList.
 */
package com.ralvador.app.pairing.old.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.ArticlesDetailActivity;
import com.ralvador.app.pairing.old.activity.NewsDetailsActivity;
import com.ralvador.app.pairing.old.bean.ListRoot;
import com.ralvador.app.pairing.old.bean.NewsInfo;
import com.ralvador.app.pairing.old.fragment.adapter.NewsListAdapter;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.http.fragment.BaseFragment;
import com.garleria.base.widget.swipe.OnSimpleLoadListener;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

import java.util.List;

/**
 * @Description: 资讯列表
 */
public class NewsListFragment extends BaseFragment {
    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;

    private NewsListAdapter baseQuickAdapter;
    private int id;
    private String keyWords;

    /**
     * page is 1-based. A refresh resets it, load-more advances it, and a failed request steps it
     * back.
     */
    private int page = 1;

    public static NewsListFragment newInstance(int id) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getResId() {
        return R.layout.fragment_news_list;
    }

    @Override
    protected void initViews() {
        // The argument is read here, so setKeyWords must not run before initViews, or the request
        // would use id 0.
        id = getArguments().getInt("id");
        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        baseQuickAdapter = new NewsListAdapter();
        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                NewsInfo itemBean = baseQuickAdapter.getItem(position);
                // Items of type 1 open ArticlesDetailActivity with informationId. Any other type
                // opens NewsDetailsActivity with both this page's category id and the
                // informationId.
                if (itemBean.getItemType() == 1) {
                    //资讯文章
                    IntentManager.getInstance().setIntentTo(getContext(), ArticlesDetailActivity.class, itemBean.informationId);
                } else {
                    NewsDetailsActivity.start(getContext(), id, itemBean.informationId);
                }
            }
        });
        rvList.getRecyclerView().setAdapter(baseQuickAdapter);
        // A blank 300 px footer leaves scroll room below the last item.
        View footerView = new View(getContext());
        footerView.setLayoutParams(new RecyclerView.LayoutParams(0, 300));
        baseQuickAdapter.addFooterView(footerView);

        rvList.setOnLoadListener(new OnSimpleLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                requestData(false);
            }

            @Override
            public void onLoadMore() {
                page++;
                requestData(false);
            }

            // Retrying goes through loadData, so it restarts at page 1 with isFirst set to true.
            @Override
            protected void onReRequest() {
                loadData();
            }
        });
    }

    @Override
    protected void loadData() {
        page = 1;
        requestData(true);
    }


    /**
     * isFirst is true only on the loadData path and false for refresh and load-more. keyWords is
     * sent as-is and stays null until setKeyWords is called.
     */
    private void requestData(boolean isFirst) {
        RetrofitManager.getInstance().create(HttpService.class)
                .getIndustryPage(page, 20, id, keyWords)
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<ListRoot<NewsInfo>>(isFirst, page, rvList, baseQuickAdapter) {
                    @Override
                    public List getList(Root<ListRoot<NewsInfo>> response) throws Exception {
                        return response.getData().getRecords();
                    }

                    @Override
                    public void onError(int code, String result) {
                        super.onError(code, result);
                        // Rolls back a failed load-more so the same page is requested next time.
                        // For example, when the request for page 4 fails, page returns to 3 and
                        // the next load-more asks for 4 again. On page 1 the value stays at 1.
                        if (NewsListFragment.this.page > 1) NewsListFragment.this.page--;
                    }
                });
    }

    /**
     * Stores the filter and reloads from page 1. The keyword stays in effect for all later
     * refreshes and load-more requests.
     */
    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
        loadData();
    }

}
