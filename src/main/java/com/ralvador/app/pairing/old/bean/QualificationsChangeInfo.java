/*
 * Holds one qualification change record: review state, tax and enterprise details, location,
 * images, and handler contact. Coded options such as taxesType, enterpriseType, staffSize and
 * userType each sit beside a matching name string. Lombok's @Data generates accessors, equals,
 * hashCode and toString over every field, and the fields are also public. Whether the object can
 * be Java-serialized depends on IdentityImagesPo.
 */
package com.ralvador.app.pairing.old.bean;

import com.ralvador.app.pairing.old.bean.po.IdentityImagesPo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 认证信息（变更）
 */
@Data
public class QualificationsChangeInfo implements Serializable {
    /**
     * 审核状态
     */
    public Integer reviewStatus;
    /**
     * 上次审核状态
     */
    public Integer lastReviewStatus;
    /**
     * 审核评论
     */
    public String reviewComments;
    /**
     * 提交时间
     */
    public String submitTime;
    /**
     * 上次审核时间
     */
    public String lastReviewTime;
    /**
     * 纳税类型
     */
    public Integer taxesType;
    /**
     * 纳税类型名称
     */
    public String taxesTypeName;
    /**
     * 企业类型
     */
    public Integer enterpriseType;
    /**
     * 企业类型名称
     */
    public String enterpriseTypeName;
    /**
     * 企业人数选项
     */
    public Integer staffSize;
    /**
     * 企业人数名称
     */
    public String staffSizeName;
    /**
     * 省
     */
    public String provinceName;
    /**
     * Numeric id stored beside provinceName; nothing here keeps the two consistent.
     */
    public Integer provinceId;
    /**
     * 市
     */
    public String cityName;
    /**
     * Numeric id stored beside cityName, also set independently of the name.
     */
    public Integer cityId;
    /**
     * 资质图片
     */
    public List<IdentityImagesPo> identityImages;
    /**
     * 企业名称
     */
    public String enterpriseName;
    /**
     * 统一社会信用(纳税人识别码)证号
     */
    public String taxIdNumber;
    /**
     * 成立时间
     */
    public String establishTime;
    /**
     * 地址
     */
    public String address;
    /**
     * 企业经营范围
     */
    public String businessScope;
    /**
     * 办理人姓名
     */
    public String handlerName;
    /**
     * 办理人证件号
     */
    public String handlerIdNo;
    /**
     * 手机号
     */
    public String phone;
    /**
     * 资质类型
     */
    public Integer userType;
    /**
     * 资质类型名称
     */
    public String userTypeName;
}
