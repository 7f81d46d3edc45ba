/*
 * Lombok @Data holder pairing a document id and name with a url string.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

@Data
public class DocumentTemplateInfo {
    public Integer id;
    public String documentName;
    public String url;
}
