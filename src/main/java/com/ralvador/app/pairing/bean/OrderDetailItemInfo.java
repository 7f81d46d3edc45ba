/*
 * Serializable data holder for one order-detail item, carrying its service item, acceptance
 * status, requirement and result texts with their attachment lists, and a visibility flag.
 */
package com.ralvador.app.pairing.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString over all fields; for the boolean
 * isVisibility the accessors are isVisibility() and setVisibility().
 */
@Data
public class OrderDetailItemInfo implements Serializable {
    public  Integer orderDetailItemId;
    /**
     * 受理结果
     */
    public  Integer acceptStatus;
    /**
     * 服务工程id
     */
    public Integer serviceItemId;
    /**
     * 服务工程名称
     */
    public String serviceItemName;
    /**
     * 服务要求
     */
    public String serviceRequirement;
    /**
     * 服务要求附件
     */
    public   List<PaymentBillAttachmentInfo> serviceRequirementAttachment;
    /**
     * 服务成果
     */
    public String serviceResult;
    /**
     * 服务成果附件信息
     */
    public List<PaymentBillAttachmentInfo> serviceResultAttachment;
    /**
     * Starts true, so a newly built item counts as visible until set otherwise.
     */
    public boolean  isVisibility=true;
}
