/*
 * Carries a response about one order line's service result: the order and line ids, an acceptance
 * status, free-text content and a list of attachments.
 */
package com.ralvador.app.pairing.newest.entity;

import com.ralvador.app.pairing.old.bean.AttachmentListInfo;

import java.util.List;

public class ServiceResultRequest {



    /**
     * orderId
     * orderDetailItemId
     *
     * attachmentList
     * acceptStatus
     *
     * attachmentCategory	附件分类
     * attachmentName	string	文件名称
     * ossPath
     * fileExtension
     *
     */

    private int orderId;
    /**
     * Both ids are ints that default to 0, and no check ties orderDetailItemId to orderId.
     */
    private int orderDetailItemId;
    /**
     * Null until set. The getter returns the stored list reference itself.
     */
    private List<AttachmentListInfo> attachmentList;
    /**
     * A plain int: a new instance reads 0 here until it is set, so an unset status looks the same
     * as 0.
     */
    private int acceptStatus;
    private String content;

    public List<AttachmentListInfo> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<AttachmentListInfo> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getOrderDetailItemId() {
        return orderDetailItemId;
    }

    public void setOrderDetailItemId(int orderDetailItemId) {
        this.orderDetailItemId = orderDetailItemId;
    }

    public int getAcceptStatus() {
        return acceptStatus;
    }

    public void setAcceptStatus(int acceptStatus) {
        this.acceptStatus = acceptStatus;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
