/*
 * Serializable record of one sub-account; Lombok @Data generates accessors, equals, hashCode and
 * toString over all seven fields.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class SubInfo implements Serializable {
    public String account;
    public Integer subUserId;
    public Integer enableStatus;
    public String nickName;
    public String contactPhone;
    private int acceptSubmitAuthStatus;
    /**
     * Lombok names this boolean's accessors isCheck() and setCheck().
     */
    private boolean isCheck;
}
