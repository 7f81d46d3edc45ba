package com.ralvador.app.pairing.old.bean;

import lombok.Data;

/**
 * description: 认证信息 实体类
 */
@Data
public class CertificationOneVOInfo {
    //省ID
    public Integer provinceId;
    //省名称
    public String provinceName;
    //市ID
    public Integer cityId;
    //市名称
    public String cityName;
    //区ID
    public Integer areaId;
    //区名称
    public String areaName;
    //员工规模
    public Integer staffSize;
    //员工规模名称
    public String staffSizeName;
    //纳税类型
    public Integer taxesType;
    //纳税类型名称
    public String taxesTypeName;
    //企业类型
    public Integer enterpriseType;
    //企业类型名称
    public String enterpriseTypeName;
}
