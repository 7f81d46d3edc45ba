/*
 * Plain data holder for an agreement's parties, selection flag and sign count; Lombok adds
 * accessors.
 */
package com.ralvador.app.pairing.bean;

import lombok.Data;

@Data
public class AgreementCheckInfo {
    public Integer isSelected;
    public String initiator;
    public Integer participantId;
    public String participant;
    public Integer signCount;

}
