/*
 * Template category with id, name, download flag and templates; Boolean allowDownload may be null,
 * not false.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

@Data
public class TemplateInfo {
    public Integer categoryId;
    public String categoryName;
    public Boolean allowDownload;
    public List<DocumentTemplateInfo> documentTemplets;
}
