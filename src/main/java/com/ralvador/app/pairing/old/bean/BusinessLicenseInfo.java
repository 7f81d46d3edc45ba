/*
 * Holds the fields read from one business license: a Long log id and fourteen text fields such as
 * legal person, registered and paid capital, credit and tax codes, address, type and unit name.
 * Lombok's @Data supplies the getters, while setters, equals, hashCode and toString are written
 * out field by field. Every field is part of equality and hashing. No field is parsed or checked,
 * so values are compared exactly as the strings that were set.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

@Data
public class BusinessLicenseInfo {
    /**
     * This is the only non-string field. As a Long it compares by value through equals, so two
     * separately boxed equal ids still match.
     */
    public Long logId;
    public String compose;
    public String nature;
    public String legalPerson;
    /**
     * Amounts such as registered and paid capital are text, so "100" and "100.0" count as
     * different values.
     */
    public String registeredCapital;
    public String certificateNumber;
    public String termValidity;
    public String socialCredit;
    public String paidCapital;
    public String taxRegistration;
    public String address;
    public String registTeam;
    public String type;
    public String incorporationDate;
    public String unitName;
    
    /**
     * A subclass that overrides this to accept only its own type keeps equals symmetric, because
     * equals below asks the other object's canEqual.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof BusinessLicenseInfo;
    }
    
    /**
     * Walks the fifteen fields in declaration order and returns false at the first mismatch, so a
     * differing log id is found before any string is compared.
     */
    public boolean equals(final Object o)
    {
        if (o == this) return true;
        if (!(o instanceof BusinessLicenseInfo)) return false;
        final BusinessLicenseInfo other = (BusinessLicenseInfo) o;
        if (!other.canEqual(this)) return false;
        final Object this$logId = this.getLogId();
        final Object other$logId = other.getLogId();
        if (this$logId == null) {
            if (other$logId != null) return false;
        } else if (!this$logId.equals(other$logId)) return false;
        final Object this$compose = this.getCompose();
        final Object other$compose = other.getCompose();
        if (this$compose == null) {
            if (other$compose != null) return false;
        } else if (!this$compose.equals(other$compose)) return false;
        final Object this$nature = this.getNature();
        final Object other$nature = other.getNature();
        if (this$nature == null) {
            if (other$nature != null) return false;
        } else if (!this$nature.equals(other$nature)) return false;
        final Object this$legalPerson = this.getLegalPerson();
        final Object other$legalPerson = other.getLegalPerson();
        if (this$legalPerson == null) {
            if (other$legalPerson != null) return false;
        } else if (!this$legalPerson.equals(other$legalPerson)) return false;
        final Object this$registeredCapital = this.getRegisteredCapital();
        final Object other$registeredCapital = other.getRegisteredCapital();
        if (this$registeredCapital == null) {
            if (other$registeredCapital != null) return false;
        } else if (!this$registeredCapital.equals(other$registeredCapital)) return false;
        final Object this$certificateNumber = this.getCertificateNumber();
        final Object other$certificateNumber = other.getCertificateNumber();
        if (this$certificateNumber == null) {
            if (other$certificateNumber != null) return false;
        } else if (!this$certificateNumber.equals(other$certificateNumber)) return false;
        final Object this$termValidity = this.getTermValidity();
        final Object other$termValidity = other.getTermValidity();
        if (this$termValidity == null) {
            if (other$termValidity != null) return false;
        } else if (!this$termValidity.equals(other$termValidity)) return false;
        // socialCredit, paidCapital and taxRegistration are compared as whole strings, so a code
        // with an extra space or different letter case makes the two licenses unequal.
        final Object this$socialCredit = this.getSocialCredit();
        final Object other$socialCredit = other.getSocialCredit();
        if (this$socialCredit == null) {
            if (other$socialCredit != null) return false;
        } else if (!this$socialCredit.equals(other$socialCredit)) return false;
        final Object this$paidCapital = this.getPaidCapital();
        final Object other$paidCapital = other.getPaidCapital();
        if (this$paidCapital == null) {
            if (other$paidCapital != null) return false;
        } else if (!this$paidCapital.equals(other$paidCapital)) return false;
        final Object this$taxRegistration = this.getTaxRegistration();
        final Object other$taxRegistration = other.getTaxRegistration();
        if (this$taxRegistration == null) {
            if (other$taxRegistration != null) return false;
        } else if (!this$taxRegistration.equals(other$taxRegistration)) return false;
        final Object this$address = this.getAddress();
        final Object other$address = other.getAddress();
        if (this$address == null) {
            if (other$address != null) return false;
        } else if (!this$address.equals(other$address)) return false;
        final Object this$registTeam = this.getRegistTeam();
        final Object other$registTeam = other.getRegistTeam();
        if (this$registTeam == null) {
            if (other$registTeam != null) return false;
        } else if (!this$registTeam.equals(other$registTeam)) return false;
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        if (this$type == null) {
            if (other$type != null) return false;
        } else if (!this$type.equals(other$type)) return false;
        final Object this$incorporationDate = this.getIncorporationDate();
        final Object other$incorporationDate = other.getIncorporationDate();
        if (this$incorporationDate == null) {
            if (other$incorporationDate != null) return false;
        } else if (!this$incorporationDate.equals(other$incorporationDate)) return false;
        final Object this$unitName = this.getUnitName();
        final Object other$unitName = other.getUnitName();
        if (this$unitName == null) {
            if (other$unitName != null) return false;
        } else if (!this$unitName.equals(other$unitName)) return false;
        // Reached only when every field matched, with null on both sides counting as a match.
        return true;
    }
    
    public int hashCode()
    {
        // The multiplier and null marker match the other beans, so this hash follows the same fold
        // of result * 59 plus each field's hash, or 43 for null.
        final int PRIME = 59;
        int result = 1;
        final Object $logId = this.getLogId();
        // With only logId set to 1 and the rest null, this step gives 1 * 59 +
        // Long.valueOf(1).hashCode() = 59 + 1 = 60. Each later null field then applies result * 59
        // + 43.
        result = result * PRIME + ($logId == null ? 43 : $logId.hashCode());
        final Object $compose = this.getCompose();
        result = result * PRIME + ($compose == null ? 43 : $compose.hashCode());
        final Object $nature = this.getNature();
        result = result * PRIME + ($nature == null ? 43 : $nature.hashCode());
        final Object $legalPerson = this.getLegalPerson();
        result = result * PRIME + ($legalPerson == null ? 43 : $legalPerson.hashCode());
        final Object $registeredCapital = this.getRegisteredCapital();
        result = result * PRIME + ($registeredCapital == null ? 43 : $registeredCapital.hashCode());
        final Object $certificateNumber = this.getCertificateNumber();
        result = result * PRIME + ($certificateNumber == null ? 43 : $certificateNumber.hashCode());
        final Object $termValidity = this.getTermValidity();
        result = result * PRIME + ($termValidity == null ? 43 : $termValidity.hashCode());
        final Object $socialCredit = this.getSocialCredit();
        result = result * PRIME + ($socialCredit == null ? 43 : $socialCredit.hashCode());
        final Object $paidCapital = this.getPaidCapital();
        result = result * PRIME + ($paidCapital == null ? 43 : $paidCapital.hashCode());
        final Object $taxRegistration = this.getTaxRegistration();
        result = result * PRIME + ($taxRegistration == null ? 43 : $taxRegistration.hashCode());
        final Object $address = this.getAddress();
        result = result * PRIME + ($address == null ? 43 : $address.hashCode());
        final Object $registTeam = this.getRegistTeam();
        result = result * PRIME + ($registTeam == null ? 43 : $registTeam.hashCode());
        final Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        final Object $incorporationDate = this.getIncorporationDate();
        result = result * PRIME + ($incorporationDate == null ? 43 : $incorporationDate.hashCode());
        final Object $unitName = this.getUnitName();
        result = result * PRIME + ($unitName == null ? 43 : $unitName.hashCode());
        // Fifteen multiplications by 59 can overflow int. The wrapped value is still the same for
        // equal objects, which is what hashCode must guarantee.
        return result;
    }
    
    /**
     * Each setter stores its argument as is, with no trimming or null check. Values must be
     * normalised before setting if two licenses holding the same data should compare equal.
     */
    public void setAddress(final String address) {
        this.address = address;
    }
    
    public void setCertificateNumber(final String certificateNumber) {
        this.certificateNumber = certificateNumber;
    }
    
    public void setCompose(final String compose) {
        this.compose = compose;
    }
    
    public void setIncorporationDate(final String incorporationDate) {
        this.incorporationDate = incorporationDate;
    }
    
    public void setLegalPerson(final String legalPerson) {
        this.legalPerson = legalPerson;
    }
    
    /**
     * logId takes a boxed Long, so null is accepted and then matches only another null in equals.
     */
    public void setLogId(final Long logId) {
        this.logId = logId;
    }
    
    public void setNature(final String nature) {
        this.nature = nature;
    }
    
    public void setPaidCapital(final String paidCapital) {
        this.paidCapital = paidCapital;
    }
    
    public void setRegistTeam(final String registTeam) {
        this.registTeam = registTeam;
    }
    
    /**
     * The capital is stored as the caller's text, and nothing here converts it to a number.
     */
    public void setRegisteredCapital(final String registeredCapital) {
        this.registeredCapital = registeredCapital;
    }
    
    public void setSocialCredit(final String socialCredit) {
        this.socialCredit = socialCredit;
    }
    
    public void setTaxRegistration(final String taxRegistration) {
        this.taxRegistration = taxRegistration;
    }
    
    public void setTermValidity(final String termValidity) {
        this.termValidity = termValidity;
    }
    
    /**
     * type is kept as whatever string is given; nothing here restricts it to a fixed set of codes.
     */
    public void setType(final String type) {
        this.type = type;
    }
    
    /**
     * This is the last setter. unitName is also the last field folded into equals and hashCode.
     */
    public void setUnitName(final String unitName) {
        this.unitName = unitName;
    }
    
    @Override
    public String toString()
    {
        // Prints every field in declaration order, with nulls appearing as "null", so the output
        // carries every value that was set, including the legal person and certificate number.
        return "BusinessLicenseInfo(logId=" + this.getLogId() + ", compose=" + this.getCompose() + ", nature=" + this.getNature() + ", legalPerson=" + this.getLegalPerson() + ", registeredCapital=" + this.getRegisteredCapital() + ", certificateNumber=" + this.getCertificateNumber() + ", termValidity=" + this.getTermValidity() + ", socialCredit=" + this.getSocialCredit() + ", paidCapital=" + this.getPaidCapital() + ", taxRegistration=" + this.getTaxRegistration() + ", address=" + this.getAddress() + ", registTeam=" + this.getRegistTeam() + ", type=" + this.getType() + ", incorporationDate=" + this.getIncorporationDate() + ", unitName=" + this.getUnitName() + ")";
    }
}
