/*
 * Pairs a title with a URL string and is Serializable; its only constructor takes both values.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

public class WebInfo implements Serializable{
    public String title;
    public String url;

    public WebInfo(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
