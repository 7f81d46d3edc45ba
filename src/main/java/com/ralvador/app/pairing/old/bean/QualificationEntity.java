/*
 * Business entity certification data shared by the current-info, change-detail and edit-submit
 * calls. It groups review state, tax and enterprise types, staff size and region as id/name pairs,
 * license data, the handler's and legal person's identity, and the qualification images. Boxed
 * Integer fields can be null, while userType and handlerIdentity are primitives that default to 0.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/**
 * 经营主体认证信息（当前、变更详情、修改提交共用）
 */
@Data
public class QualificationEntity {
    /**
     * 主体id，新建时为 0
     */
    private Integer entityId;
    /**
     * 上次审核状态
     */
    private Integer lastReviewStatus;
    private String lastReviewTime;
    private String reviewComments;
    private String submitTime;
    /**
     * 纳税类型
     */
    private Integer taxesType;
    private String taxesTypeName;
    /**
     * 资质类型
     */
    private int userType;
    /**
     * 企业类型
     */
    private Integer enterpriseType;
    private String enterpriseTypeName;
    /**
     * 企业人数
     */
    private Integer staffSize;
    private String staffSizeName;
    /**
     * Region ids are paired with display names, and the ids are boxed so they can be left null.
     */
    private Integer provinceId;
    private String provinceName;
    private Integer cityId;
    private String cityName;
    /**
     * 资质图片
     */
    private List<IdentityImagesDTO> identityImages;
    private String enterpriseName;
    /**
     * 统一社会信用代码
     */
    private String taxIdNumber;
    private String establishTime;
    private String address;
    private String businessScope;
    /**
     * 证件签发、到期日期
     */
    private String issueTime;
    private String expireTime;
    /**
     * 办理人身份 1法人本人 2代理人
     */
    private int handlerIdentity;
    private String handlerName;
    private String handlerIdNo;
    private String phone;
    /**
     * 法人
     */
    private String corporationName;
    private String corporationIdNo;
    private String corporationPhone;
}
