/*
 * Four summary counts plus a list of EnterpriseInfo records. It uses hand-written getters and
 * setters instead of Lombok's @Data, and because the fields are public, callers can bypass them.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

//材料供应商首页信息→下面是荐药记录
public class ProviderIndexInfo
{
    /**
     * The counts are Integer, not int, so each stays null until set rather than defaulting to
     * zero.
     */
    public Integer signedNum;//签约药企数量
    public Integer contractNum;//合作合同数量
    public Integer receivedNum;//荐药数量
    public Integer progressNum;//进行中数量
    public List<EnterpriseInfo> list;

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * object.
     */
    public List<EnterpriseInfo> getList()
    {
        return list;
    }

    public void setList(List<EnterpriseInfo> list)
    {
        this.list = list;
    }

    public Integer getSignedNum()
    {
        return signedNum;
    }

    public void setSignedNum(Integer signedNum)
    {
        this.signedNum = signedNum;
    }

    public Integer getContractNum()
    {
        return contractNum;
    }

    public void setContractNum(Integer contractNum)
    {
        this.contractNum = contractNum;
    }

    public Integer getReceivedNum()
    {
        return receivedNum;
    }

    public void setReceivedNum(Integer receivedNum)
    {
        this.receivedNum = receivedNum;
    }

    public Integer getProgressNum()
    {
        return progressNum;
    }

    public void setProgressNum(Integer progressNum)
    {
        this.progressNum = progressNum;
    }
}
