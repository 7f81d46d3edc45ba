/*
 * Serializable Lombok bean identifying one tool by integer id and name.
 */
package com.ralvador.app.pairing.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class EfficiencyToolsInfo implements Serializable {
    public Integer toolId;
    public String toolName;
}
