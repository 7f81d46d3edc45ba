/*
 * Groups one shop's identifiers, location names, integer fields, release time and two nested
 * NewestRequirementVo values into a mutable holder. Every setter is hand-written, so Lombok @Data
 * adds only the getters, equals, hashCode and toString. As a result, equals and hashCode also
 * depend on how NewestRequirementVo compares itself. The fields are public, so direct assignment
 * bypasses the setters.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

@Data
public class RequireInfo {
    public Integer shopId;
    public Integer requirementId;
    public String shopName;
    public String coverImage;
    public String provinceName;
    public String cityName;
    /**
     * These fields are boxed Integers that stay null until set, so unboxing one in arithmetic
     * before it is assigned throws NullPointerException.
     */
    public Integer runTime;
    public Integer serviceTimes;
    public Integer requirementTimes;
    public Integer signupTimes;
    public Integer acceptTimes;
    /**
     * Stored as given, with no parsing or format check.
     */
    public String releaseTime;
    public Integer publisherIdentityType;
    /**
     * newestRequirementVo and requirement are separate fields of the same type, and setting one
     * leaves the other untouched.
     */
    public NewestRequirementVo newestRequirementVo;
    public NewestRequirementVo requirement;

    public void setAcceptTimes(Integer acceptTimes) {
        this.acceptTimes = acceptTimes;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setNewestRequirementVo(NewestRequirementVo newestRequirementVo) {
        this.newestRequirementVo = newestRequirementVo;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setPublisherIdentityType(Integer publisherIdentityType) {
        this.publisherIdentityType = publisherIdentityType;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setRequirement(NewestRequirementVo requirement) {
        this.requirement = requirement;
    }

    public void setRequirementId(Integer requirementId) {
        this.requirementId = requirementId;
    }

    public void setRequirementTimes(Integer requirementTimes) {
        this.requirementTimes = requirementTimes;
    }

    public void setRunTime(Integer runTime) {
        this.runTime = runTime;
    }

    public void setServiceTimes(Integer serviceTimes) {
        this.serviceTimes = serviceTimes;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setSignupTimes(Integer signupTimes) {
        this.signupTimes = signupTimes;
    }

}
