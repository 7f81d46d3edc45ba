/*
 * Request that links one order to one or more contract ids.
 */
package com.ralvador.app.pairing.old.bean.request;

import java.util.List;

import lombok.Data;

/**
 * 订单关联协议
 */
@Data
public class RelationContractRequest {
    private int orderId;
    private List<Integer> contractIds;
}
