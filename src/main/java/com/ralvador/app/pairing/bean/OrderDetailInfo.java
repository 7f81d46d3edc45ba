/*
 * Describes one service line of an order, with its price and nested lists of items and tools, as a
 * Serializable @Data object.
 */
package com.ralvador.app.pairing.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * @program: com.ralvador.app.pairing.bean
 * @description: 订单详细服务
 */
@Data
public class OrderDetailInfo implements Serializable {

    public Integer orderDetailId;
    public Integer serviceCategoryId;
    public String serviceCategoryName;
    public Long price;

    /**
     * Serializing this object needs every element of both lists to be serializable too.
     */
    public List<OrderDetailItemInfo> orderDetailItem;
    public List<EfficiencyToolsInfo> efficiencyTools;

}
