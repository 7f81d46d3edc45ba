/*
 * One progress entry: title, shop name and status code.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

@Data
public class ProgressListInfo
{
    public String progressTitle;
    public String shopName;
    //进展状态标识
    public Integer progressStatus;
}
