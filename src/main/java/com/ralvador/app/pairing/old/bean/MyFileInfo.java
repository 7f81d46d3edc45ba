/*
 * Data holder for a file's name and paths; @Data generates accessors, including for private
 * fields.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

@Data
public class MyFileInfo {
    public String fileName;
    public String fileStoragePath;
    public String fileDownloadPath;
    private String fileLocalPath;
    private int urlType;

    public MyFileInfo() {
    }

}
