/*
 * Holds the search and filter criteria for a paged listing query: a sort choice, several lists of
 * selected filter ids, single-value filters such as type, area, category, staff size and
 * establishment time, free-text keywords, and paging numbers. Every field is independent and
 * optional except sortValue, which starts at 1 and reads back as 1 whenever it has been set to
 * null. Nothing here checks ranges or list contents, so page numbers, sizes and ids are passed on
 * exactly as set.
 */
package com.ralvador.app.pairing.newest.entity;

import java.util.List;

/**
 * Description:请求参数
 */
public class ServiceCentreRequest {

    /**
     * serviceTypeId : 服务分类
     * areaId : 地区
     * keyWords : 关键字
     * hospitalDepartmentIds : 医院科室集合
     * serviceItemIds : 服务项集合
     * taxesType : 纳税类型
     * productCategory : 产品品类
     * specsIds : 产品特殊集合
     * productAttributeIds : 产品属性集合
     * medicineCategoryIds : 医药品种集合
     * serviceQualificationIds : 服务资质
     * pageNum : 一页
     * numPerPage : 多少个
     */
    private  Integer sortValue=1;
    /**
     * Each list filter is null until set. Null and an empty list are different values here, and
     * both are passed through exactly as stored.
     */
    private List<Integer> productAttributeIds;  //产品属性集合
    private List<Integer> taxesType; // 纳税类型
    private List<Integer> serviceQualificationIds; // 服务资质
    private List<Integer> serviceItemIds; //服务项集合
    private  List<Integer> hospitalDepartmentIds; //医院科室集合
    private List<Integer> medicineCategoryIds; //  医药品种集合
    private Integer serviceTypeId;//服务分类
    /**
     * Like the filters above, these stay null until set and are returned unchanged.
     */
    private List<Integer> specsIds;
    private Integer areaId;
    private Integer staffSize;
    private Integer establishTime;
    private List<Integer> publisherIdentityIds;

    public List<Integer> getPublisherIdentityIds() {
        return publisherIdentityIds;
    }

    public void setPublisherIdentityIds(List<Integer> publisherIdentityIds) {
        this.publisherIdentityIds = publisherIdentityIds;
    }

    /**
     * The paging fields have no defaults, unlike sortValue: a new request returns null from
     * getPageNum and getNumPerPage until they are set.
     */
    public Integer getPageNum() {
        return pageNum;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public Integer getNumPerPage() {
        return numPerPage;
    }

    public void setNumPerPage(Integer numPerPage) {
        this.numPerPage = numPerPage;
    }

    private Integer productCategory;
    private Integer pageNum;
    private Integer numPerPage;

    /**
     * The keyword text is stored as given, with no trimming or case change.
     */
    private  String keyWords;

    public String getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public Integer getStaffSize() {
        return staffSize;
    }

    public void setStaffSize(Integer staffSize) {
        this.staffSize = staffSize;
    }

    /**
     * Returns 1 when the field is null, so an explicit setSortValue(null) still yields 1. Any
     * other value, including 0 or a negative number, is returned unchanged.
     */
    public Integer getSortValue() {
        if(sortValue==null){
            return  1;
        }
        return sortValue;
    }

    public void setSortValue(Integer sortValue) {
        this.sortValue = sortValue;
    }

    public Integer getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(Integer serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }


    public Integer getAreaId() {
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    public Integer getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(Integer productCategory) {
        this.productCategory = productCategory;
    }

    public List<Integer> getSpecsIds() {
        return specsIds;
    }

    public void setSpecsIds(List<Integer> specsIds) {
        this.specsIds = specsIds;
    }

    public List<Integer> getProductAttributeIds() {
        return productAttributeIds;
    }

    public void setProductAttributeIds(List<Integer> productAttributeIds) {
        this.productAttributeIds = productAttributeIds;
    }

    public List<Integer> getHospitalDepartmentIds() {
        return hospitalDepartmentIds;
    }

    public void setHospitalDepartmentIds(List<Integer> hospitalDepartmentIds) {
        this.hospitalDepartmentIds = hospitalDepartmentIds;
    }

    public List<Integer> getMedicineCategoryIds() {
        return medicineCategoryIds;
    }

    public void setMedicineCategoryIds(List<Integer> medicineCategoryIds) {
        this.medicineCategoryIds = medicineCategoryIds;
    }

    public List<Integer> getServiceItemIds() {
        return serviceItemIds;
    }

    public void setServiceItemIds(List<Integer> serviceItemIds) {
        this.serviceItemIds = serviceItemIds;
    }

    public List<Integer> getTaxesType() {
        return taxesType;
    }

    public void setTaxesType(List<Integer> taxesType) {
        this.taxesType = taxesType;
    }

    public List<Integer> getServiceQualificationIds() {
        return serviceQualificationIds;
    }

    public void setServiceQualificationIds(List<Integer> serviceQualificationIds) {
        this.serviceQualificationIds = serviceQualificationIds;
    }

    /**
     * A boxed Integer, so an unset establishment time stays null instead of reading as 0.
     */
    public Integer getEstablishTime() {
        return establishTime;
    }

    public void setEstablishTime(Integer establishTime) {
        this.establishTime = establishTime;
    }
}
