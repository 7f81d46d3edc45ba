/*
 * Models one line of an order: identifiers, service name and requirement text, an amount, a
 * settlement amount, questionnaire requirements and two attachment lists. The settlement amount
 * has a second, temporary value that overrides it when non-zero, so a different figure can be
 * staged without changing the stored one. The class implements Serializable, so any lists it
 * holds, and their elements, must also be serializable for the object to serialize.
 */
package com.ralvador.app.pairing.newest.entity;

import com.ralvador.app.pairing.old.bean.AttachmentListInfo;
import com.ralvador.app.pairing.old.bean.OrderQuestionnaireRequiredListDTO;

import java.io.Serializable;
import java.util.List;

public class OrderDetailItem implements Serializable {


    /**
     * orderDetailItemId : 1
     * serviceItemId : xxx
     * serviceItemName : 注册及医律咨询
     * serviceRequirement : 片面理由而无力
     * serviceItem : 要求5
     * orderDetailAmount : 10000000
     * orderDetailSettlementAmount
     * orderQuestionnaireRequiredList : [{"questionnairRequired":"心电图电子版文件","requiredType":"profile","attachmentCategory":"附件分类","attachmentName":"文件名称","ossPath":"文件OSS路径","fileExtension":"文件后缀"},{"questionnairRequired":"心电图电子版文件","requiredType":"profile","attachmentCategory":"附件分类","attachmentName":"文件名称","ossPath":"文件OSS路径","fileExtension":"文件后缀"}]
     */

    private int orderDetailItemId;
    private String serviceItemId;
    private String serviceItemName;
    private String serviceRequirement;
    private String serviceItem;
    /**
     * Amounts are whole numbers held in long. The class does no unit conversion or rounding, so
     * values keep whatever unit the sender used.
     */
    private long orderDetailAmount;
    private long orderDetailSettlementAmount;
    /**
     * Zero here means not set. A new instance holds 0, so the getter falls back to
     * orderDetailSettlementAmount until a non-zero value is stored.
     */
    private long tempOrderDetailSettlementAmount;
    private List<OrderQuestionnaireRequiredListDTO> orderQuestionnaireRequiredList;
    private List<AttachmentListInfo> serviceResultAttachment;

    public OrderDetailItem() {
    }

    /**
     * Returns only the stored value and ignores any temporary override.
     * getTempOrderDetailSettlementAmount returns the override when one is set.
     */
    public long getOrderDetailSettlementAmount() {
        return orderDetailSettlementAmount;
    }

    public void setOrderDetailSettlementAmount(long orderDetailSettlementAmount) {
        this.orderDetailSettlementAmount = orderDetailSettlementAmount;
    }

    /**
     * Returns the temporary amount unless it is 0, in which case it returns the stored settlement
     * amount. For example, with settlement 5000 and temp 0 it returns 5000. After
     * setTempOrderDetailSettlementAmount(4200) it returns 4200. Setting temp back to 0 makes it
     * return 5000 again, so a temporary value of zero always reads as the stored amount.
     */
    public long getTempOrderDetailSettlementAmount() {
        if(tempOrderDetailSettlementAmount==0){
            return orderDetailSettlementAmount;
        }
        return tempOrderDetailSettlementAmount;
    }


    /**
     * Passing 0 clears the override rather than setting the temporary amount to zero.
     */
    public void setTempOrderDetailSettlementAmount(long tempOrderDetailSettlementAmount) {
        this.tempOrderDetailSettlementAmount = tempOrderDetailSettlementAmount;
    }

    public List<AttachmentListInfo> getServiceResultAttachment() {
        return serviceResultAttachment;
    }

    public void setServiceResultAttachment(List<AttachmentListInfo> serviceResultAttachment) {
        this.serviceResultAttachment = serviceResultAttachment;
    }

    public int getOrderDetailItemId() {
        return orderDetailItemId;
    }

    public void setOrderDetailItemId(int orderDetailItemId) {
        this.orderDetailItemId = orderDetailItemId;
    }

    public String getServiceItemId() {
        return serviceItemId;
    }

    public void setServiceItemId(String serviceItemId) {
        this.serviceItemId = serviceItemId;
    }

    public String getServiceItemName() {
        return serviceItemName;
    }

    public void setServiceItemName(String serviceItemName) {
        this.serviceItemName = serviceItemName;
    }

    public String getServiceRequirement() {
        return serviceRequirement;
    }

    public void setServiceRequirement(String serviceRequirement) {
        this.serviceRequirement = serviceRequirement;
    }

    public String getServiceItem() {
        return serviceItem;
    }

    public void setServiceItem(String serviceItem) {
        this.serviceItem = serviceItem;
    }

    public long getOrderDetailAmount() {
        return orderDetailAmount;
    }

    public void setOrderDetailAmount(long orderDetailAmount) {
        this.orderDetailAmount = orderDetailAmount;
    }

    /**
     * Kept apart from serviceResultAttachment. Both lists start null, and their getters return the
     * stored references unchanged.
     */
    private List<AttachmentListInfo> serviceRequirementAttachment;

    public List<AttachmentListInfo> getServiceRequirementAttachment() {
        return serviceRequirementAttachment;
    }

    public void setServiceRequirementAttachment(List<AttachmentListInfo> serviceRequirementAttachment) {
        this.serviceRequirementAttachment = serviceRequirementAttachment;
    }

    public List<OrderQuestionnaireRequiredListDTO> getOrderQuestionnaireRequiredList() {
        return orderQuestionnaireRequiredList;
    }

    public void setOrderQuestionnaireRequiredList(List<OrderQuestionnaireRequiredListDTO> orderQuestionnaireRequiredList) {
        this.orderQuestionnaireRequiredList = orderQuestionnaireRequiredList;
    }
}
