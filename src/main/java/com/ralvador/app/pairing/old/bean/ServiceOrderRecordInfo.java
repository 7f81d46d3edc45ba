/*
 * One operation log entry of a sub work order, with its content, time and remark.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

/**
 * 子工单操作记录
 */
@Data
public class ServiceOrderRecordInfo {
    private String operateContent;
    private String operateTime;
    /**
     * 备注（如验收不通过的原因）
     */
    private String operateRemark;
}
