/*
 * Lombok bean holding a slice image, a background image, a token and an integer y value.
 */
package com.ralvador.app.pairing.bean;

import lombok.Data;

@Data
public class CodeInfo {
    public String sliceImg;
    public String bgImg;
    public String token;
    public Integer y;
}
