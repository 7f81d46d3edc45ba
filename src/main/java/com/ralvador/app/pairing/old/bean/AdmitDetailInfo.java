package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 入围详情数据
 */
@Data
public class AdmitDetailInfo implements Serializable {

    /**
     * 协议ID
     */
    public Integer agreementId;

    /**
     * 协议号
     */
    public String agreementNo;

    /**
     * 订单方店铺ID
     */
    public Integer requirementShopId;

    /**
     * 订单方店铺名称
     */
    public String requirementShopName;

    /**
     * 服务方店铺ID
     */
    public Integer serviceShopId;

    /**
     * 服务方店铺名称
     */
    public String serviceShopName;

    /**
     * 服务项目名称
     */
    public List<String> requirementServiceNames;

    /**
     * 需求发布时间
     */
    public String requirementReleaseTime;

    /**
     * 报名商品id
     */
    public Integer productId;

    /**
     * 商品名称
     */
    public String productName;

    /**
     * 产品生产企业
     */
    public String manufactor;

    /**
     * 自报服务
     */
    public List<KVInfo> signupService;

    /**
     * 置顶服务ID值 键值对
     */
    public List<KVInfo> signupTopService;

    /**
     * 报名小服务ID集合
     */
    public List<Integer> signupServiceIds;

    /**
     * 报名小服务名称集合
     */
    public List<String> signupServiceNames;

    /**
     * 可售范围
     */
    public List<KVInfo> signupArea;

    /**
     * 服务等级
     */
    public List<KVInfo> signupHospitalGrade;

    /**
     * 配送企业
     */
    public String distributionCompany;

    /**
     * 服务开始时间
     */
    public String agreementStartTime;

    /**
     * 服务结束时间
     */
    public String agreementEndTime;

    /**
     * 申请人ID
     */
    public Integer signupApplicant;

    /**
     * 协议状态
     */
    public Integer agreementStatus;

    /**
     * 需求报名表id集合
     */
    public List<Integer> requirementIds;

    /**
     * 商品数量
     */
    public Integer productQuantity;

    /**
     * 需求id与名称集合
     */
    public List<MapInfo> signupRequirement;

    /**
     * 服务费费率
     */
    public String serviceRate;

    /**
     * 服务费默认计费方式
     */
    public String serviceChargeDesc;

    /**
     * 服务费结算规则
     */
    public String serviceChargeName;

    /**
     * 近一年交易总额
     */
    public Long recentYearTotalAmount;

    /**
     * 近一个月交易额
     */
    public Long recentMonthTotalAmount;

    /**
     * 服务费是否含税
     */
    public Integer serviceTaxType;

    /**
     * 入围商品ID
     */
    public String signupProductIds;

    /**
     * 协议框架文件
     */
    public List<AttachmentListInfo> agreementAttachmentList;

}
