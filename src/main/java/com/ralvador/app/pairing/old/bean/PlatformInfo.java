/*
 * Holds one payment record with a selection flag; Lombok @Data generates accessors, equals,
 * hashCode and toString.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class PlatformInfo implements Serializable {

    //是否选中
    public boolean isChoose = false;

    public String billNo;//记录单号

    public String billTime;//记录时间

    public Integer paymentStatus;//缴费状态

    public Long serviceCharge;//服务费

    public Long paymentAmount;//缴费金额

    public String chargeItemTypeName;//服务包类型

    public String chargeItemName;//服务包名称

    public Integer serviceOrderId;//服务单编号

    public String serviceOrderNo;//服务单号
}
