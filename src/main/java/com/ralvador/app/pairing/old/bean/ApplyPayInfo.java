/*
 * Holds payment details for an application: a pay code, a numeric pay pattern and attached files,
 * through plain getters and setters.
 */
package com.ralvador.app.pairing.old.bean;

public class ApplyPayInfo {

    private String payCode;
    /**
     * Primitive, so it reads 0 until set.
     */
    private int payPattern;
    private AttachmentInfo[] attachmentList;

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public int getPayPattern() {
        return payPattern;
    }

    public void setPayPattern(int payPattern) {
        this.payPattern = payPattern;
    }

    public AttachmentInfo[] getAttachmentList() {
        return attachmentList;
    }

    /**
     * Stores the caller's array itself, uncopied.
     */
    public void setAttachmentList(AttachmentInfo[] attachmentList) {
        this.attachmentList = attachmentList;
    }
}
