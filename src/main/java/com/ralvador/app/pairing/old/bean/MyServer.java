package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/**
 * 我的服务
 */
@Data
public class MyServer {
    //服务id
    public Integer serviceId;
    //封面图
    public String coverImage;
    //封面图（OSS）
    public String ossCoverImage;
    //店铺名称
    public String shopName;
    //审核意见
    public String reviewComments;
    //服务标题
    public String title;
    //审核状态
    public Integer reviewStatus;
    //服务区域
    public List<KVInfo> serviceArea;
    //服务次数
    public Integer serviceTimes;
    //服务科室
    public List<String> productDepartmentNames;
    //服务类别id（多个）
    public List<Integer> productCategoryId;
}
