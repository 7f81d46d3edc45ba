/*
 * Serializable data holder for a shop's enterprise name and phone, with a selection flag that
 * starts false.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class AgreementQualificationInfo implements Serializable {
    public Integer shopId;
    public String enterpriseName;
    public String phone;
    public boolean isChoose = false; // 是否已选中

}
