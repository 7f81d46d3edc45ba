/*
 * A single-method contract for drawing an image path into an ImageView at a given width and
 * height; it is also Serializable.
 */
package com.ralvador.app.pairing.old.view.activity.inter;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * 相册使用的图片加载方式。
 */
public interface ImageLoader extends Serializable {

    void displayImage(Context context, String path, ImageView imageView, int width, int height);
}
