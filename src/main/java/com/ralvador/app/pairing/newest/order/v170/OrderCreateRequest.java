/*
 * Carries the values collected for creating or changing an order: review settings, questionnaire
 * flags, order line items, company and tax-source IDs, several attachment lists and invoice
 * details. Every field has a plain getter and setter with no checks. Setters keep the passed list
 * or value as given, without copying. The only getter that alters its value is getEntityId, which
 * turns an unset ID into 0.
 */
package com.ralvador.app.pairing.newest.order.v170;

import com.ralvador.app.pairing.newest.entity.OrderDetailItem;
import com.ralvador.app.pairing.old.bean.AttachmentListInfo;

import java.util.List;

/**
 * Mutable request object with no constructor of its own; callers fill it through setters. Fields
 * left unset stay null for the boxed and list types and 0 for the int ones.
 */
public class OrderCreateRequest {

    /**
     * This boxed Integer field and the others below can stay null, which is how an unset choice
     * differs from an explicit 0.
     */
    private Integer reviewMode;// 审核方式
    /**
     * Reviewer IDs are held as a single String, unlike productIds, which is a List of Integer.
     */
    private String preReviewUserIds;// 一审人ID
    private String reviewUserIds;// 二审人ID
    private Integer isFillQuestionnaire;// 是否填写问卷调查
    private Integer isDistributionQuestion;// 是否分配问卷填写权限
    /**
     * Both this list and the attachment lists below are null until set, and their getters return
     * null in that case.
     */
    private List<OrderDetailItem> orderDetailItem;

    private Integer entityId;//公司id
    private Integer entityRegStatus;
    private List<AttachmentListInfo> manyInvoiceAttachmentList;
    private List<AttachmentListInfo> payAttachmentList;//（付款截图）

    private Integer paymentStatus;//付款状态

    private List<AttachmentListInfo> taxAttachmentList;//（报税票据）
    private Integer taxSourceCompanyId;//报税来源公司
    private String changeComments;
    /**
     * These three fields are primitive ints, so an unset value reads as 0 and cannot be told apart
     * from an explicit 0.
     */
    private int orderId;//订单id
    private int agreementId;//协议id
    private int invoiceType;//开票类型
    private String taxServiceName;//报税服务名称
    private String invoiceTime;
    private List<Integer> productIds;
    private List<AttachmentListInfo> invoiceAttachmentList;
    private List<AttachmentListInfo> agreementAttachmentList;
    private Integer parentOrderId;

    public Integer getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(Integer paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    /**
     * Returns 0 instead of null when no company was set, so callers can unbox without a null
     * check. Every other boxed getter can return null.
     */
    public Integer getEntityId() {
        return entityId == null ? 0 : entityId;
    }

    public void setEntityId(Integer entityId) {
        this.entityId = entityId;
    }

    /**
     * Returns null when setEntityRegStatus was never called.
     */
    public Integer getEntityRegStatus() {
        return entityRegStatus;
    }

    public List<AttachmentListInfo> getManyInvoiceAttachmentList() {
        return manyInvoiceAttachmentList;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through this request.
     */
    public void setManyInvoiceAttachmentList(List<AttachmentListInfo> manyInvoiceAttachmentList) {
        this.manyInvoiceAttachmentList = manyInvoiceAttachmentList;
    }

    public void setEntityRegStatus(Integer entityRegStatus) {
        this.entityRegStatus = entityRegStatus;
    }

    public List<AttachmentListInfo> getPayAttachmentList() {
        return payAttachmentList;
    }

    public void setPayAttachmentList(List<AttachmentListInfo> payAttachmentList) {
        this.payAttachmentList = payAttachmentList;
    }

    public List<AttachmentListInfo> getTaxAttachmentList() {
        return taxAttachmentList;
    }

    public void setTaxAttachmentList(List<AttachmentListInfo> taxAttachmentList) {
        this.taxAttachmentList = taxAttachmentList;
    }

    public List<AttachmentListInfo> getInvoiceAttachmentList() {
        return invoiceAttachmentList;
    }

    public void setInvoiceAttachmentList(List<AttachmentListInfo> invoiceAttachmentList) {
        this.invoiceAttachmentList = invoiceAttachmentList;
    }

    public List<AttachmentListInfo> getAgreementAttachmentList() {
        return agreementAttachmentList;
    }

    public void setAgreementAttachmentList(List<AttachmentListInfo> agreementAttachmentList) {
        this.agreementAttachmentList = agreementAttachmentList;
    }

    public String getChangeComments() {
        return changeComments;
    }

    public void setChangeComments(String changeComments) {
        this.changeComments = changeComments;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getAgreementId() {
        return agreementId;
    }

    public void setAgreementId(int agreementId) {
        this.agreementId = agreementId;
    }

    public int getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(int invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getTaxServiceName() {
        return taxServiceName;
    }

    public void setTaxServiceName(String taxServiceName) {
        this.taxServiceName = taxServiceName;
    }

    public String getInvoiceTime() {
        return invoiceTime;
    }

    public void setInvoiceTime(String invoiceTime) {
        this.invoiceTime = invoiceTime;
    }

    public List<Integer> getProductIds() {
        return productIds;
    }

    public void setProductIds(List<Integer> productIds) {
        this.productIds = productIds;
    }

    public Integer getTaxSourceCompanyId() {
        return taxSourceCompanyId;
    }

    public void setTaxSourceCompanyId(Integer taxSourceCompanyId) {
        this.taxSourceCompanyId = taxSourceCompanyId;
    }

    public List<OrderDetailItem> getOrderDetailItem() {
        return orderDetailItem;
    }

    public void setOrderDetailItem(List<OrderDetailItem> orderDetailItem) {
        this.orderDetailItem = orderDetailItem;
    }

    public Integer getIsFillQuestionnaire() {
        return isFillQuestionnaire;
    }

    public void setIsFillQuestionnaire(Integer isFillQuestionnaire) {
        this.isFillQuestionnaire = isFillQuestionnaire;
    }

    public Integer getIsDistributionQuestion() {
        return isDistributionQuestion;
    }

    public void setIsDistributionQuestion(Integer isDistributionQuestion) {
        this.isDistributionQuestion = isDistributionQuestion;
    }

    public Integer getReviewMode() {
        return reviewMode;
    }

    public void setReviewMode(Integer reviewMode) {
        this.reviewMode = reviewMode;
    }

    public String getPreReviewUserIds() {
        return preReviewUserIds;
    }

    public void setPreReviewUserIds(String preReviewUserIds) {
        this.preReviewUserIds = preReviewUserIds;
    }

    public String getReviewUserIds() {
        return reviewUserIds;
    }

    public void setReviewUserIds(String reviewUserIds) {
        this.reviewUserIds = reviewUserIds;
    }

    /**
     * Returns null unless a parent order was set, since this field is boxed rather than an int
     * like orderId.
     */
    public Integer getParentOrderId() {
        return parentOrderId;
    }

    public void setParentOrderId(Integer parentOrderId) {
        this.parentOrderId = parentOrderId;
    }
}
