/*
 * Holds basic order data in public fields; Lombok's @Data also generates accessors, equals,
 * hashCode and toString over all of them. Wrapper types leave unset numbers null, and createTime
 * is kept as text.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/**
 * 服务的订单基础信息
 */
@Data
public class OrderRequireInfo {

    public Integer orderId;
    public String orderNo;
    public Integer orderAmount;
    public Integer orderSource;
    public String serviceShopName;
    public String requirementShopName;
    public String productName;
    public List<String> serviceCategoryNames ;
    public String createTime;
    public Integer orderStatus;
    public Integer paymentStatus;
    public Integer invoiceStatus;
    public Integer appraiseStatus;

}
