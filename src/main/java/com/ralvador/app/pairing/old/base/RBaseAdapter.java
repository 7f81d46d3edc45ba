/*
 * Generic quick adapter with an empty convert, so subclasses do the row binding. A switch can
 * limit how many rows appear to the first N items.
 */
package com.ralvador.app.pairing.old.base;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 基础适配器
 *
 */
public class RBaseAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    private List<T> list;

    private boolean mIsShowOnlyCount;
    private int mCount = 1;

    public RBaseAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
    }

    public void setShowOnlyThree(boolean show) {
        setShowOnlyCount(show, 3);
    }

    public void setShowOnlyCount(boolean b, int count) {
        this.mIsShowOnlyCount = b;
        this.mCount = count;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: with 10 items and setShowOnlyThree(true), min(10, 3) gives 3 rows; with 2 items
        // it gives 2.
        return mIsShowOnlyCount ? Math.min(super.getItemCount(), mCount) : super.getItemCount();
    }
}
