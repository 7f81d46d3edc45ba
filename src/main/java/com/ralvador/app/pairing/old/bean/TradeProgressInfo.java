/*
 * Trade progress record pairing a channel name with an ordered list of progress entries, using
 * hand-written getters and setters that assign and return fields directly.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

//交易进展
public class TradeProgressInfo {
    private String tradeChannelName;  //线下交易
    /**
     * The setter keeps the caller's list reference and the getter hands it back, so edits on
     * either side are shared, and it is null until set.
     */
    private List<ServiceOrderProgressInfo> progressList;

    public String getTradeChannelName() {
        return tradeChannelName;
    }

    public void setTradeChannelName(String tradeChannelName) {
        this.tradeChannelName = tradeChannelName;
    }

    public List<ServiceOrderProgressInfo> getProgressList() {
        return progressList;
    }

    public void setProgressList(List<ServiceOrderProgressInfo> progressList) {
        this.progressList = progressList;
    }

}
