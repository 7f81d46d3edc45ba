/*
 * Request to query payment info for the given order ids of one order type.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 查询支付信息的请求
 */
@Data
@AllArgsConstructor
public class GetPayInfo {
    /**
     * 1付款 2退款
     */
    private int tradeType;
    private int orderType;
    private Integer[] orderIds;
}
