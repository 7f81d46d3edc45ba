/*
 * Holds one entry application for display: applicant identity and contact, education and political
 * status as dictionary codes plus names, residence, insured company, work experience, certificate
 * attachments and park.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/**
 * Lombok generates accessors; each code field and its name field are set separately, and nothing
 * keeps them matching.
 */
@Data
public class ApplyVoOneInfo {

    //申请id
    public Integer applyId;
    //申请人姓名
    public String corporationName;
    //电话号码
    public String corporationPhone;
    //身份证号码
    public String corporationIdNo;
    //电子邮箱
    public String corporationEmail;
    //学历 详见description中数据字典枚举
    public Integer corporationEducation;
    //学历 详见description中数据字典枚举
    public String corporationEducationName;
    //政治面貌 详见description中数据字典枚举
    public Integer corporationPoliticalOutlook;
    //政治面貌 详见description中数据字典枚举
    public String corporationPoliticalOutlookName;
    //户籍所在地
    public String corporationRegisteredResidence;
    //参保社保/公司
    public String corporationInsuredCompany;
    //工作经验
    public String corporationWorkExperience;
    //证明文件
    public List<ParkCertificationsInfo> enterpriseEnterApplyAttachmentVos;
    public Integer parkId;
    public String parkName;

}
