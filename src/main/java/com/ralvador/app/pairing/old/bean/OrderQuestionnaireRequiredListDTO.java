/*
 * Carries one entry of a required-questionnaire list as a serializable bean: questionnaire
 * descriptors, the order detail item it belongs to, a linked project, and a set of quantity
 * counters. There is no logic; each getter returns exactly the field its paired setter last wrote,
 * and nothing is validated or derived. Fields are declared in three places (before, between and
 * after the accessors), which Java allows because instance methods may reference fields declared
 * later. Primitive fields start at 0 and String fields at null until a setter runs.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

/**
 * Implements Serializable without declaring serialVersionUID, so the runtime computes one from the
 * class structure; adding, removing or retyping a member changes that value and stops older
 * serialized instances from being read back.
 */
public class OrderQuestionnaireRequiredListDTO implements Serializable {
    /**
     * Only this id is a long; every other numeric field is an int, so an unset value reads as 0
     * and cannot be told apart from a real 0.
     */
    private long questionnaireId;
    /**
     * Flags such as this one are kept as plain ints rather than booleans, and any value is stored
     * as given.
     */
    private int isEnable;
    private String questionnaireName;
    private String productName;
    private int questionnaireType;
    private String questionnaireEnterprise;
    private String questionnaireNo;
    private String questionnaireTitle;
    private int orderDetailItemId;
    /**
     * Held as an int despite its name; the setter stores it unchanged.
     */
    private int relationToolUrl;
    private int continueFillMode;

    private int questionnaireStatus;

    public int getQuestionnaireStatus() {
        return questionnaireStatus;
    }

    public void setQuestionnaireStatus(int questionnaireStatus) {
        this.questionnaireStatus = questionnaireStatus;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    /**
     * Declared between accessors, yet used by getAuthType and setAuthType above it.
     */
    private int authType;
    public long getQuestionnaireId() {
        return questionnaireId;
    }

    public void setQuestionnaireId(long questionnaireId) {
        this.questionnaireId = questionnaireId;
    }

    public int getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public String getQuestionnaireName() {
        return questionnaireName;
    }

    public void setQuestionnaireName(String questionnaireName) {
        this.questionnaireName = questionnaireName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getQuestionnaireType() {
        return questionnaireType;
    }

    public void setQuestionnaireType(int questionnaireType) {
        this.questionnaireType = questionnaireType;
    }

    public String getQuestionnaireEnterprise() {
        return questionnaireEnterprise;
    }

    public void setQuestionnaireEnterprise(String questionnaireEnterprise) {
        this.questionnaireEnterprise = questionnaireEnterprise;
    }

    public String getQuestionnaireNo() {
        return questionnaireNo;
    }

    public void setQuestionnaireNo(String questionnaireNo) {
        this.questionnaireNo = questionnaireNo;
    }

    public String getQuestionnaireTitle() {
        return questionnaireTitle;
    }

    public void setQuestionnaireTitle(String questionnaireTitle) {
        this.questionnaireTitle = questionnaireTitle;
    }

    public int getOrderDetailItemId() {
        return orderDetailItemId;
    }

    public void setOrderDetailItemId(int orderDetailItemId) {
        this.orderDetailItemId = orderDetailItemId;
    }

    public int getRelationToolUrl() {
        return relationToolUrl;
    }

    public void setRelationToolUrl(int relationToolUrl) {
        this.relationToolUrl = relationToolUrl;
    }

    public int getContinueFillMode() {
        return continueFillMode;
    }

    public void setContinueFillMode(int continueFillMode) {
        this.continueFillMode = continueFillMode;
    }

    /**
     * Alias accessor for orderDetailItemId: it reads the same field, so bean introspection exposes
     * two properties, orderDetailItemId and orderDetailItemIdX, always holding one value.
     */
    public int getOrderDetailItemIdX() {
        return orderDetailItemId;
    }

    /**
     * Writes the same field as setOrderDetailItemId, so the last call wins; for example
     * setOrderDetailItemId(5) then setOrderDetailItemIdX(9) makes both getters return 9.
     */
    public void setOrderDetailItemIdX(int orderDetailItemId) {
        this.orderDetailItemId = orderDetailItemId;
    }

    public int getIsNewWriteRequired() {
        return isNewWriteRequired;
    }

    public void setIsNewWriteRequired(int isNewWriteRequired) {
        this.isNewWriteRequired = isNewWriteRequired;
    }

    public int getWriteRequiredId() {
        return writeRequiredId;
    }

    public void setWriteRequiredId(int writeRequiredId) {
        this.writeRequiredId = writeRequiredId;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public String getProjectTitle() {
        return projectTitle;
    }

    public void setProjectTitle(String projectTitle) {
        this.projectTitle = projectTitle;
    }

    public String getProjectEnterprise() {
        return projectEnterprise;
    }

    public void setProjectEnterprise(String projectEnterprise) {
        this.projectEnterprise = projectEnterprise;
    }

    /**
     * The quantity accessors from here on are independent counters; no relation between the
     * required, total, question, reviewed, passing or unsubmitted counts is enforced, and negative
     * values are accepted.
     */
    public int getRequiredQuantity() {
        return requiredQuantity;
    }

    public void setRequiredQuantity(int requiredQuantity) {
        this.requiredQuantity = requiredQuantity;
    }

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public int getQuestionQuantity() {
        return questionQuantity;
    }

    public void setQuestionQuantity(int questionQuantity) {
        this.questionQuantity = questionQuantity;
    }

    public int getToBeReviewedQuantity() {
        return toBeReviewedQuantity;
    }

    public void setToBeReviewedQuantity(int toBeReviewedQuantity) {
        this.toBeReviewedQuantity = toBeReviewedQuantity;
    }

    public int getPassingQuantity() {
        return passingQuantity;
    }

    public void setPassingQuantity(int passingQuantity) {
        this.passingQuantity = passingQuantity;
    }

    public int getUnsubmittedQuantity() {
        return unsubmittedQuantity;
    }

    public void setUnsubmittedQuantity(int unsubmittedQuantity) {
        this.unsubmittedQuantity = unsubmittedQuantity;
    }

    private int isNewWriteRequired;
    private int writeRequiredId;
    private int projectId;
    private String projectTitle;
    private String projectEnterprise;
    private int requiredQuantity;
    private int totalQuantity;
    private int questionQuantity;
    private int toBeReviewedQuantity;
    private int passingQuantity;
    private int unsubmittedQuantity;
}
