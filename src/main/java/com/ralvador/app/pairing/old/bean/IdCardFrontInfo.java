/*
 * Data holder for fields read from the front of an ID card; Lombok @Data generates accessors,
 * equals, hashCode and toString.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

@Data
public class IdCardFrontInfo {

    public Long logId;
    public String imageStatus;

    public String riskType;    //合规性检测结果
    public String name;    //姓名
    public String nation;   //民族
    public String address;    //地址
    public String idCardNum;   //idCard号
    public String birthday;    //出生日期
    public String sex;  //性别


}
