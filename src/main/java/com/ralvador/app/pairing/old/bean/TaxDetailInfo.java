/*
 * Lombok data record pairing a time string and tax type with attachment entries.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

@Data
public class TaxDetailInfo {
    public String time;
    public Integer serviceTaxType;

    public List<AttachmentListInfo> attachmentList;
}
