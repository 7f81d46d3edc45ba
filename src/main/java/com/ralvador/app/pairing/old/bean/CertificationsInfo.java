/*
 * Holds one certification attachment: its id, attachment type code and two URL strings.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

/**
 * description: 认证资质 实体
 */
@Data
public class CertificationsInfo {
    public Integer id;
    //附件类型
    public Integer attachmentType;
    public String url;
    public String ossUrl;
}
