package com.ralvador.app.pairing.old.view.pulltorefresh;

/**
 * PullToRefreshLayout 的回调：下拉刷新与上拉加载更多。
 * The layout stays in its refreshing/loading state until finishRefresh()/finishLoadMore().
 */
public interface OnPullRefreshListener {

    void onRefresh();

    void onLoadMore();
}
