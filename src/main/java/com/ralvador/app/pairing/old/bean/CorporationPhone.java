/*
 * Lombok @Data wrapper around a single public phone-number string.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

@Data
public class CorporationPhone {
    /**
     * 法人电话
     */
    public String corporationPhone;
}
