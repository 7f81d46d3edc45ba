package com.ralvador.app.pairing.old.bean.po;

import java.util.List;

import lombok.Data;

/**
 * Description: shop资质
 */
@Data
public class ShopQualificationsPo {
    /***纳税类型*/
    public Integer taxesType;
    /***企业类型*/
    public Integer enterpriseType;
    /***企业规模*/
    public Integer staffSize;
    /***企业规模*/
    public String staffSizeName;
    /***纳税类型*/
    public String taxesTypeName;
    /***企业类型*/
    public String enterpriseTypeName;
    /***省*/
    public String provinceName;
    /***省*/
    public Integer provinceId;
    /***市*/
    public String cityName;
    /***市*/
    public Integer cityId;
    /***企业证件**/
    public List<IdentityImagesPo> identityImages;
    /***企业名字*/
    public String enterpriseName;
    /***纳税识别号*/
    public String taxIdNumber;
    /***成立时间*/
    public String establishTime;
    /***企业地址*/
    public String address;
    /**业务范围*/
    public String businessScope;
    /***资质*/
    public List<QualificationsPo> qualifications;
}
