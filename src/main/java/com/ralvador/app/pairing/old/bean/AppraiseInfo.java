/*
 * Holds one appraisal as public fields; Lombok adds accessors, equals, hashCode and toString, so
 * callers can read or write fields directly.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class AppraiseInfo {

    public String shopName;
    public Integer qualityScore;
    public Integer abilityScore;
    public Integer attitudeScore;
    public String appraiseContent;
    public List<String> serviceName;
    public List<String> appraiseLabel;
    public String gmtCreate;
}
