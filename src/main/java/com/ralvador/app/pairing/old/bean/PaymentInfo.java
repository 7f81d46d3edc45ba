/*
 * Holds one payment log entry: the shop and bank account paid, the amount as a Long, the time, and
 * bill attachments.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

@Data
public class PaymentInfo {

    public Integer paymentLogId;
    public String shopName;
    public String accountName;
    public String accountNumber;
    public Long paymentAmount;
    public String depositBank;
    public String paymentTime;
    public List<AttachmentListInfo> paymentBillAttachment;

}
