/*
 * Public-field record of a shop service and its area names, with no Lombok, so callers read fields
 * directly.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

public class InterestInfo {
    public String shopName;
    public String serviceName;
    public String coverImage;
    public int serviceId;
    public int shopId;
    public int serviceTimes;
    public List<String> areaNames;
}
