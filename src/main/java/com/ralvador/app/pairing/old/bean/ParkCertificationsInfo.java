/*
 * Lombok @Data bean describing one attachment by id, type, path and URL.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

@Data
public class ParkCertificationsInfo {
    public Integer  id;
    public Integer  attachementType;
    public String attachementPath;
    public String ossUrl;
}
