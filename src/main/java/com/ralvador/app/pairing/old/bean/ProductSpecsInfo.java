/*
 * One node in a tree of product specifications; children nests further nodes of this same type.
 */
package com.ralvador.app.pairing.old.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

/**
 * 产品规范实体类
 */
@Data
public class ProductSpecsInfo
{
    public Integer id;
    /**
     * Gson maps this field to the JSON key lable, not name.
     */
    @SerializedName(value = "lable")
    public String name;
    public String description;
    public List<ProductSpecsInfo> children;
    public boolean isChoose;
}
