package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class ArchivesInfo {

    /**
     * "shopLabel": [{"code": 2, "name": "实力商家"}, {"code": 3, "name": "品质商家"}, {"code": 4,
     * "name": "守信企业"}, {"code": 5, "name": "乐于助人"}, {"code": 6, "name": "谨慎诚信"}, {"code":
     * 7, "name": "售后保障"}],
     */
    public List<KVInfo> shopLabel;
    public List<KVInfo> serviceQualificationType;
    public String gmtCreate;
    //注册量
    public Integer signupTimes;
    //成效量 派单
    public Integer serviceTimes;
    //人员规模
    public Integer staffSize;
    public String staffSizeName;
    //好评率
    public Integer praiseRate;
    //评分
    public Double shopScore;
    public Integer taxesType;
    public String taxesTypeName;
    public Integer enterpriseType;
    public String enterpriseTypeName;
    public Integer provinceId;
    public String provinceName;
    public Integer cityId;
    public String cityName;
    public String enterpriseName;
    /**
     * The boxed Boolean allows null, a third state distinct from false.
     */
    public Boolean hasFollow;
    public String establishTime;
    public String businessScope;
    public List<PeriodicalExam> periodicalExamListVoList;

    /**
     * This is a non-static inner class, so every instance needs an enclosing ArchivesInfo.
     */
    public class PeriodicalExam {
        public  String periodicalTitle;
        /**
         * The primitive int defaults to 0 when unset, unlike the boxed fields above.
         */
        public int scoreGrade;
    }
}
