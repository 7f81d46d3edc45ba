/*
 * Holds shop fields, with Lombok-generated accessors, equals, hashCode and toString.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/*步骤信息*/
@Data
public class ShopDetailOneInfo {
    public String coverImage;
    public String ossUrl;
    public String shopName;
    public List<KVInfo> shopService;
    public String phone;
    public CertificationOneVOInfo certificationOneVO;
    /**
     * Boxed Integer, so null means unset rather than zero.
     */
    public Integer reviewStatus;
    public Integer shopId;
    public String reason;
}
