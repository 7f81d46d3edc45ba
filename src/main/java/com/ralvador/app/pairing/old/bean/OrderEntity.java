/*
 * Holds one order's data as a mutable, serializable bean: identifiers and amounts, shop, agreement
 * and product details, cancellation, acceptance and review state, bank account fields, and several
 * attachment lists, all exposed through getter and setter pairs. Some getters return a default
 * instead of null. The five attachment-list getters hand back a throwaway empty list. The two
 * detail-list getters create a list and keep it. Several boxed numeric getters fall back to 0 or
 * 1. The only behavior beyond accessors is copy(), which round-trips the object through Gson JSON
 * into an OrderInfo instance.
 */
package com.ralvador.app.pairing.old.bean;

import com.google.gson.Gson;
import com.ralvador.app.pairing.newest.entity.OrderDetailItemDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The class declares no constructor, so only the implicit no-arg one exists. Reflective mappers
 * that use it, Gson included, keep the field initializers below (changeReviewStatus -1, reviewMode
 * 1) for any key missing from the input.
 */
public class OrderEntity implements Serializable {

    private int orderId;
    private int subcontractOrderQuantity;
    private String orderNo;
    private int agreementId;
    private String agreementNo;
    /**
     * Amounts are held as plain long values. This class does no unit conversion, rounding or
     * validation on them or on settlementAmount and the recent totals.
     */
    private long orderAmount;
    /**
     * This field may stay null until getOrderDetail() is first called, which then stores an empty
     * list here. Serializing before that call writes no list for this field.
     */
    private List<OrderDetailInfo> orderDetail;

    private int orderSource;
    //交易渠道
    private int tradeChannel;
    private String tradeChannelName;
    private String serviceShopName;
    private String changeTime;
    private int orderStatus;
    private String requirementShopName;
    private List<String> serviceCategoryNames;
    /**
     * This field is lazily filled the same way as orderDetail, by getOrderDetailItem(). A setter
     * call with null resets it, and the next getter call replaces it with a new empty list.
     */
    private List<OrderDetailItemDetails> orderDetailItem;

    private String createTime;
    private String modifiedTime;
    // 多发票附件
    private List<AttachmentListInfo> manyInvoiceAttachmentList;
    private String cancelTime;
    private String cancelRemark;
    private int productId;
    private int cancelSource;
    private List<String> signupServiceNames;

    private String revokeAcceptanceTime;
    private String productName;
    private String invoiceTime;
    private int appraiseStatus;
    /**
     * These three fields are typed Object, so they hold whatever the caller stored. Gson writes
     * them by their runtime type. When read back into a field declared Object, Gson produces its
     * generic maps, lists, strings, numbers or booleans rather than any domain type.
     */
    private Object signupAreaNames;
    private Object signupHospitalGradeNames;
    private Object signupHospitalNames;
    private String revokeAcceptanceRemark;

    // 回款状态：0-未回款，1-已回款
    private Integer paymentStatus;

    private String taxServiceName;
    private Integer taxSourceCompanyId;

    /**
     * A freshly built entity reports -1 here rather than the usual int default of 0. The field
     * only changes through setChangeReviewStatus.
     */
    private int changeReviewStatus = -1;

    private int serviceResultConfirmStatus;
    private String versionNo;
    private String parentOrderNo;
    /**
     * The initializer and the getter agree on 1. An entity that was never set, or was explicitly
     * set to null, both read back as review mode 1.
     */
    private Integer reviewMode = 1;
    /**
     * Null is stored as given, but getParentOrderId() reports it as 0. A null parent and a parent
     * id of 0 look the same to callers.
     */
    private Integer parentOrderId;
    // 预审核用户ID
    private String preReviewUserIds;
    private String preReviewUserNames;
    // 复审核用户ID
    private String reviewUserIds;
    private String reviewUserNames;
    // 是否发放问卷
    private Integer isFillQuestionnaire;
    // 是否转发问卷
    private Integer isDistributionQuestion;
    // 相关转包单编号
    private String orrelationAcceptOrderNo;
    /**
     * The accessors are named getShopChanged/setShopChanged, so bean tools see a property called
     * shopChanged. Gson works on fields, so its JSON key is isShopChanged. The value can also be
     * null, which the getter returns as is.
     */
    private Boolean isShopChanged;

