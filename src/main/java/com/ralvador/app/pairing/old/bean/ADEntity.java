/*
 * Splash-screen ad material: the type picks image or video, timings are in seconds, and jumpUrl is
 * the click target.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

/**
 * 广告素材（启动页）
 */
@Data
public class ADEntity {
    private long materialId;
    /**
     * 素材类型 1、3图片，其他视频
     */
    private int materialType;
    private String materialUrl;
    /**
     * 展示时长（秒）
     */
    private int duration;
    /**
     * 第几秒起显示"跳过"
     */
    private int displayTime;
    /**
     * 点击跳转的链接
     */
    private String jumpUrl;
}
