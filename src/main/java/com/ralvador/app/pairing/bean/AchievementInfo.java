/*
 * Serializable attachment record with a resource id and type, a name, two paths and a creation
 * time. The isChoose flag starts false and marks whether the record is selected.
 */
package com.ralvador.app.pairing.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class AchievementInfo implements Serializable {

    public Integer resourceId;
    public Integer resourceType;
    public String attachmentName;
    public String attachmentPath;
    public String attachmentDownloadPath;
    public String createTime;

    public boolean isChoose =false;

}
