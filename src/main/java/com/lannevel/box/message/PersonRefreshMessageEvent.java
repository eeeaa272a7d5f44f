package com.lannevel.box.message;

/** Asks the personal page to reload (code 0) or to show its grid guide (code 1). */
public class PersonRefreshMessageEvent {

    public int code;
    public String value;

    public PersonRefreshMessageEvent(int code) {
        this.code = code;
    }
}