    /**
     * entityRegStatus：主体服务商登记状态，不为空且值为1代表可以接私单
     * entityId：主体服务商ID
     */
    private Integer entityId;
    private Integer entityRegStatus;

    private String signupProductIds; // 报名产品ID
    private String agreementSignupProductIds; // 协议中的报名产品ID
    private int serviceShopId; // 需求店铺ID
    private int tradeType; // 交易类型 1-普通正向交易 2-普通逆向交易
    private int tradeStatus;
    private long settlementAmount; // 先款后服实收款金额
    private long recentMonthTotalAmount; // 新客户：无 老客户：老客户最近一个月交易额
    private long recentYearTotalAmount; // 新客户：无 老客户：老客户最近一年交易额
    private String contractNum;  // 服务商账户收款 签约合同编号
    private String depositBank; // 服务商账户收款 开户行
    private String accountDesc; // 服务商账户收款 账户备注
    private List<AttachmentListInfo> payAttachmentList; // 回款凭证附件集合
    private List<AttachmentListInfo> taxAttachmentList;// 服务收据附件集合
    private List<AttachmentListInfo> invoiceAttachmentList;// 发票附件集合
    private List<AttachmentListInfo> agreementAttachmentList;// 协议附件集合
    private List<String> serviceAccount;
    private List<String> serviceNickname;
    private List<String> requirementAccount;
    private List<String> requirementNickname;

    private int serviceTaxType;
    private int invoiceStatus;
    private int invoiceType;
    private int taxPaymentStatus;

    private int isCancelAcceptance; //是否撤销验收 0-否 1-是
    private String cancelAcceptanceRemark; //撤销验收备注
    private int bankAccountId; //开户行/账户ID
    private String accountName; //户名
    private String accountNumber; //账号

    private int isRevokeAcceptance;
    /**
     * Bean tools name this property check (isCheck()/setCheck). Gson uses the field name isCheck
     * as the JSON key. As a primitive it defaults to false.
     */
    private boolean isCheck;
    //订单协议信息
    private String agreementStartTime;
    private String agreementEndTime;

    private int serviceCharge;
    private String taxSourceCompanyName;// 签单方名称
    private String changeComments;
    private String confirmFailRemark;
    private String refuseCancelRemark;
    private String confirmFailTime;
    private String refuseCancelTime;


    public int getSubcontractOrderQuantity() {
        return subcontractOrderQuantity;
    }

    public void setSubcontractOrderQuantity(int subcontractOrderQuantity) {
        this.subcontractOrderQuantity = subcontractOrderQuantity;
    }

    public long getSettlementAmount() {
        return settlementAmount;
    }

    public void setSettlementAmount(long settlementAmount) {
        this.settlementAmount = settlementAmount;
    }

