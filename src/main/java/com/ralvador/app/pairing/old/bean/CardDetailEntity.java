/*
 * Digital business card data shared by the detail, change-detail and edit-submit calls. It holds
 * the avatar, shop name, phone and description, plus lists of service types, images or videos, and
 * qualifications. Lombok @Data supplies the accessors, and the three nested static classes are the
 * list element types.
 */
package com.ralvador.app.pairing.old.bean;

import com.ralvador.app.pairing.old.bean.po.IdentityImagesPo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 数字名片（详情、变更详情、修改提交共用）
 */
@Data
public class CardDetailEntity {
    /**
     * 头像存储路径
     */
    private String imagePath;
    /**
     * 头像地址
     */
    private String imageUrl;
    private String shopName;
    private String phone;
    /**
     * 简介
     */
    private String shopDesc;
    /**
     * 服务类型
     */
    private List<ShopServiceDTO> shopService;
    /**
     * 图片、视频
     */
    private List<ShopImagesDTO> shopImages;
    /**
     * 资质
     */
    private List<QualificationsDTO> qualifications;
    private String reviewComments;
    private String submitTime;
    /**
     * Boxed, so it can be null when no earlier review status is present.
     */
    private Integer lastReviewStatus;
    private String lastReviewTime;

    /**
     * 名片上的图片或视频
     */
    @Data
    public static class ShopImagesDTO {
        private String imagePath;
        private String imageUrl;
        /**
         * 1图片 2视频
         */
        private int urlType;
    }

    /**
     * 服务类型
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ShopServiceDTO {
        /**
         * Both a no-arg and an all-args constructor exist, so entries can be deserialized or built
         * directly.
         */
        private Integer id;
        private String name;
    }

    /**
     * 资质：资质类型列表给 id、name，名片上的资质用 typeId、title 和证明图片
     */
    @Data
    public static class QualificationsDTO {
        /**
         * One class serves two shapes: id and name for a qualification type, or typeId, title and
         * images for a qualification on the card.
         */
        private Integer id;
        private String name;
        private Integer typeId;
        private String title;
        private List<IdentityImagesPo> images;
    }
}
