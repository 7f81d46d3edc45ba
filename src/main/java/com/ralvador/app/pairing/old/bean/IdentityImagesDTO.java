/*
 * Qualification image with its type, storage path and URL.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

/**
 * 资质图片
 */
@Data
public class IdentityImagesDTO {
    /**
     * 图片类型
     */
    private int imageType;
    /**
     * 图片存储路径
     */
    private String imagePath;
    /**
     * 图片地址
     */
    private String imageUrl;

    /**
     * This is the only constructor, so every instance starts with a type and a null path and URL.
     */
    public IdentityImagesDTO(int imageType) {
        this.imageType = imageType;
    }
}
