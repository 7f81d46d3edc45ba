/*
 * An empty event type with no fields and only a no-argument constructor.
 */
package com.ralvador.app.pairing.old.event;

public class OnADEndEvent {

    public OnADEndEvent() {
    }

}
