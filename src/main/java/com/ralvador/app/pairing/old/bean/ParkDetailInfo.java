/*
 * Holds one park's details; Lombok @Data generates accessors, equals, hashCode and toString for
 * these public fields, which start as null.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/**
 *  园区详情的实体类
 */

@Data
public class ParkDetailInfo {

    public List<String> urls;

    public Integer parkId;

    public String parkName;

    public String address;

    public Integer providerQuantity;

    public String remarks;

    public String location;

    public String coverImage;

    public String contactPhone;

}
