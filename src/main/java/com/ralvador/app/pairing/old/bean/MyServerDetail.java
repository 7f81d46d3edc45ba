/*
 * Holds the detail of one service listing: review status, ids, cover images, category, item, area
 * and attribute lists, description, images and flags. The fields are public and also get Lombok
 * accessors, so callers may use either. The code sets no default for any field, so each stays null
 * until set. Most of the lists hold KVInfo entries.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, so two
 * instances are equal only when all lists match element by element. Flags such as isMedicine and
 * hasCollection are boxed, so callers must allow for null.
 */
@Data
public class MyServerDetail {
    /**
     * 审核状态
     */
    public Integer reviewStatus;
    /**
     * 服务ID
     */
    public Integer serviceId;
    /**
     * 店铺ID
     */
    public Integer shopId;
    /**
     * cdn封面
     */
    public String coverImage;
    /**
     * oss封面
     */
    public String ossCoverImage;
    /**
     * 服务大类
     */
    public Integer serviceCategory;
    /**
     *服务大类名称
     */
    public String serviceCategoryName;
    /**
     * 服务项目
     */
    public List<KVInfo> serviceItem;
    /**
     *服务项目IDs
     */
    public List<Integer> serviceItemIds;
    /**
     *服务项目名称
     */
    public List<String> serviceItemNames;
    /**
     *服务细分
     */
    public List<ChildrenListInfo> serviceTypes;
    /**
     *服务范围
     */
    public List<KVInfo> serviceArea;
    /**
     * 产品型号(科室)
     */
    public List<KVInfo> productDepartment;

    /**
     *药品属性
     */
    public List<KVInfo> medicineAttribute;
    /**
     *器械属性
     */
    public List<KVInfo> equipmentAttribute;
    /**
     *服务描述
     */
    public String serviceDesc;
    /**
     *服务时间
     */
    public Integer serviceTimes;
    /**
     *器械类型
     */
    public List<KVInfo> equipmentType;
    /**
     *药品形式
     */
    public List<KVInfo> medicineForm;
    /**
     *药品类型
     */
    public List<KVInfo> medicineCategory;

    /**
     *服务图片
     */
    public List<ImagesInfo> images;
    /**
     *详情图片
     */
    public List<ImagesInfo> serverProduceimages;

    /**
     *是否是药品
     */
    public Integer isMedicine;

    /**
     * 是否是器械
     */
    public Integer isEquipment;

    /**
     * 标记是否被收藏
     */
    public Boolean hasCollection;

}
