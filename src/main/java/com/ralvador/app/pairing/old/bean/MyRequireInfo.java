/*
 * Holds one requirement record as a Lombok @Data bean with public fields, generated accessors,
 * equals, hashCode and toString; being Serializable, it can be written out whole only if any
 * non-null KVInfo or ShopListInfo value it holds is serializable too.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 我的需求
 */
@Data
public class MyRequireInfo implements Serializable {
    //需求id
    public Integer requirementId;
    //产品名称
    public String productName;
    //厂家
    public String manufactor;
    //产品id
    public Integer productId;
    //期望承接服务内容
    public List<KVInfo> requirementService;

    /**
     * Service content as bare ids, separate from the KVInfo list above; nothing here keeps the two
     * in step.
     */
    public List<Integer> requirementServiceIds;

    /**
     * Names for the same service content; matching by index with the id list is not enforced.
     */
    public List<String> requirementServiceNames;

    //期望承接服务区域
    public List<KVInfo> requirementArea;
    //服务商资质
    public List<KVInfo> serviceQualification;

    /**
     * Qualification types, held apart from the qualification list itself.
     */
    public List<KVInfo> serviceQualificationType;
    //纳税类型
    public List<KVInfo> taxesType;
    //公司人员规模
    public Integer staffSize;
    //公司人员规模名称
    public String staffSizeName;

    //期望承接医院等级
    public List<KVInfo> requirementHospitalGrade;
    //期望承接医院数量
    public Integer requirementHospitalNum;
    //联系电话
    public String contactPhone;
    //联系人
    public String contact;
    //需求描述
    public String requiremenDesc;
    //审核状态
    public Integer reviewStatus;
    //收藏状态
    public Boolean hasCollection;
    //店铺信息
    public ShopListInfo shop;

    //服务年限
    public Integer operateYear;
    //服务年限名称
    public String operateYearName;

}
