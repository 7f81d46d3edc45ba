/*
 * Lombok @Data bean holding one certification attachment's id, type code and two URLs.
 */
package com.ralvador.app.pairing.bean;

import lombok.Data;

@Data
public class CertificationsInfo {
    public Integer id;
    public Integer attachmentType;
    public String url;
    public String ossUrl;
}
