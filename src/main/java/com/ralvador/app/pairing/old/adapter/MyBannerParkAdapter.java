package com.ralvador.app.pairing.old.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ralvador.app.pairing.old.bean.ParkListInfo;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

/**
 * 园区主页的轮播图：显示园区封面。
 * width is the banner's measured width in pixels, or 0 when it was not measured yet; a known
 * width caps the decoded image size.
 */
public class MyBannerParkAdapter extends BannerImageAdapter<ParkListInfo> {
    private final Context mContext;
    private final int width;

    public MyBannerParkAdapter(List<ParkListInfo> data, Context context, int width) {
        super(data);
        this.mContext = context;
        this.width = width;
    }

    @Override
    public void onBindView(BannerImageHolder holder, ParkListInfo data, int position, int size) {
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RequestBuilder<Drawable> request = Glide.with(mContext).load(data.coverImage);
        if (width > 0) {
            request = request.override(width, width / 2);
        }
        request.into(holder.imageView);
    }
}
