/*
 * Holds an application's park, settlement, tax, scale and assigned-enterprise details as a mutable
 * holder, with Lombok's @Data generating accessors, equals, hashCode and toString over the public
 * fields.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

@Data
public class ApplyVoTwoInfo {
    public Integer applyId;
    public Integer parkId;                      // 园区id
    public String  parkName;                    // 园区名称
    public Integer settlementMethod;            // 结算方式
    /**
     * Each *Name field pairs with the Integer code above it, and nothing here derives one from the
     * other, so a caller must fill both.
     */
    public String  settlementMethodName;
    public Integer taxesType;                   // 计税方式
    public String  taxesTypeName;
    public Integer enterpriseScaleType;         // 企业规模
    public String  enterpriseScaleTypeName;
    public String  enterpriseName;                       // 预计分配企业名称
    public Integer enterpriseServiceType;                // 预计分配企业类型
    public String  enterpriseServiceTypeName;
    public String  businessScope;                        // 主营业务
    /**
     * Stored as an Integer, so it may be null and cannot exceed Integer.MAX_VALUE.
     */
    public Integer registeCapital;                       // 注册资金
    public String  businessAddress;                      // 实际经营地址
    public String  enterpriseSituation;                  // 企业基本情况
    public String  businessDesc;                         // 经营状况
}
