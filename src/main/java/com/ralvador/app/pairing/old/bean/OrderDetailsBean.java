/*
 * Plain mutable carrier for one order detail record: its number, time, service item name, amount,
 * status code and status text, charge cycle, and lists of materials and attachments. Each private
 * field has a matching getter and setter with no checks.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

public class OrderDetailsBean {

    /**
     * This id is a primitive int, so it reads 0 when never set, unlike the Integer ids in
     * OrderDetailInfo, which read null.
     */
    private int orderDetailId;
    private String orderDetailNo;
    /**
     * The time is kept as a String, so nothing here parses it or checks its format.
     */
    private String orderDetailTime;
    private String serviceItemName;
    private long orderDetailAmount;
    /**
     * The status code and orderDetailStatusName are set separately, so nothing here keeps the two
     * in step.
     */
    private int orderDetailStatus;
    private String orderDetailStatusName;
    private String chargeCycle;
    private List<MaterialListBean> materialList;
    private List<AttachmentListInfo> attachmentList;

    public int getOrderDetailId() {
        return orderDetailId;
    }

    public void setOrderDetailId(int orderDetailId) {
        this.orderDetailId = orderDetailId;
    }

    public String getOrderDetailNo() {
        return orderDetailNo;
    }

    public void setOrderDetailNo(String orderDetailNo) {
        this.orderDetailNo = orderDetailNo;
    }

    public String getOrderDetailTime() {
        return orderDetailTime;
    }

    public void setOrderDetailTime(String orderDetailTime) {
        this.orderDetailTime = orderDetailTime;
    }

    public String getServiceItemName() {
        return serviceItemName;
    }

    public void setServiceItemName(String serviceItemName) {
        this.serviceItemName = serviceItemName;
    }

    public long getOrderDetailAmount() {
        return orderDetailAmount;
    }

    public void setOrderDetailAmount(long orderDetailAmount) {
        this.orderDetailAmount = orderDetailAmount;
    }

    public int getOrderDetailStatus() {
        return orderDetailStatus;
    }

    public void setOrderDetailStatus(int orderDetailStatus) {
        this.orderDetailStatus = orderDetailStatus;
    }

    public String getOrderDetailStatusName() {
        return orderDetailStatusName;
    }

    public void setOrderDetailStatusName(String orderDetailStatusName) {
        this.orderDetailStatusName = orderDetailStatusName;
    }

    public String getChargeCycle() {
        return chargeCycle;
    }

    public void setChargeCycle(String chargeCycle) {
        this.chargeCycle = chargeCycle;
    }

    public List<MaterialListBean> getMaterialList() {
        return materialList;
    }

    /**
     * Stores the given list reference itself, so later changes to the caller's list show through
     * getMaterialList. A null argument is accepted and then returned by the getter.
     */
    public void setMaterialList(List<MaterialListBean> materialList) {
        this.materialList = materialList;
    }

    public List<AttachmentListInfo> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<AttachmentListInfo> attachmentList) {
        this.attachmentList = attachmentList;
    }

}
