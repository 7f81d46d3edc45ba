/*
 * Serializable image entry; Lombok @Data skips the hand-written url, ossUrl and typeId accessors
 * and generates the rest, including those for the private int fields.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ImageListInfo implements Serializable {

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOssUrl() {
        return ossUrl;
    }

    public void setOssUrl(String ossUrl) {
        this.ossUrl = ossUrl;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public String url;                        //detail imageAddress
    public String ossUrl;                        //detail imageAddress
    public Integer typeId;
    /**
     * These primitive ints default to 0 when unset, while the boxed typeId stays null.
     */
    private int id;
    private int imgType;
    private int sortValue;
    private int urlType;



}
