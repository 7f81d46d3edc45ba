/*
 * Describes one company that can be picked from a list: its id, name, tax number, type and
 * registration status, plus a selection flag. Because it is Serializable, the whole object can go
 * through Java serialization, including the flag.
 */
package com.ralvador.app.pairing.newest.entity;

import java.io.Serializable;

/**
 * Description:请选择企业
 */
public class ChooseCompanyEntity implements Serializable {

    /**
     * entityId : 3318
     * enterpriseName
     * taxIdNumber : 3213213
     * entityRegStatus : 0
     */

    private int entityId;
    private String enterpriseName;
    private String taxIdNumber;
    private int enterpriseType;

    /**
     * An integer status code with no range check; a new instance reads 0 until it is set.
     */
    private int entityRegStatus;

    /**
     * A selection flag that starts false and only changes through setCheck. Because the field is
     * named isCheck, the accessors are isCheck and setCheck, which bean-style tools see as a
     * property called check.
     */
    private boolean isCheck;

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public int getEntityRegStatus() {
        return entityRegStatus;
    }

    public void setEntityRegStatus(int entityRegStatus) {
        this.entityRegStatus = entityRegStatus;
    }

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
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

    public int getEnterpriseType() {
        return enterpriseType;
    }

    public void setEnterpriseType(int enterpriseType) {
        this.enterpriseType = enterpriseType;
    }
}
