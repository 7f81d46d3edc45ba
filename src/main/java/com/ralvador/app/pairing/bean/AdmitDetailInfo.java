/*
 * Holds the full detail of one admission agreement in a single serializable object: the requesting
 * shop, the serving shop, the product and its maker, the chosen supply items, areas and hospital
 * grades, the agreement period and its status. Lombok's @Data generates accessors, equals,
 * hashCode and toString, while the public fields also allow direct access. All times are kept as
 * strings, so no date parsing happens here.
 */
package com.ralvador.app.pairing.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 准入协议详情
 */
@Data
public class AdmitDetailInfo implements Serializable {
    public Integer agreementId;
    /**
     * 协议编号
     */
    public String agreementNo;
    /**
     * 需求发布商家ID
     */
    public Integer requirementShopId;
    /**
     * 需求发布商家名称
     */
    public String requirementShopName;
    /**
     * 服务商家ID
     */
    public Integer serviceShopId;
    /**
     * 供货商名称
     */
    public String serviceShopName;
    /**
     * 需求项
     */
    public List<String> requirementServiceNames;
    /**
     * 需求发布时间
     */
    public String requirementReleaseTime;
    /**
     * 产品Id
     */
    public Integer productId;
    /**
     * 产品名称
     */
    public String productName;
    /**
     * 制造商
     */
    public String manufactor;
    /**
     * 供货项
     */
    public List<KVInfo> signupService;
    /**
     * 注册产品信息：置顶项(关键字：minPrice 医院最低采购价,maxPrice医院最高采购价）
     */
    public List<KVInfo> signupTopService;
    /**
     * 服务项 id
     */
    public List<Integer> signupServiceIds;
    /**
     * 服务项 name
     */
    public List<String> signupServiceNames;
    /**
     * 供货地区
     */
    public List<KVInfo> signupArea;
    /**
     * 医院等级
     */
    public List<KVInfo> signupHospitalGrade;
    /**
     * 配送公司
     */
    public String distributionCompany;
    /**
     * 协议开始时间
     */
    public String agreementStartTime;
    /**
     * 协议结束时间
     */
    public String agreementEndTime;
    /**
     * 申请供货的申请ID
     */
    public Integer signupApplicant;
    /**
     * 准入状态
     */
    public Integer agreementStatus;
    /**
     * 申请供货商家采购需求ID
     */
    public List<Integer> requirementIds;
    /**
     * 申请商家注册产品数量
     */
    public Integer productQuantity;
    /**
     * 申请商家注册配对项
     */
    public List<MapInfo> signupRequirement;
}
