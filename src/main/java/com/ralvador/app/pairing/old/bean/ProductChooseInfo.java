/*
 * Describes a selectable product with registration and review data; @Data generates accessors,
 * equals and hashCode, and isChoose starts false.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ProductChooseInfo implements Serializable {

    public Integer productId;//产品编号

    public String  productName;//产品名称

    public String coverImage;//产品封面图

    public String regNo;//产品注册证编号

    public Integer reviewStatus;//审核状态

    public String manufactor;//生产厂家

    public String reviewComments;//备注信息

    /**
     * Boxed Integer, so it can be null; no set of allowed values is enforced here.
     */
    public Integer isCancel;//是否是撤销

    //是否选中
    public boolean isChoose = false;
}
