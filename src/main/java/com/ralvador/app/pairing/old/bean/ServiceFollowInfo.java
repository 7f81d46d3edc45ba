package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 *关注供应商数据类
*/
@Data
public class ServiceFollowInfo implements Serializable {

    /**
     * 店铺id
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
     * 封面图片url
     */
    public String ossCoverImage;

    /**
     * 服务区域省份
     */
    public String provinceName;

    /**
     * 服务区域城市
     */
    public String cityName;

    /**
     * 运行时间
     */
    public Integer runTime;

    /**
     * 服务次数
     */
    public Integer serviceTimes;

    /**
     * 需求次数
     */
    public Integer requireTimes;

    /**
     * 报名次数
     */
    public Integer signupTimes;

    /**
     * 接单次数
     */
    public Integer acceptTimes;

    /**
     * 审核状态
     */
    public Integer reviewStatus;

    /**
     * 服务好评率
     */
    public String praiseRate;

    /**
     * 商家评分
     */
    public String shopScore;

    /**
     * 商家标签name
     */
    public List<String> shopLabelNames;

    /**
     * 商家标签
     */
    public List<KVInfo> shopLabel;

    /**
     * 商家类型
     */
    public List<String> serviceQualificationType;


    /**
     * 商家类型name
     */
    public List<String> serviceQualificationNames;

    /**
     * 商家简介
     */
    public String shopDesc;

    /**
     * 展示图片
     */
    public List<ImageListInfo> shopImages;

    /**
     * 商家评价标签
     */
    public List<AppraiseLabelInfo> appraiseLabel;

    /**
     * 已关注
     */
    public boolean hasFollow;
}
