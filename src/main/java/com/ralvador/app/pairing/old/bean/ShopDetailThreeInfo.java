/*
 * Holds a shop's description, images, review status, reason and id; @Data generates accessors and
 * equality.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/*步骤信息*/
@Data
public class ShopDetailThreeInfo {

    public String shopDesc;
    public List<ImagesInfo> images;
    public Integer reviewStatus;
    public String reason;
    public Integer shopId;

}
