// Stand-in for the TiNet online-service kit (com.ti-net.oskit), which no registry serves. The
// customer-service chat server cannot be had here: the image loader the app hands to the kit.
package com.tinet.oskit.listener;

import android.content.Context;
import android.widget.ImageView;

public interface TImageLoader {
    void loadImage(ImageView imageView, Object model);

    void loadImage(ImageView imageView, Object model, int placeholderRes, int errorRes);

    void loadImage(ImageView imageView, Object model, int width, int height, TImageLoaderListener listener);

    void loadImage(Context context, Object model, int width, int height, TImageLoaderListener listener);
}
