/*
 * Plain data holder for a shop's enterprise details, tax fields, review status, and its lists of
 * qualifications and certifications.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString for all fields.
 */
@Data
public class ShopDetailTwoInfo {
    public String enterpriseName;//企业名称
    public String establishTime;//成立时间
    public String address;//地址
    public String businessScope;//主营范围
    public List<QualificationsInfo> qualifications;
    public List<CertificationsInfo> certifications;
    public Integer taxesType;//纳税人类型
    public String taxIdNumber;//纳税人识别号
    public Integer reviewStatus;// 审核状态
    public String reason;
}
