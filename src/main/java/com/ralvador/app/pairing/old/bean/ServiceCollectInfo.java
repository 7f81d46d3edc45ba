package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/**
 * 功能：技能和订单的收藏对象
 *
 * 英文缩写：
 * serviceId —— 技能id
 */
@Data
public class ServiceCollectInfo {
    public String shopName;                //发布店铺名
    public Integer serviceId;              //技能id
    public String coverImage;              //技能封面
    public String serviceName;             //技能名称
    /**
     * These lists may be null. Lombok's generated equals compares them element by element.
     */
    public List<String> areaNames;         //地区行政区名字集合
    public List<String> productDepartmentNames;//部门名字
    public List<String> productCategoryNames; //项目名字集合
    public Integer serviceTimes;              //购买次数

}
