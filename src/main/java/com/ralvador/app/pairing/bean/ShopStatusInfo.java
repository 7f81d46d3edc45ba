/*
 * Mutable holder of shop status and charge fields with Lombok-generated accessors and equality.
 */
package com.ralvador.app.pairing.bean;

import lombok.Data;

@Data
public class ShopStatusInfo {
    public Integer shopId;
    public String  shopName;
    public String  coverImage;
    /**
     * Status fields are boxed Integers and may be null.
     */
    public Integer qualificationStatus;
    public Integer cardStatus;
    public Integer invoiceStatus;
    public Integer accountStatus;
    public String  serviceChargeName;
    public String  serviceRate;
    public String  serviceChargeDesc;
}
