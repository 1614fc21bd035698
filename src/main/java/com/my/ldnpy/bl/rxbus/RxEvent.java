package com.my.ldnpy.bl.rxbus;

/**
 * An RxBus message; action names what happened.
 */
public class RxEvent {
    public String action;

    public RxEvent(String action) {
        this.action = action;
    }
}
