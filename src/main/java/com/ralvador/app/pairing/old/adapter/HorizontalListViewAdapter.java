/*
 * Feeds a horizontal list of enterprise covers. setData replaces the backing list and refreshes,
 * and getCount and getItem read that list by position. getView reuses a recycled ImageView or
 * makes a new one, sizes it to a quarter of the screen width given at construction, and loads the
 * entry's coverImage into it with Glide.
 */
package com.ralvador.app.pairing.old.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvador.app.pairing.old.bean.EnterpriseInfo;
import com.ralvador.app.pairing.old.tools.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页入驻企业横向条：每项显示企业封面，一屏放四项。
 */
public class HorizontalListViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final int itemWidth;
    private List<EnterpriseInfo> mData = new ArrayList<>();

    public HorizontalListViewAdapter(Context context, int screenWidth) {
        this.mContext = context;
        // Integer division drops the remainder: a 1080 px screen gives 270 px items, and a 1081 px
        // screen gives the same.
        this.itemWidth = screenWidth / 4;
    }

    public void setData(List<EnterpriseInfo> data) {
        // A null list becomes an empty one, so getCount never sees null; a non-null list is kept
        // as given, not copied.
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public EnterpriseInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled ImageView is reused; any other recycled view is ignored and a fresh
        // ImageView is built.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
        // Layout params are set on every bind, so a reused view also gets this adapter's width and
        // full height.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        int padding = DensityUtil.dip2px(mContext, 5);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(mContext).load(mData.get(position).coverImage).into(imageView);
        return imageView;
    }
}
