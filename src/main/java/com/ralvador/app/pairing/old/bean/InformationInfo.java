/*
 * Lombok data holder for an information item's id, type, cover image and title.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

@Data
public class InformationInfo {

    public Integer informationId;
    public String informationType;
    public String coverImage;
    public String title;

}
