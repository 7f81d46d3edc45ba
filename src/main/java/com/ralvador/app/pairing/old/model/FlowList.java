/*
 * Describes one flow record on top of BaseModel. addTime is a long while updateTime is a string,
 * the two money amounts are doubles, and type and status are plain ints.
 */
package com.ralvador.app.pairing.old.model;

import com.ralvador.app.pairing.old.base.BaseModel;

/**
 * 流水的
 */
public class FlowList extends BaseModel {
    public int id;

    public long addTime;
    public String updateTime;
    public int status;
    public String userId;
    public int uType;
    public String uCode;
    public String content;
    public double salary;
    public double orderMoney;
    public int type;
    public String symbol;
    public String orderNum;
}
