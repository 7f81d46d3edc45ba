/*
 * Mutable data holder for a shop's listing fields; Lombok @Data generates getters, setters,
 * equals, hashCode and toString over them.
 */
package com.ralvador.app.pairing.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ShopListInfo implements Serializable {
    public Integer shopId;
    public String shopName;
    public String coverImage;
    public String ossCoverImage;
    public String provinceName;
    public String cityName;
    /**
     * Boxed Integer fields stay null until a value is set.
     */
    public Integer requireTimes;
    public Integer runTime;
    public List<KVInfo> shopLabel;
    public String establishTime;
}
