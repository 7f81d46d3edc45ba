/*
 * Holds one nested event type that carries a single public AccountInfo, stored exactly as passed
 * to its constructor.
 */
package com.ralvador.app.pairing.old.event;

import com.ralvador.app.pairing.old.bean.AccountInfo;

/**
 * 对账单有关的操作
 */
public class OrderEvent {

    /**
     * 收款账户修改事件
     */
    public static class ReceivableAccountChangedEvent {
        public AccountInfo accountInfo;

        public ReceivableAccountChangedEvent(AccountInfo accountInfo) {
            this.accountInfo = accountInfo;
        }
    }
}
