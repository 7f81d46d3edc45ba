/*
 * Serializable bean describing one attachment resource: its type, name, storage and download
 * paths, and whether it is chosen.
 */
package com.ralvador.app.pairing.old.bean;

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
    /**
     * The selection flag starts false for every new instance.
     */
    public boolean isChoose = false;

}
