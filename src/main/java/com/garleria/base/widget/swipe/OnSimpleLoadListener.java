package com.garleria.base.widget.swipe;

/**
 * SwipeRecyclerView 的刷新、加载更多、出错重试回调，按需重写
 */
public abstract class OnSimpleLoadListener {

    /**
     * 下拉刷新
     */
    public void onRefresh() {
    }

    /**
     * 滑到底部加载更多
     */
    public void onLoadMore() {
    }

    /**
     * 点击错误页重试
     */
    protected void onReRequest() {
    }
}
