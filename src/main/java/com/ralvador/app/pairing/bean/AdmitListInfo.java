package com.ralvador.app.pairing.bean;

import java.util.List;

import lombok.Data;

/**
 * 准入协议列表
 */
@Data
public class AdmitListInfo {
    /**
     * 协议id
     */
    public Integer agreementId;
    /**
     * 协议编号
     */
    public String agreementNo;
    /**
     * 产品名称
     */
    public String productName;
    /**
     * 商家名称/申请代理商家名称
     */
    public String shopName;

    /**
     * 协议时间
     */
    public String agreementTime;

    /**
     * 申请供货商家注册协议ID
     */
    public List<Integer> signupServiceIds;
    /**
     * 申请供货商家注册配对项名称
     */
    public List<String> signupServiceNames;
    /**
     * 准入状态
     */
    public Integer agreementStatus;
    /**
     * 供货开关
     */
    public Integer contractStatus;
    /**
     * 需求发布商家名称
     */
    public String requirementShopName;
    /**
     * 服务商家名称
     */
    public String serviceShopName;
}
