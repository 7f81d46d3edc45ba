// Stand-in for the TiNet online-service kit (com.ti-net.oskit), which no registry serves. The
// customer-service chat server cannot be had here: told when an image has loaded or failed.
package com.tinet.oskit.listener;

import android.graphics.drawable.Drawable;

public interface TImageLoaderListener {
    void onResourceReady(Drawable drawable);

    void onLoadFailed();
}
