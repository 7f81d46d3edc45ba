/*
 * Pairs a label name with an integer quantity; Serializable, with Lombok-generated accessors and
 * toString.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class AppraiseLabelInfo implements Serializable {
    public String labelName;
    public Integer quantity;
}
