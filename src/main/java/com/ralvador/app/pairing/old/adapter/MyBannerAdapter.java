/*
 * Binds each ImagesInfo in the banner's list to the holder's ImageView: the image is cropped to
 * fill the slot and loaded from its ossUrl with Glide, using the context given at construction.
 */
package com.ralvador.app.pairing.old.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvador.app.pairing.old.bean.ImagesInfo;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

/**
 * 产品/服务详情的轮播图：显示每张图片的 ossUrl。
 */
public class MyBannerAdapter extends BannerImageAdapter<ImagesInfo> {
    private final Context mContext;

    public MyBannerAdapter(List<ImagesInfo> data, Context context) {
        super(data);
        this.mContext = context;
    }

    @Override
    public void onBindView(BannerImageHolder holder, ImagesInfo data, int position, int size) {
        // The scale type is set on every bind because the banner reuses its holders.
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(mContext).load(data.ossUrl).into(holder.imageView);
    }
}
