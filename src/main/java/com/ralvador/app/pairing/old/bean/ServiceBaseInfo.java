/*
 * Pairs a name with its display content, and the only constructor sets both public fields
 * together.
 */
package com.ralvador.app.pairing.old.bean;

/**
 * 功能：技能信息
 */
public class ServiceBaseInfo {
    /**
     * 基础信息名
     */
    public String name;
    /**
     * 基础信息的显示内容
     */
    public String content;

    public ServiceBaseInfo(String name, String content) {
        this.name = name;
        this.content = content;
    }
}
