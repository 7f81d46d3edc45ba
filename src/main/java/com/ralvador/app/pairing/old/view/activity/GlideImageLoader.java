/*
 * Implements the gallery ImageLoader with Glide: each call loads the path, decodes it at width by
 * height, crops it to fill and sets it on the ImageView, tied to the given context.
 */
package com.ralvador.app.pairing.old.view.activity;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvador.app.pairing.old.view.activity.inter.ImageLoader;

/**
 * 用 Glide 加载相册图片（本地路径），按给定尺寸解码、居中裁剪。
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView, int width, int height) {
        Glide.with(context).load(path).override(width, height).centerCrop().into(imageView);
    }
}
