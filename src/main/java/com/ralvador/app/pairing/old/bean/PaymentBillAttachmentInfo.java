/*
 * Serializable bill attachment holding an ID, file name, path and download path, plus a selection
 * flag.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class PaymentBillAttachmentInfo implements Serializable {
    /**
     * 附件id
     */
    public Integer attachmentId;
    /**
     * 文件名
     */
    public String attachmentName;
    /**
     * 附件地址
     */
    public String attachmentPath;
    /**
     * 下载地址
     */
    public String attachmentDownloadPath;

    /**
     * Primitive, so it is never null; Lombok names its accessors isChoose() and setChoose().
     */
    public boolean isChoose=false;
}
