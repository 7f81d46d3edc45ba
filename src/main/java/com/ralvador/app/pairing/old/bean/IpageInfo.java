/*
 * One page of AgreementInfo records with paging counters; Lombok @Data adds accessors and
 * equality.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

@Data
public class IpageInfo {

    public List<AgreementInfo> records;
    public Integer total;
    public Integer size;
    public Integer current;
    public Boolean searchCount;
    public Integer pages;

}
