/*
 * Plain holder of an id, cover image and URL, read through public fields.
 */
package com.ralvador.app.pairing.old.bean;

public class EnterpriseInfo {

    public int id;
    public String  coverImage;
    public String url;

}
