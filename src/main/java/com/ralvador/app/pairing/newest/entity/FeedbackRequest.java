/*
 * Complaint about a chat group, holding the type, the text, the group id and the paths of uploaded
 * images. Fields are only written through setters; nothing here reads them back.
 */
package com.ralvador.app.pairing.newest.entity;

import java.util.List;

/**
 * 聊天群投诉
 */
public class FeedbackRequest {

    /**
     * Type and content are kept as given, with no check on their values.
     */
    private String complaintType;
    private String complaintContent;
    /**
     * 投诉的群
     */
    private String extGroupId;
    /**
     * 图片的存储路径
     */
    private List<String> attachmentPathList;

    public void setComplaintType(String complaintType) {
        this.complaintType = complaintType;
    }

    public void setComplaintContent(String complaintContent) {
        this.complaintContent = complaintContent;
    }

    public void setExtGroupId(String extGroupId) {
        this.extGroupId = extGroupId;
    }

    public void setAttachmentPathList(List<String> attachmentPathList) {
        this.attachmentPathList = attachmentPathList;
    }
}
