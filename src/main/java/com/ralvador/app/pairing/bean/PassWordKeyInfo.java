/*
 * Holds one string key and its string value, with Lombok accessors.
 */
package com.ralvador.app.pairing.bean;

import lombok.Data;

@Data
public class PassWordKeyInfo {
    /**
     * key : passwordKey
     */

    public String value;
    public String key;
}
