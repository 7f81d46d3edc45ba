/*
 * A serializable id and name pair; Lombok @Data adds accessors and equality.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class MapInfo implements Serializable {

    public Integer id;
    public String name;

}
