/*
 * Serializable holder of a sub-user's account, contact and enable-status fields; Lombok @Data
 * supplies accessors and equality.
 */
package com.ralvador.app.pairing.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class SubInfo implements Serializable {
    public String  account;
    public Integer subUserId;
    public Integer enableStatus;
    public String  nickName;
    public String  contactPhone;
}
