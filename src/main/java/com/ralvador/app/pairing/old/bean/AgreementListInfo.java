/*
 * Serializable data holder for one contract list entry, carrying parties, dates, status and linked
 * orders, plus a local selection flag; Lombok @Data supplies accessors, equals and hashCode.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class AgreementListInfo implements Serializable {
    public Integer contractId;
    public String name;
    public String signingMethodName;
    public String typeName;
    public String initiator;
    public String participant;
    public String startTime;
    public String endTime;
    public Integer status;
    public String statusName;
    public Integer isInitiator;
    public String gmtCreate;
    public String deadline;
    /**
     * Defaults to false, so a newly built entry starts unselected; as an ordinary field it is also
     * serialized and counted by the generated equals.
     */
    public boolean isChoose = false; // 是否已选中
    public List<AttachmentListInfo> contractAttachment; //合同附件
    public Integer signingMethod; // 签章模式
    public Integer type;//合同类型
    public String initiatorPhone;//发起人联系电话
    public Integer participantId;//参与者Id
    public String participantPhone;//参与者电话
    /**
     * Ids are kept as one string beside the serviceOrders list, and nothing here keeps the two in
     * step.
     */
    public String serviceOrderIds;//服务时间单ids
    public List<OrderInfo> serviceOrders;//服务订单用于显示
    public String empowerOrderIds;//赋能订单ids
    public List<EnableInfo> empowerOrders;//赋能订单用于显示

}
