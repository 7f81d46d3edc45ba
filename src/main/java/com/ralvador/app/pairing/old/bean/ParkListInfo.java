/*
 * Serializable summary row for a park; its fields are a subset of ParkDetailInfo, leaving out
 * urls, remarks and location.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

/**
 *  园区列表的实体类
 */

@Data
public class ParkListInfo implements Serializable {

    public Integer parkId;

    public String parkName;

    public String coverImage;

    public String address;

    public Integer providerQuantity;

    public String contactPhone;

}
