/*
 * Holds four Integer counters, two strings and a list of ChildTypeListInfo items, exposed both as
 * public fields and through plain getters and setters without Lombok.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

/**
 * No equals, hashCode or toString is defined, so instances compare by identity.
 */
public class DemanderIndexInfo {
    /**
     * The counters are boxed and stay null, not zero, until set, so callers that add or
     * unboxed-compare them must check for null first.
     */
    public Integer signedNum;//即将签订
    public Integer contractNum;//合同订单
    public Integer appraiseNum;//待评价服务
    public Integer checkNum;//待审核服务
    public String serviceVo;//服务订单store
    public String coverImage;
    /**
     * setList stores the given reference and getList returns it without copying, so changes to
     * that list show through this object.
     */
    public List<ChildTypeListInfo> list;

    public List<ChildTypeListInfo> getList() {
        return list;
    }

    public void setList(List<ChildTypeListInfo> list) {
        this.list = list;
    }

    public Integer getSignedNum() {
        return signedNum;
    }

    public void setSignedNum(Integer signedNum) {
        this.signedNum = signedNum;
    }

    public Integer getContractNum() {
        return contractNum;
    }

    public void setContractNum(Integer contractNum) {
        this.contractNum = contractNum;
    }

    public Integer getAppraiseNum() {
        return appraiseNum;
    }

    public void setAppraiseNum(Integer appraiseNum) {
        this.appraiseNum = appraiseNum;
    }

    public Integer getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(Integer checkNum) {
        this.checkNum = checkNum;
    }

    public String getServiceVo() {
        return serviceVo;
    }

    public void setServiceVo(String serviceVo) {
        this.serviceVo = serviceVo;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }
}
