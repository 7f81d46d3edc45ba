/*
 * Lombok @Data holder linking an agreement id to one shop's id, name and cover image.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

@Data
public class AgreementInfo {
    public Integer agreementId;
    public Integer shopId;
    public String shopName;
    public String coverImage;
}
