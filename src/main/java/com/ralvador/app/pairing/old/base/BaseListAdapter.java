/*
 * Base ListView adapter that holds a list of items and a single row layout id. getView reuses or
 * inflates a row through BaseViewHolder, then passes the holder, the position, the list and the
 * item to the subclass's abstract getView to fill in.
 */
package com.ralvador.app.pairing.old.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * Starts empty, so a null list in the constructor still gives a working adapter; a non-null
     * list is stored by reference and stays shared with the caller.
     */
    protected List<T> mDatas = new ArrayList<T>();

    protected Context mContext;

    protected LayoutInflater mInflater;

    protected int mLayoutId;


    public BaseListAdapter(Context context, List<T> mDatas, int mLayoutId) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mLayoutId = mLayoutId;
        if (mDatas != null) {
            this.mDatas = mDatas;
        }
    }

    /**
     * Swaps in the new list by reference and redraws every row.
     */
    public void notityAdapter(List<T> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder viewHolder = BaseViewHolder.getInstance(mContext, parent, position, mLayoutId, convertView);
        getView(viewHolder, position, mDatas, mDatas.get(position));
        return viewHolder.getConvertView();
    }

    public abstract void getView(BaseViewHolder viewHolder, int positon,
                                 List<T> lists, T t);

    public List<T> getDatas() {
        return mDatas;
    }
    /**
     * Removes the first element equal to item, following List.remove(Object), then redraws; if
     * nothing matches, the list is unchanged.
     */
    public void removeItem(T item) {
        mDatas.remove(item);
        this.notifyDataSetChanged();
    }

}
