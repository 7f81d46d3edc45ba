/*
 * Serializable list-row holder for a requirement, nesting a ProductInfo and KVInfo service entries
 * beside its review status and comments.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class RequireListInfo implements Serializable {
    public Integer requirementId;// 需求编号
    public Integer productId;// 货品信息
    public Integer sginNum;// 意向客户
    public Integer reviewStatus;// 审核状态

    public ProductInfo product;// 产品信息
    public List<KVInfo> requirementService;// 需求服务
    public String reviewComments;// 审核意见
}
