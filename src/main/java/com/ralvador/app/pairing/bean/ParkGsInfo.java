package com.ralvador.app.pairing.bean;

import lombok.Data;

@Data
public class ParkGsInfo {
    /**
     * front : {"id":0,"name":"string","path":"string","type":0}
     * back : {"id":0,"name":"string","path":"string","type":0}
     * name : string
     * idNo : string
     * phone : string
     * ratio : 0
     * id : 0
     * applyId : 0
     */

    public ParkCertificationsInfo front;
    public ParkCertificationsInfo back;
    public String name;
    public String idNo;
    public String phone;
    /**
     * Declared Double although the sample shows 0, so fractional ratios are kept; null when
     * absent.
     */
    public Double ratio;
    /**
     * Separate from applyId; both are nullable.
     */
    public Integer id;
    public Integer applyId;
}
