/*
 * Lombok @Data holder pairing an initiator with one participant, that participant's id, the count
 * of signed agreements and a selection flag.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

@Data
public class AgreementCheckInfo {
    public Integer isSelected;
    /** 发起方*/
    public String initiator;
    /** 参与方id*/
    public Integer participantId;
    /** 参与方*/
    public String participant;
    /**
     * 签订双赢号数量
     */
    public Integer signCount;
}
