/*
 * Recognition result for an ID card or a business license in one class. imageStatus says whether
 * recognition was normal, and dates stay as raw strings.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

/**
 * 证照识别结果（身份证、营业执照）
 */
@Data
public class CardEntity {
    /**
     * 识别状态，normal 为正常
     */
    private String imageStatus;
    private String name;
    /**
     * 身份证号
     */
    private String idCardNum;
    /**
     * 签发日期、失效日期
     */
    private String signDate;
    private String expiringDate;
    /**
     * 单位名称
     */
    private String unitName;
    /**
     * 统一社会信用代码
     */
    private String socialCredit;
    /**
     * 成立日期，如 2015年03月12日
     */
    private String incorporationDate;
    private String address;
    /**
     * 经营范围
     */
    private String nature;
}
