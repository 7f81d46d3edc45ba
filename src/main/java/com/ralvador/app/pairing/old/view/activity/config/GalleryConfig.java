/*
 * Holds the gallery picker's settings as a view over its Builder. Every getter reads a builder
 * field, so a config and its builder share one set of state. build() wraps the same builder rather
 * than copying it, so builder calls made after build() change every config built from it.
 * getMaxSize is the one getter that derives its value instead of returning a field.
 */
package com.ralvador.app.pairing.old.view.activity.config;

import com.ralvador.app.pairing.old.view.activity.inter.IHandlerCallBack;
import com.ralvador.app.pairing.old.view.activity.inter.ImageLoader;

/**
 * 相册选图的配置，由 Builder 生成。The config reads its values through its builder, so
 * config.getBuilder().maxSize(n).build() changes the config it came from (callers use it to
 * limit the next pick to the free slots).
 */
public class GalleryConfig {
    private final Builder builder;

    private GalleryConfig(Builder builder) {
        this.builder = builder;
    }

    public Builder getBuilder() {
        return builder;
    }

    public ImageLoader getImageLoader() {
        return builder.imageLoader;
    }

    public IHandlerCallBack getIHandlerCallBack() {
        return builder.iHandlerCallBack;
    }

    public boolean isMultiSelect() {
        return builder.multiSelect;
    }

    /** 最多可选张数，单选时为 1 */
    public int getMaxSize() {
        // Single select caps the count at 1 whatever maxSize holds. Example: multiSelect(false, 9)
        // reports 1, while multiSelect(true, 9) reports 9.
        return builder.multiSelect ? builder.maxSize : 1;
    }

    public boolean isShowCamera() {
        return builder.isShowCamera;
    }

    public boolean isCrop() {
        return builder.crop;
    }

    public float getAspectRatioX() {
        return builder.aspectRatioX;
    }

    public float getAspectRatioY() {
        return builder.aspectRatioY;
    }

    public int getMaxWidth() {
        return builder.maxWidth;
    }

    public int getMaxHeight() {
        return builder.maxHeight;
    }

    public String getFilePath() {
        return builder.filePath;
    }

    public static class Builder {
        private ImageLoader imageLoader;
        private IHandlerCallBack iHandlerCallBack;
        private boolean multiSelect;
        /**
         * The defaults are nine images, no camera, no crop and no ratio or size limits. maxSize
         * matters only after multiSelect(true, ...).
         */
        private int maxSize = 9;
        private boolean isShowCamera;
        private boolean crop;
        private float aspectRatioX;
        private float aspectRatioY;
        private int maxWidth;
        private int maxHeight;
        private String filePath = "/Gallery/Pictures";

        public Builder imageLoader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public Builder iHandlerCallBack(IHandlerCallBack iHandlerCallBack) {
            this.iHandlerCallBack = iHandlerCallBack;
            return this;
        }

        /** 是否多选及最多张数 */
        public Builder multiSelect(boolean multiSelect, int maxSize) {
            this.multiSelect = multiSelect;
            this.maxSize = maxSize;
            return this;
        }

        /**
         * This changes only the count, which takes effect only while multiSelect is true.
         */
        public Builder maxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder isShowCamera(boolean isShowCamera) {
            this.isShowCamera = isShowCamera;
            return this;
        }

        /** 是否裁剪（自由比例） */
        public Builder crop(boolean crop) {
            // Zero ratio and size values are what GalleryPickActivity treats as unset.
            return crop(crop, 0, 0, 0, 0);
        }

        /** 是否裁剪，裁剪比例，输出最大宽、高（0 为不限） */
        public Builder crop(boolean crop, float aspectRatioX, float aspectRatioY, int maxWidth, int maxHeight) {
            this.crop = crop;
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            return this;
        }

        /** 图片存放目录，放在应用的存储目录下 */
        public Builder filePath(String filePath) {
            // GalleryPickActivity resolves this as a child of the app's files directory, so a
            // leading slash still stays under that directory.
            this.filePath = filePath;
            return this;
        }

        public GalleryConfig build() {
            // Each call wraps this same builder, so later builder changes reach every config it
            // built.
            return new GalleryConfig(this);
        }
    }
}
