/*
 * Describes one order as public fields and does not extend BaseModel. The money amounts are
 * doubles, while the order status, the payment status and the latitude are kept as strings.
 */
package com.ralvador.app.pairing.old.model;

public class OrderBean {
    public String content ;
    public double receiveMoney ;

    public double orderMoney ;
    public String orderStatus ;
    public String receiveName ;
    public String ushopname  ;
    public String orderinfosn ;
    public String payStatus ;
    public String receiveAddr ;
    public String latitude ;
    public String receivePhone ;
    public String userid ;
}
