/*
 * Serializable bean pairing a shop's ID and name with its unpaid amount and a selection flag.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * Lombok names the boolean flag's accessors isChoose() and setChoose().
 */
@Data
public class ShopAmountInfo implements Serializable {

    /**
     * 店铺ID
     */
    public Integer shopId;
    /**
     * 店铺名称
     */
    public String shopName;

    /**
     * 欠款金额
     */
    public Long unpaidAmount;

    /**
     * 是否选中
     */
    public boolean isChoose;


}
