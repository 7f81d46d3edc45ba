/*
 * Holds one newly published requirement as a display object; Lombok's @Data adds accessors,
 * equals, hashCode and toString over these public fields.
 */
package com.ralvador.app.pairing.bean;

import java.util.List;

import lombok.Data;

/**
 * @program: com.ralvador.app.pairing.bean
 * @description: 最新发布的 需求实体
 */
@Data
public class NewestRequirementVo {

    public Integer productId;
    public String productName;
    public String coverImage;
    /**
     * Attribute and service category names are kept as lists of plain strings, not ids.
     */
    public List<String> productAttributeNames;
    public List<String> serviceCategoryNames;
    public Integer productTypeId;
    public String releaseTime;
    public String manufactor;


}
