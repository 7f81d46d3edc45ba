/*
 * Holds one change record for an order: whole OrderEntity snapshots from before and after the
 * change, plus a record id, numeric status, comments, time, change content text and version
 * string. Hand-written getters and setters expose each field with no checks, unlike the Lombok
 * beans beside it.
 */
package com.ralvador.app.pairing.old.bean;

public class OrderChangeRecordEntity {
    /**
     * Both snapshots stay null until set, and the setters store the given reference as is.
     */
    private OrderEntity afterChangeContent;
    private OrderEntity beforeChangeContent;
    /**
     * These int fields default to 0 when never set, so a 0 cannot be told apart from a missing
     * value.
     */
    private int recordId;
    private int changeStatus;
    private String changeComments;
    private String time;
    private String changeContent;
    private String versionNo;
    public String getVersionNo() {
        return versionNo;
    }
    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }
    public OrderEntity getAfterChangeContent() {
        return afterChangeContent;
    }

    public void setAfterChangeContent(OrderEntity afterChangeContent) {
        this.afterChangeContent = afterChangeContent;
    }

    public OrderEntity getBeforeChangeContent() {
        return beforeChangeContent;
    }

    public void setBeforeChangeContent(OrderEntity beforeChangeContent) {
        this.beforeChangeContent = beforeChangeContent;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getChangeStatus() {
        return changeStatus;
    }

    public void setChangeStatus(int changeStatus) {
        this.changeStatus = changeStatus;
    }

    public String getChangeComments() {
        return changeComments;
    }

    public void setChangeComments(String changeComments) {
        this.changeComments = changeComments;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getChangeContent() {
        return changeContent;
    }

    public void setChangeContent(String changeContent) {
        this.changeContent = changeContent;
    }
}
