/*
 * Holds one qualification type with its title, certification method, order, status and two image
 * lists; @Data adds accessors.
 */
package com.ralvador.app.pairing.old.bean;

import com.ralvador.app.pairing.old.bean.po.IdentityImagesPo;

import java.util.List;

import lombok.Data;

/**
 * 认证信息
 */
@Data
public class QualificationsInfo {
    public Integer typeId;
    public String title;
    /**
     * 认证方式
     */
    public Integer certificationMethod;
    public Integer sortValue;
    /**
     * This field and the two gmt fields are plain Object, so values are stored unconverted.
     */
    public Object isDelete;
    public Object gmtModified;
    public Object gmtCreate;
    /**
     * 状态
     */
    public Integer status;
    public List<ImagesInfo> list;
    public List<IdentityImagesPo> images;
}
