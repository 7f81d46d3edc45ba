/*
 * Holds three earnings amounts as strings rather than numbers, on top of BaseModel.
 */
package com.ralvador.app.pairing.old.model;

import com.ralvador.app.pairing.old.base.BaseModel;

/**
 * 收益的
 */
public class EarningsInfo extends BaseModel {
    public String allEarnings;
    public String earnings;
    public String dayMoney;
}
