/*
 * Holds one order's summary for display as a Lombok @Data object with public fields.
 */
package com.ralvador.app.pairing.bean;

import lombok.Data;

/**
 * @program: com.ralvador.app.pairing.bean
 * @description: 用于展示的 订单信息
 */
@Data
public class OrderAmountInfo {


    public Integer orderId;
    public String orderNo;
    public String orderTime;
    /**
     * The amount is stored as a whole-number Long rather than a decimal type.
     */
    public Long orderAmount;
    public String orderStatus;

}
