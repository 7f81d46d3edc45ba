/*
 * A flat record tying one message's id, content, times and read status to a product, shop and
 * requirement.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

@Data
public class LeavingInfo {

    public String productName;

    public String coverImage;

    public List<String> productAttributeNames;

    public List<String> serviceCategoryNames;

    public String manufactor;

    public String releaseTime;

    public Integer messageId;
    /**
     * All three time fields are plain strings, so their format comes from whoever fills them.
     */
    public String receivedTime;

    public String sendTime;

    public String messageContent;

    public Integer shopId;
    public String shopName;

    public String phone;

    public Integer readStatus;
    public Integer requirementId;

}