    /**
     * This overload takes a boxed Integer, so it is the one chosen for a null argument and for
     * Integer variables. A plain int literal such as 1 resolves to the int overload further down;
     * both write the same field.
     */
    public void setPaymentStatus(Integer paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getConfirmFailTime() {
        return confirmFailTime;
    }

    public void setConfirmFailTime(String confirmFailTime) {
        this.confirmFailTime = confirmFailTime;
    }

    public String getRefuseCancelTime() {
        return refuseCancelTime;
    }

    public void setRefuseCancelTime(String refuseCancelTime) {
        this.refuseCancelTime = refuseCancelTime;
    }

    public String getConfirmFailRemark() {
        return confirmFailRemark;
    }

    public void setConfirmFailRemark(String confirmFailRemark) {
        this.confirmFailRemark = confirmFailRemark;
    }

    public String getRefuseCancelRemark() {
        return refuseCancelRemark;
    }

    public void setRefuseCancelRemark(String refuseCancelRemark) {
        this.refuseCancelRemark = refuseCancelRemark;
    }

    public String getPreReviewUserNames() {
        return preReviewUserNames;
    }

    public void setPreReviewUserNames(String preReviewUserNames) {
        this.preReviewUserNames = preReviewUserNames;
    }

    public String getReviewUserNames() {
        return reviewUserNames;
    }

    public void setReviewUserNames(String reviewUserNames) {
        this.reviewUserNames = reviewUserNames;
    }

    /**
     * When the field is null, each call returns a new empty ArrayList that is not kept. Two calls
     * give two different lists, and adding to either leaves the field null.
     */
    public List<AttachmentListInfo> getManyInvoiceAttachmentList() {
        return manyInvoiceAttachmentList == null ? new ArrayList<>() : manyInvoiceAttachmentList;
    }

    public void setManyInvoiceAttachmentList(List<AttachmentListInfo> manyInvoiceAttachmentList) {
        this.manyInvoiceAttachmentList = manyInvoiceAttachmentList;
    }

    public Integer getEntityId() {
        return entityId;
    }

    public void setEntityId(Integer entityId) {
        this.entityId = entityId;
    }

    public Integer getEntityRegStatus() {
        return entityRegStatus;
    }

    public void setEntityRegStatus(Integer entityRegStatus) {
        this.entityRegStatus = entityRegStatus;
    }

    /**
     * This getter uses the same non-storing fallback as getManyInvoiceAttachmentList(): with a
     * null field, additions to the returned list are discarded. A non-null field is returned
     * directly, so edits to it change this entity's list.
     */
    public List<AttachmentListInfo> getPayAttachmentList() {
        return payAttachmentList == null ? new ArrayList<>() : payAttachmentList;
    }

    public void setPayAttachmentList(List<AttachmentListInfo> payAttachmentList) {
        this.payAttachmentList = payAttachmentList;
    }

    /**
     * This getter uses the same non-storing null fallback as the other attachment getters. Call
     * the setter to persist items added to an initially empty result.
     */
    public List<AttachmentListInfo> getTaxAttachmentList() {
        return taxAttachmentList == null ? new ArrayList<>() : taxAttachmentList;
    }

    public void setTaxAttachmentList(List<AttachmentListInfo> taxAttachmentList) {
        this.taxAttachmentList = taxAttachmentList;
    }

    /**
     * This getter also has the non-storing null fallback. For example,
     * getInvoiceAttachmentList().add(x) on a fresh entity leaves getInvoiceAttachmentList().size()
     * at 0.
     */
    public List<AttachmentListInfo> getInvoiceAttachmentList() {
        return invoiceAttachmentList == null ? new ArrayList<>() : invoiceAttachmentList;
    }

    public void setInvoiceAttachmentList(List<AttachmentListInfo> invoiceAttachmentList) {
        this.invoiceAttachmentList = invoiceAttachmentList;
    }

    /**
     * This getter also has the non-storing null fallback. A null field is still written as absent
     * by Gson in copy(), since Gson reads fields, not getters.
     */
    public List<AttachmentListInfo> getAgreementAttachmentList() {
        return agreementAttachmentList == null ? new ArrayList<>() : agreementAttachmentList;
    }

    public void setAgreementAttachmentList(List<AttachmentListInfo> agreementAttachmentList) {
        this.agreementAttachmentList = agreementAttachmentList;
    }

    public String getParentOrderNo() {
        return parentOrderNo;
    }

    public void setParentOrderNo(String parentOrderNo) {
        this.parentOrderNo = parentOrderNo;
    }

    public Integer getParentOrderId() {
        // A null parentOrderId is unboxed to 0 here. Callers that test for a parent should compare
        // against 0, not null.
        return parentOrderId == null ? 0 : parentOrderId;
    }

    public void setParentOrderId(Integer parentOrderId) {
        this.parentOrderId = parentOrderId;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public int getServiceResultConfirmStatus() {
        return serviceResultConfirmStatus;
    }

    public void setServiceResultConfirmStatus(int serviceResultConfirmStatus) {
        this.serviceResultConfirmStatus = serviceResultConfirmStatus;
    }

    public Integer getReviewMode() {
        // This returns 1 for null, matching the field initializer. setReviewMode(null) therefore
        // reads back as 1.
        return reviewMode == null ? 1 : reviewMode;
    }

    public void setReviewMode(Integer reviewMode) {
        this.reviewMode = reviewMode;
    }

    public String getPreReviewUserIds() {
        return preReviewUserIds;
    }

    public void setPreReviewUserIds(String preReviewUserIds) {
        this.preReviewUserIds = preReviewUserIds;
    }

    public String getReviewUserIds() {
        return reviewUserIds;
    }

    public void setReviewUserIds(String reviewUserIds) {
        this.reviewUserIds = reviewUserIds;
    }

    public Integer getIsFillQuestionnaire() {
        // A null value reads as 0 here. The declared return type is still Integer, so the result
        // is boxed but never null.
        return isFillQuestionnaire == null ? 0 : isFillQuestionnaire;
    }

    public void setIsFillQuestionnaire(Integer isFillQuestionnaire) {
        this.isFillQuestionnaire = isFillQuestionnaire;
    }

    public Integer getIsDistributionQuestion() {
        // This uses the same null-to-0 fallback as getIsFillQuestionnaire().
        return isDistributionQuestion == null ? 0 : isDistributionQuestion;
    }

    public void setIsDistributionQuestion(Integer isDistributionQuestion) {
        this.isDistributionQuestion = isDistributionQuestion;
    }

    public String getOrrelationAcceptOrderNo() {
        return orrelationAcceptOrderNo;
    }

    public void setOrrelationAcceptOrderNo(String orrelationAcceptOrderNo) {
        this.orrelationAcceptOrderNo = orrelationAcceptOrderNo;
    }

    public List<OrderDetailItemDetails> getOrderDetailItem() {
        // Unlike the attachment getters, this stores the new list in the field. Repeated calls
        // return the same instance, and items added to it stay with the entity.
        if (orderDetailItem == null) {
            orderDetailItem = new ArrayList<>();
        }
        return orderDetailItem;
    }

    public void setOrderDetailItem(List<OrderDetailItemDetails> orderDetailItem) {
        this.orderDetailItem = orderDetailItem;
    }

    /**
     * This returns the raw Boolean, which may be null. Unboxing the result into a boolean without
     * a check would throw NullPointerException when the flag was never set.
     */
    public Boolean getShopChanged() {
        return isShopChanged;
    }

    public void setShopChanged(Boolean shopChanged) {
        isShopChanged = shopChanged;
    }

    /**
     * The bean-style boolean getter for the isCheck field. It is never null because the field is
     * primitive.
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public int getIsRevokeAcceptance() {
        return isRevokeAcceptance;
    }

    public void setIsRevokeAcceptance(int isRevokeAcceptance) {
        this.isRevokeAcceptance = isRevokeAcceptance;
    }

    public String getRevokeAcceptanceRemark() {
        return revokeAcceptanceRemark;
    }

    public void setRevokeAcceptanceRemark(String revokeAcceptanceRemark) {
        this.revokeAcceptanceRemark = revokeAcceptanceRemark;
    }

    public String getContractNum() {
        return contractNum;
    }

    public void setContractNum(String contractNum) {
        this.contractNum = contractNum;
    }

    public String getDepositBank() {
        return depositBank;
    }

    public void setDepositBank(String depositBank) {
        this.depositBank = depositBank;
    }

    public String getAccountDesc() {
        return accountDesc;
    }

    public void setAccountDesc(String accountDesc) {
        this.accountDesc = accountDesc;
    }

    public String getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(String changeTime) {
        this.changeTime = changeTime;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    public String getRevokeAcceptanceTime() {
        return revokeAcceptanceTime;
    }

    public void setRevokeAcceptanceTime(String revokeAcceptanceTime) {
        this.revokeAcceptanceTime = revokeAcceptanceTime;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public long getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(long orderAmount) {
        this.orderAmount = orderAmount;
    }

    public int getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(int orderSource) {
        this.orderSource = orderSource;
    }

    public String getServiceShopName() {
        return serviceShopName;
    }

    public void setServiceShopName(String serviceShopName) {
        this.serviceShopName = serviceShopName;
    }

    public String getRequirementShopName() {
        return requirementShopName;
    }

    public void setRequirementShopName(String requirementShopName) {
        this.requirementShopName = requirementShopName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public List<String> getServiceCategoryNames() {
        return serviceCategoryNames;
    }

    public void setServiceCategoryNames(List<String> serviceCategoryNames) {
        this.serviceCategoryNames = serviceCategoryNames;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * The int return type unboxes the result, so the ternary substitutes 0 for null first. Without
     * that check, an unset status would throw NullPointerException here.
     */
    public int getPaymentStatus() {
        return paymentStatus == null ? 0 : paymentStatus;
    }

    /**
     * This is the int overload of setPaymentStatus. The value is autoboxed into the Integer field,
     * so it can never store null; use the Integer overload for that.
     */
    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public int getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(int invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public int getAppraiseStatus() {
        return appraiseStatus;
    }

    public void setAppraiseStatus(int appraiseStatus) {
        this.appraiseStatus = appraiseStatus;
    }

    public String getInvoiceTime() {
        return invoiceTime;
    }

    public void setInvoiceTime(String invoiceTime) {
        this.invoiceTime = invoiceTime;
    }

    public Integer getTaxSourceCompanyId() {
        return taxSourceCompanyId;
    }

    public void setTaxSourceCompanyId(Integer taxSourceCompanyId) {
        this.taxSourceCompanyId = taxSourceCompanyId;
    }

    public int getTaxPaymentStatus() {
        return taxPaymentStatus;
    }

    public void setTaxPaymentStatus(int taxPaymentStatus) {
        this.taxPaymentStatus = taxPaymentStatus;
    }

    public List<String> getServiceAccount() {
        return serviceAccount;
    }

    public void setServiceAccount(List<String> serviceAccount) {
        this.serviceAccount = serviceAccount;
    }

    public List<String> getServiceNickname() {
        return serviceNickname;
    }

    public void setServiceNickname(List<String> serviceNickname) {
        this.serviceNickname = serviceNickname;
    }

    public List<String> getRequirementAccount() {
        return requirementAccount;
    }

    public void setRequirementAccount(List<String> requirementAccount) {
        this.requirementAccount = requirementAccount;
    }

    public List<String> getRequirementNickname() {
        return requirementNickname;
    }

    public void setRequirementNickname(List<String> requirementNickname) {
        this.requirementNickname = requirementNickname;
    }

    /**
     * This returns -1 until a setter changes it, because of the field initializer.
     */
    public int getChangeReviewStatus() {
        return changeReviewStatus;
    }

    public void setChangeReviewStatus(int changeReviewStatus) {
        this.changeReviewStatus = changeReviewStatus;
    }

    public int getServiceTaxType() {
        return serviceTaxType;
    }

    public void setServiceTaxType(int serviceTaxType) {
        this.serviceTaxType = serviceTaxType;
    }

    public int getTradeChannel() {
        return tradeChannel;
    }

    public void setTradeChannel(int tradeChannel) {
        this.tradeChannel = tradeChannel;
    }

    public int getTradeType() {
        return tradeType;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public int getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(int tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public long getRecentMonthTotalAmount() {
        return recentMonthTotalAmount;
    }

    public void setRecentMonthTotalAmount(long recentMonthTotalAmount) {
        this.recentMonthTotalAmount = recentMonthTotalAmount;
    }

    public long getRecentYearTotalAmount() {
        return recentYearTotalAmount;
    }

    public void setRecentYearTotalAmount(long recentYearTotalAmount) {
        this.recentYearTotalAmount = recentYearTotalAmount;
    }

    public int getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(int invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getTaxServiceName() {
        return taxServiceName;
    }

    public void setTaxServiceName(String taxServiceName) {
        this.taxServiceName = taxServiceName;
    }

    public int getAgreementId() {
        return agreementId;
    }

    public void setAgreementId(int agreementId) {
        this.agreementId = agreementId;
    }

    public String getAgreementNo() {
        return agreementNo;
    }

    public void setAgreementNo(String agreementNo) {
        this.agreementNo = agreementNo;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public List<String> getSignupServiceNames() {
        return signupServiceNames;
    }

    public void setSignupServiceNames(List<String> signupServiceNames) {
        this.signupServiceNames = signupServiceNames;
    }

    public Object getSignupAreaNames() {
        return signupAreaNames;
    }

    public void setSignupAreaNames(Object signupAreaNames) {
        this.signupAreaNames = signupAreaNames;
    }

    public Object getSignupHospitalGradeNames() {
        return signupHospitalGradeNames;
    }

    public void setSignupHospitalGradeNames(Object signupHospitalGradeNames) {
        this.signupHospitalGradeNames = signupHospitalGradeNames;
    }

    public Object getSignupHospitalNames() {
        return signupHospitalNames;
    }

    public void setSignupHospitalNames(Object signupHospitalNames) {
        this.signupHospitalNames = signupHospitalNames;
    }

    public String getAgreementStartTime() {
        return agreementStartTime;
    }

    public void setAgreementStartTime(String agreementStartTime) {
        this.agreementStartTime = agreementStartTime;
    }

    public String getAgreementEndTime() {
        return agreementEndTime;
    }

    public void setAgreementEndTime(String agreementEndTime) {
        this.agreementEndTime = agreementEndTime;
    }

    public int getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(int serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public String getTaxSourceCompanyName() {
        return taxSourceCompanyName;
    }

    public void setTaxSourceCompanyName(String taxSourceCompanyName) {
        this.taxSourceCompanyName = taxSourceCompanyName;
    }

    public String getChangeComments() {
        return changeComments;
    }

    public void setChangeComments(String changeComments) {
        this.changeComments = changeComments;
    }

    public String getSignupProductIds() {
        return signupProductIds;
    }

    public void setSignupProductIds(String signupProductIds) {
        this.signupProductIds = signupProductIds;
    }

    public String getAgreementSignupProductIds() {
        return agreementSignupProductIds;
    }

    public void setAgreementSignupProductIds(String agreementSignupProductIds) {
        this.agreementSignupProductIds = agreementSignupProductIds;
    }

    public int getServiceShopId() {
        return serviceShopId;
    }

    public void setServiceShopId(int serviceShopId) {
        this.serviceShopId = serviceShopId;
    }

    public String getTradeChannelName() {
        return tradeChannelName;
    }

    public void setTradeChannelName(String tradeChannelName) {
        this.tradeChannelName = tradeChannelName;
    }

    public int getIsCancelAcceptance() {
        return isCancelAcceptance;
    }

    public void setIsCancelAcceptance(int isCancelAcceptance) {
        this.isCancelAcceptance = isCancelAcceptance;
    }

    public String getCancelAcceptanceRemark() {
        return cancelAcceptanceRemark;
    }

    public void setCancelAcceptanceRemark(String cancelAcceptanceRemark) {
        this.cancelAcceptanceRemark = cancelAcceptanceRemark;
    }

    public int getBankAccountId() {
        return bankAccountId;
    }

    public void setBankAccountId(int bankAccountId) {
        this.bankAccountId = bankAccountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public int getCancelSource() {
        return cancelSource;
    }

    public void setCancelSource(int cancelSource) {
        this.cancelSource = cancelSource;
    }

    public String getCancelRemark() {
        return cancelRemark;
    }

    public void setCancelRemark(String cancelRemark) {
        this.cancelRemark = cancelRemark;
    }

    public List<OrderDetailInfo> getOrderDetail() {
        // The list is created once and kept, so callers may add detail rows directly to the
        // returned list. A later setOrderDetail(null) makes the next call create a fresh empty
        // list again.
        if (orderDetail == null) {
            orderDetail = new ArrayList<>();
        }
        return orderDetail;
    }

    public void setOrderDetail(List<OrderDetailInfo> orderDetail) {
        this.orderDetail = orderDetail;
    }

    /**
     * This builds an OrderInfo, not an OrderEntity, by serializing this object to JSON and parsing
     * that text as OrderInfo. Values carry over only where OrderInfo has a field whose name
     * matches the JSON key. Because the data passes through text, nested lists and attachment
     * objects in the result are new instances rather than shared references.
     */
    public OrderInfo copy() {
        // A new Gson with default settings: it reads fields directly, skips static and transient
        // ones, and by default omits null values from the output.
        Gson gson = new Gson();
        // Serialization reads fields, not getters. Null lists and null boxed numbers are left out
        // of the JSON instead of getting the getters' empty-list, 0 or 1 defaults.
        String json = gson.toJson(this);
        // Keys with no matching OrderInfo field are ignored during parsing. OrderInfo fields with
        // no matching key keep whatever value its construction gives them.
        return gson.fromJson(json, OrderInfo.class);
    }

}
