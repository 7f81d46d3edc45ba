/*
 * Stores one cached ad video as a LitePal row: the material id that ADVideoUtils matches on, the
 * source URL, and the local file path once a download has finished.
 */
package com.ralvador.app.pairing.old.tools;

import org.litepal.crud.LitePalSupport;

public class ADVideoEntity extends LitePalSupport {
    private long materialId;
    private String materialUrl;
    /**
     * Stays null after construction. ADVideoUtils fills it when a download completes, and it
     * treats an empty value or a missing file as not cached.
     */
    private String localPath;

    public ADVideoEntity(long materialId, String materialUrl) {
        this.materialId = materialId;
        this.materialUrl = materialUrl;
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(int materialId) {
        this.materialId = materialId;
    }

    public String getMaterialUrl() {
        return materialUrl;
    }

    public void setMaterialUrl(String materialUrl) {
        this.materialUrl = materialUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
