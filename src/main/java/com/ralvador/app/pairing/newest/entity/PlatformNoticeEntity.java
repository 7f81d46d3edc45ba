/*
 * Read-only platform notice: id, title, content and a display window given as start and end time
 * strings.
 */
package com.ralvador.app.pairing.newest.entity;

/**
 * 平台公告
 */
public class PlatformNoticeEntity {

    private int platformNoticeId;
    private String chatTitle;
    private String chatContent;
    /**
     * 展示时间段，yyyy-MM-dd HH:mm:ss（可能用 T 分隔日期和时间）
     */
    private String startTime;
    /**
     * Kept as a raw string with no parsing here, so a reader has to accept both the space and the
     * T separator.
     */
    private String endTime;

    public int getPlatformNoticeId() {
        return platformNoticeId;
    }

    public String getChatTitle() {
        return chatTitle;
    }

    public String getChatContent() {
        return chatContent;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
