/*
 * Carries one nullable read status as a public field, without accessors.
 */
package com.ralvador.app.pairing.old.bean;

public class ReadStatusInfo {
    /**
     * 状态
     */
    public Integer readStatus;
}
