/*
 * Lombok @Data bean for one province's park summary; provinceId is text.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

@Data
public class ParkAreaInfo {
    public String  provinceId;
    public String  provinceName;
    public Integer parkNum;
    public String  coverImage;
}
