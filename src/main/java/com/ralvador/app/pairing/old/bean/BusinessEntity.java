package com.ralvador.app.pairing.old.bean;

import lombok.Data;

/**
 * 经营主体（当前用户名下的企业）
 */
@Data
public class BusinessEntity {
    /**
     * 经营主体id
     */
    private int entityId;
    /**
     * 企业名称
     */
    private String enterpriseName;
    /**
     * 头像
     */
    private String coverImage;
    /**
     * 是否默认主体 1是
     */
    private int isDefault;
    /**
     * 主体类型名称，如 MAH
     */
    private String entityTypeName;
    /**
     * 审核状态
     */
    private int reviewStatus;
}
