/*
 * Wraps a RecyclerView it creates itself in the refresh-and-status container it extends.
 * Pull-to-refresh and retry are forwarded to the OnSimpleLoadListener, and scrolling down to the
 * bottom asks it for the next page. loadingMore blocks repeat requests until loadComplete,
 * finishLoadMoreWithNoMoreData or resetNoMoreData clears it, and noMoreData stops paging until a
 * refresh or reset. Adapters with a header show the empty state inside the list instead of the
 * container's empty page.
 */
package com.garleria.base.widget.swipe;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.garleria.base.status.StatusViewContainer;
import com.garleria.base.status.SwipeStatusViewContainer;

/**
 * 带下拉刷新、滑到底部加载更多和状态页的 RecyclerView
 */
public class SwipeRecyclerView extends SwipeStatusViewContainer {

    private final RecyclerView recyclerView;
    private OnSimpleLoadListener onLoadListener;
    private boolean loadMoreEnable = true;
    private boolean loadingMore;
    private boolean noMoreData;

    public SwipeRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        // Index 0 inserts the list before any children already present, so those are drawn over
        // it.
        addView(recyclerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // Fires only on a downward scroll that has reached the bottom, so the first layout
                // (dy 0) or a list too short to scroll never triggers it.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public StatusViewContainer getStatusViewContainer() {
        return this;
    }

    public void setOnLoadListener(OnSimpleLoadListener listener) {
        onLoadListener = listener;
        // A refresh clears noMoreData so paging can resume; loadingMore is left for loadComplete
        // to clear.
        setOnRefreshListener(() -> {
            noMoreData = false;
            listener.onRefresh();
        });
        setOnRetryListener(v -> listener.onReRequest());
    }

    public void setDisableRefresh() {
        setRefreshEnable(false);
    }

    public void setDisableLoadMore() {
        loadMoreEnable = false;
    }

    /**
     * 结束刷新和加载更多
     */
    @Override
    public void loadComplete() {
        super.loadComplete();
        // Clears loadingMore so the next scroll to the bottom can request another page.
        loadingMore = false;
    }

    /**
     * 列表带头部（如首页的头部）时，空数据提示放进列表、显示在头部下面，头部照常可见可点
     */
    @Override
    public void showEmpty() {
        // Only a BaseQuickAdapter with a header layout takes this path: e.g. a list with a header
        // and no items keeps the header visible, shows a centered gray emptyText below it, and
        // leaves the container on its content page.
        if (recyclerView.getAdapter() instanceof BaseQuickAdapter && ((BaseQuickAdapter<?, ?>) recyclerView.getAdapter()).hasHeaderLayout()) {
            BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) recyclerView.getAdapter();
            // The empty view is built once; later calls reuse it without updating its text.
            if (!adapter.hasEmptyView()) {
                TextView empty = new TextView(getContext());
                empty.setGravity(Gravity.CENTER);
                empty.setTextColor(Color.parseColor("#999999"));
                empty.setText(emptyText);
                adapter.setHeaderWithEmptyEnable(true);
                adapter.setEmptyView(empty);
            }
            showContent();
            return;
        }
        super.showEmpty();
    }

    /**
     * 没有更多数据，不再触发加载更多，直到 resetNoMoreData 或下拉刷新
     */
    public void finishLoadMoreWithNoMoreData() {
        loadingMore = false;
        noMoreData = true;
    }

    public void resetNoMoreData() {
        loadingMore = false;
        noMoreData = false;
    }

    private void loadMore() {
        // Any of these conditions skips the request, so a running refresh or a missing listener
        // never produces a load-more.
        if (!loadMoreEnable || loadingMore || noMoreData || isRefreshing() || onLoadListener == null) {
            return;
        }
        // Set before the callback so a scroll event arriving during it cannot start a second load.
        loadingMore = true;
        onLoadListener.onLoadMore();
    }
}
