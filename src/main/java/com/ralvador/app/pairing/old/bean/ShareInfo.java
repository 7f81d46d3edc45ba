/*
 * Serializable bean carrying the title, text, web page link and small icon of one share.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ShareInfo implements Serializable {

    /**
     * 标题
     */
    public String title;
    /**
     * 内容
     */
    public String content;

    /**
     * 网页连接地址
     */
    public String url;
    /**
     * 分享小图标
     */
    public String img;


}
