/*
 * Holds the request body for creating or changing an order as plain mutable fields, nested as
 * order, then service categories (OrderDetail), then service items (OrderDetailItem), then
 * requirement attachments and questionnaire requirements. Nothing is validated or computed; each
 * accessor only reads or writes its field. List setters store the reference they are given and
 * getters return it, so a caller that later changes a list it passed in also changes the request.
 * Three nested classes are inner (non-static) classes and the questionnaire class is static, which
 * decides how each one has to be instantiated.
 */
package com.ralvador.app.pairing.newest.order.v160;

import java.io.Serializable;
import java.util.List;

/**
 * The outer class does not implement Serializable, unlike the static questionnaire class nested in
 * it.
 */
public class OrderCreateRequest160 {

    /**
     * Int fields default to 0 when never set, so an unset order or agreement id looks the same as
     * an explicit 0.
     */
    private int orderId;
    private int agreementId;
    /**
     * One entry per service category, each with its own item list; getOrderDetail returns null,
     * not an empty list, until this is set.
     */
    private List<OrderDetail> orderDetail;
    /**
     * Stored as a bare int code; this class defines no allowed values and checks none.
     */
    private int invoiceType;//发票类型
    private String taxServiceName;//发票抬头
    /**
     * Kept as a String in whatever format the caller supplies; nothing here parses or checks it.
     */
    private String invoiceTime;
    /**
     * A list of boxed Integer values, so it can hold null elements, and the list itself is null
     * until set.
     */
    private List<Integer> productIds;
    private int taxSourceCompanyId;
    private String changeComments;//修改原因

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

    public int getTaxSourceCompanyId() {
        return taxSourceCompanyId;
    }

    public void setTaxSourceCompanyId(int taxSourceCompanyId) {
        this.taxSourceCompanyId = taxSourceCompanyId;
    }

    public List<OrderDetail> getOrderDetail() {
        return orderDetail;
    }

    public void setOrderDetail(List<OrderDetail> orderDetail) {
        this.orderDetail = orderDetail;
    }

    /**
     * Static and Serializable, so it can be created without an enclosing request and written with
     * Java serialization, unlike OrderDetail, OrderDetailItem and ServiceRequirementAttachment.
     */
    public static class OrderQuestionnaireRequiredListDTO implements Serializable {
        /**
         * Starts at 1 for each new instance, not 0 like the other int fields, so a caller that
         * means 0 must set it explicitly.
         */
        private int isNewWriteRequired = 1;
        private int writeRequiredId;
        private int projectId;
        /**
         * 数量
         */
        private int requiredQuantity;
        private String projectTitle;
        /**
         * 管理部门
         */
        private String projectEnterprise;

        public int getIsNewWriteRequired() {
            return isNewWriteRequired;
        }

        public void setIsNewWriteRequired(int isNewWriteRequired) {
            this.isNewWriteRequired = isNewWriteRequired;
        }

        public int getWriteRequiredId() {
            return writeRequiredId;
        }

        public void setWriteRequiredId(int writeRequiredId) {
            this.writeRequiredId = writeRequiredId;
        }

        public int getProjectId() {
            return projectId;
        }

        public void setProjectId(int projectId) {
            this.projectId = projectId;
        }

        public String getProjectTitle() {
            return projectTitle;
        }

        public void setProjectTitle(String projectTitle) {
            this.projectTitle = projectTitle;
        }

        public String getProjectEnterprise() {
            return projectEnterprise;
        }

        public void setProjectEnterprise(String projectEnterprise) {
            this.projectEnterprise = projectEnterprise;
        }

        public int getRequiredQuantity() {
            return requiredQuantity;
        }

        public void setRequiredQuantity(int requiredQuantity) {
            this.requiredQuantity = requiredQuantity;
        }
    }

    /**
     * Inner (non-static) class: each instance holds a hidden reference to an enclosing
     * OrderCreateRequest160 and must be created through one, e.g. request.new OrderDetail().
     */
    public class OrderDetail {

