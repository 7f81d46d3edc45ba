package com.ralvador.app.pairing.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ParkProgressInfo implements Serializable {
    /**
     * applyId : 0
     * stepName : string
     * reason : string
     * status : 0
     */

    public Integer applyId;
    /**
     * 步骤名称
     */
    public String stepName;
    /**
     * 原因
     */
    public String reason;
    /**
     * Status is an Integer, so an absent value stays null, not 0.
     */
    public Integer status;
}
