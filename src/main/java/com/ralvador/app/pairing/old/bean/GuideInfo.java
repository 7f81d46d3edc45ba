/*
 * Serializable pairing of a tool name with its guide URL.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class GuideInfo implements Serializable {

    public String toolName;
    public String toolGuideUrl;

}
