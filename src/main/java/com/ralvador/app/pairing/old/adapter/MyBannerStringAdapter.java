/*
 * Turns a list of image addresses into ImagesInfo items before handing them to the banner, then
 * loads each item's url into a cropped ImageView with Glide.
 */
package com.ralvador.app.pairing.old.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvador.app.pairing.old.bean.ImagesInfo;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片地址列表的轮播图（园区详情）。Each address becomes an ImagesInfo whose url is that
 * address, so the banner holds ImagesInfo items like the other image banners.
 */
public class MyBannerStringAdapter extends BannerImageAdapter<ImagesInfo> {
    private final Context mContext;

    public MyBannerStringAdapter(List<String> urls, Context context) {
        // toImages has to be static because it runs inside the super() call, before any instance
        // field exists.
        super(toImages(urls));
        this.mContext = context;
    }

    private static List<ImagesInfo> toImages(List<String> urls) {
        List<ImagesInfo> images = new ArrayList<>();
        // A null list gives an empty banner; a null entry still becomes an item, and its url is
        // null.
        if (urls != null) {
            for (String url : urls) {
                ImagesInfo info = new ImagesInfo();
                info.url = url;
                images.add(info);
            }
        }
        return images;
    }

    @Override
    public void onBindView(BannerImageHolder holder, ImagesInfo data, int position, int size) {
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(mContext).load(data.url).into(holder.imageView);
    }
}
