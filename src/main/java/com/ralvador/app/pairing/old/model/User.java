/*
 * Holds a user record on top of BaseModel. Both timestamps are longs and the two earnings fields
 * are ints, unlike the string amounts in EarningsInfo.
 */
package com.ralvador.app.pairing.old.model;

import com.ralvador.app.pairing.old.base.BaseModel;

public class User  extends BaseModel {
    public int id;
    public long addTime;
    public long updateTime;
    public int status;
    public String dUserid;
    public String dPassword;
    public int dEarnings;
    public int dAllearnings;
    public String dName;
    public String dPhone;
    public String dCard;
    public String dAddress;
    public String dImg1;
    public String dSitecode;
    public String dImg2;
}
