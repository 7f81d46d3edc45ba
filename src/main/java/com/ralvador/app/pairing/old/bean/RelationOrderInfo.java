package com.ralvador.app.pairing.old.bean;

/**
 * 交易流水的关联单据。字段与赋能订单 {@link EnableInfo} 相同（订单号、类型、金额、状态、服务名称等），
 * 直接沿用。
 */
public class RelationOrderInfo extends EnableInfo {
}
