/*
 * Carries an application linking requirement orders of a requiring company to a service company,
 * with product, maker, machine count and sign-up entries.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString; Java serialization also needs every
 * MapInfo element to be serializable.
 */
@Data
public class ApplyInfo implements Serializable {

    //需求单id集合
    public List<Integer> requirementIds;
    //需求公司id
    public Integer requirementShopId;
    //需求公司名称
    public String requirementShopName;
    //服务公司id
    public Integer serviceShopId;
    //服务公司名称
    public String serviceShopName;
    //要求服务&服务工序集合
    public List<String> requirementServiceNames;
    //要求服务&服务工序展示时间
    public String requirementReleaseTime;
    //服务名称id
    public Integer productId;
    //服务名称
    public String productName;
    //生产厂家
    public String manufactor;
    //预计机床数量
    public Integer productQuantity;
    //签名模块信息集合
    public List<MapInfo> signupRequirement;

}
