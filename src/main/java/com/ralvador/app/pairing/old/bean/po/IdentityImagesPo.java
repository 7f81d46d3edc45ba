/*
 * Describes one identity image and orders images by ascending sortValue.
 */
package com.ralvador.app.pairing.old.bean.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 身份信息 PO
 */
@Data
public class IdentityImagesPo implements Serializable, Comparable<IdentityImagesPo>
{
    /**
     * 图片类型
     */
    public Integer imageType;
    /**
     * 图片地址路径
     */
    public String  imagePath;

    public String  imageUrl;
    /**
     *  排序
     */
    public Integer sortValue;
    
    @Override
    public int compareTo(IdentityImagesPo o)
    {
        // Unboxing needs both sortValue fields non-null; 3 against 5 gives -2, placing 3 first.
        return sortValue - o.sortValue;
    }
}
