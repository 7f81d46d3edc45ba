/*
 * Serializable record of one park step, holding its IDs, name, completion time, URL and completion
 * status.
 */
package com.ralvador.app.pairing.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ParkStepNameInfo implements Serializable {
    /**
     * stepId : 1
     * stepName : 提交申请
     * completeStatus : 1
     * id : 1
     */

    public Integer stepId;
    public String stepName;
    /**
     * Completion time is held as plain text, not as a date type.
     */
    public String completeTime;
    public String url;
    /**
     * 完成状态
     */
    public Integer completeStatus;
    public Integer id;
}
