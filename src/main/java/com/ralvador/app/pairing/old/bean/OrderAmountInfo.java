/*
 * Lombok data holder for one order list row; the amount is a nullable Long.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

/**
 * description：订单列表项
 */
@Data
public class OrderAmountInfo {
    public Integer orderId;
    public String orderNo;
    public String orderTime;
    public Long orderAmount;
    public String orderStatus;
}
