/*
 * Lombok bean wrapping a single corporation phone string.
 */
package com.ralvador.app.pairing.bean;

import lombok.Data;

@Data
public class CorporationPhone {
    public String corporationPhone;
}
