package com.ralvador.app.pairing.old.bean;

import lombok.Data;

/**
 * 工作台
 */
@Data
public class ShopInfo {
    /**
     * 店铺状态
     */
    public Integer readStatus;
    /**
     * 店铺名称
     */
    public String shopName;
    /**
     *用户类型
     */
    public Integer userType;
    /**
     *用户角色 1管理员 2员工
     */
    public Integer platformRole;
    /**
     * 关注中心
     */
    public Integer focusOnStoreNum;
    /**
     * 收藏服务数量
     */
    public Integer collectionServiceNum;
    /**
     * 接收留言数量
     */
    public Integer receiveLeaveMessageNum;
    /**
     * 子用户数量
     */
    public Integer subUserNum;
    /**
     * 待确认/定制 订单
     */
    public Integer confirmedOrderNum;
    /**
     * 待跟进服务/企业
     **/
    public Integer followUpOrderNum;
    /**
     * 进行中的服务
     */
    public Integer ongoingOrderNum;
    /**
     * 待履行的服务
     */
    public Integer obligationsOrderNum;
    /**
     * 待确认协议
     */
    public Integer confirmedAgreementNum;
    /**
     * 履约中协议
     */
    public Integer performanceAgreementNum;
    /**
     * 履约结束协议
     */
    public Integer performanceEndAgreementNum;
    /**
     * 已中止协议
     */
    public Integer suspensionAgreementNum;
    /**
     * 服务中服务
     */
    public Integer serviceNum;
    /**
     * 执行中合同
     */
    public Integer confirmedContractNum;
    /**
     * 灵活用工状态
     */
    public Integer flexWorkStatus;

    /**
     * 纳税类型 1一般纳税人 2小规模纳税人
     */
    private int taxesType;
    /**
     * 企业名称
     */
    private String enterpriseName;
    /**
     * 是否设置实体店铺 1是 2否
     */
    private int isSetEntity;
    /**
     * 店铺封面
     */
    private String coverImage;
    /**
     * 待付款数量
     */
    private int orderNum;
    /**
     * 待授权数量
     */
    private int empowerOrderNum;
    /**
     * 服务订单数量
     */
    private int serviceOrderNum;
    /**
     * 自营订单数量
     */
    private int taxOrderNum;
    /**
     * 绑定的手机号
     */
    private String phone;
    /**
     * 企业认证审核状态
     */
    private int certificationReviewStatus;
    /**
     * 企业认证审核状态 1通过 2未通过
     */
    private int resultStatus;
    /**
     * ICP/EDI经营许可
     */
    private String filingsNo;
    /**
     * 催单数量
     */
    private int subscriptionQuantity;
}
