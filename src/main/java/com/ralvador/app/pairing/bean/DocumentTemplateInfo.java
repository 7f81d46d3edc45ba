/*
 * Lombok bean naming one document template by id, display name and URL.
 */
package com.ralvador.app.pairing.bean;

import lombok.Data;

@Data
public class DocumentTemplateInfo {
    public Integer id;
    public String documentName;
    public String url;
}
