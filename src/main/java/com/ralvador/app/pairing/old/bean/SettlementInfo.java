package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/**
 * 账单金额信息
 */
@Data
public class SettlementInfo {


    /**
     * 未付款金额（单位：分）
     */
    public Long unpaidAmount;
    /**
     * 已确认待收订单数量
     */
    public Long confirmQuantity;
    /**
     * 已确认待收订单金额（单位：分）
     */
    public Long confirmAmount;

    /**
     * 带收货订单数量
     */
    public Long unacceptQuantity;
    /**
     * 带收货订单金额（单位：分）
     */
    public Long unacceptAmount;
    /**
     * 待收货发票数量
     */
    public Long unacceptInvoiceQuantity;
    /**
     * 待收货发票金额（单位：分）
     */
    public Long unacceptInvoiceAmount;
    /**
     * 待收货订单发票数据
     */
    public List<OrderAmountInfo> unacceptList;

    /**
     * 已收货数量
     */
    public Long acceptQuantity;
    /**
     * 已收货金额（单位：分）
     */
    public Long acceptAmount;

    /**
     * 待付款发票数量
     */
    public Long acceptInvoiceQuantity;
    /**
     * 待付款发票金额（单位：分）
     */
    public Long acceptInvoiceAmount;
    /**
     * 带付款发票数据
     */
    public List<OrderAmountInfo> acceptList;

    /**
     * 已付款数量
     */
    public Long paymentQuantity;
    /**
     * 已付款金额（单位：分）
     */
    public Long paymentAmount;

    /**
     * 已付款列表信息
     */
    public List<PaymentInfo> paymentList;

    /**
     * 店铺名称
     */
    public Object shopName;

}
