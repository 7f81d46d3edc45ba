package com.ralvador.app.pairing.old.bean.po;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 职业证明 PO
 */
@Data
public class QualificationsPo implements Serializable
{
    /**
     * 类型ID
     */
    public Integer           typeId;
    /**
     * 类型名称
     */
    public String            title;
    /**
     * 状态信息
     */
    public Integer           status;
    /**
     * 认证方式
     */
    public Integer           certificationMethod;
    /**
     * 证明图片
     */
    public List<IdentityImagesPo> images;
}
