/*
 * Enablement service order with its amount in fen, status codes, trade and invoice details, and
 * its sub work orders as OrderDetailsBean entries.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/**
 * 赋能服务订单
 */
@Data
public class EnableServiceOrderInfo {
    private int orderId;
    private String orderNo;
    private String projectName;
    private String serviceName;
    /**
     * 下单时间
     */
    private String orderDate;
    /**
     * 订单金额（分）
     */
    private long orderAmount;
    /**
     * Each numeric status or channel code is paired with a name field holding its display text.
     */
    private int orderStatus;
    private String orderStatusName;
    private int paymentStatus;
    /**
     * 交易渠道 1线下
     */
    private int tradeChannel;
    private String tradeChannelName;
    /**
     * 交易方式
     */
    private int tradeType;
    /**
     * 开票状态 1未开票
     */
    private int invoiceStatus;
    /**
     * 发票图片
     */
    private List<String> invoiceImageUrlList;
    /**
     * 子工单
     */
    private List<OrderDetailsBean> orderDetails;
}
