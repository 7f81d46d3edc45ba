/*
 * Describes one attachment in a list: its id, name, storage path, download path, a type code, an
 * invoice property and a selection flag that starts as false. Lombok's @Data fills in the getters
 * and setters not written here, while equals, hashCode, toString and the isChoose accessors are
 * hand-written. Equality and hashing cover all seven fields. A missing invoice property is treated
 * the same as 0 in both.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class AttachmentListInfo implements Serializable {
    
    public Integer attachmentId;
    public String attachmentName;
    public String attachmentPath;
    public String attachmentDownloadPath;
    /**
     * The flag is boxed, so it can be null; both setters below store whatever they are given, null
     * included.
     */
    public Boolean isChoose = false;
    
    private Integer attachmentType;
    
    /**
     * This field is only read through getInvoiceProperty, so null and 0 are interchangeable for
     * equality, hashing and printing.
     */
    private Integer invoiceProperty;
    
    protected boolean canEqual(final Object other) {
        return other instanceof AttachmentListInfo;
    }
    
    public boolean equals(final Object o)
    {
        if (o == this) return true;
        if (!(o instanceof AttachmentListInfo)) return false;
        final AttachmentListInfo other = (AttachmentListInfo) o;
        if (!other.canEqual(this)) return false;
        final Object this$attachmentId = this.getAttachmentId();
        final Object other$attachmentId = other.getAttachmentId();
        if (this$attachmentId == null) {
            if (other$attachmentId != null) return false;
        } else if (!this$attachmentId.equals(other$attachmentId)) return false;
        final Object this$isChoose = this.getIsChoose();
        final Object other$isChoose = other.getIsChoose();
        if (this$isChoose == null) {
            if (other$isChoose != null) return false;
        } else if (!this$isChoose.equals(other$isChoose)) return false;
        final Object this$attachmentType = this.getAttachmentType();
        final Object other$attachmentType = other.getAttachmentType();
        if (this$attachmentType == null) {
            if (other$attachmentType != null) return false;
        } else if (!this$attachmentType.equals(other$attachmentType)) return false;
        // The values are compared as ints, so an item with no invoice property equals one whose
        // property is 0 when everything else matches.
        if (this.getInvoiceProperty() != other.getInvoiceProperty()) return false;
        final Object this$attachmentName = this.getAttachmentName();
        final Object other$attachmentName = other.getAttachmentName();
        if (this$attachmentName == null) {
            if (other$attachmentName != null) return false;
        } else if (!this$attachmentName.equals(other$attachmentName)) return false;
        final Object this$attachmentPath = this.getAttachmentPath();
        final Object other$attachmentPath = other.getAttachmentPath();
        if (this$attachmentPath == null) {
            if (other$attachmentPath != null) return false;
        } else if (!this$attachmentPath.equals(other$attachmentPath)) return false;
        final Object this$attachmentDownloadPath = this.getAttachmentDownloadPath();
        final Object other$attachmentDownloadPath = other.getAttachmentDownloadPath();
        if (this$attachmentDownloadPath == null) {
            if (other$attachmentDownloadPath != null) return false;
        } else if (!this$attachmentDownloadPath.equals(other$attachmentDownloadPath)) return false;
        return true;
    }
    
    public int hashCode()
    {
        final int PRIME = 59;
        int result = 1;
        final Object $attachmentId = this.getAttachmentId();
        result = result * PRIME + ($attachmentId == null ? 43 : $attachmentId.hashCode());
        final Object $isChoose = this.getIsChoose();
        result = result * PRIME + ($isChoose == null ? 43 : $isChoose.hashCode());
        final Object $attachmentType = this.getAttachmentType();
        result = result * PRIME + ($attachmentType == null ? 43 : $attachmentType.hashCode());
        // The value is added directly rather than through the null-to-43 rule. A null or 0
        // property adds 0 and a property of 2 adds 2, which keeps hashCode in step with equals.
        result = result * PRIME + this.getInvoiceProperty();
        final Object $attachmentName = this.getAttachmentName();
        result = result * PRIME + ($attachmentName == null ? 43 : $attachmentName.hashCode());
        final Object $attachmentPath = this.getAttachmentPath();
        result = result * PRIME + ($attachmentPath == null ? 43 : $attachmentPath.hashCode());
        final Object $attachmentDownloadPath = this.getAttachmentDownloadPath();
        result = result * PRIME + ($attachmentDownloadPath == null ? 43 : $attachmentDownloadPath.hashCode());
        return result;
    }
    
    /**
     * setIsChoose and setChoose do the same assignment. They pair with getIsChoose and isChoose
     * respectively.
     */
    public void setIsChoose(final Boolean isChoose) {
        this.isChoose = isChoose;
    }
    
    @Override
    public String toString()
    {
        return "AttachmentListInfo(attachmentId=" + this.getAttachmentId() + ", attachmentName=" + this.getAttachmentName() + ", attachmentPath=" + this.getAttachmentPath() + ", attachmentDownloadPath=" + this.getAttachmentDownloadPath() + ", isChoose=" + this.getIsChoose() + ", attachmentType=" + this.getAttachmentType() + ", invoiceProperty=" + this.getInvoiceProperty() + ")";
    }
    
    /**
     * Returns the boxed value as stored, so callers may get null after a setter was given null.
     */
    public Boolean getIsChoose()
    {
        return this.isChoose;
    }
    
    // a missing invoice property counts as 0
    public int getInvoiceProperty()
    {
        Integer invoiceProperty = this.invoiceProperty;
        return invoiceProperty == null ? 0 : invoiceProperty.intValue();
    }
    
    /**
     * Unboxes the field, so it expects isChoose to be non-null. After either setter is given null,
     * this call throws NullPointerException.
     */
    public boolean isChoose()
    {
        return this.isChoose;
    }
    
    public void setChoose(final Boolean isChoose) {
        this.isChoose = isChoose;
    }
}
