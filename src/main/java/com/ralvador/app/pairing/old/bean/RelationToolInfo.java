/*
 * Serializable four-field record; Lombok @Data supplies accessors, equals, hashCode and toString.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class RelationToolInfo implements Serializable {
    public Integer id;
    public String title;
    public String enterprise;
    public String relationToolUrl;
}
