/*
 * Serializable holder for a channel's name, its number and the code choosing how it relays
 * feedback.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ChannelInfo implements Serializable {
    /**
     * 渠道商名称
     */
    public String channelName;
    /**
     * 渠道商编号
     */
    public String channelNo;
    /**
     * 渠道商代员工反馈方式:0:短信 1:呼叫中心
     */
    public Integer channelStatus;
}
