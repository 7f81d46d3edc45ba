/*
 * Holds one approval step: shop, item, review comments and time, with Lombok accessors.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

@Data
public class ProcessRecordInfo {

    public String shopName;//门店名称

    public String operateItem;//审批内容

    public String reviewComments;//审批意见

    public String operateTime;//审批时间
}
