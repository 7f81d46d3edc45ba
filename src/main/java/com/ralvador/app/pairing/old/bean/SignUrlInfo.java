/*
 * Holds a signing URL and its title. The hand-written accessors take the place of generated ones,
 * and @Data adds equals, hashCode and toString.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

/**
 *
 * @describe ：签约的url
 */
@Data
public class SignUrlInfo implements Serializable {

    /**
	 * 签约url
	 */
	public String signUrl;

	/**
	 * 标题
	 */
	public String title;

    public String getSignUrl() {
        return signUrl;
    }

    public void setSignUrl(String signUrl) {
        this.signUrl = signUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
