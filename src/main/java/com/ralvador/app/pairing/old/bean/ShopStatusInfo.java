/*
 * Carries a shop's onboarding and account state: qualification, bank card, invoice, payee and
 * payer statuses, signing state, service charge text, and flags for default, review and password
 * lock. Every field has a hand-written getter and setter, so Lombok @Data adds only equals,
 * hashCode and toString. Public Integer fields read null when unset, but private int fields read
 * 0.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

/**
 *
 * @describe ：返回数据的参数
 */
@Data
public class ShopStatusInfo {


	/**
	 * 商户id
	 */
	public Integer shopId;

	/**
	 * 商户名称
	 */
	public String shopName;

	/**
	 * 商户图片
	 */
	public String coverImage;

	/**
	 * 执业状态
	 */
	public Integer qualificationStatus;

	/**
	 * 银行卡状态
	 */
	public Integer cardStatus;

	/**
	 * 发票备案状态
	 */
	public Integer invoiceStatus;

	/**
	 * 收款账户
	 */
	public Integer payeeAccountStatus;

	/**
	 * 付款账户
	 */
	public Integer payerAccountStatus;

	/**
	 * 服务费名称
	 */
	public String serviceChargeName;

	/**
	 * 服务费比例
	 */
	public String serviceRate;

	/**
	 * 服务费描述
	 */
	public String serviceChargeDesc;

	/**
	 * 签约状态
	 */
	public Integer signStatus;

	/**
	 * 企业名称
	 */
	private String enterpriseName;

	/**
	 * 是否默认
	 */
	private int isDefault;
	/**
	 * 实体类型
	 */
	private int entityType;
	/**
	 * 审核状态
	 */
	private int reviewStatus;

	/**
	 * 电话
	 */
	private String phone;

	/**
	 * 密码验证 1正常，0锁定
	 */
	private int resultStatus;

	/**
	 * 是否显示记账订单
	 */
	private int isShowBookkeepingOrder;

	/**
	 * This is a primitive int, so a response that never set it reads 0, and 0 cannot be told apart
	 * from an explicit 0.
	 */
	public int getIsShowBookkeepingOrder() {
		return isShowBookkeepingOrder;
	}

	public void setIsShowBookkeepingOrder(int isShowBookkeepingOrder) {
		this.isShowBookkeepingOrder = isShowBookkeepingOrder;
	}

	/**
	 * An unset value reads 0, which is the same number the field comment gives for locked.
	 */
	public int getResultStatus() {
		return resultStatus;
	}

	public void setResultStatus(int resultStatus) {
		this.resultStatus = resultStatus;
	}

	public ShopStatusInfo(){}

	/**
	 * The id is an Integer, so null means no shop id was supplied.
	 */
	public Integer getShopId() {
		return shopId;
	}

	public void setShopId(Integer shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	/**
	 * Status codes are stored as raw Integer values with null when unset, and this class checks no
	 * code values.
	 */
	public Integer getQualificationStatus() {
		return qualificationStatus;
	}

	public void setQualificationStatus(Integer qualificationStatus) {
		this.qualificationStatus = qualificationStatus;
	}

	public Integer getCardStatus() {
		return cardStatus;
	}

	public void setCardStatus(Integer cardStatus) {
		this.cardStatus = cardStatus;
	}

	public Integer getInvoiceStatus() {
		return invoiceStatus;
	}

	public void setInvoiceStatus(Integer invoiceStatus) {
		this.invoiceStatus = invoiceStatus;
	}

	public Integer getPayeeAccountStatus() {
		return payeeAccountStatus;
	}

	public void setPayeeAccountStatus(Integer payeeAccountStatus) {
		this.payeeAccountStatus = payeeAccountStatus;
	}

	public Integer getPayerAccountStatus() {
		return payerAccountStatus;
	}

	public void setPayerAccountStatus(Integer payerAccountStatus) {
		this.payerAccountStatus = payerAccountStatus;
	}

	public String getServiceChargeName() {
		return serviceChargeName;
	}

	public void setServiceChargeName(String serviceChargeName) {
		this.serviceChargeName = serviceChargeName;
	}

	public String getServiceRate() {
		return serviceRate;
	}

	/**
	 * The rate is kept as text, so setting it does no parsing and no range check.
	 */
	public void setServiceRate(String serviceRate) {
		this.serviceRate = serviceRate;
	}

	public String getServiceChargeDesc() {
		return serviceChargeDesc;
	}

	public void setServiceChargeDesc(String serviceChargeDesc) {
		this.serviceChargeDesc = serviceChargeDesc;
	}

	public Integer getSignStatus() {
		return signStatus;
	}

	public void setSignStatus(Integer signStatus) {
		this.signStatus = signStatus;
	}

	/**
	 * enterpriseName is private, so it can be reached only through this accessor pair and the
	 * generated toString, equals and hashCode.
	 */
	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	/**
	 * The flag is an int rather than a boolean, so any integer is accepted.
	 */
	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public int getEntityType() {
		return entityType;
	}

	public void setEntityType(int entityType) {
		this.entityType = entityType;
	}

	public int getReviewStatus() {
		return reviewStatus;
	}

	public void setReviewStatus(int reviewStatus) {
		this.reviewStatus = reviewStatus;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
