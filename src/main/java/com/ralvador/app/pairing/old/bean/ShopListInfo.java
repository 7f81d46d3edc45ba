/*
 * Data holder for one entry of a shop list response. Lombok @Data supplies its accessors, equals,
 * hashCode and toString.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 *
 * @describe ：商户列表返回数据类
 */
@Data
public class ShopListInfo implements Serializable {


    public Integer shopId;

    public String shopName;
    /**
     * 封面图
     */
    public String coverImage;

    /**
     * 封面图
     */
    public String ossCoverImage;

    /**
     * 省份
     */
    public String provinceName;

    /**
     * 城市
     */
    public String cityName;

    public Integer requireTimes;

    /**
     * 订单服务时间
     */
    public Integer runTime;

    /**
     * 商户标签
     */
    public List<KVInfo> shopLabel;
    /**
     * 成立时间
     */
    public String establishTime;



    public ShopListInfo(){}

}
