/*
 * Serializable Lombok bean for one review record, holding the status, the comments and the time as
 * a string.
 */
package com.ralvador.app.pairing.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class CheckRecordInfo implements Serializable {
    public Integer acceptStatus;
    public String reviewComments;
    public String operateTime;
}
