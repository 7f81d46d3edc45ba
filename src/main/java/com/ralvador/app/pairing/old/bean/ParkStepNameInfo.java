/*
 * Serializable holder for one step: its name, completion time, link and status, with
 * Lombok-generated accessors.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ParkStepNameInfo implements Serializable {

    public Integer stepId;
    public String stepName;
    public String completeTime;
    public String url;
    public Integer completeStatus;
    public Integer id;
}
