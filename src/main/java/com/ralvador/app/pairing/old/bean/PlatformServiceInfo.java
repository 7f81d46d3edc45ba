/*
 * Platform service order, also used for bookkeeping and agency records. It carries the employer
 * and service names, the project and the invoice month. The order amount and service fee are in
 * fen, and the rate is a percentage kept as a string. Trade channel, trade type and invoice status
 * are numeric codes, with invoice images as URLs.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/**
 * 平台服务订单（代账/代理记录同用）
 */
@Data
public class PlatformServiceInfo {
    private int orderId;
    private String orderNo;
    /**
     * 订单状态
     */
    private int orderStatus;
    /**
     * 支付状态
     */
    private int paymentStatus;
    /**
     * 创建时间
     */
    private String gmtCreate;
    /**
     * 发包方企业名称
     */
    private String employerEnterpriseName;
    private String projectName;
    /**
     * 承包方（服务）名称
     */
    private String serviceName;
    /**
     * 开票月份
     */
    private String invoiceTime;
    /**
     * 订单金额（分）
     */
    private long orderAmount;
    /**
     * 服务费率（%）
     */
    private String serviceRate;
    /**
     * 服务费（分）
     */
    private long serviceFee;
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
}
