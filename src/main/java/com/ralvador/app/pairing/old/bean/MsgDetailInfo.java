/*
 * Data holder for one information item's detail; Lombok @Data generates accessors, equals,
 * hashCode and toString.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

@Data
public class MsgDetailInfo {
    public Integer informationId;
    public String title;
    public String coverImage;
    public String gmtCreate;
    public Integer collectStatus;
    public String content;
    public String informationSource;
}
