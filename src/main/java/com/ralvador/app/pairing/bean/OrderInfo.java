package com.ralvador.app.pairing.bean;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * <p>
 * 我的订单_返回订单列表_实体类
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode
public class OrderInfo implements Serializable {

    /**
     * 订单id
     */
    public Integer orderId;

    /**
     * 订单号
     */
    public String orderNo;

    /**
     * 订单总金额
     */
    public Long orderAmount;

    /**
     * 订单来源
     */
    public Integer orderSource;

    /**
     * 服务商名称、店铺名称
     */
    public String serviceShopName;

    /**
     * 需求方名称
     */
    public String requirementShopName;

    /**
     * 商品名称
     */
    public String productName;

    /**
     * 订单创建时间
     */
    public String createTime;

    /**
     * 订单状态
     */
    public Integer orderStatus;

    /**
     * 付款状态
     */
    public Integer paymentStatus;

    /**
     * 开票状态
     */
    public Integer invoiceStatus;

    /**
     * 服务大类列表名称
     */
    public List<String> serviceCategoryNames;

    /**
     * 评价状态
     */
    public Integer appraiseStatus;

    /**
     * 服务费
     */
    public Long serviceCharge;

    /**
     * 发票类型
     */
    public Integer invoiceType;

    /**
     * 协议编号
     */
    public String agreementNo;

    /**
     * 商品ID
     */
    public Integer productId;

    /**
     * 协议到期日期
     */
    public String agreementEndTime;

    /**
     * 报名服务列表
     */
    public List<String> signupServiceNames;

    /**
     * 所在地区
     */
    public List<String> signupAreaNames;

    /**
     * 医院等级
     */
    public List<String> signupHospitalGradeNames;

    /**
     * 报名医院
     */
    public List<String> signupHospitalNames;

    /**
     * 报名订单明细
     */
    public List<OrderDetailInfo> orderDetail;

    /**
     * 协议ID
     */
    public Integer agreementId;

    /**
     * 协议内商品服务名称
     */
    public String taxServiceName;

    /**
     * 近一年总金额
     */
    public Long recentYearTotalAmount;

    /**
     * 近期月度总金额
     */
    public Long recentMonthTotalAmount;

    /**
     * 是否选中
     */
    public boolean isChoose = false;

}
