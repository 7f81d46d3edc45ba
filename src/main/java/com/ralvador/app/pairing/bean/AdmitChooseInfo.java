/*
 * Serializable agreement record that carries its id and number, the names of both shops and the
 * product name. It also holds lists of the service types, areas, hospitals and hospital grades
 * that are allowed for signing. The isChoose flag starts false and marks selection, and Lombok
 * @Data generates the accessors.
 */
package com.ralvador.app.pairing.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class AdmitChooseInfo implements Serializable {

    public Integer agreementId;
    public String agreementNo;
    public String requirementShopName;
    public String serviceShopName;
    public String productName;

    public List<Integer> signupServiceIds;//允许签约的服务类型id
    public List<String> signupServiceNames;//允许签约的服务类型名称
    public List<String> signupAreaNames;//允许签约的区域名称
    public List<String> signupHospitalNames;//允许签约的医院名称
    public List<String> signupHospitalGradeNames;//允许签约的医院等级名称

    public boolean isChoose =false;

}
