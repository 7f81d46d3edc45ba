/*
 * Serializable record of a person's identity card, including front and back images with their
 * URLs, bank account details, review status and comments, and an agreement link.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class PersonalInfo implements Serializable {

    public String idCardName;
    public String idCardNumber;
    public String idCardFront;
    public String idCardBack;
    public String accountNumber;
    public String depositBank;
    public String idCardFrontUrl;
    public String idCardBackUrl;
    public Integer bankAccountId;
    public String accountName;
    public Integer reviewStatus;
    public String reviewComments;
    public String agreementUrl;
}
