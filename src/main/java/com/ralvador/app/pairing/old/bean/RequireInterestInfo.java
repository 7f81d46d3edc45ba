/*
 * Serializable data holder for one requirement-interest record, combining requirement, service,
 * product, area and shop details; Lombok @Data adds accessors, equals, hashCode and toString over
 * the public fields.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class RequireInterestInfo implements Serializable {
    public Integer requirementId;
    public Integer serviceId;
    public String productName;
    public String coverImage;
    public String serviceName;
    public List<String> productAttributeNames;
    public List<String> serviceCategoryNames;
    public List<String> productDepartmentNames;
    public List<String> productCategoryNames;
    public List<String> areaNames;
    public String manufactor;
    public Integer shopId;
    public String shopName;
    public String releaseTime;
    public String myShopName;
    public int browseQuantity;
    public int serviceTimes;
    public int shopSubUserId;
    /**
     * Starts false on every new instance; for this boolean field Lombok names the accessors
     * isChoose() and setChoose().
     */
    public boolean isChoose = false;
    public String extGroupId;
}
