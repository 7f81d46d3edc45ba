/*
 * Carries a shop's enterprise details: registration data, qualification and certificate lists, tax
 * data, and the review status with its rejection reason.
 */
package com.ralvador.app.pairing.bean;

import java.util.List;

import lombok.Data;

@Data
public class ShopDetailTwoInfo {

    /**
     * 企业名称
     */
    public String enterpriseName;

    /**
     * 成立时间
     */
    public String establishTime;

    /**
     * 注册地址
     */
    public String address;

    /**
     * 经营范围
     */
    public String businessScope;

    /**
     * 资质文件
     */
    public List<QualificationsInfo> qualifications;

    /**
     * 文件证书
     */
    public List<CertificationsInfo> certifications;


    /**
     * Kept as a boxed Integer, so it can be null when unset.
     */
    public Integer taxesType;

    //纳税人识别码
    public String taxIdNumber;

    //审核状态
    public Integer reviewStatus;

    //拒绝原因
    public String reason;
}
