/*
 * Notice and letter MsgInfo lists, each with an integer read status beside it.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

@Data
public class MsgCenterInfo {

    public Integer noticeMessageReadStatus;
    public Integer noticeLetterReadStatus;
    public List<MsgInfo> noticeMsgList;
    public List<MsgInfo> letterMsgList;

}
