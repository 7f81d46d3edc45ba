package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class AdmitChooseInfo implements Serializable{
    /**
     * agreementId : 协议ID
     */

    public Integer agreementId;
    /**
     * agreementNo : 协议编号
     */

    public String agreementNo;
    /**
     * requirementShopName : 要求方商户名称
     */

    public String requirementShopName;
    /**
     * serviceShopName : 服务方商户名称
     */

    public String serviceShopName;
    /**
     * productName : 产品名称
     */

    public String productName;
    /**
     * signupServiceIds : 业务类型id列表
     */

    public List<Integer> signupServiceIds;
    /**
     * signupServiceNames : 业务类型名称列表
     */

    public List<String> signupServiceNames;
    /**
     * signupAreaNames : 招医区域名称列表
     */

    public List<String> signupAreaNames;
    /**
     * signupHospitalNames : 招医医院名称列表
     */

    public List<String> signupHospitalNames;
    /**
     * signupHospitalGradeNames : 招医医院等级名称列表
     */

    public List<String> signupHospitalGradeNames;
    /**
     * recentYearTotalAmount : 近一年服务总金额
     */

    public Long recentYearTotalAmount;
    /**
     * recentMonthTotalAmount : 近一月服务总金额
     */

    public Long recentMonthTotalAmount;
    /**
     * serviceTaxType : 服务方商户纳税类型 0不限 1小规模 2一般纳税人
     */

    public Integer serviceTaxType;
    /**
     * serviceShopId : 服务方企业商户ID
     */

    public Integer serviceShopId;
    /**
     * signupProductIds : 招医产品ID列表
     */

    public String signupProductIds;
    /**
     * 选择的标记
     */
    public boolean isChoose = false;
    /**
     * requirementTaxType : 要求方商户纳税类型 0-未知 1-小规模 2-一般纳税人
     */
    public int requirementTaxType;
    /**
     * requirementTaxIdNumber : 要求方税号（纳税人识别号）
     */
    public String requirementTaxIdNumber;
    /**
     * requirementUserType : 合同用户类型 1-个人 2-企业 3-个体
     */
    public int requirementUserType;
    /**
     * requirementCorporationName : 要求方企业法人/个体工商户法人
     */
    public String requirementCorporationName;
    /**
     * requirementEnterpriseType : 要求方企业类型 0-未知 1-公营(大陆) 2-公营(香港)
     */
    public int requirementEnterpriseType;
    /**
     * Lombok drops the is prefix of a boolean field, so the accessors are isCheck() and
     * setCheck(). isChoose likewise gets setChoose().
     */
    private boolean isCheck;
}
