/*
 * Holds six int counters for a statistics summary, each read and written only through its own
 * plain getter and setter with no checks, so an unset counter reads as zero and negative values
 * are stored as given.
 */
package com.ralvador.app.pairing.old.bean;

//统计信息
public class StatisticsEntity {
    /**
     * Kept apart from paymentCount; nothing here derives one counter from another or requires the
     * six to add up to a total.
     */
    private int unPay;
    private int paymentCount;          //待支付
    private int confirmWait;          //供给方报价
    private int inProgress;          //进行中
    private int complete;          //已完成
    private int cancel;          //已取消

    public int getUnPay() {
        return unPay;
    }

    public void setUnPay(int unPay) {
        this.unPay = unPay;
    }

    public int getPaymentCount() {
        return paymentCount;
    }

    public void setPaymentCount(int paymentCount) {
        this.paymentCount = paymentCount;
    }

    public int getConfirmWait() {
        return confirmWait;
    }

    public void setConfirmWait(int confirmWait) {
        this.confirmWait = confirmWait;
    }

    public int getInProgress() {
        return inProgress;
    }

    public void setInProgress(int inProgress) {
        this.inProgress = inProgress;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public int getCancel() {
        return cancel;
    }

    public void setCancel(int cancel) {
        this.cancel = cancel;
    }
}
