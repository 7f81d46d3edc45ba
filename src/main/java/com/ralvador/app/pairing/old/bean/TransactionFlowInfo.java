/*
 * Transaction flow record with its amount in fen and its trade type, status and channel codes. It
 * also names both parties and the counterparty shown in lists, and holds the related orders and
 * payment vouchers.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/**
 * 交易流水
 */
@Data
public class TransactionFlowInfo {
    private int flowId;
    /**
     * 流水号
     */
    private String flowNo;
    private String flowTime;
    /**
     * 交易金额（分）
     */
    private long tradeAmount;
    /**
     * 交易类型 1付款 2退款
     */
    private int tradeType;
    private int tradeStatus;
    private String tradeStatusName;
    /**
     * 交易渠道 1线下
     */
    private int tradeChannel;
    private String tradeChannelName;
    /**
     * 付款方
     */
    private String payerShopName;
    /**
     * 收款方
     */
    private String payeeShopName;
    /**
     * 列表里显示的对方商户名
     */
    private String shopName;
    /**
     * 关联订单数
     */
    private int orderCount;
    /**
     * Ids of the related orders and their order type; orderCount is kept as a separate field.
     */
    private List<Integer> orderIds;
    private int orderType;
    /**
     * 付款凭证
     */
    private List<AttachmentInfo> attachmentList;
}
