/*
 * Plain holder for two image strings, a token and an Integer y, with hand-written accessors.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

@Data
public class CodeInfo {
    public String sliceImg;
    public String bgImg;
    public String token;
    /**
     * Boxed, so y may be null, and unboxing getY() into an int would then throw
     * NullPointerException.
     */
    public Integer y;

    public String getSliceImg() {
        return sliceImg;
    }

    public void setSliceImg(String sliceImg) {
        this.sliceImg = sliceImg;
    }

    public String getBgImg() {
        return bgImg;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getY() {
        return y;
    }

    public void setY(Integer y) {
        this.y = y;
    }
}
