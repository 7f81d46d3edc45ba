/*
 * A process-wide singleton that holds the current GalleryConfig for GalleryPickActivity to read,
 * and launches that activity. open sends onStart before starting the activity. With no config or
 * no callback, open does nothing and sends no callback. A config set later replaces the one a
 * picker reads when it starts.
 */
package com.ralvador.app.pairing.old.view.activity.config;

import android.app.Activity;
import android.content.Intent;

import com.ralvador.app.pairing.old.view.activity.GalleryPickActivity;

/**
 * 打开相册选图：GalleryPick.getInstance().setGalleryConfig(config).open(activity)。
 * The config is kept here for GalleryPickActivity, which reports through its IHandlerCallBack.
 */
public class GalleryPick {
    private static final GalleryPick INSTANCE = new GalleryPick();
    private GalleryConfig galleryConfig;

    private GalleryPick() {
    }

    public static GalleryPick getInstance() {
        return INSTANCE;
    }

    public GalleryPick setGalleryConfig(GalleryConfig galleryConfig) {
        this.galleryConfig = galleryConfig;
        return this;
    }

    public GalleryConfig getGalleryConfig() {
        return galleryConfig;
    }

    public void open(Activity activity) {
        if (galleryConfig == null || galleryConfig.getIHandlerCallBack() == null) {
            return;
        }
        galleryConfig.getIHandlerCallBack().onStart();
        activity.startActivity(new Intent(activity, GalleryPickActivity.class));
    }
}
