package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/**
 * @Describe:该用户可能感兴趣服务类
 */
@Data
public class ServerInterestInfo {
    //服务id
    public Integer serviceId;
    //服务名称
    public String serviceName;
    //封面
    public String coverImage;
    //服务区域
    public List<String> areaNames;
    //商家id
    public Integer shopId;
    //商家名称
    public String shopName;
    //服务次数（定价）
    public Integer serviceTimes;
    //服务领域
    public List<String> productDepartmentNames;
    //业务类型
    public List<String> productCategoryNames;
    //被浏览量
    public int browseQuantity;
}
