/*
 * Plain serializable data holder for a shop's detail fields. Lombok @Data generates the accessors,
 * equals, hashCode and toString over every field, and the class has no behavior of its own.
 */
package com.ralvador.app.pairing.old.bean;

import com.ralvador.app.pairing.old.bean.po.QualificationsPo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class NewShopDetailInfo implements Serializable {

    public Integer shopId;
    public String shopName;
    public String coverImage;
    public Integer platformRole;
    public String provinceName;
    public String cityName;
    public Integer runTime;
    public Integer serviceTimes;
    public Integer requireTimes;
    public Integer signupTimes;

    public Integer acceptTimes;
    public String praiseRate;
    public String shopScore;
    public String shopDesc;
    public List<ImageListInfo> shopImages;
    public String entryTime;
    public String taxesTypeName;
    public String enterpriseName;
    public String enterpriseTypeName;
    public String staffSizeName;
    public String establishTime;
    public String businessScope;
    public List<QualificationsPo> qualifications;
    public List<AppraiseLabelInfo> appraiseLabel;
    /**
     * This field is primitive, so it defaults to false rather than null. Lombok names its getter
     * isHasFollow().
     */
    public boolean hasFollow;
    public Integer reviewStatus;

    public List<String> shopLabelNames;

    public List<KVInfo> shopLabel;

    public List<String> serviceQualificationType;
    public List<String> serviceQualificationNames;

}
