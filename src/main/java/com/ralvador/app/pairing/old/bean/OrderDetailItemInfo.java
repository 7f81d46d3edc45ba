/*
 * Holds one service item of an order: its ids, accept status, requirement and result texts with
 * their attachments, amount and required questionnaire list. Lombok @Data generates the accessors.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 服务项
 */

@Data
public class OrderDetailItemInfo implements Serializable {
    public Integer orderDetailItemId;
    public Integer acceptStatus;
    public Integer serviceItemId;
    public String serviceItemName;
    public String serviceRequirement;
    public List<AttachmentListInfo> serviceRequirementAttachment;
    public String serviceResult;
    public List<AttachmentListInfo> serviceResultAttachment;

    private long orderDetailAmount;
    private List<OrderQuestionnaireRequiredListDTO> orderQuestionnaireRequiredList;

    /**
     * Every new instance starts hidden; this is a public field, so callers can also change it
     * directly without a setter.
     */
    public boolean isVisibility = false;

}
