/*
 * Collects ten lookup option lists of VTInfo entries and one VTNewInfo for the customer service
 * phone, so they can travel together as a single object.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/**
 * Every field starts out null because none has an initializer, so callers must check a list before
 * iterating it.
 */
@Data
public class EnumsInfo {

    /**
     * 企业类型
     */
    public List<VTInfo> enterpriseType;
    /**
     * 产品类型
     */
    public List<VTInfo> productCategory;
    /**
     * 企业规模
     */
    public List<VTInfo> enterpriseScaleType;
    /**
     * 参保人数
     */
    public List<VTInfo> staffSize;
    /**
     * 纳税性质
     */
    public List<VTInfo> taxesType;
    /**
     * 学历
     */
    public List<VTInfo> education;
    /**
     * 金融
     */
    public List<VTInfo> finance;
    /**
     * 涉税服务名称
     */
    public List<VTInfo> taxableServiceName;
    /**
     * 成立时间
     */
    public List<VTInfo> establishTime;
    /**
     * 用户类型
     */
    public List<VTInfo> userType;
    /**
     * 客服电话
     */
    public VTNewInfo customerServicePhone;
}
