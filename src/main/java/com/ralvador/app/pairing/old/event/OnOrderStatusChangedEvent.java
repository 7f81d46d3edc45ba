/*
 * Order-status event with one public flag, isFinishActivity, which stays false under the
 * no-argument constructor.
 */
package com.ralvador.app.pairing.old.event;

public class OnOrderStatusChangedEvent {

    public boolean isFinishActivity;

    public OnOrderStatusChangedEvent() {
    }

    public OnOrderStatusChangedEvent(boolean isFinishActivity) {
        this.isFinishActivity = isFinishActivity;
    }

}
