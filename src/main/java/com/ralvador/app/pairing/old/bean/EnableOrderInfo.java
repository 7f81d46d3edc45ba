/*
 * Serializable holder for one billable service item: its name, charge amount and charge cycle.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class EnableOrderInfo implements Serializable {

    /**
     * 服务事项名称
     */
    public String serviceItemName;
    /**
     * 服务费用
     */
    public Long chargeAmount;
    /**
     * 收费周期
     */
    public String chargeCycle;
}
