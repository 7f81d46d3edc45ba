/*
 * Holds one service category of an order: its ids, name, price, detail items and efficiency tools,
 * plus a chosen item and a display flag. Lombok @Data generates getters, setters, equals, hashCode
 * and toString.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 服务类目
 */

@Data
public class OrderDetailInfo implements Serializable {
    public Integer orderDetailId;
    public Integer serviceCategoryId;
    public String serviceCategoryName;
    public Long price;
    public List<OrderDetailItemInfo> orderDetailItem;
    public List<EfficiencyToolsInfo> efficiencyTools;

    private int orderDetailItemId;
    private OrderDetailItemInfo serviceItem;
    private boolean isShowQi;

    public OrderDetailInfo() {
    }

    /**
     * Sets only the category id; every other field keeps its default of null, 0 or false.
     */
    public OrderDetailInfo(Integer serviceCategoryId) {
        this.serviceCategoryId = serviceCategoryId;
    }
}
