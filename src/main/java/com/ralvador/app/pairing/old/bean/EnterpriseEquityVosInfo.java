/*
 * Holds one shareholder's record, which links to an entry application by applyId, with an equity
 * ratio and a list of attachments; Lombok's @Data generates accessors, equals, hashCode and
 * toString over all seven fields.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

@Data
public class EnterpriseEquityVosInfo {

    /**
     * 股东id
     */
    public Integer shareholderId;
    /**
     * 入园信息id
     */
    public Integer applyId;
    /**
     * 股东姓名
     */
    public String shareholderName;
    /**
     * 股东手机号
     */
    public String shareholderPhone;
    /**
     * 股权占比
     */
    public Double equityRatio;
    /**
     * 股东附件信息
     */
    public List<ParkCertificationsInfo> enterpriseEnterApplyAttachmentVos;
    /**
     * 身份证号
     */
    public String shareholderIdNo;
}
