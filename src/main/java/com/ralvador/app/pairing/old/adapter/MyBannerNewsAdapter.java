/*
 * Binds each BannerInfo's coverImage into the banner's ImageView with Glide. A listener installed
 * in the constructor opens the clicked item's url through IntentManager.
 */
package com.ralvador.app.pairing.old.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvador.app.pairing.old.bean.BannerInfo;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

/**
 * 资讯页顶部轮播图：显示封面，点击按其 url 跳转（与 NewsCenterFragment 的轮播相同）。
 */
public class MyBannerNewsAdapter extends BannerImageAdapter<BannerInfo> {
    private final Context mContext;

    public MyBannerNewsAdapter(List<BannerInfo> data, Context context) {
        super(data);
        this.mContext = context;
        // The listener is registered once for the whole adapter; the banner hands it the clicked
        // BannerInfo, so item.url is the link of the slide that was tapped.
        setOnBannerListener((item, position) -> IntentManager.getInstance().buildInIntent(mContext, item.url));
    }

    @Override
    public void onBindView(BannerImageHolder holder, BannerInfo data, int position, int size) {
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(mContext).load(data.coverImage).into(holder.imageView);
    }
}
