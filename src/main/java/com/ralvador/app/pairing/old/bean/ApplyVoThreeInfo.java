/*
 * Holds one application's contact people, certificate attachments, equity list, scale type and
 * supervisor details as a mutable holder; Lombok's @Data generates getters, setters, equals,
 * hashCode and toString over all of these public fields.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

@Data
public class ApplyVoThreeInfo {
    public Integer applyId;
    public String businessName;   // 工商负责人名称
    public String businessPhone;  // 工商负责人电话
    public String financeName;    // 财务负责人名称
    public String financeIdNo;    // 财务负责人身份证
    public String financePhone;   // 财务负责人电话
    public String financeEmail;   // 财务负责人邮箱

    // 证件信息
    public List<ParkCertificationsInfo> enterpriseEnterApplyAttachmentVos;
    // 股权结构信息列表
    public List<EnterpriseEquityVosInfo> enterpriseEquityVos;

    /**
     * Also present on ApplyVoTwoInfo, and no shown code keeps the two values in step.
     */
    public Integer enterpriseScaleType;  // 企业规模

    public String supervisorName ;       // 监事姓名
    public String supervisorIdNo ;       // 监事身份证
    public String supervisorIdPhone ;    // 监事手机号
}
