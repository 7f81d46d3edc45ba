/*
 * Serializable step record for an application, with a step name, an Integer status and reason
 * text.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

/**
 *  园区进度的实体类
 */

@Data
public class ParkProgressInfo implements Serializable {

    public Integer applyId;

    public String stepName;

    public String reason;

    public Integer status;

}
