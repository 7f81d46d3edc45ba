/*
 * Serializable data holder for one message record; Lombok @Data generates accessors, equals,
 * hashCode and toString for these fields.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class MsgInfo implements Serializable {
    public Integer messageId;
    public String messageTitle ;
    public Integer targetId;
    public Integer readStatus;
    public String gmtCreate;
    public String messageContent;
    public Integer messageType;
    public String url;
}
