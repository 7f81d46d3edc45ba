/*
 * Holds counts and status values for a payment summary as a serializable data object. Lombok's
 * @Data generates getters, setters, equals, hashCode and toString for every field, public or
 * private.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class EmpowerInfo implements Serializable {
    /**
     * These boxed Integer fields can be null when unset, unlike the int fields below, which
     * default to 0.
     */
    public Integer unpaidEmpowerOrderQuantity;       // 未支付交费员单数
    public Integer unpaidPlatformBillQuantity;       // 未支付平台单数
    public Integer settleParkStatus;                 // 车园入驻状态
    public String settleParkStatusDesc;              // 车园入驻状态描述
    private int userType;                            // 用户类型
    private int platformRole;                        // 平台角色状态
    private int empowerOrderConfirmedCount;          // 交费员已确认订单数
    private int empowerOrderhaveInHandCount;         // 交费员进行中订单数
    private int empowerOrderPendingCount;            // 交费员待完成订单总数
    private int empowerOrderObligationCount;         // 交费员待支付订单总数
    private int orderObligationCount;                // 机主待支付总数
}
