/*
 * Carries one entry's product, shop and review fields as plain mutable values. Every setter is
 * hand-written, so Lombok @Data skips those names and adds only the getters, equals, hashCode and
 * toString. Because the fields are public, callers can also assign them directly without going
 * through a setter.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

@Data
public class RequireCollectInfo {
    public Integer requirementId;
    public String productName;
    public String coverImage;
    public List<String> productAttributeNames;
    public List<String> serviceCategoryNames;
    public String manufactor;
    public Integer shopId;
    public String shopName;
    public String reviewTime;

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setManufactor(String manufactor) {
        this.manufactor = manufactor;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through this
     * object and alter its equals and hashCode results.
     */
    public void setProductAttributeNames(List<String> productAttributeNames) {
        this.productAttributeNames = productAttributeNames;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRequirementId(Integer requirementId) {
        this.requirementId = requirementId;
    }

    /**
     * Kept exactly as given; nothing here parses the text or checks its format.
     */
    public void setReviewTime(String reviewTime) {
        this.reviewTime = reviewTime;
    }

    public void setServiceCategoryNames(List<String> serviceCategoryNames) {
        this.serviceCategoryNames = serviceCategoryNames;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

}
