/*
 * Holds the certification form values as public fields, with getters, setters, equals and toString
 * generated by Lombok. The numeric fields are boxed Integers, so unset values stay null.
 */
package com.ralvador.app.pairing.old.model;

import lombok.Data;

@Data
public class CertificationOneVOParams {

    public Integer provinceId;

    public String provinceName;

    public Integer cityId;

    public String cityName;

    public Integer taxesType;

    public Integer enterpriseType;

    public Integer staffSize;

    public String phone;
}
