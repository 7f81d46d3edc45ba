/*
 * Bundles front and back ParkCertificationsInfo with name, ID number, phone and a Double ratio;
 * applyId links the entry to an application.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

/**
 * 园区第一步里面的股东信息
 */

@Data
public class ParkGsInfo {

    public ParkCertificationsInfo front;

    public ParkCertificationsInfo back;

    public String name;

    public String idNo;

    public String phone;

    public Double ratio;

    public Integer id;

    public Integer applyId;

}
