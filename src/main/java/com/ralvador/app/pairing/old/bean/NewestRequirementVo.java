/*
 * Plain data holder for one newest-requirement product entry; Lombok's @Data generates its
 * accessors, equals, hashCode and toString.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/**
 * description：最新需求
 */
@Data
public class NewestRequirementVo {
    public Integer productId;
    public String productName;
    public String coverImage;
    public List<String> productAttributeNames;
    public List<String> serviceCategoryNames;
    public Integer productTypeId;
    public String releaseTime;
    public String manufactor;

}
