/*
 * Holds one entry of an order's progress record: a status-change text, a creation time, a title, a
 * shop name and a progress status, each read and written through plain accessors that do no checks
 * or conversion.
 */
package com.ralvador.app.pairing.old.bean;

/**
 * 订单进度
 **/
public class ServiceOrderProgressInfo {

    /**
     * 状态变更文案
     */
    private String changeDesc;

    /**
     * 消息时间
     */
    private String gmtCreate;

    /**
     * 详情标题
     */
    private String progressTitle;

    /**
     * 店铺名
     */
    private String shopName;

    /**
     * 进度状态
     */
    private int progressStatus;

    public String getChangeDesc() {
        return changeDesc;
    }

    public void setChangeDesc(String changeDesc) {
        this.changeDesc = changeDesc;
    }

    /**
     * The time is kept as a String and returned exactly as set, with no parsing or formatting.
     */
    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getProgressTitle() {
        return progressTitle;
    }

    public void setProgressTitle(String progressTitle) {
        this.progressTitle = progressTitle;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * The status is a primitive int, so an unset value reads as 0, never null.
     */
    public int getProgressStatus() {
        return progressStatus;
    }

    public void setProgressStatus(int progressStatus) {
        this.progressStatus = progressStatus;
    }
}
