/*
 * Holds the detail view of a shop card: its image, name, service items, contact phone,
 * description, photos, current and previous review state, and qualifications. Lombok generates
 * getters, setters, toString, equals and hashCode over every field, and the fields are also
 * public, so callers can read or write them directly.
 */
package com.ralvador.app.pairing.old.bean;

import com.ralvador.app.pairing.old.bean.po.IdentityImagesPo;
import com.ralvador.app.pairing.old.bean.po.QualificationsPo;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

/**
 *
 * @description 店铺卡片详情
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode
public class ShopCardDetailInfo {
    /**
     * 图片
     */
    public String imagePath;
    /**
     * 云端id
     */
    public String imageUrl;
    /**
     * 店铺名称
     */
    public String shopName;
    /**
     * 服务项目
     */
    public List<KVInfo> shopService;
    /**
     * 联系电话
     */
    public String phone;
    /**
     *店铺描述
     */
    public String shopDesc;
    /**
     * 店铺照片
     */
    public List<IdentityImagesPo> shopImages;
    /**
     * 审核状态
     */
    public Integer reviewStatus;
    /**
     * 审核备注
     */
    public String reviewComments;
    /**
     * 最近提审时间
     */
    public String submitTime;

    /**
     * 上一次提审状态
     */
    public Integer lastReviewStatus;
    /**
     * 上一次审核时间
     */
    public String lastReviewTime;

    /**
     * The generated equals compares this list with the other card's, so a null list and an empty
     * list make two otherwise identical cards unequal.
     */
    public List<QualificationsPo> qualifications;
}
