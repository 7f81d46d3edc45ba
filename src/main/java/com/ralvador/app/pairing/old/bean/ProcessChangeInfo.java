/*
 * Holds one submitted process change with status, comments and time; Lombok generates accessors.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

@Data
public class ProcessChangeInfo {

    public Integer recordId;//流程记录编号

    public Integer changeStatus;//变更状态

    public String changeComments;//变更备注

    public String time;//提交时间
}
