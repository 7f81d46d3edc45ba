/*
 * One row of the batch payment list, also used as the payment-info reply. check holds the row's
 * selection state, and the commented amounts are in fen.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/**
 * 付款信息：批量付款列表的一行，也是支付信息接口的返回
 */
@Data
public class PayInfo {
    private int orderId;
    private String orderNo;
    private int orderType;
    private String projectName;
    private String serviceName;
    private String orderDate;
    /**
     * 订单金额（分）
     */
    private long orderAmount;
    /**
     * 收款账户
     */
    private String accountName;
    private String accountNumber;
    /**
     * 是否选中
     */
    private boolean check;
    /**
     * 本次支付的订单
     */
    private List<PayOrderEntity> orderList;
    /**
     * 结算金额合计（分）
     */
    private long totalSettlementAmount;
    /**
     * 支付编号
     */
    private String payCode;

    /**
     * One order included in this payment, with its amounts and the receiving account and bank.
     */
    @Data
    public static class PayOrderEntity {
        private String orderNo;
        private long orderAmount;
        private long settlementAmount;
        private String accountName;
        private String accountNumber;
        private String depositBank;
    }
}
