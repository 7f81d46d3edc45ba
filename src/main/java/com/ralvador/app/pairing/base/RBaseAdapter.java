/*
 * Generic BaseQuickAdapter whose convert binds nothing, with an option to cap how many rows are
 * shown. setShowOnlyCount stores the flag and the limit and then refreshes the list. While the
 * flag is on, getItemCount returns the smaller of the data size and the limit. For example, 10
 * items with a limit of 3 show 3 rows, and 2 items show 2.
 */
package com.ralvador.app.pairing.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class RBaseAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    private boolean mIsShowOnlyCount;
    /**
     * Used only while mIsShowOnlyCount is true; setShowOnlyCount overwrites it.
     */
    private int mCount = 1;

    private List<T> list;

    public RBaseAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    /**
     * Caps the visible rows at 3 when enabled.
     */
    public void setShowOnlyThree(boolean isShowOnlyThree) {
        setShowOnlyCount(isShowOnlyThree, 3);
    }

    public void setShowOnlyCount(boolean isShowOnlyCount, int showCount) {
        this.mIsShowOnlyCount = isShowOnlyCount;
        this.mCount = showCount;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mIsShowOnlyCount ? Math.min(super.getItemCount(), mCount) : super.getItemCount();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, T t) {

    }

}
