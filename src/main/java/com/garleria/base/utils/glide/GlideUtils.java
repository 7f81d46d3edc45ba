/*
 * Loads URL images into ImageViews with Glide, either plain, circle-cropped, or center-cropped
 * with rounded corners. Every variant passes through withPlaceholder, which sets the same drawable
 * as placeholder and error image unless the id is 0. Glide.with ties each request to the given
 * context's lifecycle.
 */
package com.garleria.base.utils.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.garleria.base.utils.DisplayUtil;

import android.graphics.drawable.Drawable;

/**
 * Glide 图片加载；placeholder 为 0 时不设占位图
 */
public class GlideUtils {

    public static void showImageView(Context context, String url, ImageView imageView) {
        showImageView(context, 0, url, imageView);
    }

    public static void showImageView(Context context, int placeholder, String url, ImageView imageView) {
        withPlaceholder(Glide.with(context).load(url), placeholder).into(imageView);
    }

    public static void showImageViewToCircle(Context context, int placeholder, String url, ImageView imageView) {
        withPlaceholder(Glide.with(context).load(url), placeholder)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imageView);
    }

    /**
     * 圆角图片，radius 单位 dp
     */
    public static void showImageViewToRound(Context context, int placeholder, String url, ImageView imageView, int radius) {
        withPlaceholder(Glide.with(context).load(url), placeholder)
                .transform(new CenterCrop(), new RoundedCorners(Math.max(1, DisplayUtil.dip2px(context, radius))))
                .into(imageView);
    }

    private static RequestBuilder<Drawable> withPlaceholder(RequestBuilder<Drawable> builder, int placeholder) {
        if (placeholder != 0) {
            // Resource id 0 is never a valid resource, so it serves as "no placeholder".
            return builder.placeholder(placeholder).error(placeholder);
        }
        return builder;
    }
}
