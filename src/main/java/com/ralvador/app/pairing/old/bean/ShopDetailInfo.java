/*
 * Mutable holder for a shop's profile, location, contact details, images, labels, counters and
 * review state; Lombok's @Data adds getters, setters, equals, hashCode and toString over every
 * field, though the fields are public too.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/*店铺信息*/
@Data
public class ShopDetailInfo {
    public int acceptTimes;
    /**
     * Left null until set, since no field here has an initialiser.
     */
    public List<String> appraiseLabel;
    public String cityName;
    public String contactPhone;
    public String coverImage;
    public String establishTime;
    public String gmtCreate;
    public boolean hasFollow;
    public String ossCoverImage;
    public int platformRole;
    public int praiseRate;
    public String provinceName;
    public int requireTimes;
    public int reviewStatus;
    public int runTime;
    public List<String> serviceQualificationNames;
    public int serviceTimes;
    public String shopDesc;
    public int shopId;
    public List<ImagesInfo> shopImages;
    public List<KVInfo> shopLabel;
    public String shopName;
    public int shopScore;
    public int signupTimes;
}
