package com.ralvador.app.pairing.old.bean;

import lombok.Data;

/**
 * @Describe:用户对应的商家店铺信息
 */
@Data
public class RequireShopInfo {
    //店铺id
    public Integer shopId;
    //联系方式
    public String phone;
    //店铺名称
    public String shopName;
    public String message;
    //店铺封面
    public String coverImage;
    //店铺介绍
    public String shopDesc;
    //审批状态
    public Integer reviewStatus;
    //发布需求量
    public Integer publishNum;
    //需求待接受量
    public Integer reviewedNum;
    //拒绝需求量
    public Integer noPassNum;
    //关闭需求量
    public Integer closeNum;
    //发布服务量
    public Integer publishProductNum;
    //服务待接受量
    public Integer reviewedProductNum;
    //拒绝服务量
    public Integer noPassProductNum;
    //关闭服务量
    public Integer closeProductNum;
    //审核意见
    public String reviewComments;
}
