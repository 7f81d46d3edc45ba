/*
 * Name and storage path of one attachment, such as a payment voucher.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 附件（付款凭证等）
 */
@Data
@AllArgsConstructor
public class AttachmentInfo {
    private String attachmentName;
    /**
     * 附件地址
     */
    private String attachmentPath;
}
