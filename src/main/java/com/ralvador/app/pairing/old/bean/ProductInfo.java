/*
 * Product summary with its review status, review comments and cancel flag. It implements
 * Serializable, so instances can go through Java serialization.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ProductInfo implements Serializable
{
    public Integer productId;
    public String productName;
    public String coverImage;
    public String regNo;
    public Integer reviewStatus;//审核状态
    public String manufactor;
    public String reviewComments;
    public Integer isCancel;//是否废弃产品
    public String ossCoverImage;
    public List<KVInfo> productAttribute;
}