        private int orderDetailId;
        private String serviceCategoryName;
        private int serviceCategoryId;
        /**
         * A plain int with no unit or scale fixed in this class; the value is stored exactly as
         * the caller sets it.
         */
        private int price;

        /**
         * Items that belong to this category; null until set.
         */
        private List<OrderDetailItem> orderDetailItem;

        public String getServiceCategoryName() {
            return serviceCategoryName;
        }

        public void setServiceCategoryName(String serviceCategoryName) {
            this.serviceCategoryName = serviceCategoryName;
        }

        public int getOrderDetailId() {
            return orderDetailId;
        }

        public void setOrderDetailId(int orderDetailId) {
            this.orderDetailId = orderDetailId;
        }

        public int getServiceCategoryId() {
            return serviceCategoryId;
        }

        public void setServiceCategoryId(int serviceCategoryId) {
            this.serviceCategoryId = serviceCategoryId;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public List<OrderDetailItem> getOrderDetailItem() {
            return orderDetailItem;
        }

        public void setOrderDetailItem(List<OrderDetailItem> orderDetailItem) {
            this.orderDetailItem = orderDetailItem;
        }
    }

    /**
     * Also an inner class of the outer request, not of OrderDetail, so creating one needs a
     * request instance, e.g. request.new OrderDetailItem().
     */
    public class OrderDetailItem {

        private int orderDetailItemId;
        private String serviceItemName;
        private int serviceItemId;
        private String serviceResult;
        private String serviceRequirement;
        /**
         * The attachment list and the questionnaire list below are separate and independent, are
         * not paired by index, and are both null until set.
         */
        private List<ServiceRequirementAttachment> serviceRequirementAttachment;
        private List<OrderQuestionnaireRequiredListDTO> orderQuestionnaireRequiredList;

        public String getServiceItemName() {
            return serviceItemName;
        }

        public void setServiceItemName(String serviceItemName) {
            this.serviceItemName = serviceItemName;
        }

        public int getOrderDetailItemId() {
            return orderDetailItemId;
        }

        public void setOrderDetailItemId(int orderDetailItemId) {
            this.orderDetailItemId = orderDetailItemId;
        }

        public int getServiceItemId() {
            return serviceItemId;
        }

        public void setServiceItemId(int serviceItemId) {
            this.serviceItemId = serviceItemId;
        }

        public String getServiceResult() {
            return serviceResult;
        }

        public void setServiceResult(String serviceResult) {
            this.serviceResult = serviceResult;
        }

        public String getServiceRequirement() {
            return serviceRequirement;
        }

        public void setServiceRequirement(String serviceRequirement) {
            this.serviceRequirement = serviceRequirement;
        }

        public List<ServiceRequirementAttachment> getServiceRequirementAttachment() {
            return serviceRequirementAttachment;
        }

        public void setServiceRequirementAttachment(List<ServiceRequirementAttachment> serviceRequirementAttachment) {
            this.serviceRequirementAttachment = serviceRequirementAttachment;
        }

        public List<OrderQuestionnaireRequiredListDTO> getOrderQuestionnaireRequiredList() {
            return orderQuestionnaireRequiredList;
        }

        public void setOrderQuestionnaireRequiredList(List<OrderQuestionnaireRequiredListDTO> orderQuestionnaireRequiredList) {
            this.orderQuestionnaireRequiredList = orderQuestionnaireRequiredList;
        }
    }

    /**
     * Inner class like the two above; it describes one attachment by id, path and name, and stores
     * the path as given without resolving or checking it.
     */
    public class ServiceRequirementAttachment {
        private int attachmentId;
        private String attachmentPath;
        private String attachmentName;

        public int getAttachmentId() {
            return attachmentId;
        }

        public void setAttachmentId(int attachmentId) {
            this.attachmentId = attachmentId;
        }

        public String getAttachmentName() {
            return attachmentName;
        }

        public void setAttachmentName(String attachmentName) {
            this.attachmentName = attachmentName;
        }

        public String getAttachmentPath() {
            return attachmentPath;
        }

        public void setAttachmentPath(String attachmentPath) {
            this.attachmentPath = attachmentPath;
        }
    }
}
