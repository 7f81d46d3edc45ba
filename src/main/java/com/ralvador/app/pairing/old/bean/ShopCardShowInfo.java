package com.ralvador.app.pairing.old.bean;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

/**
 *
 * @description 门店卡片展示
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode
public class ShopCardShowInfo implements Serializable {
    /**
     * 店铺ID
     */
    public Integer shopId;
    /**
     * 店铺名称
     */
    public String shopName;
    /**
     * 封面图片
     */
    public String coverImage;
    /**
     * 所在省份
     */
    public String provinceName;
    /**
     * 所在城市
     */
    public String cityName;
    /**
     * 运营时间
     */
    public Integer runTime;
    /**
     * 服务次数
     */
    public Integer serviceTimes;
    /**
     * 被抢次数
     */
    public Integer requireTimes;
    /**
     * 报名次数
     */
    public Integer signupTimes;
    /**
     * 被接次数
     */
    public Integer acceptTimes;
    /**
     * 好评率
     */
    public String praiseRate;
    /**
     * 店铺评分
     */
    public String shopScore;
    /**
     * 资质证书
     */
    public List<String> serviceQualificationNames;
    /**
     * 店铺介绍
     */
    public String shopDesc;
    /**
     * 店铺环境照片
     */
    public List<String> shopImages;
    /**
     * 评价标签
     */
    public List<AppraiseLabelInfo> appraiseLabel;

    /**
     * 标准分佣 0：无分佣 1：普通分佣 2：钻石分佣
     */
    public Integer platformRole;

    /**
     * 店铺标签
     */
    public List<String> shopLabels;

    /**
     * 入驻时间
     */
    public String entryTime;

    /**
     * 纳税类型 纳税人
     */
    public String taxesTypeName;

    /**
     * 企业名称
     */
    public String enterpriseName;

    /**
     * 公司类型 有限公司
     */
    public String enterpriseTypeName;

    /**
     * 公司人员规模 微型(1-10人)
     */
    public String staffSizeName;

    /**
     * 成立时间
     */
    public String establishTime;

    /**
     * 公司营业范围 广告
     */
    public String businessScope;
}
