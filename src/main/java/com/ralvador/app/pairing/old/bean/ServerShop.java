/*
 * Holds shop data as a Serializable bean; Lombok @Data generates accessors, equals, hashCode and
 * toString over these public fields.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 功能：达人信息
 */
@Data
public class ServerShop implements Serializable {
    /**
     * Boxed Integer fields may be null, so an unset count stays distinguishable from zero.
     */
    public Integer shopId;
    public String phone;
    public String message;
    public String shopName;
    public String coverImage;
    public String shopDesc;
    public Integer reviewStatus;
    public Integer publishNum;
    public Integer reviewedNum;
    public Integer noPassNum;
    public Integer closeNum;
    public String reviewComments;//备注

}
