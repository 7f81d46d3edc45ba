/*
 * Serializable Lombok @Data holder for one tool's Integer id and name.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class EfficiencyToolsInfo implements Serializable {
    public Integer toolId;
    public String toolName;
}
