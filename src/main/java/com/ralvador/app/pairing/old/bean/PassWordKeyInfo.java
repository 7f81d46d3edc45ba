/*
 * Plain key and value pair; Lombok @Data generates its accessors, equals and hashCode.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

@Data
public class PassWordKeyInfo {

    public String value;
    public String key;

}
