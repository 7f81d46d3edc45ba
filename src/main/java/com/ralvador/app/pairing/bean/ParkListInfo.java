/*
 * Serializable park list entry holding the park's ID, name, cover image, address and provider
 * count, with Lombok-generated accessors, equals and toString.
 */
package com.ralvador.app.pairing.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ParkListInfo implements Serializable {
    /**
     * 园区ID
     */
    public Integer parkId;
    /**
     * 园区名称
     */
    public String parkName;
    /**
     * 封面图
     */
    public String coverImage;
    /**
     * 园区地址
     */
    public String address;
    /**
     * 供应商数量
     */
    public Integer providerQuantity;
}
