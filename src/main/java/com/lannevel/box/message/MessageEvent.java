package com.lannevel.box.message;

/** An EventBus message: code 2 asks Home to switch to the tab whose key is value. */
public class MessageEvent {

    public int messageCode;
    public String value;

    public MessageEvent(int messageCode) {
        this.messageCode = messageCode;
    }

    public MessageEvent(int messageCode, String value) {
        this.messageCode = messageCode;
        this.value = value;
    }
}
