/*
 * Holds one category with its download flag and document template list, using Lombok-generated
 * accessors.
 */
package com.ralvador.app.pairing.bean;

import java.util.List;

import lombok.Data;

@Data
public class TemplateInfo {
    public Integer  categoryId;
    public String   categoryName;
    public Boolean  allowDownload;
    public List<DocumentTemplateInfo> documentTemplets;
}
