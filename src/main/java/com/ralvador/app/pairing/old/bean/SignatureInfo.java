/*
 * Carries signing state and the enterprise identity behind it: name, unified credit code, legal
 * representative's name and ID number, phone and tax type. Every field is an Integer or a String,
 * so each reads null until set. The accessors are hand-written, and @Data adds only equals,
 * hashCode and toString.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

/**
 *
 * @describe ：签名信息
 */
@Data
public class SignatureInfo implements Serializable {
	/**
	 * 签名状态
	 */
	public Integer signStatus;
	/**
	 * 企业名称
	 */
	public String enterpriseName;
	/**
	 * 企业社会统一信用代码
	 */
	public String taxIdNumber;
	/**
	 * 法人姓名
	 */
	public String handlerName;
	/**
	 *法人身份证号
	 */
	public String handlerIdNo;
	/**
	 * 手机号
	 */
	public String phone;
	/**
	 * 纳税类型0个体 1 企业
	 */
	public Integer taxesType;

	public SignatureInfo(){}


	public Integer getSignStatus() {
		return signStatus;
	}

	public void setSignStatus(Integer signStatus) {
		this.signStatus = signStatus;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public String getTaxIdNumber() {
		return taxIdNumber;
	}

	public void setTaxIdNumber(String taxIdNumber) {
		this.taxIdNumber = taxIdNumber;
	}

	public String getHandlerName() {
		return handlerName;
	}

	public void setHandlerName(String handlerName) {
		this.handlerName = handlerName;
	}

	public String getHandlerIdNo() {
		return handlerIdNo;
	}

	public void setHandlerIdNo(String handlerIdNo) {
		this.handlerIdNo = handlerIdNo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * The setter stores any Integer, or null, without checking it against the two tax types listed
	 * in the field comment.
	 */
	public Integer getTaxesType() {
		return taxesType;
	}

	public void setTaxesType(Integer taxesType) {
		this.taxesType = taxesType;
	}
}
