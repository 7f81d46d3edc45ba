/*
 * Extends an order line with three more fields: a nullable new-item flag, an expand flag and an
 * acceptance status code, each starting at its default.
 */
package com.ralvador.app.pairing.newest.entity;

public class OrderDetailItemDetails extends OrderDetailItem {


    private Boolean isNew;  //new 1 之前的 0

    private boolean isShowQi; //true 展开 false 关闭
    private int acceptStatus;  //status=2 该字段有 0 接收  1拒绝  2未操作

    public  OrderDetailItemDetails(){

    }


    /**
     * Maps a null flag to false, so callers get false both when the flag was never set and when it
     * was set to false.
     */
    public Boolean getNew() {
        if(isNew==null){
            return false;
        }
        return isNew;
    }

    public void setNew(Boolean aNew) {
        isNew = aNew;
    }

    public boolean isShowQi() {
        return isShowQi;
    }

    public void setShowQi(boolean showQi) {
        isShowQi = showQi;
    }

    public int getAcceptStatus() {
        return acceptStatus;
    }

    public void setAcceptStatus(int acceptStatus) {
        this.acceptStatus = acceptStatus;
    }
}
