/*
 * User session and profile record; Lombok @Data generates accessors for the public fields, while
 * userCodeStr keeps hand-written ones.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

@Data
public class UserInfo {
    public String accessToken;
    public String refreshToken;
    public String phone;
    public String headImage;
    public Integer expiresIn;
    public String userId;
    public Integer draftStatus;//服务商草稿状态
    public Integer userType;
    public Integer platformRole;//1 平台身份
    public Integer subUserType;//1是业务员 2是客服专员
    public Integer userCode;
    /**
     * Separate from the Integer userCode; nothing here converts between them, so each must be set
     * on its own.
     */
    private String userCodeStr;
    /**
     * As a primitive int this defaults to 0, while the Integer fields default to null.
     */
    public int isRealNameStatus;

    public String getUserCodeStr() {
        return userCodeStr;
    }

    public void setUserCodeStr(String userCodeStr) {
        this.userCodeStr = userCodeStr;
    }
}
