/*
 * Serializable record of one review: status code, comments, time kept as a string, record id and
 * attachments; Lombok generates accessors for the private fields as well.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CheckRecordInfo implements Serializable {
    public Integer        acceptStatus;//状态： 1是审核通过； 0是拒绝；
    public String         reviewComments;//审核意见：
    public String         operateTime;//审核时间：
    private int         acceptLogId;//审核记录id
    private List<AttachmentListInfo> attachmentList;

}
