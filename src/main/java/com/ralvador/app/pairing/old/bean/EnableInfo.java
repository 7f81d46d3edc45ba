/*
 * Carries one order's amounts, statuses and display names as a serializable data object, with its
 * line items nested in orderDetails; @Data generates accessors, equals, hashCode and toString over
 * all fields.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class EnableInfo implements Serializable {
    public String orderNo;                         // 订单号
    public String orderTime;                       // 订单创建时间
    /**
     * The amounts are Long, so they can be null when absent.
     */
    public Long orderAmount;                       // 订单总金额
    public Long paymentAmount;                     // 已付金额
    public Integer paymentStatus;                  // 支付状态
    public String chargeItemTypeName;              // 收费方式
    public String chargeItemName;                  // 收费项目
    public Integer serviceOrderId;                 // 平台订单或套餐支付订单id
    public String serviceOrderNo;                  // 平台订单或套餐支付订单编号
    public String orderCycle;                      // 套餐包使用周期
    public int orderStatus;                        // 订单状态
    /**
     * This list starts as null until it is set.
     */
    public List<EnableOrderInfo> orderDetails;     // 订单详情
    /**
     * Starts false on each new instance; Lombok names its accessors isChoose() and setChoose(...),
     * and equals includes this field.
     */
    public boolean isChoose = false;               // 是否选中

    /**
     * Primitive ids and codes default to 0, so an unset value reads the same as 0.
     */
    public int orderId;                            // 订单ID
    public String orderDate;                       // 下单时间
    public String projectName;                     // 项目名称
    public String serviceName;                     // 服务名称
    public int orderType;                          // 订单类型
    public String orderTypeName;                   // 订单类型名称
    public String orderStatusName;                 // 订单状态名称
    public String paymentStatusName;               // 订单支付状态名称
    public int tradeStatus;                        // 交易状态
    public int tradeChannel;                       // 交易渠道
    public String tradeChannelName;                // 交易渠道名称
    public int tradeType;                          // 交易方式
}
