/*
 * Serializable bank-account record with an id, account name, number and deposit bank; Lombok @Data
 * generates its accessors, equals, hashCode and toString.
 */
package com.ralvador.app.pairing.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class AccountInfo implements Serializable {

    public Integer bankAccountId;
    public String accountName;
    public String accountNumber;
    public String depositBank;

}
