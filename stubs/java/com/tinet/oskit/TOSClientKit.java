// Stand-in for the TiNet online-service kit (com.ti-net.oskit), which no registry serves. The
// customer-service chat server cannot be had here, so initSDK only keeps the settings and the loader.
package com.tinet.oskit;

import android.app.Application;

import com.tinet.oskit.listener.TImageLoader;
import com.tinet.oslib.config.TOSInitOption;

public class TOSClientKit {

    private static TOSInitOption option;
    private static TImageLoader imageLoader;

    public static void initSDK(Application application, TOSInitOption option, TImageLoader imageLoader) {
        TOSClientKit.option = option;
        TOSClientKit.imageLoader = imageLoader;
    }
}
