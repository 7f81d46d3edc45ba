/*
 * Plain data holder for a product detail view. Lombok's @Data adds getters, setters, equals,
 * hashCode and toString, and the public fields can also be set directly.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

@Data
public class ProductDetailInfo
{
    //详情用到的字段
    public Integer productId;
    public Integer origProductId;
    public String productName;
    public String coverImage;
    public String ossCoverImage;
    public Integer productCategory;
    public String goodsName;
    public String regNo;
    public String manufactor;
    public String productSpecsDesc;
    /**
     * Type, attribute, department and medicine category are each lists of KVInfo entries, so one
     * product can carry several of each.
     */
    public List<KVInfo> productType;
    public List<KVInfo> productAttribute;
    public List<KVInfo> productDepartment;
    public List<KVInfo> medicineCategory;
    public String productDesc;
    public List<ImagesInfo> productImageList;
    public Integer reviewStatus;//产品审核状态
}
