/*
 * Carries one listed agreement's identifiers, shops, signed-up services, status codes, yearly and
 * monthly amounts and product ids, with no logic of its own; Lombok's @Data adds accessors,
 * equals, hashCode and toString over every field, which are also public.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

@Data
public class AdmitListInfo {

    /**
     * 双赢号
     */
    public Integer agreementId;
    public String agreementNo;
    /**
     * 商品名称
     */
    public String productName;
    /**
     * 店铺名称
     */
    public String shopName;

    /**
     * 生效时间
     */
    public String agreementTime;

    /**
     * 报名服务列表(id)
     */
    public List<Integer> signupServiceIds;
    /**
     * Names of the signed-up services, held apart from the id list above; this class does not keep
     * the two lists in step.
     */
    public List<String> signupServiceNames;
    /**
     * 双赢号状态
     */
    public Integer agreementStatus;
    /**
     * 合同状态
     */
    public Integer contractStatus;
    /**
     * 需求方名称
     */
    public String requirementShopName;
    /**
     * 服务方名称
     */
    public String serviceShopName;
    /**
     * 年额度
     */
    public Long recentYearTotalAmount;
    /**
     * 月额度
     */
    public Long recentMonthTotalAmount;
    /**
     * A bare Integer code whose allowed values this class does not define.
     */
    public Integer serviceTaxType;
    /**
     * 服务方店铺ID
     */
    public Integer serviceShopId;
    /**
     * 报名商品列表(ids)
     */
    public String signupProductIds;
}
