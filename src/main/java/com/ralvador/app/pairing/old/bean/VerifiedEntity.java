/*
 * Real-name verification result: the name and number on the ID card.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

/**
 * 实名认证信息
 */
@Data
public class VerifiedEntity {
    private String idCardName;
    private String idCardNo;
}
