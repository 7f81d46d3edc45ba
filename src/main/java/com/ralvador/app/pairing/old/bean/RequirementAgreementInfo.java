package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/**
 * @Describe:需求协议信息
 */
@Data
public class RequirementAgreementInfo {
    //状态
    public Integer reviewStatus;
    //产品信息
    public ProductInfo product;
    //需求服务信息
    public List<KVInfo> requirementService;
    //翻页接口
    public IpageInfo ipage;
}
