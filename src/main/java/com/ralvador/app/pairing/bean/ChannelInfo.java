/*
 * Serializable Lombok bean carrying a channel's name, number and integer status code.
 */
package com.ralvador.app.pairing.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ChannelInfo implements Serializable {
    public String channelName;
    public String channelNo;
    public Integer channelStatus;
}
